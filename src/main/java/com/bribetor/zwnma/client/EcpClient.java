package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 处理视频接口相关
 *
 */
public class EcpClient extends BaseClient {
	
	/**
	 * 激活
	 * @param code
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject activate(String code) throws Exception {
		
		// The activation code is the only parameter added to the base list.
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("CODE", code));
        resultJSON = HttpClient.post("/resources/ecp/ecp_activate",paramsList);
	    return getResult(resultJSON);
	    
	}
	/**
	 * 申请会议
	 * @param startTime
	 * @param joinAllowed
	 * @param hostPwd
	 * @param guestPwd
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject applyMeeting(String startTime,String joinAllowed,String hostPwd,String guestPwd) throws Exception {
		
		createReqParam();
		// 不发送请求，直接解析当前保存的结果
		return getResult(resultJSON);
	}
	/**
	 * 邀请会议用户
	 * @param meetingId
	 * @param phones
	 * @param ecpPhone
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject inviteMeegingUser(String meetingId,String phones,String ecpPhone)throws Exception{
		
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("ConferenceIdentifier", meetingId));
		// All participant phones travel as one string, so joining several numbers is left to the
		// caller.
		paramsList.add(new BasicNameValuePair("Participants", phones));
		paramsList.add(new BasicNameValuePair("ECP_PHONE", ecpPhone));
        resultJSON = HttpClient.post("/resources/ecp/ecp_invite",paramsList);
	    return getResult(resultJSON);
		
	}
	/**
	 * 用户转换用户身份
	 * @param account
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject switchUser(String account)throws Exception{
		
		// The account to switch to is the only parameter added to the base list.
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("ACCOUNT", account));
        resultJSON = HttpClient.post("/resources/ecp/ecp_switching_user",paramsList);
	    return getResult(resultJSON);
		
	}
}
