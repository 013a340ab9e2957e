package com.bribetor.zwnma.client;

import android.util.Log;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 系统客户端请求
 */
public class SysClient extends BaseClient {

	//Feedback
	/**
	 * 添加反馈意见
	 * @param adviceType 反馈类型
	 * @param adviceMessage 反馈信息
	 * @return 添加状态
	 * @throws Exception 
	 */
	public ResponseObject newFeedback(final String adviceType, final String adviceMessage) throws Exception{
		String url = "/resources/feedback/feedback_add";
		
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("ADVICE_CONTENT", adviceMessage));
		// ADVICE_ID is always sent, with an empty value here.
		params.add(new BasicNameValuePair("ADVICE_ID", ""));
		
		// resultJSON is an instance field, so each call on this client overwrites the previous raw
		// response.
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 获取反馈内容列表
	 * @param pageNumber 页号
	 * @param searchTitle 查询内容
	 * @return 反馈内容列表
	 * @throws Exception
	 */
	public ResponseObject getFeedbackList(final String pageNumber, final String searchTitle) throws Exception{
		String url = "/resources/feedback/feedback_list";	
		List<BasicNameValuePair> params = createReqParam();
		// pageSize comes from the client rather than the caller; only the page number varies per
		// call.
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNumber));
		params.add(new BasicNameValuePair("ADVICE_CONTENT", searchTitle));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 通过反馈ID获取反馈列表
	 * @param adid 反馈主键
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getFeedbackViewList(String adid)throws Exception{
		String url = "/resources/feedback/feedback_detail";		
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("ADVICE_ID", adid));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
		
	/**	 * 通过反馈ID插入子反馈 
	 * @param adid	父反馈ID
	 * @param adviceMessage	反馈信息
	 * @param adviceType 反馈类型
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject insertFeedbackInView(String adid, String adviceMessage, final String adviceType)throws Exception{
		// Same endpoint as newFeedback; the only difference in the request is that ADVICE_ID
		// carries the parent feedback ID.
		String url = "/resources/feedback/feedback_add";	
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("ADVICE_ID", adid));
		params.add(new BasicNameValuePair("ADVICE_CONTENT", adviceMessage));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 获取修改密码接口
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getModifyPasswordResponse()throws Exception{
		String url = "/nma/mbe/modfiy_choose";
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 修改密码
	 * @param orignalPsw 原密码
	 * @param newPsw 新密码
	 * @return 返回修改状态
	 * @throws Exception
	 */
	public ResponseObject modifyPassword(final String orignalPsw, String newPsw)throws Exception{
		String url = "/resources/sys/updatepwd";
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("CURRENT_PASSWORD",orignalPsw));
		params.add(new BasicNameValuePair("NEW_PASSWORD",newPsw));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 获取用户信息
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getUserInfo()throws Exception{
		String url = "/nma/esb/user_info";
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 用户登录
	 * @param userName 用户名
	 * @param password 密码
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject userAuth(String userName, String password)
			throws Exception {
		String url = "/resources/sys/login";
		List<BasicNameValuePair> params = createReqParam();
		// Cache.HANDMODEL must be non-null before login, because its length() is read to apply the
		// 32-character cap.
		params.add(new BasicNameValuePair("CLIENT_TIME", TimeHelper
						.getCurrentTime()));
		// 机型名称最长取32个字符
		params.add(new BasicNameValuePair("HAND_MODEL", 
				(Cache.HANDMODEL.length()>32)?Cache.HANDMODEL.substring(0, 32):Cache.HANDMODEL));
		params.add(new BasicNameValuePair("HAND_IMSI", Cache.IMSI));
		params.add(new BasicNameValuePair("HAND_RRSOLUTION", Cache.RESOLUTION));
		params.add(new BasicNameValuePair("NMA_VERSION", Cache.NMAVERSION));
		// The system name and version code are joined with no separator; for example, version code
		// 5 gives "android5".
		params.add(new BasicNameValuePair("HAND_SYSTEM", "android"
				+ BaseActivity.getVerCode()));
		params.add(new BasicNameValuePair("HAND_SYSTEM_VERSION", Cache.HANDSYS));
		params.add(new BasicNameValuePair("LOGIN_NAME", userName));
		params.add(new BasicNameValuePair("PASSWORD", password));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}
	
	/**
	 * 用户注销
	 * @param sid //用户登录后获取的凭证
	 * @param expMsg //异常信息
	 * @param userMsg //用户信息
	 * @param sessionId 当前用户登录的SESSIONID
	 */
	public void logOff(String sid, String expMsg, String userMsg, String sessionId){
		try{
			String url = "/nma/esb/login_out_mobile_esb_service";
			// This request starts from an empty list rather than createReqParam(), so SID and
			// SESSION_ID are the only session values it carries.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("SID", sid));
			params.add(new BasicNameValuePair("CLIENT_EXCEPTION_MSG", expMsg));
			params.add(new BasicNameValuePair("USER_MSG", userMsg));
			params.add(new BasicNameValuePair("SESSION_ID", sessionId));
			HttpClient.post(url, params);
		}catch(Exception e){
			// Failures are only logged, so logging off never throws to the caller and the server
			// reply is ignored.
			e.printStackTrace();
			Log.e("NMA", "用户注销出错:"+e.getMessage());
		}
	}
	
	/**
	 * 获取用户待办及未读数据，出错时返回null
	 */
	public ResponseObject getUserUnread(){
		// Stays null when the request or parsing throws, so callers must check for null before
		// reading the result.
		ResponseObject result = null;
		try{
			String url = Cache.UNREAD_URL;
			if(!StringHelper.isBlank(Cache.UNREAD_URL)){
				url = Cache.UNREAD_URL;
			}
			List<BasicNameValuePair> params = createReqParam();
			// Unlike the other calls, this one posts to the URL held in Cache.UNREAD_URL through
			// postParticular instead of a fixed path.
			resultJSON = HttpClient.postParticular(url, params);
			result =  this.getResult(resultJSON);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("NMA", "获取用户待办及未读数据出错:"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * 获取验证信息
	 * @param step 步骤
	 * @param code 验证码
	 * @param password 新密码
	 * @return ResponseObject
	 */
	public ResponseObject gainValidation(String step,String code,String password)throws Exception{
		String url = "/resources/sys/firstlogin_modfiy_password";
		List<BasicNameValuePair> params =createReqParam();
		// All three values are sent on every step, whichever step the caller names.
		params.add(new BasicNameValuePair("STEP",step));
		params.add(new BasicNameValuePair("CODE",code));
		params.add(new BasicNameValuePair("NEW_PASSWORD",password));
		resultJSON=HttpClient.post(url,params);
		return this.getResult(resultJSON);
	}
}
