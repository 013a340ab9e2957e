package com.bribetor.zwnma.activity.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.FileBrowserActivity;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.domain.DocumentManagerListInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 文档管理（助手页“文档管理”）：浏览、搜索、新建文件夹、上传、移动、删除、打开或下载文件。 */
@RunWith(RobolectricTestRunner.class)
public class DocumentManagerTest {

	private static final String P = "ff80808145a1e6a30145a1e6a3";
	private StubServer server;
	private DocumentManagerActivity docs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login("zhangwei", "zw888888");
		docs = Robolectric.buildActivity(DocumentManagerActivity.class, new Intent()).setup().get();
		StandIn.await(() -> names().size() > 0);
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	private List<String> names() {
		Adapter list = ((ListView) docs.findViewById(R.id.new_listview)).getAdapter();
		List<String> res = new ArrayList<String>();
		for (int i = 0; list != null && i < list.getCount(); i++) {
			res.add(((DocumentManagerListInfo) list.getItem(i)).getName());
		}
		return res;
	}

	private String path() {
		return ((TextView) docs.findViewById(R.id.info_document_manager_path)).getText().toString();
	}

	private void tap(String name) throws Exception {
		ListView list = (ListView) docs.findViewById(R.id.new_listview);
		int i = names().indexOf(name);
		assertTrue(name + " in " + names(), i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		StandIn.idle(300);
	}

	private void click(int id) throws Exception {
		docs.findViewById(id).performClick();
		StandIn.idle(300);
	}

	/** 勾选 name 后点“确定”（删除时还要在确认框中点“确定”） */
	private void check(String name) {
		int i = names().indexOf(name);
		((DocumentManagerListInfo) ((ListView) docs.findViewById(R.id.new_listview)).getAdapter().getItem(i)).setIfChecked(true);
	}

	private Map<String, Object> row(String name) {
		return server.store().find("docums", "NAME", name);
	}

	@Test
	public void browsesMyUnitAndSharedFolders() throws Exception {
		assertEquals("/我的文档/", path());
		assertEquals(List.of("会议材料", "工作总结", "值班安排", "通讯录.xls"), names());
		tap("工作总结");
		assertEquals("/我的文档/工作总结/", path());
		assertEquals(List.of("月报", "2014年上半年工作总结.doc"), names());
		assertTrue(StandIn.shown(docs), StandIn.shown(docs).contains("该文件夹下有1项"));
		click(R.id.doc_back);
		assertEquals("/我的文档/", path());
		assertTrue(names().contains("通讯录.xls"));

		click(R.id.document_manager_unit);
		assertEquals("/单位文档/", path());
		assertEquals(List.of("制度汇编"), names());
		click(R.id.document_manager_share);
		assertEquals("/共享文档/", path());
		tap("共享资料");
		assertEquals(List.of("政务信息报送规范.doc"), names());
	}

	@Test
	public void searchesTitlesInTheGroup() throws Exception {
		click(R.id.top_btn_search);
		shadowOf(docs).setCurrentFocus(docs.findViewById(R.id.search_edit));
		((EditText) docs.findViewById(R.id.search_edit)).setText("总结");
		click(R.id.btn_start_search);
		assertEquals("搜索结果", path());
		assertEquals(List.of("工作总结", "2014年上半年工作总结.doc"), names());

		click(R.id.document_manager_unit); // 换组从根目录重新开始，不带查询
		assertEquals("/单位文档/", path());
		assertEquals(List.of("制度汇编"), names());
		assertEquals("", ((EditText) docs.findViewById(R.id.search_edit)).getText().toString());
		click(R.id.document_manager_my);
		tap("工作总结");
		click(R.id.doc_back);
		assertEquals(List.of("会议材料", "工作总结", "值班安排", "通讯录.xls"), names());

		// a search inside a folder: Back leaves the results and shows that folder again
		tap("工作总结");
		((EditText) docs.findViewById(R.id.search_edit)).setText("月报");
		click(R.id.btn_start_search);
		assertEquals("搜索结果", path());
		docs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StandIn.idle(300);
		assertEquals("/我的文档/工作总结/", path());
		assertEquals(List.of("月报", "2014年上半年工作总结.doc"), names());
	}

	@Test
	public void createsAFolder() throws Exception {
		click(R.id.document_manager_ll_new);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.info_document_manager_new_folder_ed)).setText("培训资料");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> names().contains("培训资料"));
		assertEquals("folder", row("培训资料").get("EXTENSION"));
		assertEquals("-1", row("培训资料").get("PID"));
	}

	@Test
	public void uploadsAFileIntoTheOpenFolder() throws Exception {
		tap("工作总结");
		click(R.id.document_manager_ll_upload);
		docs.onContextItemSelected(new RoboMenuItem(3));
		Intent toUpload = shadowOf(docs).getNextStartedActivityForResult().intent;
		FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, toUpload).setup().get();
		Intent toBrowser = shadowOf(upload).getNextStartedActivity();
		assertEquals(FileBrowserActivity.class.getName(), toBrowser.getComponent().getClassName());

		File local = new File(Environment.getExternalStorageDirectory(), "培训通知.txt");
		byte[] bytes = "下周一举办公文写作培训。".getBytes("UTF-8");
		Files.write(local.toPath(), bytes);
		shadowOf(upload).receiveResult(toBrowser, Activity.RESULT_OK, new Intent().putExtra("file_path", local.getPath()));
		StandIn.await(upload::isFinishing);
		assertEquals("文件上传成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		shadowOf(docs).receiveResult(toUpload, Activity.RESULT_OK, null);
		StandIn.await(() -> names().contains("培训通知.txt"));
		assertEquals(P + "600001", row("培训通知.txt").get("PID"));
		Map<String, Object> file = server.store().find("files", "FILE_ID", (String) row("培训通知.txt").get("ID"));
		assertArrayEquals(bytes, Base64.getDecoder().decode((String) file.get("CONTENT")));
		click(R.id.doc_back);
		assertTrue(StandIn.shown(docs), StandIn.shown(docs).contains("该文件夹下有3项"));
	}

	@Test
	public void movesTheCheckedItemsIntoAnotherFolder() throws Exception {
		click(R.id.document_manager_ll_move);
		check("通讯录.xls");
		click(R.id.mail_list_ll_submit);
		tap("会议材料");
		click(R.id.document_manager_ll_move2);
		StandIn.await(() -> P.concat("600005").equals(row("通讯录.xls").get("PID")));
		StandIn.await(() -> names().contains("会议材料"));
		assertFalse(names().contains("通讯录.xls"));
		assertEquals("/我的文档/", path());
		tap("会议材料");
		assertEquals(List.of("通讯录.xls"), names());
	}

	@Test
	public void deletesTheCheckedFolderWithItsContent() throws Exception {
		click(R.id.document_manager_ll_move);
		click(R.id.mail_list_ll_cancle);
		click(R.id.document_manager_ll_delete);
		check("工作总结");
		click(R.id.mail_list_ll_submit);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("删除操作将会删除文件夹下的所有内容，您确认要删除选中项吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.await(() -> row("工作总结") == null && names().contains("会议材料"));
		assertEquals(null, row("4月工作月报.txt"));
		assertEquals(null, server.store().find("files", "FILE_ID", P + "600004"));
		assertEquals(List.of("会议材料", "值班安排", "通讯录.xls"), names());
	}

	@Test
	public void opensAFileThroughTheOptionScreen() throws Exception {
		tap("通讯录.xls");
		Intent toOption = shadowOf(docs).getNextStartedActivityForResult().intent;
		DocumentManagerOptionActivity option = Robolectric.buildActivity(DocumentManagerOptionActivity.class, toOption).setup().get();
		option.findViewById(R.id.info_document_manager_option_open).performClick();
		shadowOf(docs).receiveResult(toOption, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());

		Intent toDownload = shadowOf(docs).getNextStartedActivityForResult().intent;
		assertEquals(4, toDownload.getIntExtra("downloadType", 0));
		assertEquals("xls", toDownload.getStringExtra("fileType"));
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class, toDownload).setup().get();
		StandIn.await(download::isFinishing);
		Intent view = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.ms-excel", view.getType());
		assertEquals("姓名\t电话\n张伟\t13951700002\n", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void refusesBadFolderNamesMovesIntoItselfAndOnlineFiles() throws Exception {
		click(R.id.document_manager_ll_new);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (String bad : new String[] { "", "会议 材料", "工作总结" }) {
			((EditText) dialog.findViewById(R.id.info_document_manager_new_folder_ed)).setText(bad);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StandIn.idle(200);
		}
		assertEquals("已经有存在的文件名，请重新命名！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(4, names().size());

		tap("值班安排");
		assertEquals("请在PC端查看在线编辑类型的文档！", ShadowToast.getTextOfLatestToast());
		tap("会议材料");
		assertEquals("/我的文档/会议材料/下没有内容", ShadowToast.getTextOfLatestToast());
		click(R.id.doc_back);

		click(R.id.document_manager_ll_move);
		check("工作总结");
		click(R.id.mail_list_ll_submit);
		tap("工作总结");
		assertEquals("不能将父级目录移动到它的子级!", ShadowToast.getTextOfLatestToast());
		assertEquals("-1", row("工作总结").get("PID"));
	}
}
