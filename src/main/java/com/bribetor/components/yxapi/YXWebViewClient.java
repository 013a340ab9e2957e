package com.bribetor.components.yxapi;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后给页面中的图片加上点击事件，点击时调用 JS 接口
 * window.imagelistner.openImage(src)（YXJavascriptInterface，分享图片到易信）。
 */
public class YXWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "for(var i=0;i<objs.length;i++){"
				+ "objs[i].onclick=function(){window.imagelistner.openImage(this.src);};"
				+ "}})()");
	}
}
