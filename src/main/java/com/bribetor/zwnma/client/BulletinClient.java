/*
 * Reads bulletin-board data through a single list endpoint, returning each reply parsed by
 * getResult. Both methods post to the same path and differ only in the filters they add.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BulletinClient extends BaseClient
{
	/**
	 * 获取公告栏分类和公告设置数据
	 * @return
	 */
	public ResponseObject getBulletinSort( ) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		// No type or title filter is added, so the server answers with its unfiltered listing,
		// which carries the categories and bulletin settings.
		resultJSON = HttpClient.post("/resources/ebulletin/list", params);
		return getResult(resultJSON);
	}
	/**
	 * 查询公告数据
	 * @param bulletinType 公告分类编码
	 * @return
	 * @throws Exception 
	 */
	public ResponseObject getBulletinList( String bulletinType ,String bulletinTitle ) throws Exception
	{
		List<BasicNameValuePair> params = createReqParam();
		// Type and title are sent as given, including null values, on the same path as
		// getBulletinSort.
		params.add(new BasicNameValuePair("BULLETIN_TYPE", bulletinType)); 
		params.add(new BasicNameValuePair("BULLETIN_TITLE", bulletinTitle));
		resultJSON = HttpClient.post("/resources/ebulletin/list", params);
		return getResult(resultJSON);
	}
}
