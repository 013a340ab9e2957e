/*
 * Activity for creating a customer experience application. On creation it loads default values for
 * the manager's name, phone and email in the background and fills them in. The submit button
 * checks the required fields in a fixed order, then sends the form through the client in a
 * background task. On success it opens the list screen and finishes. Both tasks share resInfo and
 * msg between doInBackground and onPostExecute to choose the message shown.
 */
package com.bribetor.zwnma.activity.experience;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ExperienceClient;

public class ExperienceAddActivity extends BaseActivity {

	// 组件
	private Button optButton; // 列表
	private EditText unitNameEditText; // 客户单位
	private EditText unitIntroEditText;// 单位简介
	private EditText customerNameEditText;// 客户姓名
	private EditText customerPhoneEditText;// 客户电话
	private EditText customerEmailEditText;// 客户邮箱
	private EditText nameEditText; // 姓名
	private EditText phoneEditText; // 电话
	private EditText emailEditText; // 邮箱
	private EditText accountEditText; // 互动申请账号
	
	private Button submitButton; // 提交
	
	private ScrollView scrollView;

	// data
	private String unitName; // 客户单位
	private String unitIntro;// 单位简介
	private String customerName;// 客户姓名
	private String customerPhone;// 客户电话
	private String customerEmail;// 客户邮箱
	private String name; // 姓名
	private String phone; // 电话
	private String email; // 邮箱
	private String account; // 互动申请账号

	/**
	 * Set only when a client call throws, and shown before any server message.
	 */
	private String msg;
	/**
	 * One client instance serves both the default-value fetch and the submit.
	 */
	private ExperienceClient client = new ExperienceClient();

	/**
	 * Taken from the boolean extra "b", false when absent; only changes how the back key behaves.
	 */
	private boolean forResult;
	/**
	 * Scratch buffer for screen coordinates, recreated on every scrollTo call.
	 */
	private int[] location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experience_add);
		activity = this;
		forResult = getIntent().getBooleanExtra("b", false);
		this.init();
		// Runs after init so the edit fields already exist when onPostExecute writes the defaults
		// into them.
		new GetDefaultValue().execute("");
	}

	private void init() {

		this.initTopBar("客户体验申请新增");
		optButton = (Button) findViewById(R.id.top_btn_opt);
		optButton.setBackgroundResource(R.drawable.icon_list);
		optButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ExperienceListActivity.class);
				startActivity(intent);
				// Finishing here replaces the form with the list, so back from the list does not
				// return to it.
				finish();
			}
		});

		unitNameEditText = (EditText) findViewById(R.id.experience_add_unit_name);
		unitIntroEditText = (EditText) findViewById(R.id.experience_add_unit_intro);
		
		customerNameEditText = (EditText) findViewById(R.id.experience_add_customer_name);
		customerPhoneEditText = (EditText) findViewById(R.id.experience_add_customer_phone);
		customerEmailEditText = (EditText) findViewById(R.id.experience_add_customer_email);
		
		nameEditText = (EditText) findViewById(R.id.experience_add_name);
		phoneEditText = (EditText) findViewById(R.id.experience_add_phone);
		emailEditText = (EditText) findViewById(R.id.experience_add_email);
		accountEditText = (EditText) findViewById(R.id.experience_add_account);
		
		scrollView = (ScrollView) findViewById(R.id.experience_add_scrollview);

		submitButton = (Button) findViewById(R.id.experience_add_btn_ok);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Values are copied into fields at click time because SubmitAsync reads these
				// fields, not the views, from its background thread.
				unitName = unitNameEditText.getText().toString().trim();
				// Unit intro, customer email and the manager's email are always sent as empty
				// strings; their views are never read here.
				unitIntro = "";
				customerName = customerNameEditText.getText().toString().trim();
				customerPhone = customerPhoneEditText.getText().toString().trim();
				customerEmail = "";
				name = nameEditText.getText().toString().trim();
				phone = phoneEditText.getText().toString().trim();
				email = "";
				account = accountEditText.getText().toString().trim();
				
				// Only the first blank field in the order unit name, customer name, customer
				// phone, manager name, manager phone gets an error, and nothing is sent. For
				// example, with unit name and phone both blank only the unit name shows an error.
				// The account is optional.
				if (StringHelper.isBlank(unitName)) {
					if (unitNameEditText.isFocusable()) {
						customerNameEditText.requestFocus();
					}
					scrollTo(unitNameEditText);
					unitNameEditText.setError("请输入单位名称!");
					return;
				} else if (StringHelper.isBlank(customerName)) {
					if (customerNameEditText.isFocusable()) {
						unitNameEditText.requestFocus();
					}
					scrollTo(customerNameEditText);
					customerNameEditText.setError("请输入客户联系人姓名!");
					return;
				} else if (StringHelper.isBlank(customerPhone)) {
					if (customerPhoneEditText.isFocusable()) {
						customerNameEditText.requestFocus();
					}
					scrollTo(customerPhoneEditText);
					customerPhoneEditText.setError("请输入客户联系人电话!");
					return;
				} else if (StringHelper.isBlank(name)) {
					if (nameEditText.isFocusable()) {
						customerNameEditText.requestFocus();
					}
					scrollTo(nameEditText);
					nameEditText.setError("请输入客户经理姓名!");
					return;
				} else if (StringHelper.isBlank(phone)) {
					if (phoneEditText.isFocusable()) {
						customerNameEditText.requestFocus();
					}
					scrollTo(phoneEditText);
					phoneEditText.setError("请输入客户经理电话!");
					return;
				} else {
					// Reached only when all five required values are non-blank after trimming.
					new SubmitAsync().execute("");
				}
			}
		});
	}
	
	private void scrollTo(View v) {
		location = new int[2];
		// Fills location with the view's x and y on screen, which are then used directly as the
		// scroll target.
		v.getLocationOnScreen(location);
		if (v.getId() == R.id.meeting_start_time) {
			location[1] = 0;
		}
		scrollView.scrollTo(location[0], location[1]);
		v.requestFocus();
	}

	/**
	 * 获取默认值
	 * 
	 */
	private class GetDefaultValue extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取信息,请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				resInfo = client.getDefaultValue();
				// A success code of 0 is the only result treated as success; any other code or a
				// null response returns false with msg unset.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Sets the local message so onPostExecute shows it instead of any server message.
				msg = "获取信息失败,请手动输入相关信息!";
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					nameEditText.setText(resInfo.getString("CREATE_USRE_NAME"));
					phoneEditText.setText(resInfo.getString("CREATE_USRE_PHONE"));
					emailEditText.setText(resInfo.getString("CREATE_USRE_EMAIL"));
				} else {
					// Message priority is the local exception text, then the server's message,
					// then a generic failure text.
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("获取信息失败,请手动输入相关信息!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取信息失败,请手动输入相关信息!", 2000);
			} finally {
				// The finally block dismisses the dialog on every path, including exceptions while
				// filling the fields.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 提交数据
	 * 
	 */
	private class SubmitAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在提交数据,请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Clears results of an earlier attempt so a stale message or response cannot
				// decide what this attempt reports.
				resInfo = null;
				msg = null;
				resInfo = client.submit(unitName, unitIntro, customerName, customerPhone, customerEmail, name, phone, email,
						account);
				// Same success rule as the default-value fetch: a non-null response with code 0.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据提交失败!";
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// On success the list screen replaces this one, so the new entry is seen
					// there.
					showToast("数据提交成功!", 2000);
					intent = new Intent(activity, ExperienceListActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (StringHelper.isNotBlank(msg)) {
						showToast(msg, 2000);
					} else if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
						showToast(resInfo.getMsg(), 2000);
					} else {
						showToast("数据提交失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("数据提交失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	// 返回键处理
	@Override
	public void onBackPressed() {
		// When opened with the "b" extra, back reports RESULT_CANCELED to the caller before
		// finishing; otherwise the default back handling runs.
		if (forResult) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
