/*
 * Receives push messages and registration callbacks from the push base service and turns them into
 * app actions. handleMessage parses each message's JSON payload. A reserved title and content pair
 * triggers a local wipe through dealMessageBomb. Any other message is acknowledged to the feedback
 * URL on a background thread, then shown through Notifier unless an entry with the same SMID is
 * already listed. Registration stores the device token in the NMA_CACHE preferences and binds it
 * to the user sid; a successful bind then reports sid and token to the token URL.
 */
package com.bribetor.zwnma.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ffcs.android.mc.MCBaseIntentService;
import com.ffcs.android.mc.MCRegistration;
import com.bribetor.http.HttpClient;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.Configuration;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.notification.Notifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MCIntentService extends MCBaseIntentService {
	public static final String TAG = "China Telecom Message Service";
	/**
	 * Each callback and receipt thread overwrites this field, so it holds whichever sid was read
	 * last.
	 */
	String sid;
	private MCRegistration mcr = new MCRegistration();
	/**
	 * Both URLs are built once per instance from configured bases; String.valueOf turns a missing
	 * property into the text null in front of the path.
	 */
	private String REG_SUCCESS_URL = new StringBuilder(String.valueOf(Configuration.getPropertyByStr("messagetoken")))
			.append("/api/callback/epush/token").toString();
	private String REC_SUCCESS_URL = new StringBuilder(String.valueOf(Configuration.getPropertyByStr("messagefeedback")))
			.append("/api/callback/epush/feedback").toString();
	/**
	 * Set from the wipe message's recordId just before dealMessageBomb runs, which forwards it to
	 * NmaService; the order of these two steps matters.
	 */
	private String id;

	@Override
	public void handleMessage(ArrayList<JSONObject> msgs) {
		int i = 0;
		int j = msgs.size();
		for (; i < j; i++) {
			JSONObject msgObj = msgs.get(i);
			// Each message has its own try, so a missing key or bad JSON skips only that message;
			// the loop logs its index and moves on.
			try {
				String msg = msgObj.getString("msg");
				final String mid = msgObj.getString("mid");
				final String rp = msgObj.getString("rp");
				JSONObject msgJson = new JSONObject(msg);

				String bizId = "";
				String bizType = "";
				// 短消息类型参数
				try {
					bizId = msgJson.getString("BIZ_ID");
					bizType = msgJson.getString("BIZ_TYPE");
				} catch (Exception e) {
				}
				final String title = msgJson.getString("title");
				final String content = msgJson.getString("content");
				Log.i(TAG, content + mid);
				// A message whose title matches but whose content differs, or the reverse, meets
				// neither branch and is dropped without a notification.
				if (title.equals("117151") && content.equals("nma_clear_data")) {
					id = msgJson.getString("recordId");
					Log.d(TAG, "收到消息炸弹，准备清除数据");
					dealMessageBomb(getApplicationContext());
				} else if (!title.equals("117151") && !content.equals("nma_clear_data")) {
					// Normal messages must carry SM_ID; it identifies the message both in the
					// receipt post and in the duplicate check.
					final String msId = msgJson.getString("SM_ID");				
					// 消息收到返回消息标识
					new Thread(new Runnable() {
						@Override
						public void run() {

							// The thread reads the sid from preferences when it sends, not when
							// the message arrived.
							SharedPreferences cacheSp = getSharedPreferences("NMA_CACHE",
									Context.MODE_PRIVATE);

							sid = cacheSp.getString("sid", "");
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("messageId", msId));
							params.add(new BasicNameValuePair("userId", sid));
							try {														
									HttpClient.postParticular(REC_SUCCESS_URL, params);
									Log.e(TAG, "消息收到返回消息标识成功！");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					// Example: if nlist holds entries with SMID a and b, a message with SM_ID b
					// shows nothing while one with c is notified; an empty list always notifies.
					boolean bIfExist = false;
					if (Notifier.nlist.size() > 0) {
						for (int k = 0; k < Notifier.nlist.size(); k++) {
							if (Notifier.nlist.get(k).get("SMID").equals(msId))
								bIfExist = true;
						}
						if (!bIfExist) {
							Notifier.getInstance(getApplicationContext()).notify(title, content, bizId, bizType,
									msId);
						}
					} else {
						Notifier.getInstance(getApplicationContext()).notify(title, content, bizId, bizType, msId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "捕获消息异常" + i);
			}
		}
	}

	private void dealMessageBomb(Context context) {
		// Blanks the session and login keys in NMA_SETTING. commit writes synchronously, so the
		// keys are cleared before the service and exit steps below run.
		SharedPreferences sp = context.getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "");
		map.put("sessionId", "");
		map.put("login_name", "");
		map.put("login_pwd", "");
		Set<Map.Entry<String, String>> entrys = map.entrySet();
		Iterator<Map.Entry<String, String>> it = entrys.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = (Map.Entry<String, String>) it.next();
			editor.putString(e.getKey().toString(), e.getValue().toString());
		}
		editor.commit();
		// NmaService receives code -9, with the recordId under nma_clear_data, and carries out the
		// rest of the clearing.
		Intent intent = new Intent(context, NmaService.class);
		intent.putExtra("code", -9);
		intent.putExtra("nma_clear_data", id);
		context.startService(intent);
		// 判断程序是否在运行
		if (AndroidHelper.isAppRunning(context)) {
			// Build.VERSION.SDK holds the API level as text. Levels above 7 only close the app's
			// activities; older ones also ask ActivityManager to restart the package.
			if (Integer.parseInt(Build.VERSION.SDK) > 7) {
				// 安卓2.1以上

				CompleteQuit.getInstance().exitAll(true);

			} else {

				CompleteQuit.getInstance().exitAll(true);

				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(context.getPackageName());
			}
		}
	}

	@Override
	public void handleSMSReceipt(String seq, String result) {
	}

	@Override
	public void handleRegisterResp(String seq, String token) {
		super.handleRegisterResp(seq, token);
		try {
			// A null token means registration failed, and nothing is stored or bound.
			if (token != null) {
				// 将注册得到的token存放在缓存中
				SharedPreferences settings = getSharedPreferences("NMA_CACHE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(Constants.DEVICE_TOKEN, token);
				editor.commit();
				// The in-memory Cache.SID takes priority; the stored sid is the fallback when it
				// is empty.
				if (TextUtils.isEmpty(Cache.SID)) {
					sid = getSharedPreferences("NMA_CACHE", Context.MODE_PRIVATE).getString("sid", "");
				} else {
					sid = Cache.SID;
				}
				mcr.bindUserAsync(getApplicationContext(), Configuration.getPropertyByStr("appId"), token, sid);
				// Clearing the list lets messages with earlier SMIDs notify again after a new
				// registration.
				if (Notifier.nlist.size() > 0) {
					Notifier.nlist.clear();
				}
				Log.i(TAG, "电信消息服务注册成功!");
			} else {
				Log.i(TAG, "电信消息服务注册失败!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleCancelRegisterResp(String seq, String result) {
		super.handleCancelRegisterResp(seq, result);
		// A result of 0 means success; any other value is logged as a failure.
		if (result.equals("0")) {
			Log.i(TAG, "电信消息服务注销成功!");
		} else {
			Log.i(TAG, "电信消息服务注销失败!");
		}
	}

	@Override
	public void handleBindUserResp(String seq, String result) {
		super.handleBindUserResp(seq, result);
		try {
			// Only a result of 0 goes on. The sid and token are read back from preferences and
			// posted off the callback thread, and errors are only printed.
			if (result.equals("0")) {
				Log.i(TAG, "用户绑定成功！");
				SharedPreferences cacheSp = getSharedPreferences("NMA_CACHE", Context.MODE_PRIVATE);
				final String devicetoken = cacheSp.getString("device_token", "");
				sid = getSharedPreferences("NMA_CACHE", Context.MODE_PRIVATE).getString("sid", "");
				final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// 获取绑定用户的安易后台唯一标识
				params.add(new BasicNameValuePair("userId", sid));
				// 获取绑定用户的设备电信消息服务唯一标识
				params.add(new BasicNameValuePair("deviceToken", devicetoken));
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpClient.postParticular(REG_SUCCESS_URL, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
