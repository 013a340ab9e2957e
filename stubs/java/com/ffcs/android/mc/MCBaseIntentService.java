package com.ffcs.android.mc;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the China Telecom push SDK (com.ffcs.android.mc, MCBaseIntentService), written from
 * the app's callers, called members only. The app's subclass gets its callbacks through these
 * intents, sent to it inside the app's package:
 * <ul>
 * <li>{@link #ACTION_MESSAGE}, extra "messages" = JSON array text of message objects -> handleMessage</li>
 * <li>{@link #ACTION_REGISTER}, extras "seq", "token" -> handleRegisterResp(seq, token)</li>
 * <li>{@link #ACTION_BIND}, extra "seq" -> handleBindUserResp(seq, "0")</li>
 * <li>{@link #ACTION_CANCEL}, extra "seq" -> handleCancelRegisterResp(seq, "0")</li>
 * </ul>
 * Any other action is ignored.
 */
public abstract class MCBaseIntentService extends IntentService {
	public static final String ACTION_MESSAGE = "com.ffcs.android.mc.MESSAGE";
	public static final String ACTION_REGISTER = "com.ffcs.android.mc.REGISTER";
	public static final String ACTION_BIND = "com.ffcs.android.mc.BIND";
	public static final String ACTION_CANCEL = "com.ffcs.android.mc.CANCEL";

	public MCBaseIntentService() {
		super("MCBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		String seq = intent.getStringExtra("seq");
		if (ACTION_MESSAGE.equals(action)) {
			ArrayList<JSONObject> msgs = new ArrayList<JSONObject>();
			try {
				JSONArray array = new JSONArray(intent.getStringExtra("messages"));
				for (int i = 0; i < array.length(); i++) {
					msgs.add(array.getJSONObject(i));
				}
			} catch (JSONException e) {
				Log.e("MCBaseIntentService", "消息格式错误", e);
				return;
			}
			handleMessage(msgs);
		} else if (ACTION_REGISTER.equals(action)) {
			handleRegisterResp(seq, intent.getStringExtra("token"));
		} else if (ACTION_BIND.equals(action)) {
			handleBindUserResp(seq, "0");
		} else if (ACTION_CANCEL.equals(action)) {
			handleCancelRegisterResp(seq, "0");
		}
	}

	public abstract void handleMessage(ArrayList<JSONObject> msgs);

	public abstract void handleSMSReceipt(String seq, String result);

	public void handleRegisterResp(String seq, String token) {
	}

	public void handleCancelRegisterResp(String seq, String result) {
	}

	public void handleBindUserResp(String seq, String result) {
	}
}
