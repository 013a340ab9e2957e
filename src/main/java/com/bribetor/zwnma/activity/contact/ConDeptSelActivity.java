/*
 * Lets the user pick contacts by browsing an organization's department tree. A breadcrumb path
 * page and a search page share a ViewPager that ignores touch, so pages change only through
 * setCurrentItem. At start the local contact database's sync flag for the current org is checked;
 * while it is still empty, a Runnable polls it once per second through the Handler until it reads
 * "true" or "false" or the poll budget runs out. GetDataAsync then loads the root cursor. Tree
 * navigation comes back from ConDeptSelAdapter through refreshDataInterface, which queries a
 * cursor, stores it in allMap under the unit type and department code, and appends a breadcrumb
 * entry that later reopens that stored cursor. Selections live in the shared Cache maps, which the
 * finish button either returns with RESULT_OK or, in export mode, hands to ContactClient through a
 * context menu.
 */
package com.bribetor.zwnma.activity.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.Cache;
import com.bribetor.util.Configuration;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mission.ImageChangeInterface;
import com.bribetor.zwnma.adapter.ConDeptSelAdapter;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ConDeptInfo;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.service.ContactServiceNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 选择人员单位Activity
 *
 */
public class ConDeptSelActivity extends BaseActivity{
	
	private TextView titleNameView;
	private ImageView backImageView,homeImageView;
	private EditText searchEditText;
	private Button selectedButton,finishButton;	//已选，完成
	private ListView listView;
	private ViewPager viewPager;
	/**
	 * Index 0 is the breadcrumb page and index 1 the search page; MyAdapter binds listeners by
	 * this position.
	 */
	private List<View> list = new ArrayList<View>();	//存放两个View的集合
	private HorizontalScrollView hScrollView;		//用于滚动的HorizontalScrollView
	/**
	 * Children run root entry, then separator and department entry pairs, so the count is 1, 3, 5
	 * and so on; onBackPressed and removeLastView rely on this two-step layout.
	 */
	private LinearLayout pathLL;			//各部门放入此内部线性布局中实现显示
	private RelativeLayout unitRL;
	private TextView unitShowTextView;
	private ConDeptInfo deptInfo;
	//单位Map,此Map中为某一单位类型下的所有节点
	private Map<String,ConDeptInfo> singleMap;
	//普通单位所有单位集合
	private Map<String,Map<String,ConDeptInfo>> allMap = new HashMap<String, Map<String,ConDeptInfo>>();
	/**
	 * Starts as Cache.ORG_ID; queryUnitData moves it to a chosen unit and switchUnitType moves it
	 * back for type 1.
	 */
	private String orgId;	//当前组织机构id
	//当前部门所有人员cursor游标
	private Cursor cursor;
	private ContactDbHelperNew dbHelper;
	/**
	 * Takes the values 1, 2 and 3, matching the popup menu ids; it selects which allMap bucket
	 * every lookup and save uses.
	 */
	private int orgType = 1;//当前组织机构类型，默认值为本单位
	private ConDeptSelAdapter deptAdapter;
	private CustomProgressDialog dialog;	//进度条
	private String orgName = "";
	private ImageButton clearImageButton;
	/**
	 * When true, GetDataAsync first trims the path with removeViewsByOrgType; queryUnitData sets
	 * it false so the new unit root is appended instead.
	 */
	private boolean bIfChooseOrgType = true;	//避免查询数据时多次重复加不必要的页面数据
	/**
	 * Poll budget of socket timeout in ms divided by 1000, decremented on each poll; with a 30000
	 * ms timeout that is 30 polls, about 30 seconds.
	 */
	private int totalMinutes = Configuration.getPropertyByInt("client.socketout")/1000;;	//同步等待的剩余轮询次数（每秒一次）
	/**
	 * Set false just before clearing the search text in code, so afterTextChanged does not run a
	 * query for that change; the watcher sets it back to true afterwards.
	 */
	private boolean bIfSearch = true;	//解决修改输入框文本时多次请求出现查询结果文本控件的问题
	private boolean bIfChooseMutiUnit;
	private boolean bIfExport;
	/**
	 * Request code matched in onActivityResult for the selected-contacts screen.
	 */
	private static final int REQUEST_SELECTED = 827382;
	/**
	 * Mirrors the ViewPager page: 0 for the breadcrumb, 1 for search.
	 */
	private int curState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_dept_sel);
		
		// The inherited activity field is the Context used by the anonymous listeners below.
		activity = this;
		bIfChooseMutiUnit = getIntent().getBooleanExtra("bIfChooseMutiUnit", false);
		bIfExport = getIntent().getBooleanExtra("export", false);
		init();
	}
	
	private void init(){
		titleNameView = (TextView) findViewById(R.id.tvToptitle);
		titleNameView.setText("待选人员");
		
		
		findViewById(R.id.top_btn_search).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (curState) {
				case 0:
					curState = 1;
					// Because && binds tighter than ||, type 1 can always search, while types 2
					// and 3 may search only once a concrete unit has been opened past the root
					// entry.
					if(orgType!=2&&orgType!=3||pathLL.getChildCount()>1){
						viewPager.setCurrentItem(curState);
						v.setBackgroundResource(R.drawable.zw_doc_search);
					}else{
						curState = 0;
						Toast.makeText(activity, "请在具体单位下执行查询操作!", Toast.LENGTH_LONG).show();
					}
					break;
					
				case 1:
					curState = 0;
					viewPager.setCurrentItem(curState);
					v.setBackgroundResource(R.drawable.zw_doc_search);
					//收起软键盘
	        		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        		inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					break;

				default:
					break;
				}
			}
		});
		
		//绑定当前显示的两张view
		View deptPathView = View.inflate(activity, R.layout.con_fragment_dept_path, null);
		hScrollView = (HorizontalScrollView) deptPathView.findViewById(R.id.con_fragment_dept_path_hsv);
		pathLL = (LinearLayout) deptPathView.findViewById(R.id.con_fragment_dept_path_inner_ll);
		list.add(deptPathView);
		
		View deptSearch = View.inflate(activity, R.layout.con_fragment_dept_search, null);
		
		list.add(deptSearch);
		
		// Opened here and reopened in onResume if it has been closed in between.
		dbHelper = new ContactDbHelperNew(activity);
		dbHelper.open();
		
		backImageView = (ImageView) findViewById(R.id.ivback);
		//返回上一层
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		orgId = Cache.ORG_ID;
		
		//viewpager控件及相关属性绑定
		viewPager = (ViewPager) findViewById(R.id.con_dept_sel_viewpager);
		viewPager.setAdapter(new MyAdapter(list));
		// Consuming every touch disables swiping, so curState and the page cannot drift apart.
		viewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		viewPager.setCurrentItem(0);	//默认显示单位切换控件部分
		
		listView = (ListView) findViewById(R.id.list);
		
		finishButton = (Button) findViewById(R.id.con_dept_sel_finish);
		finishButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Export mode counts entries in both selection maps; e.g. one unit holding 2 and
				// one department holding 3 gives 5. Registering the context menu and then
				// long-clicking opens it immediately, so onCreateContextMenu supplies the export
				// choices.
				if(bIfExport){
					int count = 0;
		    		
		    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conUnitNewSel.entrySet()) {
		    			count += c.getValue().size();
					}
		    		
		    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conPersonNewSel.entrySet()) {
		    			count += c.getValue().size();
					}
		    		
		    		if(count == 0){
		    			showToast("您还没有选择任何人员！", 2000);
		    		}else{
		    			registerForContextMenu(finishButton);  
		    			finishButton.performLongClick();
		    		}
				}else{
					// Outside export mode the selection stays in Cache for the caller to read.
					setResult(RESULT_OK);
					activity.finish();
				}
			}
		});
		
		selectedButton = (Button) findViewById(R.id.con_dept_sel_selected);
		selectedButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same count as in export mode; it opens the selected-contacts screen only when at
				// least one entry exists.
				int count = 0;
	    		
	    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conUnitNewSel.entrySet()) {
	    			count += c.getValue().size();
				}
	    		
	    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conPersonNewSel.entrySet()) {
	    			count += c.getValue().size();
				}
	    		
	    		if(count == 0){
	    			showToast("您还没有选择人员!", 2000);
	    		}else{
	    			intent = new Intent(activity,ConViewSelectedActivity.class);
					startActivityForResult(intent, REQUEST_SELECTED);
	    		}
			}
		});
		
		//判断当前是否已经进行过数据同步
		String bIfStartSync = dbHelper.ifNeedSync(orgId);
		//从本地获取数据本地没有则从服务器获取
		if(bIfStartSync.equals("")){
			 //弹出进度条
    		dialog = CustomProgressDialog.show(this, "", "正在同步通讯录,请稍候...", false);
			handler.postDelayed(runnable, 1000);
		}else{
			if(bIfStartSync.equals("false")){
				showToast("通讯录同步失败!", 2000);
				// After a failed sync, local data is loaded only if some already exists for this
				// org.
				if (dbHelper.bIfHasDeptAndPersonByOrgId(orgId)) {
					//进行异步线程加载通讯录单位部门人员数据
					new GetDataAsync().execute("");
				}
			}else{
				//进行异步线程加载通讯录单位部门人员数据
				new GetDataAsync().execute("");
			}
		}
		
		
	}
	
	private void back(){
		// Clearing the shared selection first means a cancelled pick leaves nothing behind for the
		// next open.
		Cache.conUnitNewSel.clear();
		Cache.conPersonNewSel.clear();
		this.setResult(RESULT_CANCELED);
    	this.finish();
	}
	
	/**
	 * On RESULT_OK the flow matches the finish button, except that an empty selection just
	 * refreshes the list. On RESULT_CANCELED the list is refreshed so its checkboxes reflect any
	 * changes made on the selected-contacts screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECTED:
				if(bIfExport){
					int count = 0;
		    		
		    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conUnitNewSel.entrySet()) {
		    			count += c.getValue().size();
					}
		    		
		    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conPersonNewSel.entrySet()) {
		    			count += c.getValue().size();
					}
		    		
		    		if(count == 0){
		    			deptAdapter.notifyDataSetChanged();
		    		}else{
		    			registerForContextMenu(finishButton);  
		    			finishButton.performLongClick();
		    		}
				}else{
					setResult(RESULT_OK);
					activity.finish();
				}
				
				break;
			}
			
		}else if(resultCode == RESULT_CANCELED){
			switch (requestCode) {
			case REQUEST_SELECTED:
				if(deptAdapter != null)
				deptAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	@Override  
    protected void onResume() {   
        super.onResume();   
        if(dbHelper == null)
        	dbHelper = new ContactDbHelperNew(ConDeptSelActivity.this);
		if(!dbHelper.bIfDBOpen()){
			dbHelper.open();
		}
    }   
	
	@Override  
    protected void onStop() {   
        super.onStop();   
    }   
  
    @Override  
    protected void onDestroy() {   
        super.onDestroy();
        // Drops any pending poll runnable and messages so they cannot run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        // Closes every cached cursor; the isClosed check skips one already closed through the
        // shared cursor field.
        for (Map<String,ConDeptInfo> m : allMap.values()) {
        	for (ConDeptInfo info : m.values()) {
        		if(info.getCursor()!=null&&!info.getCursor().isClosed()){
        			info.getCursor().close();
        		}
        	}
        }
        if(cursor!=null&&!cursor.isClosed()){
        	cursor.close();
        }
    } 
    
    @Override
    public void onBackPressed() {
    	//返回键返回上一层级目录，已在最顶层时退出
    	int childCount = pathLL.getChildCount();
    	if(childCount>1){
    		//重置EditText
    		TextView textView = (TextView) pathLL.getChildAt(childCount-1);	//使用依次减一获取对应子view
    		// Clearing the text while a search-result entry ends the path lets the watcher remove
    		// that entry; bIfSearch=false keeps this change from starting a new query.
    		if(textView.getText().toString().equals("查询结果")){	//部分情况下直接删除无法影响到该textview文本变化，手动标识该变量
    			bIfSearch = false;
    			searchEditText.setText("");
    		}
    		final int temp = 2;	//顺序的层级，当层级出现变化时记得修改此数值
    		//删除多余的项
    		((TextView)pathLL.getChildAt(childCount - temp - 1)).performClick();
    	}else{
    		back();
    	}
    }
	
	/**
	 * 数据手动保存到map集合中
	 * @param deptCode
	 * @param deptParId
	 * @param deptName
	 * @param orgId
	 * @param cursor
	 */
	private void dataSave(String deptCode,String deptParId,String deptName,String orgId,Cursor cursor){
		// A department code already present in the current type's bucket is replaced by the new
		// ConDeptInfo and its cursor.
		deptInfo = new ConDeptInfo(deptCode,deptParId, deptName, orgId, cursor);
		// Creates the inner map the first time a type is seen and stores it in both singleMap and
		// allMap.
		if(allMap.get(orgType+"")==null){//按当前类型为键将显示的单位集合保存到当前所有单位集合中
			singleMap = new HashMap<String, ConDeptInfo>();
			singleMap.put(deptCode, deptInfo);
			allMap.put(orgType+"", singleMap);
		}else{
			allMap.get(orgType+"").put(deptCode, deptInfo);
		}
	}
	
	/**
	 * view的统一添加
	 * @param deptName
	 * @param deptId
	 */
	private void addAllView(String deptName,String deptId){
		//改变之前已有路径显示控件颜色
		changePathViewColor();
		//加入标识符
		addSeperateTextView();
		//加入新的控件
		addDeptTextView(deptName,deptId);
		//滚动加载的view
		hScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				// Scrolls toward x=800; the scroll view clamps this to its range, bringing the
				// newest entries into view.
				hScrollView.smoothScrollTo(800, 0);
			}
		});
	}
	
	/**
	 * 改变之前路径上的文本颜色 
	 */
	private void changePathViewColor() {
		for (int i = 0; i < pathLL.getChildCount(); i++) {
			TextView deptTextView = (TextView) pathLL.getChildAt(i);
			// Only department entries carry a tag (set in addDeptTextView), so separators keep
			// their colour.
			if(deptTextView.getTag() != null){
				deptTextView.setTextColor(getResources().getColor(R.color.bg_con_dept_path_notcur));
			}
		}
	}

	/**
	 * 具体添加文本显示控件
	 * @param deptName
	 * @param deptCode
	 */
	private void addDeptTextView(String deptName, String deptCode) {
		final TextView textView = new TextView(activity);
		//文本控件布局
		ViewGroup.LayoutParams textViewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textViewLp);
		//部门名称
	    textView.setText(deptName);
	    //部门编码
	    textView.setTag(deptCode);
	    textView.setTextColor(getResources().getColor(R.color.bg_con_dept_path_cur));
	    textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String deptIdValue = v.getTag().toString();
				if(!deptIdValue.equals("search")){
					// The code must have been saved by dataSave under the current orgType; entries
					// from other types are not in this bucket.
					ConDeptInfo dInfo = allMap.get(orgType+"").get(deptIdValue);
					// Reuses the cursor cached for that level instead of querying again.
					deptAdapter = new ConDeptSelAdapter(activity, dInfo.getCursor(), refreshDataInterface, dbHelper, listView);
					listView.setAdapter(deptAdapter);
					removeOtherViews(v);
				}
			}
		});
	    pathLL.addView(textView);
	}
	
	/**
	 * 当前textview选定后，其他无用的删除
	 * @param v
	 */
	private void removeOtherViews(View v) {
		// Finds the clicked entry's index; if it is no longer in the path, no children are
		// removed.
		int count = pathLL.getChildCount();
		boolean bIfExist = false;
		int i = 0;
		for (i = 0; i < count; i++) {
			View vv = pathLL.getChildAt(i);
			if(vv == v){
				bIfExist = true;	//遍历判断当前view是否存在于已有的文本框控件中，不存在则不删除
				break;
			}
		}
		//若当前控件已经存在，则删除位于它后面的其它控件
		int j = count - 1;
		if(bIfExist&&!(1==count)){	//若所有view中不存在其它控件则无需操作
			// E.g. clicking index 2 in 5 children removes indexes 4 and 3.
			for(j=count-1;j>i;j--){
				pathLL.removeViewAt(j);
			}
		}
		((TextView)v).setTextColor(getResources().getColor(R.color.bg_con_dept_path_cur));
		//当单位切换至非本单位下，此时处于查询模式，若删除搜索结果后返回模式清空，各状态恢复正常
		if(pathLL.getChildCount() == 1&&viewPager.getCurrentItem()==1&&orgType!=1){
			bIfSearch = false;
			searchEditText.setText("");
			curState = 0;
			viewPager.setCurrentItem(curState);
		}
	}
	
	/**
	 * 删除所有
	 */
	private void removeAll(){
		pathLL.removeAllViews();
	}
	
	/**
	 * 删除最后一个控件（标识符加文本控件）
	 */
	private void removeLastView(){
		int count = pathLL.getChildCount();
		// Removes the last two children, the separator and its entry; with 5 children j is 2, so
		// indexes 4 and 3 go.
		int j = count - 1 - 2;
		for(int i=count-1;i>j;i--){
			pathLL.removeViewAt(i);
		}
	}
	
	/**
	 * 根据当前单位更改删除相应的view
	 */
	private void removeViewsByOrgType(){
		// Type 1 clears the whole path, while types 2 and 3 keep index 0, their type root entry.
		switch (orgType) {
		case 1://本单位
			removeAll();
			break;
			
		case 2://关联单位
		case 3://共享单位
			int j = pathLL.getChildCount();
			for(int i=j-1;i>0;i--){
				pathLL.removeViewAt(i);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 添加标识符textview
	 */
	private void addSeperateTextView(){
		TextView seperateTextView = (TextView)View.inflate(activity, R.layout.con_fragment_dept_path_sign, null);
        pathLL.addView(seperateTextView);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0:
				// Schedules the next poll one second later, keeping polls spaced at one per
				// second.
				handler.postDelayed(runnable, 1000);
				break;
				
			case 1:
				if(dialog != null)
				dialog.dismiss();
				showToast("通讯录同步失败!", 2000);
				//同步失败但本地有可进行查询
				if (dbHelper.bIfHasDeptAndPersonByOrgId(orgId)) {
					//进行异步线程加载通讯录单位部门人员数据
					new GetDataAsync().execute("");
				}
				break;
				
			case 2:
				if(dialog != null)
				dialog.dismiss();
				//进行异步线程加载通讯录单位部门人员数据
				new GetDataAsync().execute("");
				break;
				
			case 3:
				if(dialog != null)
				dialog.dismiss();
				showToast("连接超时,通讯录同步失败!", 2000);
				if (dbHelper.bIfHasDeptAndPersonByOrgId(orgId)) {
					//进行异步线程加载通讯录单位部门人员数据
					new GetDataAsync().execute("");
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Runs on the UI thread through handler.postDelayed. A new Message has what=0, so any
	 * unexpected flag value also keeps polling.
	 */
	Runnable runnable = new Runnable(){  
        public void run() {
        	Message msg = new Message();
    		if(dbHelper == null){
    			dbHelper = new ContactDbHelperNew(ConDeptSelActivity.this);
    		}
    		if(!dbHelper.bIfDBOpen()){
    			dbHelper.open();
    		}
    		String ifNeedSync = dbHelper.ifNeedSync(orgId);
    		// Decrements before checking: starting at 3, the polls leave 2 and 1 and keep going,
    		// then the third leaves 0 and reports timeout.
    		totalMinutes -= 1; 
    		if(totalMinutes<1){
    			msg.what = 3;
    		}else{
    			if(ifNeedSync.equals("")){
        			msg.what = 0;
        		}else if(ifNeedSync.equals("false")){
        			msg.what = 1;
        		}else if(ifNeedSync.equals("true")){
        			msg.what = 2;
        		}
    		}
    		
            handler.sendMessage(msg);
        }   
    };
	
	/**
	 * 内部类，点击当前单位及下辖节点事件回调接口
	 *
	 */
	private ConRefreshDataInterface refreshDataInterface = new ConRefreshDataInterface() {
		
		@Override
		public void refreshData(String orgId, String parDeptId, String deptCode,String deptName) {
			// Queries the children of the clicked department, then caches the cursor and adds a
			// breadcrumb entry for it.
			cursor = dbHelper.queryDataByOrgId(orgId, deptCode, parDeptId,deptName, orgType);
			deptAdapter = new ConDeptSelAdapter(activity, cursor, refreshDataInterface, dbHelper, listView);
			listView.setAdapter(deptAdapter);
			//将数据保存至Map集合中，供查询部门时使用
			dataSave(deptCode, parDeptId, deptName, orgId, cursor);
			//点击各条目后，整体view显示相应的路径
			addAllView(deptName, deptCode);
		}
		
		@Override
		public void queryUnitData(String orgId, String orgName, int orgType) {
			// Switches the whole screen to the chosen unit; GetDataAsync later reads this orgId.
			ConDeptSelActivity.this.orgId = orgId;
			// Keeps the current path so GetDataAsync appends the unit root after it.
			bIfChooseOrgType = false;	//点击进入具体机构根节点时，此处为false，此标识符作用是避免加载数据时，起始节点被多次不必要的但页面显示
			String bIfStartSync = dbHelper.ifNeedSync(orgId);
			//从本地获取数据本地没有则从服务器获取
			if(!bIfStartSync.equals("true")){
				// An unsynced unit is synced by ContactServiceNew and polled; handler case 2 then
				// runs GetDataAsync for this orgId.
				Intent intent = new Intent(ConDeptSelActivity.this, ContactServiceNew.class);	//启动服务，同步该组织机构通讯录信息
				intent.putExtra("org_id", orgId);	//传入当前点击的组织id，由于同步过程中可能切换至其他组织机构进行查询操作
				startService(intent);
				dialog = CustomProgressDialog.show(ConDeptSelActivity.this, "", "正在同步通讯录,请稍候...", false);
				// A fresh poll budget is needed because earlier polling may have used it up.
				totalMinutes = Configuration.getPropertyByInt("client.socketout")/1000;
				handler.postDelayed(runnable, 1000);
			}else{
				//进行异步线程加载通讯录单位部门人员数据
				new GetDataAsync().execute("");
			}
		}

		@Override
		public void queryAllPersons(String orgId, String parDeptCode,String deptName) {
			// The "x" suffix keeps the person list apart from the department entry with the same
			// code, e.g. "D01" is stored as "D01x".
			cursor = dbHelper.queryDeptPerson(orgId, parDeptCode);
			deptAdapter = new ConDeptSelAdapter(activity, cursor, refreshDataInterface, dbHelper, listView);
			listView.setAdapter(deptAdapter);
			//将数据保存至Map集合中，供查询部门时使用
			dataSave(parDeptCode+"x", "", deptName, orgId, cursor);
			//点击各条目后，整体view显示相应的路径
			addAllView(deptName, parDeptCode+"x");
		}
	};
	
	/**
	 * 为ViewPager赋值的内部类
	 */
	private class MyAdapter extends PagerAdapter{
		/**
		 * Holds the activity's two-page list by reference.
		 */
		private List<View> mList;
		
		public MyAdapter(List<View> list){
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		//销毁布局
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup)container).removeView(mList.get(position));
		}
		
		//初始化界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			//将此View动态加载至ViewPager中
			container.addView(mList.get(position), 0);
			
			View view = mList.get(position);
			if(position == 0){
				 // Listeners are bound here, when the pager builds each page, not in init.
				 unitRL = (RelativeLayout) view.findViewById(R.id.con_fragment_dept_path_unit_choose);
				 unitShowTextView = (TextView) view.findViewById(R.id.con_fragment_dept_path_unit_show);
				unitRL.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//1、创建popMenu菜单按键对象集合
						List<PopMenu> ls = new ArrayList<PopMenu>();
						ls.add(new PopMenu(1,"本单位",R.drawable.icon_ecp_unit_person));
						
						// Extra unit types appear only if the intent allows several units and the
						// unit table lists them; contains checks the digit inside the returned
						// string.
						if(bIfChooseMutiUnit){
							String orgTypes = dbHelper.getUnitTypeFromUnitAll();
							if(orgTypes.contains("2")){
								ls.add(new PopMenu(2,"关联单位", R.drawable.icon_ecp_unit_person));
							}
							
							if(orgTypes.contains("3")){
								ls.add(new PopMenu(3,"共享单位", R.drawable.icon_ecp_unit_person));
							}
						}
						//2、创建弹出菜单对象
						PopMenuWindow popMenuWindow = new PopMenuWindow(v, ls,conUnitChooseListener,"center",imageChangeInterface);
						
						popMenuWindow.showPopDownMenu(-50,0);
						// Shows the pressed background; imageChangeInterface restores the normal
						// one.
						unitRL.setBackgroundResource(R.drawable.bg_con_dept_type_pressed);
						
					}
				});
			}else{
				searchEditText = (EditText) view.findViewById(R.id.con_fragment_dept_search_edt);
				//输入框text改变事件
				searchEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// 查询条件发生变化后检测当前增加的标识符部分是否存在
						if (pathLL.getChildCount() > 0) {
							TextView deptTextView = (TextView) pathLL.getChildAt((pathLL.getChildCount()-1));
							
							if (!TextUtils.isEmpty(s.toString()) && bIfSearch) {
								// Keeps the previous search cursor so it can be closed after the
								// adapter moves to the new one; a department cursor is never taken
								// here.
								Cursor oldSearch = deptTextView.getText().equals("查询结果") ? cursor : null;
								cursor = dbHelper.queryPersonByKey(orgId,s.toString());//查询本单位人员信息
								// A null result leaves both the list and the path unchanged.
								if (cursor != null) {
									//是否存在“查询结果”，不存在则添加标识符和textview
									if (!deptTextView.getText().equals("查询结果")) {
										//添加标识符pathId“|”
										addSeperateTextView();
										addDeptTextView("查询结果", "search");
									} 
									
									deptAdapter = new ConDeptSelAdapter(ConDeptSelActivity.this, cursor, refreshDataInterface,dbHelper,listView);
									listView.setAdapter(deptAdapter);
									if (oldSearch != null && oldSearch != cursor) {
										oldSearch.close();
									}
								}
							} else {
								// Empty text with a search-result entry removes it and reopens the
								// last department entry, which always exists because the root
								// entry stays.
								if(deptTextView.getText().equals("查询结果")){
									removeLastView();	//当前为搜索结果，删除查询结果标识符和textview
									//单击当前路径上最后一个textview，若当前path中没有任何数据则界面显示为本单位数据，默认本单位一直存在故不为空
									((TextView)pathLL.getChildAt((pathLL.getChildCount()-1))).performClick();
								}
							}
							
							// Sets bIfSearch back to true, so only one text change is ever
							// suppressed.
							bIfSearch = !bIfSearch?true:bIfSearch;
						}
					}
				});
				
				//清空查询输入框
				clearImageButton = (ImageButton) view.findViewById(R.id.con_fragment_dept_search_clear);
				clearImageButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						searchEditText.setText("");
					}
				});
				
			}
			
			return mList.get(position);
		}
	}
	//获取数据异步类
	private class GetDataAsync extends AsyncTask<String, Integer, Boolean>{
		String org_id;
		String par_dept_id;
		String org_name;
		
		@Override
		protected void onPreExecute() {
			// 弹出进度条
			dialog = CustomProgressDialog.show(activity, "", "正在获取通讯录,请稍候...", true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {	//整体是在UI线程之外单独开辟新线程执行相关操作
			try {
				//获取当前机构相关信息
				Cursor tmp = dbHelper.getUnitByOrgId(orgId,orgType);
				if(tmp.moveToNext()){
					org_id = tmp.getString(tmp.getColumnIndex("org_id"));
					// "-1" is the parent id used for root-level queries, as in switchUnitType.
					par_dept_id = "-1";
					org_name = tmp.getString(tmp.getColumnIndex("org_name"));
					orgName = org_name;
					//默认查询复选框表中本单位数据，点击本单位用此方法再次查询
					cursor = dbHelper.queryDataByOrgId(org_id,"",par_dept_id,org_name, orgType);
				}
				tmp.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					// An empty but non-null cursor changes nothing and shows no message.
					if (cursor != null&&cursor.getCount()>0) {
						if(bIfChooseOrgType){
							removeViewsByOrgType();	//此处避免上手查询时，第一个节点被多次不必要的页面显示
						}
						// The root is cached under "oc", the key switchUnitType looks for first
						// when returning to type 1.
						dataSave("oc",par_dept_id,org_name,org_id,cursor);
						// Type 1 resets the path to this single root, while other types append it
						// after their type entry.
						if(orgType==1){
							removeAll();
							addDeptTextView(org_name,"oc");
						}else{
							addAllView(org_name,"oc");
						}
						deptAdapter = new ConDeptSelAdapter(ConDeptSelActivity.this, cursor, refreshDataInterface,dbHelper,listView);
						listView.setAdapter(deptAdapter);
					} else{
						if(cursor == null){
							showToast("获取通讯录数据失败!", 2000);
						}
					}
				}else{
					showToast("获取通讯录数据失败!", 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "获取通讯录数据失败!", Toast.LENGTH_LONG).show();
			}finally{
				// Runs for success, failure or exception, so the dialog from onPreExecute is
				// always dismissed.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * 根据选择不同单位返回不同数据的监听
	 */
	private OnPopMenuClickListener conUnitChooseListener = new OnPopMenuClickListener() {
		
		@Override
		public void onClick(View v,Object object) {
			PopMenu popMenu = (PopMenu)object;
			switch (popMenu.getId()) {
			//本单位
			case 1:
				// Picking the type already shown does nothing; otherwise the label and orgType
				// change before switchUnitType rebuilds the view.
				if(orgType != 1){
					unitShowTextView.setText("本单位");
					orgType = 1;
					switchUnitType();
				}
				break;
			//关联单位
			case 2:
				if(orgType != 2){
					unitShowTextView.setText("关联单位");
					orgType = 2;
					switchUnitType();
				}
				break;
			//共享单位
			case 3:
				if(orgType != 3){
					unitShowTextView.setText("共享单位");
					orgType = 3;
					switchUnitType();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 to 3 are the ones onContextItemSelected switches on.
		menu.add(0, 1, 1, "覆盖已有手机联系人");
		menu.add(0, 2, 2, "不覆盖已有手机联系人");
		menu.add(0, 3, 3, "取消操作");
		
	}
	
	 public boolean onContextItemSelected(MenuItem item) {  
		 switch (item.getItemId()) {  
		    case 1: 
		    	//覆盖已有手机联系人
		    	if(!Cache.conUnitNewSel.isEmpty()){
		    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conUnitNewSel.entrySet()) {
		    			String orgId = c.getKey();
		    			
		    			for (Entry<String, ContactNew> cc:c.getValue().entrySet()) {
		    				getUserIdAndNameByDeptId(orgId,cc.getValue().getDeptCode());
						}
					}
		    	}
		    	
		    	
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			     builder.setTitle("提示");  
				 builder.setMessage("覆盖联系人操作将会覆盖手机通讯录中同名的联系人，您确定要进行此操作吗？");
				 builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				 // The first item exports only after this confirmation, passing false as
				 // exportBook's third argument.
				 builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							ContactClient contactClient = new ContactClient();
					    	contactClient.exportBook(ConDeptSelActivity.this, Cache.conPersonNewSel, false, "UNIT");
					    	showToast("正在导出,请稍后查看!", 1);
							// After starting the export the screen closes with RESULT_CANCELED.
							activity.setResult(RESULT_CANCELED);
				    		activity.finish();

					}
				});
				 // This local dialog hides the progress dialog field of the same name.
				 final AlertDialog dialog = builder.create();
				 dialog.show();
				 break;
			// The second item exports right away, passing true as the third argument.
			case 2: 
				//只对新添加的联系人进行操作
				if(!Cache.conUnitNewSel.isEmpty()){
		    		for (Entry<String, LinkedHashMap<String, ContactNew>> c:Cache.conUnitNewSel.entrySet()) {
		    			String orgId = c.getKey();
		    			
		    			for (Entry<String, ContactNew> cc:c.getValue().entrySet()) {
		    				getUserIdAndNameByDeptId(orgId,cc.getValue().getDeptCode());
						}
					}
		    	}
				
				ContactClient contactClient = new ContactClient();
		    	contactClient.exportBook(this, Cache.conPersonNewSel, true, "UNIT");
		    	showToast("正在导出,请稍后查看!", 1);
		    	activity.setResult(RESULT_CANCELED);
	    		activity.finish();

				break;
			case 3:
				// Cancelling only refreshes the list.
				deptAdapter.notifyDataSetChanged();
				break;
		    }   
		    return super.onContextItemSelected(item);  
	}
	
	
	/**
	 * 单位监听
	 */
	private ImageChangeInterface imageChangeInterface = new ImageChangeInterface() {

		@Override
		public void changeImage() {
			unitRL.setBackgroundResource(R.drawable.bg_con_dept_type_normal);
		}
	};

	/**
	 * 切换单位类型
	 */
	private void switchUnitType(){
		// A type already visited is rebuilt from its cached cursors in allMap; a first visit
		// queries the database and caches the result.
		Map<String,ConDeptInfo> allUnitTypeMap = allMap.get(orgType+"");
		removeAll();
		Cursor tmpOrgIdCursor = null;
		// Lets the next GetDataAsync trim the path for the new type.
		bIfChooseOrgType = true;
		if(allUnitTypeMap!=null){
			// For type 1 the "oc" root from GetDataAsync is preferred, falling back to orgId.
			// Types 2 and 3 instead use "2x" or "3x" for both the entry and the cursor.
			String ownKey = orgType==1&&allUnitTypeMap.containsKey("oc")?"oc":orgId;
			if(orgType == 1){
				// Returns orgId to the own unit, since queryUnitData may have moved it to another
				// one.
				orgId = allUnitTypeMap.get(ownKey).getOrgId();
			}
			
			addDeptTextView(orgType==1?allUnitTypeMap.get(ownKey).getDeptName():orgType==2?"关联单位":"共享单位", orgType==1?allUnitTypeMap.get(ownKey).getDeptCode():orgType+"x");
			
			deptAdapter = new ConDeptSelAdapter(this, allUnitTypeMap.get(orgType==1?ownKey:orgType+"x").getCursor(), refreshDataInterface,dbHelper,listView);
			listView.setAdapter(deptAdapter);
		}else{
			// First visit to this type: "-1" marks the root parent, as in GetDataAsync.
			String parentDeptId = "-1";
			String deptName = "";
			switch (orgType) {
			case 1:
				// Type 1 reads its own unit row to build the root query.
				tmpOrgIdCursor = dbHelper.getDataFromUnitAll(orgType+"");
				if(tmpOrgIdCursor.moveToNext()){
					String org_id = tmpOrgIdCursor.getString(tmpOrgIdCursor.getColumnIndex("org_id"));
					String dept_code = tmpOrgIdCursor.getString(tmpOrgIdCursor.getColumnIndex("org_code"));
					deptName = tmpOrgIdCursor.getString(tmpOrgIdCursor.getColumnIndex("org_name"));
					cursor = dbHelper.queryDataByOrgId(org_id, dept_code, parentDeptId, deptName, orgType);
				}else{
					showToast("通讯录获取失败!", 2000);
				}
				break;
				
			case 2:
			case 3:
				// Types 2 and 3 list their units directly.
				cursor = dbHelper.getOtherUnitData(""+orgType);
				break;

			default:
				break;
			}
			
			if(tmpOrgIdCursor!=null){
				// Only the type-1 lookup cursor is closed here; the data cursor stays open for the
				// adapter and allMap.
				tmpOrgIdCursor.close();
			}
			
			// Uses orgName as set by GetDataAsync. The key is orgId for type 1, or "2x"/"3x"
			// otherwise, matching the saved entry below.
			addDeptTextView(orgType==1?orgName:orgType==2?"关联单位":"共享单位", orgType==1?orgId:orgType+"x");
			
			//保存数据
			dataSave(orgType==1?orgId:orgType+"x", "-1", orgType==1?orgName:orgType==2?"关联单位":"共享单位", "",cursor);
			
			deptAdapter = new ConDeptSelAdapter(this, cursor, refreshDataInterface,dbHelper,listView);
			listView.setAdapter(deptAdapter);
		}
		
		// The search field exists only once the pager has built page 1. Clearing it with bIfSearch
		// false skips a query; no search-result entry remains, since the path was just rebuilt.
		if(searchEditText!=null){
			bIfSearch = false;
			searchEditText.setText("");
		}
	}
}
