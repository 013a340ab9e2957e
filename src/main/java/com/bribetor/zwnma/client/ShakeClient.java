/*
 * Wraps three attendance requests in the same steps ReportClient uses. Each call starts from
 * createReqParam, adds one named field and posts to a /resources/attendance path. It keeps the raw
 * reply in the inherited resultJSON and returns what getResult makes of it.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ShakeClient extends BaseClient{

	/**
	 * 查询摇签记录
	 * **/
	public ResponseObject getShakeList(String SEARCHTIME) throws Exception{
		// getShakeList and getSignList both send only SEARCHTIME, but post to different paths,
		// list and info.
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("SEARCHTIME", SEARCHTIME));
		resultJSON = HttpClient.post("/resources/attendance/list", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 摇签坐标保存
	 * **/
	public ResponseObject saveLocation(String COORDINATE) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		// COORDINATE is passed through as one string, with no parsing or range check here.
		params.add(new BasicNameValuePair("COORDINATE", COORDINATE));
		resultJSON = HttpClient.post("/resources/attendance/sign", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 查询摇签信息
	 * **/
	public ResponseObject getSignList(String SEARCHTIME) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("SEARCHTIME", SEARCHTIME));
		resultJSON = HttpClient.post("/resources/attendance/info", params);
		return getResult(resultJSON);
	}
	
}
