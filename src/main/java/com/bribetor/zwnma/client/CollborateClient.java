package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 处理审批（协同办公）接口相关，与 DocClient 相对应
 *
 */
public class CollborateClient extends BaseClient {

	/**
	 * 审批模板分类列表（一级分类及其下的模板）
	 * @return COLL_TEMTYPE_LIST
	 * @throws Exception
	 */
	public ResponseObject getCollborateTemListNew() throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		resultJSON = HttpClient.post("/resources/collaborate/col_temtype_list", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 某一模板种类的审批列表
	 * @param kind 模板种类
	 * @param type 单据种类：待办、已办、已办结
	 * @param searchkey [带搜索]
	 * @param pageNo
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getList(String kind, String type, String searchkey, String pageNo) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_KIND", kind));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", type));
		paramsList.add(new BasicNameValuePair("SEARCH_TEXT", searchkey));
		paramsList.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		paramsList.add(new BasicNameValuePair("PAGE_NO", pageNo));
		resultJSON = HttpClient.post("/resources/collaborate/col_list", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 审批详情（办理）
	 * @param taskId
	 * @param docId
	 * @param docType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getDetail(String taskId, String docId, String docType) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		resultJSON = HttpClient.post("/resources/collaborate/col_detail", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 审批查看（只读）
	 * @param taskId
	 * @param docId
	 * @param docType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getView(String taskId, String docId, String docType) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		resultJSON = HttpClient.post("/resources/collaborate/col_view", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 获取流转过程列表
	 * @param workflowId
	 * @param documentState
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getFlowList(String workflowId, String documentState) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		paramsList.add(new BasicNameValuePair("DOCUMENT_STATE", documentState));
		resultJSON = HttpClient.post("/resources/collaborate/flow_list", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 获取意见列表
	 * @param docId
	 * @param docType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getOpinionList(String docId, String docType) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		resultJSON = HttpClient.post("/resources/collaborate/opinion_list", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 签批（取手写签批页面地址）
	 * @param docId
	 * @param taskId
	 * @param noteName 签批项名称
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getPreSign(String docId, String taskId, String noteName) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("MODIF_NAME", noteName));
		resultJSON = HttpClient.post("/resources/collaborate/col_handle", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 加载可退回用户
	 * @param taskId
	 * @param workflowId
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getBackUserList(String taskId, String workflowId) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		resultJSON = HttpClient.post("/resources/collaborate/col_rollback_info", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 退回审批
	 * @param docId
	 * @param workflowId
	 * @param taskId
	 * @param activityCode
	 * @param userIds
	 * @param rollBackOption
	 * @param signOption
	 * @return
	 * @throws Exception
	 */
	public ResponseObject rollBack(String docId, String workflowId, String taskId,
			String activityCode, String userIds, String rollBackOption,
			String signOption) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数（参数名与 DocClient.rollBack 相同）
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("WORK_FLOW_ID", workflowId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("ACTIVITY_CODE", activityCode));
		paramsList.add(new BasicNameValuePair("USER_IDS", userIds));
		paramsList.add(new BasicNameValuePair("ROLL_BACK_MES", rollBackOption));
		paramsList.add(new BasicNameValuePair("DEAL_MESSAGE", signOption));
		resultJSON = HttpClient.post("/resources/collaborate/col_rollback", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 用户选择加载
	 * @param docId
	 * @param taskId
	 * @param workflowId
	 * @param isBack
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getUserList(String docId, String taskId, String workflowId, boolean isBack) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		String url = null;
		if (isBack) {
			paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
			paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
			url = "/resources/collaborate/col_back_select_users";
		} else {
			paramsList.add(new BasicNameValuePair("DOC_ID", docId));
			paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
			paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
			url = "/resources/collaborate/col_selectUser";
		}
		resultJSON = HttpClient.post(url, paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 新建审批（取模板表单和流程信息）
	 * @param kind 模板种类
	 * @return
	 * @throws Exception
	 */
	public ResponseObject newAdd(String kind) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_KIND", kind));
		resultJSON = HttpClient.post("/resources/collaborate/col_new", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 直接提交
	 * @param docId
	 * @param workflowId
	 * @param taskId
	 * @param isBeBack
	 * @param isEmptyParti
	 * @param dealMsg
	 * @param docJson 表单字段 [{ID,VALUE}]
	 * @param templateId
	 * @param woId
	 * @param kind 模板种类
	 * @param formId
	 * @param docTitle
	 * @param objectId 附件组ID
	 * @param signImage
	 * @param level 紧急程度
	 * @param stepId
	 * @return
	 * @throws Exception
	 */
	public ResponseObject submitDirect(String docId, String workflowId, String taskId,
			String isBeBack, String isEmptyParti, String dealMsg, String docJson,
			String templateId, String woId, String kind, String formId, String docTitle,
			String objectId, String signImage, String level, String stepId) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("IS_BEBACK", isBeBack));
		paramsList.add(new BasicNameValuePair("IS_EMPTY_PARTI", isEmptyParti));
		paramsList.add(new BasicNameValuePair("MODIFS", dealMsg));
		paramsList.add(new BasicNameValuePair("DOC_JSON", docJson));
		paramsList.add(new BasicNameValuePair("TEMPLATE_ID", templateId));
		paramsList.add(new BasicNameValuePair("WO_ID", woId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", kind));
		paramsList.add(new BasicNameValuePair("FORM_ID", formId));
		paramsList.add(new BasicNameValuePair("DOC_TITLE", docTitle));
		paramsList.add(new BasicNameValuePair("OBJECT_ID", objectId));
		paramsList.add(new BasicNameValuePair("SIGN_IMAGE_STR", signImage));
		paramsList.add(new BasicNameValuePair("COLLABORATE_LEVEL", level));
		paramsList.add(new BasicNameValuePair("STEP_ID", stepId));
		resultJSON = HttpClient.post("/resources/collaborate/col_submit", paramsList);
		return getResult(resultJSON);
	}

	/**
	 * 选择用户提交
	 * @param docActivity 下一环节及办理人
	 * @return
	 * @throws Exception
	 * @see #submitDirect
	 */
	public ResponseObject submitSelect(String docId, String workflowId, String taskId,
			String isBeBack, String isEmptyParti, String dealMsg, String docActivity,
			String docJson, String templateId, String woId, String kind, String formId,
			String docTitle, String objectId, String signImage, String level,
			String stepId) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("IS_BEBACK", isBeBack));
		paramsList.add(new BasicNameValuePair("IS_EMPTY_PARTI", isEmptyParti));
		paramsList.add(new BasicNameValuePair("MODIFS", dealMsg));
		paramsList.add(new BasicNameValuePair("DOC_ACTIVITY", docActivity));
		paramsList.add(new BasicNameValuePair("DOC_JSON", docJson));
		paramsList.add(new BasicNameValuePair("TEMPLATE_ID", templateId));
		paramsList.add(new BasicNameValuePair("WO_ID", woId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", kind));
		paramsList.add(new BasicNameValuePair("FORM_ID", formId));
		paramsList.add(new BasicNameValuePair("DOC_TITLE", docTitle));
		paramsList.add(new BasicNameValuePair("OBJECT_ID", objectId));
		paramsList.add(new BasicNameValuePair("SIGN_IMAGE_STR", signImage));
		paramsList.add(new BasicNameValuePair("COLLABORATE_LEVEL", level));
		paramsList.add(new BasicNameValuePair("STEP_ID", stepId));
		resultJSON = HttpClient.post("/resources/collaborate/col_selectSubmit", paramsList);
		return getResult(resultJSON);
	}
}
