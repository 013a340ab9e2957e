/*
 * Opens an online customer-service web page in a WebView with JavaScript enabled. It uses
 * Cache.CUST_SERVICE_ONLINE when that is non-empty and a built fallback address otherwise. A
 * progress dialog is shown on creation, and it is closed through the handler once page progress
 * reaches 100.
 */
package com.bribetor.zwnma.activity.sys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/*
 *在线服务界面,用于打开网页.
 * */
public class CusServiceOnlineActivity extends BaseActivity {
	private WebView webView = null;
	private WebSettings webSettings = null;
	
	/**
	 * Created on the main thread, so messages are handled on the UI thread. what 0 shows the
	 * dialog and what 1 dismisses it; other values do nothing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //打开进度条
				progressDialog.show();
				break;
			case 1: //关闭进度条
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_customer_online);
		// Creates the dialog before message 0 is sent, because the handler calls show() on
		// progressDialog without a null check.
		progressDialog = CustomProgressDialog.show(this, "","正在载入页面，请稍候...", true);
		handler.sendEmptyMessage(0);
		init();
	}
	
	private void init(){
		this.initTopBar("综合办公在线服务");
		webView = (WebView)this.findViewById(R.id.webview_online);
		try {
			webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Only full progress triggers dismissal; intermediate values leave the dialog
					// up.
					if (progress == 100) {
						handler.sendEmptyMessage(1);
					}
					super.onProgressChanged(view, progress);
				}
			});
			if (Cache.CUST_SERVICE_ONLINE != null
					&& !Cache.CUST_SERVICE_ONLINE.equals("")) { // 如果已设置在线服务的地址，则使用
				webView.loadUrl(Cache.CUST_SERVICE_ONLINE);
			} else {
				// In the fallback address, account, UserName, UserPhone and AreaCode are sent with
				// empty values; only strType and HelpChannel carry data.
				webView.loadUrl(
					new StringBuilder
					("http://")
					.append("service.example/")
					.append("oem/nma/")
					.append("phone_index.html?account=")
					.append("&UserName=")
					.append("&UserPhone=")
					.append("&AreaCode=")
					.append("&strType=")
					.append("web&HelpChannel=android")
					.toString());
			}
		} catch (Exception e) {
			// Setup failures are only logged, and the page is left unloaded.
			e.printStackTrace();
		}
	}

}
