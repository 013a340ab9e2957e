package com.bribetor.zwnma.activity.doings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 * 活动：以网页方式打开登录时下发的活动地址（ACTIVITY_PC_URL），地址后带上当前会话
 */
public class DoingsActivity extends BaseActivity {

	private WebView webView;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					progressDialog.show();
					break;
				case 1:
					progressDialog.dismiss();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doings);
		initTopBar("活动");

		progressDialog = CustomProgressDialog.show(this, "", "正在载入页面，请稍候...");
		handler.sendEmptyMessage(0);

		init();
	}

	private void init() {
		webView = (WebView) findViewById(R.id.doings_webview);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// 设置支持JavaScript脚本
		webView.getSettings().setJavaScriptEnabled(true);

		// 活动页面地址后附上会话参数，页面据此识别当前用户
		String url = Cache.ADDRESS_PC_URL;
		url += (url.indexOf("?") < 0 ? "?" : "&") + "SID=" + Cache.SID + "&SESSION_ID=" + Cache.SESSION_ID;
		webView.loadUrl(url);
		webView.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
