package com.bribetor.zwnma.activity.sys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Configuration;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.SysClient;

/**
 * 修改初始密码：使用初始密码登录后，先获取短信验证码（第1步，验证码发往账号绑定的手机），
 * 再提交验证码和新密码（第2步）。修改成功返回 RESULT_OK，返回键放弃修改（RESULT_CANCELED）
 */
public class UpdateInitPwdActivity extends BaseActivity {
	/** 获取验证码 */
	protected static final String STEP_GAIN_CODE = "1";
	/** 提交验证码和新密码 */
	protected static final String STEP_MODIFY = "2";

	private SysClient sysClient = new SysClient();
	protected TextView tipsTextView;
	protected EditText accountET;
	private EditText codeET;
	private EditText passwordNewET;
	private EditText passwordConfirmET;
	private Button gainCodeButton;
	private Button okButton;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_init_pwd);
		activity = this;
		tipsTextView = (TextView) findViewById(R.id.update_init_pwd_tips);
		accountET = (EditText) findViewById(R.id.update_init_pwd_account);
		codeET = (EditText) findViewById(R.id.update_init_pwd_code);
		passwordNewET = (EditText) findViewById(R.id.update_init_pwd_new);
		passwordConfirmET = (EditText) findViewById(R.id.update_init_pwd_confirm);
		gainCodeButton = (Button) findViewById(R.id.update_init_pwd_get_code);
		okButton = (Button) findViewById(R.id.update_init_pwd_btn);
		initView();
		gainCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gainCode();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePassword();
			}
		});
	}

	/**
	 * 初始化标题、提示和账号
	 */
	protected void initView() {
		initTopBar("修改初始密码");
		tipsTextView.setText("您当前使用的是初始密码，为了您的账号安全，请获取短信验证码后设置新密码。");
		accountET.setText(getIntent().getStringExtra("account"));
		accountET.setEnabled(false);
	}

	/**
	 * 修改成功后的处理
	 */
	protected void onModified() {
		showToast("密码修改成功!", 2000);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	// 获取验证码
	private void gainCode() {
		String account = accountET.getText().toString().trim();
		if (account.equals("")) {
			accountET.requestFocus();
			accountET.setError("账号不能为空!");
		} else {
			new GainValidationAsync(STEP_GAIN_CODE, account, "").execute("");
		}
	}

	// 保存新密码
	private void savePassword() {
		String code = codeET.getText().toString().trim();
		String passwordNew = passwordNewET.getText().toString();
		String passwordConfirm = passwordConfirmET.getText().toString();
		if (code.equals("")) {
			codeET.requestFocus();
			codeET.setError("验证码不能为空!");
		} else if (passwordNew.trim().equals("")) {
			passwordNewET.requestFocus();
			passwordNewET.setError("新密码不能为空!");
		} else if (!RegexlUtils.isValidPassword(passwordNew)) {
			passwordNewET.requestFocus();
			passwordNewET.setError("密码格式不正确，必须是6-14位数字、字母或特殊字符的组合!");
		} else if (passwordNew.equals(Configuration.getPropertyByStr("default.pwd"))) {
			passwordNewET.requestFocus();
			passwordNewET.setError("新密码不能与初始密码相同!");
		} else if (passwordConfirm.equals("")) {
			passwordConfirmET.requestFocus();
			passwordConfirmET.setError("确认密码不能为空!");
		} else if (!passwordConfirm.equals(passwordNew)) {
			passwordConfirmET.requestFocus();
			passwordConfirmET.setError("新密码和确认密码不一致!");
			passwordConfirmET.setText("");
		} else {
			new GainValidationAsync(STEP_MODIFY, code, passwordNew).execute("");
		}
	}

	/**
	 * 验证请求：第1步code为账号，第2步code为短信验证码
	 */
	private class GainValidationAsync extends AsyncTask<String, Integer, Boolean> {
		private String step;
		private String code;
		private String password;

		public GainValidationAsync(String step, String code, String password) {
			this.step = step;
			this.code = code;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			msg = "";
			progressDialog = CustomProgressDialog.show(activity, "",
					STEP_GAIN_CODE.equals(step) ? "正在获取验证码，请稍候..." : "正在修改密码，请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = sysClient.gainValidation(step, code, password);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else if (resInfo != null) {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					if (STEP_GAIN_CODE.equals(step)) {
						showToast("验证码已发送，请注意查收短信!", 2000);
					} else {
						onModified();
					}
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg
							: (STEP_GAIN_CODE.equals(step) ? "获取验证码失败!" : "修改密码失败!"), 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
