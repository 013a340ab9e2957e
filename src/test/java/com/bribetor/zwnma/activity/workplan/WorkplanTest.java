package com.bribetor.zwnma.activity.workplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailTest;
import com.bribetor.zwnma.activity.report.ReportListActivity;
import com.bribetor.zwnma.adapter.CustomPlanAdapter;
import com.bribetor.zwnma.client.HomeClient;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.client.WorkplanClient;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bribetor.zwnma.activity.mail.MailTest.pick;
import static com.bribetor.zwnma.activity.mail.MailTest.text;
import static org.robolectric.Shadows.shadowOf;

/** 工作计划：按箱和类型列表、写（含明细）、修改、补写规则要求的计划、查看、审核、删除、生成汇报、提交情况、评论。 */
@RunWith(RobolectricTestRunner.class)
public class WorkplanTest {

	static final String P = "ff80808145a1e6a30145a1e6a3";
	static final String WANGJG = P + "c00001", ZHANGWEI = P + "c00002";

	private StubServer server;
	private Intent main;
	/** 最近一次 open 打开的界面的 Intent */
	private Intent last;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		main = StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private WorkplanListActivity list() throws Exception {
		return list(false);
	}

	/** 主界面“助手”页的“更多应用”，模块菜单中的“工作计划”；要选批阅人时（contacts）主界面启动的通讯录同步先做完 */
	private WorkplanListActivity list(boolean contacts) throws Exception {
		MainFragment home = Robolectric.buildActivity(MainFragment.class, main).setup().get();
		StandIn.idle(1000);
		home.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		if (contacts) {
			StandIn.runContactSync();
		}
		((GridView) home.findViewById(R.id.office_grid)).performItemClick(null, 7, 7);
		StandIn.idle(300);
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().contains("工作计划")) {
				menu.performItemClick(null, i, i);
			}
		}
		return open(home, WorkplanListActivity.class, "提交时间");
	}

	private <T extends Activity> T open(Activity from, Class<T> cls, String waitFor) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		last = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), last.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, last).setup().get();
		assertTrue(StandIn.shown(a), StandIn.await(() -> StandIn.shown(a).contains(waitFor)));
		return a;
	}

	/** 底部左（我的计划）或右（收到的计划）菜单的一项 */
	private void box(WorkplanListActivity l, int button, String entry, String waitFor) throws Exception {
		l.findViewById(button).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().replace(" ", "").replace("　", "").equals(entry)) {
				items.getChildAt(i).performClick();
			}
		}
		assertTrue(StandIn.shown(l), StandIn.await(() -> StandIn.shown(l).contains(waitFor)));
	}

	/** 列表中标题为 title 的一行打开的计划详情 */
	private WorkplanViewActivity row(WorkplanListActivity l, String title, String waitFor) throws Exception {
		ListView lv = visibleList(l);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (text(lv.getChildAt(i), title) != null) {
				lv.performItemClick(lv.getChildAt(i), i, i);
			}
		}
		return open(l, WorkplanViewActivity.class, waitFor);
	}


	/** 当前页（ViewPager 第 1..7 页：全部、日 … 其他）的列表 */
	private static ListView visibleList(WorkplanListActivity l) {
		int[] ids = { R.id.workplan_list_all, R.id.workplan_list_day, R.id.workplan_list_week, R.id.workplan_list_month,
				R.id.workplan_list_ji, R.id.workplan_list_year, R.id.workplan_list_other };
		return (ListView) l.findViewById(ids[((ViewPager) l.findViewById(R.id.pager)).getCurrentItem() - 1]);
	}

	private static int rows(WorkplanListActivity l) {
		ListView lv = visibleList(l);
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}


	private Map<String, Object> plan(String title) {
		return server.store().find("plans", "PLAN_TITLE", title);
	}

	private static void toast(String text) throws Exception {
		assertTrue(ShadowToast.getTextOfLatestToast(), StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void listsByBoxAndTypeAndSearches() throws Exception {
		WorkplanListActivity l = list();
		assertEquals("已发送", ((TextView) l.findViewById(R.id.top_title)).getText().toString());
		String shown = StandIn.shown(l);
		assertTrue(shown, shown.contains("6月16日文电组工作计划") && shown.contains("已阅情况:  1/1"));
		assertEquals(1, rows(l));

		box(l, R.id.workplan_list_bottom_right_btn, "未审计划", "6月17日财务科工作计划");
		assertTrue(StandIn.shown(l).contains("计  划  人:  刘洋"));
		l.findViewById(R.id.workplan_list_txt_all).performClick();
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("7月份工作计划") && rows(l) == 3));
		shadowOf(l).setCurrentFocus(l.findViewById(R.id.search_edit));
		type(l, R.id.search_edit, "财务");
		l.findViewById(R.id.btn_start_search).performClick();
		assertTrue(StandIn.await(() -> rows(l) == 1));
	}

	@Test
	public void writesAndSendsANewPlan() throws Exception {
		WorkplanListActivity l = list(true);
		l.findViewById(R.id.top_btn_opt).performClick();
		WorkplanAddActivity add = open(l, WorkplanAddActivity.class, "日计划");
		Intent toAdd = last;
		type(add, R.id.workplan_title, "6月19日文电组工作计划");
		type(add, R.id.workplan_content, "公文交换\n台账整理");
		add.findViewById(R.id.py_user).performClick();
		pick(add, "王建国", "秘书科");
		assertEquals("王建国", ((EditText) add.findViewById(R.id.py_user)).getText().toString());
		add.findViewById(R.id.workplan_add_save).performClick();
		toast("发送计划成功!");

		Map<String, Object> p = plan("6月19日文电组工作计划");
		assertEquals("00A", p.get("STATE"));
		assertEquals(List.of(WANGJG), p.get("PY_IDS"));
		assertEquals("公文交换\n台账整理", p.get("PLAN_CONTENT"));
		shadowOf(l).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("6月19日文电组工作计划")));
	}

	@Test
	public void editsADraftAndSendsIt() throws Exception {
		WorkplanListActivity l = list();
		box(l, R.id.workplan_list_bottom_left_btn, "草稿箱", "6月18日文电组工作计划");
		WorkplanViewActivity view = row(l, "6月18日文电组工作计划", "上午：核对发文编号。");
		Intent toView = last;
		view.findViewById(R.id.btn_edit).performClick();
		WorkplanAddActivity add = open(view, WorkplanAddActivity.class, "6月18日文电组工作计划");
		assertEquals("编辑计划", ((TextView) add.findViewById(R.id.top_title)).getText().toString());
		assertEquals("王建国", ((EditText) add.findViewById(R.id.py_user)).getText().toString());
		assertTrue(StandIn.shown(add).contains("发文编号清单.txt"));
		type(add, R.id.workplan_content, "上午：核对发文编号。下午：公文交换。");
		add.findViewById(R.id.workplan_add_save).performClick();
		toast("发送计划成功!");
		Map<String, Object> p = plan("6月18日文电组工作计划");
		assertEquals("00A", p.get("STATE"));
		assertEquals("上午：核对发文编号。下午：公文交换。", p.get("PLAN_CONTENT"));
		assertEquals(P + "e6a002", p.get("OBJECT_ID"));

		shadowOf(view).receiveResult(last, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		shadowOf(l).receiveResult(toView, Activity.RESULT_OK, shadowOf(view).getResultIntent());
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("6月18日文电组工作计划")));
		assertEquals("已发送", ((TextView) l.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void writesAPlanARuleAsksFor() throws Exception {
		WorkplanListActivity l = list();
		l.findViewById(R.id.top_btn_opt).performClick();
		WorkplanAddActivity add = open(l, WorkplanAddActivity.class, "您有未写的计划");
		add.findViewById(R.id.workplan_add_not_write_txt).performClick();
		WorkplanNotWriteActivity pickOne = open(add, WorkplanNotWriteActivity.class, "每周工作计划  (王建国要求你写的计划)");
		Intent toPick = last;
		ListView lv = (ListView) pickOne.findViewById(R.id.new_listview);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(add).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pickOne).getResultIntent());
		assertTrue(StandIn.await(() -> ((EditText) add.findViewById(R.id.workplan_title)).getText().toString().equals("每周工作计划")));
		assertEquals("王建国", ((EditText) add.findViewById(R.id.py_user)).getText().toString());
		assertFalse(add.findViewById(R.id.py_user).isEnabled());
		type(add, R.id.workplan_content, "本周完成半年收文统计。");
		add.findViewById(R.id.workplan_add_save).performClick();
		toast("发送计划成功!");

		Map<String, Object> p = plan("每周工作计划");
		assertEquals("00A", p.get("STATE"));
		assertEquals(P + "e50001", p.get("RULE_ID"));
		assertEquals("本周完成半年收文统计。", p.get("PLAN_CONTENT"));
	}

	@Test
	public void addsAndEditsDetailRows() throws Exception {
		WorkplanListActivity l = list(true);
		l.findViewById(R.id.top_btn_opt).performClick();
		WorkplanAddActivity add = open(l, WorkplanAddActivity.class, "日计划");
		add.findViewById(R.id.workplan_add_sub_add).performClick();
		WorkplanAddPlanDetailActivity d = open(add, WorkplanAddPlanDetailActivity.class, "");
		type(d, R.id.workplan_add_detail, "收文登记");
		d.findViewById(R.id.workplan_add_detail_btn_ok).performClick();
		shadowOf(add).receiveResult(last, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertTrue(StandIn.shown(add).contains("(该计划明细未填写完整)"));
		text(add.getWindow().getDecorView(), "点击编辑计划明细信息").performClick();
		d = open(add, WorkplanAddPlanDetailActivity.class, "收文登记");
		type(d, R.id.workplan_target, "当日件当日登记");
		d.findViewById(R.id.workplan_add_detail_btn_ok).performClick();
		shadowOf(add).receiveResult(last, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertFalse(StandIn.shown(add).contains("未填写完整"));

		type(add, R.id.workplan_title, "明细计划");
		type(add, R.id.workplan_content, "见明细");
		add.findViewById(R.id.py_user).performClick();
		pick(add, "王建国", "秘书科");
		add.findViewById(R.id.workplan_add_drafts).performClick();
		toast("暂存计划成功!");
		assertEquals(List.of(Map.of("PLAN_DETAIL", "收文登记", "PLAN_TARGET", "当日件当日登记")), plan("明细计划").get("DETAILS"));
	}

	@Test
	public void viewsAPlanWithItsDetailsAndAttachment() throws Exception {
		WorkplanViewActivity view = row(list(), "6月16日文电组工作计划", "文电组值班表.txt");
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("张伟  于2014-06-16 08:40:00提交") && shown.contains("王建国")
				&& shown.contains("上午公文交换") && shown.contains("上午完成") && shown.contains("生成汇报"));
		assertFalse(shown.contains("审阅"));
	}

	@Test
	public void reviewsAReceivedPlan() throws Exception {
		WorkplanListActivity l = list();
		box(l, R.id.workplan_list_bottom_right_btn, "未审计划", "6月17日财务科工作计划");
		l.findViewById(R.id.workplan_list_txt_week).performClick();
		StandIn.await(() -> StandIn.shown(l).contains("李娜第25周工作计划"));
		WorkplanViewActivity view = row(l, "李娜第25周工作计划", "汛期值班表报送");
		view.findViewById(R.id.btn_examine).performClick();
		toast("计划审核成功!");
		assertTrue(Store.items(plan("李娜第25周工作计划"), "READ_IDS").contains(ZHANGWEI));
		assertTrue(view.isFinishing());
	}

	@Test
	public void deletesADraft() throws Exception {
		WorkplanListActivity l = list();
		box(l, R.id.workplan_list_bottom_left_btn, "草稿箱", "6月18日文电组工作计划");
		WorkplanViewActivity view = row(l, "6月18日文电组工作计划", "上午：核对发文编号。");
		view.findViewById(R.id.btn_delete).performClick();
		MailTest.confirm();
		StandIn.await(view::isFinishing);
		assertNull(plan("6月18日文电组工作计划"));
		assertEquals("00B", shadowOf(view).getResultIntent().getStringExtra("subType"));
	}

	@Test
	public void makesASummaryReportFromAPlanAndOpensTheReportDrafts() throws Exception {
		WorkplanViewActivity view = row(list(), "6月16日文电组工作计划", "文电组值班表.txt");
		view.findViewById(R.id.btn_add_report).performClick();
		StandIn.await(view::isFinishing);
		Map<String, Object> r = server.store().find("reports", "REPORT_TITLE", "6月16日文电组工作计划");
		assertEquals("1", r.get("STATE"));
		assertEquals("0", r.get("REPORT_TYPE"));
		assertEquals(List.of(WANGJG), r.get("PY_IDS"));
		assertEquals(List.of(Map.of("REPORT_DETAIL", "公文交换", "REPORT_TARGET", "上午完成")), r.get("DETAILS"));

		ReportListActivity drafts = open(view, ReportListActivity.class, "6月16日文电组工作计划");
		assertEquals("草稿箱", ((TextView) drafts.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void showsWhoHasAndHasNotSubmittedARequiredPlan() throws Exception {
		WorkplanListActivity l = list();
		box(l, R.id.workplan_list_bottom_right_btn, "未提交计划", "未提交计划");
		toast("无计划信息");
		l.findViewById(R.id.workplan_list_txt_month).performClick();
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("未提交数:  1/2")));
		WorkplanViewActivity view = row(l, "7月份工作计划", "2014-06-30");
		assertEquals("李娜", ((TextView) view.findViewById(R.id.workplan_view_finisher)).getText().toString());
		assertEquals("刘洋", ((TextView) view.findViewById(R.id.workplan_view_unfinisher)).getText().toString());
	}

	@Test
	public void commentsOnAReviewedPlan() throws Exception {
		WorkplanListActivity l = list();
		box(l, R.id.workplan_list_bottom_right_btn, "已审计划", "已审计划");
		toast("无计划信息");
		l.findViewById(R.id.workplan_list_txt_month).performClick();
		StandIn.await(() -> StandIn.shown(l).contains("秘书科6月份工作计划"));
		WorkplanViewActivity view = row(l, "秘书科6月份工作计划", "区长办公会会务保障");
		view.findViewById(R.id.btn_reply).performClick();
		WorkplanCommentListActivity comments = open(view, WorkplanCommentListActivity.class, "收到，文电组按计划配合。");
		comments.findViewById(R.id.top_btn_opt).performClick();
		WorkplanCommentAddActivity add = open(comments, WorkplanCommentAddActivity.class, "");
		Intent toAdd = last;
		type(add, R.id.workplan_comment_add_msg, "会务名单周三前报我。");
		add.forClick(add.findViewById(R.id.workplan_comment_add_btn));
		toast("提交评论成功!");
		for (int i = 0; i < 10; i++) {
			Store.items(plan("秘书科6月份工作计划"), "COMMENTS").add(Store.row("USER_ID", WANGJG, "COM_TIME", "2014-06-03 10:0" + i + ":00", "COM_CONTENT", "意见" + i));
		}
		shadowOf(comments).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(StandIn.await(() -> StandIn.shown(comments).contains("会务名单周三前报我。")));
		ListView lv = (ListView) comments.findViewById(R.id.workplan_comment_list);
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(StandIn.shown(comments), StandIn.await(() -> StandIn.shown(comments).contains("意见9")));
	}

	/** 首页计划栏目（CustomPlanAdapter，数据来自首页接口）：栏目标题打开该箱的列表，条目打开计划详情 */
	@Test
	public void homeCardsOpenTheBoxAndThePlan() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, List<Map<String, Object>>>> modules = new HomeClient().getListByType("plan", "").getList2("MODULECONTENT");
		View card = new CustomPlanAdapter(host, modules).getView(0, null, null);
		assertEquals("未审计划", text(card, "未审计划").getText().toString());
		View row = text(card, "李娜第25周工作计划");
		while (row.getId() != R.id.nma_main_home_item_content1_ll) {
			row = (View) row.getParent();
		}
		row.performClick();
		WorkplanViewActivity view = open(host, WorkplanViewActivity.class, "汛期值班表报送");
		assertTrue(StandIn.shown(view).contains("审阅"));
		card.findViewById(R.id.nma_main_home_item_title_ll).performClick();
		assertEquals("00C", shadowOf(host).getNextStartedActivity().getStringExtra("subType"));
	}

	@Test
	public void refusesAPlanWithoutReviewerSendsTheWeekPeriodAndAsksBeforeDroppingInput() throws Exception {
		WorkplanListActivity l = list(true);
		l.findViewById(R.id.workplan_list_txt_month).performClick();
		toast("无计划信息");
		l.findViewById(R.id.workplan_list_txt_week).performClick();
		l.findViewById(R.id.top_btn_opt).performClick();
		WorkplanAddActivity add = open(l, WorkplanAddActivity.class, "周计划");
		type(add, R.id.workplan_title, "周计划");
		add.onBackPressed();
		assertFalse(add.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		ShadowAlertDialog.getLatestDialog().dismiss();

		type(add, R.id.workplan_content, "内容");
		add.findViewById(R.id.workplan_add_save).performClick();
		toast("计划批阅人不能为空！");
		assertNull(plan("周计划"));
		add.findViewById(R.id.py_user).performClick();
		pick(add, "王建国", "秘书科");
		add.findViewById(R.id.workplan_add_drafts).performClick();
		toast("暂存计划成功!");
		String period = new WorkplanClient().getWeek().get(0).values().iterator().next();
		assertEquals(period, plan("周计划").get("START_TIME") + " " + plan("周计划").get("END_TIME"));
	}

	@Test
	public void pagesLongListsAndShowsTheServersRefusal() throws Exception {
		for (int i = 0; i < 12; i++) {
			server.store().list("plans").add(Store.row("PLAN_ID", "x" + i, "USER_ID", ZHANGWEI, "STATE", "00A",
					"PLAN_TITLE", "日计划" + i, "PLAN_TYPE", "00A", "SUB_TIME", "2014-07-01 10:" + (10 + i) + ":00"));
		}
		WorkplanListActivity l = list();
		assertEquals(10, rows(l));
		ListView lv = visibleList(l);
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(StandIn.await(() -> rows(l) == 13));

		box(l, R.id.workplan_list_bottom_left_btn, "草稿箱", "6月18日文电组工作计划");
		WorkplanViewActivity view = row(l, "6月18日文电组工作计划", "上午：核对发文编号。");
		server.store().list("plans").remove(plan("6月18日文电组工作计划"));
		view.findViewById(R.id.btn_delete).performClick();
		MailTest.confirm();
		toast("计划不存在或已被删除");
		assertFalse(view.isFinishing());
	}
}
