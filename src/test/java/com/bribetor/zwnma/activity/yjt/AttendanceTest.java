package com.bribetor.zwnma.activity.yjt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.components.timepicker.DateTimePickerDialog;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.StandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 一卡通：管理员考勤（按日期范围）、我的考勤、个人消费，从主界面“更多应用”的模块菜单进入。 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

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

	/** 主界面“辅助”页的“更多应用”，模块菜单中名为 name 的一项所启动的界面的 Intent */
	public static Intent module(Intent main, String name) throws Exception {
		MainFragment home = Robolectric.buildActivity(MainFragment.class, main).setup().get();
		StandIn.idle(500);
		home.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		((GridView) home.findViewById(R.id.office_grid)).performItemClick(null, 7, 7);
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) menu.getAdapter().getItem(i)).get("title").equals(name)) {
				menu.performItemClick(null, i, i);
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	private <T extends Activity> T open(String name, Class<T> cls) throws Exception {
		Intent i = module(main, name);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		StandIn.idle(500);
		return a;
	}

	/** 右上“查询”打开的对话框中填入 fields（按 ids 的顺序）后点 button */
	private void search(Activity a, int[] ids, String[] fields, int button) {
		a.findViewById(R.id.top_btn_search).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < ids.length; i++) {
			((EditText) d.findViewById(ids[i])).setText(fields[i]);
		}
		d.findViewById(button).performClick();
	}

	private void month(Activity a, String month) {
		search(a, new int[] { R.id.yjt_consumption_recorde_search_date }, new String[] { month }, R.id.yjt_consumption_recorde_search);
	}

	private void range(Activity a, String from, String to) {
		search(a, new int[] { R.id.yjt_manager_attendance_search_start_date, R.id.yjt_manager_attendance_search_end_date },
				new String[] { from, to }, R.id.yjt_manager_attendance_search_search);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void managerSeesEachPersonsSummaryOverADateRange() throws Exception {
		YjtManagerAttendanceActivity a = open("考勤管理", YjtManagerAttendanceActivity.class);
		assertEquals("暂无数据!", ShadowToast.getTextOfLatestToast());

		range(a, "2014-06-01", "2014-06-30");
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains("王建国 [13905170001]的考勤记录")));
		ListView lv = (ListView) a.findViewById(R.id.new_listview);
		assertEquals(3, lv.getCount());
		lv.performItemClick(null, 1, 1);
		assertEquals("张伟 [18905170002]的考勤记录", text(a, R.id.yjt_manager_attendance_username));
		assertEquals("3天", text(a, R.id.yjt_manager_attendance_normal_days));
		assertEquals("1次", text(a, R.id.yjt_manager_attendance_late_times));
		assertEquals("1次", text(a, R.id.yjt_manager_attendance_leave_times));
		assertEquals("2.5小时", text(a, R.id.yjt_manager_attendance_overtime_time));
		assertEquals("2小时", text(a, R.id.yjt_manager_attendance_normal_overtime_time));
		assertEquals("1天", text(a, R.id.yjt_manager_attendance_gone_days));
	}

	@Test
	public void dateRangeIsPickedAndCheckedBeforeSearching() throws Exception {
		YjtManagerAttendanceActivity a = open("考勤管理", YjtManagerAttendanceActivity.class);
		a.findViewById(R.id.top_btn_search).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		range.findViewById(R.id.yjt_manager_attendance_search_start_btn).performClick();
		DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		datePicker(picker.getWindow().getDecorView()).updateDate(2014, 5, 6);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-06-06", ((EditText) range.findViewById(R.id.yjt_manager_attendance_search_start_date)).getText().toString());

		((EditText) range.findViewById(R.id.yjt_manager_attendance_search_end_date)).setText("2014-06-05");
		range.findViewById(R.id.yjt_manager_attendance_search_search).performClick();
		assertEquals("开始日期不能大于结束日期!", ShadowToast.getTextOfLatestToast());
		((EditText) range.findViewById(R.id.yjt_manager_attendance_search_end_date)).setText("2099-01-01");
		range.findViewById(R.id.yjt_manager_attendance_search_search).performClick();
		assertEquals("结束日期不能大于当前日期!", ShadowToast.getTextOfLatestToast());
		assertTrue(range.isShowing());

		((EditText) range.findViewById(R.id.yjt_manager_attendance_search_end_date)).setText("2014-06-30");
		range.findViewById(R.id.yjt_manager_attendance_search_search).performClick();
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains("张伟 [18905170002]的考勤记录")));
		assertEquals(1, ((ListView) a.findViewById(R.id.new_listview)).getCount());
	}

	private static DatePicker datePicker(View v) {
		if (v instanceof DatePicker) {
			return (DatePicker) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DatePicker p = datePicker(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void myAttendanceForAMonthWithEachDaysDetail() throws Exception {
		YjtPersonalAttendanceActivity a = open("我的考勤", YjtPersonalAttendanceActivity.class);
		assertEquals("暂无考勤记录!", ShadowToast.getTextOfLatestToast());

		month(a, "2014-06");
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains("全天无打卡记录")));
		ListView lv = (ListView) a.findViewById(R.id.new_listview);
		assertEquals(6, lv.getCount());
		String shown = StandIn.shown(a);
		assertTrue(shown, shown.contains("迟到") && shown.contains("早退") && shown.contains("旷工") && !shown.contains("事假"));
		lv.performItemClick(null, 1, 1);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("上班打卡 09:12（迟到12分钟），下班打卡 17:40",
				((TextView) detail.findViewById(R.id.yjt_personal_attendance_detail_des)).getText().toString());
		assertEquals("2014-06-04 09:12", ((TextView) detail.findViewById(R.id.yjt_personal_attendance_detail_time)).getText().toString());
	}

	@Test
	public void myCardSpendingForAMonthWithTheBalance() throws Exception {
		YjtConsumptionRecordeActivity a = open("个人消费", YjtConsumptionRecordeActivity.class);
		assertEquals("326.50", text(a, R.id.yjt_consumption_record_card_money));
		assertEquals("暂无消费记录!", ShadowToast.getTextOfLatestToast());

		month(a, "2014-06");
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains("机具名称：机关食堂1号机")));
		assertEquals(3, ((ListView) a.findViewById(R.id.new_listview)).getCount());
		String shown = StandIn.shown(a);
		assertTrue(shown, shown.contains("-12.00") && shown.contains("卡号：3201020002") && shown.contains("交易时间：2014-06-04 11:48:33")
				&& !shown.contains("机关超市"));
	}

	@Test
	public void refusalsShowTheirReasons() throws Exception {
		YjtConsumptionRecordeActivity spend = open("个人消费", YjtConsumptionRecordeActivity.class);
		month(spend, "2099-01");
		assertEquals("开始日期不能大于当前月份!", ShadowToast.getTextOfLatestToast());

		server.store().list("cards").clear();
		month(spend, "2014-06");
		StandIn.idle(500);
		assertEquals("您尚未办理一卡通", ShadowToast.getTextOfLatestToast());

		YjtManagerAttendanceActivity manager = open("考勤管理", YjtManagerAttendanceActivity.class);
		server.store().user(server.store().userByAccount("zhangwei").get("USER_ID").toString()).put("RIGHTS", "personalattend");
		range(manager, "2014-06-01", "2014-06-30");
		StandIn.idle(500);
		assertEquals("您没有考勤管理权限", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) manager.findViewById(R.id.new_listview)).getCount());
	}
}
