package com.bribetor.zwnma.activity.contact;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ContactBean;
import com.bribetor.zwnma.service.ContactService;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts beyond the directory: the name list, the older unit directory from the module menu, personal contacts and their cloud backup. */
@RunWith(RobolectricTestRunner.class)
public class ContactMoreTest {

	private StubServer server;
	private MainFragment mf;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		mf = Robolectric.buildActivity(MainFragment.class, StandIn.login("zhangwei", "zw888888")).setup().get();
		StandIn.idle(300);
		ContactTest.runSync();
		mf.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** The phone's address book as the contacts provider would answer it. */
	static class Rows extends BaseCursor {
		final String[] cols;
		final String[][] rows;
		int pos = -1;

		Rows(String[] cols, String[]... rows) {
			this.cols = cols;
			this.rows = rows;
		}

		public int getCount() { return rows.length; }
		public boolean moveToFirst() { pos = 0; return rows.length > 0; }
		public boolean moveToNext() { return ++pos < rows.length; }
		public boolean isAfterLast() { return pos >= rows.length; }
		public int getColumnIndex(String c) { return Arrays.asList(cols).indexOf(c); }
		public String getString(int i) { return rows[pos][i]; }
		public long getLong(int i) { return Long.parseLong(rows[pos][i]); }
		public void close() { pos = -1; }
	}

	private void grid(int position) throws Exception {
		shadowOf((GridView) mf.findViewById(R.id.office_grid)).performItemClick(position);
		StandIn.idle(300);
	}

	/** 更多应用 → 通讯录: the older unit directory, with the ContactService it binds to. */
	private ConUnitActivity unitDirectory() throws Exception {
		grid(7);
		ListView menu = (ListView) mf.findViewById(android.R.id.list);
		int i = 0;
		while (!"通讯录".equals(((Map<?, ?>) menu.getAdapter().getItem(i)).get("title"))) {
			i++;
		}
		shadowOf(menu).performItemClick(i);
		Intent next = shadowOf(mf).getNextStartedActivity();
		assertEquals(ConUnitActivity.class.getName(), next.getComponent().getClassName());
		ContactService service = Robolectric.buildService(ContactService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ContactService.class), service.onBind(null));
		ConUnitActivity unit = Robolectric.buildActivity(ConUnitActivity.class, next).setup().get();
		StandIn.await(() -> StandIn.shown(unit).contains("秘书科") && StandIn.shown(unit).contains("张伟"));
		return unit;
	}

	private void type(Activity a, int id, String text) throws Exception {
		((EditText) a.findViewById(id)).setText(text);
		StandIn.idle(300);
	}

	@Test
	public void nameListFromTheDirectoryMenuIsAlphabeticalSearchesAndExports() throws Exception {
		grid(0);
		mf.findViewById(R.id.con_fragment_dept_btn_right).performClick();
		ContactTest.tapPopup("按姓名");
		StandIn.await(() -> StandIn.shown(mf).contains("陈静"));
		String shown = StandIn.shown(mf);
		assertTrue(shown, shown.matches("(?s).*C\n *陈静\n.*L\n *李娜\n.*刘洋\n.*"));
		ListView names = (ListView) mf.findViewById(R.id.acbuwa_list);
		assertEquals(5, names.getAdapter().getCount());
		assertEquals("张伟", ((ContactBean) names.getAdapter().getItem(4)).getDisplayName());

		mf.findViewById(R.id.con_fragment_name_btn_left).performClick();
		((EditText) mf.findViewById(R.id.search_edit)).setText("ly");
		StandIn.idle(300);
		shown = StandIn.shown(mf);
		assertTrue(shown, shown.contains("刘洋") && !shown.contains("李娜"));
		ContactTest.row(mf, "刘洋", R.id.con_name_person_info_ll).findViewById(R.id.con_name_person_info_ll).performClick();
		Intent toCard = shadowOf(mf).getNextStartedActivity();
		assertEquals(ConUnitViewActivity.class.getName(), toCard.getComponent().getClassName());
		assertEquals("ff80808145a1e6a30145a1e6a3c00004", toCard.getStringExtra("id"));

		mf.findViewById(R.id.con_fragment_name_btn_right).performClick();
		ContactTest.tapPopup("导出");
		Intent toSel = shadowOf(mf).getNextStartedActivity();
		assertEquals(ConNameSelActivity.class.getName(), toSel.getComponent().getClassName());
		ConNameSelActivity sel = Robolectric.buildActivity(ConNameSelActivity.class, toSel).setup().get();
		ContactTest.row(sel, "陈静", R.id.con_name_sel_item_checkbox).findViewById(R.id.con_name_sel_item_checkbox).performClick();
		sel.findViewById(R.id.con_name_sel_finish).performClick();
		sel.onContextItemSelected(new RoboMenuItem(2)); // 不覆盖已有手机联系人
		assertTrue(sel.isFinishing());
		ShadowContentResolver phoneBook = shadowOf(sel.getContentResolver());
		StandIn.await(() -> phoneBook.getInsertStatements().size() == 3);
		assertTrue(phoneBook.getInsertStatements().get(1).getContentValues().toString().contains("data1=陈静"));
	}

	@Test
	public void nameListPickerRefusesAnEmptyExport() throws Exception {
		grid(0);
		mf.findViewById(R.id.con_fragment_dept_btn_right).performClick();
		ContactTest.tapPopup("按姓名");
		mf.findViewById(R.id.con_fragment_name_btn_right).performClick();
		ContactTest.tapPopup("导出");
		ConNameSelActivity sel = Robolectric.buildActivity(ConNameSelActivity.class, shadowOf(mf).getNextStartedActivity()).setup().get();
		StandIn.await(() -> StandIn.shown(sel).contains("陈静"));
		sel.findViewById(R.id.con_name_sel_finish).performClick();
		assertEquals("请选择人员后进行导出操作!", ShadowToast.getTextOfLatestToast());
		sel.findViewById(R.id.con_name_sel_selected).performClick();
		assertEquals("还没有已选择人员!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderDirectoryShowsTheTreeSearchesAndSyncsDepartmentsAndGroups() throws Exception {
		ConUnitActivity unit = unitDirectory();
		String shown = StandIn.shown(unit);
		assertTrue(shown, shown.matches("(?s).*秘书科\n *3\n *财务科\n *2\n.*") && shown.contains("***********") && !shown.contains("赵磊"));
		shadowOf((ListView) unit.findViewById(R.id.contact_tree)).performItemClick(1); // 财务科
		StandIn.idle(300);
		assertFalse(StandIn.shown(unit).contains("李娜"));

		unit.findViewById(R.id.top_btn_search).performClick();
		type(unit, R.id.search_edit, "13305");
		shown = StandIn.shown(unit);
		assertTrue(shown, shown.contains("李娜") && !shown.contains("陈静"));
		type(unit, R.id.search_edit, "");

		// a manual sync keeps the own unit's departments, here and in the directory the assist tab shows
		unit.findViewById(R.id.syn).performClick();
		StandIn.idle(1000);
		assertTrue(StandIn.shown(unit).contains("秘书科"));
		assertTrue(new ContactDbHelperNew(unit).bIfHasDeptAndPersonByOrgId(Cache.ORG_ID));

		unit.findViewById(R.id.group).performClick();
		StandIn.idle(300);
		assertFalse(StandIn.shown(unit).contains("办公室负责人"));
		unit.findViewById(R.id.syn).performClick();
		StandIn.await(() -> StandIn.shown(unit).contains("办公室负责人"));
		shadowOf((ListView) unit.findViewById(R.id.contact_tree)).performItemClick(1); // 信息报送联络员
		StandIn.idle(300);
		shown = StandIn.shown(unit);
		assertTrue(shown, shown.contains("张伟") && shown.contains("李娜") && !shown.contains("陈静"));
	}

	@Test
	public void personalContactsSmsOpensTheComposeScreenWithTheRecipient() throws Exception {
		ConUnitActivity unit = unitDirectory();
		unit.findViewById(R.id.con_person).performClick();
		ConPersonalActivity personal = Robolectric.buildActivity(ConPersonalActivity.class, shadowOf(unit).getNextStartedActivity()).setup().get();
		ContactTest.row(personal, "黄晓明", R.id.person_phonepic).performClick();
		ConPersonalViewActivity view = Robolectric.buildActivity(ConPersonalViewActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();
		view.findViewById(R.id.con_view_tomsg).performClick();
		MesSendActivity sms = Robolectric.buildActivity(MesSendActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
		StandIn.await(() -> StandIn.shown(sms).contains("黄晓明(13951700011)"));
		assertEquals("已选择的号码(1)", ((TextView) sms.findViewById(R.id.message_send_title)).getText().toString());
	}

	@Test
	public void personalContactsSyncEditAndGoToTheCloudAndBack() throws Exception {
		ConUnitActivity unit = unitDirectory();
		unit.findViewById(R.id.con_person).performClick();
		ActivityController<ConPersonalActivity> pc = Robolectric.buildActivity(ConPersonalActivity.class, shadowOf(unit).getNextStartedActivity()).setup();
		ConPersonalActivity personal = pc.get();
		StandIn.await(() -> StandIn.shown(personal).contains("马丽华"));
		assertTrue(StandIn.shown(personal).contains("同学\n") && StandIn.shown(personal).contains("业务往来\n"));
		shadowOf((ListView) personal.findViewById(R.id.contact_tree)).performItemClick(0); // 同学
		assertFalse(StandIn.shown(personal).contains("马丽华"));

		ContactTest.row(personal, "黄晓明", R.id.person_phonepic).performClick();
		ConPersonalViewActivity view = Robolectric.buildActivity(ConPersonalViewActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();
		assertEquals("13951700011", ((TextView) view.findViewById(R.id.con_view_phone)).getText().toString());
		view.findViewById(R.id.top_btn_opt).performClick();
		ConPersonalEdit edit = Robolectric.buildActivity(ConPersonalEdit.class, shadowOf(view).getNextStartedActivity()).setup().get();
		type(edit, R.id.con_phnoe, "1395170001");
		edit.findViewById(R.id.btn_ok).performClick();
		assertEquals("手机号码格式不正确！", ((EditText) edit.findViewById(R.id.con_phnoe)).getError().toString());
		type(edit, R.id.con_phnoe, "13951700099");
		edit.findViewById(R.id.btn_ok).performClick();
		StandIn.await(edit::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13951700099", server.store().find("personal", "USER_NAME", "黄晓明").get("MOBILE"));
		pc.pause().stop().restart().start().resume();
		StandIn.idle(300);
		assertTrue(StandIn.shown(personal), StandIn.shown(personal).contains("13951700099"));

		// the phone's address book goes to the cloud, and comes back into an empty phone
		String[] cols = { Contacts._ID, Contacts.DISPLAY_NAME };
		ShadowContentResolver book = shadowOf(personal.getContentResolver());
		book.setCursor(Contacts.CONTENT_URI, new Rows(cols, new String[] { "1", "周明" }, new String[] { "2", "吴芳" }));
		book.setCursor(Phone.CONTENT_URI, new Rows(new String[] { Phone.NUMBER }, new String[] { "138-1234-5678" }));
		personal.findViewById(R.id.con_personal_backup).performClick();
		Intent toBackup = shadowOf(personal).getNextStartedActivity();
		ConPersonalBackup backup = Robolectric.buildActivity(ConPersonalBackup.class, toBackup).setup().get();
		StandIn.await(() -> "2".equals(((TextView) backup.findViewById(R.id.backup_local)).getText().toString()));
		assertEquals("0", ((TextView) backup.findViewById(R.id.backup_server)).getText().toString());
		backup.findViewById(R.id.backup).performClick();
		StandIn.await(() -> "备份通讯录成功!".equals(ShadowToast.getTextOfLatestToast()));
		String saved = backup(Cache.SID);
		assertTrue(saved, saved.contains("周明") && saved.contains("13812345678") && saved.contains("吴芳"));

		book.setCursor(Contacts.CONTENT_URI, new Rows(cols));
		ConPersonalBackup again = Robolectric.buildActivity(ConPersonalBackup.class, toBackup).setup().get();
		StandIn.await(() -> "2".equals(((TextView) again.findViewById(R.id.backup_server)).getText().toString()));
		again.findViewById(R.id.restore).performClick();
		again.onContextItemSelected(new RoboMenuItem(2)); // 不覆盖已有手机联系人
		StandIn.await(() -> "导入云端通讯录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(book.getInsertStatements().toString(), book.getInsertStatements().size() == 6
				&& book.getInsertStatements().get(4).getContentValues().toString().contains("data1=吴芳"));
	}

	@SuppressWarnings("unchecked")
	private String backup(String userId) {
		return Store.str((Map<String, Object>) server.store().map("backups").get(userId), "BACKUP_CONTENT");
	}

	@Test
	public void personalEditsAndBackupsTheServerRefusesAreNotTakenAsDone() throws Exception {
		ConUnitActivity unit = unitDirectory();
		unit.findViewById(R.id.con_person).performClick();
		ConPersonalActivity personal = Robolectric.buildActivity(ConPersonalActivity.class, shadowOf(unit).getNextStartedActivity()).setup().get();
		StandIn.await(() -> StandIn.shown(personal).contains("马丽华"));

		// the contact's group was deleted on the PC meanwhile: the server refuses and the phone keeps the old number
		ContactTest.row(personal, "马丽华", R.id.person_phonepic).performClick();
		ConPersonalViewActivity view = Robolectric.buildActivity(ConPersonalViewActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();
		view.findViewById(R.id.top_btn_opt).performClick();
		ConPersonalEdit edit = Robolectric.buildActivity(ConPersonalEdit.class, shadowOf(view).getNextStartedActivity()).setup().get();
		server.store().list("personalGroups").removeIf(g -> "业务往来".equals(g.get("GROUP_NAME")));
		type(edit, R.id.con_phnoe, "18951700099");
		edit.findViewById(R.id.btn_ok).performClick();
		StandIn.await(() -> "该分组不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		shadowOf((ListView) personal.findViewById(R.id.contact_tree)).performItemClick(1); // 业务往来
		StandIn.idle(300);
		assertTrue(StandIn.shown(personal), StandIn.shown(personal).contains("18951700012"));

		// an empty phone book uploads nothing, and there is no cloud backup to restore
		ShadowContentResolver book = shadowOf(personal.getContentResolver());
		book.setCursor(Contacts.CONTENT_URI, new Rows(new String[] { Contacts._ID, Contacts.DISPLAY_NAME }));
		personal.findViewById(R.id.con_personal_backup).performClick();
		ConPersonalBackup backup = Robolectric.buildActivity(ConPersonalBackup.class, shadowOf(personal).getNextStartedActivity()).setup().get();
		StandIn.await(() -> "0".equals(((TextView) backup.findViewById(R.id.backup_server)).getText().toString()));
		backup.findViewById(R.id.restore).performClick();
		assertEquals("您在云端没有备份", ShadowToast.getTextOfLatestToast());
		backup.findViewById(R.id.backup).performClick();
		StandIn.await(() -> ShadowToast.getTextOfLatestToast().startsWith("备份通讯录"));
		assertEquals("备份通讯录失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().map("backups").isEmpty());
	}
}
