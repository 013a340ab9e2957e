package com.bribetor.zwnma.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.zwnma.activity.file.SoftwareUpdateActivity;
import com.bribetor.zwnma.activity.sys.AboutActivity;
import com.bribetor.zwnma.activity.sys.FindPasswordActivity;
import com.bribetor.zwnma.activity.sys.UpdateInitPwdActivity;
import com.bribetor.zwnma.client.StandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remembered accounts, auto-login, leaving the login screen, password change and recovery, software update. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private static LoginActivity loginScreen(boolean ifSwitch) {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("ifSwitch", ifSwitch)).setup().get();
	}

	private static String text(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}

	/** Opens the accounts drop-down and returns its list. */
	private static ListView dropDown(LoginActivity login) {
		login.findViewById(R.id.login_name_more).performClick();
		return (ListView) shadowOf(login.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void rememberedAccountsArePickedAndDeletedFromTheDropDown() throws Exception {
		LoginActivity first = loginScreen(false);
		first.findViewById(R.id.cb_rember_pwd).performClick();
		StandIn.login(first, "zhangwei", "zw888888");
		LoginActivity second = loginScreen(false);
		Thread.sleep(1100);
		second.findViewById(R.id.cb_rember_pwd).performClick();
		StandIn.login(second, "wangjg", "wjg2014");

		LoginActivity login = loginScreen(false);
		assertEquals("wangjg", text(login, R.id.et_account));
		assertEquals("", text(login, R.id.et_password));
		ListView list = dropDown(login);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("zhangwei", text(login, R.id.et_account));
		assertEquals("zw888888", text(login, R.id.et_password));

		list = dropDown(login);
		list.getAdapter().getView(0, null, list).findViewById(R.id.login_list_item_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("wangjg"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(100);
		assertEquals(1, list.getAdapter().getCount());

		LoginActivity again = loginScreen(false);
		assertEquals("zhangwei", text(again, R.id.et_account));
		assertEquals(1, dropDown(again).getAdapter().getCount());
	}

	@Test
	public void autoLoginOpensTheMainScreenExceptAfterSwitchingUser() throws Exception {
		LoginActivity first = loginScreen(false);
		first.findViewById(R.id.cb_login_auto).performClick();
		StandIn.login(first, "zhangwei", "zw888888");
		int sessions = server.store().sessions().size();

		LoginActivity auto = loginScreen(false);
		assertTrue(StandIn.await(() -> shadowOf(auto).peekNextStartedActivity() != null));
		assertEquals(MainFragment.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
		assertEquals(sessions + 1, server.store().sessions().size());

		LoginActivity switched = loginScreen(true);
		StandIn.idle(500);
		assertNull(shadowOf(switched).getNextStartedActivity());
		assertEquals("zw888888", text(switched, R.id.et_password));
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() throws Exception {
		LoginActivity login = loginScreen(false);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		for (int i = 0; i < 3; i++) {
			login.dispatchKeyEvent(back);
			assertEquals("再按一次后退键退出!", ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
			Thread.sleep(2200);
		}
		login.dispatchKeyEvent(back);
		login.dispatchKeyEvent(back);
		assertTrue(login.isFinishing());
	}

	@Test
	public void defaultPasswordIsReplacedWithAnSmsCode() throws Exception {
		LoginActivity login = loginScreen(false);
		Intent next = StandIn.login(login, "lina", "123456");
		UpdateInitPwdActivity change = Robolectric.buildActivity(UpdateInitPwdActivity.class, next).setup().get();
		assertEquals("lina", ((EditText) change.findViewById(R.id.update_init_pwd_account)).getText().toString());
		change.findViewById(R.id.update_init_pwd_get_code).performClick();
		Map<String, Object> codes = server.store().map("smsCodes");
		assertTrue(StandIn.await(() -> !codes.isEmpty()));
		String code = codes.keySet().iterator().next();

		((EditText) change.findViewById(R.id.update_init_pwd_code)).setText(code);
		((EditText) change.findViewById(R.id.update_init_pwd_new)).setText("123456");
		((EditText) change.findViewById(R.id.update_init_pwd_confirm)).setText("123456");
		change.findViewById(R.id.update_init_pwd_btn).performClick();
		assertEquals("新密码不能与初始密码相同!",
				((EditText) change.findViewById(R.id.update_init_pwd_new)).getError().toString());

		((EditText) change.findViewById(R.id.update_init_pwd_new)).setText("Lina@2014");
		((EditText) change.findViewById(R.id.update_init_pwd_confirm)).setText("Lina@2014");
		change.findViewById(R.id.update_init_pwd_btn).performClick();
		assertTrue(StandIn.await(change::isFinishing));
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertEquals("Lina@2014", Store.str(server.store().userByAccount("lina"), "PASSWORD"));

		shadowOf(login).receiveResult(next, android.app.Activity.RESULT_OK, null);
		assertEquals("您已经成功修改了初始密码，请重新登录",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void forgottenPasswordIsResetOnlyWithTheRightCode() throws Exception {
		LoginActivity login = loginScreen(false);
		login.findViewById(R.id.find_password).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, next).setup().get();

		((EditText) find.findViewById(R.id.update_init_pwd_account)).setText("nobody");
		find.findViewById(R.id.update_init_pwd_get_code).performClick();
		assertTrue(StandIn.await(() -> "账号不存在或未绑定手机".equals(ShadowToast.getTextOfLatestToast())));

		((EditText) find.findViewById(R.id.update_init_pwd_account)).setText("wangjg");
		find.findViewById(R.id.update_init_pwd_get_code).performClick();
		Map<String, Object> codes = server.store().map("smsCodes");
		assertTrue(StandIn.await(() -> !codes.isEmpty()));
		((EditText) find.findViewById(R.id.update_init_pwd_new)).setText("Wjg#2015");
		((EditText) find.findViewById(R.id.update_init_pwd_confirm)).setText("Wjg#2015");
		((EditText) find.findViewById(R.id.update_init_pwd_code)).setText("000000".equals(codes.keySet().iterator().next()) ? "111111" : "000000");
		find.findViewById(R.id.update_init_pwd_btn).performClick();
		assertTrue(StandIn.await(() -> "验证码不正确或已失效".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("wjg2014", Store.str(server.store().userByAccount("wangjg"), "PASSWORD"));

		((EditText) find.findViewById(R.id.update_init_pwd_code)).setText(codes.keySet().iterator().next());
		find.findViewById(R.id.update_init_pwd_btn).performClick();
		assertTrue(StandIn.await(find::isFinishing));
		assertEquals("密码已重置，请使用新密码登录!", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertEquals(MainFragment.class.getName(),
				StandIn.login("wangjg", "Wjg#2015").getComponent().getClassName());
	}

	@Test
	public void newVersionIsOfferedAtLoginAndDownloaded() throws Exception {
		server.store().map("app").put("VERSION", "1.1.0");
		LoginActivity login = loginScreen(false);
		Intent next = StandIn.login(login, "zhangwei", "zw888888");
		assertEquals(SoftwareUpdateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1.1.0", next.getStringExtra("updVer"));

		SoftwareUpdateActivity update = Robolectric.buildActivity(SoftwareUpdateActivity.class, next).setup().get();
		assertTrue(StandIn.shown(update).contains("发现新版本 1.1.0"));
		update.findViewById(R.id.file_download_btn_ok).performClick();
		assertTrue(StandIn.await(update::isFinishing));
		assertEquals(SoftwareUpdateActivity.UPDATE_SUCCESS, shadowOf(update).getResultCode());
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("zwnma 1.1.0", new String(java.nio.file.Files.readAllBytes(
				new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));

		shadowOf(login).receiveResult(next, SoftwareUpdateActivity.UPDATE_CANNEL, null);
		assertEquals(MainFragment.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutChecksTheVersionAgain() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.version_update).performClick();
		assertTrue(StandIn.await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));

		server.store().map("app").put("VERSION", "1.0.1");
		about.findViewById(R.id.version_update).performClick();
		assertTrue(StandIn.await(() -> shadowOf(about).peekNextStartedActivity() != null));
		assertEquals("1.0.1", shadowOf(about).getNextStartedActivity().getStringExtra("updVer"));
	}
}
