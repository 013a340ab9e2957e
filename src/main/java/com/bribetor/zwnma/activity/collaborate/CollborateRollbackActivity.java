/*
 * Lets the user send a document back to an earlier workflow step, pick who handles that step, give
 * a reason, and submit the rollback. onCreate reads docId, taskId, workflowId and docTitle from
 * the intent and closes the screen if any of the first three is blank. Otherwise LoadDataTask
 * fetches the current step name and a JSON list of candidate steps, and updateUI adds one row for
 * each step. The rows act like radio buttons: choosing one unchecks and clears the others and
 * updates the shared Cache.colLs2 marks. Tapping a row's user field opens
 * CollborateSelectUserActivity, and its result fills userIds. submit validates the input and then
 * RollBackTask sends the rollback using the activityCode that selectUser recorded.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CollborateClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CollborateRollbackActivity extends BaseActivity {
	private CollborateClient client;
	private ObjectMapper mapper ;
	private String taskId;
	private String docId;
	private String workflowId;
	private String backMessage;
	private String activityCode;
	private String activityName;
	/**
	 * Parsed from the DEF_NEXT_ACTIVITY JSON; each map is read for activityName, activityCode and
	 * userList, and its list index is the row position.
	 */
	private List<Map> activityList;
	private String docTitle;
	private TextView titleNameView;
	private TextView nameTv;
	private Button submitBtn;
	private EditText messageEt;
	private LinearLayout layout;
	private EditText currentEt;
	/**
	 * Row last chosen; selectUser, clearCache and the result handler (through currentEt) all act
	 * on this row.
	 */
	private int currentIndex;
	private final int REQUEST_CODE_USER = 1001;
	/**
	 * Comma-joined ids with a trailing comma, e.g. picks a and b give "a,b,"; reset when the user
	 * moves to another row, so submit only sends users of the current row.
	 */
	private String userIds;
	private String userNames;
	/**
	 * uList, sList and imageList are appended together in addActivit, so index i in each refers to
	 * the same row.
	 */
	private List<EditText> uList;
	private List<CheckBox> sList;
	private List<ImageButton> imageList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.zw_collborate_roll_back);
		docId = getIntent().getStringExtra("docId");
		taskId = getIntent().getStringExtra("taskId"); 
		workflowId = getIntent().getStringExtra("workflowId");
		docTitle = getIntent().getStringExtra("docTitle");
		client = new CollborateClient();
		mapper = new ObjectMapper();
		if (StringHelper.isBlank(docId)||StringHelper.isBlank(taskId)||StringHelper.isBlank(workflowId)) {
			showToast("参数传递错误！", 2000);
			finish();
		}else {
			sList=new ArrayList<CheckBox>();
			uList=new ArrayList<EditText>();
			imageList=new ArrayList<ImageButton>();
			initLayout();
			new LoadDataTask().execute("");
		}
	}
	private void initLayout() {
		titleNameView = (TextView) findViewById(R.id.tvtitlename);
		titleNameView.setText(docTitle + "回退");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软键盘
		nameTv=(TextView)this.findViewById(R.id.tv_name);
		submitBtn = (Button)this.findViewById(R.id.btn_rollback);
		messageEt = (EditText)this.findViewById(R.id.et_sign);
		layout=(LinearLayout)this.findViewById(R.id.layout_doc);
		submitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}
	private void updateUI() {
		nameTv.setText(activityName);
		this.findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		for (int i = 0; i <activityList.size(); i++) {
			String activityName=(String)activityList.get(i).get("activityName");
			addActivit(activityName, i);
		}
	}
	
	
	
	/**
	 * Inflates one row; position is captured by its listeners and ties every click to the
	 * activityList entry at that index.
	 */
	private void addActivit(String activityName, final int position) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_deal_select, null);
		final TextView tv = (TextView)view.findViewById(R.id.tv_label);
		final EditText et = (EditText)view.findViewById(R.id.et_users);
		final CheckBox ckb=(CheckBox)view.findViewById(R.id.cb_activity);
		final ImageButton sel=(ImageButton)view.findViewById(R.id.btn_sel);
		sList.add(ckb);
		uList.add(et);
		imageList.add(sel);
		tv.setText("办理环节 ：" + activityName);
		AndroidHelper.setEditTextReadOnly(et);
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving to a different row drops the previous row's user ids; tapping the same
				// row again keeps them until the picker returns.
				if (currentIndex != position) {
					userIds = "";
				}
				currentEt = et;
				currentIndex=position;
				// This row is checked and every other row is unchecked with its text cleared, so
				// at most one step stays chosen.
				sList.get(currentIndex).setChecked(true);
				for(int i=0;i<sList.size();i++){
					if(i!=currentIndex){
						sList.get(i).setChecked(false);
						uList.get(i).setText("");
						clearCache("A");
					}
				}
				selectUser();
			}
		});
		sel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to the edit text's click handler so both controls run the same
				// selection path.
				et.performClick();
			}
		});
		ckb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentIndex=position;
				// Any checkbox click resets userIds, so the picker must be reopened before submit
				// will pass.
				userIds="";
				// The checkbox has already toggled when onClick runs, so unchecked here means the
				// user just cleared this row; its text and its own cache marks (flag B) are
				// cleared.
				if(!sList.get(currentIndex).isChecked()){
					uList.get(currentIndex).setText("");
					clearCache("B");
				}
				for(int i=0;i<sList.size();i++){
					
					if(i!=currentIndex){
						
						sList.get(i).setChecked(false);
						uList.get(i).setText("");
						clearCache("A");
					}
					
				}
			}
		});
		layout.addView(view,LP_FW);
	}
	// "A": 取消其他环节缓存的选中标记；其他: 取消当前环节缓存的选中标记
		private void clearCache(String flag) {
			if(Cache.colLs2!=null&&Cache.colLs2.size()>0){
				for (int i = 0; i < Cache.colLs2.size(); i++) {
					if (flag.equals("A")) {
						if(!String.valueOf(currentIndex).equals(Cache.colLs2.get(i).get("currentIndex"))) {
							Cache.colLs2.get(i).put("check", "f");
						}
					} else {
						if(String.valueOf(currentIndex).equals(Cache.colLs2.get(i).get("currentIndex"))){
							Cache.colLs2.get(i).put("check", "f");
						}
					}
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		private void selectUser() {
			// The activityCode read here is what RollBackTask sends, so the last row opened in the
			// picker decides the target step.
			Map activity=activityList.get(currentIndex);
			activityCode = (String)activity.get("activityCode");
			List<User> ls = (List<User>)activity.get("userList");
			
			intent=new Intent(this,CollborateSelectUserActivity.class);
			intent.putExtra("title", "选择回退环节办理人");
			intent.putExtra("isBack", true);
			intent.putParcelableArrayListExtra("userList",(ArrayList)ls);
			// Sent as a string, the same form clearCache compares Cache.colLs2 entries against.
			intent.putExtra("currentIndex", String.valueOf(currentIndex));
			this.startActivityForResult(intent, REQUEST_CODE_USER);
			
		}
		/**
		 * Checks run in order (a step checked, users chosen, reason entered), and the first
		 * failure shows a message and stops.
		 */
		private void submit() {
			boolean canSubmit=true;
			boolean hasStep=false;
			backMessage = messageEt.getText().toString();
			for(CheckBox ckb : sList){
				if(ckb.isChecked()){
					hasStep=true;
				}
			}
			if(!hasStep){

				showToast("请选择要回退的办理环节!", Toast.LENGTH_SHORT);

				return ;
			}
			if(StringHelper.isBlank(userIds)){
				showToast("请选择回退环节的办理人!", Toast.LENGTH_SHORT);
				return ;
			}
			if(StringHelper.isBlank(backMessage)){
				// A blank reason gets an inline error on the field instead of a toast.
				messageEt.requestFocus();
				messageEt.setError("请填写回退意见！");
				return ;
			}
			if(canSubmit)
				new RollBackTask().execute("");
		}

	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     	super.onActivityResult(requestCode, resultCode, data);
	     	// Only RESULT_OK is handled; a cancelled picker leaves the earlier userIds and field
	     	// text as they were.
	     	if(resultCode==RESULT_OK){
	     		// Reset before rebuilding so a repeated pick replaces the list instead of
	     		// appending to it.
	     		userIds="";
	     		userNames="";
	     		List<User> userlist=new ArrayList<User>();
	     		if(requestCode==REQUEST_CODE_USER){
					// Each returned map supplies id and name; picking A and B gives userNames
					// "A,B," shown in currentEt.
					List<Map> ls = (List) data.getParcelableArrayListExtra("selList");
					if(ls != null && !ls.isEmpty()) {
						for(int i=0;i<ls.size();i++){
							Map item = ls.get(i);
							String id = (String)item.get("id");
							String name = (String)item.get("name");
							User user=new User(id,name);
							userlist.add(user);
							userIds += id + ","; 
							userNames += name + ",";
						}
						currentEt.setText(userNames);
					}
					// With an empty selection the field is set to the emptied userNames.
					currentEt.setText(userNames);
				}
	     	}
	   }  
	   
	   //加载数据
		private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
			private String msg = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = CustomProgressDialog.show(CollborateRollbackActivity.this,
						"", "数据加载中,请稍候...", true);
			}
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// Runs on a worker thread; a success code of 0 means the call worked.
					resInfo = client.getBackUserList(taskId,workflowId);
					if(resInfo!=null && resInfo.getSuccess()==0) {
						activityName=resInfo.getString("CURRENT_ACTIVITY_NAME");
						String activitiesJson=resInfo.getString("DEF_NEXT_ACTIVITY");
						// Jackson maps the JSON array onto a raw List whose elements are read as
						// Maps by updateUI and selectUser.
						activityList=mapper.readValue(activitiesJson, List.class);
						return true;
					} else {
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
				super.onPostExecute(result);
				try {
					// On failure the screen closes after the toast, since there is nothing to
					// choose from.
					if (result) {
						updateUI();
					} else {
						showToast(msg, Toast.LENGTH_SHORT);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(e.getMessage(), Toast.LENGTH_SHORT);
					finish();
				} finally {
					// The dialog is dismissed in finally so it closes on success, failure or
					// exception.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}
		//提交数据
		private class RollBackTask extends AsyncTask<String, Integer, Boolean> {
			private String msg = "";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = CustomProgressDialog.show(CollborateRollbackActivity.this, "", "数据提交中,请稍候...", true);
			}
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// activityCode and userIds come from the chosen row; the final argument is
					// passed as an empty string.
					resInfo = client.rollBack(docId, workflowId, taskId,activityCode, userIds, backMessage,"");
					if(resInfo!=null && resInfo.getSuccess() == 0){
						return true;
					}else{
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
				super.onPostExecute(result);
				try{
					if (result) {
						showToast("回退成功！", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						// The shared selection cache is emptied only after a successful rollback.
						Cache.colLs2.clear();
						finish();
					}else{
						showToast(msg, Toast.LENGTH_SHORT);
						// A failed submit also closes the screen after showing the server or
						// exception message.
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
					showToast(e.getMessage(), Toast.LENGTH_SHORT);
					finish();
				}finally{
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
				}
			}
		}
}
