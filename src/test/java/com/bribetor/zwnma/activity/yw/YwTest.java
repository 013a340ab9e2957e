package com.bribetor.zwnma.activity.yw;

import android.content.Intent;
import android.webkit.WebView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.ehr.EhrTest;
import com.bribetor.zwnma.activity.yjt.AttendanceTest;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.client.StandIn;

import java.lang.reflect.Method;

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

/** 模块菜单的值班表与业务助手网页（地址取配置 yw.url，指向后台替身），业务助手页面经脚本接口 nma 下载文件。 */
@RunWith(RobolectricTestRunner.class)
public class YwTest {

	private StubServer server;
	private Intent main;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		System.setProperty("yw.url", server.baseUrl());
		main = StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	@Test
	public void dutyRosterPageListsWhoIsOnDuty() throws Exception {
		Intent i = AttendanceTest.module(main, "值班表");
		assertEquals(DypbActivity.class.getName(), i.getComponent().getClassName());
		DypbActivity a = Robolectric.buildActivity(DypbActivity.class, i).setup().get();
		assertTrue(StandIn.shown(a).contains("值班表"));
		assertEquals(server.baseUrl() + "/doctorRotaMobile/personDuty/personDutyInfo.html", EhrTest.loaded(a, R.id.webView));
	}

	@Test
	public void webAppDownloadsThroughItsBridge() throws Exception {
		Intent i = AttendanceTest.module(main, "业务助手");
		assertEquals(YxzsActivity.class.getName(), i.getComponent().getClassName());
		YxzsActivity a = Robolectric.buildActivity(YxzsActivity.class, i).setup().get();
		assertEquals(server.baseUrl() + "/yxwx/yxwx/home!home.do?userAccount=zhangwei", EhrTest.loaded(a, R.id.webView));

		// 页面经脚本接口 nma 先问文件是否已下载，未下载时再下载
		WebView web = (WebView) a.findViewById(R.id.webView);
		Object nma = shadowOf(web).getJavascriptInterface("nma");
		Method openFile = nma.getClass().getMethod("openFile", String.class);
		openFile.setAccessible(true);
		openFile.invoke(nma, "政务信息报送规范.doc");
		assertEquals("javascript:checkIfDownload()", shadowOf(web).getLastLoadedUrl());

		String url = server.baseUrl() + "/yxwx/file/download?id=f1";
		Method downFile = nma.getClass().getMethod("downFile", String.class, String.class, String.class);
		downFile.setAccessible(true);
		downFile.invoke(nma, url, "f1", "政务信息报送规范.doc");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FileDownloadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("downURL"));
		assertEquals("政务信息报送规范.doc", next.getStringExtra("fileName"));
		assertEquals(5, next.getIntExtra("downloadType", 0));
	}
}
