package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.activity.sys.AboutActivity;
import com.bribetor.zwnma.activity.sys.CusServiceOnlineActivity;
import com.bribetor.zwnma.activity.sys.CustomServiceActivity;
import com.bribetor.zwnma.activity.sys.FeedbackActivity;
import com.bribetor.zwnma.activity.sys.FeedbackListActivity;
import com.bribetor.zwnma.activity.sys.HelpActivity;
import com.bribetor.zwnma.activity.sys.MessageSettingActivity;
import com.bribetor.zwnma.activity.sys.ModifyPasswordActivity;
import com.bribetor.zwnma.activity.sys.SwitchSkinActivity;
import com.bribetor.zwnma.activity.sys.SwitchUserActivity;
import com.bribetor.zwnma.activity.sys.UserInfoActivity;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.service.NmaService;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's settings pop-up and what it leads to, the module menu, network notices and unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

	private StubServer server;
	private MainFragment main;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		main = Robolectric.buildActivity(MainFragment.class, StandIn.login("zhangwei", "zw888888")).setup().get();
		StandIn.idle(300);
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private View popUp() {
		main.findViewById(R.id.nma_main_title_left_btn).performClick();
		return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a pop-up entry and returns the screen it opens. */
	private Intent fromPopUp(int id) {
		popUp().findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> T launch(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private Map<String, Object> me() {
		return server.store().userByAccount("zhangwei");
	}

	@Test
	public void popUpOpensEachSettingsScreen() {
		Object[][] entries = { { R.id.left_user_info, UserInfoActivity.class }, { R.id.left_password, ModifyPasswordActivity.class },
				{ R.id.change_user, SwitchUserActivity.class }, { R.id.left_message_setting, MessageSettingActivity.class },
				{ R.id.left_skin, SwitchSkinActivity.class }, { R.id.online_server, CustomServiceActivity.class },
				{ R.id.left_feedback, FeedbackActivity.class }, { R.id.system_help, HelpActivity.class },
				{ R.id.left_info, AboutActivity.class } };
		for (Object[] e : entries) {
			assertEquals(((Class<?>) e[1]).getName(), fromPopUp((Integer) e[0]).getComponent().getClassName());
		}
		assertEquals("张伟", ((TextView) popUp().findViewById(R.id.left_user_name)).getText().toString());
	}

	@Test
	public void headPhotoFromTheAlbumIsCroppedUploadedAndShownAgain() throws Exception {
		popUp().findViewById(R.id.left_user_photos).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.idle(100);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		Intent upload = shadowOf(main).getNextStartedActivity();
		assertEquals(FileUploadActivity.class.getName(), upload.getComponent().getClassName());
		FileUploadActivity up = launch(FileUploadActivity.class, upload);
		assertTrue(StandIn.await(up::isFinishing));
		assertEquals("头像上传成功!", ShadowToast.getTextOfLatestToast());
		Map<String, Object> photo = server.store().find("files", "FILE_ID", Cache.SID);
		assertEquals("2", Store.str(photo, "KIND"));

		ImageView shown = (ImageView) popUp().findViewById(R.id.left_user_photos);
		assertTrue(StandIn.await(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 100));

		UserInfoActivity info = launch(UserInfoActivity.class, new Intent());
		ImageView head = (ImageView) info.findViewById(R.id.sys_user_info_head);
		assertTrue(StandIn.await(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 100));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(info.isFinishing());
	}

	@Test
	public void passwordChangeChecksTheOldOneAndIsNotRememberedUnasked() throws Exception {
		ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, fromPopUp(R.id.left_password));
		type(modify, R.id.password_old, "wrong1");
		type(modify, R.id.password_new, "Zw@2015");
		type(modify, R.id.password_confirm, "Zw@2015");
		modify.findViewById(R.id.password_btn).performClick();
		assertTrue(StandIn.await(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast())));

		type(modify, R.id.password_old, "zw888888");
		type(modify, R.id.password_new, "Zw@2015");
		type(modify, R.id.password_confirm, "Zw@2016");
		modify.findViewById(R.id.password_btn).performClick();
		assertEquals("新密码和确认密码不一致!", ((EditText) modify.findViewById(R.id.password_confirm)).getError().toString());

		type(modify, R.id.password_confirm, "Zw@2015");
		modify.findViewById(R.id.password_btn).performClick();
		assertTrue(StandIn.await(modify::isFinishing));
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("Zw@2015", Store.str(me(), "PASSWORD"));

		LoginActivity login = launch(LoginActivity.class, new Intent());
		assertEquals("zhangwei", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void helpShowsTheLocalPage() {
		HelpActivity help = launch(HelpActivity.class, fromPopUp(R.id.system_help));
		WebView page = (WebView) help.findViewById(R.id.wvhelp);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("使用帮助"));
	}

	@Test
	public void customerServiceCallsOrOpensTheOnlinePage() throws Exception {
		CustomServiceActivity service = launch(CustomServiceActivity.class, fromPopUp(R.id.online_server));
		service.findViewById(R.id.iv_online_outer).performClick();
		CusServiceOnlineActivity online = launch(CusServiceOnlineActivity.class, shadowOf(service).getNextStartedActivity());
		String url = shadowOf((WebView) online.findViewById(R.id.webview_online)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/pages/service.html", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("客服热线：10000"));
		}

		service.findViewById(R.id.iv_phone_outer).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(100);
		Intent call = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10000", call.getDataString());
	}

	@Test
	public void switchingUserLogsOffAndReturnsToTheLoginScreen() throws Exception {
		SwitchUserActivity sw = launch(SwitchUserActivity.class, fromPopUp(R.id.change_user));
		Intent next = shadowOf(sw).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("ifSwitch", false));
		assertTrue(main.isFinishing());
		assertLoggedOff(sw);
	}

	@Test
	public void exitAsksThenLogsOff() throws Exception {
		popUp().findViewById(R.id.btn_cancel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(100);
		assertTrue(main.isFinishing());
		assertLoggedOff(main);
	}

	/** The log-off request the screen sent to NmaService ends the session at the stand-in. */
	private void assertLoggedOff(Activity from) throws Exception {
		Intent logOff;
		while ((logOff = shadowOf(from).getNextStartedService()).getIntExtra("code", 0) != -1) {
		}
		assertEquals(1, server.store().sessions().size());
		Robolectric.buildService(NmaService.class, logOff).create().startCommand(0, 1);
		assertTrue(StandIn.await(() -> server.store().sessions().isEmpty()));
	}

	@Test
	public void feedbackIsSubmittedListedViewedAndAnswered() throws Exception {
		FeedbackActivity feedback = launch(FeedbackActivity.class, fromPopUp(R.id.left_feedback));
		feedback.findViewById(R.id.feedback_btn).performClick();
		assertEquals("请您输入信息后提交", ((EditText) feedback.findViewById(R.id.feedback_advice_msg)).getError().toString());
		type(feedback, R.id.feedback_advice_msg, "会议通知希望能提前一天提醒");
		feedback.findViewById(R.id.feedback_btn).performClick();
		assertTrue(StandIn.await(feedback::isFinishing));
		assertEquals("新建反馈成功!", ShadowToast.getTextOfLatestToast());

		FeedbackListActivity list = launch(FeedbackListActivity.class, shadowOf(feedback).getNextStartedActivity());
		StandIn.await(() -> StandIn.shown(list).contains("会议通知希望能提前一天提醒"));
		String shown = StandIn.shown(list);
		assertTrue(shown, shown.indexOf("会议通知希望能提前一天提醒") < shown.indexOf("通讯录同步后部分同事的头像不显示"));

		ListView rows = (ListView) list.findViewById(R.id.new_listview);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
		ListView talk = (ListView) view.findViewById(R.id.sys_feedback_view_list);
		assertTrue(StandIn.await(() -> talk.getAdapter().getCount() == 2));
		assertEquals("0", Store.str(server.store().find("feedbacks", "ADVICE_ID", "a5fb0000000000000000000000000001"), "NEW_REPLY"));

		((EditText) view.findViewById(R.id.sys_feedback_view_reply_edit)).setText("已更新，谢谢");
		view.findViewById(R.id.sys_feedback_view_reply_btn).performClick();
		assertTrue(StandIn.await(() -> talk.getAdapter().getCount() == 3));
		assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reminderSettingsAreSavedWithoutLosingTheCallPopUp() throws Exception {
		MessageSettingActivity settings = launch(MessageSettingActivity.class, fromPopUp(R.id.left_message_setting));
		ListView list = (ListView) settings.findViewById(R.id.set_List);
		assertTrue(StandIn.await(() -> list.getAdapter() != null));
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(box(list, 7).isChecked());
		box(list, 1).performClick();
		box(list, 4).performClick();
		settings.findViewById(R.id.top_btn_opt).performClick();
		assertTrue(StandIn.await(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast())));
		Map<?, ?> mine = (Map<?, ?>) server.store().map("remindSettings").get(Cache.SID);
		assertEquals(Arrays.asList("0201", "0903", "0702"), mine.get("REMIND_LIST"));
		assertEquals("1", mine.get("PHONE_ROLL"));
	}

	private static CheckBox box(ListView list, int row) {
		return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.sys_message_checkbox);
	}

	@Test
	public void profileShowsTheUsersDetailsAndTopBackLeaves() throws Exception {
		UserInfoActivity info = launch(UserInfoActivity.class, fromPopUp(R.id.left_user_info));
		assertTrue(StandIn.await(() -> StandIn.shown(info).contains("文电组组长")));
		String shown = StandIn.shown(info);
		assertTrue(shown, shown.contains("南京市玄武区人民政府办公室") && shown.contains("18905170002") && shown.contains("秘书科、文电组"));
		info.findViewById(R.id.top_btn_back).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void skinIsSwitchedAndKept() {
		SwitchSkinActivity skin = launch(SwitchSkinActivity.class, fromPopUp(R.id.left_skin));
		assertTrue(((RadioButton) skin.findViewById(R.id.switch_skin_blue)).isChecked());
		((RadioButton) skin.findViewById(R.id.switch_skin_green)).setChecked(true);
		skin.findViewById(R.id.switch_skin_btn).performClick();
		assertTrue(skin.isFinishing());
		assertEquals(skin.getResources().getColor(R.color.bg_green), NmaSkinManager.bg_color_main);
		assertTrue(((RadioButton) launch(SwitchSkinActivity.class, new Intent()).findViewById(R.id.switch_skin_green)).isChecked());
	}

	@Test
	public void moduleMenuEntriesOpenTheirModules() throws Exception {
		main.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		GridView grid = (GridView) main.findViewById(R.id.office_grid);
		grid.performItemClick(null, 7, 7);
		StandIn.idle(100);
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		String[] expected = { "DocListActivity", "DocListActivity", "DocReadListActivity", "CollborateMainActivity",
				"MailListActivity", "ZwNoticeMainActivity", "MeetingListActivity", "CalendarActivity", "MissionListActivity",
				"ReportListActivity", "WorkplanListActivity", "DocumentManagerActivity", "ConUnitActivity", "MesSendActivity",
				"ECPInstructionActivity", "ExperienceListActivity", "ShakeToSignActivity", "YjtManagerAttendanceActivity",
				"YjtPersonalAttendanceActivity", "YjtConsumptionRecordeActivity", "DoingsActivity", "EhrActivity",
				"EhrActivity", "EhrActivity", "EhrActivity", "DypbActivity", "YxzsActivity" };
		// the last entry, 商机管控, opens an outside app rather than a screen of this one
		assertEquals(expected.length + 1, menu.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			menu.performItemClick(null, i, i);
			assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("." + expected[i]));
		}
	}

	@Test
	public void networkChangesAreAnnounced() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已连接到3G网络", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceFetchesTheUnreadCounts() throws Exception {
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(NmaService.class.getName(), start.getComponent().getClassName());
		Cache.docInCount = Cache.colUndoCount = Cache.infoCount = -1;
		Robolectric.buildService(NmaService.class, start).create().startCommand(0, 1);
		assertTrue(StandIn.await(() -> Cache.docInCount >= 0 && Cache.colUndoCount >= 0 && Cache.infoCount >= 0));
		assertTrue(Cache.docInCount > 0);
	}
}
