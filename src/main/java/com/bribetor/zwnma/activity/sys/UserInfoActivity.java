/*
 * Shows the user's profile, fetched by SysClient on a background task, and manages the head image
 * stored locally under Constants.HEAD_SCULPTURE. onCreate binds the views and starts
 * UserInfoAsync, whose onPostExecute fills the text fields. It shows the local image when the
 * server reports a photo and the file exists, and starts FileDownloadActivity when the photo is
 * reported but the file is missing. Tapping the image opens a context menu that starts
 * FileUploadActivity. Results of both child activities return through onActivityResult by request
 * code and redraw the image from the same local file. Leaving by the top back button or the Back
 * key reports RESULT_OK to the caller whenever that file exists.
 */
package com.bribetor.zwnma.activity.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.client.SysClient;

import java.util.Map;

public class UserInfoActivity extends BaseActivity{
	
	/**
	 * Request code used when starting FileUploadActivity; onActivityResult treats its results as a
	 * finished head upload and redraws the image.
	 */
	private final static int REQUEST_USER_INFO = 9345345;

	/**
	 * Request code used when starting FileDownloadActivity from downloadHead.
	 */
	private final static int REQUEST_DOWNLOAD_HEAD = 235983;

	private ImageView userImageView = null;

	private TextView companyTextView = null ;
	
	private TextView mobileTextView = null ;
	
	private TextView phoneTextView = null ;
	
	private TextView unitTextView = null ;
	
	private TextView postTextView = null ;
	
	private SysClient client = new SysClient();
	
	/**
	 * Stays null until a successful response with a non-empty map is parsed, which is why the
	 * finally block in onPostExecute tests for null before unboxing it.
	 */
	private Boolean ifHasHead ;
	
	private Button backButton ; 
	
	/**
	 * Registered for a context menu in init; clicking the head image long-clicks this layout to
	 * open the photo-source menu.
	 */
	private LinearLayout optionLL;
	
	/**
	 * Failure text set by doInBackground on the worker thread and shown by onPostExecute.
	 */
	private String msg ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_user_info);
		init();
		// The task starts after init, so its callbacks find every view already bound.
		new UserInfoAsync().execute("");
	}

	private void init() {
		initTopBar(getResources().getString(R.string.top_title_sys_user_info));
		userImageView = (ImageView) findViewById(R.id.sys_user_info_head);
		userImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// performLongClick on the registered layout raises its context menu, so a plain
				// tap on the head offers the same choices as a long press.
				optionLL.performLongClick();
			}
		});
		companyTextView = (TextView) findViewById(R.id.sys_user_info_unit);
		mobileTextView = (TextView) findViewById(R.id.sys_user_info_mobile_content);
		phoneTextView = (TextView) findViewById(R.id.sys_user_info_phone_content);
		unitTextView = (TextView) findViewById(R.id.sys_user_info_unit_content);
		postTextView = (TextView) findViewById(R.id.sys_user_info_post_content);
		backButton = (Button) findViewById(R.id.top_btn_back);
		optionLL = (LinearLayout) findViewById(R.id.layout_file_list);
		registerForContextMenu(optionLL);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports RESULT_OK once the head file exists locally.
				if(FileHelper.existFile(Constants.HEAD_SCULPTURE)){//存在文件
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are passed unchanged to FileUploadActivity as operType; id 4 falls to
		// the default branch and only closes the menu.
		menu.add(Menu.NONE, 1,1, "手机拍照");
		menu.add(Menu.NONE, 2,1, "本机相册");
		menu.add(Menu.NONE, 4,3, "取消");
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
			case 2:
				this.intent = new Intent(this, FileUploadActivity.class);
				this.intent.putExtra("operType", item.getItemId());
				this.intent.putExtra("uploadType", 2);
				startActivityForResult(this.intent,REQUEST_USER_INFO);
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Passes Constants.HEAD_SCULPTURE as fileName, the same name every local existence check in
	 * this class uses, and Cache.SID as fileId.
	 */
	private void downloadHead() {
		this.intent = new Intent(this, FileDownloadActivity.class);
		this.intent.putExtra("downloadType", 3);
		this.intent.putExtra("fileId", Cache.SID);
		this.intent.putExtra("fileType", "");
		this.intent.putExtra("fileName", Constants.HEAD_SCULPTURE);// 头像文件名称从common常量里取
		startActivityForResult(this.intent, REQUEST_DOWNLOAD_HEAD);
	}
	
	private class UserInfoAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Kept in the shared progressDialog field so that onPostExecute and onActivityResult
			// can dismiss it.
			progressDialog = CustomProgressDialog.show(UserInfoActivity.this, "", "正在获取个人信息，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getUserInfo();
				// A success code of 0 is the only accepted answer; a null response, any other code
				// or an exception sets msg and returns false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = "获取用户个人信息失败!";
				}
			} catch (Exception e) {
				msg = "获取用户个人信息失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// result is true only when resInfo was non-null with success 0, so reading its
					// map is reached only after a good response.
					Map<String, String> returnMap = resInfo.getMap("USERINFOMAP");
					if (returnMap != null && returnMap.size() > 0) {
						// Only the exact string TRUE counts as having a photo. If the HAVEPHOTO
						// key is absent, the call throws into the catch below, ifHasHead stays
						// null and no download starts.
						ifHasHead=returnMap.get("HAVEPHOTO").equals("TRUE");//是否有头像，标识是否需要下载头像
						companyTextView.setText(returnMap.get("COMPANY"));
						mobileTextView.setText(returnMap.get("PHONENUMBER"));
						phoneTextView.setText(returnMap.get("OFFICENUMBER"));
						unitTextView.setText(returnMap.get("DEPARTMENT"));
						postTextView.setText(returnMap.get("POST"));
						//存在头像图片且当前有头像则直接显示
						if(ifHasHead&&FileHelper.existFile(Constants.HEAD_SCULPTURE)){//存在文件
							String path = FileHelper.getFilePath(Constants.HEAD_SCULPTURE);
							Bitmap imageBitmap = BitmapFactory.decodeFile(path);
							userImageView.setImageBitmap(imageBitmap);
							userImageView.setAdjustViewBounds(false);
							// FIT_XY stretches the bitmap to the view's bounds, ignoring its
							// aspect ratio.
							userImageView.setScaleType(ScaleType.FIT_XY);
						}
					}else{
						showToast("获取用户个人信息失败!", 2000);
					}
				} else {
					showToast(msg, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取用户个人信息失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				//有头像但本地图片不存在时下载头像图片
				if(ifHasHead != null && ifHasHead&&!FileHelper.existFile(Constants.HEAD_SCULPTURE)){
					downloadHead();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_DOWNLOAD_HEAD://头像下载返回
				switch (resultCode) {
					case RESULT_OK:
						// view头像本地显示
						if (FileHelper.existFile(Constants.HEAD_SCULPTURE)) {// 存在文件
							String path = FileHelper.getFilePath(Constants.HEAD_SCULPTURE);
							Bitmap imageBitmap = BitmapFactory.decodeFile(path);
							userImageView.setImageBitmap(imageBitmap);
							userImageView.setAdjustViewBounds(false);
							userImageView.setScaleType(ScaleType.FIT_XY);
						}
						if (progressDialog != null)
							progressDialog.dismiss();
						break;
					case RESULT_CANCELED:
						if (progressDialog != null)
							progressDialog.dismiss();
						break;
					default:
						break;
				}
				break;
			// Upload result: on RESULT_OK the image is redrawn from the local head file; a cancel
			// changes nothing.
			case REQUEST_USER_INFO://头像上传返回
				switch (resultCode) {
					case RESULT_OK:
						if (FileHelper.existFile(Constants.HEAD_SCULPTURE)) {// 存在文件
							String path = FileHelper.getFilePath(Constants.HEAD_SCULPTURE);
							Bitmap imageBitmap = BitmapFactory.decodeFile(path);
							userImageView.setImageBitmap(imageBitmap);
							userImageView.setAdjustViewBounds(false);
							userImageView.setScaleType(ScaleType.FIT_XY);
						}
						break;
					case RESULT_CANCELED:
						break;
					default:
						break;
				}
				break;
		}
		// The superclass is called after handling, for every request code, including unknown ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK once the head file exists. Other keys, and Back without the
		// file, go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && FileHelper.existFile(Constants.HEAD_SCULPTURE)){//存在文件
			setResult(RESULT_OK);
			finish();
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}

}
