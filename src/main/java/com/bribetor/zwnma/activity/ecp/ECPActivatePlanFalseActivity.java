package com.bribetor.zwnma.activity.ecp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.EcpClient;

public class ECPActivatePlanFalseActivity extends BaseActivity {
	private static final String ACTION_SYS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private int step = 0;
	private int totalCount = 60;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private Button step2GainButton;
	private TextView step1TextView;
	private TextView step2PhoneTextView;
	private EditText step2ValidationEditText;
	private BroadcastReceiver receiver = new NmaSmsReceiver();
	private EcpClient client;
	private String ecpNumber;
	private String code;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.ecp_activate_plan);
		activity=this;
		
		init();
		// Step starts at 0, so this shows layout 1.
		switchLayout(++step);
		
		client = new EcpClient();
		// This receiver is registered here and unregistered in onDestroy; the two calls must stay
		// paired.
		registerBrodcastReceiver();
	}

	private void init() {
		//顶部自定义标题 
		initTopBar(getResources().getString(R.string.ecp_activate_plan_title));
		ll1 = (LinearLayout) findViewById(R.id.ecp_activate_plan_step1_ll);
		ll2 = (LinearLayout) findViewById(R.id.ecp_activate_plan_step2_ll);
		ll3 = (LinearLayout) findViewById(R.id.ecp_activate_plan_step3_ll);
		
		step1TextView = (TextView) findViewById(R.id.ecp_activate_plan_step1_txt);
		step1TextView.setText(Html.fromHtml(getResources().getString(R.string.ecp_activate_plan_step1_txt)));
		
		step2PhoneTextView = (TextView) findViewById(R.id.ecp_activate_plan_step2_txt_phone);
		
		step2GainButton = (Button) findViewById(R.id.ecp_activate_plan_step2_btn_gain);
		
		step2ValidationEditText = (EditText) findViewById(R.id.ecp_activate_plan_step2_edt);
		
	}

	private void switchLayout(int step){
		switch (step) {
		case 1:
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			break;
		case 2:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE);
			break;
		case 3:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void forClick(View view){
		switch (view.getId()) {
		case R.id.ecp_activate_plan_step1_btn:
			// totalCount equals 60 only while no countdown is running, so any other value means a
			// code was requested less than a minute ago.
			if(totalCount!=60){
				showToast("请在"+totalCount+"秒后再请求验证码!", 2000);
			}else{
				// Step stays at 2 if it is already there, so a repeated request does not skip
				// ahead to step 3.
				if(step!=2){
					switchLayout(++step);
				}
				new CodeTask().execute();
			}
			break;
		case R.id.ecp_activate_plan_step2_btn_gain:
			// Posting the runnable starts the countdown right away, before the request finishes.
			handler.post(runnable);
			step2GainButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_gray_long)); 
			step2GainButton.setClickable(false);
			new CodeTask().execute();
			break;
		case R.id.ecp_activate_plan_step2_btn_activate:
			code = step2ValidationEditText.getText().toString();
			if(code.equals("")){
				showToast("请输入验证码!", 2000);
			}else if(code.length()<4){
				showToast("请输入有效的4位验证码!", 2000);
			}else{
				new ValidateTask().execute();
			}
			break;
		case R.id.ecp_activate_plan_step3_btn:
			Intent intent = new Intent(activity, ECPApplyMeetingFalseActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back moves one step down through the layouts 3, 2 and 1, and only closes the activity
		// from step 1.
		if(step!=1){
			switchLayout(--step);
		}else{
			activity.finish();
		}
	}
	
	private class ValidateTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在激活，请稍候...");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.activate(code);
				if(resInfo != null && resInfo.getSuccess() == 0) {
					// The token is saved only when getSuccess() is 0.
					Cache.ecpToken = resInfo.getString("TOKEN");
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					step2ValidationEditText.setText("");//清除验证码
					switchLayout(++step);
				}else{
					showToast(msg,0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("激活电话会议失败，请稍后重试！", Toast.LENGTH_SHORT);
			}finally {
				if(progressDialog!=null)
					progressDialog.dismiss();
			}
		}
	}
	
	private class CodeTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取验证码，请稍候...");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// This is the same call as ValidateTask but without the user's code. Success only
				// starts the countdown; no token is stored.
				resInfo = client.activate("");
				if(resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					handler.post(runnable);
					step2PhoneTextView.setText("验证码已经发送至：\r\n"+Cache.userPhone);
					step2GainButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_gray_long)); 
					step2GainButton.setClickable(false);
				}else{
					showToast(msg,0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取验证码失败，请稍后重试！", Toast.LENGTH_SHORT);
			}finally {
				if(progressDialog!=null)
					progressDialog.dismiss();
			}
		}
	}
	
	private void registerBrodcastReceiver() {
		 // Android 系统短信监听器
        IntentFilter intentFilter = new IntentFilter(); 
        intentFilter.addAction(ACTION_SYS_RECEIVED); 
        // 设置优先级 
        intentFilter.setPriority(Integer.MAX_VALUE); 
        registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private class NmaSmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				// 通过pdu获得短信
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus != null && pdus.length > 0) {
					SmsMessage[] msg = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						// 获取到短信内容
						byte[] pdu = (byte[]) pdus[i];
						msg[i] = SmsMessage.createFromPdu(pdu);
						// 发信人
						String from = msg[i].getOriginatingAddress();
						// 判断是否数接收的号码
						if(from.indexOf(ecpNumber) != -1)  {
							// 不继续发送广播
							abortBroadcast();
							// 获取短信内容
							String content = msg[i].getMessageBody();
							// 填入验证码输入框
							step2ValidationEditText.setText(content);
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("拦截短信校验码出错：" + e.getMessage(), 2000);
			}
		}
	}
	
	//处理倒计时
	private Handler handler = new Handler(){
		// Each tick shows the remaining seconds and schedules the next decrement one second later.
		// From 60, the first tick shows 59 and the sixtieth shows 0, which restores the button and
		// resets the counter to 60.
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					step2GainButton.setText("再次获取("+totalCount+"秒)");
					if(totalCount != 0){
						new Handler().postDelayed(new Runnable(){    
							public void run() {    
								handler.post(runnable);
							}    
					    }, 1000); 
					}else{//重置UI信息
						totalCount = 60;
						step2GainButton.setEnabled(true);
						step2GainButton.setText("再次获取");
						step2GainButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_long)); 
						step2GainButton.setClickable(true);
					}
					break;
			}super.handleMessage(msg);
		}   
    };
	
	private Runnable runnable = new Runnable(){    
        public void run() {    
        	totalCount-=1;
            Message message = new Message();  
            message.what = 1;
            handler.sendMessage(message);
        }    
    };
    
}
