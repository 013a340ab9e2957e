/*
 * Lets the user pick which conference account to act as: the personal phone, or one of the unit
 * phones listed comma-separated in Cache.orgPhone, each of which gets a generated button. Any
 * choice sets account and ifOrgAccount, then SwitchUserAsync calls EcpClient.switchUser with that
 * account. On success it records the choice in Cache.ecpOrgOrUser as USER or ORG_ followed by the
 * phone. It then either opens the next screen, when started with ifStep2, or returns the phone to
 * the caller, and finishes in both cases. Choosing the personal account without an ecpToken asks
 * for confirmation first.
 */
package com.bribetor.zwnma.activity.ecp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.EcpClient;

/**
 * 切换协同通信账号（个人账号或单位账号）
 */
public class ECPSwitchUserActivity extends BaseActivity {
    private LinearLayout userLL;
    private Button userButton;//个人账号按钮
    private LinearLayout dynamicLL;//动态添加按钮的父LL
    private String account;//切换后的账号
    private String msg;
    private EcpClient client;
    /**
     * Set by whichever button was pressed; onPostExecute reads it to pick the cache value and the
     * next screen.
     */
    private boolean ifOrgAccount = false;

    /**
     * True when started with the ifStep2 extra; a successful switch then opens the next screen
     * instead of returning a result.
     */
    private boolean ifStep2 = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.ecp_switch_user);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ifStep2 = getIntent().getBooleanExtra("ifStep2", false);
        activity = this;
        init();
    }

    private void init() {
        initTopBar(getResources().getString(R.string.ecp_apply_metting_title));
        msg = "";
        client = new EcpClient();
        account = "";
        userLL = (LinearLayout) this.findViewById(R.id.ecp_switch_user_ll);
        userButton = (Button) this.findViewById(R.id.ecp_switch_user_btn);
        // Without a personal phone, both the personal row and its button are hidden, so only unit
        // accounts can be chosen.
        if (StringHelper.isBlank(Cache.userPhone)) {
            userLL.setVisibility(View.GONE);
            userButton.setVisibility(View.GONE);
        }

        //单位账号的展示
        dynamicLL = (LinearLayout) findViewById(R.id.ecp_switch_dynamic);
        // Each comma-separated entry becomes one button followed by a spacer; for example a,b
        // gives button a, spacer, button b, spacer.
        String[] arr_orgPhone = Cache.orgPhone.split(",");
        for (String item : arr_orgPhone) {
            Button btn = new Button(this);
            btn.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btn.setBackgroundResource(R.drawable.btn_blue_long);
            btn.setText(item);
            btn.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setGravity(Gravity.CENTER);
            // The tag holds the phone so the listener can read which button was pressed.
            btn.setTag(item);
            btn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = v.getTag().toString();
                    account = phone;
                    ifOrgAccount = true;
                    new SwitchUserAsync().execute();
                }
            });
            dynamicLL.addView(btn);
            dynamicLL.addView(getView());
        }
    }

    /**
     * Builds an empty view to act as a vertical gap whose height is the margin_space_15 dimension.
     */
    private View getView() {
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.margin_space_15)));
        return view;
    }

    public void forClick(View view) {
        switch (view.getId()) {
            case R.id.ecp_switch_user_btn:
                // A blank ecpToken means the personal account is not activated yet; the switch
                // then runs only after the user confirms, and choosing No just closes the dialog.
                if(StringHelper.isBlank(Cache.ecpToken)){
                    //还没有激活
                    AlertDialog.Builder logOutdlg = new AlertDialog.Builder(activity);
                    logOutdlg.setTitle("提示").setMessage("您电话会议的个人账号尚未激活，是否继续?").setPositiveButton("是",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    account = Cache.userPhone;
                                    ifOrgAccount = false;
                                    new SwitchUserAsync().execute();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }else{
                    account = Cache.userPhone;
                    ifOrgAccount = false;
                    new SwitchUserAsync().execute();
                }
                break;
        }
    }


    private class SwitchUserAsync extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在切换协同通信账号，请稍候...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // account must be set before execute, because this reads the field on the
                // background thread.
                resInfo = client.switchUser(account);
                if (resInfo != null) {
                    // Success code 0 means success; a non-zero code keeps the server's message,
                    // while a null reply or any exception uses a fixed failure text.
                    if (resInfo.getSuccess() == 0) {
                        return true;
                    } else {
                        msg = resInfo.getMsg();
                    }
                } else {
                    msg = "切换协同通信账号失败!";
                }

            } catch (Exception e) {
                msg = "切换协同通信账号失败!";
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    intent = new Intent();
                    if (ifOrgAccount) {
                        // ECPInstructionActivity tests this value with startsWith ORG to choose
                        // its route.
                        Cache.ecpOrgOrUser = "ORG_" + account;
                    } else {
                        Cache.ecpOrgOrUser = "USER";
                    }
                    // In step-two mode a personal account goes to ECPActivatePlanActivity and a
                    // unit account goes to ECPApplyMeetingStep2Activity.
                    if (ifStep2) {
                        if (!ifOrgAccount) {
                            intent.setClass(activity, ECPActivatePlanActivity.class);
                        } else {
                            intent.setClass(activity, ECPApplyMeetingStep2Activity.class);
                        }
                        startActivity(intent);
                    } else {
                        if (!ifOrgAccount) {
                            //点击个人|没激活没token
                            if (StringHelper.isBlank(Cache.ecpToken)) {
                                setResult(RESULT_OK, intent);
                            } else {
                                intent.putExtra("phone", account);
                                setResult(RESULT_OK, intent);
                            }
                        } else {
                            intent.putExtra("phone", account);
                            setResult(RESULT_OK, intent);
                        }
                    }
                    // The screen closes after every successful switch, whether it started a new
                    // screen or set a result.
                    activity.finish();
                } else {
                    // Falls back to the fixed failure text when no message was collected.
                    if (msg != null && !msg.equals(""))
                        showToast(msg, 2000);
                    else
                        showToast("切换协同通信账号失败!", 2000);
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast("切换协同通信账号失败!", 2000);
            } finally {
                // Dismisses the progress dialog whatever the outcome.
                if (progressDialog != null) progressDialog.dismiss();
            }
        }
    }
}
