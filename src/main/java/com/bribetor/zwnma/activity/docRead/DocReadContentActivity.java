/*
 * Shows a document's body text in a WebView and lets the user download it. onCreate reads five
 * intent extras and closes the screen when docId, contentId or contentUrl is blank. Otherwise
 * initLayout sets up the top bar, the download button and a zoomable WebView, which loads
 * contentUrl only for Word content types. The download button hands contentId and docTitle to
 * FileDownloadActivity.
 */
package com.bribetor.zwnma.activity.docRead;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;

public class DocReadContentActivity extends BaseActivity {

	private WebView webView;
	private Button downloadBtn;
	private String docId, docTitle, contentId, contentUrl, contentType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.doc_content);

		docId = getIntent().getStringExtra("docId");
		docTitle = getIntent().getStringExtra("docTitle");
		contentId = getIntent().getStringExtra("contentId");
		contentUrl = getIntent().getStringExtra("contentUrl");
		contentType = getIntent().getStringExtra("contentType");
		
		// docTitle and contentType are not required here, so either may still be null later.
		if(StringHelper.isBlank(docId) 
				|| StringHelper.isBlank(contentId)
				|| StringHelper.isBlank(contentUrl)){
			this.showToast("参数传递错误!", 0);
			this.finish();
		}else{
			initLayout();
		}
	}

	private void initLayout(){
		initTopBar(getResources().getString(R.string.top_title_doc_view_content));

		downloadBtn = (Button)findViewById(R.id.top_btn_opt);
		downloadBtn.setBackgroundResource(R.drawable.btn_download);
		downloadBtn.setOnClickListener(onClickListener);
		
		webView = (WebView)findViewById(R.id.wv_content);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
        // A wide viewport plus overview mode starts the page zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
     	webSettings.setSupportZoom(true);
     	// 设置出现缩放工具
     	webSettings.setBuiltInZoomControls(true);
     	
     	try {
			// The literal is the receiver, so a null contentType reaches the else branch. For
			// example, ".pdf" only shows a toast and leaves the WebView empty.
			if(".doc".equals(contentType)
					|| ".docx".equals(contentType)){
				webView.loadUrl(contentUrl);
				
			}else{
				this.showToast("该正文不是word格式,不支持查看,请使用下载功能查看", 0);
			}
		} catch (Exception e) {
			this.showToast("加载正文内容出错："+e.getMessage(), 0);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			//下载
			intent = new Intent(DocReadContentActivity.this, FileDownloadActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The document's contentId is passed as fileId and its title as fileName.
			intent.putExtra("fileId", contentId);
			intent.putExtra("fileName", docTitle);
			intent.putExtra("isOpen", false);
			intent.putExtra("downloadType", 2);
			startActivity(intent);
		}
	};
}
