/*
 * Requests the widget data for one user and organisation by posting USERID and ORGID to the widget
 * endpoint, then returns the reply parsed by getResult.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AppWidgetClient extends BaseClient{

	/**
	 * 获取应用小组件数据
	 * @return
	 */
	public ResponseObject getAppWidgetList( String sid,String orgId ) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("USERID", sid));
		params.add(new BasicNameValuePair("ORGID", orgId));
		resultJSON = HttpClient.post("/resources/widget", params);
		return getResult(resultJSON);
	}
	
}
