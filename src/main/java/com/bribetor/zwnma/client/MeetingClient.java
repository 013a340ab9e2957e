/*
 * Wraps the meeting endpoints of a remote service: listing, searching, viewing, saving, deleting
 * and confirming meetings, plus listing rooms. Each method takes the base parameter list from the
 * inherited createReqParam and appends its own named fields. It then posts the list to one fixed
 * path with HttpClient.post, stores the reply in the inherited resultJSON field and returns
 * getResult of it, so each call overwrites the reply left by the previous call on the same
 * instance. No method calls another, so they may be called in any order, and exceptions from
 * posting or parsing reach the caller unchanged.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MeetingClient extends BaseClient {

	/**
	 * 获取会议列表
	 */
	public ResponseObject getMeetList(String meetDate, String meetStartDate,
			String meetEndDate, String isChanged) throws Exception {
		// Date-range form of the query: the two dates go out under MEET_START_TIME and
		// MEET_END_TIME, so the argument names and the wire keys do not match.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MEET_DATE", meetDate));
		params.add(new BasicNameValuePair("MEET_START_TIME", meetStartDate));
		params.add(new BasicNameValuePair("MEET_END_TIME", meetEndDate));
		params.add(new BasicNameValuePair("IS_CHANGED", isChanged));
		// Both getMeetList overloads post to this same path and differ only in the set of keys
		// they add.
		resultJSON = HttpClient.post("/resources/meeting/meetList", params);
		return getResult(resultJSON);
	}

	/**
	 * Chosen by argument count (three strings rather than four); it sends NUM and MEET_DATE and
	 * forwards current under the key IS_WEEK.
	 */
	public ResponseObject getMeetList(String num, String date, String current)
			throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("NUM", num));
		params.add(new BasicNameValuePair("MEET_DATE", date));
		params.add(new BasicNameValuePair("IS_WEEK", current));
		resultJSON = HttpClient.post("/resources/meeting/meetList", params);
		return getResult(resultJSON);
	}

	public ResponseObject getSearchList(String pageNum, String search,
			String typeSearch) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MEET_SEARCH", search));
		params.add(new BasicNameValuePair("TYPE_SEARCH", typeSearch));
		// The page size is not an argument: it comes from the inherited pageSize field, so every
		// search uses the same size and only pageNum varies between calls.
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		resultJSON = HttpClient
				.post("/resources/meeting/meetSearchList", params);
		return getResult(resultJSON);
	}

	/**
	 * 删除会议
	 * 
	 * @param meetId
	 * @return
	 * @throws Exception
	 */
	public ResponseObject meetDelete(String meetId) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MEETING_ID", meetId));
		resultJSON = HttpClient.post("/resources/meeting/meetDelete", params);
		return getResult(resultJSON);
	}

	/**
	 * 获得会议室列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getRoomList() throws Exception {
		// No fields beyond those from createReqParam are added, so this request carries only the
		// base parameters.
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post("/resources/meeting/meetRoomList", params);
		return getResult(resultJSON);
	}

	/**
	 * 提交编辑内容
	 * 
	 * @param meetId
	 * @param theme
	 * @param content
	 * @param registrant
	 * @param record
	 * @param room
	 * @param repeat
	 * @param meetStartDate
	 * @param meetEndDate
	 * @param meetStartTime
	 * @param meetEndTime
	 * @param nameIds
	 * @param names
	 * @param explain
	 * @param fileId
	 * @param messageString
	 * @param hostId
	 * @param recordId
	 * @param isSmsSend
	 * @return
	 * @throws Exception
	 */
	public ResponseObject meetEdit(String meetId, String theme,
			String content, String registrant, String record, String room,
			String repeat, String meetStartDate, String meetEndDate,
			String meetStartTime, String meetEndTime, String nameIds,
			String names, String explain, String fileId,
			String messageString, String hostId, String recordId,
			String isSmsSend) throws Exception {

		// Each of the nineteen arguments fills exactly one key, added in signature order; note
		// that meetStartDate and meetEndDate go to MEET_DATE and REPEAT_DATE, while the times go
		// to MEET_START_TIME and MEET_END_TIME.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MEETING_ID", meetId));
		params.add(new BasicNameValuePair("MEET_TITLE", theme));
		params.add(new BasicNameValuePair("MEET_CONTENT", content));
		params.add(new BasicNameValuePair("MEET_PERSON", registrant));
		params.add(new BasicNameValuePair("MEET_RECORDER", record));
		params.add(new BasicNameValuePair("M_ROOM_CODE", room));
		params.add(new BasicNameValuePair("IS_REPEAT", repeat));
		params.add(new BasicNameValuePair("MEET_DATE", meetStartDate));
		params.add(new BasicNameValuePair("REPEAT_DATE", meetEndDate));
		params.add(new BasicNameValuePair("MEET_START_TIME", meetStartTime));
		params.add(new BasicNameValuePair("MEET_END_TIME", meetEndTime));
		params.add(new BasicNameValuePair("MEET_ALL_STAFF", nameIds));
		params.add(new BasicNameValuePair("MEET_SHOW", names));
		params.add(new BasicNameValuePair("MEET_DESC", explain));
		params.add(new BasicNameValuePair("OBJECT_TEMP_ID", fileId));
		// The reply text passed as messageString is sent as MEET_RECEIPT, and isSmsSend further
		// down becomes REMIND_STATE.
		params.add(new BasicNameValuePair("MEET_RECEIPT", messageString));
		params.add(new BasicNameValuePair("HOSTER_ID", hostId));
		params.add(new BasicNameValuePair("RECORDER_ID", recordId));
		params.add(new BasicNameValuePair("REMIND_STATE", isSmsSend));

		// The edit is posted to the meetSave path, carrying the MEETING_ID added first.
		resultJSON = HttpClient.post("/resources/meeting/meetSave", params);
		return getResult(resultJSON);

	}

	/**
	 * 获得会议详情
	 * 
	 * @param meetingId
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getMeetView(String meetingId) throws Exception {

		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MEETING_ID", meetingId));
		resultJSON = HttpClient.post("/resources/meeting/meetDetail", params);
		return getResult(resultJSON);
	}

	/**
	 * 会议签收
	 * 
	 * @param meetingId
	 * @param ifConfirm
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public ResponseObject checkMeeting(String meetingId, String ifConfirm,
			String msg) throws Exception {

		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MEETING_ID", meetingId));
		// ifConfirm and msg are forwarded as given; no check on their content is made before
		// posting.
		params.add(new BasicNameValuePair("IS_CONFIRM", ifConfirm));
		params.add(new BasicNameValuePair("MESSAGE", msg));

		resultJSON = HttpClient.post("/resources/meeting/meetConfirm", params);
		return getResult(resultJSON);
	}
}
