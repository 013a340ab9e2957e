package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.widget.EditText;

import com.bribetor.zwnma.client.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private Intent logIn(String account, String password) throws Exception {
		return StandIn.login(login, account, password);
	}

	@Test
	public void accountLogsInToTheMainScreenWithItsPendingDocuments() throws Exception {
		Intent next = logIn("zhangwei", "zw888888");
		assertEquals(MainFragment.class.getName(), next.getComponent().getClassName());

		MainFragment main = Robolectric.buildActivity(MainFragment.class, next).setup().get();
		StandIn.idle(1000);
		String shown = StandIn.shown(main);
		assertTrue(shown, shown.contains("公文总汇"));
		assertTrue(shown, shown.contains("关于开展安全生产大检"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		assertNull(logIn("zhangwei", "wrong"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPasswordIsCaughtBeforeAnyRequest() throws Exception {
		assertNull(logIn("zhangwei", ""));
		assertEquals("登录密码不能为空", ((EditText) login.findViewById(R.id.et_password)).getError().toString());
		assertTrue(server.store().sessions().isEmpty());
	}
}
