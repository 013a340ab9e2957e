package com.bribetor.zwnma.activity.doc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.docRead.DocReadContentActivity;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.client.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收文/发文：各自的首页、全部列表、办理（签批、选人、直接提交、退回、提交回退人）、查看、流程、意见、正文，以及小部件进入的旧界面。 */
@RunWith(RobolectricTestRunner.class)
public class DocTest {

	public static final String P = "ff80808145a1e6a30145a1e6a3";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
		System.clearProperty("list.pagesize");
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
		T a = Robolectric.buildActivity(c, i).setup().get();
		StandIn.idle(100);
		StandIn.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // 加载完毕
		StandIn.idle(100);
		return a;
	}

	/** 由 from 以 startActivityForResult 打开的界面 */
	public static <T extends Activity> T opened(Activity from, Class<T> c) throws Exception {
		Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/** 把 screen 的结果交回 to */
	public static void back(Activity screen, Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** 选人界面勾选第 row 个人后确定 */
	public static void pick(Activity from, int row) throws Exception {
		DocSelectUserActivity users = opened(from, DocSelectUserActivity.class);
		((ListView) users.findViewById(R.id.doc_list)).getChildAt(row).findViewById(R.id.cb_state).performClick();
		users.findViewById(R.id.btn_save).performClick();
		back(users, from);
	}

	static List<View> views(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), id, out);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> task(String docNo, String userNo, String state) {
		Map<String, Object> last = null;
		for (Object t : (List<Object>) server.store().find("documents", "DOC_ID", P + docNo).get("TASKS")) {
			Map<String, Object> m = (Map<String, Object>) t;
			last = m.get("USER_ID").equals(P + userNo) && m.get("STATE").equals(state) ? m : last;
		}
		return last;
	}

	@Test
	public void kindHomeOpensAPendingDocumentThatMustBeSignedAndSubmitsItDirectly() throws Exception {
		ZW_DocMainActivity home = open(ZW_DocMainActivity.class, new Intent().putExtra("DOC_KIND", Constants.DOC_KIND_IN));
		String shown = StandIn.shown(home);
		assertTrue(shown, shown.contains("待办收文") && shown.contains("关于加强政务信息报送工作的通知") && shown.contains("已办收文")
				&& shown.contains("关于做好2014年防汛防旱工作的通知"));
		views(home.getWindow().getDecorView(), R.id.laydoc, new ArrayList<View>()).get(1).performClick();
		ZW_DocDealActivity deal = opened(home, ZW_DocDealActivity.class);

		deal.findViewById(R.id.btn_ok).performClick();
		assertEquals("请您先填写签批意见!", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DocSignActivity sign = opened(deal, DocSignActivity.class);
		sign.findViewById(R.id.handwring).performClick();
		Dialog pad = ShadowDialog.getLatestDialog();
		View paint = ((FrameLayout) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 90, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 90, 0));
		pad.findViewById(R.id.tablet_ok).performClick();
		((EditText) sign.findViewById(R.id.et_sign)).setText("已阅，按要求落实。");
		assertTrue(StandIn.shown(sign).contains("已手写签批"));
		sign.findViewById(R.id.btn_save).performClick();
		back(sign, deal);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> deal.isFinishing());

		assertEquals("公文办理成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> done = task("100005", "c00002", "handled");
		assertEquals("已阅，按要求落实。", done.get("OPINION"));
		assertTrue(((Map<?, ?>) done.get("SIGN_IMAGES")).containsKey("阅办意见"));
		assertEquals("00D", server.store().find("documents", "DOC_ID", P + "100005").get("DOC_TYPE")); // 李娜还在办

		Intent handled = new Intent().putExtra("taskId", P + "110012").putExtra("docId", P + "100005").putExtra("docKind", "00I")
			.putExtra("docType", "00Y");
		ZW_DocViewActivity view = open(ZW_DocViewActivity.class, handled);
		view.findViewById(R.id.btn_option).performClick();
		ZW_DocOptionActivity opinions = open(ZW_DocOptionActivity.class, shadowOf(view).getNextStartedActivity());
		assertTrue(StandIn.shown(opinions).contains("已阅，按要求落实。"));
		opinions.findViewById(R.id.ivhand_sign).performClick();
		DocIdeaDialogActivity hand = open(DocIdeaDialogActivity.class, shadowOf(opinions).getNextStartedActivity());
		String url = shadowOf((WebView) hand.findViewById(R.id.wv_handwrite)).getLastLoadedUrl();
		try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("阅办意见（张伟"));
		}
	}

	@Test
	public void moreListSearchesAndPagesAndOpensAHandledDocument() throws Exception {
		System.setProperty("list.pagesize", "2");
		ZW_DocMoreListActivity list = open(ZW_DocMoreListActivity.class, new Intent().putExtra("DOC_KIND", "00I")
			.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED).putExtra("TITLE_NAME", "已办收文"));
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.docallList);
		assertEquals(2, grid.getCount());
		shadowOf((AbsListView) grid).getOnScrollListener().onScrollStateChanged((AbsListView) grid, 0);
		StandIn.await(() -> grid.getCount() == 3);

		list.findViewById(R.id.ivsearch).performClick();
		((EditText) list.findViewById(R.id.search_edit)).setText("立法");
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.search_edit));
		list.findViewById(R.id.btn_start_search).performClick();
		StandIn.await(() -> grid.getCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(ZW_DocViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(P + "100004", view.getStringExtra("docId"));
	}

	@Test
	public void handledDocumentShowsItsFieldsFlowOpinionsAndBody() throws Exception {
		Intent in = new Intent().putExtra("taskId", P + "110007").putExtra("docId", P + "100004").putExtra("docKind", "00I")
			.putExtra("docType", "00Y").putExtra("docTitle", "关于转发省政府2014年立法工作计划的通知");
		ZW_DocViewActivity view = open(ZW_DocViewActivity.class, in);
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("宁府法〔2014〕6号") && !shown.contains("公文种类") && !shown.contains("提交"));

		view.findViewById(R.id.btn_flows).performClick();
		shown = StandIn.shown(open(ZW_DocFlowsActivity.class, shadowOf(view).getNextStartedActivity()));
		assertTrue(shown, shown.contains("阅办") && shown.contains("办理完") && shown.contains("李娜"));
		view.findViewById(R.id.btn_option).performClick();
		shown = StandIn.shown(open(ZW_DocOptionActivity.class, shadowOf(view).getNextStartedActivity()));
		assertTrue(shown, shown.contains("请李娜阅知。") && shown.contains("王建国"));

		view.findViewById(R.id.btn_content).performClick();
		DocReadContentActivity body = open(DocReadContentActivity.class, shadowOf(view).getNextStartedActivity());
		assertEquals(server.baseUrl() + "/resources/doc/content?DOC_ID=" + P + "100004",
				shadowOf((WebView) body.findViewById(R.id.wv_content)).getLastLoadedUrl());
		body.findViewById(R.id.top_btn_opt).performClick();
		Intent download = shadowOf(body).getNextStartedActivity();
		assertEquals(FileDownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(P + "700003", download.getStringExtra("fileId"));
		assertEquals(2, download.getIntExtra("downloadType", 0));
	}

	@Test
	public void rolledBackDocumentComesBackAndIsSubmittedBackToTheOneWhoReturnedIt() throws Exception {
		Intent in = new Intent().putExtra("taskId", P + "110020").putExtra("docId", P + "100007").putExtra("docKind", "00U")
			.putExtra("docType", "00D").putExtra("docTitle", "会议通知");
		ZW_DocDealActivity deal = open(ZW_DocDealActivity.class, in);
		deal.findViewById(R.id.btn_rollback).performClick();
		DocRollbackActivity rollback = opened(deal, DocRollbackActivity.class);
		assertTrue(StandIn.shown(rollback).contains("办理环节 ：拟稿"));
		rollback.findViewById(R.id.et_users).performClick(); // 第一行：拟稿，办理人张伟
		pick(rollback, 0);
		((EditText) rollback.findViewById(R.id.et_sign)).setText("请补充会议议程。");
		views(rollback.getWindow().getDecorView(), R.id.cb_activity, new ArrayList<View>()).get(2).performClick(); // 改勾签发，未选人
		rollback.findViewById(R.id.btn_rollback).performClick();
		StandIn.idle(300);
		assertEquals("请选择回退环节的办理人!", ShadowToast.getTextOfLatestToast());
		assertEquals("4", task("100007", "c00002", "pending").get("ACTIVITY_CODE"));
		rollback.findViewById(R.id.et_users).performClick(); // 再选回拟稿
		pick(rollback, 0);
		rollback.findViewById(R.id.btn_rollback).performClick();
		StandIn.await(() -> rollback.isFinishing());
		back(rollback, deal);
		assertTrue(deal.isFinishing());
		assertEquals("退回意见", task("100007", "c00002", "handled").get("SIGN_TYPE"));

		Map<String, Object> returned = task("100007", "c00002", "pending");
		ZW_DocDealActivity again = open(ZW_DocDealActivity.class, in.putExtra("taskId", (String) returned.get("TASK_ID")));
		again.findViewById(R.id.btn_ok).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1)); // 提交回退人
		DocDealSelectActivity select = opened(again, DocDealSelectActivity.class);
		assertTrue(StandIn.shown(select).contains("办理环节 ：分发"));
		select.findViewById(R.id.et_users).performClick();
		pick(select, 0);
		select.findViewById(R.id.btn_save).performClick();
		back(select, again);
		StandIn.await(() -> again.isFinishing());
		assertEquals("4", task("100007", "c00002", "pending").get("ACTIVITY_CODE"));
	}

	@Test
	public void widgetOpensTheOlderHandlingScreenWhichEndsTheLastStep() throws Exception {
		Intent in = new Intent().putExtra("docId", P + "100007").putExtra("taskId", P + "110020").putExtra("from", "widget")
			.putExtra("docType", "00D").putExtra("docKind", "00U");
		DocDealActivity deal = open(DocDealActivity.class, in);
		assertTrue(StandIn.shown(deal).contains("玄政办发〔2014〕19号"));
		deal.findViewById(R.id.btn_flows).performClick();
		String flows = StandIn.shown(open(DocFlowsActivity.class, shadowOf(deal).getNextStartedActivity()));
		assertTrue(flows, flows.contains("分发") && flows.contains("办理中"));
		deal.findViewById(R.id.btn_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> deal.isFinishing());
		assertEquals("公文办理成功", ShadowToast.getTextOfLatestToast());
		assertEquals("00H", server.store().find("documents", "DOC_ID", P + "100007").get("DOC_TYPE"));
	}

	@Test
	public void olderListShowsPendingHandledAndEndedDocuments() throws Exception {
		DocListActivity list = open(DocListActivity.class, new Intent().putExtra("DOC_KIND", Constants.DOC_KIND_OUT));
		assertTrue(StandIn.shown(list).contains("关于召开全区政府系统办公室主任会议的通知"));
		list.findViewById(R.id.btn_end).performClick();
		StandIn.idle(800);
		ListView lv = (ListView) list.findViewById(R.id.doc_list);
		assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		String shown = StandIn.shown(open(DocViewActivity.class, shadowOf(list).getNextStartedActivity()));
		assertTrue(shown, shown.contains("玄政办发〔2014〕15号"));
	}

	@Test
	public void refusedChoicesStaleTasksAndServerErrors() throws Exception {
		Intent in = new Intent().putExtra("taskId", P + "110022").putExtra("docId", P + "100008").putExtra("docKind", "00U")
			.putExtra("docType", "00D");
		ZW_DocDealActivity deal = open(ZW_DocDealActivity.class, in);
		deal.findViewById(R.id.btn_rollback).performClick();
		DocRollbackActivity rollback = opened(deal, DocRollbackActivity.class);
		rollback.findViewById(R.id.btn_rollback).performClick();
		assertEquals("请选择要回退的办理环节!", ShadowToast.getTextOfLatestToast());

		task("100008", "c00002", "pending").put("STATE", "handled"); // 已在别处办理
		Intent select = new Intent().putExtra("docId", P + "100008").putExtra("taskId", P + "110022")
			.putExtra("workflowId", P + "120008").putExtra("splitType", "XOR");
		DocDealSelectActivity sel = open(DocDealSelectActivity.class, select);
		assertEquals("公文已被办理!", ShadowToast.getTextOfLatestToast());
		assertEquals(-2, shadowOf(sel).getResultCode());
		assertTrue(open(ZW_DocDealActivity.class, in).isFinishing());
		assertEquals("公文已被办理!", ShadowToast.getTextOfLatestToast());

		server.store().sessions().clear();
		ZW_DocMoreListActivity list = open(ZW_DocMoreListActivity.class, new Intent().putExtra("DOC_KIND", "00I"));
		assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		((EditText) list.findViewById(R.id.search_edit)).setText("通知");
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.search_edit));
		list.findViewById(R.id.btn_start_search).performClick(); // 首次加载失败后再查询不崩溃
		StandIn.idle(500);
		assertFalse(list.isFinishing());
	}
}
