/*
 * Shows one of four web pages in a WebView, picked by the "type" intent extra, with a progress
 * dialog that stays up until the page reports full progress. onCreate creates the dialog, posts
 * message 0 and then calls init. init wires the WebView clients, builds the URL and loads it. The
 * page URL joins Cache.EHR_ADDRESS, two configuration properties, Cache.GID and Cache.GUID with
 * slashes. The back key steps back through the WebView history before the activity's own handling.
 */
package com.bribetor.zwnma.activity.ehr;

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
import com.bribetor.util.Configuration;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * EHR
 * 
 */
public class EhrActivity extends BaseActivity {

	private WebView webView;
	private String type;
	/**
	 * Created on the thread that builds the activity, so messages sent from the WebView callbacks
	 * are run there: 0 shows the inherited progressDialog and 1 dismisses it.
	 */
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
		setContentView(R.layout.ehr);
		type = getIntent().getStringExtra("type");

		progressDialog = CustomProgressDialog.show(this, "", "正在载入页面，请稍候...");
		handler.sendEmptyMessage(0);

		init();
	}

	private void init() {
		webView = (WebView) findViewById(R.id.ehr_webview);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a report of exactly 100 dismisses the dialog, so it stays up through
				// partial progress.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Returning true after loading the URL here keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// 设置支持JavaScript脚本
		webView.getSettings().setJavaScriptEnabled(true);

		// If type matches none of the four codes, no title is set and the empty URL is what gets
		// loaded.
		String url = "";
		// 人事
		if (type.equals("0a")) {
			initTopBar("人事");
			url = Cache.EHR_ADDRESS + Configuration.getPropertyByStr("hrmk") + "/"
					+ Configuration.getPropertyByStr("hrmc") + "/" + Cache.GID + "/" + Cache.GUID;
		// 考勤
		} else if (type.equals("0b")) {
			initTopBar("考勤");
			// The attendance URL gets a further segment: the current month as six digits,
			// four-digit year then two-digit month.
			url = Cache.EHR_ADDRESS + Configuration.getPropertyByStr("kqmk") + "/"
					+ Configuration.getPropertyByStr("kqmc") + "/" + Cache.GID + "/" + Cache.GUID + "/"
					+ new SimpleDateFormat("yyyyMM").format(new Date());
		// 工资
		} else if (type.equals("0c")) {
			initTopBar("工资");
			url = Cache.EHR_ADDRESS + Configuration.getPropertyByStr("gzmk") + "/"
					+ Configuration.getPropertyByStr("gzmc") + "/" + Cache.GID + "/" + Cache.GUID;
		// 消费
		} else if (type.equals("0d")) {
			initTopBar("消费");
			url = Cache.EHR_ADDRESS + Configuration.getPropertyByStr("xfmk") + "/"
					+ Configuration.getPropertyByStr("xfmc") + "/" + Cache.GID + "/" + Cache.GUID;
		}

		webView.loadUrl(url);
		webView.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the default handling
		// runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
