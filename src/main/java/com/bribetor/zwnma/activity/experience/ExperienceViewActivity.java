/*
 * Shows the details of one experience application, identified by the `EXPERINCE_APPLAY_ID` and
 * `listType` extras. `onCreate` checks both extras, binds the views in `init` and starts one
 * `GetViewAsync`. That task fetches the record through `ExperienceClient.getView` and copies its
 * fields into the text views. For `listType` "00B" it also fills and reveals the acceptance rows
 * and separators.
 */
package com.bribetor.zwnma.activity.experience;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ExperienceClient;

public class ExperienceViewActivity extends BaseActivity {

	// 界面控件
	private TextView unitNameTextView;
	private TextView unitIntroTextView;
	private TextView customerNameTextView;
	private TextView customerPhoneTextView;
	private TextView customerEmailTextView;
	private TextView nameTextView;
	private TextView phoneTextView;
	private TextView emailTextView;
	private TextView accountTextView;
	private TextView createTimeTextView;
	private TextView doerTextView;
	private TextView doPhoneTextView;
	private TextView doTimeTextView;
	private View view1;
	private View view2;
	private View view3;
	private LinearLayout doerLL;
	private LinearLayout doPhoneLL;
	private LinearLayout doTimeLL;
	private String msg;
	private String id;
	private String listType;
	private ExperienceClient client = new ExperienceClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experience_view);
		activity = this;

		id = getIntent().getStringExtra("EXPERINCE_APPLAY_ID");
		listType = getIntent().getStringExtra("listType");

		// Both extras are required; if either is blank, the screen finishes before `init`, so no
		// views are bound and no fetch starts.
		if (StringHelper.isBlank(id) || StringHelper.isBlank(listType)) {
			showToast("参数传递错误!",2000);
			this.finish();
			return;
		}

		init();
		new GetViewAsync().execute("");
	}

	/**
	 * 初始化
	 */
	private void init() {
		initTopBar("客户体验申请详情");

		unitNameTextView = (TextView) findViewById(R.id.experience_view_unit_name);
		unitIntroTextView = (TextView) findViewById(R.id.experience_view_unit_intro);
		customerNameTextView = (TextView) findViewById(R.id.experience_view_customer_name);
		customerPhoneTextView = (TextView) findViewById(R.id.experience_view_customer_phone);
		customerEmailTextView = (TextView) findViewById(R.id.experience_view_customer_email);
		nameTextView = (TextView) findViewById(R.id.experience_view_name);
		phoneTextView = (TextView) findViewById(R.id.experience_view_phone);
		emailTextView = (TextView) findViewById(R.id.experience_view_email);
		accountTextView = (TextView) findViewById(R.id.experience_view_account);
		createTimeTextView = (TextView) findViewById(R.id.experience_view_create_time);
		doerTextView = (TextView) findViewById(R.id.experience_view_doer);
		doPhoneTextView = (TextView) findViewById(R.id.experience_view_do_phone);
		doTimeTextView = (TextView) findViewById(R.id.experience_view_do_time);
		view1 = (View) findViewById(R.id.experience_view_sepearte1);
		view2 = (View) findViewById(R.id.experience_view_sepearte2);
		view3 = (View) findViewById(R.id.experience_view_sepearte3);

		doerLL = (LinearLayout) findViewById(R.id.experience_view_doer_ll);
		doPhoneLL = (LinearLayout) findViewById(R.id.experience_view_do_phone_ll);
		doTimeLL = (LinearLayout) findViewById(R.id.experience_view_do_time_ll);
	}

	/**
	 * 异步获取数据
	 */
	private class GetViewAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// There is only one fetch, so the dialog is always shown.
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				resInfo = client.getView(id);
				if(resInfo != null){
					// A success code of 0 is the only success; a null response returns false
					// without setting `msg`.
					if(resInfo.getSuccess() == 0){
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取数据失败!";
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if (!result) {
					// Same toast priority as the list screen: exception text, then server message,
					// then generic.
					if(StringHelper.isNotBlank(msg)){
						showToast(msg,2000);
					}else if(resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())){
						showToast(resInfo.getMsg(),2000);
					}else{
						showToast("获取数据失败!",2000);
					}
				} else {
					unitNameTextView.setText(resInfo.getString("ORG_NAME"));
					unitIntroTextView.setText(resInfo.getString("ORG_DES"));
					customerNameTextView.setText(resInfo
							.getString("RESPONSIBLE_USER_NAME"));
					customerPhoneTextView.setText(resInfo
							.getString("RESPONSIBLE_USER_PHONE"));
					customerEmailTextView.setText(resInfo
							.getString("RESPONSIBLE_USER_EMAIL"));
					nameTextView.setText(resInfo.getString("CREATE_USRE_NAME"));
					phoneTextView
							.setText(resInfo.getString("CREATE_USRE_PHONE"));
					emailTextView
							.setText(resInfo.getString("CREATE_USRE_EMAIL"));
					createTimeTextView.setText(resInfo.getString("CREATE_TIME"));
					accountTextView
							.setText(resInfo.getString("EXPERINCE_USER_DETAIL"));

					// The acceptance name, phone and time rows, with their separators, are filled
					// and made visible only for "00B". For any other `listType` they stay as the
					// layout defines them.
					if (listType.equals("00B")) {
						doerTextView.setText(resInfo
								.getString("ACCEPT_USER_NAME"));
						doPhoneTextView.setText(resInfo
								.getString("ACCEPT_USER_PHON"));
						doTimeTextView.setText(resInfo.getString("ACCEPT_TIME"));

						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.VISIBLE);
						view3.setVisibility(View.VISIBLE);
						doerLL.setVisibility(View.VISIBLE);
						doPhoneLL.setVisibility(View.VISIBLE);
						doTimeLL.setVisibility(View.VISIBLE);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				showToast("获取数据失败!",2000);
			}finally{
				// Closes the dialog whether the data loaded, failed or threw.
				if(progressDialog != null)progressDialog.dismiss();
			}
		}
	}
}
