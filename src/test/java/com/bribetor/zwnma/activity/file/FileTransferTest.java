package com.bribetor.zwnma.activity.file;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.service.NmaDownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 附件的下载（FileDownloadActivity、NmaDownloadService）与上传（FileUploadActivity，本地文件由 FileBrowserActivity 选取）。 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

	private static final String ATTACHMENT = "ff80808145a1e6a30145a1e6a3500001";
	private static final String CONTENT = "玄武区2014年防汛防旱工作方案\n一、组织领导\n二、责任分工\n三、物资储备\n";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login("zhangwei", "zw888888");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** 附件行点“下载”时 BaseActivity.setFileRowView 给下载界面的 Intent */
	private Intent download(String fileId, String name, boolean open) {
		return new Intent().putExtra("fileId", fileId).putExtra("fileName", name).putExtra("isOpen", open)
				.putExtra("downloadType", 1).putExtra("fileSize", "98B")
				.putExtra("url", Cache.ATTACHMENT_DOWNLOAD_ADDRESS + "?fileId=" + fileId + "&fileType=.doc");
	}

	private FileUploadActivity upload(Intent intent, File local) throws Exception {
		FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
		Intent toBrowser = shadowOf(upload).getNextStartedActivity();
		assertEquals(FileBrowserActivity.class.getName(), toBrowser.getComponent().getClassName());
		shadowOf(upload).receiveResult(toBrowser, Activity.RESULT_OK, new Intent().putExtra("file_path", local.getPath()));
		StandIn.await(upload::isFinishing);
		return upload;
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void downloadsAnAttachmentWithANotification() throws Exception {
		FileDownloadActivity screen = Robolectric.buildActivity(FileDownloadActivity.class,
				download(ATTACHMENT, "防汛防旱工作方案.doc", false)).setup().get();
		assertTrue(screen.isFinishing());
		Intent task = shadowOf(screen).getNextStartedService();
		NmaDownloadService service = Robolectric.buildService(NmaDownloadService.class, task).create().get();
		service.onStartCommand(task, 0, 1);
		StandIn.await(() -> ShadowToast.getLatestToast() != null);

		assertEquals("文件 防汛防旱工作方案.doc 已成功下载到 " + FileHelper.FILE_DIR + "目录", ShadowToast.getTextOfLatestToast());
		assertEquals(CONTENT, new String(Files.readAllBytes(new File(FileHelper.getFilePath("防汛防旱工作方案.doc")).toPath()), "UTF-8"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("下载完成", shadowOf(done).getContentTitle());
		assertEquals("点击打开文件 防汛防旱工作方案.doc", shadowOf(done).getContentText());
	}

	@Test
	public void uploadsAPickedFileAsAnAttachmentOfOneGroup() throws Exception {
		File local = new File(Environment.getExternalStorageDirectory(), "会议纪要.doc");
		byte[] bytes = new byte[3000];
		new java.util.Random(7).nextBytes(bytes);
		Files.write(local.toPath(), bytes);
		Intent intent = new Intent().putExtra("operType", 3).putExtra("uploadType", 1).putExtra("appCode", "1000");
		FileUploadActivity pick = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
				shadowOf(pick).getNextStartedActivity()).setup().get();
		assertTrue(StandIn.shown(browser), StandIn.shown(browser).contains("当前路径为："));

		FileUploadActivity first = upload(intent, local);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		String objectId = shadowOf(first).getResultIntent().getStringExtra("objectId");
		FileInfo info = (FileInfo) shadowOf(first).getResultIntent().getSerializableExtra("fileInfo");
		assertEquals("会议纪要.doc", info.getFileName());
		assertEquals(".doc", info.getFileType());
		assertEquals("2KB", info.getFileSize());
		assertArrayEquals(bytes, fetch(info.getaUrl()));

		FileUploadActivity second = upload(new Intent(intent).putExtra("objectId", objectId), local);
		assertEquals(objectId, shadowOf(second).getResultIntent().getStringExtra("objectId"));
		assertEquals(2, server.store().filter("files", "OBJECT_ID", objectId).size());
	}

	@Test
	public void headPhotoReplacesTheUsersPhoto() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), Cache.SID + ".png");
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(photo.toPath(), bytes);
		Intent intent = new Intent().putExtra("uploadType", 2).putExtra("img_path", photo.getPath()).putExtra("appCode", "9004");
		FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
		StandIn.await(upload::isFinishing);

		assertEquals("头像上传成功!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(bytes, fetch(Cache.PHOTO_DOWNLOAD_ADDRESS + "?fileId=" + Cache.SID));
		assertArrayEquals(bytes, Files.readAllBytes(new File(FileHelper.getFilePath(Constants.HEAD_SCULPTURE)).toPath()));
	}

	@Test
	public void failedTransfersSayWhyAndCancel() throws Exception {
		Intent intent = new Intent().putExtra("operType", 3).putExtra("uploadType", 1);
		FileUploadActivity missing = upload(intent, new File(Environment.getExternalStorageDirectory(), "不存在.doc"));
		assertEquals("没有找到要上传的文件!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());

		File local = new File(Environment.getExternalStorageDirectory(), "a.txt");
		Files.write(local.toPath(), new byte[] { 1 });
		server.store().sessions().clear();
		FileUploadActivity refused = upload(intent, local);
		assertEquals("文件上传失败：会话已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

		FileDownloadActivity open = Robolectric.buildActivity(FileDownloadActivity.class,
				download("no-such-file", "x.doc", true)).setup().get();
		StandIn.await(open::isFinishing);
		assertEquals("文件打开失败：stream is null", ShadowToast.getTextOfLatestToast());
	}
}
