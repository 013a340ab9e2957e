/*
 * Wraps the document-handling endpoints under /resources/doc. Each method starts from the base
 * parameter list that createReqParam returns, appends its own form fields, and posts them with
 * HttpClient.post. It then saves the raw reply in the inherited resultJSON field and returns what
 * getResult parses from it. Methods share no state except resultJSON, which every call overwrites,
 * so callers should use the returned object rather than read the field afterwards.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 处理公文管理接口相关
 *
 */
public class DocClient extends BaseClient {
	
	/**
	 * 待处理公文/已处理公文/即将到期公文/待办列表
	 * @param kind(0待处理公文1已处理公文2即将到期公文3待办列表)
	 * @param type(0、全部分类，1、签收公文，2、选审公文，3、阅读公文)
	 * @param searchkey[带搜索]
	 * @param pageNo
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getList(String kind, String type, String searchkey, String pageNo)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_KIND", kind));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", type));
		paramsList.add(new BasicNameValuePair("SEARCH_TEXT", searchkey));
		// Paging pairs the caller's page number with the inherited pageSize field, so every page
		// this client requests has the same size.
		paramsList.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		paramsList.add(new BasicNameValuePair("PAGE_NO", pageNo));
        // The reply stays in resultJSON until the next request from the same object replaces it.
        resultJSON = HttpClient.post("/resources/doc/doc_list",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 公文详情
	 * @param taskId
	 * @param docId
	 * @param docKind
	 * @param docType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getDetail(String taskId,String docId,String docKind,String docType) throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", docKind));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		// getDetail sends TASK_ID with the document keys. getFlowList and getOpinionList send only
		// the DOC_ID, DOC_KIND and DOC_TYPE trio, so the same three values can be reused for them.
		resultJSON = HttpClient.post("/resources/doc/doc_detail",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 获取流转过程列表(公文流程图)
	 * @param docId
	 * @param docKind
	 * @param docType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getFlowList(String docId,String docKind,String docType)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", docKind));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		resultJSON = HttpClient.post("/resources/doc/flow_list",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 获取意见列表(公文流程图上方跳出时)
	 * @param docId
	 * @param docKind
	 * @param docType
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getOpinionList(String docId,String docKind,String docType)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", docKind));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		// The fields are identical to getFlowList; only the endpoint path differs.
		resultJSON = HttpClient.post("/resources/doc/opinion_list",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 加载可退回用户
	 * @param taskId
	 * @param workflowId
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getBackUserList(String taskId,String workflowId)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		// Here the workflow id goes under WORKFLOW_ID, while rollBack sends it as WORK_FLOW_ID.
		// Renaming either key changes what that request carries.
		paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		resultJSON = HttpClient.post("/resources/doc/doc_rollback_info",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 退回文件
	 * @param docId
	 * @param docKind
	 * @param workflowId
	 * @param taskId
	 * @param activityCode
	 * @param userIds
	 * @param rollBackOption
	 * @param signOption
	 * @return
	 * @throws Exception
	 */
	public ResponseObject rollBack(String docId, String docKind, String workflowId,
			String taskId,String activityCode,String userIds,String rollBackOption,
			String signOption)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", docKind));
		paramsList.add(new BasicNameValuePair("WORK_FLOW_ID", workflowId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("ACTIVITY_CODE", activityCode));
		paramsList.add(new BasicNameValuePair("USER_IDS", userIds));
		// The parameter names do not match the keys: rollBackOption is sent as ROLL_BACK_MES and
		// signOption as DEAL_MESSAGE.
		paramsList.add(new BasicNameValuePair("ROLL_BACK_MES", rollBackOption));
		paramsList.add(new BasicNameValuePair("DEAL_MESSAGE", signOption));
		resultJSON = HttpClient.post("/resources/doc/doc_rollback",paramsList);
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
	public ResponseObject getUserList(String docId,String taskId,String workflowId,boolean isBack) throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		String url = null;
		// When isBack is true, only the task and workflow ids go to doc_back_select_users. When it
		// is false, DOC_ID is added and the request goes to doc_selectUser. Both branches assign
		// url, so it is never null at the post.
		if (isBack) {
			paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
			paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
			url = "/resources/doc/doc_back_select_users";
		}else{
			paramsList.add(new BasicNameValuePair("DOC_ID", docId));
			paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
			paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
			url = "/resources/doc/doc_selectUser";
		}
		resultJSON = HttpClient.post(url,paramsList);
	    return getResult(resultJSON);
	}
	/**
	 *  直接提交
	 * @param docId
	 * @param docKind
	 * @param workflowId
	 * @param taskId
	 * @param isBeBack
	 * @param isEmptyParti
	 * @param dealMsg
	 * @param signImage
	 * @return
	 * @throws Exception
	 */
	public ResponseObject submitDirect(String docId,String docKind,String workflowId,
			String taskId,String isBeBack,String isEmptyParti,String dealMsg,
			String signImage)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", docKind));
		paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		// IS_BEBACK and IS_EMPTY_PARTI are strings passed through exactly as given; this method
		// converts or checks nothing.
		paramsList.add(new BasicNameValuePair("IS_BEBACK", isBeBack));
		paramsList.add(new BasicNameValuePair("IS_EMPTY_PARTI", isEmptyParti));
		// dealMsg is sent under the key MODIFS, the same key that submitSelect uses.
		paramsList.add(new BasicNameValuePair("MODIFS", dealMsg));
		paramsList.add(new BasicNameValuePair("SIGN_IMAGE_STR", signImage));
		resultJSON = HttpClient.post("/resources/doc/doc_submit",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 选择用户提交
	 * @param docId
	 * @param docKind
	 * @param workflowId
	 * @param taskId
	 * @param isBeBack
	 * @param isEmptyParti
	 * @param dealMsg
	 * @param docActivity
	 * @param SignImage
	 * @return
	 * @throws Exception
	 */
	public ResponseObject submitSelect(String docId,String docKind,String workflowId,
			String taskId,String isBeBack,String isEmptyParti,
			String dealMsg,String docActivity,String SignImage) throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("DOC_KIND", docKind));
		paramsList.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		paramsList.add(new BasicNameValuePair("IS_BEBACK", isBeBack));
		paramsList.add(new BasicNameValuePair("IS_EMPTY_PARTI", isEmptyParti));
		paramsList.add(new BasicNameValuePair("MODIFS", dealMsg));
		// DOC_ACTIVITY is the only field submitSelect adds over submitDirect. The other pairs and
		// their order match, but the target is doc_selectSubmit.
		paramsList.add(new BasicNameValuePair("DOC_ACTIVITY", docActivity));
		paramsList.add(new BasicNameValuePair("SIGN_IMAGE_STR", SignImage));
		resultJSON = HttpClient.post("/resources/doc/doc_selectSubmit",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 拟办、签收、拟稿、阅读
	 * 
	 * @param docId
	 * @param taskId
	 * @param noteName [A_modif：拟办，A_signday：签收 ]
	 * @param dockind
	 * @param docType
	 * @return  ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getPreSign(String docId,String taskId,String noteName,String dockind,String docType)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		paramsList.add(new BasicNameValuePair("TASK_ID", taskId));
		// noteName goes out as MODIF_NAME, so the single doc_handle endpoint serves each action in
		// the javadoc, selected by that value.
		paramsList.add(new BasicNameValuePair("MODIF_NAME", noteName));
		paramsList.add(new BasicNameValuePair("DOC_KIND", dockind));
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		resultJSON = HttpClient.post("/resources/doc/doc_handle",paramsList);
	    return getResult(resultJSON);
	}
	
}
