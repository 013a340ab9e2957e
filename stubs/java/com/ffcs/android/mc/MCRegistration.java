package com.ffcs.android.mc;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the China Telecom push SDK (com.ffcs.android.mc, MCRegistration), written from the
 * app's callers, called members only. There is no push server: each call answers at once by
 * starting the app's own MCBaseIntentService subclass (the service in the app's package that
 * declares the action, see MCBaseIntentService), which gets the matching handle...Resp callback.
 * Registration hands out a locally generated device token.
 */
public class MCRegistration {

	private static final AtomicInteger seq = new AtomicInteger();

	public void registerAsync(Context context, String appVersion, String appId, String packageName) {
		send(context, MCBaseIntentService.ACTION_REGISTER, UUID.randomUUID().toString());
	}

	public void cancelRegisterAsync(Context context, String appId, String deviceToken) {
		send(context, MCBaseIntentService.ACTION_CANCEL, deviceToken);
	}

	public void bindUserAsync(Context context, String appId, String deviceToken, String userId) {
		send(context, MCBaseIntentService.ACTION_BIND, deviceToken);
	}

	private void send(Context context, String action, String token) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("seq", String.valueOf(seq.incrementAndGet()));
		intent.putExtra("token", token);
		context.startService(intent);
	}
}
