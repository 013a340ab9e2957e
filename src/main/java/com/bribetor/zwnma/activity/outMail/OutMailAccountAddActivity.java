package com.bribetor.zwnma.activity.outMail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.OutMailClient;

import java.util.Arrays;

/**
 * 外网邮箱账户新增/修改：带"MAIL_ACCOUNT_ID"时为修改该账户
 */
public class OutMailAccountAddActivity extends BaseActivity {

	/** 邮箱类型编码，与 OutMailAdapter 的对应一致 */
	private static final String[] SITE_CODES = { "00A", "00B", "00C", "00D", "00E", "00F", "00G", "00H", "00I", "00J" };
	private static final String[] SITE_NAMES = { "@189.cn", "@163.com", "@126.com", "@qq.com", "@yahoo.cn", "@sohu.com",
			"@gmail.com", "@yahoo.com.cn", "@sina.com", "@hotmail.com" };

	private OutMailClient client = new OutMailClient();
	private String accountId;
	private EditText nameEt;		// 账户名称
	private EditText accountEt;		// 邮箱账号(@之前部分)
	private Spinner typeSp;			// 邮箱类型
	private CheckBox smsCb;			// 短信提醒
	private CheckBox stateCb;		// 启用
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_out_account_add);
		activity = this;
		accountId = getIntent().getStringExtra("MAIL_ACCOUNT_ID");
		initTopBar(StringHelper.isBlank(accountId) ? "新增邮箱账户" : "修改邮箱账户");
		nameEt = (EditText) findViewById(R.id.mail_out_accout);
		accountEt = (EditText) findViewById(R.id.mail_out_mailaccout);
		typeSp = (Spinner) findViewById(R.id.mail_out_type);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SITE_NAMES);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSp.setAdapter(typeAdapter);
		smsCb = (CheckBox) findViewById(R.id.out_mail_message_notice);
		stateCb = (CheckBox) findViewById(R.id.out_mail_accout_state);
		((Button) findViewById(R.id.out_mail_save_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		if (StringHelper.isNotBlank(accountId)) {
			new AccountViewAsync().execute("");
		}
	}

	private void save() {
		if (StringHelper.isBlank(nameEt.getText().toString().trim())) {
			nameEt.requestFocus();
			nameEt.setError("账户名称不能为空！");
			return;
		}
		if (StringHelper.isBlank(accountEt.getText().toString().trim())) {
			accountEt.requestFocus();
			accountEt.setError("邮箱账号不能为空！");
			return;
		}
		new SaveAccountAsync().execute("");
	}

	/**
	 * 获取账户详情(修改时)
	 */
	private class AccountViewAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			msg = "";
			try {
				resInfo = client.accountView(accountId);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据加载失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					nameEt.setText(resInfo.getString("MAIL_ACCOUNT_NAME"));
					accountEt.setText(resInfo.getString("USER_ACCOUNT"));
					int pos = Arrays.asList(SITE_CODES).indexOf(resInfo.getString("MAIL_ACCOUNT_SITE"));
					typeSp.setSelection(pos < 0 ? 0 : pos);
					smsCb.setChecked("1".equals(resInfo.getString("MAIL_SMS_STATE")));
					stateCb.setChecked("1".equals(resInfo.getString("MAIL_ACCOUNT_STATE")));
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "数据加载失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("数据加载失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 保存账户
	 */
	private class SaveAccountAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			msg = "";
			try {
				resInfo = client.newAccount(accountId == null ? "" : accountId, nameEt.getText().toString().trim(),
						accountEt.getText().toString().trim(), SITE_CODES[typeSp.getSelectedItemPosition()], "",
						smsCb.isChecked() ? "1" : "0", stateCb.isChecked() ? "1" : "0");
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
				msg = resInfo.getMsg();
			} catch (Exception e) {
				e.printStackTrace();
				msg = "账户保存失败!";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("账户保存成功", 2000);
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(StringHelper.isNotBlank(msg) ? msg : "账户保存失败!", 2000);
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
