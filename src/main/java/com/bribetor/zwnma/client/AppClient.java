/*
 * Fetches the application list and saves the user's favourite applications by posting form
 * parameters to two server endpoints. Each method starts from the list built by createReqParam,
 * adds its own fields, stores the raw reply in the inherited resultJSON field and returns it
 * parsed by getResult.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AppClient extends BaseClient
{
	/**
	 * 获取应用列表数据
	 * @return
	 */
	public ResponseObject getAppList() throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("BELONG_TYPE", "2"));
		params.add(new BasicNameValuePair("PAGE_SIZE", "500"));  //获取最多500条记录
		// Only page 1 is requested, so at most PAGE_SIZE records come back and any further records
		// are never fetched.
		params.add(new BasicNameValuePair("PAGE_NO", "1"));
		// The province filter is read from the shared Cache at call time, so it must be set before
		// this method runs.
		params.add(new BasicNameValuePair("BELONG_PROVINCE", Cache.full_org_name));
		resultJSON = HttpClient.post("/nma/mbe/app_list", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 保存常用应用列表
	 * @return
	 */
	public ResponseObject saveAppList(String favAppJson ) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("IMEI", "android"));
		params.add(new BasicNameValuePair("MYAPPFAVLIST", favAppJson));
		resultJSON = HttpClient.post("/nma/mbe/myfav_applist_update", params);
         return this.getResult(resultJSON);	
	}
	
}
