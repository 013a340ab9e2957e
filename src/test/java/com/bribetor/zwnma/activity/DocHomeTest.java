package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.widget.ListView;

import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.doc.DocDealSelectActivity;
import com.bribetor.zwnma.activity.doc.ZW_DocDealActivity;
import com.bribetor.zwnma.activity.doc.ZW_DocMoreListActivity;
import com.bribetor.zwnma.client.StandIn;

import java.util.List;
import java.util.Map;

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
import static com.bribetor.zwnma.activity.doc.DocTest.*;
import static org.robolectric.Shadows.shadowOf;

/** 首页的收文待办与待办公文总览，以及从首页办理一份公文（选下一环节办理人）。 */
@RunWith(RobolectricTestRunner.class)
public class DocHomeTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	@Test
	public void homePendingDocumentIsHandedToTheNextStepAndLeavesThePendingList() throws Exception {
		MainFragment main = Robolectric.buildActivity(MainFragment.class, StandIn.login("zhangwei", "zw888888")).setup().get();
		StandIn.idle(1000);
		assertTrue(StandIn.shown(main).contains("关于加强政务信息报送"));
		ListView home = (ListView) main.findViewById(R.id.listview);
		home.performItemClick(home.getChildAt(0), 0, 0);
		Intent toDeal = shadowOf(main).getNextStartedActivity();
		ZW_DocDealActivity deal = open(ZW_DocDealActivity.class, toDeal);
		assertTrue(StandIn.shown(deal).contains("玄安监〔2014〕8号"));

		deal.findViewById(R.id.btn_ok).performClick();
		DocDealSelectActivity select = opened(deal, DocDealSelectActivity.class);
		String shown = StandIn.shown(select);
		assertTrue(shown, shown.contains("办理环节 ：拟办") && shown.contains("办理环节 ：办结"));
		select.findViewById(R.id.btn_save).performClick();
		assertEquals("请选择提交的办理环节!", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.et_users).performClick();
		pick(select, 0); // 王建国
		select.findViewById(R.id.btn_save).performClick();
		back(select, deal);
		StandIn.await(() -> deal.isFinishing());

		assertEquals("公文办理成功", ShadowToast.getTextOfLatestToast());
		for (Intent i; (i = shadowOf(deal).getNextStartedActivity()) != null;) { // 首页进入的不会另开收文管理
			assertFalse(i.toString(), i.getComponent().getClassName().endsWith("ZW_DocMainActivity"));
		}
		List<?> tasks = (List<?>) server.store().find("documents", "DOC_ID", P + "100003").get("TASKS");
		Map<?, ?> next = (Map<?, ?>) tasks.get(tasks.size() - 1);
		assertEquals(P + "c00001", next.get("USER_ID"));
		assertEquals("拟办", next.get("ACTIVITY_NAME"));
		MainFragment again = Robolectric.buildActivity(MainFragment.class, new Intent()).setup().get();
		StandIn.idle(1000);
		String home2 = StandIn.shown(again);
		assertTrue(home2, home2.contains("关于加强政务信息报送") && !home2.contains("关于开展安全生产大检"));
	}

	@Test
	public void pendingOverviewShowsBothKindsAndOpensTheirFullLists() throws Exception {
		StandIn.login("zhangwei", "zw888888");
		ZwToDoActivity todo = open(ZwToDoActivity.class, new Intent());
		String shown = StandIn.shown(todo);
		assertTrue(shown, shown.contains("关于开展安全生产大检查的通知") && shown.contains("关于召开全区政府系统办公室主任会议的通知"));
		todo.findViewById(R.id.doc_out_layout).performClick();
		Intent more = shadowOf(todo).getNextStartedActivity();
		assertEquals(ZW_DocMoreListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(Constants.DOC_KIND_OUT, more.getStringExtra("DOC_KIND"));
		assertEquals(Constants.DOC_TYPE_PADDING, more.getStringExtra("DOC_TYPE"));
		shown = StandIn.shown(open(ZW_DocMoreListActivity.class, more));
		assertTrue(shown, shown.contains("待办发文") && shown.contains("关于印发《区政府办公室公文处理细则》的通知"));
	}
}
