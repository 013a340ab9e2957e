package com.bribetor.zwnma.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.notification.NotificationDetailsActivity;
import com.bribetor.zwnma.notification.NotificationListActivity;
import com.bribetor.zwnma.notification.Notifier;
import com.ffcs.android.mc.MCBaseIntentService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: delivered by the push SDK to MCIntentService, acknowledged at the stand-in and notified. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String NOTICE = "ff80808145a1e6a30145a1e6a3f10002";
	private static final String ZHANGWEI = "ff80808145a1e6a30145a1e6a3c00002";

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		System.setProperty("messagetoken", server.baseUrl());
		System.setProperty("messagefeedback", server.baseUrl());
		ReflectionHelpers.setStaticField(Notifier.class, "mNotifier", null); // it keeps the first test's context
		Notifier.nlist.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** Runs the push SDK's service with an intent it was sent (the SDK hands its callbacks over this way) till it is done. */
	private void deliver(Intent intent) throws Exception {
		MCIntentService service = Robolectric.buildService(MCIntentService.class, intent).create().startCommand(0, 1).get();
		StandIn.await(() -> shadowOf(service).getStopSelfId() == 1);
	}

	/** The next service started with this action or class (the SDK's answers come from a background thread). */
	private Intent nextService(String name) throws Exception {
		Intent[] found = new Intent[1];
		StandIn.await(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedService()) != null;) {
				found[0] = name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void push(String title, String content, String bizType, String bizId, String smId) throws Exception {
		JSONObject msg = new JSONObject().put("title", title).put("content", content).put("BIZ_TYPE", bizType)
				.put("BIZ_ID", bizId).put("SM_ID", smId).put("recordId", smId);
		JSONArray messages = new JSONArray().put(new JSONObject().put("msg", msg.toString()).put("mid", smId).put("rp", "1"));
		deliver(new Intent(MCBaseIntentService.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("messages", messages.toString()));
	}

	/** The intent the newest notification opens (it is always posted under id 0). */
	private Intent tapNotification() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void registersThenAcknowledgesAndNotifiesMessages() throws Exception {
		Robolectric.buildActivity(MainFragment.class, StandIn.login("zhangwei", "zw888888")).setup();
		deliver(nextService(MCBaseIntentService.ACTION_REGISTER)); // the SDK answers the main screen's registration
		deliver(nextService(MCBaseIntentService.ACTION_BIND));
		String token = app.getSharedPreferences("NMA_CACHE", Context.MODE_PRIVATE).getString("device_token", "");
		assertTrue(StandIn.await(() -> server.store().find("pushTokens", "USER_ID", ZHANGWEI) != null));
		assertEquals(token, Store.str(server.store().find("pushTokens", "USER_ID", ZHANGWEI), "DEVICE_TOKEN"));

		push("新公告", "关于张伟同志任文电组组长的通知", "1100", NOTICE, "sm001");
		assertTrue(StandIn.await(() -> server.store().find("pushReceipts", "MESSAGE_ID", "sm001") != null));
		assertEquals(ZHANGWEI, Store.str(server.store().find("pushReceipts", "MESSAGE_ID", "sm001"), "USER_ID"));
		Intent open = tapNotification();
		assertEquals(NoticeViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(NOTICE, open.getStringExtra("NOTICEID"));

		push("会议通知", "明天上午九点开会", "0702", "", "sm002");
		push("会议通知", "明天上午九点开会", "0702", "", "sm002"); // sent again: acknowledged, shown once
		StandIn.await(() -> server.store().filter("pushReceipts", "MESSAGE_ID", "sm002").size() == 2);
		open = tapNotification();
		assertEquals(NotificationListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, ((List<?>) open.getExtras().get(Notifier.NOTIFICATION_LIST)).size());
		assertEquals("2条未读消息!", ((Notification) shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(0)).tickerText.toString());
	}

	@Test
	public void noticeListFromTheTrayStillOpensANoticeAfterQuit() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		push("新公告", "关于张伟同志任文电组组长的通知", "1100", NOTICE, "sm201");
		push("新公告", "关于召开安全生产会议的通知", "1100", NOTICE, "sm202");
		Intent open = tapNotification();
		assertEquals(NotificationListActivity.class.getName(), open.getComponent().getClassName());
		// the system keeps its own (parcelled) copy of the list the notification carries
		open.putExtra(Notifier.NOTIFICATION_LIST, new ArrayList<>((List<?>) open.getExtras().get(Notifier.NOTIFICATION_LIST)));
		Notifier.nlist.clear(); // the app quits; the tray notification stays
		NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, open).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		assertEquals(2, lv.getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals(NoticeViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherMessageShowsItsDetailsAndClearDataCommandWipes() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		push("系统消息", "请及时处理待办", "", "", "sm101");
		Intent open = tapNotification();
		assertEquals(NotificationDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("请及时处理待办", open.getStringExtra("message"));

		push("117151", "nma_clear_data", "", "", "rec9");
		Intent clear = nextService(NmaService.class.getName());
		assertEquals(-9, clear.getIntExtra("code", 0));
		assertEquals("rec9", clear.getStringExtra("nma_clear_data"));
		assertEquals("", app.getSharedPreferences("NMA_SETTING", Context.MODE_PRIVATE).getString("login_name", null));
		assertEquals(1, Notifier.nlist.size()); // the command itself is not shown

		Robolectric.buildService(NmaService.class, clear).create().startCommand(0, 1);
		assertTrue(StandIn.await(() -> app.getSharedPreferences("NMA_CACHE", Context.MODE_PRIVATE).getAll().isEmpty()
				&& app.databaseList().length == 0));
	}
}
