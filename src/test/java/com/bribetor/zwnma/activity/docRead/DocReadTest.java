package com.bribetor.zwnma.activity.docRead;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bribetor.zwnma.activity.R;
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
import static com.bribetor.zwnma.activity.doc.DocTest.*;
import static org.robolectric.Shadows.shadowOf;

/** 公文阅读：待阅/已阅列表，阅读一份公文后它转入已阅；以及旧的阅读列表和阅读界面。 */
@RunWith(RobolectricTestRunner.class)
public class DocReadTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	@Test
	public void readingADocumentMovesItFromToReadToRead() throws Exception {
		ZW_DocReadListActivity list = open(ZW_DocReadListActivity.class, new Intent());
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.docread_list);
		assertEquals(2, grid.getCount());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent in = shadowOf(list).getNextStartedActivityForResult().intent;
		ZW_DocReadViewActivity view = open(ZW_DocReadViewActivity.class, in);
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("收文阅读") && shown.contains("宁府法〔2014〕6号") && !shown.contains("公文种类"));
		view.findViewById(R.id.btn_content).performClick();
		assertEquals(DocReadContentActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list).receiveResult(in, Activity.RESULT_CANCELED, null);
		StandIn.await(() -> grid.getCount() == 1);
		list.findViewById(R.id.btn_sended).performClick();
		StandIn.await(() -> grid.getCount() == 2);
		assertTrue(StandIn.shown(list).contains("关于转发省政府2014年立法工作计划的通知"));
	}

	@Test
	public void olderReadingListOpensTheOlderReadingScreen() throws Exception {
		DocReadListActivity list = open(DocReadListActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.docread_list);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		String shown = StandIn.shown(open(DocReadViewActivity.class, shadowOf(list).getNextStartedActivityForResult().intent));
		assertTrue(shown, shown.contains("玄政办发〔2014〕21号"));
	}

	@Test
	public void notCirculatedDocumentAndLostServerAreReported() throws Exception {
		Intent in = new Intent().putExtra("docId", P + "100001").putExtra("docKind", "00I").putExtra("docType", "00D");
		assertTrue(open(ZW_DocReadViewActivity.class, in).isFinishing());
		assertEquals("该公文未传给您阅读", ShadowToast.getTextOfLatestToast());
		server.stop();
		ZW_DocReadViewActivity view = open(ZW_DocReadViewActivity.class, in.putExtra("docId", P + "100004"));
		assertTrue(view.isFinishing());
		assertFalse(ShadowToast.getTextOfLatestToast().equals("该公文未传给您阅读"));
	}
}
