package com.bribetor.zwnma.activity.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.LoginActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.service.NmaService;

/**
 * 切换用户：注销当前用户（关闭全部界面、清除用户缓存、通知服务端注销），
 * 然后回到登录界面（ifSwitch=true，不自动登录）
 */
public class SwitchUserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_switch_user);
		switchUser();
	}

	private void switchUser() {
		// 关闭全部界面并停止核心服务、联系人服务
		clearUserCache();
		// 向服务发送注销消息
		Intent service = new Intent(this, NmaService.class);
		service.putExtra("sid", Cache.SID);
		service.putExtra("sessionId", Cache.SESSION_ID);
		service.putExtra("code", -1);
		startService(service);

		intent = new Intent(this, LoginActivity.class);
		intent.putExtra("ifSwitch", true);
		startActivity(intent);
		finish();
	}
}
