/*
 * Shows the send options for a mail being composed and returns the user's choice as an activity
 * result. onCreate reads isSave, isReceipt and mailStep from the launching intent and closes at
 * once if isReceipt or mailStep is missing. initLayout sets the receipt box and one of three radio
 * buttons from those values. onCheckedChanged keeps mailStep matched to the radio selection, and
 * forClick either returns the values with RESULT_OK or cancels.
 */
package com.bribetor.zwnma.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

public class MailAddOptionActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private String isReceipt; //是否需要回执
	private String mailStep;
	private String isSave;  //是否保存到已发箱
	private CheckBox isSaveCb;//是否保存到已发箱CheckBox
	private CheckBox isReceiptCb;//是否需要回执CheckBox
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bundle = getIntent().getExtras();
		setContentView(R.layout.mail_add_option);
		isSave = getIntent().getStringExtra("isSave");
		isReceipt = getIntent().getStringExtra("isReceipt");
		mailStep = getIntent().getStringExtra("mailStep");
		// isSave is read but not required; only isReceipt and mailStep are checked.
		if(isReceipt == null || mailStep == null){
			showToast("参数传递错误！", 2000);
			finish();
			return;
		}
		initLayout();
	}
	/**
	 * 重写返回事件
	 */
	@Override
	public void onBackPressed(){
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
	 * 初始化界面
	 */
	private void initLayout(){
		isReceiptCb = (CheckBox)findViewById(R.id.cb_is_receipt);
		((RadioButton)findViewById(R.id.mail_step_01)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.mail_step_02)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.mail_step_03)).setOnCheckedChangeListener(this);
		// Only the exact string "1" checks the box; "0" or any other value leaves it clear.
		isReceiptCb.setChecked(isReceipt != null && isReceipt.equals("1"));
		if(mailStep != null){
			// The mapping is reversed: mailStep "1" selects mail_step_03 and "3" selects
			// mail_step_01. An unrecognised value selects no button and leaves mailStep as it was
			// passed in.
			if (mailStep.equals("1")) {
				((RadioButton)findViewById(R.id.mail_step_03)).setChecked(true);
				
			} else if (mailStep.equals("2")) {
				((RadioButton)findViewById(R.id.mail_step_02)).setChecked(true);
				
			} else if (mailStep.equals("3")) {
				((RadioButton)findViewById(R.id.mail_step_01)).setChecked(true);
				
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		// Only the button being turned on updates mailStep, so the button turning off in the same
		// switch cannot overwrite it. The codes mirror initLayout: checking mail_step_01 stores
		// "3".
		if (isChecked) {
			switch (btn.getId()) {
			case R.id.mail_step_01:
				mailStep = "3";
				break;
			case R.id.mail_step_02:
				mailStep = "2";
				break;
			case R.id.mail_step_03:
				mailStep = "1";
				break;
			}
		}

	}
	/**
	 * 点击事件。
	 * @param v
	 */
	public void forClick(View v){
		if (v.getId() == R.id.btn_ok){
			intent = new Intent();
			// isSave is always returned as "1", whatever value the caller passed in.
			intent.putExtra("isSave", "1");
			intent.putExtra("isReceipt", isReceiptCb.isChecked()?"1":"0");
			intent.putExtra("mailStep", mailStep);
			setResult(RESULT_OK, intent);		
		} else if(v.getId() == R.id.btn_cancel){
			setResult(RESULT_CANCELED);
		}
		// Ids other than ok and cancel also finish without calling setResult, which Android
		// reports to the caller as RESULT_CANCELED.
		finish();
	}

}
