/*
 * Feedback form. A spinner filled from the feedback_type array picks the type, and an edit text
 * holds the advice. Submitting checks that the advice is non-empty and has no angle brackets, then
 * maps the type label to a code from 00A to 00F. It then sends both through SysClient.newFeedback
 * in FeedbackAsync. On success, any open FeedbackListActivity is finished, a new one is started,
 * and this screen closes. The top option button does the same navigation without submitting.
 */
package com.bribetor.zwnma.activity.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.SysClient;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
	private Spinner typeSpinner;
	private EditText adviceEditText;
	private Button submitButton;
	private Button typeButton;
	private EditText typeEditText;
	private Button optButton;
	
	private ArrayAdapter<String> adapter;
	/**
	 * Copy of types that backs the spinner adapter.
	 */
	private List<String> list = new ArrayList<String>();
	private String[] types;
	private boolean ifChanged = false;
	
	private SysClient sysClient = new SysClient();
	private String spinnerText;
	private String adviceText;
	private String  msg;
	/**
	 * When true, the next selection shows a placeholder hint instead of the type label and clears
	 * the flag; it starts false.
	 */
	private Boolean ifFirst = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_feedback);
		// Keeps the soft keyboard hidden when the form opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		typeSpinner = (Spinner) findViewById(R.id.feedback_type_msg);
		adviceEditText = (EditText) findViewById(R.id.feedback_advice_msg);
		submitButton = (Button) findViewById(R.id.feedback_btn);

		// 初始化标题栏
		initTopBar(getResources().getString(R.string.top_title_feedback));

		types = getResources().getStringArray(R.array.feedback_type);
		// 适配器
		for (String type : types) {
			list.add(type);
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		submitButton.setOnClickListener(btnOnClickListener);
		
		typeButton = (Button)findViewById(R.id.feedback_add_type_btn);
		typeEditText = (EditText)findViewById(R.id.feedback_advice_ed);
		typeButton.setOnClickListener(typeChooseClickListener);
		typeEditText.setOnClickListener(typeChooseClickListener);
		
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (ifFirst) {
					typeEditText.setHint("点击选择意见类型");
					ifFirst = false;
				}else {
					// Hints follow spinner positions 0 to 5. A position past 5 leaves the previous
					// hint in place.
					if (arg2 == 0) {
						typeEditText.setHint("使用建议");
					}else if (arg2 == 1) {
						typeEditText.setHint("改进建议");
					}else if (arg2 == 2) {
						typeEditText.setHint("使用故障");
					}else if (arg2 == 3) {
						typeEditText.setHint("短信");
					}else if (arg2 == 4) {
						typeEditText.setHint("界面");
					}else if (arg2 == 5) {
						typeEditText.setHint("其他");
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		optButton = (Button)findViewById(R.id.top_btn_opt);
		optButton.setBackgroundResource(R.drawable.icon_list);
		optButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Uses a static reference to the list screen; finishing it before starting a new
				// one leaves one list instance on the stack.
				if (FeedbackListActivity.feedback_list_activity != null) {
					FeedbackListActivity.feedback_list_activity.finish();
				}
				Intent intent = new Intent(FeedbackActivity.this,FeedbackListActivity.class);
				startActivity(intent);
				finish();
			}
		});


	}

	
	//意见点击响应事件
	private View.OnClickListener typeChooseClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the spinner's dropdown, so tapping the type field or its button acts as a type
			// selector.
			typeSpinner.performClick();
		}
	};
	
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			adviceText = adviceEditText.getText().toString().trim();
			// Uses trimmed text, so input made only of whitespace counts as empty.
			if (adviceText.equals("")) {
				if(adviceEditText.isFocusable()){
					typeEditText.requestFocus();
					adviceEditText.requestFocus();
				}else {
					adviceEditText.requestFocus();
				}
				adviceEditText.setError("请您输入信息后提交");
				
			} else if (adviceEditText.getText().toString().indexOf("<") >= 0 ) {
				adviceEditText.setError("请不要输入非法字符");
				adviceEditText.setSelection(adviceEditText.getText().toString().indexOf("<"), adviceEditText.getText().toString().indexOf("<")+1);
			}else if (adviceEditText.getText().toString().indexOf(">") >= 0 ) {
				adviceEditText.setError("请不要输入非法字符");
				adviceEditText.setSelection(adviceEditText.getText().toString().indexOf(">"), adviceEditText.getText().toString().indexOf(">")+1);
			}else { // 信息填写完整，提交
				// Maps by label text, not position, and the codes differ from spinner order; for
				// example "短信" is 00B. A label matching none is sent unchanged.
				spinnerText = typeSpinner.getSelectedItem().toString();
				if (spinnerText.equals("使用建议") ) {
					spinnerText = "00A";
				}else if (spinnerText.equals("短信")) {
					spinnerText = "00B";
				}else if (spinnerText.equals("改进建议")) {
					spinnerText = "00C";
				}else if (spinnerText.equals("使用故障")) {
					spinnerText = "00D";
				}else if (spinnerText.equals("界面")) {
					spinnerText = "00E";
				}else if (spinnerText.equals("其他")) {
					spinnerText = "00F";
				}
				// The task reads spinnerText and adviceText from the fields; doInBackground does
				// not read its params.
				new FeedbackAsync().execute("");
			}
		}
	};

	
	private class FeedbackAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(FeedbackActivity.this, "", "正在提交意见反馈，请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				//提交反馈
				resInfo = sysClient.newFeedback(spinnerText, adviceText);
				// A success code of 0 means success; otherwise the server's message is kept for
				// the toast.
				if (resInfo != null
						&& resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception replaces the message with a network-failure notice.
				msg = "网络异常，提交失败，请稍后重试";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					showToast("新建反馈成功!", 2000);
					if (FeedbackListActivity.feedback_list_activity != null) {
						FeedbackListActivity.feedback_list_activity.finish();
					}
					Intent intent = new Intent(FeedbackActivity.this,FeedbackListActivity.class);
					startActivity(intent);
					finish();
				} else {
					showToast(msg, 2000);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// An exception while handling the result is shown as a short toast of its message.
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
			} finally {
				// Runs on every path, so the dialog from onPreExecute is always dismissed when it
				// exists.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}
}
