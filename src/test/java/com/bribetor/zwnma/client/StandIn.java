package com.bribetor.zwnma.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetor.zwnma.activity.LoginActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.service.ContactServiceNew;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend stand-in on a free port, with the app's server.url pointed at it. */
public class StandIn {

	public static StubServer start() throws Exception {
		StubServer server = StubServer.start(0, "stubs/server/seed.json");
		System.setProperty("server.url", server.baseUrl());
		return server;
	}

	/**
	 * Logs in the way a user does: types the account into LoginActivity and taps 登录, which fills Cache as the
	 * app does. Returns the screen the login screen opens next (null when it opened none).
	 */
	public static Intent login(String account, String password) throws Exception {
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
	}

	public static Intent login(LoginActivity login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Idles the main looper until the condition holds (20 s at most). */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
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

	/**
	 * Robolectric only records started services: runs the contact syncs the app has started, as the system
	 * would, each until its org's sync flag is set, then lets the screens' once-a-second poll see it.
	 */
	public static void runContactSync() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && ContactServiceNew.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(ContactServiceNew.class, i).create().startCommand(0, 1);
				String org = i.getStringExtra("org_id");
				ContactDbHelperNew db = new ContactDbHelperNew(app); // shares the db the service opened
				await(() -> "true".equals(db.ifNeedSync(org)) || "false".equals(db.ifNeedSync(org)));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			}
		}
	}

	/** Lets the screens' background tasks finish and deliver, so that none lands in the next test; then stops the stand-in. */
	public static void stop(StubServer server) throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}
}
