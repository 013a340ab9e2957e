package com.bribetor.zwnma.activity.file;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.http.HttpClient;
import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

import java.io.File;
import java.io.InputStream;

/**
 * 软件更新：显示新版本说明，确认后下载安装包到应用文件目录并启动安装。
 * 结果码：1000 取消更新，1001 已开始安装，1002 更新失败（"message"为原因）
 */
public class SoftwareUpdateActivity extends BaseActivity {

	public final static int UPDATE_CANNEL = 1000;
	public final static int UPDATE_SUCCESS = 1001;
	public final static int UPDATE_ERROR = 1002;

	private String updVer;
	private String updMsg;
	private String updUrl;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_app_update);

		updVer = getIntent().getStringExtra("updVer");
		updMsg = getIntent().getStringExtra("updMsg");
		updUrl = getIntent().getStringExtra("updUrl");
		initLayout();
	}

	private void initLayout() {
		TextView titleTextView = (TextView) findViewById(R.id.file_download_iv_title);
		TextView contentTextView = (TextView) findViewById(R.id.file_download_iv_content);
		titleTextView.setText("发现新版本 " + updVer);
		contentTextView.setText(updMsg);

		//立即更新
		Button btnOk = (Button) findViewById(R.id.file_download_btn_ok);
		//以后再说
		Button btnCancel = (Button) findViewById(R.id.file_download_btn_cannel);
		btnOk.setText("立即更新");
		btnCancel.setText("以后再说");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DownloadTask().execute("");
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		setResult(UPDATE_CANNEL);
		finish();
	}

	/**
	 * 启动安装
	 */
	private void install(File f) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载安装包
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(SoftwareUpdateActivity.this, "", "正在下载新版本，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// 安装包以地址的最后一段命名
				fileName = new File(Uri.parse(updUrl).getPath()).getName();
				InputStream is = HttpClient.loadResource(updUrl);
				if (is != null) {
					FileHelper.saveFile(is, fileName);
					return true;
				}
				msg = "下载新版本失败!";
			} catch (Exception e) {
				e.printStackTrace();
				msg = "下载新版本失败：" + e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				if (result) {
					install(new File(FileHelper.getFilePath(fileName)));
					setResult(UPDATE_SUCCESS);
				} else {
					intent = new Intent();
					intent.putExtra("message", msg);
					setResult(UPDATE_ERROR, intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				intent = new Intent();
				intent.putExtra("message", "安装新版本失败!");
				setResult(UPDATE_ERROR, intent);
			} finally {
				finish();
			}
		}
	}
}
