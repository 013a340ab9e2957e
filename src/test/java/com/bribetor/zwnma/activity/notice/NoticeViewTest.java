package com.bribetor.zwnma.activity.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.yxapi.YXJavascriptInterface;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.client.StandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a notice: its detail and attachment, comments, audit and share to Yixin. */
@RunWith(RobolectricTestRunner.class)
public class NoticeViewTest {

	private static final String HOLIDAY = "ff80808145a1e6a30145a1e6a3f10001";
	private static final String APPOINTMENT = "ff80808145a1e6a30145a1e6a3f10002";
	private static final String PENDING = "ff80808145a1e6a30145a1e6a3f10019";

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

	/** Opens a notice with the extras a category's list gives. */
	private NoticeViewActivity open(String id, String state) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NoticeViewActivity.class)
				.putExtra("NOTICEID", id).putExtra("TITLENAME", "通知公告").putExtra("COUNT", "0").putExtra("state", state);
		NoticeViewActivity view = Robolectric.buildActivity(NoticeViewActivity.class, i).setup().get();
		StandIn.await(() -> ((TextView) view.findViewById(R.id.notice_view_click_time)).getText().length() > 0);
		return view;
	}

	/** Taps the top-right button, then the pop-up menu's entry; returns the screen it starts. */
	private Intent menu(NoticeViewActivity view, String entry) {
		view.findViewById(R.id.top_btn_opt).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().trim().equals(entry)) {
				items.getChildAt(i).performClick();
				return shadowOf(view).getNextStartedActivity();
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void noticeShowsItsDetailCountsTheClickAndDownloadsItsAttachment() throws Exception {
		NoticeViewActivity view = open(HOLIDAY, "已读");
		String shown = StandIn.shown(view);
		assertTrue(shown, shown.contains("关于2014年劳动节放假安排的通知\n              发布时间\n              2014-04-28 09:15:00\n"
				+ "              发布人\n              王建国\n              发布范围\n              本单位\n              点击次数\n              1\n"
				+ "              附件\n                  劳动节值班安排.txt (79B)"));
		assertTrue(shadowOf((WebView) view.findViewById(R.id.notice_view_content)).getLastLoadDataWithBaseURL().data
				.contains("5月4日（星期日）上班"));
		assertEquals("1", server.store().find("bulletins", "BULLETIN_ID", HOLIDAY).get("CLICK_NUM"));

		((LinearLayout) view.findViewById(R.id.file_contains)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		StandIn.idle(50);
		Intent download = shadowOf(view).getNextStartedActivity();
		assertEquals(FileDownloadActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("劳动节值班安排.txt", download.getStringExtra("fileName"));
		assertEquals(server.baseUrl() + "/resources/file/download?fileId=ff80808145a1e6a30145a1e6a3f30001&fileType=.txt",
				download.getStringExtra("url"));
	}

	@Test
	public void quickCommentIsSavedFromTheBottomBar() throws Exception {
		NoticeViewActivity view = open(HOLIDAY, "已读");
		type(view, R.id.nitice_view_bottom_edt, "a<b");
		view.findViewById(R.id.nitice_view_bottom_btn).performClick();
		assertEquals("请不要输入特殊字符!", ShadowToast.getTextOfLatestToast());
		type(view, R.id.nitice_view_bottom_edt, "已安排");
		view.findViewById(R.id.nitice_view_bottom_btn).performClick();
		StandIn.await(() -> "发表评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已安排", server.store().filter("comments", "BIZ_ID", HOLIDAY).get(2).get("COMMON_CONTENT"));

		NoticeViewActivity closed = open(APPOINTMENT, "未读");
		assertFalse(closed.findViewById(R.id.nitice_view_bottom_ll).isShown());
	}

	@Test
	public void commentListReopensWithEachNewComment() throws Exception {
		NoticeViewActivity view = open(HOLIDAY, "已读");
		ActivityController<NoticeCommentListActivity> list = Robolectric.buildActivity(NoticeCommentListActivity.class, menu(view, "评论")).setup();
		StandIn.idle(800);
		assertTrue(StandIn.shown(list.get()).contains("刘洋\n              2014-04-28 11:30:00\n            财务科4月30日下午照常办理报销。\n"
				+ "              李娜\n              2014-04-28 10:02:00\n            收到，秘书科已排好值班表。"));
		for (String text : new String[] { "第一条", "第二条" }) {
			list.get().findViewById(R.id.top_btn_opt).performClick();
			NoticeCommentAddActivity add = Robolectric.buildActivity(NoticeCommentAddActivity.class,
					shadowOf(list.get()).getNextStartedActivity()).setup().get();
			type(add, R.id.notice_comment_add_msg, text);
			add.forClick(add.findViewById(R.id.notice_comment_add_btn));
			StandIn.await(() -> add.isFinishing());
			ActivityController<NoticeCommentListActivity> old = list;
			list = Robolectric.buildActivity(NoticeCommentListActivity.class, shadowOf(add).getNextStartedActivity()).setup();
			old.destroy(); // 旧列表已 finish，系统在新列表出现后销毁它
			StandIn.idle(800);
			assertTrue(StandIn.shown(list.get()).contains(text));
		}
		assertEquals(4, server.store().filter("comments", "BIZ_ID", HOLIDAY).size());

		ShadowToast.reset();
		Robolectric.buildActivity(NoticeCommentListActivity.class, new Intent().putExtra("noticeId", PENDING)).setup();
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无评论!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void auditorApprovesAPendingNoticeOnce() throws Exception {
		NoticeViewActivity view = open(PENDING, "未读");
		assertTrue(StandIn.shown(view).contains("审核状态\n              待审核"));
		Intent toAudit = menu(view, "审核");
		assertTrue(view.isFinishing());
		NoticeAuditDialogActivity audit = Robolectric.buildActivity(NoticeAuditDialogActivity.class, toAudit).setup().get();
		type(audit, R.id.audit_content, "同意发布");
		audit.forClick(audit.findViewById(R.id.notice_audit_btn_save));
		StandIn.await(() -> audit.isFinishing());
		assertEquals("审核成功！", ShadowToast.getTextOfLatestToast());
		Map<String, Object> b = server.store().find("bulletins", "BULLETIN_ID", PENDING);
		assertEquals("1", b.get("AUDIT_STATE"));

		NoticeViewActivity again = Robolectric.buildActivity(NoticeViewActivity.class, shadowOf(audit).getNextStartedActivity()).setup().get();
		StandIn.idle(800);
		assertTrue(StandIn.shown(again).contains("审核状态\n              通过（张伟：同意发布）"));

		audit.forClick(audit.findViewById(R.id.notice_audit_btn_no_save));
		StandIn.await(() -> "该公告已审核过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", b.get("AUDIT_STATE"));
	}

	@Test
	public void noticeAndItsImagesAreSharedToYixin() throws Exception {
		YXAPIFactory.lastRequest = null;
		NoticeViewActivity view = open(HOLIDAY, "已读");
		menu(view, "分享");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, YXAPIFactory.lastRequest.scene);
		assertEquals("移动政务-信息分享", YXAPIFactory.lastRequest.message.title);
		assertTrue(((YXWebPageMessageData) YXAPIFactory.lastRequest.message.messageData).webPageUrl.endsWith(
				"/info/info_detail.html?infoId=" + HOLIDAY + "&userId=ff80808145a1e6a30145a1e6a3c00002"));

		// 正文中的图片被点击时，页面脚本调用的接口
		String cover = server.baseUrl() + "/resources/ebulletin/cover?BULLETIN_ID=ff80808145a1e6a30145a1e6a3f10006";
		((YXJavascriptInterface) shadowOf((WebView) view.findViewById(R.id.notice_view_content))
				.getJavascriptInterface("imagelistner")).openImage(cover);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, YXAPIFactory.lastRequest.scene);
		assertEquals(cover, ((YXImageMessageData) YXAPIFactory.lastRequest.message.messageData).imageUrl);
		assertNotNull(YXAPIFactory.lastRequest.message.thumbData);
	}
}
