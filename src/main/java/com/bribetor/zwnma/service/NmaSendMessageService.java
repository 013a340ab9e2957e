package com.bribetor.zwnma.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.bribetor.zwnma.notification.NmaSendMessageReceiver;

/**
 * 本机短信发送服务（action com.bribetor.zwnma.SEND_SMS_SERVICE）：短信群发中的非C网号码从本机发出。
 * extras：phones 逗号分隔的号码，msg 短信内容；每条的发送结果广播给 NmaSendMessageReceiver 计数提示。
 */
public class NmaSendMessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String[] phones = intent.getStringExtra("phones").split(",");
			SmsManager smsManager = SmsManager.getDefault();
			for (int i = 0; i < phones.length; i++) {
				Intent sent = new Intent(this, NmaSendMessageReceiver.class);
				sent.putExtra("totalCount", phones.length);
				PendingIntent sentIntent = PendingIntent.getBroadcast(this, i, sent, PendingIntent.FLAG_UPDATE_CURRENT);
				smsManager.sendTextMessage(phones[i], null, intent.getStringExtra("msg"), sentIntent, null);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
