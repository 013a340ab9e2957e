/*
 * Wraps the two document-reading endpoints, a paged list and a detail view. Each method builds on
 * createReqParam, posts to its path, overwrites the inherited resultJSON and returns getResult's
 * parse.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 处理公文阅读相关接口
 *
 */
public class DocReadCilent extends BaseClient {
	
	/**
	 * 公文阅读列表
	 * @param docType  文件类型
	 * @param searchkey 搜索框
	 * @param pageNo
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getList(String docType,String searchkey,String pageNo)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		// The search text goes under SEARCH_KEY, whereas DocClient.getList sends its search text
		// as SEARCH_TEXT.
		paramsList.add(new BasicNameValuePair("SEARCH_KEY", searchkey));
		paramsList.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		paramsList.add(new BasicNameValuePair("PAGE_NO", pageNo));
        resultJSON = HttpClient.post("/resources/doc/doc_read",paramsList);
	    return getResult(resultJSON);
	}
	/**
	 * 公文阅读详情
	 * @param docId
	 * @param docType
	 * @param docKind
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject getDetail(String docId,String docType,String docKind)throws Exception{
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("DOC_ID", docId));
		// The signature order is docId, docType, docKind, and the pairs are added in that same
		// order.
		paramsList.add(new BasicNameValuePair("DOC_TYPE", docType));
		paramsList.add(new BasicNameValuePair("DOC_KIND", docKind));
        resultJSON = HttpClient.post("/resources/doc/doc_read_detail",paramsList);
	    return getResult(resultJSON);
	}
}
