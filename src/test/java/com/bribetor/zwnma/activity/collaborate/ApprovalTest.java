package com.bribetor.zwnma.activity.collaborate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.ZwApprovalToDoActivity;
import com.bribetor.zwnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.zwnma.activity.file.FileBrowserActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.client.StandIn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Approvals (行政审批): a template's list, a new approval, handling, viewing, flow, opinions, signing, handlers, rollback. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	private static final String ID = "ff80808145a1e6a30145a1e6a3";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
		T a = Robolectric.buildActivity(c, i).setup().get();
		StandIn.idle(500);
		return a;
	}

	private <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/** The finished child hands its result to the parent, as Android does. */
	private void back(Activity parent, Activity child) throws Exception {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		StandIn.idle(500);
	}

	/** Opens row of the logged-in user's pending approvals (待办审批, newest first). */
	private CollborateDealActivity pending(int row) throws Exception {
		ZwApprovalToDoActivity todo = open(ZwApprovalToDoActivity.class, new Intent());
		shadowOf((ListView) todo.findViewById(R.id.approval_list_layout)).performItemClick(row);
		return next(todo, CollborateDealActivity.class);
	}

	private CollborateListActivity list(String tem, String name) throws Exception {
		return open(CollborateListActivity.class, new Intent().putExtra("DOCUMENT_TEM_TYPE", ID + tem).putExtra("TEM_TYPE_NAME", name));
	}

	/** Signs with text on the sign screen the deal screen opened; the deal screen then goes on submitting. */
	private void sign(CollborateDealActivity deal, String text) throws Exception {
		CollborateSignActivity sign = next(deal, CollborateSignActivity.class);
		((EditText) sign.findViewById(R.id.et_sign)).setText(text);
		sign.findViewById(R.id.btn_save).performClick();
		back(deal, sign);
	}

	private Map<String, Object> approval(String id) {
		return server.store().find("approvals", "DOC_ID", ID + id);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> lastTask(Map<String, Object> a) {
		List<Object> tasks = (List<Object>) a.get("TASKS");
		return (Map<String, Object>) tasks.get(tasks.size() - 1);
	}

	private int rows(ListView lv) {
		return lv.getCount() - lv.getFooterViewsCount();
	}

	@Test
	public void templateListHasTabsSearchAndPaging() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		for (int i = 0; i < 11; i++) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(approval("220006"));
			copy.put("DOC_ID", "copy" + i);
			copy.put("DOC_TITLE", "年休假申请" + i);
			server.store().list("approvals").add(copy);
		}
		CollborateListActivity list = list("210001", "请假申请");
		assertEquals("暂无数据!", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.btn_sended).performClick();
		StandIn.idle(500);
		ListView lv = list.findViewById(R.id.doc_list);
		assertEquals(10, rows(lv));
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.idle(500);
		assertEquals(12, rows(lv));

		list.findViewById(R.id.top_btn_search).performClick();
		((EditText) list.findViewById(R.id.search_edit)).setText("事假");
		list.findViewById(R.id.search_image_btn).performClick();
		StandIn.idle(500);
		assertEquals(1, rows(lv));
		assertTrue(StandIn.shown(list).contains("李娜的请假申请（事假1天）"));
	}

	@Test
	public void newApprovalFromATemplateForm() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		CollborateListActivity list = list("210001", "请假申请");
		list.findViewById(R.id.btn_add).performClick();
		CollborateAddActivity add = next(list, CollborateAddActivity.class);
		LinearLayout form = add.findViewById(R.id.layout_doc);
		((EditText) add.findViewById(R.id.coll_toptitle)).setText("张伟年休假两天");
		((Spinner) form.findViewWithTag("紧急程度")).setSelection(1);
		((Spinner) form.findViewWithTag("LEAVE_TYPE")).setSelection(2);
		((EditText) form.findViewWithTag("DAYS")).setText("2");
		add.findViewById(R.id.btn_ok).performClick();
		CollborateDealSelectActivity select = next(add, CollborateDealSelectActivity.class);
		assertTrue(StandIn.shown(select).contains("科室负责人审核"));
		select.findViewById(R.id.cb_activity).performClick();
		select.findViewById(R.id.btn_save).performClick();
		back(add, select);

		assertEquals("已提交科室负责人审核，办理人：刘洋", ShadowToast.getTextOfLatestToast());
		Map<String, Object> a = server.store().find("approvals", "DOC_TITLE", "张伟年休假两天");
		assertEquals("2", a.get("COLLABORATE_LEVEL"));
		assertTrue(a.get("FIELDS").toString(), a.get("FIELDS").toString().contains("VALUE=年休假"));
		assertEquals(ID + "c00004", lastTask(a).get("USER_ID"));
		CollborateListActivity sent = next(add, CollborateListActivity.class);
		assertTrue(StandIn.shown(sent).contains("张伟年休假两天"));
	}

	@Test
	public void handlingThePendingLastStepEndsTheApproval() throws Exception {
		StandIn.login("wangjg", "wjg2014");
		CollborateListActivity list = list("210005", "差旅费报销");
		shadowOf((ListView) list.findViewById(R.id.doc_list)).performItemClick(0);
		CollborateDealActivity deal = next(list, CollborateDealActivity.class);
		assertTrue(StandIn.shown(deal).contains("[赴苏州市政府办考察电子政务建设]"));
		deal.findViewById(R.id.btn_ok).performClick();
		assertEquals("请您先填写签批意见!", ShadowToast.getTextOfLatestToast());
		CollborateSignActivity sign = next(deal, CollborateSignActivity.class);
		sign.findViewById(R.id.btn_idea).performClick();
		sign.onContextItemSelected(new RoboMenuItem(0));
		sign.findViewById(R.id.btn_save).performClick();
		back(deal, sign);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(500);

		assertEquals("审批已办结", ShadowToast.getTextOfLatestToast());
		assertEquals("00H", approval("220002").get("DOC_TYPE"));
		assertEquals("同意", lastTask(approval("220002")).get("OPINION"));
		back(list, deal);
		assertEquals(0, rows((ListView) list.findViewById(R.id.doc_list)));
	}

	/** 张伟's handled 差旅费报销, opened from the template's 已办 tab. */
	private CollborateViewActivity viewHandled() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		CollborateListActivity list = list("210005", "差旅费报销");
		list.findViewById(R.id.btn_sended).performClick();
		StandIn.idle(500);
		shadowOf((ListView) list.findViewById(R.id.doc_list)).performItemClick(0);
		return next(list, CollborateViewActivity.class);
	}

	@Test
	public void handledApprovalIsShownReadOnly() throws Exception {
		CollborateViewActivity view = viewHandled();
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("张伟赴苏州考察差旅费报销") && shown.contains("[860.50]") && shown.contains("苏州考察差旅费明细.xls"));
		assertTrue(!view.findViewById(R.id.layout_doc).findViewWithTag("AMOUNT").isEnabled());
		assertEquals(View.GONE, view.findViewById(R.id.btn_ok).getVisibility());
	}

	@Test
	public void flowShowsEachStepWithItsHandlers() throws Exception {
		CollborateViewActivity view = viewHandled();
		view.findViewById(R.id.btn_flows).performClick();
		CollborateFlowsActivity flows = next(view, CollborateFlowsActivity.class);
		String shown = StandIn.shown(flows);
		assertTrue(shown, shown.matches("(?s).*财务审核.*办理完.*刘洋.*领导审批.*办理中.*王建国.*"));
		TextView handler = (TextView) ((LinearLayout) ((LinearLayout) flows.findViewById(R.id.layout_doc)).getChildAt(0)
				.findViewById(R.id.layout_doc)).getChildAt(0);
		assertEquals(flows.getResources().getColor(R.color.orange), handler.getCurrentTextColor());
	}

	@Test
	public void opinionsListTheSignedSteps() throws Exception {
		CollborateViewActivity view = viewHandled();
		view.findViewById(R.id.btn_option).performClick();
		CollborateOptionActivity options = next(view, CollborateOptionActivity.class);
		assertTrue(StandIn.shown(options).matches("(?s).*财务审核.*刘洋.*票据齐全，同意报销。.*"));
		options.findViewById(R.id.ivhand_sign).performClick();
		assertEquals("暂无手写签批信息", ShadowToast.getTextOfLatestToast());
	}

	/** Draws on the sign screen the deal screen opened, saves, and hands the result back. */
	private void handwrite(CollborateDealActivity deal) throws Exception {
		CollborateSignActivity sign = next(deal, CollborateSignActivity.class);
		sign.findViewById(R.id.handwring).performClick();
		Dialog pad = ShadowDialog.getLatestDialog();
		View paint = ((FrameLayout) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 80, 0));
		pad.findViewById(R.id.tablet_ok).performClick();
		assertTrue(StandIn.shown(sign).contains("已手写签批"));
		sign.findViewById(R.id.btn_save).performClick();
		back(deal, sign);
	}

	@Test
	public void handwrittenSignatureReachesTheNextHandler() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIn.login("zhangwei", "zw888888");
		CollborateDealActivity deal = pending(0);
		deal.findViewById(R.id.btn_sign).performClick();
		handwrite(deal);
		CollborateDealSelectActivity select = next(deal, CollborateDealSelectActivity.class);
		select.findViewById(R.id.cb_activity).performClick();
		select.findViewById(R.id.btn_save).performClick();
		back(deal, select);

		StandIn.login("wangjg", "wjg2014");
		deal = pending(0);
		deal.findViewById(R.id.btn_option).performClick();
		CollborateOptionActivity options = next(deal, CollborateOptionActivity.class);
		options.findViewById(R.id.ivhand_sign).performClick();
		Intent page = shadowOf(options).getNextStartedActivity();
		assertEquals(DocIdeaDialogActivity.class.getName(), page.getComponent().getClassName());
		try (InputStream in = new URL(page.getStringExtra("handWriteWeb")).openStream()) {
			String html = new String(in.readAllBytes(), "UTF-8");
			assertTrue(html, html.contains("部门审核意见　张伟") && html.contains("<img src=\"data:image/png;base64,iVBOR"));
		}
	}

	@Test
	public void nextStepHandlerIsPicked() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		// A handwritten signature on another approval, left for later through the home button,
		// stays with that approval.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CollborateDealActivity other = pending(0);
		other.findViewById(R.id.btn_sign).performClick();
		handwrite(other);
		other.findViewById(R.id.ivhome).performClick();

		CollborateDealActivity deal = pending(1);
		deal.findViewById(R.id.btn_sign).performClick();
		sign(deal, "同意盖章");
		CollborateDealSelectActivity select = next(deal, CollborateDealSelectActivity.class);
		select.findViewById(R.id.et_users).performClick();
		CollborateSelectUserActivity users = next(select, CollborateSelectUserActivity.class);
		ListView lv = users.findViewById(R.id.doc_list);
		assertEquals(1, lv.getCount());
		((CheckBox) lv.getChildAt(0).findViewById(R.id.cb_state)).performClick();
		users.findViewById(R.id.btn_save).performClick();
		back(select, users);
		assertEquals("李娜,", ((EditText) select.findViewById(R.id.et_users)).getText().toString());
		select.findViewById(R.id.btn_save).performClick();
		back(deal, select);

		assertEquals("已提交办公室盖章，办理人：李娜", ShadowToast.getTextOfLatestToast());
		Map<String, Object> task = lastTask(approval("220003"));
		assertEquals(ID + "c00003", task.get("USER_ID"));
		assertEquals("办公室盖章", task.get("ACTIVITY_NAME"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> tasks = (List<Map<String, Object>>) approval("220003").get("TASKS");
		assertTrue(((Map<?, ?>) tasks.get(tasks.size() - 2).get("HAND_SIGNS")).isEmpty());
	}

	@Test
	public void rollbackReturnsTheApprovalToAnEarlierStep() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		CollborateDealActivity deal = pending(1);
		deal.findViewById(R.id.btn_rollback).performClick();
		CollborateRollbackActivity rb = next(deal, CollborateRollbackActivity.class);
		assertTrue(StandIn.shown(rb).matches("(?s).*当前环节：\\s*部门审核.*办理环节 ：申请.*"));
		rb.findViewById(R.id.btn_rollback).performClick();
		assertEquals("请选择要回退的办理环节!", ShadowToast.getTextOfLatestToast());
		rb.findViewById(R.id.et_users).performClick();
		CollborateSelectUserActivity users = next(rb, CollborateSelectUserActivity.class);
		((CheckBox) ((ListView) users.findViewById(R.id.doc_list)).getChildAt(0).findViewById(R.id.cb_state)).performClick();
		users.findViewById(R.id.btn_save).performClick();
		back(rb, users);
		rb.findViewById(R.id.btn_rollback).performClick();
		assertEquals("请填写回退意见！", ((EditText) rb.findViewById(R.id.et_sign)).getError().toString());
		((EditText) rb.findViewById(R.id.et_sign)).setText("份数有误");
		rb.findViewById(R.id.btn_rollback).performClick();
		StandIn.idle(500);
		assertEquals("回退成功！", ShadowToast.getTextOfLatestToast());
		back(deal, rb);
		assertTrue(deal.isFinishing());

		Map<String, Object> task = lastTask(approval("220003"));
		assertEquals(ID + "c00003", task.get("USER_ID"));
		assertEquals("申请", task.get("ACTIVITY_NAME"));
		assertEquals(ID + "c00002", task.get("BACK_FROM"));
	}

	@Test
	public void tickingAnotherStepAfterPickingAHandlerAsksForThatStepsHandler() throws Exception {
		StandIn.login("wangjg", "wjg2014");
		CollborateListActivity list = list("210005", "差旅费报销");
		shadowOf((ListView) list.findViewById(R.id.doc_list)).performItemClick(0);
		CollborateDealActivity deal = next(list, CollborateDealActivity.class);
		deal.findViewById(R.id.btn_rollback).performClick();
		CollborateRollbackActivity rb = next(deal, CollborateRollbackActivity.class);
		LinearLayout steps = rb.findViewById(R.id.layout_doc); // 申请, 财务审核
		steps.getChildAt(0).findViewById(R.id.et_users).performClick();
		CollborateSelectUserActivity users = next(rb, CollborateSelectUserActivity.class);
		((CheckBox) ((ListView) users.findViewById(R.id.doc_list)).getChildAt(0).findViewById(R.id.cb_state)).performClick();
		users.findViewById(R.id.btn_save).performClick();
		back(rb, users);
		steps.getChildAt(1).findViewById(R.id.cb_activity).performClick();
		((EditText) rb.findViewById(R.id.et_sign)).setText("金额有误");
		rb.findViewById(R.id.btn_rollback).performClick();
		StandIn.idle(500);
		assertEquals("请选择回退环节的办理人!", ShadowToast.getTextOfLatestToast());
		assertEquals("领导审批", lastTask(approval("220002")).get("ACTIVITY_NAME"));
		assertEquals("pending", lastTask(approval("220002")).get("STATE"));
	}

	@Test
	public void newFormAsksBeforeLeavingAndNeedsATitle() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		CollborateListActivity list = list("210001", "请假申请");
		list.findViewById(R.id.btn_add).performClick();
		CollborateAddActivity add = next(list, CollborateAddActivity.class);
		((EditText) add.findViewById(R.id.layout_doc).findViewWithTag("DAYS")).setText("2");
		add.onBackPressed();
		assertEquals("您确定要离开编辑页面吗?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(!add.isFinishing());

		((EditText) add.findViewById(R.id.coll_toptitle)).setText(" ");
		add.findViewById(R.id.btn_ok).performClick();
		CollborateDealSelectActivity select = next(add, CollborateDealSelectActivity.class);
		select.findViewById(R.id.cb_activity).performClick();
		select.findViewById(R.id.btn_save).performClick();
		back(add, select);
		assertEquals("请填写审批标题", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.store().filter("approvals", "DOC_TYPE", "00D").size());
	}

	@Test
	public void leavingAnApprovalAsksFirstAndKeepsUploadsUntilItCloses() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		CollborateDealActivity deal = pending(0);
		View form = deal.findViewById(R.id.layout_doc);
		((EditText) form.findViewWithTag("CONTRACT_NAME")).setText("2014年办公设备采购合同（修订）");
		((EditText) form.findViewWithTag("AMOUNT")).setText("");
		deal.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要离开编辑页面吗?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "采购清单.txt");
		Files.write(f.toPath(), "打印机 2台".getBytes("UTF-8"));
		deal.findViewById(R.id.btn_attach).performClick();
		deal.onContextItemSelected(new RoboMenuItem(3));
		Intent req = shadowOf(deal).getNextStartedActivity();
		FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, req).setup().get();
		shadowOf(upload).receiveResult(new Intent(upload, FileBrowserActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(FileBrowserActivity.FILE_PAHT, f.getPath()));
		StandIn.await(upload::isFinishing);
		shadowOf(deal).receiveResult(req, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		String fileId = ((FileInfo) shadowOf(upload).getResultIntent().getSerializableExtra("fileInfo")).getFileId();

		deal.onBackPressed();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.idle(100);
		assertTrue(!deal.isFinishing());
		assertTrue(server.store().find("files", "FILE_ID", fileId) != null);
		deal.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(StandIn.await(deal::isFinishing));
		assertEquals(null, server.store().find("files", "FILE_ID", fileId));
	}

	@Test
	public void approvalHandledElsewhereOrAnExpiredSessionIsRefused() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		CollborateDealActivity deal = pending(1);
		lastTask(approval("220003")).put("STATE", "handled");
		deal.findViewById(R.id.btn_sign).performClick();
		sign(deal, "同意");
		CollborateDealSelectActivity select = next(deal, CollborateDealSelectActivity.class);
		assertEquals("该记录已被办理!", ShadowToast.getTextOfLatestToast());
		back(deal, select);
		assertTrue(deal.isFinishing());

		server.store().sessions().clear();
		open(CollborateDealActivity.class, deal.getIntent());
		assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
