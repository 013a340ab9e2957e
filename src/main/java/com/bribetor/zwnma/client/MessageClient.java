/*
 * Sends a text message: the mobile numbers, account names and content are appended to the list
 * from createReqParam and posted to one path. The reply is stored in the inherited resultJSON
 * field, then parsed by getResult.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MessageClient extends BaseClient {

	public ResponseObject sendMsg(String mobiles, String names, String content)
			throws Exception {
		
		
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MOBILES",mobiles));
		params.add(new BasicNameValuePair("ACCNAMES", names));
		params.add(new BasicNameValuePair("CONTENT", content));
		resultJSON = HttpClient.post("/nma/mbe/message", params);
		return getResult(resultJSON);
	}

	

}
