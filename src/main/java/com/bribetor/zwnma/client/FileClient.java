/*
 * Deletes a file through the address in Cache.FILE_DELETE_URL, which the field copies once when
 * each client is built. It uses postParticular rather than post.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 文件接口
 */
public class FileClient extends BaseClient{
    private String url = Cache.FILE_DELETE_URL;

    /**
     * 删除
     */
    public ResponseObject deleteFile(String fileId,String type)throws Exception{
        List<BasicNameValuePair> paramsList = createReqParam();
            paramsList.add(new BasicNameValuePair("fileId", fileId));
            paramsList.add(new BasicNameValuePair("type", type));
            resultJSON = HttpClient.postParticular(url, paramsList);
            // Drops any text before the first {", so getResult receives JSON; for example,
            // ok{"a":1} becomes {"a":1}. If that marker is absent, indexOf returns -1 and
            // substring throws.
            resultJSON = resultJSON.substring(resultJSON.indexOf("{\""));
        return getResult(resultJSON);
    }
}
