package com.bribetor.zwnma.activity.contact;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.notification.NmaPhoneReceiver;
import com.bribetor.zwnma.service.ContactService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts from the assist tab: the unit directory, acting on a person, the person card, export, the older picker, the caller card. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	private static final String ZHANGWEI = "ff80808145a1e6a30145a1e6a3c00002";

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

	/** Robolectric only records started services: runs the contact syncs the app started, as the system would. */
	static void runSync() throws Exception {
		StandIn.runContactSync();
	}

	/** The visible TextView that shows t (a unit row: t followed by its count), or null. */
	static TextView text(View v, String t) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && (((TextView) v).getText().toString().equals(t) || ((TextView) v).getText().toString().startsWith(t + "("))) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView r = text(((ViewGroup) v).getChildAt(i), t);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	static void tap(Activity a, String t) throws Exception {
		View root = a.getWindow().getDecorView();
		StandIn.await(() -> text(root, t) != null);
		text(root, t).performClick();
		StandIn.idle(300);
	}

	/** The assist tab's 通讯录, once the start-up sync has run. */
	private MainFragment directory() throws Exception {
		MainFragment mf = Robolectric.buildActivity(MainFragment.class, main).setup().get();
		StandIn.idle(300);
		runSync();
		mf.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		shadowOf((GridView) mf.findViewById(R.id.office_grid)).performItemClick(0);
		StandIn.await(() -> StandIn.shown(mf).contains("所有人员"));
		return mf;
	}

	/** The list row that shows name (the row view holding view id). */
	static View row(Activity a, String name, int id) throws Exception {
		View root = a.getWindow().getDecorView();
		StandIn.await(() -> text(root, name) != null);
		View v = text(root, name);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void browsesDepartmentsSearchesAndOpensRelatedUnits() throws Exception {
		MainFragment mf = directory();
		assertTrue(StandIn.shown(mf).contains("本单位\n                      玄武区政府办\n                  玄武区政府办所有人员(5)\n"));
		tap(mf, "秘书科");
		String shown = StandIn.shown(mf);
		assertTrue(shown, shown.contains("玄武区政府办\n                      >\n                      秘书科\n                  秘书科所有人员(3)\n                  文电组(2)\n                      王建国\n                      *********\n"));
		tap(mf, "文电组");
		assertTrue(StandIn.shown(mf).contains("文电组所有人员(2)\n                      张伟\n                      18905170002\n                      李娜\n"));
		tap(mf, "玄武区政府办");
		assertTrue(StandIn.shown(mf).contains("财务科(2)"));

		mf.findViewById(R.id.con_fragment_dept_btn_left).performClick();
		((EditText) mf.findViewById(R.id.con_fragment_dept_search_edt)).setText("ln");
		StandIn.idle(300);
		shown = StandIn.shown(mf);
		assertTrue(shown, shown.contains("查询结果\n                      李娜\n                      13305170003\n") && !shown.contains("刘洋"));
		mf.findViewById(R.id.con_fragment_dept_btn_left).performClick();

		// a related unit syncs when first opened; its breadcrumb leads back to it, and the own unit comes back
		mf.findViewById(R.id.con_fragment_dept_path_unit_choose).performClick();
		tapPopup("关联单位");
		mf.findViewById(R.id.con_fragment_dept_btn_left).performClick();
		assertEquals("请在具体单位下执行查询操作!", ShadowToast.getTextOfLatestToast());
		tap(mf, "玄武区发改局");
		runSync();
		StandIn.await(() -> StandIn.shown(mf).contains("办公室(2)"));
		tap(mf, "办公室");
		assertTrue(StandIn.shown(mf).contains("办公室所有人员(2)\n                      赵磊\n                      18905170006\n                      孙丽\n"));
		View root = mf.getWindow().getDecorView();
		text(root, "玄武区发改局").performClick();
		StandIn.idle(300);
		assertTrue(StandIn.shown(mf).contains("玄武区发改局所有人员(2)"));
		mf.findViewById(R.id.con_fragment_dept_path_unit_choose).performClick();
		tapPopup("本单位");
		assertTrue(StandIn.shown(mf).contains("玄武区政府办所有人员(5)\n                  秘书科(4)\n                  财务科(2)\n"));
	}

	@Test
	public void personRowCallsTextsAndOpensTheCardThatMailsThem() throws Exception {
		MainFragment mf = directory();
		tap(mf, "秘书科");
		// the leader's number is hidden: the call goes to his other number
		row(mf, "王建国", R.id.con_dept_person_call).findViewById(R.id.con_dept_person_call).performClick();
		Intent call = shadowOf(mf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02584001201", call.getDataString());

		tap(mf, "文电组");
		row(mf, "李娜", R.id.con_dept_person_msg).findViewById(R.id.con_dept_person_msg).performClick();
		Intent sms = shadowOf(mf).getNextStartedActivity();
		assertEquals(MesSendActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("13305170003", sms.getStringExtra("phone"));
		assertEquals("李娜", sms.getStringExtra("name"));

		row(mf, "张伟", R.id.con_dept_person_info_ll).findViewById(R.id.con_dept_person_info_ll).performClick();
		Intent toCard = shadowOf(mf).getNextStartedActivity();
		assertEquals(ConUnitViewActivity.class.getName(), toCard.getComponent().getClassName());
		ConUnitViewActivity card = Robolectric.buildActivity(ConUnitViewActivity.class, toCard).setup().get();
		assertEquals("秘书科\r\n文电组", ((TextView) card.findViewById(R.id.con_view_post)).getText().toString());
		assertEquals("025-84001202", ((TextView) card.findViewById(R.id.con_view_office)).getText().toString());
		card.findViewById(R.id.con_view_office).performClick();
		assertEquals("tel:025-84001202", shadowOf(card).getNextStartedActivity().getDataString());
		Cache.conPersonNewSel.clear();
		card.findViewById(R.id.con_view_tomail).performClick();
		assertEquals(MailAddActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张伟", Cache.conPersonNewSel.get(Cache.ORG_ID).get(ZHANGWEI).getDeptName());
	}

	@Test
	public void exportWritesTheChosenPeopleToThePhoneBook() throws Exception {
		MainFragment mf = directory();
		mf.findViewById(R.id.con_fragment_dept_btn_right).performClick();
		tapPopup("导出");
		Intent toSel = shadowOf(mf).getNextStartedActivity();
		assertTrue(toSel.getBooleanExtra("export", false));
		ConDeptSelActivity sel = Robolectric.buildActivity(ConDeptSelActivity.class, toSel).setup().get();
		sel.findViewById(R.id.con_dept_sel_finish).performClick();
		assertEquals("您还没有选择任何人员！", ShadowToast.getTextOfLatestToast());

		tap(sel, "财务科");
		row(sel, "刘洋", R.id.con_dept_person_sel_checkbox).findViewById(R.id.con_dept_person_sel_checkbox).performClick();
		sel.findViewById(R.id.con_dept_sel_finish).performClick();
		sel.onContextItemSelected(new RoboMenuItem(2)); // 不覆盖已有手机联系人
		assertTrue(sel.isFinishing());
		ShadowContentResolver phoneBook = shadowOf(sel.getContentResolver());
		StandIn.await(() -> phoneBook.getInsertStatements().size() == 3);
		List<String> written = new ArrayList<String>();
		for (ShadowContentResolver.InsertStatement st : phoneBook.getInsertStatements()) {
			written.add(st.getUri() + " " + st.getContentValues());
		}
		assertTrue(written.toString(), written.get(1).contains("data1=刘洋") && written.get(2).contains("data1=18005170004"));
	}

	@Test
	public void pickerGoesToRelatedUnitsAndBackToTheOwnUnit() throws Exception {
		runSyncFromStart();
		// as the mail screen opens it when the user may pick from several units
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ConDeptSelActivity.class).putExtra("bIfChooseMutiUnit", true);
		ConDeptSelActivity sel = Robolectric.buildActivity(ConDeptSelActivity.class, pick).setup().get();
		StandIn.await(() -> StandIn.shown(sel).contains("玄武区政府办所有人员"));
		sel.findViewById(R.id.con_fragment_dept_path_unit_choose).performClick();
		tapPopup("关联单位");
		assertTrue(StandIn.shown(sel).contains("玄武区发改局"));
		sel.findViewById(R.id.con_fragment_dept_path_unit_choose).performClick();
		tapPopup("本单位");
		String shown = StandIn.shown(sel);
		assertTrue(shown, shown.contains("玄武区政府办所有人员(5)") && shown.contains("秘书科(4)") && !shown.contains("玄武区发改局"));
	}

	@Test
	public void olderPickerListsTheSyncedDirectoryAndReturnsTheChoice() throws Exception {
		runSyncFromStart();
		ContactService service = Robolectric.buildService(ContactService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ContactService.class), service.onBind(null));
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), ConUnitSelActivity.class).putExtra("title", "选择下一环节办理人");
		ConUnitSelActivity sel = Robolectric.buildActivity(ConUnitSelActivity.class, pick).setup().get();
		StandIn.await(() -> StandIn.shown(sel).contains("陈静"));
		String shown = StandIn.shown(sel);
		assertTrue(shown, shown.contains("秘书科\n") && shown.contains("财务科\n") && shown.contains("李娜\n")
				&& !shown.contains("赵磊"));
		Cache.conUnitSel.clear();
		row(sel, "李娜", R.id.check).findViewById(R.id.check).performClick();
		shadowOf((ListView) sel.findViewById(R.id.contact_tree)).performItemClick(1); // 财务科
		StandIn.idle(300);
		assertFalse(StandIn.shown(sel).contains("李娜"));
		row(sel, "陈静", R.id.check).findViewById(R.id.check).performClick();
		sel.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		assertEquals(2, Cache.conUnitSel.size());
		assertEquals("13305170003", Cache.conUnitSel.get("ff80808145a1e6a30145a1e6a3c00003").getUserPhone());
		assertEquals("陈静", Cache.conUnitSel.get("ff80808145a1e6a30145a1e6a3c00005").getUserName());
	}

	@Test
	public void incomingCallFromADirectoryMemberShowsTheCallerCard() throws Exception {
		runSyncFromStart();
		Cache.SCREEN_POPUP = "1"; // 来电弹屏 on, as the message settings set it
		new NmaPhoneReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		int windows = wm.getViews().size();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		assertEquals(windows, wm.getViews().size());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "18005170004");
		assertEquals(windows + 1, wm.getViews().size());
		View card = wm.getViews().get(windows);
		assertTrue(text(card, "刘洋") != null && text(card, "财务科") != null);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(windows, wm.getViews().size());
	}

	/** The start-up sync, as MainFragment starts it. */
	private void runSyncFromStart() throws Exception {
		Robolectric.buildActivity(MainFragment.class, main).setup();
		StandIn.idle(300);
		runSync();
	}

	static void tapPopup(String t) throws Exception {
		text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), t).performClick();
		StandIn.idle(300);
	}
}
