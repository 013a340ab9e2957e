/*
 * Reads and saves reminder settings through two independent calls. Each builds on createReqParam,
 * posts to a fixed path and returns getResult of the reply kept in the inherited resultJSON field.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MessageSetClient extends BaseClient {

	public ResponseObject getSetList() throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post("/nma/mbe/remind_set_list", params);
		return getResult(resultJSON);
	}

	// 保存提醒种类设置
	public ResponseObject saveList(String menuIdList, String phoneRoll) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// menuIdList is sent whole as one REMIND_LIST value; this method neither splits nor joins
		// it.
		params.add(new BasicNameValuePair("REMIND_LIST", menuIdList));
		params.add(new BasicNameValuePair("PHONE_ROLL", phoneRoll));
		resultJSON = HttpClient.post("/nma/mbe/remind_set_save", params);
		return getResult(resultJSON);
	}
}
