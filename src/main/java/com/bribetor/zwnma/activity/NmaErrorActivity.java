package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.util.CompleteQuit;
import com.bribetor.zwnma.client.SysClient;

import java.util.Map;

/**
 * 程序异常提示界面：由NmaExceptionHandler在程序崩溃时打开，显示异常信息，
 * 把异常信息随注销请求上报服务器，并提供重新启动和退出
 */
public class NmaErrorActivity extends BaseActivity {
	private SysClient client = new SysClient();
	private String expMsg;		// 异常信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_report_error);
		activity = this;
		initTopBar("程序异常");

		expMsg = getIntent().getStringExtra("expMsg");
		TextView msgView = (TextView) findViewById(R.id.error_msg);
		msgView.setText(expMsg);

		Button restartBtn = (Button) findViewById(R.id.error_restart);
		restartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NmaErrorActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		Button quitBtn = (Button) findViewById(R.id.error_quit);
		quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompleteQuit.getInstance().exitAll(true);
			}
		});

		reportError();
	}

	/**
	 * 上报异常信息并注销当前会话（会话信息取自启动参数，崩溃后内存中的缓存已不存在）
	 */
	private void reportError() {
		Map initParams = getInitParams();
		final String sid = (String) initParams.get("sid");
		final String sessionId = (String) initParams.get("sessionId");
		final String userMsg = (String) initParams.get("login_name");
		new Thread() {
			public void run() {
				client.logOff(sid, expMsg, userMsg, sessionId);
			}
		}.start();
	}
}
