/*
 * Shows a notification's title and message as a centred dialog-style window that the back key
 * cannot close. Both buttons clear notifications through the Notifier singleton and finish the
 * window. The open-app button is visible only when the intent says the app is not running, and it
 * also relaunches the app's launch activity.
 */
package com.bribetor.zwnma.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;

/**
 * 通知详情提示框
 */
public class NotificationDetailsActivity extends Activity {

	private String notificationTitle;  //提示框标题
	private String notificationMessage; //提示框内容
	/**
	 * Read from the "isRunning" extra, which defaults to true when missing, and that hides the
	 * open-app button.
	 */
	private Boolean isRunning;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_app_update);
		isRunning = getIntent().getBooleanExtra("isRunning", true);
		Intent intent = getIntent();
		notificationTitle = intent.getStringExtra("title");
		notificationMessage = intent.getStringExtra("message");
		initLayout();
	}
	
	@Override  
	//禁用返回键
	public void onBackPressed(){  
	    
	}  
	
	private void initLayout(){
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The window takes 70% of the screen height and 85% of the width, so a 1280x720 display
		// gives 896x612.
		p.height = (int)(d.getHeight() * 0.7);
		p.width = (int)(d.getWidth() * 0.85);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		
		TextView fileName = (TextView)findViewById(R.id.file_download_iv_title);
		TextView fileVersion = (TextView)findViewById(R.id.file_download_iv_content);
		fileName.setText(notificationTitle);
		fileVersion.setText(notificationMessage);
		
		//打开应用按钮
		Button btnOk = (Button)findViewById(R.id.file_download_btn_ok);
		//关闭提醒按钮
		Button btnClose = (Button)findViewById(R.id.file_download_btn_cannel);
		btnOk.setText("打开应用");
		btnClose.setText("关闭提醒");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNotification();
				// CLEAR_TOP together with SINGLE_TOP reuses an instance already in the task
				// instead of stacking a new one.
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNotification();
			}
		});
		btnOk.setVisibility(isRunning ? View.GONE : View.VISIBLE);
	}
	private void clearNotification() {
		Notifier.getInstance(this).clear();
		finish();
	}
}
