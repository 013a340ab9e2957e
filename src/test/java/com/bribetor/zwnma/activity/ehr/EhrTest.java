package com.bribetor.zwnma.activity.ehr;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.doings.DoingsActivity;
import com.bribetor.zwnma.activity.yjt.AttendanceTest;
import com.bribetor.zwnma.client.StandIn;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EHR 的人事、考勤、工资、消费页面与活动页面：模块菜单打开的网页，地址由登录下发的地址、配置和当前用户拼成。 */
@RunWith(RobolectricTestRunner.class)
public class EhrTest {

	private StubServer server;
	private Intent main;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		main = StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** 网页视图 id 载入的地址 */
	public static String loaded(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	private EhrActivity ehr(String name, String type) throws Exception {
		Intent i = AttendanceTest.module(main, name);
		assertEquals(type, i.getStringExtra("type"));
		return Robolectric.buildActivity(EhrActivity.class, i).setup().get();
	}

	@Test
	public void ehrPagesOpenMyRecordsOfEachModule() throws Exception {
		String ehr = server.baseUrl() + "/ehr/", me = "/ff80808145a1e6a30145a1e6a3a00001/ff80808145a1e6a30145a1e6a3c00002"; // 张伟的单位和用户 id
		EhrActivity hr = ehr("人事", "0a");
		assertTrue(StandIn.shown(hr).contains("人事"));
		assertEquals(ehr + "hr/person" + me, loaded(hr, R.id.ehr_webview));
		assertEquals(ehr + "kq/month" + me + "/" + new SimpleDateFormat("yyyyMM").format(new Date()), loaded(ehr("考勤", "0b"), R.id.ehr_webview));
		assertEquals(ehr + "gz/salary" + me, loaded(ehr("工资", "0c"), R.id.ehr_webview));
		assertEquals(ehr + "xf/consume" + me, loaded(ehr("消费", "0d"), R.id.ehr_webview));
	}

	@Test
	public void activitiesPageKnowsTheUser() throws Exception {
		Intent i = AttendanceTest.module(main, "活动");
		assertEquals(DoingsActivity.class.getName(), i.getComponent().getClassName());
		DoingsActivity a = Robolectric.buildActivity(DoingsActivity.class, i).setup().get();
		assertEquals(server.baseUrl() + "/pages/activity.html?SID=" + Cache.SID + "&SESSION_ID=" + Cache.SESSION_ID,
				loaded(a, R.id.doings_webview));
	}
}
