/*
 * Shows a help page inside a WebView. onCreate opens a progress dialog and fills the view from the
 * bundled help.html asset. A WebChromeClient posts to the handler once loading reaches 100
 * percent, so the dialog is closed on the main thread. The back key tears the WebView down before
 * the activity finishes.
 */
package com.bribetor.zwnma.activity.sys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

public class HelpActivity extends BaseActivity {
    private WebView helpWV;
    private WebSettings webSettings;

    /**
     * Runs on the main thread and drives the inherited progressDialog: what 0 shows it, what 1
     * dismisses it, and other codes are ignored.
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
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sys_help);
        initTopBar("帮助");
        helpWV = (WebView) findViewById(R.id.wvhelp);
        // The dialog is assigned before init() starts loading, so the completion message from the
        // chrome client finds a dialog to dismiss.
        progressDialog = CustomProgressDialog.show(this, "", "正在载入页面，请稍候...");
        handler.sendEmptyMessage(0);
        init();
    }
    private void init(){
        try {
            webSettings = helpWV.getSettings();
            webSettings.setJavaScriptEnabled(true);
            helpWV.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Progress is reported in steps up to 100; only the final value closes the
                    // dialog, and it does so through the handler rather than directly.
                    if (progress == 100) {
                        handler.sendEmptyMessage(1);
                    }
                    super.onProgressChanged(view, progress);
                }
            });
            String content = getFromAssets("help.html");
            // Loads the asset text as inline HTML with an empty base URL and the charset from
            // Constants.CHAR_SET; failures in reading or loading are caught and only printed.
            helpWV.loadDataWithBaseURL("", content, "text/html", Constants.CHAR_SET,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled; the WebView is hidden and destroyed
        // before finish(), and returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            helpWV.setVisibility(View.GONE);
            helpWV.destroy();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
