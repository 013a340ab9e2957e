package com.bribetor.zwnma.activity.sys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;

/**
 * 电话客服（菜单 menu_settings_10000）：显示客服号码与服务提示，确认后拨打客服电话
 */
public class KnowledgeActivity extends BaseActivity {

	private TextView telTextView;
	private TextView tipsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_knowledge);
		initTopBar("电话客服");
		telTextView = (TextView) findViewById(R.id.sys_knowledge_tel);
		tipsTextView = (TextView) findViewById(R.id.sys_knowledge_tips);
		telTextView.setText(getResources().getString(R.string.tel_service));
		tipsTextView.setText(getResources().getString(R.string.phone_tips));
	}

	//点击事件响应
	public void forClick(View view) {
		switch (view.getId()) {
			case R.id.sys_knowledge_call:
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您确定要拨打客服电话?")
				.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:" + telTextView.getText().toString().replace("-", ""));
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						startActivity(it);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			default:
				break;
		}
	}
}
