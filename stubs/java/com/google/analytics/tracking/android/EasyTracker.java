package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics for Android v2 (EasyTracker), written from the app's callers,
 * called members only. Nothing is sent anywhere; the context is only kept in memory.
 */
public class EasyTracker {

	private static EasyTracker instance;
	private static Tracker tracker = new Tracker();

	private Context context;

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
