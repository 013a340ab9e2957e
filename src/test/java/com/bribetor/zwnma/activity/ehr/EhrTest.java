package com.bribetor.zwnma.activity.ehr;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.doings.DoingsActivity;
import com.bribetor.zwnma.activity.yjt.AttendanceTest;
import com.bribetor.zwnma.client.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

/** EHR 的人事、考勤、工资、消费页面与活动页面：模块菜单打开的网页，由后台替身给出。 */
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

	/** 网页视图 id 载入的地址上后台替身给出的页面（HTTP 状态不是 200 时为 "状态 n"） */
	public static String page(Activity a, int id) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl()).openConnection();
		if (c.getResponseCode() != 200) {
			return "状态 " + c.getResponseCode();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	private EhrActivity ehr(String name, String type) throws Exception {
		Intent i = AttendanceTest.module(main, name);
		assertEquals(type, i.getStringExtra("type"));
		return Robolectric.buildActivity(EhrActivity.class, i).setup().get();
	}

	@Test
	public void ehrPagesShowMyRecords() throws Exception {
		EhrActivity hr = ehr("人事", "0a");
		assertTrue(StandIn.shown(hr).contains("人事"));
		String p = page(hr, R.id.ehr_webview);
		assertTrue(p, p.contains("<td>职务</td><td>文电组组长</td>") && p.contains("秘书科、文电组"));
		p = page(ehr("考勤", "0b"), R.id.ehr_webview);
		assertTrue(p, p.contains("考勤") && p.contains("<td>正常天数</td><td>0</td>"));
		p = page(ehr("工资", "0c"), R.id.ehr_webview);
		assertTrue(p, p.contains("<td>2014-06</td><td>3200.00</td><td>1650.00</td><td>480.00</td><td>92.50</td><td>4277.50</td>"));
		p = page(ehr("消费", "0d"), R.id.ehr_webview);
		assertTrue(p, p.contains("<td>余额</td><td>326.50</td>") && p.contains("机关超市"));
	}

	@Test
	public void ehrPageOfAnotherUnitsIdsIsRefused() throws Exception {
		String uid = server.store().userByAccount("zhangwei").get("USER_ID").toString();
		server.store().user(uid).put("ORG_ID", "other");
		assertEquals("状态 404", page(ehr("人事", "0a"), R.id.ehr_webview));
	}

	@Test
	public void activitiesPageKnowsTheUser() throws Exception {
		Intent i = AttendanceTest.module(main, "活动");
		assertEquals(DoingsActivity.class.getName(), i.getComponent().getClassName());
		DoingsActivity a = Robolectric.buildActivity(DoingsActivity.class, i).setup().get();
		String p = page(a, R.id.doings_webview);
		assertTrue(p, p.contains("张伟，您好") && p.contains("机关职工羽毛球比赛") && !p.contains("发改局业务培训"));
	}
}
