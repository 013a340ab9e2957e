/*
 * Customer-service screen. It shows two indented tip texts, and forClick dispatches taps by view
 * id. The online icon opens CusServiceOnlineActivity. The phone icon asks for confirmation and
 * then starts a direct call to the number shown in contentTextView.
 */
package com.bribetor.zwnma.activity.sys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

public class CustomServiceActivity extends BaseActivity {

	private TextView contentTextView;
	private TextView onlineTextView;
	private TextView phoneTipsTextView;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_custom_service);
		// 初始化标题栏
		initTopBar(getResources().getString(R.string.top_title_sys_custom_service));
		// 初始化组件
		contentTextView = (TextView) findViewById(R.id.custom_service_ll_content);
		onlineTextView = (TextView) findViewById(R.id.sys_custom_service_online);
		phoneTipsTextView = (TextView)findViewById(R.id.sys_custom_service_service_tips);
		
		//设置tips内容
		String tips = this.getResources().getString(R.string.phone_tips);
		// The text goes through StringHelper.ToDBC and is prefixed with eight non-breaking spaces
		// inside a pre tag, so Html.fromHtml renders it with an indented first line.
		phoneTipsTextView.setText(Html.fromHtml("<pre>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+StringHelper.ToDBC(tips)));
		onlineTextView.setText(Html.fromHtml("<pre>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+StringHelper.ToDBC("使用小提示:点击在线服务图标即可打开窗口与综合办公工程师进行在线交流。")));
	
	}
	
	//点击事件响应
	public void forClick(View view){
		// Ids other than the two icons are ignored.
		switch (view.getId()) {
		case R.id.iv_online_outer:
			intent = new Intent();
			intent.setClass(CustomServiceActivity.this, CusServiceOnlineActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_phone_outer:
			// Not cancelable, so the user must choose confirm or cancel to close the prompt.
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("您确定要拨打客服电话?")
			.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					// The number is read when the user confirms, with hyphens stripped; for
					// example "400-123-4567" becomes "tel:4001234567". ACTION_CALL places the call
					// directly rather than opening the dialer.
					Uri uri = Uri.parse("tel:"+contentTextView.getText().toString().replace("-", ""));
					Intent it  = new Intent("android.intent.action.CALL",uri);
					startActivity(it);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the first name in the qq_version array for which AndroidHelper.isInstalled is true,
	 * so array order sets priority. Returns "" when none match.
	 */
	private String installedQQ(){
		String[] qqNames = this.getResources().getStringArray(R.array.qq_version);
		for(String name : qqNames){
			if(AndroidHelper.isInstalled(this, name))
				return name;
		}
		return "";
	}
}
