package com.bribetor.zwnma.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 * 会议短信通知选项：是/否，结果以"opt"返回("00Y"是，"00N"否)
 */
public class MeetingOptionActivity extends BaseActivity {
	private RadioButton yesRb;	// 是
	private RadioButton noRb;	// 否

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meeting_option);
		yesRb = (RadioButton) findViewById(R.id.meeting_option_yes);
		noRb = (RadioButton) findViewById(R.id.meeting_option_no);
		if ("00Y".equals(getIntent().getStringExtra("opt"))) {
			yesRb.setChecked(true);
		} else {
			noRb.setChecked(true);
		}
	}

	/**
	 * 重写返回事件
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 点击事件
	 * @param v
	 */
	public void forClick(View v) {
		if (v.getId() == R.id.meeting_option_btn_ok) {
			intent = new Intent();
			intent.putExtra("opt", yesRb.isChecked() ? "00Y" : "00N");
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
