/*
 * Queries the common menu endpoint for a type and state, using fixed paging, and returns the
 * parsed reply.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 处理公有接口(公文/待办/传阅/会议/视频/短信等菜单)
 *
 */
public class HomeClient extends BaseClient {
	
	/**
	 * 获取不同类型菜单下的数量
	 * @param type
	 * @param state
	 * @return ResponseObject
	 * @throws Exception 
	 */
	public ResponseObject getListByType(String type,String state) throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("TYPE", type));
		paramsList.add(new BasicNameValuePair("STATE", state));
		// Paging is fixed at page 1 with 20 rows instead of the inherited pageSize, so only the
		// first page ever comes back.
		paramsList.add(new BasicNameValuePair("PAGE_SIZE", "20"));
		paramsList.add(new BasicNameValuePair("PAGE_NO", "1"));
        resultJSON = HttpClient.post("/resources/commons/menu",paramsList);
	    return getResult(resultJSON);
	}

}
