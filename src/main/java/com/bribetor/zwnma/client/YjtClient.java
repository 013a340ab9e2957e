/*
 * Sends attendance and consumption queries to the /nma/yjt endpoints, each by the same steps:
 * createReqParam(), add the query fields, HttpClient.post, keep the reply in resultJSON and return
 * getResult on it.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class YjtClient extends BaseClient{
	
    /**
     * 获取考勤管理
     * @param startdate
     * @param enddate
     * @return
     * @throws Exception
     */
	public ResponseObject getManagerAttendance(String startdate,String enddate) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		// The login phone comes from the static Cache.userPhone, read at call time, so the request
		// carries whatever value is stored there then; the other two queries send no phone.
		params.add(new BasicNameValuePair("LOGINPHONE", Cache.userPhone));
		params.add(new BasicNameValuePair("STARTTIME", startdate));
		params.add(new BasicNameValuePair("ENDTIME", enddate));
		resultJSON = HttpClient.post("/nma/yjt/manmAttendance", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 获取消费记录
	 * @param searchtime
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getConsumptionRecorde(String searchtime) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("SEARCHTIME", searchtime));
		resultJSON = HttpClient.post("/nma/yjt/consumptionRecorde", params);
		return getResult(resultJSON);
	}
	
	/**
	 * 我的考勤查询
	 * @param searchtime
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getPersonalAttendance(String searchtime) throws Exception{
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("SEARCHTIME", searchtime));
		resultJSON = HttpClient.post("/nma/yjt/perAttendance", params);
		return getResult(resultJSON);
	}
}
