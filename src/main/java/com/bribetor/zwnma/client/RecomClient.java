/*
 * Posts the base parameters from createReqParam, with nothing added, to the path held in the
 * service field, and returns getResult of the reply.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RecomClient extends BaseClient {
	private String service = "";

	public ResponseObject getList() throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post(service, params);
		return getResult(resultJSON);

	}

}
