package com.bribetor.zwnma.client;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend stand-in on a free port, with the app's server.url pointed at it. */
public class StandIn {

	public static StubServer start() throws Exception {
		StubServer server = StubServer.start(0, "stubs/server/seed.json");
		System.setProperty("server.url", server.baseUrl());
		return server;
	}

	/** Logs in over the app's own client code and keeps the session in Cache, as the login screen does. */
	public static ResponseObject login(String account, String password) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("LOGIN_NAME", account));
		params.add(new BasicNameValuePair("PASSWORD", password));
		ResponseObject res = new BaseClient().getResult(HttpClient.post("/resources/sys/login", params));
		if (res.getSuccess() == 0) {
			Cache.SID = res.getString("SID");
			Cache.SESSION_ID = res.getString("SESSION_ID");
			Cache.ORG_ID = res.getString("ORG_ID");
		}
		return res;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/** Lets background tasks run and their results reach the screen. */
	public static void idle(long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		await(() -> System.currentTimeMillis() > deadline);
	}

	/** The texts a screen shows, one a line, indented by depth; edit boxes in brackets. */
	public static String shown(Activity activity) {
		StringBuilder out = new StringBuilder();
		shown(activity.getWindow().getDecorView(), 0, out);
		return out.toString();
	}

	private static void shown(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			CharSequence text = ((TextView) view).getText();
			out.append("  ".repeat(depth)).append(view instanceof EditText ? "[" + text + "]" : text).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), depth + 1, out);
			}
		}
	}
}
