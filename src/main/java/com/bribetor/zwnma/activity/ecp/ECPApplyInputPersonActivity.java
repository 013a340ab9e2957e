/*
 * Dialog-sized window where the user types phone numbers separated by commas, given the count
 * already chosen ("size") and a string of existing numbers ("str"). On save, each entry is checked
 * against a mobile pattern, or in participant mode against a landline pattern as well, and against
 * the existing numbers. If all pass, the array is returned as the "result" extra with RESULT_OK.
 * In message mode ("ifMessage") only mobile numbers are accepted and the 25-person limit is not
 * applied.
 */
package com.bribetor.zwnma.activity.ecp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 *申请会议手动输入与会人员
 *
 */

public class ECPApplyInputPersonActivity extends BaseActivity {
	private int size;
	private String existingNumbers;
	private EditText numberEditText;
	private boolean bIfMessage;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecp_apply_input_person);
		
		size = getIntent().getIntExtra("size", -1);
		existingNumbers = getIntent().getStringExtra("str");
		bIfMessage = getIntent().getBooleanExtra("ifMessage", false);
		// Both extras are required; without them the screen shows an error and closes without
		// setting up its views.
		if (size != -1 && existingNumbers != null) {
			init();
		} else {
			showToast("参数传递错误!", 2000);
			finish();
		}
	}

	/**
	 * 界面控件初始化
	 */
	private void init() {
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// 60% of the display height and 95% of its width, e.g. a 720x1280 display gives a 684x768
		// window.
		p.height = (int) (d.getHeight() * 0.6);
		p.width = (int) (d.getWidth() * 0.95);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);

		numberEditText = (EditText) findViewById(R.id.ecp_apply_input_person_et_sign);
		if (bIfMessage) {
			titleTextView = (TextView) findViewById(R.id.ecp_apply_input_person_title);
			titleTextView.setText("请输入手机号码，多个号码中间以英文逗号分隔。");
		}
	}

	/**
	 * 按钮点击事件
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.ecp_apply_input_person_btn_save:
			String number = numberEditText.getText().toString();
			if (number.equals("")) {
				if(bIfMessage){
					showToast("请输入手机号码!", 2000);
				}else{
					showToast("请输入与会人员号码!", 2000);
				}
			} else {
				// Full-width commas are turned into ASCII commas first, so
				// "13800000000，13900000000" splits into two entries.
				String[] arr_number = number.replaceAll("，", ",").split(",");
				boolean bIfExit = false;
				for (String str : arr_number) {
					// Eleven-digit mobiles starting 13x, 15x except 154, or 18x; e.g. 15912345678
					// passes and 15412345678 does not.
					if (!str.matches("((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}")) {
						if(bIfMessage){
							showToast("请输入正确的手机号码!", 2000);
							bIfExit = true;
							break;
						}else{
							// Landline with area code: 010 or 02x except 026 followed by 8 digits,
							// or 0 plus a digit 3–9 and 9 or 10 more digits; e.g. 02012345678
							// passes.
							if(!str.matches("0(((10|2[0-57-9])\\d{8})|([3-9]\\d{9,10}))")){
								showToast("请输入正确的手机或固话号码， 固话号码需要加区号!", 2000);
								bIfExit = true;
								break;	
							}
						}
					}
					// A plain substring test: an entry counts as existing if it appears anywhere
					// in the "str" text.
					if (existingNumbers.indexOf(str) > -1) {
						showToast("电话号码：" + str + "已经存在！", 2000);
						bIfExit = true;
						break;
					}
				}
				if (!bIfExit) {
					// E.g. with size 23, three new numbers make 26 and are refused, while two are
					// accepted.
					if(!bIfMessage&&arr_number.length+size>25){
						showToast("参会人员数目不能超过25人，现在已经选择了"+size+"人!", 2000);
					}else{
						intent = new Intent();
						intent.putExtra("result", arr_number);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}

			break;
		case R.id.ecp_apply_input_person_btn_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}
}
