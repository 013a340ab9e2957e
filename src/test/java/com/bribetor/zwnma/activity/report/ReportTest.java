package com.bribetor.zwnma.activity.report;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailTest;
import com.bribetor.zwnma.adapter.CustomReportAdapter;
import com.bribetor.zwnma.client.HomeClient;
import com.bribetor.zwnma.client.ReportClient;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.domain.ReportListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** 工作汇报：按箱和类型列表、写、改草稿、补写规则要求的汇报、查看、审阅、删除、提交情况、评论、明细。 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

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

	/** 主界面“助手”页的“更多应用”，模块菜单中的“工作汇报”；主界面启动的通讯录同步先做完（选审阅人要用） */
	private ReportListActivity list() throws Exception {
		MainFragment home = Robolectric.buildActivity(MainFragment.class, main).setup().get();
		StandIn.idle(1000);
		home.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		StandIn.runContactSync();
		((GridView) home.findViewById(R.id.office_grid)).performItemClick(null, 7, 7);
		StandIn.idle(300);
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().contains("工作汇报")) {
				menu.performItemClick(null, i, i);
			}
		}
		ReportListActivity l = open(home, ReportListActivity.class, "提交时间");
		StandIn.idle(500);
		return l;
	}

	private <T extends Activity> T open(Activity from, Class<T> cls, String waitFor) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		last = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), last.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, last).setup().get();
		StandIn.await(() -> StandIn.shown(a).contains(waitFor));
		return a;
	}

	/** 底部左（我的汇报）或右（收到的汇报）菜单的一项 */
	private void box(ReportListActivity l, int button, String entry, String waitFor) throws Exception {
		l.findViewById(button).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().replace(" ", "").replace("　", "").equals(entry)) {
				items.getChildAt(i).performClick();
			}
		}
		assertTrue(StandIn.shown(l), StandIn.await(() -> StandIn.shown(l).contains(waitFor)));
		StandIn.idle(500); // 列表的加载做完再点下一处
	}

	/** 当前列表中标题为 title 的行的位置，没有时 -1 */
	private static int position(ReportListActivity l, String title) {
		ListView lv = visibleList(l);
		for (int i = 0; lv.getAdapter() != null && i < rows(l); i++) {
			if (((ReportListInfo) lv.getAdapter().getItem(i)).getReportTitle().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	/** 点列表中标题为 title 的行，打开汇报详情 */
	private ReportViewActivity row(ReportListActivity l, String title, String waitFor) throws Exception {
		assertTrue(StandIn.await(() -> position(l, title) >= 0));
		int i = position(l, title);
		visibleList(l).performItemClick(null, i, i);
		return open(l, ReportViewActivity.class, waitFor);
	}


	/** 当前页（ViewPager 的页 1..7 即 全部、日 … 其他）的列表 */
	private static ListView visibleList(ReportListActivity l) {
		int[] ids = { R.id.report_list_all, R.id.report_list_day, R.id.report_list_week, R.id.report_list_month,
				R.id.report_list_ji, R.id.report_list_year, R.id.report_list_other };
		return (ListView) l.findViewById(ids[((ViewPager) l.findViewById(R.id.pager)).getCurrentItem() - 1]);
	}

	/** 点可见的 id */
	private static void tap(Activity a, int id) {
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
	}

	private static int rows(ReportListActivity l) {
		ListView lv = visibleList(l);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static void type(Activity a, int id, String text) {
		shadowOf(a).setCurrentFocus(a.findViewById(id));
		((EditText) a.findViewById(id)).setText(text);
	}


	private Map<String, Object> report(String title) {
		return server.store().find("reports", "REPORT_TITLE", title);
	}

	private static void toast(String text) throws Exception {
		assertTrue(ShadowToast.getTextOfLatestToast(), StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void listsByBoxAndTypeAndSearches() throws Exception {
		ReportListActivity l = list();
		assertEquals("已发送", ((TextView) l.findViewById(R.id.top_title)).getText().toString());
		String shown = StandIn.shown(l);
		assertTrue(shown, shown.contains("6月13日文电组工作日报") && shown.contains("已阅情况:  1/2"));

		box(l, R.id.report_list_bottom_right_btn, "未审阅汇报", "6月16日财务科工作日报");
		assertTrue(StandIn.shown(l).contains("汇  报  人:  刘洋"));
		tap(l, R.id.report_list_txt_all);
		assertTrue(StandIn.await(() -> rows(l) == 3 && position(l, "李娜第24周工作汇报") >= 0));
		type(l, R.id.search_edit, "财务");
		tap(l, R.id.btn_start_search);
		assertTrue(StandIn.await(() -> rows(l) == 1));
	}

	@Test
	public void writesAndSubmitsANewReport() throws Exception {
		ReportListActivity l = list();
		tap(l, R.id.top_btn_opt);
		ReportAddActivity add = open(l, ReportAddActivity.class, "日汇报");
		Intent toAdd = last;
		assertFalse(add.findViewById(R.id.report_add_sub_add).isShown()); // 不能手工添加明细
		type(add, R.id.report_title, "6月18日文电组工作日报");
		type(add, R.id.report_content, "完成公文交换\n整理台账");
		tap(add, R.id.py_user);
		pick(add, "王建国", "秘书科");
		assertEquals("王建国", ((EditText) add.findViewById(R.id.py_user)).getText().toString());
		tap(add, R.id.report_add_save);
		toast("发送汇报成功!");

		Map<String, Object> r = report("6月18日文电组工作日报");
		assertEquals("0", r.get("STATE"));
		assertEquals(List.of(WANGJG), r.get("PY_IDS"));
		assertEquals("完成公文交换<br/>整理台账", r.get("REPORT_CONTENT"));
		shadowOf(l).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("6月18日文电组工作日报")));
	}

	@Test
	public void editsADraftAndSubmitsIt() throws Exception {
		ReportListActivity l = list();
		box(l, R.id.report_list_bottom_left_btn, "草稿箱", "6月17日文电组工作日报");
		ReportViewActivity view = row(l, "6月17日文电组工作日报", "上午：公文交换。");
		Intent toView = last;
		tap(view, R.id.btn_edit);
		ReportAddActivity add = open(view, ReportAddActivity.class, "6月17日文电组工作日报");
		assertEquals("编辑汇报", ((TextView) add.findViewById(R.id.top_title)).getText().toString());
		assertEquals("王建国", ((EditText) add.findViewById(R.id.py_user)).getText().toString());
		type(add, R.id.report_content, "上午：公文交换。下午：台账整理。");
		tap(add, R.id.report_add_save);
		toast("发送汇报成功!");
		Map<String, Object> r = report("6月17日文电组工作日报");
		assertEquals("0", r.get("STATE"));
		assertEquals("上午：公文交换。下午：台账整理。", r.get("REPORT_CONTENT"));

		shadowOf(view).receiveResult(last, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		shadowOf(l).receiveResult(toView, Activity.RESULT_OK, shadowOf(view).getResultIntent());
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("6月17日文电组工作日报")));
		assertEquals("已发送", ((TextView) l.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void writesAReportARuleAsksFor() throws Exception {
		ReportListActivity l = list();
		tap(l, R.id.top_btn_opt);
		ReportAddActivity add = open(l, ReportAddActivity.class, "您有未写的汇报");
		tap(add, R.id.report_add_not_write_txt);
		ReportNotWriteActivity pickOne = open(add, ReportNotWriteActivity.class, "每周工作汇报  (王建国要求你写的汇报)");
		Intent toPick = last;
		ListView lv = (ListView) pickOne.findViewById(R.id.new_listview);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(add).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pickOne).getResultIntent());
		assertTrue(StandIn.await(() -> ((EditText) add.findViewById(R.id.report_title)).getText().toString().equals("每周工作汇报")));
		assertEquals("王建国", ((EditText) add.findViewById(R.id.py_user)).getText().toString());
		assertFalse(add.findViewById(R.id.py_user).isEnabled());
		type(add, R.id.report_content, "本周完成收文登记40件。");
		tap(add, R.id.report_add_save);
		toast("发送汇报成功!");

		Map<String, Object> r = report("每周工作汇报");
		assertEquals("0", r.get("STATE"));
		assertEquals(P + "d80001", r.get("RULE_ID"));
		assertEquals("2014年6月第4周 06月15日-06月21日", r.get("DISPLAY_TIME"));
	}

	@Test
	public void viewsAndReviewsAReceivedReport() throws Exception {
		ReportListActivity l = list();
		box(l, R.id.report_list_bottom_right_btn, "未审阅汇报", "6月16日财务科工作日报");
		tap(l, R.id.report_list_txt_week);
		StandIn.await(() -> StandIn.shown(l).contains("李娜第24周工作汇报"));
		ReportViewActivity view = row(l, "李娜第24周工作汇报", "第24周工作明细.txt");
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("李娜  于2014-06-14 17:30:00提交") && shown.contains("收文登记46件")
				&& shown.contains("当日件当日登记") && shown.contains("审阅"));
		assertFalse(view.findViewById(R.id.btn_reply).isShown()); // 未审阅的汇报只能审阅
		tap(view, R.id.btn_examine);
		toast("汇报审阅成功!");
		assertTrue(Store.items(report("李娜第24周工作汇报"), "READ_IDS").contains(ZHANGWEI));
		assertTrue(view.isFinishing());
	}

	@Test
	public void deletesADraft() throws Exception {
		ReportListActivity l = list();
		box(l, R.id.report_list_bottom_left_btn, "草稿箱", "6月17日文电组工作日报");
		ReportViewActivity view = row(l, "6月17日文电组工作日报", "上午：公文交换。");
		tap(view, R.id.btn_delete);
		MailTest.confirm();
		toast("汇报删除成功!");
		assertNull(report("6月17日文电组工作日报"));
	}

	@Test
	public void showsWhoHasAndHasNotSubmittedARequiredReport() throws Exception {
		ReportListActivity l = list();
		box(l, R.id.report_list_bottom_right_btn, "未提交汇报", "未提交汇报");
		tap(l, R.id.report_list_txt_month);
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("未提交数:  1/2")));
		ReportViewActivity view = row(l, "6月份工作月报", "2014-07-05");
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("李娜") && shown.contains("刘洋"));
		assertEquals("李娜", ((TextView) view.findViewById(R.id.report_view_finisher)).getText().toString());
		assertEquals("刘洋", ((TextView) view.findViewById(R.id.report_view_unfinisher)).getText().toString());
	}

	/** 汇报的评论列表（详情页“评论”打开的那一屏；未审阅的汇报不显示“评论”） */
	@Test
	public void commentsOnAReceivedReport() throws Exception {
		ReportCommentListActivity comments = Robolectric.buildActivity(ReportCommentListActivity.class,
				new Intent().putExtra("id", Store.str(report("6月16日财务科工作日报"), "REPORT_ID"))).setup().get();
		StandIn.await(() -> StandIn.shown(comments).contains("评论列表"));
		tap(comments, R.id.top_btn_opt);
		ReportCommentAddActivity add = open(comments, ReportCommentAddActivity.class, "");
		Intent toAdd = last;
		type(add, R.id.report_comment_add_msg, "预算分析请下周三前报我。");
		add.forClick(add.findViewById(R.id.report_comment_add_btn));
		toast("提交评论成功!");
		for (int i = 0; i < 11; i++) {
			Store.items(report("6月16日财务科工作日报"), "COMMENTS").add(Store.row("USER_ID", WANGJG, "COM_TIME", "2014-06-17 10:" + (10 + i) + ":00", "COM_CONTENT", "意见" + i));
		}
		shadowOf(comments).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(StandIn.await(() -> StandIn.shown(comments).contains("预算分析请下周三前报我。")));
		assertTrue(StandIn.shown(comments).contains("张伟"));
		ListView lv = (ListView) comments.findViewById(R.id.report_comment_list);
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(StandIn.shown(comments), StandIn.await(() -> StandIn.shown(comments).contains("意见10")));
	}

	/** 首页汇报栏目（CustomReportAdapter，数据来自首页接口）：栏目标题打开该箱的列表，条目打开汇报详情 */
	@Test
	public void homeCardsOpenTheBoxAndTheReport() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, List<Map<String, Object>>>> modules = new HomeClient().getListByType("report", "").getList2("MODULECONTENT");
		View card = new CustomReportAdapter(host, modules).getView(0, null, null);
		assertEquals("未审阅汇报", text(card, "未审阅汇报").getText().toString());
		View row = text(card, "李娜第24周工作汇报");
		while (row.getId() != R.id.nma_main_home_item_content1_ll) {
			row = (View) row.getParent();
		}
		row.performClick();
		ReportViewActivity view = open(host, ReportViewActivity.class, "第24周工作明细.txt");
		assertTrue(view.findViewById(R.id.btn_examine).isShown());
		card.findViewById(R.id.nma_main_home_item_title_ll).performClick();
		Intent box = shadowOf(host).getNextStartedActivity();
		assertEquals("00C", box.getStringExtra("subType"));
		assertEquals("0", box.getStringExtra("planType"));
	}

	@Test
	public void refusesAReportWithoutReviewerAndSendsThePeriodOfAMonthReport() throws Exception {
		ReportListActivity l = list();
		tap(l, R.id.report_list_txt_month);
		toast("无汇报信息");
		tap(l, R.id.top_btn_opt);
		ReportAddActivity add = open(l, ReportAddActivity.class, "月汇报");
		type(add, R.id.report_title, "月报");
		type(add, R.id.report_content, "内容");
		tap(add, R.id.report_add_save);
		toast("汇报审核人不能为空！");
		assertNull(report("月报"));
		tap(add, R.id.py_user);
		pick(add, "王建国", "秘书科");
		tap(add, R.id.report_add_drafts);
		toast("暂存汇报成功!");
		String period = new ReportClient().getMonth().get(0).values().iterator().next();
		assertEquals(period, report("月报").get("START_TIME") + " " + report("月报").get("END_TIME"));
	}

	@Test
	public void editingAWeekDraftKeepsItsWeek() throws Exception {
		ReportListActivity l = list();
		tap(l, R.id.top_btn_opt);
		ReportAddActivity add = open(l, ReportAddActivity.class, "日汇报");
		Intent toAdd = last;
		((Spinner) add.findViewById(R.id.report_type_spinner)).setSelection(1); // 周汇报
		StandIn.idle(300);
		((Spinner) add.findViewById(R.id.report_display_spinner)).setSelection(0); // 上周
		StandIn.idle(300);
		String week = ((TextView) add.findViewById(R.id.report_display_time)).getText().toString();
		assertEquals(new ReportClient().getWeek().get(1).keySet().iterator().next(), week);
		type(add, R.id.report_title, "上周工作汇报");
		type(add, R.id.report_content, "内容");
		tap(add, R.id.py_user);
		pick(add, "王建国", "秘书科");
		tap(add, R.id.report_add_drafts);
		toast("暂存汇报成功!");
		assertEquals(week, report("上周工作汇报").get("DISPLAY_TIME"));

		shadowOf(l).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent()); // back to the drafts
		assertTrue(StandIn.shown(l), StandIn.await(() -> StandIn.shown(l).contains("上周工作汇报")));
		ReportViewActivity view = row(l, "上周工作汇报", "内容");
		tap(view, R.id.btn_edit);
		ReportAddActivity edit = open(view, ReportAddActivity.class, "上周工作汇报");
		StandIn.idle(500);
		assertEquals(week, ((TextView) edit.findViewById(R.id.report_display_time)).getText().toString());
		ShadowToast.reset();
		tap(edit, R.id.report_add_drafts);
		toast("暂存汇报成功!");
		assertEquals(week, report("上周工作汇报").get("DISPLAY_TIME"));
	}

	@Test
	public void pagesLongListsAndShowsTheServersRefusal() throws Exception {
		for (int i = 0; i < 12; i++) {
			server.store().list("reports").add(Store.row("REPORT_ID", "x" + i, "USER_ID", ZHANGWEI, "STATE", "0",
					"REPORT_TITLE", "日报" + i, "REPORT_TYPE", "0", "SUB_TIME", "2014-07-01 10:" + (10 + i) + ":00"));
			server.store().list("reportRules").add(Store.row("RULE_ID", "r" + i, "USER_ID", WANGJG, "REPORT_TITLE", "规则" + i,
					"USER_IDS", new ArrayList<Object>(List.of(ZHANGWEI))));
		}
		ReportListActivity l = list();
		assertEquals(10, rows(l));
		ListView lv = visibleList(l);
		lv.performItemClick(null, 10, 10); // the loading footer opens nothing
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(StandIn.await(() -> rows(l) == 13));

		tap(l, R.id.top_btn_opt);
		ReportAddActivity add = open(l, ReportAddActivity.class, "您有未写的汇报");
		tap(add, R.id.report_add_not_write_txt);
		ReportNotWriteActivity asked = open(add, ReportNotWriteActivity.class, "每周工作汇报");
		ListView lv2 = (ListView) asked.findViewById(R.id.new_listview);
		lv2.setSelection(lv2.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv2).getOnScrollListener().onScrollStateChanged(lv2, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(StandIn.await(() -> lv2.getAdapter().getCount() == 13));

		box(l, R.id.report_list_bottom_left_btn, "草稿箱", "6月17日文电组工作日报");
		ReportViewActivity view = row(l, "6月17日文电组工作日报", "上午：公文交换。");
		server.store().list("reports").remove(report("6月17日文电组工作日报"));
		tap(view, R.id.btn_delete);
		MailTest.confirm();
		toast("汇报不存在或已被删除");
		assertFalse(view.isFinishing());
	}
}
