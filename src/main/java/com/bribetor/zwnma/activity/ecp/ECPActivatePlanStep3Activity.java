/*
 * Third step of conference activation: a confirmation screen whose button opens participant
 * selection (ECPApplyMeetingStep2Activity), forwarding the extras this screen received and then
 * finishing so back skips it.
 */
package com.bribetor.zwnma.activity.ecp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 * ECP开通流程(第三步）
 *
 */
public class ECPActivatePlanStep3Activity extends BaseActivity {
	private Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecp_activate_plan_step3);
		
		activity=this;
		// Null when started without extras; in that case the next screen is opened with none.
		bundle=getIntent().getExtras();
		init();
	}
	/**
	 * 界面控件初始化
	 */
	private void init() {
		initTopBar(getResources()
				.getString(R.string.ecp_activate_plan_title));
	}
	/**
	 * 按钮点击事件
	 */
	public void forClick(View v) {
		switch (v.getId()) {
		case R.id.ecp_activate_plan_step3_btn:
			/**
			 * 选择与会人员
			 */
			Intent intent=new Intent(activity,ECPApplyMeetingStep2Activity.class);
			if(bundle!=null)
				intent.putExtras(bundle);
			startActivity(intent);
			activity.finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {

		finish();
	}
}
