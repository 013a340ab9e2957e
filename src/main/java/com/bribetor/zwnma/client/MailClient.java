/*
 * Wraps the mail endpoints for listing, reading, deleting and saving or sending mail. It also
 * holds static fields for recipient selections and attachments. Each request method builds on
 * createReqParam, posts to a /resources/mail path, overwrites resultJSON and returns getResult's
 * parse. The static maps and list are shared by every instance, and no method here reads or writes
 * them.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 处理邮箱模块相关接口
 *
 */
public class MailClient extends BaseClient {

	public static final String MAIL_OPT = "opt";
	public static final int MAIL_OPT＿ADD = 1;
	public static final int MAIL_OPT_RESEND =2;
	public static final int MAIL_OPT_REPLY = 3;
	public static final int MAIL_OPT_SENDBOX = 4;

	/** 创建新邮件 */
	public static final String MAIL_CREATE_NEW = "301";
	/** 创建草稿 */
	public static final String MAIL_CREATE_DRAFT = "302";
	/** 创建草稿时发出草稿 */
	public static final String MAIL_CREATE_SEND_DRAFT = "303";
	/** 邮件类型 收件箱 AN */
	public static final String MAIL_TYPE_RECEIVER = "AN";
	/** 邮件类型 发件箱 BN */
	public static final String MAIL_TYPE_SEND = "BN";
	/** 邮件类型 草稿箱 CN */
	public static final String MAIL_TYPE_DRAFT = "CN";

	/**
	 * Main and copy recipient selections keyed by String. Because they are static, one selection
	 * is shared across all MailClient objects, and each starts as null until some code assigns it.
	 */
	public static Map<String, Contact> copySendSel;
	public static Map<String, Contact> mainSendSel;

	/**
	 * Unit and person selections for main recipients. Each value is a LinkedHashMap, so iterating
	 * it follows the order in which entries were put.
	 */
	public static Map<String, LinkedHashMap<String, ContactNew>> mainSendUnitSel;
	public static Map<String, LinkedHashMap<String, ContactNew>> mainSendPerSel;

	/**
	 * The copy-recipient counterparts of the two maps above, with the same insertion-ordered
	 * values.
	 */
	public static Map<String, LinkedHashMap<String, ContactNew>> copySendUnitSel;
	public static Map<String, LinkedHashMap<String, ContactNew>> copySendPerSel;
	/**
	 * A shared static list of FileInfo, null by default until assigned.
	 */
	public static List<FileInfo> fileList;

	/**
	 * 获取邮件列表(收件箱、发件箱、草稿箱)
	 * 
	 * @param mailType AN收件箱   BN发件箱  CN草稿箱
	 * @param pageNum
	 * @param mailTitle
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getMailList(String mailType,String pageNum,String mailTitle) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("MAIL_TYPE", mailType));
		// The page size comes from the inherited pageSize, and only the page number comes from the
		// caller.
		paramsList.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		paramsList.add(new BasicNameValuePair("PAGE_NO", pageNum));
		paramsList.add(new BasicNameValuePair("MAIL_TITLE", mailTitle));
        resultJSON = HttpClient.post("/resources/mail/list",paramsList);
	    return getResult(resultJSON);

	}

	/**
	 * 阅读邮件
	 * 
	 * @param mailId 邮件id           
	 * @return
	 * @throws Exception
	 */
	public ResponseObject readMail(String mailId) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("MAIL_ID", mailId));
        resultJSON = HttpClient.post("/resources/mail/detail",paramsList);
	    return getResult(resultJSON);

	}
	/**
	 * 阅读邮件
	 * 
	 * @param mailId 邮件id
	 * @param mailType 邮件类型
	 * @return
	 * @throws Exception
	 */
	public ResponseObject getMailView(String mailId,String mailType) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("MAIL_ID", mailId));
		paramsList.add(new BasicNameValuePair("MAIL_TYPE",mailType));
        // readMail posts to this same detail path but omits MAIL_TYPE; getMailView also sends the
        // mail type.
        resultJSON = HttpClient.post("/resources/mail/detail",paramsList);
	    return getResult(resultJSON);

	}

	/**
	 * 删除/彻底删除邮件
	 * @param mailId  (多个用,拼接)
	 * @return
	 * @throws Exception
	 */
	public ResponseObject deleteMail(String mailId) throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("MAIL_IDS", mailId));
        resultJSON = HttpClient.post("/resources/mail/delete",paramsList);
	    return getResult(resultJSON);

	}

	/**
	 * 保存草稿/写信后发邮件
	 * 
	 * @param mailId 邮件id
	 * @param objId 对象id
	 * @param mainSendIds 主送人id
	 * @param copySendIds 抄送人id
	 * @param step 301新建 、  302草稿、 303 草稿中发邮件
	 * @return
	 * @throws Exception
	 */
	public ResponseObject saveMail(String mailId,String objId, String mainSendIds,
			String copySendIds,String step,String title,
			String content,String isSave,String state,
			String isReceipt, String strFilesId,String isSmsSend,String message)throws Exception {
		List<BasicNameValuePair> paramsList = createReqParam();
		// 构造请求参数
		paramsList.add(new BasicNameValuePair("MAIL_ID",mailId));
		// Main and copy recipients each travel as a single string, under ADDRESSEE and COPY_PERSON
		// respectively.
		paramsList.add(new BasicNameValuePair("ADDRESSEE",mainSendIds));
		paramsList.add(new BasicNameValuePair("COPY_PERSON",copySendIds));
		// step should be MAIL_CREATE_NEW (301), MAIL_CREATE_DRAFT (302) or MAIL_CREATE_SEND_DRAFT
		// (303). It is sent as given, with no check.
		paramsList.add(new BasicNameValuePair("MAIL_STEP", step));
		paramsList.add(new BasicNameValuePair("MAIL_TITLE",title));
		paramsList.add(new BasicNameValuePair("MAIL_CONTENT",content));
		paramsList.add(new BasicNameValuePair("MAIL_IS_SAVE",isSave));
		paramsList.add(new BasicNameValuePair("MAIL_STATE",state));
		paramsList.add(new BasicNameValuePair("IS_RECEIPT",isReceipt));
		paramsList.add(new BasicNameValuePair("OBJECT_ID",objId));
		paramsList.add(new BasicNameValuePair("FILES_ID",strFilesId));
		paramsList.add(new BasicNameValuePair("IS_SMS_SEND",isSmsSend));
		// The last parameter, message, is sent as IS_PUSH_MESSAGE alongside the IS_SMS_SEND flag.
		paramsList.add(new BasicNameValuePair("IS_PUSH_MESSAGE",message));
        resultJSON = HttpClient.post("/resources/mail/add",paramsList);
	    return getResult(resultJSON);

	}

}
