package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bribetor.zwnma.activity.collaborate.CollborateDealActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateListActivity;
import com.bribetor.zwnma.client.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The approval hub (行政审批) on the home tab: pending approvals, the first classification, all classifications. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalHubTest {

	private StubServer server;
	private Intent toMain;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		toMain = StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
		T a = Robolectric.buildActivity(c, i).setup().get();
		StandIn.idle(500);
		return a;
	}

	private ZwAdministrativeApprovalActivity hub() throws Exception {
		return open(ZwAdministrativeApprovalActivity.class, new Intent());
	}

	@Test
	public void hubShowsPendingApprovalsAndTheFirstClassification() throws Exception {
		MainFragment main = open(MainFragment.class, toMain);
		shadowOf((GridView) main.findViewById(R.id.main_office_grid)).performItemClick(3);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ZwAdministrativeApprovalActivity.class.getName(), i.getComponent().getClassName());

		ZwAdministrativeApprovalActivity hub = open(ZwAdministrativeApprovalActivity.class, i);
		String shown = StandIn.shown(hub);
		assertTrue(shown, shown.contains("办公设备采购合同审批") && shown.contains("《政务信息统计表》用章申请"));
		assertTrue(shown, shown.contains("考勤类") && shown.contains("请假申请") && shown.contains("出差申请"));

		GridView page = (GridView) ((ViewPager) hub.findViewById(R.id.myviewpager1)).getChildAt(0);
		shadowOf(page).performItemClick(0);
		Intent deal = shadowOf(hub).getNextStartedActivity();
		assertEquals(CollborateDealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("ff80808145a1e6a30145a1e6a3230010", deal.getStringExtra("taskId"));

		((ViewGroup) hub.findViewById(R.id.approval_classify_layout)).getChildAt(1).performClick();
		Intent list = shadowOf(hub).getNextStartedActivity();
		assertEquals(CollborateListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("出差申请", list.getStringExtra("TEM_TYPE_NAME"));
	}

	@Test
	public void pendingListOpensAnApprovalForHandling() throws Exception {
		ZwAdministrativeApprovalActivity hub = hub();
		hub.findViewById(R.id.approval_all_layout).performClick();
		ZwApprovalToDoActivity todo = open(ZwApprovalToDoActivity.class, shadowOf(hub).getNextStartedActivity());
		ListView lv = todo.findViewById(R.id.approval_list_layout);
		assertEquals(2, lv.getCount());

		shadowOf(lv).performItemClick(1);
		Intent deal = shadowOf(todo).getNextStartedActivity();
		assertEquals(CollborateDealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("ff80808145a1e6a30145a1e6a3220003", deal.getStringExtra("docId"));
		assertEquals("用章申请", deal.getStringExtra("TEM_TYPE_NAME"));
		assertTrue(deal.getBooleanExtra("bIfFromHome", false));
	}

	@Test
	public void allClassificationsLeadToATemplatesList() throws Exception {
		ZwAdministrativeApprovalActivity hub = hub();
		hub.findViewById(R.id.classify_all_layout).performClick();
		ZwApprovalClassifyActivity cls = open(ZwApprovalClassifyActivity.class, shadowOf(hub).getNextStartedActivity());
		String shown = StandIn.shown(cls);
		for (String s : new String[] { "考勤类", "行政办公类", "财务报销类", "采购合同类", "会议室预订", "差旅费报销", "合同审批" }) {
			assertTrue(shown, shown.contains(s));
		}
		ViewGroup office = (ViewGroup) ((ViewGroup) cls.findViewById(R.id.approval_main)).getChildAt(1);
		((GridView) office.findViewById(R.id.approval_main_item_mygridview)).getChildAt(1).performClick();
		StandIn.idle(100);
		Intent list = shadowOf(cls).getNextStartedActivity();
		assertEquals(CollborateListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("ff80808145a1e6a30145a1e6a3210004", list.getStringExtra("DOCUMENT_TEM_TYPE"));
	}

	@Test
	public void noPendingApprovalsAndAnExpiredSession() throws Exception {
		server.store().list("approvals").clear();
		ZwAdministrativeApprovalActivity hub = hub();
		assertFalse(StandIn.shown(hub).contains("05-"));
		hub.findViewById(R.id.approval_all_layout).performClick();
		ZwApprovalToDoActivity todo = open(ZwApprovalToDoActivity.class, shadowOf(hub).getNextStartedActivity());
		assertEquals(0, ((ListView) todo.findViewById(R.id.approval_list_layout)).getCount());

		server.store().sessions().clear();
		open(ZwApprovalToDoActivity.class, new Intent());
		assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		open(ZwApprovalClassifyActivity.class, new Intent());
		assertEquals("获取数据失败!", ShadowToast.getTextOfLatestToast());
	}
}
