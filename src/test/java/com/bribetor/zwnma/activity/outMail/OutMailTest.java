package com.bribetor.zwnma.activity.outMail;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailListActivity;
import com.bribetor.zwnma.client.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.bribetor.zwnma.activity.mail.MailTest.click;
import static com.bribetor.zwnma.activity.mail.MailTest.confirm;
import static com.bribetor.zwnma.activity.mail.MailTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 外网邮箱：从内部邮件进入，账户的列表、新增、修改、删除，账户收件箱与发件箱的查看、检索、删除。 */
@RunWith(RobolectricTestRunner.class)
public class OutMailTest {

	static final String ACCOUNT = "ff80808145a1e6a30145a1e6a3800001";

	private StubServer server;
	private OutMailAccountListActivity accounts;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login("zhangwei", "zw888888");
		MailListActivity mail = Robolectric.buildActivity(MailListActivity.class).setup().get();
		StandIn.await(() -> StandIn.shown(mail).contains("时间："));
		click(mail, R.id.mail_list_ll_out);
		accounts = next(mail, OutMailAccountListActivity.class, "我的189邮箱");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** 账户列表第 row 行展开操作栏后点 id（编辑/删除/查看） */
	private void act(int row, int id) {
		View v = ((ListView) accounts.findViewById(R.id.mail_out_account_list)).getChildAt(row);
		v.findViewById(R.id.icon).performClick();
		v.findViewById(id).performClick();
	}

	@Test
	public void accountBoxesAreReadSearchedAndCleared() throws Exception {
		assertTrue(StandIn.shown(accounts).contains("18905170002@189.cn"));
		act(0, R.id.toview);
		OutMailListActivity box = next(accounts, OutMailListActivity.class, "service@189.cn");
		ListView lv = (ListView) box.findViewById(R.id.mail_out_list_view);
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(StandIn.shown(box).contains("政务信息化培训班"));

		click(box, R.id.top_btn_search);
		((EditText) box.findViewById(R.id.search_edit)).setText("账单");
		click(box, R.id.btn_start_search);
		StandIn.await(() -> lv.getAdapter().getCount() == 1);
		shadowOf(lv).performItemClick(0);
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("中国电信账单提醒（2014年5月）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发件人：service@189.cn"));

		click(box, R.id.search_clean);
		click(box, R.id.btn_start_search);
		assertTrue(StandIn.await(() -> lv.getAdapter().getCount() == 3));
		click(box, R.id.mail_out_btn_out);
		assertTrue(StandIn.await(() -> StandIn.shown(box).contains("主送人：training@jsgov.example.cn")));
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		confirm();
		StandIn.await(() -> lv.getAdapter().getCount() == 0);
		assertEquals("邮件删除成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().list("outMailOutbox").isEmpty());
	}

	@Test
	public void accountIsAddedEditedAndDeleted() throws Exception {
		click(accounts, R.id.top_btn_opt);
		OutMailAccountAddActivity add = next(accounts, OutMailAccountAddActivity.class, "保存");
		click(add, R.id.out_mail_save_btn);
		assertEquals("账户名称不能为空！", ((EditText) add.findViewById(R.id.mail_out_accout)).getError().toString());
		((EditText) add.findViewById(R.id.mail_out_accout)).setText("工作QQ邮箱");
		((EditText) add.findViewById(R.id.mail_out_mailaccout)).setText("18905170002");
		click(add, R.id.out_mail_save_btn);
		StandIn.await(() -> "该邮箱账户已存在".equals(ShadowToast.getTextOfLatestToast()));
		((Spinner) add.findViewById(R.id.mail_out_type)).setSelection(3);
		click(add, R.id.out_mail_save_btn);
		StandIn.await(add::isFinishing);
		assertEquals("00D", server.store().find("outMailAccounts", "MAIL_ACCOUNT_NAME", "工作QQ邮箱").get("MAIL_ACCOUNT_SITE"));

		accounts = Robolectric.buildActivity(OutMailAccountListActivity.class).setup().get();
		StandIn.await(() -> StandIn.shown(accounts).contains("18905170002@qq.com"));
		act(1, R.id.tophone);
		OutMailAccountAddActivity edit = next(accounts, OutMailAccountAddActivity.class, "[工作QQ邮箱]");
		((EditText) edit.findViewById(R.id.mail_out_accout)).setText("QQ邮箱");
		click(edit, R.id.out_mail_save_btn);
		StandIn.await(edit::isFinishing);
		assertEquals("QQ邮箱", server.store().find("outMailAccounts", "MAIL_ACCOUNT_SITE", "00D").get("MAIL_ACCOUNT_NAME"));

		act(0, R.id.tomsg);
		StandIn.await(() -> "账户删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.store().find("outMailAccounts", "MAIL_ACCOUNT_ID", ACCOUNT));
		assertNull(server.store().find("outMailInbox", "MAIL_ACCOUNT_ID", ACCOUNT));
	}
}
