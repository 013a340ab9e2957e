/*
 * Wraps the bulletin endpoints: listing notice types and notices, saving, viewing and auditing a
 * notice, and adding or listing its comments. Each method appends its fields to the list from
 * createReqParam and posts it to a fixed path. The reply is kept in the inherited resultJSON field
 * and the method returns getResult of it. Paged lists combine the caller's page number with the
 * inherited pageSize.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NoticeClient extends BaseClient {

	// 获取通知列表
	public ResponseObject getNoticeList(String typeId, String title, String pageNum) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// typeId and title are sent as BULLETIN_TYPE and BULLETIN_TITLE, alongside the shared
		// paging keys.
		params.add(new BasicNameValuePair("BULLETIN_TYPE", typeId));
		params.add(new BasicNameValuePair("BULLETIN_TITLE", title));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		resultJSON = HttpClient.post("/resources/ebulletin/list", params);
		return getResult(resultJSON);

	}

	// 获取通知类型集合
	public ResponseObject getNoticeType() throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// No fields beyond the base parameters are added for the type list.
		resultJSON = HttpClient.post("/resources/ebulletin/typeList", params);
		return getResult(resultJSON);
	}

	// 通知保存
	public ResponseObject noticeAdd(String noticeId, String noticeTitle, String noticeType, String noticeRange, String noticeUserId, String noticeUserName, String smsState, String issueState,
			String noticeContent, String objectId, String message) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// noticeId is sent as given, together with every other field, to the save path.
		params.add(new BasicNameValuePair("BULLETIN_ID", noticeId));
		params.add(new BasicNameValuePair("BULLETIN_TITLE", noticeTitle));
		params.add(new BasicNameValuePair("BULLETIN_TYPE", noticeType));
		params.add(new BasicNameValuePair("SCOPE_STATE", noticeRange));
		params.add(new BasicNameValuePair("USER_IDS", noticeUserId));
		params.add(new BasicNameValuePair("USER_NAMES", noticeUserName));
		// smsState is sent under SMS_KEY, and message further down under PUSHMESSAGE_KEY.
		params.add(new BasicNameValuePair("SMS_KEY", smsState));
		params.add(new BasicNameValuePair("ISSUE_STATE", issueState));
		params.add(new BasicNameValuePair("BULLETIN_CONTENT", noticeContent));
		params.add(new BasicNameValuePair("OBJECT_ID", objectId));
		params.add(new BasicNameValuePair("PUSHMESSAGE_KEY", message));
		resultJSON = HttpClient.post("/resources/ebulletin/save", params);
		return getResult(resultJSON);
	}

	// 通知查看
	public ResponseObject noticeView(String noticeId) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("BULLETIN_ID", noticeId));
		resultJSON = HttpClient.post("/resources/ebulletin/view", params);
		return getResult(resultJSON);
	}

	// 评论
	public ResponseObject addComment(String noticeId, String content) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// Comments go to the generic /resources/comment paths keyed by BIZ_ID, with BIZ_TYPE fixed
		// below rather than passed in; getComment sends BIZ_ID without BIZ_TYPE.
		params.add(new BasicNameValuePair("BIZ_ID", noticeId));
		params.add(new BasicNameValuePair("COMMON_CONTENT", content));
		params.add(new BasicNameValuePair("BIZ_TYPE", "1100"));
		resultJSON = HttpClient.post("/resources/comment/save", params);
		return getResult(resultJSON);
	}

	// 评论列表查看
	public ResponseObject getComment(String noticeId, String pageNum) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("BIZ_ID", noticeId));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		resultJSON = HttpClient.post("/resources/comment/list", params);
		return getResult(resultJSON);
	}

	// 提交通知审核
	public ResponseObject submitAudit(String noticeId, String content, String state) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// The audit content and state are forwarded unchanged under AUDIT_CONTENT and AUDIT_STATE.
		params.add(new BasicNameValuePair("BULLETIN_ID", noticeId));
		params.add(new BasicNameValuePair("AUDIT_CONTENT", content));
		params.add(new BasicNameValuePair("AUDIT_STATE", state));
		resultJSON = HttpClient.post("/resources/ebulletin/audit", params);
		return getResult(resultJSON);
	}
}
