/*
 * Starts the shared TelListener watching call state when a phone-state broadcast arrives, and
 * stops it for any other action received.
 */
package com.bribetor.zwnma.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class NmaPhoneReceiver extends BroadcastReceiver {

	private TelephonyManager telManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 来电
		if (intent.getAction().equals(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			// getInstance hands both branches the same listener object, so LISTEN_NONE removes the
			// one registered here.
			telManager.listen(TelListener.getInstance(context),
					PhoneStateListener.LISTEN_CALL_STATE);
		} else {
			telManager.listen(TelListener.getInstance(context),
					PhoneStateListener.LISTEN_NONE);
		}
	}

}
