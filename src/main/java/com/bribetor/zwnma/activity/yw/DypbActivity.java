/*
 * Shows a duty roster web page in a full-screen WebView. onCreate drops the title bar before
 * setting the layout, makes the header back button finish the activity, enables JavaScript, keeps
 * link navigation inside the same WebView, and loads a fixed page path appended to the configured
 * base address.
 */
package com.bribetor.zwnma.activity.yw;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.util.Configuration;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 * 单位人员值班表
 *
 */

public class DypbActivity extends BaseActivity {

	private TextView topTit;

	private Button topBack;

	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above the layout line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yw_dypb);

		topBack = (Button) findViewById(R.id.top_btn_back);
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DypbActivity.this.finish();
			}

		});

		topTit = (TextView) findViewById(R.id.top_title);
		topTit.setText("值班表");

		
        webView = (WebView) findViewById(R.id.webView);
		
		WebSettings webSettings = webView.getSettings(); 
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		//设置webview支持javascript脚本  
        webSettings.setJavaScriptEnabled(true); 
        
        webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link in this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			
		});

        webView.loadUrl(Configuration.getPropertyByStr("yw.url") + "/doctorRotaMobile/personDuty/personDutyInfo.html");
        
	}
	

}
