package com.bribetor.zwnma.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.calendar.CalendarLayout;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.db.CalendarDBHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leaders' week schedule and my calendar (日程安排 on the home grid, then 我的日程), and the older calendar screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private static final String ZHANGWEI = "ff80808145a1e6a30145a1e6a3c00002";
	private static final String WANGJG = "ff80808145a1e6a30145a1e6a3c00001";

	private StubServer server;
	private final String today = TimeHelper.getCurrentDate();

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		CalendarHelper.clear();
		assertNotNull(StandIn.login("zhangwei", "zw888888"));
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** 我的日程 as ZWTimeLeaderActivity opens it, after its sync has filled today's list. */
	private ZWCalendarActivity myCalendar() throws Exception {
		ZWCalendarActivity a = Robolectric.buildActivity(ZWCalendarActivity.class,
				new Intent().putExtra("BifFresh", true)).setup().get();
		assertTrue(StandIn.await(() -> row(a, "整理文电收发登记") >= 0));
		return a;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The row of the list (a SimpleAdapter over maps) that holds text, or -1 */
	private static int row(Activity a, String text) {
		ListView lv = (ListView) a.findViewById(R.id.calendar_list_view);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) lv.getAdapter().getItem(i)).containsValue(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void clickRow(Activity a, String text) {
		assertTrue(text + " not listed", row(a, text) >= 0);
		((ListView) a.findViewById(R.id.calendar_list_view)).performItemClick(null, row(a, text), 0);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Types a title, picks the end day (days from today) in the date-time dialog and taps 保存. */
	private static void fillAndSave(CalendarEditActivity edit, String title, int endDay) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, endDay);
		fillAndSave(edit, title, c);
	}

	/** Types a title, picks the end day c in the date-time dialog and taps 保存. */
	private static void fillAndSave(CalendarEditActivity edit, String title, Calendar c) throws Exception {
		((EditText) edit.findViewById(R.id.et_title)).setText(title);
		edit.findViewById(R.id.btn_end_date).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.idle(50);
		edit.findViewById(R.id.btn_save).performClick();
	}

	private Map<String, Object> stored(String content) {
		return server.store().find("calendars", "CONTENT", content);
	}

	@Test
	public void leadersWeekScheduleShowsTheDayAndMovesByWeek() throws Exception {
		ZWTimeLeaderActivity a = Robolectric.buildActivity(ZWTimeLeaderActivity.class).setup().get();
		StandIn.await(() -> StandIn.shown(a).contains("审阅当日公文"));
		String shown = StandIn.shown(a);
		assertTrue(shown, shown.contains("王建国") && shown.contains(today) && shown.contains("08:30"));
		assertFalse(shown, shown.contains("检查发改局值班安排")); // another unit's leader
		assertEquals(View.VISIBLE, a.findViewById(R.id.has_canlder_seven).getVisibility());

		a.findViewById(R.id.last_week).performClick();
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains(TimeHelper.addDay(today, -7))));
		a.findViewById(R.id.next_week).performClick();
		a.findViewById(R.id.next_week).performClick();
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains(TimeHelper.addDay(today, 7))));
		a.findViewById(R.id.zw_one).performClick();
		String monday = TimeHelper.addDay(today, 8 - TimeHelper.getDayForWeek(today));
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains(monday) && StandIn.shown(a).contains("领导班子周例会")));

		a.findViewById(R.id.btn_my_calendar).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("BifFresh", false));
	}

	@Test
	public void myCalendarSyncsTodaysEntriesAndKeepsALocalCopy() throws Exception {
		ZWCalendarActivity a = myCalendar();
		assertEquals(-1, row(a, "参加公文写作培训")); // a one-off entry of 2014
		assertEquals(3, new CalendarDBHelper(a).getReadableDatabase()
				.rawQuery("select * from calendar", null).getCount());
	}

	@Test
	public void tappingTheChosenDayListsItAndKeywordsSearchTheEntries() throws Exception {
		ZWCalendarActivity a = myCalendar();
		CalendarLayout grid = (CalendarLayout) a.findViewById(R.id.calendar_view);
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		float x = (cell % 7 + 0.5f) * grid.getWidth() / 7, y = (cell / 7 + 1.5f) * grid.getHeight() / 7;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		CalendarListActivity dayList = next(a, CalendarListActivity.class);
		String shown = StandIn.shown(dayList);
		assertTrue(shown, shown.contains(today + " 日程") && shown.contains("整理文电收发登记"));

		a.findViewById(R.id.top_btn_search).performClick();
		((EditText) a.findViewById(R.id.search_edit)).setText("简报");
		a.findViewById(R.id.search_image_btn).performClick();
		shown = StandIn.shown(next(a, CalendarListActivity.class));
		assertTrue(shown, shown.contains("日程查询") && shown.contains("汇总本周工作简报") && !shown.contains("整理文电收发登记"));
	}

	@Test
	public void anEntryOpensWithItsDetails() throws Exception {
		ZWCalendarActivity a = myCalendar();
		clickRow(a, "整理文电收发登记");
		CalendarViewActivity view = next(a, CalendarViewActivity.class);
		StandIn.await(() -> StandIn.shown(view).contains("整理文电收发登记"));
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("2014-01-01 16:30:00") && shown.contains("2035-12-31 17:00:00")
				&& shown.contains("一般") && shown.contains("每天") && shown.contains("提前5分钟"));
	}

	@Test
	public void newEntryIsSavedForTheChosenDayAndEditedFromItsView() throws Exception {
		ZWCalendarActivity a = myCalendar();
		String tomorrow = TimeHelper.addDay(today, 1);
		a.findViewById(R.id.btn_switch).performClick();
		DatePickerDialog jump = (DatePickerDialog) ShadowDialog.getLatestDialog();
		jump.updateDate(Integer.parseInt(tomorrow.substring(0, 4)), Integer.parseInt(tomorrow.substring(5, 7)) - 1, Integer.parseInt(tomorrow.substring(8)));
		jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.idle(50);
		a.findViewById(R.id.btn_add).performClick();
		CalendarEditActivity edit = next(a, CalendarEditActivity.class);
		assertTrue(((TextView) edit.findViewById(R.id.btn_start_date)).getText().toString().startsWith(tomorrow));
		fillAndSave(edit, "起草季度工作总结", 2);
		assertTrue(StandIn.await(edit::isFinishing));
		assertEquals("日程保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = stored("起草季度工作总结");
		assertEquals(ZHANGWEI, row.get("USER_ID"));
		assertTrue(Store.str(row, "STARTTIME").startsWith(tomorrow));

		a.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(StandIn.await(() -> row(a, "起草季度工作总结") >= 0));
		clickRow(a, "起草季度工作总结");
		CalendarViewActivity view = next(a, CalendarViewActivity.class);
		StandIn.await(() -> StandIn.shown(view).contains("起草季度工作总结"));
		view.findViewById(R.id.btn_edit).performClick();
		CalendarEditActivity again = next(view, CalendarEditActivity.class);
		((EditText) again.findViewById(R.id.et_title)).setText("起草半年工作总结");
		again.findViewById(R.id.btn_save).performClick();
		StandIn.await(again::isFinishing);
		assertEquals("起草半年工作总结", row.get("CONTENT"));
		view.onActivityResult(1, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		assertTrue(StandIn.shown(view).contains("起草半年工作总结"));
	}

	@Test
	public void deletingAnEntryRemovesItOnTheServer() throws Exception {
		ZWCalendarActivity a = myCalendar();
		clickRow(a, "整理文电收发登记");
		CalendarViewActivity view = next(a, CalendarViewActivity.class);
		StandIn.await(() -> StandIn.shown(view).contains("2014-01-01 16:30:00"));
		view.findViewById(R.id.btn_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(StandIn.await(view::isFinishing));
		assertEquals("日程删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(stored("整理文电收发登记"));

		a.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(StandIn.await(() -> row(a, "整理文电收发登记") < 0));
	}

	@Test
	public void longPressingAnEntryDeletesItAfterConfirming() throws Exception {
		ZWCalendarActivity a = myCalendar();
		ListView lv = (ListView) a.findViewById(R.id.calendar_list_view);
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(a, "整理文电收发登记"), 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(StandIn.await(() -> "删除日程成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(stored("整理文电收发登记"));
		assertEquals(-1, row(a, "整理文电收发登记"));
	}

	@Test
	public void agentPicksAPrincipalAndAddsAnEntryForThem() throws Exception {
		ZWCalendarActivity a = myCalendar();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_agent).getVisibility());
		a.findViewById(R.id.btn_agent).performClick();
		CalendarAgentActivity agent = next(a, CalendarAgentActivity.class);
		StandIn.await(() -> ((ListView) agent.findViewById(R.id.calendar_agent_list)).getAdapter() != null);
		ListView lv = (ListView) agent.findViewById(R.id.calendar_agent_list);
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王建国", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		((CheckBox) row.findViewById(R.id.cb_state)).performClick();
		agent.findViewById(R.id.top_btn_opt).performClick();

		CalendarEditActivity edit = next(agent, CalendarEditActivity.class);
		edit.findViewById(R.id.top_btn_opt).performClick();
		assertTrue(StandIn.shown(edit), StandIn.shown(edit).contains("王建国"));
		fillAndSave(edit, "陪同检查防汛工作", 1);
		assertTrue(StandIn.await(edit::isFinishing));
		Map<String, Object> entry = stored("陪同检查防汛工作");
		assertEquals(WANGJG, entry.get("USER_ID"));
		assertEquals(ZHANGWEI, entry.get("CREATOR_ID"));
	}

	@Test
	public void olderCalendarScreenShowsTheSyncedLocalCopy() throws Exception {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertEquals(-1, row(a, "整理文电收发登记"));
		a.findViewById(R.id.btn_sync).performClick();
		assertTrue(StandIn.await(() -> row(a, "整理文电收发登记") >= 0));
		assertEquals("同步日程数据成功!", ShadowToast.getTextOfLatestToast());

		CalendarActivity later = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertTrue(row(later, "整理文电收发登记") >= 0);
		clickRow(later, "整理文电收发登记");
		CalendarViewActivity view = next(later, CalendarViewActivity.class);
		assertTrue(StandIn.await(() -> StandIn.shown(view).contains("2014-01-01 16:30:00")));
	}

	@Test
	public void editRefusesABlankTitleOrAnEndBeforeTheStart() throws Exception {
		CalendarEditActivity edit = Robolectric.buildActivity(CalendarEditActivity.class,
				new Intent().putExtra("date", today)).setup().get();
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals("日程内容不能为空！", ((EditText) edit.findViewById(R.id.et_title)).getError().toString());

		fillAndSave(edit, "无效日程", -1);
		assertEquals("结束时间不能早于或等于开始时间！", ShadowToast.getTextOfLatestToast());
		assertNull(stored("无效日程"));
		assertFalse(edit.isFinishing());

		// 日期范围须介于2000至2035年：2000年6月的日程可以保存
		CalendarEditActivity old = Robolectric.buildActivity(CalendarEditActivity.class,
				new Intent().putExtra("date", "2000-06-15")).setup().get();
		fillAndSave(old, "整理2000年档案", new GregorianCalendar(2000, Calendar.JUNE, 16));
		assertTrue(StandIn.await(old::isFinishing));
		assertTrue(Store.str(stored("整理2000年档案"), "STARTTIME").startsWith("2000-06-15"));
	}

	@Test
	public void emptyDayAndMissingEntryAndOfflineStartShowTheirMessages() throws Exception {
		CalendarListActivity empty = Robolectric.buildActivity(CalendarListActivity.class,
				new Intent().putExtra("date", "2013-01-01")).setup().get();
		assertEquals("当天没有日程", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) empty.findViewById(R.id.calendar_list_view)).getAdapter().getCount());

		Robolectric.buildActivity(CalendarViewActivity.class,
				new Intent().putExtra("calendarId", "nosuchid").putExtra("pos", 1)).setup().get();
		assertTrue(StandIn.await(() -> "该日程不存在或已被删除".equals(ShadowToast.getTextOfLatestToast())));

		// the list kept from an earlier visit is shown when a later start can't reach the server
		myCalendar();
		myCalendar();
		CalendarHelper.clear();
		server.stop();
		ZWCalendarActivity offline = Robolectric.buildActivity(ZWCalendarActivity.class,
				new Intent().putExtra("BifFresh", true)).setup().get();
		assertTrue(StandIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("同步日程数据出错")));
		assertTrue(row(offline, "整理文电收发登记") >= 0);
	}
}
