/*
 * Shows the app version and checks for a newer one on demand. A button press runs checkUpdate,
 * which calls SysClient.userAuth in the background with the cached account and password. The
 * response is stored in the inherited resInfo field, and initParam reads the latest version,
 * download address and update message from it. If that version differs from getVersion(),
 * SoftwareUpdateActivity is opened for a result; otherwise a toast reports that the app is
 * current. Result codes 1001 and 1002 from that screen close this one.
 */
package com.bribetor.zwnma.activity.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.SoftwareUpdateActivity;
import com.bribetor.zwnma.client.SysClient;

public class AboutActivity extends BaseActivity {

	private TextView versionTextView;

	private Button button;

	private SysClient client = new SysClient();

	private String updVer; // 最新版本的版本
	private String updUrl; // 最新版本的下载地址
	private String updMsg; // 更新信息
	/**
	 * Error text set only when the background call throws; it takes priority over the server's
	 * message when a failure is shown.
	 */
	private String msg;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_about);

		versionTextView = (TextView) findViewById(R.id.tvAboutContent);
		// Appends the version after three spaces to whatever text the layout already holds.
		versionTextView.append("   " + getVersion());

		button = (Button) findViewById(R.id.version_update);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new checkUpdate().execute();
			}
		});

		// 初始化标题栏
		initTopBar(getResources().getString(R.string.top_title_sys_about));

	}

	/**
	 * Switches on resultCode and ignores requestCode. 1002 expects data carrying a "message"
	 * extra, which is toasted before closing; any other code leaves the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case 1001:
			finish();
			break;
		case 1002:
			this.showToast(data.getExtras().getString("message"),
					Toast.LENGTH_SHORT);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Must run only after a successful userAuth, since it reads straight from the resInfo filled
	 * by that call.
	 */
	private void initParam() {
		updVer = this.resInfo.getString("NEW_VERSION");
		updUrl = this.resInfo.getString("DOWNLOAD_ADDRESS");
		updMsg = this.resInfo.getString("UPDATE_MSG");
	}

	private class checkUpdate extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Clears the previous run's error so it cannot mask this run's outcome.
			msg = null;
			progressDialog = CustomProgressDialog.show(AboutActivity.this, "",
					"正在查询最新版本,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.userAuth(
						Cache.userAccount, Cache.userPwd);
				// A success code of 0 means success; any other code, or a null response, falls
				// through to false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "查询版本失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// 初始化参数
					initParam();
					// Compares for plain inequality, not ordering, so any difference opens the
					// update screen. For example, a server "1.2" against a local "1.3" still opens
					// it.
					if (!updVer.equals(getVersion())) {
						// 与当前版本不同
						intent = new Intent(AboutActivity.this,
								SoftwareUpdateActivity.class);
						intent.putExtra("updVer", updVer);
						intent.putExtra("updUrl", updUrl);
						intent.putExtra("updMsg", updMsg);
						startActivityForResult(intent, 1);
					} else {
						// 相同
						showToast("已经是最新版本", 2000);
					}
				} else {
					// 交易失败处理
					if (!TextUtils.isEmpty(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("查询版本失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "查询版本失败!";
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
