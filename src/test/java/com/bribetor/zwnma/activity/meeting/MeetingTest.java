package com.bribetor.zwnma.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.domain.ContactNew;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 会议：周视图、按主题查询、查看与回复、删除、预定与修改。 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

	static final String P = "ff80808145a1e6a30145a1e6a3";
	static final String ZHANGWEI = P + "c00002", LINA = P + "c00003", LIUYANG = P + "c00004";

	private StubServer server;
	private ActivityController<MeetingListActivity> listScreen;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private MeetingListActivity list() throws Exception {
		listScreen = Robolectric.buildActivity(MeetingListActivity.class).setup();
		MeetingListActivity list = listScreen.get();
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("会议室：")));
		return list;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 从上一屏启动的下一屏，等它载入 */
	private static <T extends Activity> T next(Activity from, Class<T> cls, String waitFor) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		assertTrue(StandIn.await(() -> StandIn.shown(a).contains(waitFor)));
		return a;
	}

	private Map<String, Object> meeting(String title) {
		return server.store().find("meetings", "MEET_TITLE", title);
	}

	@Test
	public void weekViewShowsTodayThenMyMeetingsAndOtherWeeks() throws Exception {
		MeetingListActivity list = list();
		String today = StandIn.shown(list);
		assertTrue(today, today.contains("全区安全生产工作部署会") && today.contains("政务信息化项目评审会"));
		assertFalse(today, today.contains("发改局党组会"));
		assertTrue(today, today.contains(LocalDate.now().toString().substring(5)));

		click(list, R.id.btn_my_meeting);
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("全区安全生产工作部署会")
				&& !StandIn.shown(list).contains("政务信息化项目评审会")));

		click(list, R.id.last_week);
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("上周办公室工作例会")));
		click(list, R.id.next_week);
		click(list, R.id.next_week);
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("第三季度经济形势分析会")));
		assertTrue(StandIn.shown(list).contains(LocalDate.now().plusDays(7).toString().substring(5)));
	}

	@Test
	public void searchFindsMeetingsByTitle() throws Exception {
		MeetingListActivity list = list();
		click(list, R.id.top_btn_search);
		((EditText) list.findViewById(R.id.search_edit)).setText("评审");
		click(list, R.id.btn_start_search);
		MeetingSerarchActivity search = next(list, MeetingSerarchActivity.class, "会议室：");
		String shown = StandIn.shown(search);
		assertTrue(shown, shown.contains("政务信息化项目评审会") && !shown.contains("全区安全生产"));

		shadowOf((ListView) search.findViewById(R.id.meeting_list_view)).performItemClick(0);
		next(search, MeetingViewActivity.class, "评审政务服务平台升级方案");
	}

	@Test
	public void detailShowsTheMeetingAndTakesADeclineWithItsReason() throws Exception {
		MeetingListActivity list = list();
		shadowOf((ListView) list.findViewById(R.id.meet_meeting)).performItemClick(1);
		MeetingViewActivity view = next(list, MeetingViewActivity.class, "全区安全生产工作部署会");
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("第一会议室（3楼）") && shown.contains("14:00  ~  15:30")
				&& shown.contains("张伟,李娜,刘洋") && shown.contains("王建国") && shown.contains("汛期安全生产检查方案.doc (88B)"));
		assertEquals("李娜", ((TextView) view.findViewById(R.id.meeting_people_add)).getText().toString());

		((EditText) view.findViewById(R.id.meeting_people_not_add_edt)).setText("出差在外");
		click(view, R.id.meeting_people_not_add_btn);
		assertTrue(StandIn.await(() -> Store.items(meeting("全区安全生产工作部署会"), "ANSWERS").size() == 2));
		assertTrue(Store.items(meeting("全区安全生产工作部署会"), "ANSWERS").toString().contains("IS_CONFIRM=2, MESSAGE=出差在外"));
		assertEquals("张伟(出差在外)", ((TextView) view.findViewById(R.id.meeting_people_not_add)).getText().toString());
	}

	@Test
	public void applicantDeletesHisMeeting() throws Exception {
		server.store().list("meetings").add(Store.row("MEETING_ID", "m1", "ORG_ID", P + "a00001", "MEET_TITLE", "文电组周例会",
				"M_ROOM_ID", P + "580003", "MEET_DATE", LocalDate.now().toString(), "MEET_START_TIME", "16:00",
				"MEET_END_TIME", "17:00", "APPLY_ID", ZHANGWEI, "HOSTER_ID", ZHANGWEI, "USER_IDS", List.of(LINA)));
		MeetingListActivity list = list();
		shadowOf((ListView) list.findViewById(R.id.meet_meeting)).performItemClick(2);
		MeetingViewActivity view = next(list, MeetingViewActivity.class, "文电组周例会");
		assertTrue(StandIn.shown(view).contains("删除"));

		click(view, R.id.meeting_del);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(StandIn.await(view::isFinishing));
		assertEquals("删除会议成功！", ShadowToast.getTextOfLatestToast());
		assertNull(meeting("文电组周例会"));
		listScreen.pause().resume();
		assertTrue(StandIn.await(() -> !StandIn.shown(list).contains("文电组周例会")));
	}

	/** 在预定页上选人：点开通讯录选择，选中的人放在 Cache 中，选择页以 RESULT_OK 返回 */
	private static void pick(MeetingApplyActivity apply, int field, String... idNames) throws Exception {
		click(apply, field);
		Map<String, ContactNew> sel = new LinkedHashMap<String, ContactNew>();
		for (int i = 0; i < idNames.length; i += 2) {
			sel.put(idNames[i], new ContactNew(1, Cache.ORG_ID, idNames[i], "", idNames[i + 1], ""));
		}
		Cache.conPersonNewSel.clear();
		Cache.conPersonNewSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) sel);
		shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, null);
		StandIn.idle(300);
	}

	private MeetingApplyActivity fill(MeetingListActivity list, String title, LocalDate day, String from, String to)
			throws Exception {
		click(list, R.id.apply);
		MeetingApplyActivity apply = next(list, MeetingApplyActivity.class, "第一会议室（3楼）");
		((EditText) apply.findViewById(R.id.meeting_title)).setText(title);
		((EditText) apply.findViewById(R.id.meeting_date_start_text)).setText(day.toString());
		((TextView) apply.findViewById(R.id.meeting_start_time)).setText(from);
		((TextView) apply.findViewById(R.id.meeting_end_time)).setText(to);
		pick(apply, R.id.meeting_jion_names, LINA, "李娜", LIUYANG, "刘洋");
		pick(apply, R.id.meeting_host, ZHANGWEI, "张伟");
		return apply;
	}

	@Test
	public void bookedMeetingIsStoredAndShownInItsWeek() throws Exception {
		MeetingListActivity list = list();
		LocalDate day = LocalDate.now().plusDays(1);
		MeetingApplyActivity apply = fill(list, "预算执行情况通报会", day, "09:00", "10:00");
		click(apply, R.id.meeting_apply_message_ed);
		Intent toOption = shadowOf(apply).getNextStartedActivity();
		MeetingOptionActivity option = Robolectric.buildActivity(MeetingOptionActivity.class, toOption).setup().get();
		click(option, R.id.meeting_option_yes);
		click(option, R.id.meeting_option_btn_ok);
		shadowOf(apply).receiveResult(toOption, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
		assertEquals("是", ((TextView) apply.findViewById(R.id.meeting_apply_message_ed)).getText().toString());
		click(apply, R.id.meeting_submit);
		assertTrue(StandIn.await(apply::isFinishing));
		assertEquals("申请会议成功!", ShadowToast.getTextOfLatestToast());
		Map<String, Object> m = meeting("预算执行情况通报会");
		assertEquals(List.of(LINA, LIUYANG), m.get("USER_IDS"));
		assertEquals(ZHANGWEI, m.get("HOSTER_ID"));
		assertEquals(day.toString(), m.get("MEET_DATE"));
		assertEquals("00Y", m.get("MEET_RECEIPT"));

		shadowOf(list).receiveResult(apply.getIntent(), Activity.RESULT_OK,
				shadowOf(apply).getResultIntent());
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("预算执行情况通报会")));
	}

	@Test
	public void editKeepsTheRecorderAndChangesTheTitle() throws Exception {
		meeting("全区安全生产工作部署会").put("APPLY_ID", ZHANGWEI);
		meeting("全区安全生产工作部署会").remove("DAY");
		meeting("全区安全生产工作部署会").put("MEET_DATE", LocalDate.now().plusDays(2).toString());
		MeetingViewActivity view = Robolectric.buildActivity(MeetingViewActivity.class, new Intent()
				.putExtra("meetingId", P + "590001").putExtra("isWeek", 0).putExtra("isDate", "").putExtra("isTaday", 2))
				.setup().get();
		assertTrue(StandIn.await(() -> StandIn.shown(view).contains("编辑")));
		click(view, R.id.meeting_edit);
		MeetingApplyActivity apply = next(view, MeetingApplyActivity.class, "全区安全生产工作部署会");
		((EditText) apply.findViewById(R.id.meeting_title)).setText("全区安全生产工作推进会");
		click(apply, R.id.meeting_submit);
		assertTrue(StandIn.await(apply::isFinishing));
		Map<String, Object> m = meeting("全区安全生产工作推进会");
		assertEquals(LIUYANG, m.get("RECORDER_ID"));
		assertEquals(P + "c00001", m.get("HOSTER_ID"));
	}

	@Test
	public void refusedInputsLeaveTheStoreUnchanged() throws Exception {
		MeetingListActivity list = list();
		shadowOf((ListView) list.findViewById(R.id.meet_meeting)).performItemClick(1);
		MeetingViewActivity view = next(list, MeetingViewActivity.class, "全区安全生产工作部署会");
		click(view, R.id.meeting_people_not_add_btn);
		assertEquals("请输入不参加的理由", ((EditText) view.findViewById(R.id.meeting_people_not_add_edt)).getError().toString());

		MeetingApplyActivity apply = fill(list, "临时协调会", LocalDate.now().plusDays(7), "10:30", "11:00");
		click(apply, R.id.meeting_submit);
		assertTrue(StandIn.await(() -> "该会议室在所选时段已被预定：第三季度经济形势分析会".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(apply.isFinishing());
		apply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		apply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("离开后您填写的数据将会丢弃，您确定要离开吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(apply.isFinishing());
		assertNull(meeting("临时协调会"));
		assertEquals(1, Store.items(meeting("全区安全生产工作部署会"), "ANSWERS").size());
	}

	@Test
	public void emptySearchAndAnAnswerTheServerRefuses() throws Exception {
		MeetingListActivity list = list();
		click(list, R.id.btn_my_meeting);
		((EditText) list.findViewById(R.id.search_edit)).setText("评审");
		click(list, R.id.search_image_btn);
		Robolectric.buildActivity(MeetingSerarchActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		assertTrue(StandIn.await(() -> "无查询结果".equals(ShadowToast.getTextOfLatestToast())));

		MeetingViewActivity view = Robolectric.buildActivity(MeetingViewActivity.class, new Intent()
				.putExtra("meetingId", P + "590001").putExtra("isWeek", 0).putExtra("isDate", "").putExtra("isTaday", 2))
				.setup().get();
		assertTrue(StandIn.await(() -> StandIn.shown(view).contains("全区安全生产工作部署会")));
		Store.items(meeting("全区安全生产工作部署会"), "ANSWERS").add(Store.row("USER_ID", ZHANGWEI, "IS_CONFIRM", "1"));
		click(view, R.id.meeting_people_add_btn);
		assertTrue(StandIn.await(() -> "您已回复过该会议".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("李娜", ((TextView) view.findViewById(R.id.meeting_people_add)).getText().toString());
	}
}
