package com.bribetor.zwnma.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.ecp.ECPApplyInputPersonActivity;
import com.bribetor.zwnma.activity.mail.MailTest;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.service.NmaSendMessageService;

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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 短信群发：收件人手动输入、来自通讯录；C网号码经服务端发出，其余号码由本机发出。 */
@RunWith(RobolectricTestRunner.class)
public class MessageSendTest {

	static final String ORG = "ff80808145a1e6a30145a1e6a3a00001", LINA = "ff80808145a1e6a30145a1e6a3c00003";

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

	/** 主界面“助手”页的“更多应用”里名为 name 的模块 */
	public static <T extends Activity> T module(Intent main, String name, Class<T> cls, String waitFor) throws Exception {
		MainFragment home = Robolectric.buildActivity(MainFragment.class, main).setup().get();
		StandIn.idle(1000);
		home.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		((GridView) home.findViewById(R.id.office_grid)).performItemClick(null, 7, 7);
		StandIn.idle(300);
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().contains("title=" + name)) {
				menu.performItemClick(null, i, i);
			}
		}
		return MailTest.next(home, cls, waitFor);
	}

	/** 点弹出菜单中的一项 */
	public static void menu(String item) {
		ViewGroup pop = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < pop.getChildCount(); i++) {
			if (((TextView) pop.getChildAt(i)).getText().toString().equals(item)) {
				pop.getChildAt(i).performClick();
			}
		}
	}

	/** “添加”菜单的“手动输入”：在输入页键入 numbers 点“确定”，结果交回 from；返回输入页 */
	public static ECPApplyInputPersonActivity handInput(Activity from, int addButton, String numbers) throws Exception {
		from.findViewById(addButton).performClick();
		StandIn.idle(100);
		menu("手动输入");
		Intent req = shadowOf(from).getNextStartedActivity();
		ECPApplyInputPersonActivity input = Robolectric.buildActivity(ECPApplyInputPersonActivity.class, req).setup().get();
		((EditText) input.findViewById(R.id.ecp_apply_input_person_et_sign)).setText(numbers);
		input.findViewById(R.id.ecp_apply_input_person_btn_save).performClick();
		if (input.isFinishing()) {
			shadowOf(from).receiveResult(req, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
			StandIn.idle(100);
		}
		return input;
	}

	@Test
	public void smsToAContactAndATypedNumberGoesThroughTheServerAndThePhone() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MesSendActivity.class) // 通讯录中李娜的短信图标
				.putExtra("ifFromCon", true).putExtra("orgId", ORG).putExtra("userId", LINA)
				.putExtra("name", "李娜").putExtra("phone", "13305170003").putExtra("bIfDept", false);
		MesSendActivity send = Robolectric.buildActivity(MesSendActivity.class, intent).setup().get();
		StandIn.await(() -> StandIn.shown(send).contains("李娜(13305170003)"));
		handInput(send, R.id.message_send_select_btn, "13905170001");
		String shown = StandIn.shown(send);
		assertTrue(shown, shown.contains("已选择的号码(2)") && shown.contains("13905170001") && shown.contains("短信后缀：[张伟]"));

		((EditText) send.findViewById(R.id.message_content)).setText("明早九点在三楼会议室开会");
		send.findViewById(R.id.message_submit).performClick();
		AlertDialog warn = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(warn).getMessage().toString().contains("13905170001】均非电信号码"));
		warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 全部发送
		StandIn.await(send::isFinishing);
		assertEquals("短信发送成功，共1条", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> sent = server.store().list("sms");
		assertEquals(1, sent.size());
		assertEquals("13305170003", sent.get(0).get("MOBILE"));
		assertEquals("李娜", sent.get(0).get("NAME"));
		assertEquals("明早九点在三楼会议室开会[张伟]", sent.get(0).get("CONTENT"));

		Intent local = shadowOf(send).getNextStartedService();
		assertEquals("com.bribetor.zwnma.SEND_SMS_SERVICE", local.getAction());
		Robolectric.buildService(NmaSendMessageService.class, local).create().startCommand(0, 1);
		ShadowSmsManager.TextSmsParams phone = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13905170001", phone.getDestinationAddress());
		assertEquals("明早九点在三楼会议室开会[张伟]", phone.getText());
	}

	@Test
	public void moduleMenuSmsRefusesAnEmptySendAndShowsTheServersRefusal() throws Exception {
		MesSendActivity send = module(main, "短信", MesSendActivity.class, "已选择的号码(0)");
		send.findViewById(R.id.message_submit).performClick();
		assertEquals("请选择要发送短信的号码!", ShadowToast.getTextOfLatestToast());

		handInput(send, R.id.message_send_select_btn, "18905170009");
		send.findViewById(R.id.message_submit).performClick();
		assertEquals("请输入短信发送内容!", ShadowToast.getTextOfLatestToast());

		server.store().sessions().clear(); // 服务端会话已失效
		((EditText) send.findViewById(R.id.message_content)).setText("测试");
		send.findViewById(R.id.message_submit).performClick();
		StandIn.await(() -> "会话已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(!send.isFinishing() && server.store().list("sms").isEmpty());
	}

	@Test
	public void typedNumbersAreCheckedBeforeTheyAreAdded() throws Exception {
		MesSendActivity send = module(main, "短信", MesSendActivity.class, "已选择的号码(0)");
		handInput(send, R.id.message_send_select_btn, "18905170009，13305170003");
		assertTrue(StandIn.shown(send).contains("已选择的号码(2)"));

		ECPApplyInputPersonActivity input = handInput(send, R.id.message_send_select_btn, "02584001234");
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		input = handInput(send, R.id.message_send_select_btn, "13305170003");
		assertEquals("电话号码：13305170003已经存在！", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.ecp_apply_input_person_et_sign)).setText("");
		input.findViewById(R.id.ecp_apply_input_person_btn_save).performClick();
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIn.shown(send).contains("已选择的号码(2)"));
	}
}
