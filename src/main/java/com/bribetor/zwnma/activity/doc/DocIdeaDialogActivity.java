package com.bribetor.zwnma.activity.doc;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 * 手写签批查看：对话框样式的界面，用网页视图打开服务器的手写签批页面（VIEW_HAND_WEB）。
 * 公文和审批的办理、查看、意见、签批界面都用它，参数 handWriteWeb。
 */
public class DocIdeaDialogActivity extends BaseActivity {

	private WebView webView;
	private String handWriteWeb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_handwrite_detail);

		handWriteWeb = getIntent().getStringExtra("handWriteWeb");
		// 地址为空表示没有手写签批
		if (StringHelper.isBlank(handWriteWeb)) {
			showToast("暂无手写签批信息", 2000);
			finish();
		} else {
			webView = (WebView) findViewById(R.id.wv_handwrite);
			WebSettings webSettings = webView.getSettings();
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// 设置可以支持缩放
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webView.loadUrl(handWriteWeb);
		}
	}
}
