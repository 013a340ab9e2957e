package com.bribetor.zwnma.activity.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.activity.file.FileBrowserActivity;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.StandIn;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 内部邮件：按邮箱列表、阅读、写邮件（新建、回复、转发、草稿）。 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	static final String P = "ff80808145a1e6a30145a1e6a3";
	static final String WANGJG = P + "c00001", ZHANGWEI = P + "c00002", LINA = P + "c00003", LIUYANG = P + "c00004";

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

	/** 主界面“助手”页的“内部邮件”打开的收件箱；主界面启动的通讯录同步先做完（选人、回复要用本地通讯录） */
	private MailListActivity inbox() throws Exception {
		MainFragment home = Robolectric.buildActivity(MainFragment.class, main).setup().get();
		StandIn.idle(1000);
		home.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		StandIn.runContactSync();
		GridView grid = (GridView) home.findViewById(R.id.office_grid);
		grid.performItemClick(null, 1, 1);
		return next(home, MailListActivity.class, "时间：");
	}

	/** 从上一屏启动的下一屏，等它显示出 waitFor */
	public static <T extends Activity> T next(Activity from, Class<T> cls, String waitFor) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		StandIn.await(() -> StandIn.shown(a).contains(waitFor));
		return a;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int rows(Activity list) {
		return ((ListView) list.findViewById(R.id.mail_list_view)).getAdapter().getCount()
				- ((ListView) list.findViewById(R.id.mail_list_view)).getFooterViewsCount();
	}

	/** 屏幕上以 prefix 开头的可见文字 */
	public static TextView text(View v, String prefix) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = text(((ViewGroup) v).getChildAt(i), prefix);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** 点了选人（写邮件页的主送/抄送等）：在通讯录选择页逐级点开部门 path，勾选 name，点“完成”，结果交回写邮件页 */
	public static void pick(Activity add, String name, String... path) throws Exception {
		Intent req = shadowOf(add).getNextStartedActivity();
		assertEquals(ConDeptSelActivity.class.getName(), req.getComponent().getClassName());
		ConDeptSelActivity sel = Robolectric.buildActivity(ConDeptSelActivity.class, req).setup().get();
		View root = sel.getWindow().getDecorView();
		for (String dept : path) {
			StandIn.await(() -> text(root, dept) != null);
			text(root, dept).performClick();
		}
		StandIn.await(() -> text(root, name) != null);
		View row = text(root, name);
		while (row.findViewById(R.id.con_dept_person_sel_checkbox) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.con_dept_person_sel_checkbox).performClick();
		click(sel, R.id.con_dept_sel_finish);
		shadowOf(add).receiveResult(req, Activity.RESULT_OK, null);
		StandIn.idle(300);
	}

	private List<Map<String, Object>> box(String owner, String box) {
		List<Map<String, Object>> res = server.store().filter("mails", "OWNER", owner);
		res.removeIf(m -> !Store.str(m, "BOX").equals(box));
		return res;
	}

	private Map<String, Object> mail(String owner, String box, String title) {
		for (Map<String, Object> m : box(owner, box)) {
			if (Store.str(m, "MAIL_TITLE").equals(title)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void inboxPagesSwitchesBoxesAndSearchesByTitle() throws Exception {
		MailListActivity list = inbox();
		assertEquals("收件箱", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
		String shown = StandIn.shown(list);
		assertTrue(shown, shown.contains("关于报送2014年上半年工作总结的通知") && shown.contains("发件人：王建国"));
		assertEquals(10, rows(list));

		ListView lv = (ListView) list.findViewById(R.id.mail_list_view);
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(StandIn.await(() -> rows(list) == 12));
		assertEquals(0, lv.getFooterViewsCount());

		click(list, R.id.mail_list_btnBN);
		StandIn.await(() -> StandIn.shown(list).contains("文电组5月份工作小结"));
		assertTrue(StandIn.shown(list).contains("主送人：王建国,刘洋"));
		assertEquals(1, rows(list));

		click(list, R.id.mail_list_btnAN);
		StandIn.await(() -> rows(list) == 10);
		click(list, R.id.top_btn_search);
		((EditText) list.findViewById(R.id.search_edit)).setText("值班");
		click(list, R.id.btn_start_search);
		assertTrue(StandIn.await(() -> rows(list) == 2));
		shown = StandIn.shown(list);
		assertTrue(shown, shown.contains("文电组6月值班安排") && shown.contains("端午节值班人员名单"));
	}

	@Test
	public void readingAMailShowsItsAttachmentsMarksItReadAndDeleteRemovesIt() throws Exception {
		MailListActivity list = inbox();
		shadowOf((ListView) list.findViewById(R.id.mail_list_view)).performItemClick(0);
		MailViewActivity view = next(list, MailViewActivity.class, "上半年工作总结模板.doc");
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("关于报送2014年上半年工作总结的通知") && shown.contains("张伟") && shown.contains("李娜"));
		assertEquals("1", mail(ZHANGWEI, "AN", "关于报送2014年上半年工作总结的通知").get("READ_FLAG"));

		((ViewGroup) view.findViewById(R.id.layout_file_list)).getChildAt(0).performClick();
		confirm();
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals(FileDownloadActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/resources/file/download?fileId=" + P + "570001&fileType=.doc", open.getStringExtra("url"));
		assertTrue(new String(new URL(open.getStringExtra("url")).openStream().readAllBytes(), "UTF-8").startsWith("玄武区政府办2014年上半年工作总结"));

		click(view, R.id.mail_view_delete);
		confirm();
		StandIn.await(view::isFinishing);
		assertEquals("邮件删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(mail(ZHANGWEI, "AN", "关于报送2014年上半年工作总结的通知"));
		shadowOf(list).receiveResult(new Intent(list, MailViewActivity.class), Activity.RESULT_OK, null);
		assertTrue(StandIn.await(() -> !StandIn.shown(list).contains("关于报送2014年上半年工作总结的通知")));
	}

	@Test
	public void newMailToPickedPeopleWithOptionsReachesTheirInboxes() throws Exception {
		MailListActivity list = inbox();
		click(list, R.id.mail_list_ll_new);
		MailAddActivity add = next(list, MailAddActivity.class, "写邮件");
		click(add, R.id.mail_add_main_receiver);
		pick(add, "李娜", "秘书科", "文电组");
		click(add, R.id.mail_add_copy_receiver);
		pick(add, "刘洋", "财务科");
		assertEquals("李娜", ((EditText) add.findViewById(R.id.mail_add_main_receiver)).getText().toString());
		assertEquals("刘洋", ((EditText) add.findViewById(R.id.mail_add_copy_receiver)).getText().toString());

		click(add, R.id.mail_add_btn_option);
		MailAddOptionActivity option = next(add, MailAddOptionActivity.class, "紧急");
		click(option, R.id.mail_step_03);
		click(option, R.id.cb_is_receipt);
		click(option, R.id.btn_ok);
		shadowOf(add).receiveResult(new Intent(add, MailAddOptionActivity.class), Activity.RESULT_OK, shadowOf(option).getResultIntent());

		((EditText) add.findViewById(R.id.mail_add_title)).setText("7月值班表");
		((EditText) add.findViewById(R.id.mail_add_content)).setText("李娜：\n7月值班表请于周五前排好。");
		click(add, R.id.mail_add_btn_send);
		StandIn.await(add::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		Map<String, Object> got = mail(LINA, "AN", "7月值班表");
		assertEquals("0", got.get("READ_FLAG"));
		assertEquals(ZHANGWEI, got.get("ADDRESSER"));
		assertEquals(LIUYANG, got.get("COPY_PERSON"));
		assertEquals("1", got.get("MAIL_STEP"));
		assertEquals("1", got.get("IS_RECEIPT"));
		assertEquals("李娜：<br/>7月值班表请于周五前排好。", got.get("MAIL_CONTENT"));
		assertTrue(mail(LIUYANG, "AN", "7月值班表") != null && mail(ZHANGWEI, "BN", "7月值班表") != null);

		shadowOf(list).receiveResult(new Intent(list, MailAddActivity.class), Activity.RESULT_OK, null);
		assertTrue(StandIn.await(() -> rows(list) == 10)); // 收件箱重新载入（载入时进度框挡住其它操作）
		click(list, R.id.mail_list_btnBN);
		assertTrue(StandIn.await(() -> StandIn.shown(list).contains("7月值班表")));
	}

	@Test
	public void replyAndForwardFromAReadMail() throws Exception {
		MailListActivity list = inbox();
		shadowOf((ListView) list.findViewById(R.id.mail_list_view)).performItemClick(0);
		MailViewActivity view = next(list, MailViewActivity.class, "上半年工作总结模板.doc");
		click(view, R.id.mail_view_reply);
		MailAddActivity reply = next(view, MailAddActivity.class, "回复：关于报送");
		assertEquals("王建国", ((EditText) reply.findViewById(R.id.mail_add_main_receiver)).getText().toString());
		((EditText) reply.findViewById(R.id.mail_add_content)).setText("收到，按时报送。");
		click(reply, R.id.mail_add_btn_send);
		StandIn.await(reply::isFinishing);
		assertEquals(ZHANGWEI, mail(WANGJG, "AN", "回复：关于报送2014年上半年工作总结的通知").get("ADDRESSER"));

		shadowOf((ListView) list.findViewById(R.id.mail_list_view)).performItemClick(0);
		view = next(list, MailViewActivity.class, "上半年工作总结模板.doc");
		click(view, R.id.mail_view_resend);
		MailAddActivity forward = next(view, MailAddActivity.class, "上半年工作总结模板.doc");
		String shown = StandIn.shown(forward);
		assertTrue(shown, shown.contains("转发：关于报送") && shown.contains("原始邮件"));
		click(forward, R.id.mail_add_main_receiver);
		pick(forward, "李娜", "秘书科", "文电组");
		click(forward, R.id.mail_add_btn_send);
		StandIn.await(forward::isFinishing);
		Map<String, Object> got = mail(LINA, "AN", "转发：关于报送2014年上半年工作总结的通知");
		assertEquals(List.of(P + "570001"), got.get("FILE_IDS"));
		assertTrue(Store.str(got, "MAIL_CONTENT").contains("发件人: 王建国"));
	}

	@Test
	public void draftIsSavedThenReopenedAndChangedInPlace() throws Exception {
		MailListActivity list = inbox();
		click(list, R.id.mail_list_ll_new);
		MailAddActivity add = next(list, MailAddActivity.class, "写邮件");
		click(add, R.id.mail_add_main_receiver);
		pick(add, "李娜", "秘书科", "文电组");
		((EditText) add.findViewById(R.id.mail_add_title)).setText("关于文件归档的补充意见");
		((EditText) add.findViewById(R.id.mail_add_content)).setText("归档前请先扫描。");
		click(add, R.id.mail_add_btn_save);
		StandIn.await(add::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(LINA, mail(ZHANGWEI, "CN", "关于文件归档的补充意见").get("ADDRESSEE"));
		assertNull(mail(LINA, "AN", "关于文件归档的补充意见"));

		shadowOf(list).receiveResult(new Intent(list, MailAddActivity.class), Activity.RESULT_OK, null);
		click(list, R.id.mail_list_btnCN); // 收件箱重新载入时立即换到草稿箱：每封只显示一次
		StandIn.await(() -> rows(list) == 2);
		StandIn.idle(500);
		assertEquals(2, rows(list));
		shadowOf((ListView) list.findViewById(R.id.mail_list_view)).performItemClick(0);
		MailAddActivity draft = next(list, MailAddActivity.class, "归档前请先扫描。");
		assertEquals("李娜", ((EditText) draft.findViewById(R.id.mail_add_main_receiver)).getText().toString());
		draft.onBackPressed();
		assertTrue(draft.isFinishing());

		shadowOf((ListView) list.findViewById(R.id.mail_list_view)).performItemClick(0);
		draft = next(list, MailAddActivity.class, "归档前请先扫描。");
		((EditText) draft.findViewById(R.id.mail_add_title)).setText("关于文件归档的补充意见（修改）");
		click(draft, R.id.mail_add_btn_save);
		StandIn.await(draft::isFinishing);
		assertEquals(2, box(ZHANGWEI, "CN").size());
		assertEquals(LINA, mail(ZHANGWEI, "CN", "关于文件归档的补充意见（修改）").get("ADDRESSEE"));
	}

	/** 写邮件页“上传”选“选择本地文件”，在文件浏览中选中 name，上传后结果交回写邮件页 */
	static void attach(MailAddActivity add, String name, String text) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		click(add, R.id.mail_add_btn_upload);
		add.onContextItemSelected(new RoboMenuItem(3));
		Intent req = shadowOf(add).getNextStartedActivity();
		FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, req).setup().get();
		shadowOf(upload).receiveResult(new Intent(upload, FileBrowserActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(FileBrowserActivity.FILE_PAHT, f.getPath()));
		StandIn.await(upload::isFinishing);
		shadowOf(add).receiveResult(req, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
	}

	@Test
	public void uploadedAttachmentsGoOutWithTheMailAndCanBeRemovedFirst() throws Exception {
		MailListActivity list = inbox();
		click(list, R.id.mail_list_ll_new);
		MailAddActivity add = next(list, MailAddActivity.class, "写邮件");
		attach(add, "值班表.txt", "7月值班表");
		attach(add, "草稿.txt", "作废");
		attach(add, "通讯录.txt", "张伟 18905170002");
		ViewGroup files = (ViewGroup) add.findViewById(R.id.layout_file_list);
		assertEquals(5, files.getChildCount());
		text(files, "值班表.txt").performClick();

		((View) text(files, "草稿.txt").getParent()).findViewById(R.id.iv_delete).performClick();
		confirm();
		((View) text(files, "通讯录.txt").getParent()).findViewById(R.id.iv_delete).performClick();
		confirm();
		assertEquals(1, files.getChildCount());
		assertNull(server.store().find("files", "FILE_NAME", "草稿.txt"));

		click(add, R.id.mail_add_main_receiver);
		pick(add, "李娜", "秘书科", "文电组");
		((EditText) add.findViewById(R.id.mail_add_title)).setText("7月值班表");
		click(add, R.id.mail_add_btn_send);
		StandIn.await(add::isFinishing);
		Map<String, Object> got = mail(LINA, "AN", "7月值班表");
		assertEquals(List.of(Store.str(server.store().find("files", "FILE_NAME", "值班表.txt"), "FILE_ID")), got.get("FILE_IDS"));
	}

	@Test
	public void checkedMailsAreDeletedTogether() throws Exception {
		MailListActivity list = inbox();
		click(list, R.id.mail_list_ll_delete);
		click(list, R.id.mail_list_ll_submit);
		assertEquals("请选择要删除的邮件!", ShadowToast.getTextOfLatestToast());

		click(list, R.id.mail_list_ll_all);
		click(list, R.id.mail_list_ll_reverse);
		ListView lv = (ListView) list.findViewById(R.id.mail_list_view);
		shadowOf(lv).performItemClick(1);
		shadowOf(lv).performItemClick(3);
		click(list, R.id.mail_list_ll_submit);
		confirm();
		assertTrue(StandIn.await(() -> rows(list) == 8));
		assertEquals("邮件删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(mail(ZHANGWEI, "AN", "6月份办公用品采购清单"));
		assertNull(mail(ZHANGWEI, "AN", "差旅费报销单据已退回，请补充发票"));
		assertEquals(10, box(ZHANGWEI, "AN").size());
		assertTrue(list.findViewById(R.id.mail_list_bottom_ll).isShown());
	}

	@Test
	public void refusedSendsAndAnEmptySearch() throws Exception {
		MailListActivity list = inbox();
		click(list, R.id.top_btn_search);
		((EditText) list.findViewById(R.id.search_edit)).setText("不存在的标题");
		click(list, R.id.btn_start_search);
		assertTrue(StandIn.await(() -> "无查询结果".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows(list));

		click(list, R.id.mail_list_ll_new);
		MailAddActivity add = next(list, MailAddActivity.class, "写邮件");
		((EditText) add.findViewById(R.id.mail_add_title)).setText("无人收的邮件");
		click(add, R.id.mail_add_btn_send);
		assertEquals("请选择邮件主送人!", ShadowToast.getTextOfLatestToast());

		click(add, R.id.mail_add_main_receiver);
		pick(add, "李娜", "秘书科", "文电组");
		server.store().list("users").removeIf(u -> LINA.equals(u.get("USER_ID"))); // 李娜已调离，本机通讯录还未同步
		click(add, R.id.mail_add_btn_send);
		assertTrue(StandIn.await(() -> "收件人不存在或已被删除".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(add.isFinishing());
		assertTrue(server.store().filter("mails", "MAIL_TITLE", "无人收的邮件").isEmpty());
	}
}
