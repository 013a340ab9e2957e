package com.bribetor.zwnma.activity.mission;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.CustomMissionAdapter;
import com.bribetor.zwnma.client.HomeClient;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.MissionListInfo;

import java.time.LocalDate;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务：列表、暂存任务的删除、新建与分配、草稿修改、分解与子任务、查看、提交进度、验收、撤销、进度记录和评论。 */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {

	static final String P = "ff80808145a1e6a30145a1e6a3";
	static final String ZHANGWEI = P + "c00002", LINA = P + "c00003", LIUYANG = P + "c00004";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	static String task(int n) {
		return P + String.format("d1%04d", n);
	}

	private Map<String, Object> row(String id) {
		return server.store().find("tasks", "TASK_ID", id);
	}

	/** 模块菜单“任务”打开的列表（不带参数），等第一页载入 */
	private static MissionListActivity list() throws Exception {
		MissionListActivity l = Robolectric.buildActivity(MissionListActivity.class).setup().get();
		StandIn.await(() -> ((ListView) l.findViewById(R.id.new_listview)).getAdapter() != null);
		return l;
	}

	/** 列表各行的“标题:状态” */
	private static String titles(MissionListActivity l) {
		String res = "";
		for (int i = 0; i < rows(l); i++) {
			MissionListInfo m = (MissionListInfo) ((ListView) l.findViewById(R.id.new_listview)).getItemAtPosition(i);
			res += m.getTitle() + ":" + m.getState() + "\n";
		}
		return res;
	}

	/** 编辑页第 row 个子任务行的第 part 个部件：0 标题，1 删除图标，2 撤销图标 */
	private static View sub(MissionAddActivity a, int row, int part) {
		ViewGroup subs = a.findViewById(R.id.mission_add_sub_whole_ll);
		return ((ViewGroup) ((ViewGroup) subs.getChildAt(row)).getChildAt(0)).getChildAt(part);
	}

	private static int rows(MissionListActivity l) {
		ListView lv = l.findViewById(R.id.new_listview);
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** 点开按钮 button 的弹出菜单，点其中的 entry（菜单文字中的空格不计） */
	private static void menu(Activity a, int button, String entry) {
		a.findViewById(button).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().replace(" ", "").equals(entry)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	/** 点开列表中标题为 title 的行，回它打开的界面（载入后） */
	private static <T extends Activity> T open(MissionListActivity l, String title, Class<T> cls) throws Exception {
		int i = 0;
		while (!titles(l).split("\n")[i].startsWith(title + ":")) {
			i++;
		}
		shadowOf((ListView) l.findViewById(R.id.new_listview)).performItemClick(i);
		return started(l, cls, title);
	}

	/** from 启动的下一屏，等它显示 waitFor */
	private static <T extends Activity> T started(Activity from, Class<T> cls, String waitFor) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		assertTrue(StandIn.shown(a), StandIn.await(() -> StandIn.shown(a).contains(waitFor)));
		return a;
	}

	private static MissionAddActivity edit(String id, String state) {
		return Robolectric.buildActivity(MissionAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MissionAddActivity.class).putExtra("id", id).putExtra("type", "00A").putExtra("missionState", state)).setup().get();
	}

	private static MissionViewActivity view(String id, String type) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MissionViewActivity.class).putExtra("id", id)
				.putExtra("type", type).putExtra("missionState", "未完成");
		MissionViewActivity v = Robolectric.buildActivity(MissionViewActivity.class, i).setup().get();
		StandIn.await(() -> ((TextView) v.findViewById(R.id.mission_view_title)).getText().length() > 0);
		return v;
	}

	/** 点了选人的输入框：通讯录选择页选中 idNames 中的人（放在 Cache 中）并以 RESULT_OK 返回 */
	private static void pick(Activity a, int field, String... idNames) throws Exception {
		a.findViewById(field).performClick();
		Map<String, ContactNew> sel = new LinkedHashMap<String, ContactNew>();
		for (int i = 0; i < idNames.length; i += 2) {
			sel.put(idNames[i], new ContactNew(1, Cache.ORG_ID, idNames[i], "", idNames[i + 1], ""));
		}
		Cache.conPersonNewSel.clear();
		Cache.conPersonNewSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) sel);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		StandIn.idle(300);
	}

	/** 把 child 的结果交回启动它的 parent */
	private static void back(Activity child, Activity parent) throws Exception {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		StandIn.idle(300);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void ok() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(50);
	}

	private static String toast() throws Exception {
		StandIn.idle(300);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsPageSearchAndSwitchCategories() throws Exception {
		MissionListActivity l = list();
		assertEquals(10, rows(l));
		String shown = StandIn.shown(l);
		assertTrue(shown, shown.contains("标题:整理上半年收文台账") && shown.contains("进度: 40%") && shown.contains("优先级: 高"));
		ListView lv = l.findViewById(R.id.new_listview);
		lv.setSelection(lv.getCount() - 1); // 选到列表底部，载入下一页
		assertTrue(StandIn.await(() -> rows(l) == 11));

		l.findViewById(R.id.top_btn_search).performClick();
		type(l, R.id.search_edit, "收文");
		shadowOf(l).setCurrentFocus(l.findViewById(R.id.search_edit));
		l.findViewById(R.id.btn_start_search).performClick();
		assertTrue(StandIn.await(() -> rows(l) == 1));

		menu(l, R.id.mission_list_top_panel_btn, "我分配的");
		assertTrue(StandIn.await(() -> rows(l) == 4));
		assertEquals("整理5月份收文台账:未完成\n核对办公用品库存:未完成\n编制6月份会议纪要汇编:已完成\n修订公文处理细则:已完成\n", titles(l));
		menu(l, R.id.mission_list_top_panel_btn, "已撤销的");
		assertTrue(StandIn.await(() -> StandIn.shown(l).contains("采购打印耗材")));
		assertTrue(StandIn.shown(l).contains("进度: --"));
	}

	@Test
	public void deletesCheckedStagedTasks() throws Exception {
		MissionListActivity l = list();
		menu(l, R.id.mission_list_top_panel_btn, "暂存任务");
		assertTrue(StandIn.await(() -> rows(l) == 2));
		l.findViewById(R.id.mission_list_bottom_panel_del).performClick();
		l.findViewById(R.id.mission_list_bottom_panel_all).performClick();
		l.findViewById(R.id.mission_list_bottom_panel_submit).performClick();
		ok();
		assertTrue(StandIn.await(() -> "暂存任务暂无数据".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(ShadowToast.showedToast("删除任务成功!"));
		assertTrue(server.store().filter("tasks", "STATE", "00A").isEmpty());
	}

	@Test
	public void createsAndAssignsATask() throws Exception {
		MissionListActivity l = list();
		l.findViewById(R.id.mission_list_bottom_panel_add).performClick();
		MissionAddActivity add = started(l, MissionAddActivity.class, "任务新增");
		type(add, R.id.mission_add_title, "整理档案室借阅登记");
		type(add, R.id.mission_add_start_date, LocalDate.now().plusDays(1).toString());
		type(add, R.id.mission_add_end_date, LocalDate.now().plusDays(7).toString());
		type(add, R.id.mission_add_describe, "逐条核对借阅记录");
		pick(add, R.id.mission_add_executer, LINA, "李娜");
		pick(add, R.id.mission_add_sharer, LIUYANG, "刘洋");
		add.findViewById(R.id.mission_add_bottom_submit).performClick();
		assertEquals("分配任务成功!", toast());
		Map<String, Object> t = server.store().find("tasks", "TASK_TITLE", "整理档案室借阅登记");
		assertEquals(Map.of("EXECUTE_USER_ID", LINA, "CHECK_USER_ID", ZHANGWEI, "SHARE_USER_IDS", "[" + LIUYANG + "]", "STATE", "00B"),
				Store.pick(t, "EXECUTE_USER_ID", "CHECK_USER_ID", "SHARE_USER_IDS", "STATE"));

		back(add, l);
		assertTrue(StandIn.await(() -> titles(l).startsWith("整理档案室借阅登记:未完成")));
	}

	@Test
	public void editsAStagedTaskAndAssignsIt() throws Exception {
		MissionListActivity l = list();
		menu(l, R.id.mission_list_top_panel_btn, "暂存任务");
		StandIn.await(() -> rows(l) == 2);
		MissionAddActivity add = open(l, "清理共享盘过期文件", MissionAddActivity.class);
		String shown = StandIn.shown(add);
		assertTrue(shown, shown.contains("分配给李娜的子任务") && shown.contains("分配给刘洋的子任务"));
		type(add, R.id.mission_add_start_date, LocalDate.now().toString());
		type(add, R.id.mission_add_end_date, LocalDate.now().plusDays(3).toString());
		add.findViewById(R.id.mission_add_bottom_submit).performClick();
		assertEquals("分配任务成功!", toast());
		assertEquals(List.of("00B", "00B", "00B"), List.of(row(task(17)).get("STATE"), row(task(18)).get("STATE"), row(task(19)).get("STATE")));
	}

	@Test
	public void splitsATaskAndRevokesASavedSubTask() throws Exception {
		MissionViewActivity v = view(task(1), "00A");
		menu(v, R.id.mission_view_bottom_oper_btn, "分解任务");
		MissionAddActivity add = started(v, MissionAddActivity.class, "分配给李娜的子任务");

		add.findViewById(R.id.mission_add_sub_add).performClick();
		MissionSubMissionActivity sub = started(add, MissionSubMissionActivity.class, "");
		pick(sub, R.id.mission_add_sub_mission_executer, LIUYANG, "刘洋");
		type(sub, R.id.mission_add_sub_mission_title, "整理6月份收文台账");
		sub.findViewById(R.id.mission_add_sub_mission_btn_ok).performClick();
		back(sub, add);
		assertTrue(StandIn.shown(add).contains("分配给刘洋的子任务"));
		add.findViewById(R.id.mission_add_bottom_submit).performClick();
		assertEquals("分配任务成功!", toast());
		Map<String, Object> t = server.store().find("tasks", "TASK_TITLE", "整理6月份收文台账");
		assertEquals(task(1), t.get("PARENT_ID"));
		assertEquals(LIUYANG, t.get("EXECUTE_USER_ID"));

		MissionAddActivity split = edit(task(1), "00B");
		StandIn.await(() -> StandIn.shown(split).contains("分配给刘洋的子任务"));
		sub(split, 1, 2).performClick();
		ok();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("5月台账已并入上半年台账");
		ok();
		StandIn.await(() -> "00F".equals(row(task(21)).get("STATE")));
		assertEquals("5月台账已并入上半年台账", row(task(21)).get("CANCEL_CAUSE"));
		assertFalse(StandIn.shown(split).contains("分配给李娜的子任务"));
	}

	@Test
	public void editsASubTaskInItsOwnScreen() throws Exception {
		MissionAddActivity add = edit(task(1), "00B");
		StandIn.await(() -> StandIn.shown(add).contains("分配给李娜的子任务"));
		sub(add, 1, 0).performClick();
		MissionSubMissionActivity sub = started(add, MissionSubMissionActivity.class, "[李娜]");
		assertTrue(StandIn.shown(sub).contains("[整理5月份收文台账]"));
		pick(sub, R.id.mission_add_sub_mission_executer, LIUYANG, "刘洋", P + "c00005", "陈静");
		assertEquals("只能选择一个执行人!", toast());
		type(sub, R.id.mission_add_sub_mission_title, "整理4至5月收文台账");
		sub.findViewById(R.id.mission_add_sub_mission_no_split).performClick();
		sub.findViewById(R.id.mission_add_sub_mission_btn_ok).performClick();
		back(sub, add);
		add.findViewById(R.id.mission_add_bottom_submit).performClick();
		assertEquals("分配任务成功!", toast());
		assertEquals(Map.of("TASK_TITLE", "整理4至5月收文台账", "IF_SPLIT", "00B", "EXECUTE_USER_ID", LINA),
				Store.pick(row(task(21)), "TASK_TITLE", "IF_SPLIT", "EXECUTE_USER_ID"));
	}

	@Test
	public void viewsATaskWithItsPeopleAndAttachments() throws Exception {
		MissionListActivity l = list();
		MissionViewActivity v = open(l, "整理上半年收文台账", MissionViewActivity.class);
		StandIn.await(() -> StandIn.shown(v).contains("收文台账模板.txt"));
		String shown = StandIn.shown(v);
		assertTrue(shown, shown.contains("按月整理1至6月收文登记") && shown.contains("高") && shown.contains("王建国")
				&& shown.contains("张伟,李娜") && shown.contains("刘洋") && shown.contains("当前进度：40%"));
	}

	@Test
	public void submitsProgressWithTheLocationAndCompletesAtHundred() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.06);
		here.setLongitude(118.8);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// 定位结果回来时 NmaApplication 要看最上面的界面
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MissionViewActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));

		MissionViewActivity v = view(task(2), "00A");
		v.findViewById(R.id.mission_view_locate_btn).performClick();
		StandIn.idle(200);
		((SeekBar) v.findViewById(R.id.mission_view_progress_seekbar)).setProgress(60);
		type(v, R.id.mission_view_progress_declare, "已收齐各科室名单");
		menu(v, R.id.mission_view_bottom_oper_btn, "提交进度");
		assertEquals("进度提交成功!", toast());
		Map<String, Object> t = row(task(2));
		assertEquals("60", t.get("PERCENTAGE"));
		assertEquals(Map.of("LOCATION_COOR", "32.06,118.8", "DESCRIBE", "已收齐各科室名单"),
				Store.pick((Map<String, ?>) Store.items(t, "PROGRESS").get(1), "LOCATION_COOR", "DESCRIBE"));

		((SeekBar) v.findViewById(R.id.mission_view_progress_seekbar)).setProgress(100);
		type(v, R.id.mission_view_progress_declare, "通讯录已更新");
		menu(v, R.id.mission_view_bottom_oper_btn, "提交进度");
		assertTrue(StandIn.await(v::isFinishing));
		assertEquals("00C", t.get("STATE"));
		assertEquals("00A", shadowOf(v).getResultIntent().getStringExtra("type"));
	}

	@Test
	public void checkerAcceptsOneTaskAndRejectsAnother() throws Exception {
		MissionListActivity l = list();
		menu(l, R.id.mission_list_top_panel_btn, "我验收的");
		StandIn.await(() -> rows(l) == 2);
		MissionViewActivity v = open(l, "编制6月份会议纪要汇编", MissionViewActivity.class);
		StandIn.await(() -> StandIn.shown(v).contains("当前进度：100%"));
		menu(v, R.id.mission_view_bottom_oper_btn, "验收通过");
		assertEquals("任务验收成功!", toast());
		assertEquals("00D", row(task(12)).get("CHECK_STATE"));
		back(v, l);
		assertTrue(StandIn.await(() -> rows(l) == 1));

		MissionViewActivity other = view(task(22), "00C");
		menu(other, R.id.mission_view_bottom_oper_btn, "验收不通过");
		assertEquals("任务验收成功!", toast());
		assertEquals("00B", row(task(22)).get("STATE"));
		assertEquals("60", row(task(22)).get("PERCENTAGE"));
	}

	@Test
	public void revokesATaskIAssigned() throws Exception {
		MissionViewActivity v = view(task(20), "00G");
		menu(v, R.id.mission_view_bottom_oper_btn, "撤销任务");
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("库存已由资产科盘点");
		ok();
		assertEquals("任务撤销成功!", toast());
		assertEquals("00F", row(task(20)).get("STATE"));
		assertEquals("00F", shadowOf(v).getResultIntent().getStringExtra("type"));
		MissionViewActivity revoked = view(task(20), "00F");
		String shown = StandIn.shown(revoked);
		assertTrue(shown, shown.contains("撤销时间:") && shown.contains("库存已由资产科盘点"));
	}

	@Test
	public void listsTheProgressHistory() throws Exception {
		MissionViewActivity v = view(task(1), "00A");
		menu(v, R.id.mission_view_bottom_view_btn, "进度提交列表");
		MissionInEvidenceActivity h = started(v, MissionInEvidenceActivity.class, "1至3月台账已整理完毕。");
		String shown = StandIn.shown(h);
		assertTrue(shown, shown.contains("张伟") && shown.contains("进度：40%") && shown.contains("位置信息：江苏省南京市玄武区北京东路"));
	}

	@Test
	public void listsAndAddsComments() throws Exception {
		MissionViewActivity v = view(task(1), "00A");
		menu(v, R.id.mission_view_bottom_view_btn, "任务评论列表");
		MissionCommentListActivity c = started(v, MissionCommentListActivity.class, "注意与档案室的登记簿核对。");
		c.findViewById(R.id.top_btn_opt).performClick();
		MissionCommentAddActivity add = started(c, MissionCommentAddActivity.class, "");
		type(add, R.id.mission_comment_add_msg, "已与档案室核对完毕");
		add.findViewById(R.id.mission_comment_add_btn).performClick();
		assertEquals("提交评论成功!", toast());
		back(add, c);
		assertTrue(StandIn.await(() -> StandIn.shown(c).contains("已与档案室核对完毕")));
	}

	@Test
	public void homeCardsOpenTheListAndTheirTasks() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, List<Map<String, Object>>>> cards = new HomeClient().getListByType("mission", "").getList2("MODULECONTENT");
		CustomMissionAdapter adapter = new CustomMissionAdapter(home, cards);
		assertEquals(8, adapter.getCount());
		View staged = adapter.getView(4, null, null);
		staged.findViewById(R.id.nma_main_home_item_title_ll).performClick();
		MissionListActivity l = started(home, MissionListActivity.class, "暂存任务");
		assertTrue(StandIn.await(() -> rows(l) == 2));
		((ViewGroup) staged.findViewById(R.id.nma_main_home_item_all_ll)).getChildAt(1)
				.findViewById(R.id.nma_main_home_item_content1_ll).performClick();
		started(home, MissionAddActivity.class, "[清理共享盘过期文件]");

		((ViewGroup) adapter.getView(0, null, null).findViewById(R.id.nma_main_home_item_all_ll)).getChildAt(1)
				.findViewById(R.id.nma_main_home_item_content1_ll).performClick();
		started(home, MissionViewActivity.class, "更新单位通讯录");
	}

	@Test
	public void createRulesDraftsAndAFailedConnection() throws Exception {
		MissionAddActivity add = edit(null, "00B");
		type(add, R.id.mission_add_title, "准备七月份党课材料");
		add.findViewById(R.id.mission_add_bottom_save).performClick();
		assertEquals("请至少选择一个执行人!", toast());
		pick(add, R.id.mission_add_executer, ZHANGWEI, "张伟");
		assertEquals("执行人只有一个人时不能选自己!", toast());
		pick(add, R.id.mission_add_executer, LINA, "李娜");
		type(add, R.id.mission_add_start_date, LocalDate.now().minusDays(1).toString());
		add.findViewById(R.id.mission_add_bottom_submit).performClick();
		assertEquals("开始时间早于当前时间!", toast());

		add.findViewById(R.id.mission_add_bottom_save).performClick();
		assertEquals("保存任务成功!", toast());
		assertEquals("00A", server.store().find("tasks", "TASK_TITLE", "准备七月份党课材料").get("STATE"));
		assertEquals("00E", shadowOf(add).getResultIntent().getStringExtra("type"));

		MissionAddActivity again = edit(null, "00B");
		type(again, R.id.mission_add_title, "准备八月份党课材料");
		pick(again, R.id.mission_add_executer, LINA, "李娜");
		server.stop();
		again.findViewById(R.id.mission_add_bottom_save).performClick();
		assertTrue(StandIn.await(() -> "保存任务失败!".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void progressRulesEmptyListsAndServerRefusals() throws Exception {
		MissionViewActivity v = view(task(2), "00A");
		menu(v, R.id.mission_view_bottom_oper_btn, "提交进度");
		assertEquals("请更改进度后提交!", toast());
		((SeekBar) v.findViewById(R.id.mission_view_progress_seekbar)).setProgress(10);
		assertEquals("当前进度：20%", ((TextView) v.findViewById(R.id.mission_view_progress_txt)).getText().toString());
		((SeekBar) v.findViewById(R.id.mission_view_progress_seekbar)).setProgress(50);
		menu(v, R.id.mission_view_bottom_oper_btn, "提交进度");
		assertEquals("请添加进度描述后提交!", toast());
		row(task(2)).put("STATE", "00F");
		type(v, R.id.mission_view_progress_declare, "已核对一半");
		menu(v, R.id.mission_view_bottom_oper_btn, "提交进度");
		assertEquals("该任务不能提交进度", toast());

		row(task(13)).remove("SHARE_USER_IDS"); // 共享人中去掉了张伟
		view(task(13), "00D");
		assertEquals("该任务不存在或已被删除", toast());

		MissionListActivity l = list();
		l.findViewById(R.id.mission_list_bottom_panel_finished).performClick();
		assertTrue(StandIn.await(() -> "我的已完成任务无数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows(l));
	}
}
