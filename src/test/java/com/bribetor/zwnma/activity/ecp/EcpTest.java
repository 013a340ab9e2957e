package com.bribetor.zwnma.activity.ecp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailTest;
import com.bribetor.zwnma.activity.message.MessageSendTest;
import com.bribetor.zwnma.client.StandIn;

import java.util.Arrays;
import java.util.HashSet;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 电话会议：说明、选择与会人员、开始、追加邀请、新建；个人账号短信验证码开通；切换账号。 */
@RunWith(RobolectricTestRunner.class)
public class EcpTest {

	static final String ZHANGWEI = "ff80808145a1e6a30145a1e6a3c00002";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** 以开通过个人账号的张伟登录，从“助手”页的“电话会议”进说明页，点“同意”进入与会人员页 */
	private ECPApplyMeetingStep2Activity meeting() throws Exception {
		server.store().user(ZHANGWEI).put("ECP_TOKEN", "ecp-token-1");
		MainFragment home = Robolectric.buildActivity(MainFragment.class, StandIn.login("zhangwei", "zw888888")).setup().get();
		StandIn.idle(1000);
		home.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(300);
		((GridView) home.findViewById(R.id.office_grid)).performItemClick(null, 6, 6);
		ECPInstructionActivity ins = MailTest.next(home, ECPInstructionActivity.class, "同意");
		ins.findViewById(R.id.ecp_instruction_btn_agree).performClick();
		return MailTest.next(ins, ECPApplyMeetingStep2Activity.class, "已选择的与会人员(1)");
	}

	private List<Map<String, Object>> conferences() {
		return server.store().list("ecpConferences");
	}

	@SuppressWarnings("unchecked")
	private static HashSet<Object> participants(Map<String, Object> conf) {
		return new HashSet<Object>((List<Object>) conf.get("PARTICIPANTS"));
	}

	private static HashSet<Object> set(Object... numbers) {
		return new HashSet<Object>(Arrays.asList(numbers));
	}

	@Test
	public void conferenceStartsWithTypedParticipantsThenReinvitesMore() throws Exception {
		ECPApplyMeetingStep2Activity step2 = meeting();
		assertTrue(StandIn.shown(step2).contains("当前账号：18905170002"));
		MessageSendTest.handInput(step2, R.id.ecp_apply_metting_step2_title_btn, "13305170003,02584001201");
		assertTrue(StandIn.shown(step2).contains("已选择的与会人员(3)"));

		step2.findViewById(R.id.ecp_apply_metting_step2_btn).performClick();
		StandIn.await(() -> "请稍候，电话会议即将开始!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, conferences().size());
		Map<String, Object> conf = conferences().get(0);
		assertEquals("18905170002", conf.get("ECP_PHONE"));
		assertEquals(set("18905170002", "13305170003", "02584001201"), participants(conf));
		assertTrue(StandIn.shown(step2).contains("已选择的与会人员(0)") && StandIn.shown(step2).contains("追加邀请"));

		MessageSendTest.handInput(step2, R.id.ecp_apply_metting_step2_title_btn, "18005170004");
		step2.findViewById(R.id.ecp_apply_metting_step2_reinvite).performClick();
		StandIn.await(() -> participants(conf).size() == 4);
		assertTrue(participants(conf).contains("18005170004") && conferences().size() == 1);

		MessageSendTest.handInput(step2, R.id.ecp_apply_metting_step2_title_btn, "13905170001,18005170004");
		step2.findViewById(R.id.ecp_apply_metting_step2_newmeeting).performClick();
		StandIn.await(() -> conferences().size() == 2);
		assertEquals(set("13905170001", "18005170004"), participants(conferences().get(1)));
	}

	@Test
	public void personalAccountIsActivatedWithTheSmsCodeAndKeepsTheChosenContact() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECPInstructionActivity.class); // 通讯录中李娜的“电话会议”
		intent.putExtra("orgId", "ff80808145a1e6a30145a1e6a3a00001").putExtra("userId", "ff80808145a1e6a30145a1e6a3c00003")
				.putExtra("phone", "13305170003").putExtra("name", "李娜");
		ECPInstructionActivity ins = Robolectric.buildActivity(ECPInstructionActivity.class, intent).setup().get();
		ins.findViewById(R.id.ecp_instruction_btn_agree).performClick();
		ECPActivatePlanActivity step1 = MailTest.next(ins, ECPActivatePlanActivity.class, "下一步");
		step1.findViewById(R.id.ecp_activate_plan_step1_btn).performClick();
		ECPActivatePlanStep2Activity step2 = MailTest.next(step1, ECPActivatePlanStep2Activity.class, "验证码已经发送至：");
		assertTrue(StandIn.shown(step2).contains("18905170002"));
		Map<String, Object> sms = server.store().list("sms").get(0);
		assertEquals("18905170002", sms.get("MOBILE"));
		String code = Store.str(sms, "CONTENT").replaceAll("[^0-9]", "");

		EditText box = (EditText) step2.findViewById(R.id.ecp_activate_plan_step2_edt);
		box.setText("12345");
		step2.findViewById(R.id.ecp_activate_plan_step2_btn_activate).performClick();
		assertEquals("请输入有效的6位验证码!", ShadowToast.getTextOfLatestToast());
		box.setText(code.equals("000000") ? "000001" : "000000");
		step2.findViewById(R.id.ecp_activate_plan_step2_btn_activate).performClick();
		StandIn.await(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());

		box.setText(code);
		step2.findViewById(R.id.ecp_activate_plan_step2_btn_activate).performClick();
		StandIn.await(() -> shadowOf(step2).peekNextStartedActivity() != null);
		ECPActivatePlanStep3Activity step3 = MailTest.next(step2, ECPActivatePlanStep3Activity.class, "选择与会人员");
		assertEquals(Store.str(server.store().user(ZHANGWEI), "ECP_TOKEN"), Cache.ecpToken);
		step3.findViewById(R.id.ecp_activate_plan_step3_btn).performClick();
		ECPApplyMeetingStep2Activity meeting = MailTest.next(step3, ECPApplyMeetingStep2Activity.class, "李娜(13305170003)");
		assertTrue(StandIn.shown(meeting).contains("已选择的与会人员(2)"));
	}

	@Test
	public void switchingToAnOrgNumberIsRememberedAndUsedToCall() throws Exception {
		ECPApplyMeetingStep2Activity step2 = meeting();
		step2.findViewById(R.id.ecp_apply_metting_step2_top_btn).performClick();
		Intent req = shadowOf(step2).getNextStartedActivity();
		ECPSwitchUserActivity sw = Robolectric.buildActivity(ECPSwitchUserActivity.class, req).setup().get();
		View org = ((ViewGroup) sw.findViewById(R.id.ecp_switch_dynamic)).getChildAt(0);
		assertEquals("02584001234", ((Button) org).getText().toString());
		org.performClick();
		StandIn.await(sw::isFinishing);
		assertEquals("ORG_02584001234", server.store().user(ZHANGWEI).get("ECP_ORG_OR_USER"));
		shadowOf(step2).receiveResult(req, shadowOf(sw).getResultCode(), shadowOf(sw).getResultIntent());
		StandIn.idle(100);
		assertTrue(StandIn.shown(step2).contains("当前账号：02584001234"));

		MessageSendTest.handInput(step2, R.id.ecp_apply_metting_step2_title_btn, "13305170003");
		step2.findViewById(R.id.ecp_apply_metting_step2_btn).performClick();
		StandIn.await(() -> conferences().size() == 1);
		assertEquals("02584001234", conferences().get(0).get("ECP_PHONE"));
		assertEquals(set("02584001234", "13305170003"), participants(conferences().get(0)));
		StandIn.login("zhangwei", "zw888888");
		assertEquals("ORG_02584001234", Cache.ecpOrgOrUser);
	}

	@Test
	public void expiredTokenSendsBackToActivationAndTooFewOrTooManyAreRefused() throws Exception {
		ECPApplyMeetingStep2Activity step2 = meeting();
		step2.findViewById(R.id.ecp_apply_metting_step2_btn).performClick();
		assertEquals("与会人员最少需要两人!", ShadowToast.getTextOfLatestToast());

		StringBuilder many = new StringBuilder();
		for (int i = 10; i < 35; i++) {
			many.append(many.length() > 0 ? "," : "").append("133051701").append(i);
		}
		Activity input = MessageSendTest.handInput(step2, R.id.ecp_apply_metting_step2_title_btn, many.toString());
		assertEquals("参会人员数目不能超过25人，现在已经选择了1人!", ShadowToast.getTextOfLatestToast());
		assertTrue(!input.isFinishing());

		MessageSendTest.handInput(step2, R.id.ecp_apply_metting_step2_title_btn, "13305170003");
		server.store().user(ZHANGWEI).remove("ECP_TOKEN"); // 服务端令牌已失效
		step2.findViewById(R.id.ecp_apply_metting_step2_btn).performClick();
		StandIn.await(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog expired = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("电话会议会话已过期，需要重新激活！!", shadowOf(expired).getMessage().toString());
		expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(100);
		assertEquals(ECPActivatePlanActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
		assertTrue(conferences().isEmpty());
	}
}
