/*
 * Changes the login password through a form with old, new and confirm fields. init wires the
 * button to savePassword, which checks the input field by field, marks the first problem with an
 * error or toast, and starts MyAsyntask only when every check passes. On success that task updates
 * the cached user name and password and the stored login parameters, then closes the activity; on
 * failure it clears the form. A second task asks the server for CHOOSE_STATE and keeps it in flag.
 * For "nma" it shows the native form; otherwise it loads the returned value as a page in the
 * WebView, and flag also decides whether leaving shows a reminder.
 */
package com.bribetor.zwnma.activity.sys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.RegexlUtils;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.SysClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录密码修改
 *
 */
public class ModifyPasswordActivity extends BaseActivity {
    /**
     * Error text set in the background by either task from the server message or an exception,
     * then shown by MyAsyntask on failure.
     */
    private String msg;
    private SysClient sysClient = new SysClient();
    private WebView webView;
    private EditText password_oldET;
    private EditText password_newET;
    private EditText password_confirmET;
    /**
     * Copied from the fields in savePassword and read by MyAsyntask, so they hold the values that
     * passed validation.
     */
    private String password_old;
    private String password_new;
    private String password_confirm;
    private LinearLayout tableLayout;
    private Button topOptButton;
    /**
     * Captured from Cache in init and written back to Cache.userName on success, so the cached
     * user name stays the one in effect when the screen was set up.
     */
    private String prePwd;
    private String preUsername;
    /**
     * Empty until ModifyPasswordAsync stores CHOOSE_STATE; "nma" means the native form is used,
     * and any other non-empty value is treated as a page address.
     */
    private String flag = "";
    /**
     * Main-thread handler for the inherited progressDialog: 0 shows it and 1 hides it. The
     * WebView's chrome client sends 1 once a page has fully loaded.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.show();
                    break;
                case 1:
                    progressDialog.hide();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sys_modify_password);
        webView=(WebView)findViewById(R.id.wv_modify_psw);
        tableLayout = (LinearLayout)findViewById(R.id.password_tl);
        ((TextView)findViewById(R.id.top_title)).setText("修改密码");
        password_oldET = (EditText)findViewById(R.id.password_old);
        password_newET = (EditText)findViewById(R.id.password_new);
        password_confirmET = (EditText)findViewById(R.id.password_confirm);
        initTopBar(getResources().getString(R.string.top_title_sys_password));
        init();
    }

    /**
     * Saves the current cached credentials, makes the form visible and routes the button to
     * savePassword; here the form is shown without waiting for CHOOSE_STATE.
     */
    private void init(){
        prePwd = Cache.userPwd;
        preUsername = Cache.userName;
        tableLayout.setVisibility(LinearLayout.VISIBLE);
        topOptButton = (Button) findViewById(R.id.password_btn);
        topOptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }
    public void resetPassword() {
        password_oldET.setText("");
        password_newET.setText("");
        password_confirmET.setText("");
        password_oldET.requestFocus();
    }
    // 保存修改密码
    public void savePassword() {
        // Checks run in a fixed order and stop at the first failure: old password blank, new
        // password blank, new password rejected by RegexlUtils.isValidPassword, confirm empty,
        // confirm different from new, then the reserved value. The blank tests trim the input, but
        // the values sent keep any spaces. The confirm test does not trim, so a confirm of only
        // spaces passes the emptiness test and is then caught by the match test.
        password_old = password_oldET.getText().toString();
        password_new = password_newET.getText().toString();
        password_confirm = password_confirmET.getText().toString();
        if(password_old.trim().equals("")) {
            // When the field can take focus, focus first moves to another field and then comes
            // back, so the target field is focused again before setError marks it.
            if (password_oldET.isFocusable()) {
                password_newET.requestFocus();
            }
            password_oldET.requestFocus();
            password_oldET.setError("原密码不能为空!");
        }
        else if(password_new.trim().equals("")){
            if(password_newET.isFocusable()){
                password_oldET.requestFocus();
            }
            password_newET.requestFocus();
            password_newET.setError("新密码不能为空!");
        }
        else if(!RegexlUtils.isValidPassword(password_new)){
            if(password_newET.isFocusable()){
                password_confirmET.requestFocus();
            }
            password_newET.requestFocus();
            password_newET.setError("密码格式不正确，必须是6-14位数字、字母或特殊字符的组合!");
        }
        else if(password_confirm.equals("")){
            if(password_confirmET.isFocusable()){
                password_newET.requestFocus();
            }
            password_confirmET.requestFocus();
            password_confirmET.setError("确认密码不能为空!");
        }
        else if(!password_confirm.equals(password_new)){
            if(password_confirmET.isFocusable()) {
                password_newET.requestFocus();
            }
            password_confirmET.requestFocus();
            password_confirmET.setError("新密码和确认密码不一致!");
            // Only the confirm field is cleared on a mismatch; the new password stays so the user
            // retypes just the confirmation.
            password_confirmET.setText("");
        }
        else if(password_confirm.equals("easywork888")) {
            showToast("新密码不能为easywork888", 1000);
        }
        else{ new MyAsyntask().execute("");}
    }
    /**
     * Only the first event of a held back key goes to back(); the event is consumed, so the
     * default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void back(){
        // The reminder to use the new password at next login appears only when flag holds a value
        // other than "nma"; with the initial empty flag the activity just finishes.
        if (!flag.equals("nma") && !flag.equals("")) showToast("温馨提示：如果您成功修改了密码，在您下次登录时，需要重新输入新密码!", 4000);
        finish();
    }
    /**
     * Does the same as back() for the top bar's back button, but posts the work to the handler so
     * it runs on a later pass of the main thread's message loop.
     */
    public void forClick(View v){
        if(v.getId() == R.id.top_btn_back) {
            handler.post(new Runnable(){
                public void run(){
                    if(!flag.equals("nma") && !flag.equals("")) showToast("温馨提示：如果您成功修改了密码，在您下次登录时，需要重新输入新密码!", 4000);
                    finish();
                }
            });
        }
    }

    /* 进行修改密码操作 */
    private class MyAsyntask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // Uses the inherited progressDialog field, which onPostExecute dismisses in its
            // finally block.
            progressDialog = CustomProgressDialog.show(ModifyPasswordActivity.this, "", "正在修改登录密码，请稍候...", true);
        }
        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // A non-null response with success code 0 counts as a completed change. Otherwise
                // msg gets the server message, or the exception message if the call threw.
                resInfo = sysClient.modifyPassword(password_old, password_new);
                if(resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }else {
                    msg = resInfo.getMsg();
                }

            }catch (Exception e) {
                msg = e.getMessage();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if(result) {
                    // Looks up a stored parameter keyed by the cached user name; only when one
                    // exists are login_name and login_pwd rewritten with the new password.
                    if (getInitParams().get(Cache.userName) != null) {
                        Map<String, String> userNameMap = new HashMap<String, String>();
                        userNameMap.put("login_name", preUsername);
                        userNameMap.put("login_pwd", password_newET.getText().toString());
                        savaInitParams(userNameMap);
                    }
                    // The cache is updated before the session and password are persisted, so the
                    // map below reads the new Cache.userPwd.
                    Cache.userName = preUsername;
                    Cache.userPwd = password_newET.getText().toString();
                    showToast("密码修改成功!", 2000);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sessionId", Cache.SESSION_ID);
                    // login_pwd is overwritten only if a password was already stored, so a user
                    // who never saved one does not get one saved now; sessionId is written in
                    // every success case.
                    if (getInitParams().get("login_pwd") != null) {
                        map.put("login_pwd", Cache.userPwd);
                    }
                    savaInitParams(map);
                    password_oldET.setText("");
                    password_newET.setText("");
                    password_confirmET.setText("");
                    // The fields are cleared and the activity closes straight after success, so
                    // the success toast is the only feedback.
                    finish();
                } else {
                    // On failure all three fields are cleared, so the user re-enters the old
                    // password as well.
                    showToast(msg, 2000);
                    password_oldET.setText("");
                    password_newET.setText("");
                    password_confirmET.setText("");
                }

            }catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage(), 2000);
            }finally{
                // Runs in every case, so the dialog from onPreExecute is closed whatever the
                // outcome.
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Asks the server which password-change method applies and sets up the screen from its
     * CHOOSE_STATE value.
     */
    private class ModifyPasswordAsync extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(ModifyPasswordActivity.this, "", "正在加载页面，请稍候...");
        }
        @Override
        protected Boolean doInBackground(String... arg) {
            try {
                resInfo = sysClient.getModifyPasswordResponse();
                if(resInfo != null && resInfo.getSuccess() == 0) {
                    return true;
                }
            }catch (Exception e) {
                msg = e.getMessage();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if(result) {
                    // "nma" repeats the setup done in init(); any other value is passed to
                    // webView.loadUrl, so in that case the server's value is used as a page
                    // address.
                    flag = resInfo.getString("CHOOSE_STATE");
                    if(flag.equals("nma")) {
                        prePwd = Cache.userPwd;
                        preUsername = Cache.userName;
                        tableLayout.setVisibility(LinearLayout.VISIBLE);
                        topOptButton = (Button) findViewById(R.id.password_btn);
                        topOptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                savePassword();
                            }
                        });
                    }else {
                        // A new dialog is opened for the page load; the chrome client sends
                        // message 1 at 100 percent so the handler hides it.
                        progressDialog = CustomProgressDialog.show(ModifyPasswordActivity.this, "", "正在载入页面，请稍候...");
                        webView.setVisibility(View.VISIBLE);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebChromeClient(new WebChromeClient(){
                            public void onProgressChanged(WebView view,int progress){
                                if(progress==100){
                                    handler.sendEmptyMessage(1);
                                }
                                super.onProgressChanged(view, progress);
                            }
                        });
                        // Returning true after view.loadUrl keeps every followed link inside this
                        // WebView instead of handing it to another app.
                        webView.setWebViewClient(new WebViewClient(){
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        webView.loadUrl(flag);
                    }
                } else {
                    // Without the server's choice the screen is not set up, so a failed response
                    // closes the activity after the toast.
                    showToast("获取用户信息失败!", 2000);
                    finish();
                }
            }catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage(), 2000);
                finish();
            }finally{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }

}
