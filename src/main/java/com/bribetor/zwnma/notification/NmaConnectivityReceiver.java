/*
 * Turns system connectivity broadcasts into feedback inside the app. It logs the active network's
 * type and state. When the app is up, it shows a short toast and sends a private connected or
 * unavailable broadcast that other parts of the app can act on.
 */
package com.bribetor.zwnma.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.LogUtils;
import com.bribetor.zwnma.activity.LoginActivity;

/**
 * 网络状态检测广播接收类
 */
public class NmaConnectivityReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtils.makeLogTag(NmaConnectivityReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//判断网络状态
		ConnectivityManager cMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no network is active, and the else branch below handles that as the
		// disconnected case.
		NetworkInfo netinfo = cMgr.getActiveNetworkInfo();
		if (null != netinfo){
			String netType = "WIFI";
			// Every type other than mobile, ethernet for example, is labelled WIFI.
			if(netinfo.getType() == ConnectivityManager.TYPE_MOBILE){
				netType = "3G";
			}
			Log.d(LOGTAG, "Network Type  = " + netType);
			Log.d(LOGTAG, "Network State = " + netinfo.getState());
			// A network that is still connecting only produces the log lines above, with no toast
			// or broadcast.
			if (netinfo.isConnected()) {
				Log.i(LOGTAG, "Network connected");
				//应用已经启动，才判断网络
				if (AndroidHelper.isAppRunning(context) || 
					LoginActivity.bIfRunning){
					Toast.makeText(context, "已连接到" + netType + "网络", Toast.LENGTH_SHORT).show();
					//通过广播通知网络已连接
					Intent statusIntent = new Intent("com.bribetor.nma.action.NETWORK_CONNECTED");
					context.sendBroadcast(statusIntent);
				}
			}
			
		} else {
			// This branch checks only AndroidHelper.isAppRunning, not LoginActivity.bIfRunning as
			// the connected branch does.
			Log.e(LOGTAG, "Network unavailable");
			//应用已经启动，才判断网络
			if (AndroidHelper.isAppRunning(context)){
				Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
				//通过广播通知网络不可用
				Intent statusIntent = new Intent("com.bribetor.nma.action.NETWORK_UNAVAILABLE");
				context.sendBroadcast(statusIntent);
			}
		}

	}

}
