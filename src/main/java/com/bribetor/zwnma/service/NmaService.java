package com.bribetor.zwnma.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.client.SysClient;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 核心服务：登录后启动，定时获取用户的待办及未读数并更新各模块的未读计数；
 * 收到 code=-1 时注销用户，收到 code=-9（消息炸弹）时清除本机数据
 */
public class NmaService extends Service {
	private final static long UNREAD_PERIOD = 2 * 60 * 1000;	// 未读数获取周期（毫秒）
	private SysClient client = new SysClient();
	private Timer timer;											// 获取未读数的定时器

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int code = intent == null ? 0 : intent.getIntExtra("code", 0);
		if (code == -1) { // 注销
			final String sid = intent.getStringExtra("sid");
			final String sessionId = intent.getStringExtra("sessionId");
			new Thread() {
				public void run() {
					client.logOff(sid, "", "", sessionId);
					stopSelf();
				}
			}.start();
		} else if (code == -9) { // 消息炸弹：清除数据
			final String recordId = intent.getStringExtra("nma_clear_data");
			new Thread() {
				public void run() {
					clearData();
					Log.i("NMA", "消息炸弹数据清除完成:" + recordId);
					stopSelf();
				}
			}.start();
		} else if (timer == null) { // 启动未读数获取
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshUnread();
				}
			}, 0, UNREAD_PERIOD);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取用户待办及未读数，按模块更新缓存中的未读计数（应答的键为模块标识，与BaseActivity.refreshUnread一致）
	 */
	private void refreshUnread() {
		ResponseObject res = client.getUserUnread();
		if (res == null || res.getSuccess() != 0) {
			return;
		}
		Cache.calendarCount = getCount(res, Constants.MENU_INFO_SCHEDULE, Cache.calendarCount);
		Cache.mailCount = getCount(res, Constants.MENU_OFFICE_MAIL, Cache.mailCount);
		Cache.infoCount = getCount(res, Constants.MENU_INFO_INFOS, Cache.infoCount);
		Cache.docInCount = getCount(res, Constants.MENU_OFFICE_DOC_IN, Cache.docInCount);
		Cache.docOutCount = getCount(res, Constants.MENU_OFFICE_DOC_OUT, Cache.docOutCount);
		Cache.colUndoCount = getCount(res, Constants.MENU_OFFICE_AUDIT, Cache.colUndoCount);
		Cache.meetingCount = getCount(res, Constants.MENU_OFFICE_MEETING, Cache.meetingCount);
		Cache.missionCount = getCount(res, Constants.MENU_OFFICE_TASK, Cache.missionCount);
		Cache.workplanCount = getCount(res, Constants.MENU_OFFICE_PLAN, Cache.workplanCount);
		Cache.reportCount = getCount(res, Constants.MENU_OFFICE_REPORT, Cache.reportCount);
	}

	/**
	 * 应答中某模块的未读数，应答中没有该模块时保持原值
	 */
	private int getCount(ResponseObject res, String key, int oldCount) {
		String count = res.getString(key);
		return StringHelper.isBlank(count) ? oldCount : Integer.parseInt(count);
	}

	/**
	 * 清除本机数据：数据库、全部配置、应用文件及下载的附件
	 */
	private void clearData() {
		for (String db : databaseList()) {
			deleteDatabase(db);
		}
		File[] prefs = new File(getApplicationInfo().dataDir, "shared_prefs").listFiles();
		if (prefs != null) {
			for (File f : prefs) {
				String name = f.getName().replace(".xml", "");
				getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
		FileHelper.deleteDir(getFilesDir());
		FileHelper.deleteDir(getCacheDir());
		FileHelper.deleteDir(new File(FileHelper.FILE_DIR));
	}
}
