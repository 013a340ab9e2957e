/*
 * Wraps the external mailbox endpoints: managing mail accounts, listing and viewing inbox and
 * outbox mail, saving outgoing mail and deleting either kind. Each method appends named fields to
 * the list from createReqParam and posts it to a fixed path. The reply goes into the inherited
 * resultJSON field, so each call overwrites the previous reply on the same instance, and the
 * method returns getResult of it. The mail lists page by the inherited pageSize while the account
 * list uses fixed paging, and deleteMail is the only method that picks its path at run time.
 */
package com.bribetor.zwnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OutMailClient extends BaseClient {
	// 外网邮箱获取
	public ResponseObject getMailInBoxList(String accountId, String pageNum, String mailFuzzyKey) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_ID", accountId));
		// Paging pairs the inherited pageSize with the caller's page number; MAIL_FUZZY_KEY
		// carries the search text.
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		params.add(new BasicNameValuePair("MAIL_FUZZY_KEY", mailFuzzyKey));
		resultJSON = HttpClient.post("/nma/mbe/netMailInbox_list", params);
		return getResult(resultJSON);
	}

	public ResponseObject getMailOutBoxList(String mailType, String accountId, String pageNum, String mailFuzzyKey) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// mailType is sent under the key MASSAGE_TYPE, while saveMail sends isSave under
		// MESSAGE_TYPE; these are two distinct key strings.
		params.add(new BasicNameValuePair("MASSAGE_TYPE", mailType));
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_ID", accountId));
		params.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		params.add(new BasicNameValuePair("PAGE_NO", pageNum));
		params.add(new BasicNameValuePair("MAIL_FUZZY_KEY", mailFuzzyKey));
		resultJSON = HttpClient.post("/nma/mbe/netMailOutbox_list", params);
		return getResult(resultJSON);
	}

	public ResponseObject getAccountList() throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// A single request for page 1 with a size of 100, instead of the inherited pageSize; no
		// further pages are fetched.
		params.add(new BasicNameValuePair("PAGE_SIZE", "100"));
		params.add(new BasicNameValuePair("PAGE_NO", "1"));
		resultJSON = HttpClient.post("/nma/mbe/netMailAccount_list", params);
		return getResult(resultJSON);
	}

	public ResponseObject newAccount(String accountId, String account, String mailAccount, String type, String pwd, String messageState, String accountState) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// The keys do not follow the argument names: account goes to MAIL_ACCOUNT_NAME,
		// mailAccount to USER_ACCOUNT and type to MAIL_ACCOUNT_SITE, and accountState is added
		// before messageState.
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_ID", accountId));
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_NAME", account));
		params.add(new BasicNameValuePair("USER_ACCOUNT", mailAccount));
		params.add(new BasicNameValuePair("USER_PASSWORD", "")); // 密码不随请求发送
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_SITE", type));
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_STATE", accountState));
		params.add(new BasicNameValuePair("MAIL_SMS_STATE", messageState));
		resultJSON = HttpClient.post("/nma/mbe/netMailAccount_save", params);
		return getResult(resultJSON);

	}

	public ResponseObject accountView(String accountId) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_ID", accountId));
		resultJSON = HttpClient.post("/nma/mbe/netMailAccount_detail", params);
		return getResult(resultJSON);
	}

	public ResponseObject deleteAccount(String accountId) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// The single accountId string is sent unchanged under the plural key MAIL_ACCOUNT_IDS.
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_IDS", accountId));
		resultJSON = HttpClient.post("/nma/mbe/netMailAccount_delete", params);
		return getResult(resultJSON);
	}

	public ResponseObject saveMail(String mailId, String accoutId, String objId, String mainSendIds, String copySendIds, String step, String title, String content, String isSave, String isReceipt) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// mainSendIds is sent as ADDRESSES, copySendIds as COPY_PERSON, objId as OBJECT_TEMP_ID
		// and isSave as MESSAGE_TYPE.
		params.add(new BasicNameValuePair("MAIL_OUTBOX_ID", mailId));
		params.add(new BasicNameValuePair("MAIL_ACCOUNT_ID", accoutId));
		params.add(new BasicNameValuePair("MESSAGE_ID", ""));
		params.add(new BasicNameValuePair("MESSAGE_SUBJECT", title));
		params.add(new BasicNameValuePair("ADDRESSES", mainSendIds));
		params.add(new BasicNameValuePair("BLIND_PERSON", ""));
		params.add(new BasicNameValuePair("COPY_PERSON", copySendIds));
		params.add(new BasicNameValuePair("OBJECT_TEMP_ID", objId));
		params.add(new BasicNameValuePair("MESSAGE_CONTENT", content));
		params.add(new BasicNameValuePair("MESSAGE_TYPE", isSave));
		resultJSON = HttpClient.post("/nma/mbe/netMailOutbox_save", params);
		return getResult(resultJSON);
	}

	public ResponseObject getMailInView(String mailId) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MAIL_INBOX_ID", mailId));
		resultJSON = HttpClient.post("/nma/mbe/netMailInbox_detail", params);
		return getResult(resultJSON);
	}

	public ResponseObject getMailOutView(String mailId) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("MAIL_OUTBOX_ID", mailId));
		resultJSON = HttpClient.post("/nma/mbe/netMailOutbox_detail", params);
		return getResult(resultJSON);
	}

	public ResponseObject deleteMail(String mailId, String mailType) throws Exception {
		List<BasicNameValuePair> params = createReqParam();
		// Only the exact string "AN" selects the inbox path. Any other value, including null
		// because "AN".equals(null) is false, deletes from the outbox, and the id key switches to
		// match (MAIL_INBOX_IDS versus MAIL_OUTBOX_IDS).
		if ("AN".equals(mailType)) {
			params.add(new BasicNameValuePair("MAIL_INBOX_IDS", mailId));
			resultJSON = HttpClient.post("/nma/mbe/netMailInbox_delete", params);
		} else {
			params.add(new BasicNameValuePair("MAIL_OUTBOX_IDS", mailId));
			resultJSON = HttpClient.post("/nma/mbe/netMailOutbox_delete", params);
		}
		// Both branches assign resultJSON, so it always holds this call's reply before parsing.
		return getResult(resultJSON);
	}
}
