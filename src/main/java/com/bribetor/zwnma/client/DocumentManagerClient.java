/*
 * Calls the folder and document endpoints under /resources/document to list, add a folder, move
 * and delete. Each method appends its fields to the base list from createReqParam, posts them,
 * overwrites resultJSON and returns getResult's parse.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DocumentManagerClient extends BaseClient{
    public ResponseObject getDocumentList(String id,String group,String searchTitle)throws Exception{
        // No paging fields are sent, unlike the list calls in the other clients here.
        List<BasicNameValuePair> paramList=createReqParam();
        paramList.add(new BasicNameValuePair("ID",id));
        paramList.add(new BasicNameValuePair("GROUP",group));
        paramList.add(new BasicNameValuePair("SEARCHTITLE",searchTitle));
        resultJSON=HttpClient.post("/resources/document/document_list",paramList);
        return getResult(resultJSON);
    }

    public ResponseObject addDocumentFolder(String id,String name)throws Exception{
        List<BasicNameValuePair> paramList=createReqParam();
        paramList.add(new BasicNameValuePair("ID",id));
        paramList.add(new BasicNameValuePair("NAME",name));
        // GROUP is fixed to "1" here, whereas getDocumentList and deleteDocument take GROUP from
        // the caller.
        paramList.add(new BasicNameValuePair("GROUP","1"));
        resultJSON=HttpClient.post("/resources/document/document_folder_add",paramList);
        return getResult(resultJSON);
    }

    public ResponseObject moveDocument(String srcList,String target)throws Exception{
        List<BasicNameValuePair> paramList=createReqParam();
        // Several source items travel in one string, which is passed on without splitting or
        // checking.
        paramList.add(new BasicNameValuePair("SRCLIST",srcList));
        paramList.add(new BasicNameValuePair("TARGET",target));
        resultJSON=HttpClient.post("/resources/document/document_move",paramList);
        return getResult(resultJSON);
    }

    public ResponseObject deleteDocument(String id,String group,String ids)throws Exception{
        List<BasicNameValuePair> paramList=createReqParam();
        paramList.add(new BasicNameValuePair("ID",id));
        paramList.add(new BasicNameValuePair("GROUP",group));
        // Two ids are sent: id under ID and the ids string under DELETE_IDS, which carries the
        // items to remove.
        paramList.add(new BasicNameValuePair("DELETE_IDS",ids));
        resultJSON=HttpClient.post("/resources/document/document_delete",paramList);
        return getResult(resultJSON);
    }
}
