package com.bribetor.zwnma.activity.app;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.bribetor.util.Cache;
import com.bribetor.util.FileHelper;
import com.bribetor.util.MD5Utils;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.service.AppIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app centre on the assist tab: the store list and favourites from the stand-in, and downloading an app. */
@RunWith(RobolectricTestRunner.class)
public class AppCentreTest {

	private static final String ZHIFA = "ff80808145a1e6a30145a1e6a3ea0001";
	private static final String ZHIBAN = "ff80808145a1e6a30145a1e6a3ea0004";

	private StubServer server;
	private Application app;
	private ActivityController<MainFragment> screen;
	private MainFragment main;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// the phone has a memory card with room for downloads
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		screen = Robolectric.buildActivity(MainFragment.class, StandIn.login("zhangwei", "zw888888")).setup();
		main = screen.get();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private void openAppCentre() throws Exception {
		main.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		((GridView) main.findViewById(R.id.office_grid)).performItemClick(null, 8, 8);
		StandIn.idle(300);
	}

	/** The shown button labelled text in the store list's row of the app (the fragment renumbers the buttons' ids). */
	private View button(String appId, String text) {
		ArrayList<View> found = new ArrayList<View>();
		main.findViewById(R.id.ll).findViewWithTag(appId).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(text)) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void listsTheStoreKeepsFavouritesAndDownloadsAnApp() throws Exception {
		openAppCentre();
		StandIn.await(() -> StandIn.shown(main).contains("值班日志"));
		String shown = StandIn.shown(main);
		assertTrue(shown, shown.contains("移动执法") && shown.contains("公车管理") && shown.contains("现场执法检查、文书制作与案件查询"));
		assertTrue(shown, shown.contains("政务微博")); // the favourite, in the grid

		button(ZHIBAN, "收藏").performClick();
		button(ZHIFA, "下载").performClick();
		// on mobile data it asks first
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(100);
		Intent download = null;
		for (Intent i; download == null && (i = shadowOf(app).getNextStartedService()) != null;) {
			download = i.getComponent() != null && i.getComponent().getClassName().equals(AppIntentService.class.getName()) ? i : null;
		}
		Robolectric.buildService(AppIntentService.class, download).create().startCommand(0, 1);
		assertTrue(StandIn.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
		String url = download.getStringExtra("downloadUrl");
		File apk = new File(FileHelper.FILE_DIR + "/download/" + new MD5Utils().getMD5ofStr(url.substring(url.lastIndexOf("/") + 1)) + ".apk");
		assertTrue(apk.length() > 0);
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

		main.findViewById(R.id.nma_main_btn_home).performClick(); // leaving the app centre saves the favourites
		List<?> favs = (List<?>) server.store().map("appFavs").get(Cache.SID);
		assertTrue(StandIn.await(() -> favs.size() == 2));
		assertEquals(ZHIBAN, favs.get(1));

		// closing the main screen lets go of its download receiver
		screen.pause().stop().destroy();
		assertTrue(!shadowOf(app).hasReceiverForIntent(new Intent("AppResponseReceiver")));
	}

	@Test
	public void noFavouritesShowTheEmptyPictureAndAFailedLoadSaysSo() throws Exception {
		server.store().map("appFavs").clear();
		openAppCentre();
		StandIn.await(() -> StandIn.shown(main).contains("值班日志"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_app_store).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gridview).getVisibility());

		main.findViewById(R.id.nma_main_btn_home).performClick();
		server.store().list("apps").clear();
		openAppCentre();
		StandIn.await(() -> main.findViewById(R.id.no_app) != null && main.findViewById(R.id.no_app).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_app).getVisibility());

		main.findViewById(R.id.nma_main_btn_home).performClick();
		server.stop();
		openAppCentre();
		assertTrue(StandIn.await(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast())));
	}
}
