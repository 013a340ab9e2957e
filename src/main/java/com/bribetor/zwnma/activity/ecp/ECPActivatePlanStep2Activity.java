/*
 * Second step of conference activation. On opening, it asks the server to send a verification code
 * and registers an SMS receiver that fills the code field from messages whose sender contains the
 * configured service number. After each successful request, a countdown blocks re-requesting until
 * it reaches zero. The entered code goes to the same activate call, and on success the returned
 * token is cached and this screen's extras are forwarded to step three. The async tasks and the
 * countdown share the activity's fields (progress dialog, response, msg, totalCount), and all view
 * updates happen in onPostExecute or in the handler.
 */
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.EcpClient;

/**
 * ECP开通流程(第二步）
 * 
 */

public class ECPActivatePlanStep2Activity extends BaseActivity {
	private EcpClient client;
	// 只接受发件号码包含ecpNumber的短信，不处理其他号码的短信
	private String ecpNumber;
	/**
	 * Last text read from the code field by the activate button; ValidateTask sends this value, so
	 * it is set before that task starts.
	 */
	private String code;
	private LinearLayout showLL;
	private TextView step2PhoneTextView;
	private EditText step2ValidationEditText;
	private TextView step2PhoneNumTextView;
	private Button step2GainButton;
	private Button step2SwitchButton;
	/**
	 * Extras that started this screen, kept only to hand them unchanged to step three; null when
	 * the screen was started without extras.
	 */
	private Bundle bundle;
	/**
	 * Error text written by CodeTaskAsync and ValidateTask in doInBackground and shown as a toast
	 * in their onPostExecute.
	 */
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecp_activate_plan_step2);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		activity = this;
		bundle = getIntent().getExtras();
		// init() runs before the receiver is registered and the first request starts, because both
		// write into the views it looks up.
		init();

		// Read before the receiver is registered, since onReceive compares each sender against it.
		ecpNumber = Configuration.getPropertyByStr("ecp.number");
		registerBrodcastReceiver();

		// Requests the first code as soon as the screen opens; this task calls activate with an
		// empty code, while ValidateTask calls it with the entered code.
		new CodeTaskAsync().execute("");
	}

	/**
	 * 界面控件初始化
	 */
	private void init() {
		client = new EcpClient();
		initTopBar(getResources()
				.getString(R.string.ecp_activate_plan_title));
		step2PhoneTextView = (TextView) findViewById(R.id.ecp_activate_plan_step2_txt_phone);
		step2PhoneNumTextView = (TextView) findViewById(R.id.ecp_activate_plan_step2_txt_phone_num);
		step2GainButton = (Button) findViewById(R.id.ecp_activate_plan_step2_btn_gain);
		step2ValidationEditText = (EditText) findViewById(R.id.ecp_activate_plan_step2_edt);
		showLL = (LinearLayout) findViewById(R.id.ecp_activate_plan_step2_ll_inner);
		step2SwitchButton = (Button) findViewById(R.id.ecp_activate_plan_step2_btn_switch);
		if (StringHelper.isNotBlank(Cache.orgPhone)) {
			// 存在原始号码时展示“切换用户”按钮
			step2SwitchButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按钮点击事件
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.ecp_activate_plan_step2_btn_switch:
			/**
			 * 切换用户
			 */
			intent = new Intent(activity, ECPSwitchUserActivity.class);
			// Marks the launch as coming from step two; this screen then finishes, and onDestroy
			// unregisters its receiver.
			intent.putExtra("ifStep2", true);
			startActivity(intent);
			activity.finish();
			break;
		case R.id.ecp_activate_plan_step2_btn_gain:
			/**
			 * 再次获取
			 */
			new CodeTask().execute();
			break;
		case R.id.ecp_activate_plan_step2_btn_activate:
			/**
			 * 开通电话会议
			 */
			code = step2ValidationEditText.getText().toString();
			// Only emptiness and a minimum of six characters are checked here, e.g. "12345" is
			// rejected while "1234567" goes on to the server.
			if (code.equals("")) {
				this.showToast("请输入验证码!", 2000);
			} else if (code.length() < 6) {
				this.showToast("请输入有效的6位验证码!", 2000);
			} else {
				new ValidateTask().execute();
			}

			break;
		}
	}

	/**
	 * 注册广播监听
	 */
	private void registerBrodcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ECPActivatePlanStep2Activity.ACTION_SYS_RECEIVED);
		// Maximum priority places this receiver as early as possible among receivers of the
		// ordered SMS broadcast; the broadcast is not aborted.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
	}

	/**
	 * 销毁广播监听
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(receiver);
	}

	/**
	 * Created as a field initializer so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver receiver = new NmaSmsReceiver();

	// 收信广播
	public static final String ACTION_SYS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 *短信监听去除非数字部分
	 */
	private class NmaSmsReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Object[] pdus = null;
			SmsMessage[] messages = null;
			String message = "";
			String sender = null;
			try {
				Bundle bundle = intent.getExtras();
				// Each PDU is one SMS part; only the first part whose sender contains ecpNumber is
				// used, then the loop stops.
				pdus = (Object[]) bundle.get("pdus");
				if (pdus != null && pdus.length > 0) {
					messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						byte[] pdu = (byte[]) pdus[i];
						messages[i] = SmsMessage.createFromPdu(pdu);
						sender = messages[i].getOriginatingAddress();

						if (sender.indexOf(ecpNumber) != -1) {
							message = messages[i].getMessageBody();
							// Every non-digit is removed, so "code 482913, valid 5 min" becomes
							// "4829135"; all digits in the body are kept.
							step2ValidationEditText.setText(message.replaceAll(
									"[^0-9]", ""));
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parsing failures, such as a null extras bundle, end here and are reported only
				// as a toast.
				showToast("拦截短信校验码出错：" + e.getMessage(), 2000);
			}
		}
	}
	/**
	 * 验证码发送展示
	 */
	private class CodeTaskAsync extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// progressDialog is a field from the base class; the task started last holds it and
			// dismisses it in finally.
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取验证码，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				// 验证码信息获取
				resInfo = client.activate("");
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// Starts the countdown; the runnable runs at once, so the button first shows
					// 59 seconds.
					handler.post(runnable);
					showLL.setVisibility(View.VISIBLE);
					step2PhoneTextView.setText("验证码已经发送至：");
					step2PhoneNumTextView.setText(Cache.userPhone);
					step2GainButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bg_btn_gray_long));
					// Only clickability is switched off here; the handler restores it and the blue
					// background when totalCount hits zero.
					step2GainButton.setClickable(false);
				} else {
					showToast(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取验证码失败，请稍后重试！", 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
	/**
	 * 验证码再获取
	 */
	private class CodeTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Own msg field, which shadows the activity's msg inside this task.
		 */
		private String msg="";
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在获取验证码，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				resInfo = client.activate("");
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					handler.post(runnable);
					showLL.setVisibility(View.VISIBLE);
					step2PhoneTextView.setText("验证码已经发送至：");
					step2PhoneNumTextView.setText(Cache.userPhone);
					step2GainButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bg_btn_gray_long));
					step2GainButton.setClickable(false);
				} else {
					showToast(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取验证码失败，请稍后重试！", 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
	/**
	 * 激活电话会议
	 */
	private class ValidateTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在激活，请稍候...");
		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				// The entered code goes to the same activate call used to request codes; on
				// success the TOKEN value is stored in Cache.ecpToken.
				resInfo = client.activate(code);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					Cache.ecpToken = resInfo.getString("TOKEN");
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// Clears the field, passes the original extras on to step three if present,
					// and finishes so back does not return here.
					step2ValidationEditText.setText("");
					intent = new Intent(activity,
							ECPActivatePlanStep3Activity.class);
					if (bundle != null)
						intent.putExtras(bundle);
					startActivity(intent);
					activity.finish();
				} else {
					showToast(msg, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("激活电话会议失败，请稍后重试！", 0);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Drives the resend countdown on the main thread. Each what=1 message shows the remaining
	 * seconds and, while totalCount is above zero, schedules the runnable again. Tracing from 60,
	 * the first tick shows 59, and 59 further ticks one second apart bring it to 0. It then resets
	 * totalCount to 60 and restores the plain, clickable resend button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				step2GainButton.setText("再次获取" + "(" + totalCount + "秒)");
				if (totalCount != 0) {
					// A new Handler delays the next tick by 1000 ms before posting the runnable
					// back through this handler.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							handler.post(runnable);
						}
					}, 1000);
				} else {
					totalCount = 60;
					step2GainButton.setEnabled(true);
					step2GainButton.setText("再次获取");

					step2GainButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bg_btn_blue_long));
					step2GainButton.setClickable(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Seconds left before resend; only the runnable decrements it, and only the handler resets it
	 * to 60 at zero.
	 */
	private int totalCount = 60;

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The decrement happens before the message is sent, so the displayed count is already
			// reduced.
			totalCount--;
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	@Override
	public void onBackPressed() {

		// Back just finishes this screen; onDestroy then unregisters the SMS receiver.
		finish();
	}
}
