/*
 * Wraps the task endpoints of a remote service: listing tasks, progress and comments, and
 * deleting, reviewing, cancelling, saving and reporting progress. Every method follows one
 * pattern: it takes the base list from the inherited createReqParam, appends named fields and
 * posts to a fixed path with HttpClient.post. It then stores the reply in the inherited resultJSON
 * field and returns getResult of it, so each call overwrites the previous reply on the same
 * instance. The paged list methods take the page number from the caller but the page size from the
 * inherited pageSize field. No method calls another.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MissionClient extends BaseClient {
	// 获取任务详情
	public ResponseObject getMissionView(String taskId, String subMission, String isEdit, String type) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("TASK_ID", taskId));
		resultJSON = HttpClient.post("/resources/task/detail", params);
		return getResult(resultJSON);

	}

	// 获取进展列表
	public ResponseObject getInEvidenceView(String missionId, String pageNum) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MISSION_ID", missionId));
		// Progress entries are paged: the size comes from the inherited pageSize field and the
		// number from the caller.
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		resultJSON = HttpClient.post("/resources/task/percentlist", params);
		return getResult(resultJSON);
	}

	// 获取任务清单
	public ResponseObject getMissionList(String type, String search, String pageNum) throws Exception {
		// The search text travels as MISSION_TITLE, alongside LIST_TYPE and the paging keys.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("LIST_TYPE", type));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		params.add(new BasicNameValuePair("MISSION_TITLE", search));
		resultJSON = HttpClient.post("/resources/task/list", params);
		return getResult(resultJSON);
	}

	// 删除任务
	public ResponseObject delMission(String ids) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// The whole ids string becomes one TASK_IDS value, and this method does not split or join
		// it.
		params.add(new BasicNameValuePair("TASK_IDS", ids));
		resultJSON = HttpClient.post("/resources/task/delete", params);
		return getResult(resultJSON);
	}

	// 任务评论
	public ResponseObject addMissionComment(String rootId, String content) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("TASK_ID", rootId));
		params.add(new BasicNameValuePair("COMMENT_CONTENT", content));
		// Comments use the /nma/esb paths rather than /resources/task, and the task is identified
		// by TASK_ID taken from rootId.
		resultJSON = HttpClient.post("/nma/esb/task_comment", params);
		return getResult(resultJSON);
	}

	/**
	 * 获取任务评论列表
	 * 
	 * @param missionId
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getMissionComment(String missionId, String pageNum) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("TASK_ID", missionId));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));

		resultJSON = HttpClient.post("/nma/esb/task_comment_list", params);
		return getResult(resultJSON);
	}

	/**
	 * 提交任务进度
	 * 
	 * @param missionId
	 * @param changedPercent
	 * @param progressDes
	 * @param locationName
	 * @param locationCor
	 * @param objectId
	 * @return
	 * @throws Exception
	 */
	public ResponseObject submitProgress(String missionId, int changedPercent, String progressDes, String locationName, String locationCor, String objectId) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MISSION_ID", missionId));

		// Concatenating with "" turns the int into its decimal text, e.g. 75 becomes "75"; no
		// range check is made, so -5 or 150 would be sent as "-5" or "150".
		params.add(new BasicNameValuePair("PERCENTAGE", changedPercent + ""));
		params.add(new BasicNameValuePair("DESCRIBE", progressDes));
		params.add(new BasicNameValuePair("LOCATION_NAME", locationName));
		// locationCor is sent as a single string under LOCATION_COOR; its format is left to the
		// caller.
		params.add(new BasicNameValuePair("LOCATION_COOR", locationCor));
		params.add(new BasicNameValuePair("OBJECT_ID", objectId));

		resultJSON = HttpClient.post("/resources/task/percent", params);
		return getResult(resultJSON);
	}

	/**
	 * 提交审核
	 * 
	 * @param missionId
	 * @param operType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject checkingPass(String missionId, String operType) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("TASK_ID", missionId));
		// Posts to /resources/task/handle, the same path cancleMission uses; here the caller
		// supplies OPERATE_STATE.
		params.add(new BasicNameValuePair("OPERATE_STATE", operType));
		resultJSON = HttpClient.post("/resources/task/handle", params);
		return getResult(resultJSON);
	}

	/**
	 * 取消任务
	 * 
	 * @param id
	 * @param reason
	 * @param cancelType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject cancleMission(String id, String reason, String cancelType) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("TASK_ID", id));

		// OPERATE_STATE is a fixed value here instead of coming from the caller, and the reason
		// goes under CANCEL_CAUSE; otherwise the request has the same shape as checkingPass.
		params.add(new BasicNameValuePair("OPERATE_STATE", "00F"));
		params.add(new BasicNameValuePair("CANCEL_CAUSE", reason));
		resultJSON = HttpClient.post("/resources/task/handle", params);
		return getResult(resultJSON);
	}

	/**
	 * 派发草稿
	 * 
	 * @param id
	 * @param title
	 * @param content
	 * @param objectId
	 * @param executerId
	 * @param checkerId
	 * @param sharerId
	 * @param startTime
	 * @param endTime
	 * @param isSplit
	 * @param priority
	 * @param subWay
	 * @param subType
	 * @param missionState
	 * @param subMission
	 * @param bIfChanged
	 * @return
	 * @throws Exception
	 */
	public ResponseObject assignOrSaveDraft(String id, String title, String content, String objectId, String executerId, String checkerId, String sharerId, String startTime, String endTime, String isSplit,
			String priority, String subWay, String subType, String missionState, String subMission, boolean bIfChanged) throws Exception {
		// Argument names and keys differ in several places (missionState goes to OPT_TYPE, subWay
		// to SUBMIT_TYPE, subType to PHONE_TYPE, subMission to SUB_MISSION_LIST), and the keys are
		// added in a different order from the signature.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("TASK_ID", id));
		params.add(new BasicNameValuePair("TASK_TITLE", title));
		params.add(new BasicNameValuePair("TASK_CONTENT", content));
		params.add(new BasicNameValuePair("CHECK_USER_ID", checkerId));
		params.add(new BasicNameValuePair("SHARE_USERS_IDS", sharerId));
		params.add(new BasicNameValuePair("START_TIME", startTime));
		params.add(new BasicNameValuePair("END_TIME", endTime));
		params.add(new BasicNameValuePair("PRIORITY", priority));
		params.add(new BasicNameValuePair("OPT_TYPE", missionState));
		params.add(new BasicNameValuePair("EXECUTE_USER_IDS", executerId));
		params.add(new BasicNameValuePair("OBJECT_ID", objectId));
		params.add(new BasicNameValuePair("IS_SPLIT", isSplit));
		params.add(new BasicNameValuePair("SUBMIT_TYPE", subWay));
		params.add(new BasicNameValuePair("PHONE_TYPE", subType));
		// subMission is passed through as one string, so any list it holds must already be encoded
		// by the caller.
		params.add(new BasicNameValuePair("SUB_MISSION_LIST", subMission));
		resultJSON = HttpClient.post("/resources/task/save", params);
		return getResult(resultJSON);
	}

}
