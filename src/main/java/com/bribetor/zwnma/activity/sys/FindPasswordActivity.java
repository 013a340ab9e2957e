package com.bribetor.zwnma.activity.sys;

/**
 * 找回密码（登录界面的“找回密码”）：输入账号获取短信验证码，再以验证码设置新密码。
 * 与修改初始密码是同一验证流程（SysClient.gainValidation），只是账号由用户填写
 */
public class FindPasswordActivity extends UpdateInitPwdActivity {

	@Override
	protected void initView() {
		initTopBar("找回密码");
		tipsTextView.setText("请输入登录账号并获取短信验证码，验证码将发送到该账号绑定的手机。");
		// 默认填入最近登录的账号
		Object loginName = getInitParams().get("login_name");
		if (loginName != null) {
			accountET.setText(loginName.toString());
		}
	}

	@Override
	protected void onModified() {
		showToast("密码已重置，请使用新密码登录!", 2000);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
