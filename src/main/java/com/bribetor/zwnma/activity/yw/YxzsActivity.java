/*
 * Hosts a web application in a WebView and gives its pages a script bridge for opening and
 * downloading files. Links on the home page's scheme, host and port stay in the WebView, and other
 * links go to an external viewer. Page scripts reach the activity through the object registered as
 * "nma". openFile opens a file already on the device, or calls the page's checkIfDownload() so the
 * page can then call downFile, which hands the job to FileDownloadActivity.
 */
package com.bribetor.zwnma.activity.yw;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;

import java.io.File;

/**
 * 网页应用，向页面提供文件下载与打开的脚本接口
 * 
 */

public class YxzsActivity extends BaseActivity {

	private TextView topTit;

	private Button topBack;

	
	private WebView webView;

	/**
	 * Built once when the activity object is created, so it uses the configured base address and
	 * the Cache.userAccount value present at that moment.
	 */
	private final String HOME_URL = Configuration.getPropertyByStr("yw.url") + "/yxwx/yxwx/home!home.do?userAccount=" + Cache.userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yw_yxzs);
		
        webView = (WebView) findViewById(R.id.webView);
		
		WebSettings webSettings = webView.getSettings(); 
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		//设置webview支持javascript脚本  
        webSettings.setJavaScriptEnabled(true); 
        
        webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When no installed app can handle the outside link, the trace is printed and
				// nothing else happens, because the method still returns true.
				if (isHomeOrigin(url)) {
					view.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			
		});

        webView.loadUrl(HOME_URL);
        // Registers JavaScriptInterface with the WebView under the name "nma", the prefix page
        // scripts use to call btnBack, openFile and downFile.
        webView.addJavascriptInterface(new JavaScriptInterface(), "nma");
	}

	// 仅在应用主页所在站点内的页面留在本窗口中浏览
	private boolean isHomeOrigin(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri home = Uri.parse(HOME_URL);
		return home.getScheme().equalsIgnoreCase(target.getScheme())
				&& home.getHost().equalsIgnoreCase(target.getHost())
				&& home.getPort() == target.getPort();
	}
	
	//打开本地文件
	private void openLocFile(File f, String fileName) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// The MIME type comes from the file name's extension, so the system picks a viewer for
			// that type.
			String type = AndroidHelper.getMIMEType(fileName);
			System.err.println("type=" + type);
			intent.setDataAndType(Uri.fromFile(f), type);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed app accepts the file type.
			showToast("没有打开该类型文件的软件，请在软件市场下载相应软件进行安装后执行该操作!", 3000);
		}
	}
	
	private class JavaScriptInterface {
		public void btnBack() {
			YxzsActivity.this.finish();
		}
		
		/**
		 * A null or empty name only produces an error toast. If the file at
		 * FileHelper.getFilePath(fileName) does not exist yet, the page's checkIfDownload()
		 * function is run and decides what happens next.
		 */
		public void openFile(String fileName) {
			try {
				if (null == fileName || fileName.equals("")) {
					YxzsActivity.this.showToast("参数传递错误!", 0);
					return;
				}
				File file = new File(FileHelper.getFilePath(fileName));
				if (!file.exists()) {// 尚未下载
					webView.loadUrl("javascript:checkIfDownload()");
				}else{
					openLocFile(file, fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void downFile(String url, String fileID, String fileName) {
			// The URL, file id and name are passed as extras; isOpen is true so the file is opened
			// after downloading, and downloadType is 5.
			intent = new Intent(YxzsActivity.this, FileDownloadActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fileId", fileID);
			intent.putExtra("fileName", fileName);
			intent.putExtra("downURL", url);
			intent.putExtra("isOpen", true); // 下载完后是否直接打开该文件
			intent.putExtra("downloadType", 5);// 自定义的文件类型
			startActivity(intent);
		}

	}
}
