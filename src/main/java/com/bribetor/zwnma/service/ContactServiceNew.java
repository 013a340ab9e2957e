/*
 * Downloads the contact directory for an organisation over the network and writes it into the
 * local contact database. Each start request names an org id, falling back to the cached current
 * one. If that org needs syncing and the device is online, a background thread runs three steps in
 * order: the unit list, the department tree, then the staff. Each step fetches from ContactClient
 * and hands a successful, non-empty list to ContactDbHelperNew. A per-org marker in the database
 * brackets the run: it is set to an empty string at the start, then to true or false, and
 * ifNeedSync reads it to decide later runs.
 */
package com.bribetor.zwnma.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.NetworkHelper;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.db.ContactDbHelperNew;

import java.util.List;
import java.util.Map;

/**
 * 通过网络下载联系人数据
 */
public class ContactServiceNew extends Service {
	private static Boolean unitlock = false;
	/**
	 * Static, so every run shares it; it is set to false after a run gets through all three steps.
	 */
	private static Boolean isUpdate = true;
	/**
	 * Static; set to true when a run's steps throw.
	 */
	private static Boolean isError = false;
	/**
	 * Each run keeps a local flag of the same name, true only between the staff step finishing
	 * and the end of that run.
	 */
	private static boolean ifPersonFinish = false;
	private IBinder iBinder = new ConBinder();
	private ContactClient client;// 获取联系人数据的服务接口
	/**
	 * These fields hold the last response and list fetched by each step, and each run overwrites
	 * them.
	 */
	private List<Map<String, String>> treeAllUnit;
	private List<Map<String, String>> treeDepData;
	private List<Map<String, String>> treeUserData;

	private ResponseObject unitAllResInfo;
	private ResponseObject treeDepResInfo;
	private ResponseObject treeUserInfo;

	private Context mContext;
	private ContactDbHelperNew mDbHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mDbHelper = new ContactDbHelperNew(mContext);
		// 打开数据库
		if (!mDbHelper.bIfDBOpen()) {
			mDbHelper.open();
		}
		client = new ContactClient();// 创建调用服务客户端对象

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service; then no sync starts and the
		// default start result is returned.
		if (intent != null) {
			String org_id = intent.getStringExtra("org_id");
			// A missing extra means the cached current org, and ifNeedSync always syncs that org.
			org_id = org_id == null ? Cache.ORG_ID : org_id;
			final String id = org_id;
			final int sid = startId;
			Log.i("contactsync", org_id);
			if (ifNeedSync(id) && NetworkHelper.isConnected(ContactServiceNew.this)) {

				try {
					new Thread() {
						public void run() {
							boolean ifPersonFinish = false;
							try {
								if (null == mDbHelper) {
									mDbHelper = new ContactDbHelperNew(getApplicationContext());
								}
								if (!mDbHelper.bIfDBOpen()) {
									mDbHelper.open();
								}
								// An empty marker means the run is in progress. Because it is
								// neither true nor false, ifNeedSync still asks for a sync if this
								// run dies part way.
								mDbHelper.updateTimeStampInUnitAll(id, "");
								// The order matters: units first, then this org's tree and staff.
								// Any step that throws skips the remaining steps and lands in the
								// catch.
								asyUnitAll();// 更新机构
								// Thread.sleep takes milliseconds, so these are 2 ms pauses;
								// although it is called through this, the static method sleeps the
								// current thread.
								this.sleep(2);
								asyUnitDepTree(id);// 更新机构部门树
								this.sleep(2);
								asyUnitDepStaff(id);// 更新机构部门人员树
								

								// current unit person update success then
								// update db
								ifPersonFinish = true;
								this.sleep(100);
								isUpdate = false;
								// Reached only when all three steps returned without throwing. A
								// true marker makes ifNeedSync skip this org later, unless it is
								// the current org.
								mDbHelper.updateTimeStampInUnitAll(id, "true");
								// stopSelf(int) stops the service only if sid is the latest start
								// id, so a newer request keeps it running; the finally block calls
								// it again.
								ContactServiceNew.this.stopSelf(sid);

							} catch (Exception e) {
								e.printStackTrace();
								// when current unit person update success then
								// write db else write false
								mDbHelper.updateTimeStampInUnitAll(id, ifPersonFinish ? "true" : "false");
								ifPersonFinish = false;
								isError = true;
							} finally {
								// When the flag is unset, the finally block writes false, so a
								// failure before the staff step ends with the marker false.
								if (!ifPersonFinish) {
									mDbHelper.updateTimeStampInUnitAll(id, ifPersonFinish ? "true" : "false");
								}
								ifPersonFinish = false;
								ContactServiceNew.this.stopSelf(sid);
							}
						};
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
					stopSelf(startId);
				}
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 判断指定机构的数据是否需要同步
	 * 
	 * @return
	 */
	public boolean ifNeedSync(String id) {
		boolean ifNeed = false;
		// The current org always syncs. Any other org syncs unless its stored marker is exactly
		// true, so both an empty marker from an interrupted run and false trigger a sync.
		if (id.equals(Cache.ORG_ID)) {
			ifNeed = true;
		} else {
			if (!mDbHelper.ifNeedSync(id).equals("true")) {
				ifNeed = true;
			}
		}

		return ifNeed;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Bound clients call getContactService to reach this running instance directly.
	 */
	public class ConBinder extends Binder {
		public ContactServiceNew getContactService() {
			return ContactServiceNew.this;
		}
	}

	/**
	 * 更新机构
	 * 
	 * @throws Exception
	 */
	public void asyUnitAll() throws Exception {
		unitAllResInfo = client.getUnitAll();// 获取机构数据
		// A success code of 0 and a non-empty ORG_LIST are both required; otherwise the database
		// is left as it was and no error is raised.
		if (null != unitAllResInfo && unitAllResInfo.getSuccess() == 0) {
			treeAllUnit = unitAllResInfo.getList("ORG_LIST");
			if (null != treeAllUnit && treeAllUnit.size() > 0) {
				mDbHelper.asyUnitAll(treeAllUnit);// 更新机构数据
			}
		}
	}

	/**
	 * 更新机构部门树
	 * 
	 * @throws Exception
	 */
	public void asyUnitDepTree(String org_id) throws Exception {
		treeDepResInfo = client.getUnitDepTree(org_id);// 获取机构部门数据

		if (null != treeDepResInfo && treeDepResInfo.getSuccess() == 0) {
			treeDepData = treeDepResInfo.getList("DEPT_LIST");
			if (null != treeDepData && treeDepData.size() > 0) {
				mDbHelper.asyUnitDepTree(treeDepData, org_id);// 更新机构部门数据
			}
		}
	}
	
	/**
	 * Works like the org version, but calls the client and the database without an org id.
	 */
	public void asyUnitDepTree() throws Exception {
		treeDepResInfo = client.getUnitDepTree();// 获取机构部门数据

		if (null != treeDepResInfo && treeDepResInfo.getSuccess() == 0) {
			treeDepData = treeDepResInfo.getList("DEPT_LIST");
			if (null != treeDepData && treeDepData.size() > 0) {
				mDbHelper.asyUnitDepTree(treeDepData);// 更新机构部门数据
			}
		}
	}

	/**
	 * 更新机构部门人员树
	 * 
	 * @throws Exception
	 */
	public void asyUnitDepStaff(String org_id) throws Exception {
		treeUserInfo = client.getUnitDepUser(org_id);// 获取机构部门人数据
		if (null != treeUserInfo && treeUserInfo.getSuccess() == 0) {
			treeUserData = treeUserInfo.getList("USER_LIST");
			if (null != treeUserData && treeUserData.size() > 0) {
				mDbHelper.asyUnitDepStaff(treeUserData, org_id);// 更新机构部门人数据
			}
		}
	}
	
	/**
	 * Works like the org version, but calls the client and the database without an org id.
	 */
	public void asyUnitDepStaff() throws Exception {
		treeUserInfo = client.getUnitDepUser();// 获取机构部门人数据
		if (null != treeUserInfo && treeUserInfo.getSuccess() == 0) {
			treeUserData = treeUserInfo.getList("USER_LIST");
			if (null != treeUserData && treeUserData.size() > 0) {
				mDbHelper.asyUnitDepStaff(treeUserData);// 更新机构部门人数据
			}
		}
	}



}
