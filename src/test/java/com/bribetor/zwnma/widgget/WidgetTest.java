package com.bribetor.zwnma.widgget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bribetor.zwnma.activity.LoginActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.WidgetInterActivity;
import com.bribetor.zwnma.activity.doc.DocDealActivity;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.service.AppWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: today's pending items from the stand-in, four a page. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.cb_rember_pwd)).setChecked(true); // the widget logs in again with it
		StandIn.login(login, "zhangwei", "zw888888");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** Adds the widget to the home screen; its service fetches the items into appwidget.db. */
	private void addWidget() throws Exception {
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.app_widget_shortcut);
		Intent refresh = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AppWidgetService.class, refresh).create().startCommand(0, 1);
	}

	/** What the home screen shows: the views the provider last pushed (by its ComponentName). */
	private View widget() {
		RemoteViews views = ReflectionHelpers.getStaticField(WidgetProvider.class, "mView");
		return views.apply(app, new FrameLayout(app));
	}

	private String text(int id) {
		return ((TextView) widget().findViewById(id)).getText().toString();
	}

	@Test
	public void showsTodaysPendingItemsFourAPageAndOpensOne() throws Exception {
		addWidget();
		StandIn.await(() -> text(R.id.news_num_tag).equals("1/4"));
		assertEquals("1/4", text(R.id.news_num_tag));
		assertEquals("会议", text(R.id.widget_model_1));
		assertEquals("全区安全生产工作部署会", text(R.id.widget_title_1));
		assertEquals("邮件", text(R.id.widget_model_2));
		assertEquals("王建国", text(R.id.widget_user_2));

		app.sendBroadcast(new Intent(WidgetProvider.TAKE_NEED_THINGS).putExtra("active", "next"));
		StandIn.await(() -> text(R.id.news_num_tag).equals("2/4"));
		assertEquals("公告", text(R.id.widget_model_1));
		assertEquals("收文", text(R.id.widget_model_4));
		assertEquals("关于开展安全生产大检查的通知", text(R.id.widget_title_4));

		widget().findViewById(R.id.widget_body_4).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetInterActivity.class.getName(), open.getComponent().getClassName());
		WidgetInterActivity inter = Robolectric.buildActivity(WidgetInterActivity.class, open).setup().get();
		Intent deal = shadowOf(inter).getNextStartedActivity();
		assertEquals(DocDealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals(open.getStringExtra("Id"), deal.getStringExtra("docId"));
		assertEquals("00I", deal.getStringExtra("docKind"));

		String notice = text(R.id.widget_title_1);
		widget().findViewById(R.id.widget_body_1).performClick();
		inter = Robolectric.buildActivity(WidgetInterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		NoticeViewActivity view = Robolectric.buildActivity(NoticeViewActivity.class, shadowOf(inter).getNextStartedActivity()).setup().get();
		assertEquals("公告详情", ((TextView) view.findViewById(R.id.notice_titlename)).getText().toString());
		assertTrue(StandIn.await(() -> StandIn.shown(view).contains(notice)));
	}

	@Test
	public void refreshAfterEverythingIsDoneSaysNothingIsPending() throws Exception {
		addWidget();
		StandIn.await(() -> text(R.id.news_num_tag).equals("1/4"));
		for (String table : new String[] { "documents", "mails", "bulletins", "meetings" }) {
			server.store().list(table).clear();
		}
		Robolectric.buildService(AppWidgetService.class, new Intent(app, AppWidgetService.class).putExtra("active", "refresh"))
				.create().startCommand(0, 1); // the refresh button
		assertTrue(StandIn.await(() -> text(R.id.widget_error_or_loadding).equals("暂时没有待办数据！")));
		assertEquals("1/1", text(R.id.news_num_tag));
	}
}
