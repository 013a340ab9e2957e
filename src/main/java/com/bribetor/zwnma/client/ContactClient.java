package com.bribetor.zwnma.client;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 通讯录客户端请求：单位通讯录同步、个人通讯录、云端备份，以及手机通讯录的读取与导出
 */
public class ContactClient extends BaseClient {

	/**
	 * 获取全部单位（本单位、关联单位、共享单位）
	 * @return ORG_LIST
	 * @throws Exception
	 */
	public ResponseObject getUnitAll() throws Exception {
		String url = "/resources/contact/unit_all";
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 获取本单位的部门树
	 * @return DEPT_LIST
	 * @throws Exception
	 */
	public ResponseObject getUnitDepTree() throws Exception {
		return getUnitDepTree("");
	}

	/**
	 * 获取指定单位的部门树
	 * @param orgId 单位ID，为空时取本单位
	 * @return DEPT_LIST
	 * @throws Exception
	 */
	public ResponseObject getUnitDepTree(String orgId) throws Exception {
		String url = "/resources/contact/dept_tree";
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("ORG_ID", orgId));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 获取本单位的部门人员
	 * @return USER_LIST、VERSION(通讯录版本号)
	 * @throws Exception
	 */
	public ResponseObject getUnitDepUser() throws Exception {
		return getUnitDepUser("");
	}

	/**
	 * 获取指定单位的部门人员
	 * @param orgId 单位ID，为空时取本单位
	 * @return USER_LIST、VERSION
	 * @throws Exception
	 */
	public ResponseObject getUnitDepUser(String orgId) throws Exception {
		String url = "/resources/contact/dept_user";
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("ORG_ID", orgId));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 获取本单位的群组及群组人员
	 * @return GROUP_LIST、GROUP_USER_LIST
	 * @throws Exception
	 */
	public ResponseObject getUnitGroup() throws Exception {
		String url = "/resources/contact/unit_group";
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 获取个人通讯录
	 * @return GROUP_LIST(分组)、GROUP_USER_LIST(联系人)
	 * @throws Exception
	 */
	public ResponseObject getPersonal() throws Exception {
		String url = "/resources/contact/personal_list";
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 判断是否需要同步通讯录
	 * @param version 本地通讯录版本号
	 * @return IS_SYNC("true"需要同步)、VERSION(服务端版本号)
	 * @throws Exception
	 */
	public ResponseObject isSynccontact(String version) throws Exception {
		String url = "/resources/contact/sync_check";
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("VERSION", version));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 删除个人联系人
	 * @param ids 联系人ID，以逗号分隔
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject delPersonUser(String ids) throws Exception {
		String url = "/resources/contact/personal_delete";
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("ADDRESS_IDS", ids));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 新增或修改个人联系人
	 * @param id 联系人ID
	 * @param groupId 分组ID，不分组时为空
	 * @param name 姓名
	 * @param mobile 手机
	 * @param office 办公电话
	 * @param home 家庭电话
	 * @param email 电子邮箱
	 * @return ResponseObject
	 * @throws Exception
	 */
	public ResponseObject editPersonl(String id, String groupId, String name, String mobile, String office,
			String home, String email) throws Exception {
		String url = "/resources/contact/personal_edit";
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("ADDRESS_ID", id));
		params.add(new BasicNameValuePair("GROUP_ID", groupId));
		params.add(new BasicNameValuePair("USER_NAME", name));
		params.add(new BasicNameValuePair("MOBILE", mobile));
		params.add(new BasicNameValuePair("OFFICE_TEL", office));
		params.add(new BasicNameValuePair("HOME_TEL", home));
		params.add(new BasicNameValuePair("EMAIL", email));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 手机通讯录备份到云端
	 * @param content 联系人列表的JSON文本
	 * @return LAST_UPDATE_TIME
	 * @throws Exception
	 */
	public ResponseObject setAsyBackup(String content) throws Exception {
		String url = "/resources/contact/backup_save";
		List<BasicNameValuePair> params = createReqParam();
		params.add(new BasicNameValuePair("BACKUP_CONTENT", content));
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 获取云端备份
	 * @return BACKUP_CONTENT(联系人列表的JSON文本)、LAST_UPDATE_TIME
	 * @throws Exception
	 */
	public ResponseObject getAsyBackup() throws Exception {
		String url = "/resources/contact/backup_detail";
		List<BasicNameValuePair> params = createReqParam();
		resultJSON = HttpClient.post(url, params);
		return this.getResult(resultJSON);
	}

	/**
	 * 手机通讯录中的联系人(_ID、DISPLAY_NAME)，按姓名排序
	 * @param context
	 * @param key 姓名中包含的文字，为空时取全部
	 * @return Cursor
	 */
	public Cursor getLocalCursor(Context context, String key) {
		String selection = null;
		String[] args = null;
		if (key != null && !key.equals("")) {
			selection = Contacts.DISPLAY_NAME + " like ?";
			args = new String[] { "%" + key + "%" };
		}
		return context.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, selection, args,
				Contacts.DISPLAY_NAME + " asc");
	}

	/**
	 * 联系人写入手机通讯录
	 * @param context
	 * @param data 联系人(姓名、手机)
	 * @param isAll true：保留手机中已有的同名联系人；false：覆盖同名联系人
	 */
	public void exportBook(Context context, List<Contact> data, Boolean isAll) {
		ContentResolver resolver = context.getContentResolver();
		for (Contact c : data) {
			try {
				writeContact(resolver, c.getUserName(), c.getUserPhone(), isAll);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("NMA", "导出联系人出错:" + e.getMessage());
			}
		}
	}

	/**
	 * 已选人员写入手机通讯录，在后台线程中进行
	 * @param context
	 * @param sel 已选人员 {单位ID -> {人员ID -> ContactNew}}
	 * @param isAll true：保留手机中已有的同名联系人；false：覆盖同名联系人
	 * @param type 选择来源(UNIT 单位通讯录)
	 */
	public void exportBook(Context context, Map<String, LinkedHashMap<String, ContactNew>> sel,
			final Boolean isAll, String type) {
		final Context appContext = context.getApplicationContext();
		final List<Contact> data = new ArrayList<Contact>();
		for (LinkedHashMap<String, ContactNew> persons : sel.values()) {
			for (ContactNew cn : persons.values()) {
				Contact c = new Contact();
				c.setUserName(cn.getDeptName());
				c.setUserPhone(cn.getPhone());
				data.add(c);
			}
		}
		new Thread() {
			public void run() {
				exportBook(appContext, data, isAll);
			}
		}.start();
	}

	/**
	 * 写入一个联系人：手机中已有同名联系人时，保留则跳过，覆盖则先删除它们
	 */
	private void writeContact(ContentResolver resolver, String name, String phone, boolean keep) {
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID },
				Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (keep) {
					return;
				}
				while (cursor.moveToNext()) {
					resolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
							new String[] { cursor.getString(0) });
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		// "lead" 表示号码不公开
		if (phone != null && !phone.equals("") && !phone.equals("lead")) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		}
	}
}
