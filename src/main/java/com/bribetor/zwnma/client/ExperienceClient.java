package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 申请体验接口相关
 *
 */
public class ExperienceClient extends BaseClient {
	
	/**
	 * 默认值(新增) - 单位信息和姓名拿服务平台的
	 * @return ResponseObject
	 * @throws Exception 
	 */
	public ResponseObject getDefaultValue() throws Exception{
		
		// Only the base parameters are sent. The default values come entirely from the server's
		// reply.
		List<BasicNameValuePair> paramsList = createReqParam();
        resultJSON = HttpClient.post("/resources/experience/add",paramsList);
	    return getResult(resultJSON);
		
	}
	
	/**
	 * 提交申请（发送短信验证码）
	 * @param unitName  申请单位名称
	 * @param unitIntro 单位简介
	 * @param customerName  责任人姓名
	 * @param customerPhone 责任人电话
	 * @param customerEmail 责任人邮箱
	 * @param name  经办人姓名
	 * @param phone 经办人电话
	 * @param email 经办人邮箱
	 * @param account 抽取用户账号
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject submit(String unitName,String unitIntro,String customerName,String customerPhone,String customerEmail,
		String name,String phone,String email,String account)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("ORG_NAME", unitName));
		paramsList.add(new BasicNameValuePair("ORG_DES", unitIntro));
		paramsList.add(new BasicNameValuePair("RESPONSIBLE_USER_NAME", customerName));
		paramsList.add(new BasicNameValuePair("RESPONSIBLE_USER_PHONE", customerPhone));
		paramsList.add(new BasicNameValuePair("RESPONSIBLE_USER_EMAIL", customerEmail));
		// These keys are sent exactly as spelled (CREATE_USRE_*, EXPERINCE_USER_DETAIL). Changing
		// their spelling changes what the server receives.
		paramsList.add(new BasicNameValuePair("CREATE_USRE_NAME", name));
		paramsList.add(new BasicNameValuePair("CREATE_USRE_PHONE", phone));
		paramsList.add(new BasicNameValuePair("CREATE_USRE_EMAIL", email));
		paramsList.add(new BasicNameValuePair("EXPERINCE_USER_DETAIL", account));
		// The creator id, state and creation time are always sent as empty strings, so this client
		// never supplies them itself.
		paramsList.add(new BasicNameValuePair("CREATE_USRE_ID", ""));
		paramsList.add(new BasicNameValuePair("STATE", ""));
		paramsList.add(new BasicNameValuePair("CREATE_TIME", ""));		
        resultJSON = HttpClient.post("/resources/experience/save",paramsList);
	    return getResult(resultJSON);
	}

	/**
	 * 根据日期，类型  加载申请列表（待办/已办）
	 * @param listType 当前tab状态 1待办 2已办
	 * @param searchTitle 搜索内容
	 * @param pageNum 页数
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getListData(String listType, String searchTitle,String pageNum)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("IS_ACCEPT", listType));
		paramsList.add(new BasicNameValuePair("FUZZY", searchTitle));
		paramsList.add(new BasicNameValuePair("PAGE_NO", pageNum));
		// The page size comes from the inherited pageSize field, not from the caller.
		paramsList.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		resultJSON = HttpClient.post("/resources/experience/list",paramsList);
		return getResult(resultJSON);
	}
	/**
	 * 查看申请 的详情 和 待办处理
	 * @param id 当前查看的 id
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getView(String id)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("EXPERINCE_APPLAY_ID", id));
		resultJSON = HttpClient.post("/resources/experience/detail",paramsList);
		return getResult(resultJSON);
	}
}
