package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.activity.notice.NoticeAddActivity;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;
import com.bribetor.zwnma.client.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices from the assist tab: categories, a category's notices, publishing, the latest notices and the party column. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private static final String NOTICES = "ff80808145a1e6a30145a1e6a3f00001";
	private static final String WORK = "ff80808145a1e6a30145a1e6a3f00002";

	private StubServer server;
	private Intent main;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		Cache.publishableType = null; // 新进程中的发布权限缓存
		Cache.hasPublicRight = 0;
		main = StandIn.login("zhangwei", "zw888888");
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private ZwNoticeMainActivity categories() throws Exception {
		ZwNoticeMainActivity m = Robolectric.buildActivity(ZwNoticeMainActivity.class).setup().get();
		StandIn.await(() -> ((ListView) m.findViewById(R.id.notice_listview)).getCount() > 0);
		return m;
	}

	private ZwNoticeListActivity list(Intent i) throws Exception {
		ZwNoticeListActivity l = Robolectric.buildActivity(ZwNoticeListActivity.class, i).setup().get();
		StandIn.await(() -> ((ListView) l.findViewById(R.id.notice_listview)).getAdapter() != null);
		return l;
	}

	/** The list's notices (the adapter's rows, without the footer). */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> rows(ZwNoticeListActivity l) {
		ListView lv = l.findViewById(R.id.notice_listview);
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			res.add((Map<String, String>) lv.getItemAtPosition(i));
		}
		return res;
	}

	/** Scrolls to the list's end and lets it load the next page. */
	private static void scrollToEnd(ListView lv) throws Exception {
		lv.setSelection(lv.getCount() - 1);
		StandIn.idle(100);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.idle(800);
	}

	@Test
	public void categoriesListTypesWithSubTypesAndUnreadCounts() throws Exception {
		ZwNoticeMainActivity m = categories();
		assertEquals("          公告\n            通知公告(1)\n            人事任免(1)\n            工作动态(3)\n            党建专栏\n",
				StandIn.shown(m));

		shadowOf((ListView) m.findViewById(R.id.notice_listview)).performItemClick(2);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ZwNoticeListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(WORK, next.getStringExtra("NOTICETYPE"));
		assertEquals("工作动态", next.getStringExtra("TITLENAME"));
		assertEquals("1", next.getStringExtra("NEEDSEND"));
	}

	@Test
	public void categoryListPagesSearchesAndMarksARowReadOnceOpened() throws Exception {
		ZwNoticeMainActivity m = categories();
		shadowOf((ListView) m.findViewById(R.id.notice_listview)).performItemClick(2);
		Intent toList = shadowOf(m).getNextStartedActivity();
		ZwNoticeListActivity l = list(toList);
		ListView lv = l.findViewById(R.id.notice_listview);
		assertEquals(10, rows(l).size());
		assertTrue(StandIn.shown(l).contains("秘书科五月份信息报送工作情况\n              未读\n              李娜\n              2014-05-15 17:00"));
		scrollToEnd(lv);
		assertEquals(13, rows(l).size());

		l.findViewById(R.id.top_btn_search).performClick();
		shadowOf(l).setCurrentFocus(l.findViewById(R.id.search_edit));
		((EditText) l.findViewById(R.id.search_edit)).setText("工作");
		l.findViewById(R.id.btn_start_search).performClick();
		StandIn.idle(800);
		scrollToEnd(lv);
		assertEquals(11, rows(l).size());
		for (Map<String, String> r : rows(l)) {
			assertTrue(r.get("BULLETIN_TITLE"), r.get("BULLETIN_TITLE").contains("工作"));
		}

		shadowOf(lv).performItemClick(0);
		Intent toView = shadowOf(l).getNextStartedActivity();
		assertEquals("ff80808145a1e6a30145a1e6a3f10019", toView.getStringExtra("NOTICEID"));
		ActivityController<NoticeViewActivity> v = Robolectric.buildActivity(NoticeViewActivity.class, toView).setup();
		StandIn.idle(800);
		v.get().onBackPressed();
		shadowOf(l).receiveResult(toView, shadowOf(v.get()).getResultCode(), shadowOf(v.get()).getResultIntent());
		StandIn.idle(800);
		assertEquals("已读", rows(l).get(0).get("BULLETIN_STATE"));
		l.onBackPressed();
		shadowOf(m).receiveResult(toList, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		StandIn.idle(300);
		assertTrue(StandIn.shown(m), StandIn.shown(m).contains("工作动态(2)"));
	}

	@Test
	public void publishedNoticeHeadsTheReloadedList() throws Exception {
		ZwNoticeMainActivity m = categories();
		shadowOf((ListView) m.findViewById(R.id.notice_listview)).performItemClick(0);
		ZwNoticeListActivity l = list(shadowOf(m).getNextStartedActivity());
		l.findViewById(R.id.notice_list_new).performClick();
		Intent toAdd = shadowOf(l).getNextStartedActivity();
		NoticeAddActivity add = Robolectric.buildActivity(NoticeAddActivity.class, toAdd).setup().get();
		StandIn.idle(800);
		((EditText) add.findViewById(R.id.meeting_apply_proposer)).setText("关于端午节放假的通知");
		((EditText) add.findViewById(R.id.meeting_apply_contains)).setText("端午节放假一天。\n请做好值班安排。");
		// 添加附件：选择本地文件，经 FileUploadActivity 上传
		File local = new File(Environment.getExternalStorageDirectory(), "值班表.txt");
		Files.write(local.toPath(), "端午值班".getBytes("UTF-8"));
		add.onContextItemSelected(new RoboMenuItem(3));
		Intent toUpload = shadowOf(add).getNextStartedActivity();
		FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, toUpload).setup().get();
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("file_path", local.getPath()));
		StandIn.await(() -> upload.isFinishing());
		shadowOf(add).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		assertTrue(StandIn.shown(add).contains("值班表.txt (12B)"));
		add.findViewById(R.id.notice_submit).performClick();
		StandIn.await(() -> add.isFinishing());
		assertEquals("发布公告成功!", ShadowToast.getTextOfLatestToast());

		Map<String, Object> b = server.store().find("bulletins", "BULLETIN_TITLE", "关于端午节放假的通知");
		assertEquals(NOTICES, b.get("TALK_TYPE_ID"));
		assertEquals("2", b.get("SCOPE_STATE"));
		assertEquals("<p>端午节放假一天。<br/>请做好值班安排。</p>", b.get("BULLETIN_CONTENT"));
		assertEquals("值班表.txt", server.store().filter("files", "OBJECT_ID", (String) b.get("OBJECT_ID")).get(0).get("FILE_NAME"));
		shadowOf(l).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		StandIn.idle(800);
		assertEquals("关于端午节放假的通知", rows(l).get(0).get("BULLETIN_TITLE"));
	}

	@Test
	public void publishingIsRefusedWithoutTitleOrRight() throws Exception {
		Intent toAdd = new Intent(RuntimeEnvironment.getApplication(), NoticeAddActivity.class)
				.putExtra("NOTICETYPE", NOTICES).putExtra("TITLENAME", "通知公告").putExtra("COUNT", "0");
		NoticeAddActivity add = Robolectric.buildActivity(NoticeAddActivity.class, toAdd).setup().get();
		StandIn.idle(800);
		((EditText) add.findViewById(R.id.meeting_apply_contains)).setText("内容");
		add.findViewById(R.id.notice_submit).performClick();
		assertEquals("公告标题不能为空", ((EditText) add.findViewById(R.id.meeting_apply_proposer)).getError().toString());

		// 打开发布页后，发布权限在服务端被收回
		server.store().find("bulletinTypes", "TALK_TYPE_ID", NOTICES).put("PUBLISHER_IDS", new ArrayList<Object>());
		((EditText) add.findViewById(R.id.meeting_apply_proposer)).setText("标题");
		add.findViewById(R.id.notice_submit).performClick();
		StandIn.idle(1500);
		assertEquals("您没有发布“通知公告”的权限，请您选择其他发布类型!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("不具备“通知公告”的发布权限，将重新获取公告发布权限!"));
		assertFalse(add.isFinishing());
		assertEquals(null, server.store().find("bulletins", "BULLETIN_TITLE", "标题"));
	}

	@Test
	public void assistTabShowsLatestNoticesAndPartyCovers() throws Exception {
		MainFragment mf = Robolectric.buildActivity(MainFragment.class, main).setup().get();
		StandIn.idle(500);
		mf.findViewById(R.id.nma_main_btn_assist).performClick();
		StandIn.idle(1500);
		assertEquals("党风廉政...", ((TextView) mf.findViewById(R.id.party_title_1)).getText().toString());
		assertEquals("秘书科党...", ((TextView) mf.findViewById(R.id.party_title_2)).getText().toString());
		assertNotNull(((ImageView) mf.findViewById(R.id.party_view_2)).getDrawable());
		ListView latest = mf.findViewById(R.id.work_listview);
		assertEquals(3, latest.getCount());

		mf.findViewById(R.id.party_view_1).performClick();
		assertEquals("ff80808145a1e6a30145a1e6a3f10006", shadowOf(mf).getNextStartedActivity().getStringExtra("NOTICEID"));
		shadowOf(latest).performItemClick(0);
		Intent toView = shadowOf(mf).getNextStartedActivity();
		assertEquals("秘书科五月份信息报送工作情况", toView.getStringExtra("TITLENAME"));
		ActivityController<NoticeViewActivity> v = Robolectric.buildActivity(NoticeViewActivity.class, toView).setup();
		StandIn.idle(800);
		v.get().onBackPressed();
		shadowOf(mf).receiveResult(toView, shadowOf(v.get()).getResultCode(), shadowOf(v.get()).getResultIntent());
		assertFalse(mf.isFinishing());
	}

	@Test
	public void partyColumnPagesItsNoticesAndOpensTheFullList() throws Exception {
		PartConstructionActivity p = Robolectric.buildActivity(PartConstructionActivity.class).setup().get();
		StandIn.idle(1000);
		assertTrue(StandIn.shown(p).contains("党风廉政建设学习资料汇编...\n                张伟\n                05-06 09:00"));
		ViewPager pager = p.findViewById(R.id.part_viewPager);
		GridView page = (GridView) pager.getChildAt(0);
		assertEquals(3, page.getCount());
		shadowOf(page).performItemClick(2);
		assertEquals("ff80808145a1e6a30145a1e6a3f10005", shadowOf(p).getNextStartedActivity().getStringExtra("NOTICEID"));

		p.findViewById(R.id.approval_all).performClick();
		Intent toList = shadowOf(p).getNextStartedActivity();
		assertEquals(Cache.partyTypeId, toList.getStringExtra("NOTICETYPE"));
		assertEquals(3, rows(list(toList)).size());
	}

	@Test
	public void expiredSessionShowsTheServersMessage() throws Exception {
		server.store().sessions().clear();
		Robolectric.buildActivity(ZwNoticeMainActivity.class).setup();
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
