/*
 * Runs the first step of activating the conference-call plan: it shows two introductory texts, and
 * the second one opens a fee page in an external viewer when tapped. The step button forwards the
 * launching intent's extras to ECPActivatePlanStep2Activity and finishes this screen.
 * CodeTaskAsync calls EcpClient.activate in the background and, on success, forwards the extras
 * the same way. On failure it shows the error message and stays on this step.
 */
package com.bribetor.zwnma.activity.ecp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.EcpClient;

public class ECPActivatePlanActivity extends BaseActivity {
	/**
	 * Extras from the launching intent, passed unchanged to step 2. This may be null, so both
	 * forwarding paths check before calling putExtras.
	 */
	private Bundle bundle;
	private EcpClient client;
	private TextView step1TextView,step1TextView2 ;
	private String msg;
	
	private ImageView ivhome,ivback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView. The layout variant depends on Cache.ISPAD.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Cache.ISPAD) {
			setContentView(R.layout.ecp_activate_plan_phone_step1);
		} else {
			setContentView(R.layout.ecp_activate_plan_step1);
		}
		activity = this;		
		bundle = this.getIntent().getExtras();
		init();
	}
	
	private void init(){
		ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ECPActivatePlanActivity.this,MainFragment.class));
			}
		});
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		client = new EcpClient();
		
		step1TextView = (TextView)this.findViewById(R.id.ecp_activate_plan_step1_txt);
		step1TextView2 = (TextView)this.findViewById(R.id.ecp_activate_plan_step1_txt2);
		
		// Html.fromHtml turns the non-breaking space entities into a leading indent.
		step1TextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;“电话会议”功能以固话、移动终端为载体，提供多人之间通过语音进行沟通和联系服务。"));
		step1TextView2.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击"+ "<a href=\"" + "http://ecp.189.cn/wap/ecpjs.html" + "\">查看资费标准</a>(重要)。"));
		// The listener covers the whole text view, so a tap anywhere on it opens the page through
		// ACTION_VIEW.
		step1TextView2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				 Uri uri = Uri.parse("http://ecp.189.cn/wap/ecpjs.html");
				 Intent it = new Intent(Intent.ACTION_VIEW, uri);
				 ECPActivatePlanActivity.this.startActivity(it);
			}
		});
		
		// Cleared here so the task's failure toast only shows text from the current attempt.
		msg = "";
	}
	
	public void forClick(View view){
		switch (view.getId()) {
		// Goes to step 2 with the incoming extras. Finishing keeps step 1 off the back stack.
		case R.id.ecp_activate_plan_step1_btn:
			intent = new Intent(activity, ECPActivatePlanStep2Activity.class);
			if (bundle != null)
				intent.putExtras(bundle);
			startActivity(intent);
			activity.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back just closes this step, with no extra handling.
		this.finish();
	}
	
	private class CodeTaskAsync extends  AsyncTask<String, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			// Shown before the request and dismissed in onPostExecute's finally block.
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取验证码，请稍候..."); 
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Success is a response code of 0. Any other code leaves the server message in
				// msg.
				resInfo = client.activate("");
				if(resInfo != null && resInfo.getSuccess() == 0){
					return true;
				}else{
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions are reported through msg and produce a false result.
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				// Mirrors the step button: it forwards the extras to step 2 and finishes this
				// screen.
				if(result){
					intent = new Intent(activity, ECPActivatePlanStep2Activity.class);
					if(bundle!=null) 
						intent.putExtras(bundle);
					startActivity(intent);
					activity.finish();
				}else{
					showToast(msg, Toast.LENGTH_SHORT);
				}
			}catch(Exception e){
				e.printStackTrace();
				// If forwarding or the toast throws, this generic message is shown instead.
				showToast("获取验证码失败，请稍后重试！", Toast.LENGTH_SHORT);
			}finally{
				// Runs on every outcome so the progress dialog never stays open.
				if(progressDialog!=null)
					progressDialog.dismiss();
			}
			
		}
	}

}
