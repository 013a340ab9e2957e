/*
 * Shows the meeting instructions, as local text plus a web page, behind a progress dialog that
 * stays up until the page finishes loading. The handler runs dialog changes on the main thread:
 * message 0 shows the dialog, and message 1 dismisses it, sent when the WebChromeClient reports
 * progress 100. Agreeing picks the next screen from the cached account kind and token, forwards
 * the incoming extras and closes this screen.
 */
package com.bribetor.zwnma.activity.ecp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;

public class ECPInstructionActivity extends BaseActivity {
    private TextView contentTextView;
    private ImageView ivhome, ivback;
    private WebView webView;
    private WebSettings webSettings;
    private Bundle bundle;
    /**
     * Handler bound to the main thread; it works on progressDialog, so onCreate must create that
     * dialog before it sends message 0.
     */
    private Handler handler = new Handler() {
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
        // Cache.ISPAD chooses between the phone and tablet layouts; both must contain every view
        // that init looks up.
        if (!Cache.ISPAD) {
            this.setContentView(R.layout.ecp_phone_instruction);
        } else {
            this.setContentView(R.layout.ecp_instruction);
        }
        bundle = getIntent().getExtras();
        progressDialog=CustomProgressDialog.show(this, "", "正在载入页面，请稍候...");
        handler.sendEmptyMessage(0);
        init();
    }
    private void init() {
        ivhome = (ImageView) findViewById(R.id.ivhome);
        ivhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ECPInstructionActivity.this,
                        MainFragment.class));
            }
        });
        ivback = (ImageView) findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentTextView = (TextView) findViewById(R.id.ecp_instruction_txt);
        // Runs the layout's own text through StringHelper.ToDBC before showing it.
        contentTextView.setText(StringHelper.ToDBC(contentTextView.getText().toString()));
        webView = (WebView) findViewById(R.id.ecp_instruction_webview);
        webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final progress value closes the dialog; partial progress leaves it
                // showing.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl("http://portal.example/ecpjs.html");
    }

    public void forClick(View view) {
        switch (view.getId()) {
            case R.id.ecp_instruction_btn_cancel:
                finish();
                break;
            case R.id.ecp_instruction_btn_agree:
                Intent i = new Intent();
                Class<?> cls = null;
                // An account kind starting with ORG, which is how ECPSwitchUserActivity stores
                // unit accounts, goes straight to step two. A personal account goes there only
                // with a non-blank ecpToken, and otherwise goes to ECPActivatePlanActivity.
                if (Cache.ecpOrgOrUser.startsWith("ORG")) {
                    cls = ECPApplyMeetingStep2Activity.class;
                } else {// 当前为个人
                    if (StringHelper.isNotBlank(Cache.ecpToken)) {
                        cls = ECPApplyMeetingStep2Activity.class;
                    } else {
                        cls = ECPActivatePlanActivity.class;
                    }
                }
                i.setClass(this, cls);
                // Passes this screen's incoming extras on so the next screen gets the same
                // arguments.
                if (bundle != null) {
                    i.putExtras(bundle);
                }
                startActivity(i);
                // Finishing here keeps the instructions out of the back stack after the user
                // agrees.
                finish();

                break;

        }
    }
}
