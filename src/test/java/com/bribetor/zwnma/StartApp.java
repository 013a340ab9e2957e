package com.bribetor.zwnma;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bribetor.zwnma.activity.LoginActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: the backend stand-in, then LoginActivity under Robolectric,
 * printing what the screen shows. With -Daccount=… -Dpassword=… it also logs in and prints the next screen.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Daccount=zhangwei -Dpassword=zw888888]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== LoginActivity\n" + StandIn.shown(login));
		String account = System.getProperty("account");
		if (account == null) {
			return;
		}
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password"));
		login.findViewById(R.id.btn_login).performClick();
		StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null) {
			System.out.println("登录未完成：" + ShadowToast.getTextOfLatestToast());
			return;
		}
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		StandIn.idle(1500);
		System.out.println("== " + main.getClass().getSimpleName() + "\n" + StandIn.shown(main));
	}
}
