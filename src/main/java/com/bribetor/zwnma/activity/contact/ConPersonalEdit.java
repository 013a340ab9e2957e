/*
 * Adds or edits one personal contact, prefilling the form from intent extras when editing. Groups
 * are read from the local database into parallel id/name arrays whose first slot is a "-1"
 * no-group entry, and a spinner picks from them, opened by tapping the group text field. The OK
 * button validates the fields, then SubmitAsy sends them through ContactClient.editPersonl and,
 * only on server success, writes them to the local database before finishing with RESULT_OK. The
 * back key finishes with RESULT_CANCELED, and onDestroy closes the group cursor and the database
 * helper.
 */
package com.bribetor.zwnma.activity.contact;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.RegexlUtils;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.db.ContactDbHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 编辑、新增个人通讯录
 */
public class ConPersonalEdit  extends BaseActivity {
	//人名
	private EditText nameView;
	//分组
	private Spinner typeSpinnerView;
	/**
	 * Shows the selected group's name; tapping it opens the spinner only once groupId has been
	 * set.
	 */
	private EditText typeEditView;
	//手机号
	private EditText mobileView;
	//办公电话
	private EditText officeView;
	//家庭电话
	private EditText familyView;
	// e-mail
	private EditText emailView;
	//确认按钮
	private Button btnOk;
	// id 编辑的时候有值
	private String id;
	// 人名
	private String name;
	//分组
	private String groupId;
	/**
	 * Parallel arrays indexed by spinner position; they are one longer than the group cursor
	 * because slot 0 holds the "-1" no-group entry.
	 */
	private String[] groupIds;
	private String[] groupNames;
	// 手机号
	private String mobile;
	// 办公电话
	private String office;
	// 家庭电话
	private String family;
	// e-mail
	private String email;
	// cursor
	private Cursor cursor;
	// 数据库操作
	private ContactDbHelper dbHelper;
	
	private ContactClient client ;
	
	/**
	 * Group id from the intent, used only to preselect the spinner; groupId holds the current
	 * choice that is submitted.
	 */
	private String group_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_personal_add);
		activity = this;
		intent = getIntent();
		// A non-empty id means an existing contact is being edited; without one SubmitAsy
		// generates a new id.
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		mobile = intent.getStringExtra("phone");
		office = intent.getStringExtra("office");
		family = intent.getStringExtra("family");
		email = intent.getStringExtra("email");
		group_id = intent.getStringExtra("group_id");
		dbHelper = new ContactDbHelper(activity, "nma.db", null,8);// nma.db的版本由ContactDbHelperNew定
		initView();
		initGroupType();
	}

	private void initView() {
			this.initTopBar("联系人");
			nameView = (EditText)findViewById(R.id.name_label);
			typeSpinnerView = (Spinner)findViewById(R.id.con_type_spinner);
			mobileView = (EditText)findViewById(R.id.con_phnoe);
			officeView = (EditText)findViewById(R.id.con_office);
			familyView = (EditText)findViewById(R.id.con_family);
			emailView = (EditText)findViewById(R.id.con_email);
			//修改信息
			if(null !=name && !name.equals("")){
				nameView.setText(name);
			}
			if(null !=mobile && !mobile.equals("")){
				mobileView.setText(mobile);
			}
			if(null !=office && !office.equals("")){
				officeView.setText(office);
			}
			if(null !=family && !family.equals("")){
				familyView.setText(family);
			}
			if(null !=email && !email.equals("")){
				emailView.setText(email);
			}
			
			typeEditView = (EditText)findViewById(R.id.con_type_text);
			typeEditView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// groupId is assigned only by the spinner listener, which is attached only
					// when the group cursor has rows, so with no groups it stays null and the
					// toast is shown.
					if(groupId != null && !groupId.equals("")){
						typeSpinnerView.performClick();
					}else{
						showToast("暂无分组请在PC端添加分组", Toast.LENGTH_LONG);
					}
				}
			});
			
			btnOk = (Button)findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					name = nameView.getText().toString();
					mobile = mobileView.getText().toString();
					office = officeView.getText().toString();
					family = familyView.getText().toString();
					email = emailView.getText().toString();
					// Checks run in order and stop at the first failure: name and mobile are
					// required and mobile must pass isMobile; office, home phone and email are
					// optional but validated when filled in.
					if(name.equals("")){
						nameView.requestFocus();
						nameView.setError("姓名不能为空！");
					}else if(mobile.equals("")){
						mobileView.requestFocus();
						mobileView.setError("手机号码不能为空！");
					}else if(!RegexlUtils.isMobile(mobile)){
						mobileView.requestFocus();
						mobileView.setError("手机号码格式不正确！");
					}else if(!office.equals("")&&!RegexlUtils.isPhone(office)){
						officeView.requestFocus();
						officeView.setError("办公电话格式不正确！");
					}else if(!family.equals("")&&!RegexlUtils.isPhone(family)){
						familyView.requestFocus();
						familyView.setError("家宅电话格式不正确");
					}else if(!email.equals("")&&!RegexlUtils.isEmail(email)){
						emailView.requestFocus();
						emailView.setError("E-mail格式不正确");
					}else{
						// Having no group is stored as "-1", the same id as the spinner's first
						// entry, which SubmitAsy turns into an empty string.
						if(groupId == null){
							groupId = "-1";
						}
						new SubmitAsy().execute("");
					}
				}
			});
	}
	
	/**
	 * 分组
	 */
	private void initGroupType(){
		// Columns 1 and 2 of each row are read as group id and group name.
		cursor = dbHelper.getPersonalTree();
		// With no groups the arrays stay null and the spinner gets neither an adapter nor a
		// listener.
		if(null==cursor ||cursor.getCount() <= 0){
			return ;
		}
		// For example, 3 groups give arrays of length 4, with the rows filling slots 1 to 3.
		groupIds = new String[cursor.getCount()+1] ;
		groupNames = new String[cursor.getCount()+1] ;
		int i = 1;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Slot 0 is filled once, while handling the first row.
			if(i==1){
				groupIds[0] = "-1" ;
				groupNames[0] = "不属于任何分组";
			}
			groupIds[i] = cursor.getString(1) ;
			groupNames[i] = cursor.getString(2) ;
			i++ ;
			cursor.moveToNext();
		}
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,groupNames) {
		};
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter添加到spinner中
		typeSpinnerView.setAdapter(typeAdapter);	
		int index = 0 ;
		// index always equals j at a match, so a group_id equal to groupIds[2] selects position 2;
		// with no match the spinner keeps its default selection.
		for (int j = 0; j < groupIds.length; j++) {
			if(group_id!=null&&group_id.equals(groupIds[j])){
				typeSpinnerView.setSelection(index);
				break ;
			}else{
				index ++ ;
			}
		}
		// 添加事件Spinner事件监听
		typeSpinnerView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Spinner positions line up with the arrays, so the position indexes both the id
				// and the displayed name.
				groupId = groupIds[arg2];
				typeEditView.setText(groupNames[arg2]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				groupId = groupIds[0];
				typeEditView.setText(groupNames[0]);
			}
		});
	}
	
	/**
	 * 处理后退键，直接后退返回执行结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press event; the result is set before finish so the caller
		// sees RESULT_CANCELED, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交
	 */
	private class SubmitAsy  extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在添加添加通讯录,请稍后...");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {	
				client = new ContactClient();
				// A random UUID with dashes removed, 32 hex characters, used only when no id came
				// in.
				String uuid = UUID.randomUUID().toString().replace("-", "");
				// The chosen id is written back to the field, so a second submit after a failure
				// reuses the same id.
				id = id!=null&&!id.equals("")?id:uuid;
				// The "-1" no-group marker is sent as an empty string, and the local record below
				// uses the same mapping.
				resInfo = client.editPersonl(id,groupId.equals("-1")? "":groupId,name,mobile,office,family,email);
				Map<String,String> addData = new HashMap<String, String>();
				addData.put("ADDRESS_ID", id);
				addData.put("USER_NAME", name);
				addData.put("MOBILE", mobile);
				addData.put("OFFICE_TEL", office);
				addData.put("HOME_TEL", family);
				addData.put("EMAIL", email);
				addData.put("GROUP_ID", groupId.equals("-1")? "":groupId);
				// The local database is written only after the server reports success 0, so it
				// does not hold a contact the server rejected.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					dbHelper.editPersonUser(addData);
				}
				// True only means nothing threw; onPostExecute still checks resInfo before
				// reporting success.
				return true ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
	  }
	  
	  @Override
      protected void onPostExecute(Boolean result) {
		 super.onPostExecute(result);
		 try {
			if(result){
				if(resInfo !=null && resInfo.getSuccess() == 0){
					showToast("添加成功", Toast.LENGTH_LONG);
					// RESULT_OK tells the caller the contact was saved before the activity closes.
					activity.setResult(RESULT_OK);
					activity.finish();
				}else{
					showToast(resInfo.getMsg(), Toast.LENGTH_LONG);
				}
			 }else{
					showToast("添加失败", Toast.LENGTH_LONG);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			progressDialog.dismiss();
		 }
	 }
  }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the group cursor that initGroupType leaves open and the database helper created
		// in onCreate.
		if (cursor != null) {
			cursor.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
