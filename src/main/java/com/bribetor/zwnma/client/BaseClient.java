package com.bribetor.zwnma.client;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 各业务客户端的基类：会话参数、分页大小，以及把应答 JSON 解析为 ResponseObject。
 */
public class BaseClient {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** 最近一次请求的应答原文 */
	protected String resultJSON;
	/** 列表请求的每页条数 */
	protected String pageSize = Configuration.getPropertyByStr("list.pagesize");
	protected ResponseObject resInfo;

	/** 新的请求参数表，已带上会话参数 SID、SESSION_ID */
	protected List<BasicNameValuePair> createReqParam() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("SID", Cache.SID));
		params.add(new BasicNameValuePair("SESSION_ID", Cache.SESSION_ID));
		return params;
	}

	/** 把应答 JSON 解析为 ResponseObject */
	protected ResponseObject getResult(String json) throws Exception {
		return MAPPER.readValue(json, ResponseObject.class);
	}
}
