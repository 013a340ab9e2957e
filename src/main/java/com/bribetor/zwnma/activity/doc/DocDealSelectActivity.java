/*
 * Lets the user pick the next workflow steps for a received document and the handlers for each
 * step, then returns the choice as JSON. onCreate reads the document and task ids from the Intent,
 * and LoadDataTask fetches the candidate steps. updateUI then inflates one row per step, each with
 * a checkbox and a read-only handler field. Tapping a field opens a user, org or contact picker,
 * and onActivityResult writes the picks into selectedList at currentIndex. The save button checks
 * selectedList against the split type ("AND", "XOR" or "ONL") and serializes the checked entries.
 */
package com.bribetor.zwnma.activity.doc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConDeptSelActivity;
import com.bribetor.zwnma.client.DocClient;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 收文办件选择下一环节
 *
 */
public class DocDealSelectActivity extends BaseActivity{
	
	/**
	 * Request codes tell onActivityResult which picker answered: USER and ORG lists, GROUP_ALL for
	 * both mixed, CONTACT for the department tree.
	 */
	public static final int REQUEST_CODE_USER = 1001;
	public static final int REQUEST_CODE_CONTACT = 1002;
	public static final int REQUEST_CODE_ORG = 1006;
	public static final int REQUEST_CODE_GROUP_ALL= 1007;
	
	private String docId;
	private String taskId;
	private String workflowId;
	private String splitType;
	private String chooseState;
	private String docActivity;
	private LinearLayout layout;
	private DocClient client;	
	private ObjectMapper op;
	/**
	 * Raw step maps from the server's DOC_ACTIVITY list; the row position, sList, uList and
	 * selectedList all share this index.
	 */
	private List activityList;
	private Map activity;
	/**
	 * One map per step, built by initSelectedList, with activityCode, activityName, userList and
	 * orgList; getDocActivity serializes the checked entries of this list.
	 */
	private List selectedList;
	private List<CheckBox> sList;
	private List<EditText> uList;
	/**
	 * Step whose picker is open; set by the row listeners and read later in onActivityResult to
	 * know which selectedList entry and field to update.
	 */
	private int currentIndex;
	private EditText currentEt;
	private String currentnames;
	
	private Boolean isBack;
	
	public Map<String, Contact> selectedUser = new LinkedHashMap<String, Contact>();
	/** 所选单位*/
	public Map<String,LinkedHashMap<String,ContactNew>> conUnitSel = new HashMap<String, LinkedHashMap<String,ContactNew>>();
		/** 所选人员*/
	public Map<String,LinkedHashMap<String,ContactNew>> conPerSel = new HashMap<String, LinkedHashMap<String,ContactNew>>();
	/**
	 * Scratch list for selectUser, refilled each time a step offers both preset users and preset
	 * orgs.
	 */
	private List<Map<String,String>> listAll=new ArrayList<Map<String,String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_flows);
		docId = getIntent().getStringExtra("docId");
		taskId = getIntent().getStringExtra("taskId");
		workflowId = getIntent().getStringExtra("workflowId");
		splitType = getIntent().getStringExtra("splitType");
		chooseState = getIntent().getStringExtra("chooseState");
		String temp= getIntent().getStringExtra("isBack");
		// Any value other than the exact string "true", including a missing extra, counts as
		// false.
		isBack="true".equals(temp);
		if(docId==null||docId.equals("")){
			showToast("参数传递错误！", 2000);
			finish();
		}else{
			op = new ObjectMapper();
			client = new DocClient();
			// These lists must exist before LoadDataTask runs, because initSelectedList and
			// addActivit append to them.
			selectedList = new ArrayList<Map>();
			sList = new ArrayList<CheckBox>();
			uList = new ArrayList<EditText>();
			initLayout();  //初始化界面控件
			new LoadDataTask().execute(""); //加载办理环节信息
		}
	}
	
	private void initLayout(){
		// isBack changes only the title here; it is also sent to the server in LoadDataTask.
		initTopBar(isBack?"选择要办理用户":"选择下一环节办理人");
		findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
		layout = (LinearLayout) findViewById(R.id.layout_doc);
	}
	
	private void updateUI(){
		// Reads the same DOC_ACTIVITY list that doInBackground stored in activityList, so row i
		// lines up with selectedList entry i.
		List<Map<String,String>> activityList= resInfo.getList("DOC_ACTIVITY");
		for (int i = 0; i < activityList.size(); i++) {
			String	activityName = activityList.get(i).get("ACTIVITY_NAME");
			addActivit(activityName,i);
		}
	}
	
	private void addActivit(String label,final int position) {
		final LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_deal_select, null);
		TextView tv = (TextView)view.findViewById(R.id.tv_label);
		final EditText et = (EditText)view.findViewById(R.id.et_users);
		CheckBox ckb = (CheckBox)view.findViewById(R.id.cb_activity);
		tv.setText("办理环节 ："+label);
		// With an "AND" split every step is submitted, so each box is forced on and cannot be
		// unchecked.
		if(this.splitType.equals("AND")){
			ckb.setChecked(true);
			ckb.setEnabled(false);
		}
		// Steps with code "-1" hide the handler selector; getDocActivity accepts them without any
		// handlers.
		if("-1".equals(((Map) activityList.get(position)).get("ACTIVITY_CODE"))){
			RelativeLayout layoutSelect = (RelativeLayout)view.findViewById(R.id.layout_select);
			layoutSelect.setVisibility(View.GONE);
		}

		// Adding the box and the field at the same position keeps sList.get(i) and uList.get(i)
		// pointing at row i.
		sList.add(ckb);
		uList.add(et);
		AndroidHelper.setEditTextReadOnly(et);
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentEt is assigned before the check below, so the check compares only
				// currentIndex with this row's position.
				currentEt = et;
				if(splitType.equals("ONL")){
					if(currentIndex!=position&&currentEt!=null){
						 //清空环节选人数据
						currentEt.setTag(null);
					}
				}
				
				currentIndex = position;
				// Opening a row's picker also checks that row, so a step with handlers is always
				// marked for submission.
				sList.get(currentIndex).setChecked(true);
				// "ONL" allows one step only: every other row is unchecked and emptied, and
				// clearCache marks the other steps' cached picks with "f".
				if(splitType.equals("ONL")){
					//清空其它
					for(int i=0;i<sList.size();i++){
						if(i!=currentIndex){
							sList.get(i).setChecked(false);
							uList.get(i).setText("");
							clearCache("ONL");
						}
					}
				}
				selectUser();				
			}
		});
    	 view.findViewById(R.id.btn_sel).setOnClickListener(new OnClickListener()
         {

             @Override
             public void onClick(View v)
             {
             	// The select button reuses the field's click handler, so both follow the same
             	// path.
             	et.performClick();
             }
         });
		ckb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentIndex = position;
				// Unchecking a row clears its text and, through clearCache("XOR"), marks this
				// step's cached entries "f"; the selectedList entry keeps its lists.
				if(!sList.get(currentIndex).isChecked()){
					uList.get(currentIndex).setText("");
					clearCache("XOR");					
				}
				if(splitType.equals("ONL")){
					//清空其它
					for(int i=0;i<sList.size();i++){
						if(i!=currentIndex){
							sList.get(i).setChecked(false);
							uList.get(i).setText("");
							clearCache("ONL");
						}
					}
					// In "ONL" mode the function returns here after clearing the other rows and
					// the tag of the last field that was edited.
					if(currentEt!=null){
						currentEt.setTag(null);
					}
					return;
				}
			}
		});

		layout.addView(view,LP_FW);
	}
	
	private void clearCache(String checkType){
		// Cache.ls2 is a shared static list of maps tagged with "currentIndex"; entries are
		// flagged "check"="f" rather than removed.
		if(Cache.ls2!=null&&Cache.ls2.size()>0){
			for(int i=0;i<Cache.ls2.size();i++){
				// "ONL" flags every step except the current one; any other type flags only the
				// current step. Example: currentIndex 1 with "ONL" flags the entries tagged "0"
				// and "2".
				if(checkType.equals("ONL")){  //清除其它环节选人
					if(!String.valueOf(currentIndex).equals(Cache.ls2.get(i).get("currentIndex"))){
						Cache.ls2.get(i).put("check", "f");
					}
				}else{
					if(String.valueOf(currentIndex).equals(Cache.ls2.get(i).get("currentIndex"))){
						Cache.ls2.get(i).put("check", "f");
					}
				}
				
			}
		}
	}
	
	private void selectUser(){
		listAll.clear();
		// The picker is chosen from the step's presets: both lists lead to a merged "groupAll"
		// list, a single non-empty list to "user" or "org", and neither to the full contact tree.
		activity = (Map) activityList.get(currentIndex);
		List ls = (List) activity.get("USER_LIST");  //指定用户
		List ls_org = (List) activity.get("ORG_LIST");  //指定部门
		if(ls!=null&&ls.size()>0&&ls_org!=null&&ls_org.size()>0){
			//两者都存在
			for(int i=0;i<ls.size();i++){
				listAll.add((Map<String,String>)ls.get(i));
			}
			for(int i=0;i<ls_org.size();i++){
				listAll.add((Map<String,String>)ls_org.get(i));
			}
			intent=new Intent(DocDealSelectActivity.this,DocSelectUserActivity.class);
			intent.putExtra("title", "选择下一环节办理人");
			intent.putExtra("type", "groupAll");
			intent.putExtra("currentIndex", String.valueOf(currentIndex));
			intent.putParcelableArrayListExtra("userList", (ArrayList) listAll);
			startActivityForResult(intent, REQUEST_CODE_GROUP_ALL);
		}else if(ls!=null&&ls.size()>0){
			intent = new Intent(DocDealSelectActivity.this,DocSelectUserActivity.class);
			intent.putExtra("title", "选择下一环节办理人");
			intent.putExtra("type", "user");
			intent.putExtra("currentIndex", String.valueOf(currentIndex));
			intent.putParcelableArrayListExtra("userList",(ArrayList<? extends Parcelable>) ls);
			startActivityForResult(intent, REQUEST_CODE_USER);
		}else if(ls_org !=null&&ls_org.size()>0){
			intent = new Intent(DocDealSelectActivity.this,DocSelectUserActivity.class);
			intent.putExtra("title", "选择下一环节办理人");
			intent.putExtra("type", "org");
			intent.putExtra("currentIndex", String.valueOf(currentIndex));
			intent.putParcelableArrayListExtra("userList",(ArrayList<? extends Parcelable>) ls_org);
			startActivityForResult(intent, REQUEST_CODE_ORG);
		}
		else{
			// A tag on the field means this step went through the contact picker before, so its
			// earlier unit and person picks are restored into the shared Cache before the tree
			// opens.
			if(currentEt.getTag()!=null){
				if(Cache.conUnitMap.get(currentIndex)!= null){
					this.copyMapData(Cache.conUnitMap.get(currentIndex),Cache.conUnitNewSel,false);
				}else{
					Cache.conUnitNewSel.clear();
				}
				
				this.copyMapData((Map<String,LinkedHashMap<String,ContactNew>>)currentEt.getTag(),Cache.conPersonNewSel,false);
			}else{
				// With no earlier picks, the shared selection is cleared so picks from another
				// step do not carry over.
				Cache.conUnitNewSel.clear();
				Cache.conPersonNewSel.clear();
			}
			intent=new Intent(DocDealSelectActivity.this,ConDeptSelActivity.class);
			intent.putExtra("currentIndex", String.valueOf(currentIndex));
			intent.putExtra("title", "选择下一环节办理人");
			startActivityForResult(intent, REQUEST_CODE_CONTACT);
		}
	}
	
	/**
	 * Writes into the selectedList entry at currentIndex; any other type value writes nothing, and
	 * errors are only logged.
	 */
	private void setDocActivity(List userlistValue,String type){
		try{
			activity = (Map) selectedList.get(currentIndex);
			if("user".equals(type))
				activity.put("userList", userlistValue);
			if("org".equals(type))
				activity.put("orgList", userlistValue);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("NMA", "setDocActivity 出错："+e.getMessage());
		}
	}
	
	/**
	 * Checks the picks and on success stores the JSON in docActivity. At least one step must be
	 * checked. For "XOR"/"ONL" one checked step with users or orgs is enough; for "AND" every
	 * checked step needs some.
	 */
	private boolean getDocActivity(){
		try{
			boolean hasStep = false;
			boolean hasUser = false;
			for(CheckBox ckb : sList){
				if(ckb.isChecked()){
					hasStep = true;
				}
			}
			if(!hasStep){
				this.showToast("请选择提交的办理环节!",Toast.LENGTH_SHORT);
				return false;
			}
			for(int i=0;i<selectedList.size();i++){
				// A step whose ACTIVITY_CODE is "-1" has its selector hidden, so it passes without
				// handlers.
				if(sList.get(i).isChecked()&&"-1".equals(((Map)activityList.get(i)).get("ACTIVITY_CODE"))){
					hasUser = true;
					// Under "AND" a "-1" step must not end the scan, because the later checked
					// steps still need handlers; under the other types it decides the result.
					if(splitType.equals("AND")) continue;
					break;
				}
				// Example: with "XOR", checked step 0 having empty lists and checked step 1 having
				// userList [u1], i=0 sets false and i=1 sets true and stops.
				if(sList.get(i).isChecked()&&(splitType.equals("ONL")||splitType.equals("XOR"))){   //或关系
					activity = (Map) selectedList.get(i);
					List ls = (List) activity.get("userList");
					List ls_org = (List) activity.get("orgList");
					if((ls!=null&&ls.size()>0) || (ls_org!=null&&ls_org.size()>0)){
						hasUser = true;
						break;
					}else{
						hasUser = false;
					}
				}else if(sList.get(i).isChecked()&&splitType.equals("AND")){ //并行
					activity = (Map) selectedList.get(i);
					List ls = (List) activity.get("userList");
					List ls_org=(List) activity.get("orgList");
					if((ls==null||ls.size()<=0) && (ls_org==null||ls_org.size()<=0) ){
						hasUser = false;
						break;
					}else{
						hasUser = true;
					}
				}
			}
			if(!hasUser){
				this.showToast("请选择办理环节的办理人!",Toast.LENGTH_SHORT);
				return false;
			}
			// Only checked steps are sent, in row order. Each is a map with activityCode,
			// activityName, orgList and userList.
			List tempList = new ArrayList();
			for(int j=0;j<sList.size();j++){
				if(sList.get(j).isChecked()){
					Map map = (Map) selectedList.get(j);
					tempList.add(map);
				}
			}
			docActivity = op.writeValueAsString(tempList);
		return true;
		}catch(Exception e){
			e.printStackTrace();
			Log.e("NMA", "getDocActivity 出错："+e.getMessage());
		}return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			// Names are rebuilt from empty after each result, so the field shows only the latest
			// pick as a list ending in a comma, such as "A,B,".
			currentnames = "";
			List<User> userlist = new ArrayList<User>();
			List<Org> orglist = new ArrayList<Org>();
			// The contact tree reports its result through the shared Cache maps rather than the
			// result Intent.
			if(requestCode == REQUEST_CODE_CONTACT){ //联系人
				this.copyMapData(Cache.conUnitNewSel,conUnitSel,true);//缓存处理
				// conUnitMap keeps unit picks per step index, so selectUser can restore them when
				// the same row is reopened.
				if(!Cache.conUnitMap.containsKey(currentIndex)){
					Cache.conUnitMap.put(currentIndex, new HashMap<String, LinkedHashMap<String,ContactNew>>());  //如果是空的则直接进行第一次赋值
				}
				// The stored units for this step are rebuilt from this result, grouped by the
				// outer key of conUnitSel.
				if(!conUnitSel.isEmpty()){
					Cache.conUnitMap.get(currentIndex).clear();
					for(Entry<String,LinkedHashMap<String,ContactNew>> e : conUnitSel.entrySet()){
						for(Entry<String,ContactNew> cc : e.getValue().entrySet()){
							if(Cache.conUnitMap.get(currentIndex).get(e.getKey())!=null){
								Cache.conUnitMap.get(currentIndex).get(e.getKey()).put(cc.getKey(), cc.getValue());
							}else{
								LinkedHashMap<String,ContactNew> map=new LinkedHashMap<String, ContactNew>();
								map.put(cc.getKey(), cc.getValue());
								Cache.conUnitMap.get(currentIndex).put(e.getKey(), map);
							}
						}
					}
					for(Entry<String,LinkedHashMap<String,ContactNew>> c : conUnitSel.entrySet()){
						String orgId = c.getKey();
						for(Entry<String,ContactNew> cc : c.getValue().entrySet()){
							getUserIdAndNameByDeptId(orgId, cc.getValue().getDeptCode());
						}
					} 
				}else{
					// An empty unit selection clears the stored units of this step only.
					Cache.conUnitMap.remove(currentIndex);  //有可能上次有而这次未选择的则置为空
				}
				// A fresh map is used so the field tag set below does not share person picks with
				// an earlier result.
				conPerSel=new HashMap<String, LinkedHashMap<String,ContactNew>>();
				this.copyMapData(Cache.conPersonNewSel,conPerSel,true);//缓存处理
				if(!conPerSel.isEmpty()){
					userlist=new ArrayList<User>();
					for(Entry<String,LinkedHashMap<String,ContactNew>> c : conPerSel.entrySet()){
						for(Entry<String,ContactNew> cc : c.getValue().entrySet()){
							currentnames+=cc.getValue().getDeptName()+",";
							// Each person becomes a User whose id is the map key and whose name is
							// the entry's dept name.
							userlist.add(new User(cc.getKey(),cc.getValue().getDeptName()));
						}
					}
				}else if(splitType.equals("XOR")){
					sList.get(currentIndex).setChecked(false);
				}
				setDocActivity(userlist, "user");
				// The tag is what selectUser later copies back into Cache.conPersonNewSel.
				currentEt.setTag(conPerSel);
				currentEt.setText(this.currentnames);
			}else if(requestCode == REQUEST_CODE_USER){ //用户
				// The list pickers return their choice as the "selList" extra; each item is a map
				// with USER_ID and USER_NAME keys.
				List ls=data.getParcelableArrayListExtra("selList");
				if(ls!=null&&!ls.isEmpty()){
					userlist = new ArrayList<User>();
					for(int i=0;i<ls.size();i++){
						Map m = (Map)ls.get(i);
						String id=(String)m.get("USER_ID");
						String name=(String)m.get("USER_NAME");
						User user = new User(id,name);
						userlist.add(user);
						currentnames+=name+",";
					}
				}else if(splitType.equals("XOR")){
					sList.get(currentIndex).setChecked(false);
				}
				setDocActivity(userlist, "user");
				currentEt.setText(this.currentnames);
			}else if(requestCode == REQUEST_CODE_ORG){//组织
				// Org picks carry ORG_ID, ORG_NAME and ORG_TYPE and fill the step's orgList.
				List ls=data.getParcelableArrayListExtra("selList");
				if(ls!=null&&!ls.isEmpty()){
					orglist = new ArrayList<Org>();
					for(int i=0;i<ls.size();i++){
						Map m = (Map)ls.get(i);
						String id=(String)m.get("ORG_ID");
						String name=(String)m.get("ORG_NAME");
						String type=(String)m.get("ORG_TYPE");
						Org org = new Org(id,name,type);
						orglist.add(org);
						currentnames+=name+",";
					}					
				}else if(splitType.equals("XOR")){
					sList.get(currentIndex).setChecked(false);
				}
				setDocActivity(orglist, "org");
				currentEt.setText(this.currentnames);
			}else if(requestCode == REQUEST_CODE_GROUP_ALL){
				List ls=data.getParcelableArrayListExtra("selList");
				if(ls!=null&&!ls.isEmpty()){
					orglist = new ArrayList<Org>();
					userlist=new ArrayList<User>();
					for(int i=0;i<ls.size();i++){
						Map m = (Map)ls.get(i);
						//判断是组织还是人员
						if(m.get("ORG_TYPE")!=null){
							String id=(String)m.get("ORG_ID");
							String name=(String)m.get("ORG_NAME");
							String type=(String)m.get("ORG_TYPE");
							Org org = new Org(id,name,type);
							orglist.add(org);
							currentnames+=name+",";
							setDocActivity(orglist,"org");
						}else{
							String id=(String)m.get("USER_ID");
							String name=(String)m.get("USER_NAME");
							User user = new User(id,name);
							userlist.add(user);
							currentnames+=name+",";
							setDocActivity(userlist, "user");
						}	
					}
					currentEt.setText(this.currentnames);
				}else if(splitType.equals("XOR")){
					sList.get(currentIndex).setChecked(false);
				}
				// Both lists are written after the loop, so a type that was not picked this time
				// replaces the step's earlier list with an empty one.
				setDocActivity(orglist, "org");
				setDocActivity(userlist, "user");
				currentEt.setText(this.currentnames);
			}
		}
	}
	
	/**所有按钮点击事件处理*/
	public void forClick(View v){
		// Save returns only if getDocActivity passes; otherwise its toast is shown and the screen
		// stays open.
		if(v.getId()==R.id.btn_save){
			if(getDocActivity()){
				intent = new Intent();
				intent.putExtra("docActivity", docActivity);
				setResult(Activity.RESULT_OK, intent);
				// The shared ls2 cache is cleared on both save and cancel, so the next screen
				// starts with no flags.
				Cache.ls2.clear();
				finish();
			}
		}else if(v.getId()==R.id.btn_cancel){
			setResult(Activity.RESULT_CANCELED);
			Cache.ls2.clear();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The contact caches are static and shared, so they are emptied when the screen is
		// destroyed.
		Cache.conUnitNewSel.clear();
		Cache.conPersonNewSel.clear();
		Cache.conUnitMap.clear();
		super.onDestroy();
	};
	
	/**
	 * Runs on the background thread inside doInBackground, before updateUI creates the rows.
	 */
	private void initSelectedList(){
		for(int i=0;i<activityList.size();i++){
			Map m = new HashMap();
			activity = (Map)activityList.get(i);
			m.put("activityCode", activity.get("ACTIVITY_CODE"));
			m.put("activityName", activity.get("ACTIVITY_NAME"));
			// Empty lists stand in until a picker fills them, so getDocActivity can check the
			// sizes.
			m.put("orgList", new ArrayList());
			m.put("userList", new ArrayList());
			selectedList.add(m);
		}
	}
	
	//加载办理环节列表任务
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(DocDealSelectActivity.this, "", "数据加载中,请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs off the UI thread, and onPostExecute then either builds the rows or shows
				// msg and finishes.
				resInfo = client.getUserList(docId, taskId, workflowId, isBack);
				// 操作成功
				if (resInfo != null && resInfo.getSuccess() == 0) {
					// "-1" means the document was already handled; result code -2 lets the caller
					// tell this apart from a cancel.
					if(resInfo.getString("IS_EXIST_DOC").equals("-1")){
						msg = "公文已被办理!";
						DocDealSelectActivity.this.setResult(-2);
						return false;
					}
					activityList = resInfo.getList("DOC_ACTIVITY");
					initSelectedList();
					return true;
				} else {
					// A non-zero success code shows the server's message and closes the screen.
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
				if (result) {
					updateUI(); //更新界面
				} else {
					showToast(msg, Toast.LENGTH_SHORT);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				finish();
			} finally {
				// The dialog is dismissed in finally, so it closes even when updateUI throws.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}
}
