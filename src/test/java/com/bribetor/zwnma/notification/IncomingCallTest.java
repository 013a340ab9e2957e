package com.bribetor.zwnma.notification;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bribetor.components.CallingTipView;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.service.ContactServiceNew;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The caller card on an incoming call: the caller's name and department from the synced contacts. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(TelListener.class, "telListener", null); // it keeps the first test's context
		Cache.SCREEN_POPUP = null;
		// logged in: the main screen starts the contact sync, which fills nma.db
		Robolectric.buildActivity(MainFragment.class, StandIn.login("zhangwei", "zw888888")).setup();
		Intent sync;
		while (!ContactServiceNew.class.getName().equals((sync = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
		}
		Robolectric.buildService(ContactServiceNew.class, sync).create().startCommand(0, 1);
		ContactDbHelperNew db = new ContactDbHelperNew(app); // the connection the service opened, so reads wait for its writes
		StandIn.await(() -> "true".equals(db.ifNeedSync(Cache.ORG_ID)));
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** The switch 来电弹屏 as the message settings screen saves it. */
	private void popupSetting(String on) {
		app.getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE).edit().putString("SCREEN_POPUP", on).commit();
	}

	/** The phone's call state changes, and the system tells the app (NmaPhoneReceiver) about it. */
	private void call(int state, String number) throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		StandIn.idle(100);
	}

	/** The caller cards shown over the screen, as their texts. */
	private List<String> cards() {
		List<String> res = new ArrayList<String>();
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof CallingTipView) {
				CallingTipView card = (CallingTipView) v;
				res.add(((TextView) card.getChildAt(0)).getText() + " " + ((TextView) card.getChildAt(1)).getText());
			}
		}
		return res;
	}

	@Test
	public void knownCallerGetsACardUntilTheCallEnds() throws Exception {
		popupSetting("1");
		call(TelephonyManager.CALL_STATE_RINGING, "18005170004");
		assertEquals(1, cards().size());
		assertTrue(cards().get(0), cards().get(0).startsWith("刘洋 "));

		call(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(cards().isEmpty());
	}

	@Test
	public void unknownCallerOrSwitchOffShowsNothing() throws Exception {
		popupSetting("1");
		call(TelephonyManager.CALL_STATE_RINGING, "13800000000");
		assertTrue(cards().isEmpty());
		call(TelephonyManager.CALL_STATE_IDLE, "");

		popupSetting("0");
		call(TelephonyManager.CALL_STATE_RINGING, "18005170004");
		assertTrue(cards().isEmpty());
	}
}
