package com.bribetor.zwnma.activity.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.BaseClient;
import com.bribetor.zwnma.domain.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 公共文件上传界面
 * 按 operType 拍照(1)、从相册选图(2)或浏览本地文件(3)，把文件上传到登录时下发的地址：
 * uploadType 1 业务附件（ATTACHMENT_UPLOAD_ADDRESS），成功后返回"objectId"（附件组id）和"fileInfo"；
 * 2 头像（PHOTO_UPLOAD_ADDRESS；"img_path"为已裁剪好的图片时直接上传），并存为本地头像文件；
 * 3 文档管理（DOCUMENT_UPLOAD_ADDRESS，上传到"parent"文件夹）
 */
public class FileUploadActivity extends BaseActivity {

	//上传类型
	public static final int UPLOAD_TYPE_ATTACHMENT = 1;	//业务附件
	public static final int UPLOAD_TYPE_PHOTO = 2;			//头像
	public static final int UPLOAD_TYPE_DOCUMENT = 3;		//文档管理

	//文件来源
	private static final int REQUEST_CAMERA = 1;	//拍照
	private static final int REQUEST_ALBUM = 2;	//相册
	private static final int REQUEST_FILE = 3;		//本地文件

	private int uploadType;
	private String objectId;
	private String appCode;
	private String parent;
	private String groupId;
	private File file;		//要上传的文件
	private UploadClient client = new UploadClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_switch_user);

		uploadType = getIntent().getIntExtra("uploadType", UPLOAD_TYPE_ATTACHMENT);
		objectId = getIntent().getStringExtra("objectId");
		appCode = getIntent().getStringExtra("appCode");
		parent = getIntent().getStringExtra("parent");
		groupId = getIntent().getStringExtra("groupId");

		// 已保存好的头像图片直接上传
		String imgPath = getIntent().getStringExtra("img_path");
		if (imgPath != null) {
			file = new File(imgPath);
			new UploadTask().execute("");
			return;
		}
		try {
			// operType 与请求码取值相同：1拍照，2相册，3本地文件
			switch (getIntent().getIntExtra("operType", 0)) {
				case REQUEST_CAMERA:
					file = new File(FileHelper.FILE_DIR, "IMG_" + TimeHelper.formatDate(new Date(), "yyyyMMddHHmmss") + ".jpg");
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, REQUEST_CAMERA);
					break;
				case REQUEST_ALBUM:
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, REQUEST_ALBUM);
					break;
				case REQUEST_FILE:
					startActivityForResult(new Intent(this, FileBrowserActivity.class), REQUEST_FILE);
					break;
				default:
					showToast("错误的参数!", Toast.LENGTH_SHORT);
					finish();
					break;
			}
		} catch (ActivityNotFoundException e) {
			showToast("没有可用的拍照或相册程序!", Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		try {
			switch (requestCode) {
				case REQUEST_ALBUM:
					file = saveImage(data.getData());
					break;
				case REQUEST_FILE:
					file = new File(data.getStringExtra(FileBrowserActivity.FILE_PAHT));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		if (file == null || !file.exists()) {
			showToast("没有找到要上传的文件!", Toast.LENGTH_SHORT);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		new UploadTask().execute("");
	}

	/**
	 * 把相册中选中的图片保存到应用文件目录
	 */
	private File saveImage(Uri uri) throws Exception {
		String name = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		if (StringHelper.isBlank(name)) {
			name = uri.getLastPathSegment();
		}
		FileHelper.saveFile(getContentResolver().openInputStream(uri), name);
		return new File(FileHelper.getFilePath(name));
	}

	/**
	 * 文件上传任务
	 */
	private class UploadTask extends AsyncTask<String, Integer, Boolean> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(FileUploadActivity.this, "", "文件上传中，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
				String url;
				switch (uploadType) {
					case UPLOAD_TYPE_PHOTO:
						url = Cache.PHOTO_UPLOAD_ADDRESS;
						fields.add(new BasicNameValuePair("appCode", appCode));
						break;
					case UPLOAD_TYPE_DOCUMENT:
						url = Cache.DOCUMENT_UPLOAD_ADDRESS;
						fields.add(new BasicNameValuePair("parent", parent));
						fields.add(new BasicNameValuePair("groupId", groupId));
						break;
					default:
						url = Cache.ATTACHMENT_UPLOAD_ADDRESS;
						fields.add(new BasicNameValuePair("objectId", objectId));
						fields.add(new BasicNameValuePair("appCode", appCode));
						break;
				}
				resInfo = client.upload(url, fields, file);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					if (uploadType == UPLOAD_TYPE_PHOTO) {
						// 本地头像换成新上传的图片
						FileHelper.saveFile(new FileInputStream(file), Constants.HEAD_SCULPTURE);
					}
					return true;
				} else if (resInfo != null) {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					if (uploadType == UPLOAD_TYPE_ATTACHMENT) {
						String fileName = file.getName();
						String ext = fileName.lastIndexOf(".") < 0 ? ""
								: fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
						String fileId = resInfo.getString("fileId");
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFileId(fileId);
						fileInfo.setFileName(fileName);
						fileInfo.setFileType(ext);
						fileInfo.setFileSize(getShowFileSize(file.length()));
						fileInfo.setaUrl(Cache.ATTACHMENT_DOWNLOAD_ADDRESS + "?fileId=" + fileId + "&fileType=" + ext);
						intent = new Intent();
						intent.putExtra("objectId", resInfo.getString("objectId"));
						intent.putExtra("fileInfo", fileInfo);
						setResult(RESULT_OK, intent);
					} else {
						showToast(uploadType == UPLOAD_TYPE_PHOTO ? "头像上传成功!" : "文件上传成功!", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
					}
				} else {
					showToast("文件上传失败：" + msg, Toast.LENGTH_SHORT);
					setResult(RESULT_CANCELED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				setResult(RESULT_CANCELED);
			} finally {
				if (progressDialog != null) progressDialog.dismiss();
				finish();
			}
		}
	}

	/**
	 * 上传请求：带上会话参数，以表单方式把文件名和Base64编码的文件内容提交到上传地址
	 */
	private static class UploadClient extends BaseClient {

		public ResponseObject upload(String url, List<BasicNameValuePair> fields, File file) throws Exception {
			List<BasicNameValuePair> params = createReqParam();
			params.addAll(fields);
			params.add(new BasicNameValuePair("fileName", file.getName()));
			params.add(new BasicNameValuePair("fileContent", FileHelper.encodeBase64File(file)));
			resultJSON = HttpClient.postParticular(url, params);
			return getResult(resultJSON);
		}
	}
}
