package com.bribetor.zwnma.activity.experience;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailTest;
import com.bribetor.zwnma.activity.message.MessageSendTest;
import com.bribetor.zwnma.client.StandIn;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 客户体验申请：提交、未受理/已受理列表（分页、查询、拨打受理人）、查看。 */
@RunWith(RobolectricTestRunner.class)
public class ExperienceTest {

	private StubServer server;
	private ExperienceListActivity list;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		list = MessageSendTest.module(StandIn.login("zhangwei", "zw888888"), "客户体验申请", ExperienceListActivity.class, "玄武区第一中学");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private int rows() {
		ListView lv = (ListView) list.findViewById(R.id.new_listview);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	@Test
	public void submittedApplicationLeadsTheUnacceptedList() throws Exception {
		list.findViewById(R.id.experience_list_add).performClick();
		ExperienceAddActivity add = MailTest.next(list, ExperienceAddActivity.class, "[张伟]");
		assertTrue(StandIn.shown(add).contains("[18905170002]"));
		EditText unit = (EditText) add.findViewById(R.id.experience_add_unit_name);
		add.findViewById(R.id.experience_add_btn_ok).performClick();
		assertEquals("请输入单位名称!", unit.getError().toString());

		unit.setText("玄武区统计局");
		((EditText) add.findViewById(R.id.experience_add_customer_name)).setText("何平");
		((EditText) add.findViewById(R.id.experience_add_customer_phone)).setText("13305170120");
		((EditText) add.findViewById(R.id.experience_add_account)).setText("试用账号4个");
		add.findViewById(R.id.experience_add_btn_ok).performClick();
		StandIn.await(add::isFinishing);
		assertEquals("数据提交成功!", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> all = server.store().list("experiences");
		Map<String, Object> row = all.get(all.size() - 1);
		assertEquals("玄武区统计局|何平|13305170120|张伟|18905170002|试用账号4个|00A", row.get("ORG_NAME") + "|" + row.get("RESPONSIBLE_USER_NAME") + "|"
				+ row.get("RESPONSIBLE_USER_PHONE") + "|" + row.get("CREATE_USRE_NAME") + "|" + row.get("CREATE_USRE_PHONE") + "|"
				+ row.get("EXPERINCE_USER_DETAIL") + "|" + row.get("STATE"));

		ExperienceListActivity again = MailTest.next(add, ExperienceListActivity.class, "玄武区统计局");
		ListView lv = (ListView) again.findViewById(R.id.new_listview);
		assertEquals("玄武区统计局", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("ORG_NAME"));
	}

	@Test
	public void listsPageSwitchSearchAndCallTheAcceptor() throws Exception {
		assertEquals(10, rows());
		ListView lv = (ListView) list.findViewById(R.id.new_listview);
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(StandIn.await(() -> rows() == 11));
		assertEquals(0, lv.getFooterViewsCount());
		assertTrue(!StandIn.shown(list).contains("玄武区审计局")); // 别人的申请

		list.findViewById(R.id.experience_list_top_panel_accept).performClick();
		assertTrue(StandIn.await(() -> rows() == 2));
		String shown = StandIn.shown(list);
		assertTrue(shown, shown.contains("玄武区教育局") && shown.contains("2014-05-20 10:30") && shown.contains("咨询受理人"));

		list.findViewById(R.id.top_btn_search).performClick();
		list.findViewById(R.id.btn_start_search).performClick();
		assertEquals("请输入查询条件!", ShadowToast.getTextOfLatestToast());
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.search_edit)); // 点进查询框输入
		((EditText) list.findViewById(R.id.search_edit)).setText("朱琳");
		list.findViewById(R.id.btn_start_search).performClick();
		assertTrue(StandIn.await(() -> rows() == 1 && StandIn.shown(list).contains("玄武区人社局")));
		((EditText) list.findViewById(R.id.search_edit)).setText("不存在的单位");
		list.findViewById(R.id.btn_start_search).performClick();
		assertTrue(StandIn.await(() -> "无查询结果".equals(ShadowToast.getTextOfLatestToast())));

		list.findViewById(R.id.experience_list_top_panel_accept).performClick();
		assertTrue(StandIn.await(() -> rows() == 2));
		lv.getChildAt(0).findViewById(R.id.experience_list_item_ll).performClick();
		AlertDialog call = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle(100);
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:02584009999", dial.getAction() + " " + dial.getData());
	}

	@Test
	public void acceptedApplicationShowsItsAcceptor() throws Exception {
		list.findViewById(R.id.experience_list_top_panel_accept).performClick();
		assertTrue(StandIn.await(() -> rows() == 2));
		shadowOf((ListView) list.findViewById(R.id.new_listview)).performItemClick(0);
		ExperienceViewActivity view = MailTest.next(list, ExperienceViewActivity.class, "杨帆");
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("玄武区教育局") && shown.contains("区政府教育主管部门") && shown.contains("hanmei@jyj.example.cn")
				&& shown.contains("局机关试用账号10个") && shown.contains("受理时间") && shown.contains("2014-05-21 09:15:00"));
	}

	@Test
	public void emptyListAndServerRefusalAreShown() throws Exception {
		server.store().list("experiences").removeIf(e -> "00B".equals(e.get("STATE")));
		list.findViewById(R.id.experience_list_top_panel_accept).performClick();
		assertTrue(StandIn.await(() -> "已受理列表无数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows());

		server.store().sessions().clear();
		list.findViewById(R.id.experience_list_top_panel_no_accept).performClick();
		assertTrue(StandIn.await(() -> "会话已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
	}
}
