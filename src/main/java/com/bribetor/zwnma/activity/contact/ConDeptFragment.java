/*
 * Shows an organisation's contact directory as a department drill-down list, with a breadcrumb
 * path bar and a name search page held in a two-page ViewPager. On start it reads the local sync
 * state through dbHelper.ifNeedSync. If no result exists yet, it shows a dialog and polls once a
 * second through runnable and handler until the sync succeeds, fails or the tick budget runs out.
 * Each outcome then starts GetDataAsync, which loads the unit's root listing. Taps inside
 * ConDeptAdapter call back into refreshDataInterface, and each level's cursor is cached in allMap
 * under orgType and deptCode, so breadcrumb TextViews, tagged with that deptCode, can restore
 * earlier levels. The fields orgId, orgType, cursor and the children of pathLL are shared by every
 * path.
 */
package com.bribetor.zwnma.activity.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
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
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mission.ImageChangeInterface;
import com.bribetor.zwnma.adapter.ConDeptAdapter;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ConDeptInfo;
import com.bribetor.zwnma.service.ContactServiceNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ConDeptFragment extends Fragment {
	private HorizontalScrollView hScrollView;
	private LinearLayout pathLL;
	private ConDeptAdapter deptAdapter;
	private CustomProgressDialog dialog;
	private String orgId;
	private int orgType = 1; //1 本单位 2，关联单位 3，共享单位
	private Cursor cursor;
	ContactDbHelperNew dbHelper ;
	private String orgName = "";
	/**
	 * True while the current listing came from the unit-type menu (switchUnitType); queryUnitData
	 * sets it false so that, for related or shared units, GetDataAsync appends the opened unit
	 * after the existing crumbs instead of trimming the path first.
	 */
	private boolean bIfChooseOrgType = true;
	/**
	 * Counts the remaining one-second poll ticks, not minutes: a client.socketout value of 30000
	 * gives 30 ticks before runnable reports a timeout.
	 */
	private int totalMinutes = Configuration.getPropertyByInt("client.socketout")/1000;   //socket连接超时时间
	private ViewPager viewPager;
	/**
	 * Page 0 is the path bar (hScrollView, pathLL) and page 1 is the search box; onCreate fills it
	 * before onCreateView hands it to MyAdapter.
	 */
	private List<View> list = new ArrayList<View>();
	private Button topLeftButton;
	/**
	 * When false, the next afterTextChanged runs no query, though it still removes a search-result
	 * crumb; afterTextChanged then sets it back to true.
	 */
	private boolean bIfSearch = true;
	/**
	 * Last visible range reported by onScroll; scrollListener uses it for lazy loading once
	 * scrolling stops.
	 */
	private int mFirstCount = 0;
	private int mVisibleCount = 0;
	private ListView listView;
	private ImageButton clearImageButton;
	private EditText searchEditText;
	private RelativeLayout unitRL;
	private TextView unitShowTextView;
	private LinearLayout toBackButton;
	private Button topRightButton;
	/**
	 * 0 means the path page is shown and 1 the search page; kept in step with the ViewPager item
	 * and the top-left button icon.
	 */
	private int curState = 0;
	
	/**
	 * Receives runnable's result: 0 polls again after one second, 1 reports a failed sync, 2 loads
	 * fresh data and 3 reports a timeout; 1 and 3 still load whatever is stored locally for orgId.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				handler.postDelayed(runnable, 1000);
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(getActivity(), "通讯录同步失败!", Toast.LENGTH_LONG).show();
				if (dbHelper.bIfHasDeptAndPersonByOrgId(orgId)){
					new GetDataAsync().execute(new String[]{""});
				}
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				new GetDataAsync().execute(new String[]{""});
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(getActivity(), "连接超时,通讯录同步失败!", Toast.LENGTH_LONG).show();
				if (dbHelper.bIfHasDeptAndPersonByOrgId(orgId)){
					new GetDataAsync().execute(new String[]{""});
				}
				break;
			}
		}
	};
	
	/**
	 * Each tick decrements totalMinutes before reading the state, so when the count reaches 0 the
	 * timeout wins over any sync result; with 2 ticks left, the first tick checks the state and
	 * the second sends 3. An unknown state string leaves what at its default 0 and keeps polling.
	 */
	Runnable runnable = new Runnable() {  
	public void run() {  
		Message msg = new Message();
		if (dbHelper == null) {
			dbHelper = new ContactDbHelperNew(getActivity());
		}
		if (!dbHelper.bIfDBOpen()) {
			dbHelper.open();
		}
		String s = dbHelper.ifNeedSync(orgId);
		totalMinutes--;
		if (totalMinutes < 1) {
			msg.what = 3;
		} else {
			if (s.equals("")) {
				msg.what = 0;
			}else if (s.equals("false")){
				msg.what = 1;
			}else if (s.equals("true")){
				msg.what = 2;
			}
		}
		handler.sendMessage(msg);
	}
};
	
	/**
	 * Passed into every ConDeptAdapter so that row taps can replace the list, cache the new cursor
	 * through dataSave and extend the breadcrumb; earlier cursors stay in allMap for the crumbs.
	 */
	private ConRefreshDataInterface refreshDataInterface = new ConRefreshDataInterface() {
		@Override
		public void refreshData(String orgId, String parDeptId,
				String deptCode, String deptName) {
			cursor = dbHelper.queryDataByOrgId(orgId,deptCode,parDeptId,deptName,orgType);
			deptAdapter = new ConDeptAdapter(getActivity(), cursor,refreshDataInterface,ConDeptFragment.this.orgId,listView,getScren());
			listView.setAdapter(deptAdapter);
			listView.setOnScrollListener(scrollListener);
			
			dataSave(deptCode ,parDeptId,deptName,orgId,cursor);
			
			addAllView(deptName, deptCode);

		}
		
		@Override
		public void queryAllPersons(String orgId,String parDeptCode,String deptName) {
			// Lists every person under parDeptCode; the appended "x" keeps this listing apart from
			// the department's own entry, so "0101" is stored and tagged as "0101x".
			cursor = dbHelper.queryDeptPerson(orgId, parDeptCode);
			deptAdapter = new ConDeptAdapter(getActivity(), cursor,refreshDataInterface,ConDeptFragment.this.orgId,listView,getScren());
			listView.setAdapter(deptAdapter);
			listView.setOnScrollListener(scrollListener);
			dataSave(parDeptCode+"x","",deptName,orgId,cursor);
			addAllView(deptName, parDeptCode+"x");
		}
		
		
		@Override
		public void queryUnitData(String orgId, String orgName,int orgType) {
			ConDeptFragment.this.orgId = orgId;
			bIfChooseOrgType = false;   //已经通过子项查询查出子项通讯录数据
			if (!dbHelper.ifNeedSync(orgId).equals("true")) {
				Intent intent = new Intent(getActivity(), ContactServiceNew.class);
				intent.putExtra("org_id", orgId);
				getActivity().startService(intent);
				dialog = CustomProgressDialog.show(getActivity(), "", "正在同步通讯录,请稍候...",false);
				totalMinutes = Configuration.getPropertyByInt("client.socketout")/1000; 
				handler.postDelayed(runnable, 1000);
			}else {
				new GetDataAsync().execute(new String[]{""});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View view = View.inflate(getActivity(), R.layout.con_fragment_dept_path, null);
		hScrollView = (HorizontalScrollView) view.findViewById(R.id.con_fragment_dept_path_hsv);
		pathLL = (LinearLayout) view.findViewById(R.id.con_fragment_dept_path_inner_ll);
		list.add(view);
		list.add(View.inflate(getActivity(), R.layout.con_fragment_dept_search, null));
		dbHelper = new ContactDbHelperNew(getActivity());
		if (!dbHelper.bIfDBOpen()) {
			dbHelper.open();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (dbHelper == null) {
			dbHelper = new ContactDbHelperNew(getActivity());
		}
		if (!dbHelper.bIfDBOpen()) {
			dbHelper.open();
		}
		// orgId was set from Cache.ORG_ID in onCreateView, so this reads the own unit's state: an
		// empty string means no result yet, so it polls; "false" means failure, so it shows stored
		// data if any exists; anything else loads directly.
		String s = dbHelper.ifNeedSync(orgId);
		if (s.equals("")) {   //说明还没有数据
			dialog = CustomProgressDialog.show(getActivity(), "", "正在同步通讯录,请稍候...",false);
			handler.postDelayed(runnable, 1000);
		}else if (s.equals("false")){
			Toast.makeText(getActivity(), "通讯录同步失败!", Toast.LENGTH_LONG).show();
			if (dbHelper.bIfHasDeptAndPersonByOrgId(orgId)){
				new GetDataAsync().execute(new String[]{""});
			}
		}else {
			new GetDataAsync().execute(new String[]{""});
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (dbHelper == null) {
			dbHelper = new ContactDbHelperNew(getActivity());
			dbHelper.open();
		}
		if (!dbHelper.bIfDBOpen()) {
			dbHelper.open();
		}
		if (list == null || list.size() < 2) {
			View view = View.inflate(getActivity(), R.layout.con_fragment_dept_path, null);
			hScrollView = (HorizontalScrollView) view.findViewById(R.id.con_fragment_dept_path_hsv);
			pathLL = (LinearLayout) view.findViewById(R.id.con_fragment_dept_path_inner_ll);
			list.add(view);
			list.add(View.inflate(getActivity(), R.layout.con_fragment_dept_search, null));
		}
	}
	
	private ConDeptInfo deptInfo;
	private Map<String,ConDeptInfo> singleMap;
	private Map<String,Map<String,ConDeptInfo>> allMap = new HashMap<String, Map<String,ConDeptInfo>>();
	/**
	 * Stores a level as allMap[orgType as text][deptCode], so with orgType 2 and deptCode "2x" the
	 * key pair is "2" and "2x"; a repeated deptCode replaces the earlier entry, and its cursor
	 * stays open for later crumb clicks.
	 */
	private void dataSave(String deptCode ,String deptParId,String deptName,String orgId,Cursor cursor){
		deptInfo = new ConDeptInfo(deptCode,deptParId, deptName, orgId, cursor);
		if (allMap.get(orgType+"") == null) {
			singleMap = new HashMap<String, ConDeptInfo>();
			singleMap.put(deptCode, deptInfo);
			allMap.put(orgType+"", singleMap);
		}else {
			allMap.get(orgType+"").put(deptCode, deptInfo);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Reset to the own unit every time the view is created, before onActivityCreated reads the
		// sync state.
		orgId = Cache.ORG_ID;
		View view = View.inflate(getActivity(), R.layout.con_fragment_dept, null);
		viewPager = (ViewPager) view.findViewById(R.id.con_fragment_dept_viewpager);
		viewPager.setAdapter(new MyAdapter(list));
		viewPager.setCurrentItem(0);
		// Returning true consumes every touch, so the pager cannot be swiped; pages change only
		// through setCurrentItem calls in this class.
		viewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (ListView) view.findViewById(R.id.list);
		toBackButton = (LinearLayout) view.findViewById(R.id.con_fragment_btn_right_back);
		toBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(new Intent(getActivity(), MainFragment.class));
			}
		});
		topLeftButton = (Button) view.findViewById(R.id.con_fragment_dept_btn_left);
		// Toggles between the path page and the search page. For related or shared units, search
		// needs a specific unit in the path (more than one child in pathLL); otherwise curState
		// falls back to 0 and a toast is shown.
		topLeftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean bIfSuccess ;
				switch (curState) {
				case 0:
					curState = 1;
					bIfSuccess = true;
					if (orgType == 2 || orgType == 3) {
						if (pathLL.getChildCount() > 1) {
							bIfSuccess = true;
						}else {
							bIfSuccess = false;
						}
					}
					if (bIfSuccess) {
						viewPager.setCurrentItem(curState);
						v.setBackgroundResource(R.drawable.btn_con_dept_top_left_back);
					}else {
						curState = 0;
						Toast.makeText(getActivity(), "请在具体单位下执行查询操作!", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					curState = 0;
					viewPager.setCurrentItem(curState);
					//收回键盘
					v.setBackgroundResource(R.drawable.btn_con_dept_top_left_search);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// searchEditText is assigned only when MyAdapter instantiates page 1.
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
			}
		});
		topRightButton = (Button) view.findViewById(R.id.con_fragment_dept_btn_right);
		topRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1,"导出",R.drawable.img_pop_menu_export));
				ls.add(new PopMenu(2,"同步",R.drawable.img_pop_menu_sync));
				ls.add(new PopMenu(3,"按姓名",R.drawable.icon_ecp_unit_person));
				// The pressed background set below is restored by topRightImageChangeInterface
				// when PopMenuWindow calls it.
				PopMenuWindow windows = new PopMenuWindow(v, ls, topRightClickListener, "right",topRightImageChangeInterface);
				windows.showPopDownMenu(-50, 0);
				topRightButton.setBackgroundResource(R.drawable.con_fragment_dept_btn_right_pressed);
			}
		});
		return view;
	}
	
	/**
	 * Serves the prebuilt views from list, and binds each page's listeners in instantiateItem, so
	 * unitRL, unitShowTextView and searchEditText are set only after the pager has instantiated
	 * that page.
	 */
	private class MyAdapter extends PagerAdapter {
		private List<View> mList;

		public MyAdapter(List<View> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(mList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mList.get(position), 0);
			View view = mList.get(position);
			if (position == 0) {
				unitRL =  (RelativeLayout) view.findViewById(R.id.con_fragment_dept_path_unit_choose);
				unitShowTextView = (TextView) view.findViewById(R.id.con_fragment_dept_path_unit_show);
				unitRL.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						List<PopMenu> ls = new ArrayList<PopMenu>();
						ls.add(new PopMenu(1,"本单位",R.drawable.icon_ecp_unit_person));
						// Related and shared options are offered only if the returned text
						// contains "2" or "3" respectively.
						String s = dbHelper.getUnitTypeFromUnitAll();
						if (s.contains("2")) {
							ls.add(new PopMenu(2,"关联单位",R.drawable.icon_ecp_unit_person));
						}
						if (s.contains("3")) {
							ls.add(new PopMenu(3,"共享单位",R.drawable.icon_ecp_unit_person));
						}
						PopMenuWindow menuWindow = new PopMenuWindow(v, ls, conUnitChooseListener, "center",imageChangeInterface);
						menuWindow.showPopDownMenu(-50, 0);
						unitRL.setBackgroundResource(R.drawable.bg_con_dept_type_pressed);
					}
				});
			}else {
				searchEditText = (EditText) view.findViewById(R.id.con_fragment_dept_search_edt);
				searchEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (pathLL.getChildCount() > 0) {
							TextView tv = (TextView) pathLL.getChildAt(pathLL.getChildCount()-1);
							if (!TextUtils.isEmpty(s.toString()) && bIfSearch) {
								// Captured before cursor is replaced; it is closed only when it
								// was a previous search result different from the new one, so
								// cursors cached in allMap for department crumbs stay open.
								Cursor oldSearch = tv.getText().equals("查询结果") ? cursor : null;
								cursor = dbHelper.queryPersonByKey(orgId, s.toString());
								if (cursor != null) {
									if (!tv.getText().equals("查询结果")) {
										addSeperateTextView();
										addDeptTextView("查询结果", "search");
									}
									deptAdapter = new ConDeptAdapter(getActivity(), cursor,refreshDataInterface,ConDeptFragment.this.orgId,listView,getScren());
									listView.setAdapter(deptAdapter);
									listView.setOnScrollListener(scrollListener);
									if (oldSearch != null && oldSearch != cursor) {
										oldSearch.close();
									}
								}
							}else if (tv.getText().equals("查询结果")) {
								removeLastView();
								((TextView) pathLL.getChildAt(pathLL.getChildCount()-1)).performClick();
							}
							bIfSearch = bIfSearch ? bIfSearch : true ;
						}
					}
				});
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
	
	
	
	/**
	 * Dims older crumbs, appends a separator and the new crumb, then scrolls far right after
	 * layout via post, so the new crumb is measured and smoothScrollTo clamps 8000 to the real
	 * end.
	 */
	private void addAllView(String deptName,String deptCode){
		changePathViewColor();
		addSeperateTextView();
		addDeptTextView(deptName, deptCode);
		hScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				hScrollView.smoothScrollTo(8000, 0);
				
			}
		});
		
	}
	
	private void changePathViewColor() {
		for (int i = 0; i < pathLL.getChildCount(); i++) {
			TextView textView = (TextView) pathLL.getChildAt(i);
			// Only crumbs created by addDeptTextView get a tag in this class; separators have none
			// and keep their colour.
			if (textView.getTag() != null) {
				textView.setTextColor(getResources().getColor(R.color.bg_con_dept_path_notcur));
			}
		}
		
	}
	
	/**
	 * The tag holds deptCode, which a click uses as the key into allMap for the current orgType;
	 * the "search" crumb does nothing when clicked.
	 */
	private void addDeptTextView(String deptName,String deptCode){
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setText(deptName);
		textView.setTag(deptCode);
		textView.setTextColor(getResources().getColor(R.color.bg_con_dept_path_cur));
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = v.getTag().toString();
				if (!code.equals("search")) {
					deptAdapter = new ConDeptAdapter(getActivity(), allMap.get(orgType+"").get(code).getCursor(),refreshDataInterface,ConDeptFragment.this.orgId,listView,getScren());
					listView.setAdapter(deptAdapter);
					listView.setOnScrollListener(scrollListener);
					removeOtherViews(v);
				}
			}
		});
		pathLL.addView(textView);
	}
	
	
	/*对框框中的view内容进行移除操作*/
	private void removeOtherViews(View v){
		int count = pathLL.getChildCount();
		boolean bIfExist = false;
		int i = 0;
		for (i = 0; i < count; i++){
			View vv = pathLL.getChildAt(i);
			if (vv == v) {
				bIfExist = true;
				break;
			}
		}
		if (bIfExist && 1 != count) {
			for (int j = count-1; j > i; j--) {
				pathLL.removeViewAt(j);
			}
		}
		if (v!= null) {
			((TextView)v).setTextColor(getResources().getColor(R.color.bg_con_dept_path_cur));
		}
		// Back at the top crumb of a related or shared list, search is not allowed, so the search
		// text is cleared without a query and the path page is shown again.
		if (pathLL.getChildCount() == 1 && viewPager.getCurrentItem() == 1 && orgType != 1) {
			bIfSearch = false;
			searchEditText.setText("");
			topLeftButton.setBackgroundResource(R.drawable.btn_con_dept_top_left_search);
			curState = 0;
			viewPager.setCurrentItem(curState);
		}
	}
	
	/**
	 * Own unit clears everything; related and shared keep index 0, their top-level crumb.
	 */
	private void removeViewsByOrgType(){
		switch (orgType) {
		case 1:
			removeAll();
			break;
		case 2:
		case 3:
			int count = pathLL.getChildCount();
			for (int i = count-1; i > 0; i--) {
				pathLL.removeViewAt(i);
			}
			break;
		}
	}
	
	private void removeLastView(){//删除最后两个
		int count = pathLL.getChildCount();
		// With 5 children, j is 2, so indexes 4 and 3 are removed.
		int j = count-1-2;
		for (int i = count-1; i > j; i--) {
			pathLL.removeViewAt(i);
		}
	}
	
	
	private void removeAll(){
		pathLL.removeAllViews();
	}
	
	private void addSeperateTextView(){
		TextView textView = (TextView) View.inflate(getActivity(), R.layout.con_fragment_dept_path_sign, null);
		pathLL.addView(textView);
	}
	
	/**
	 * Called after orgType changes; it rebuilds the path from scratch and shows that type's top
	 * level, either reusing the cached own-unit cursor or querying the database, then clears the
	 * search text without running a query.
	 */
	private void switchUnitType(){
		Cursor tmp = null;
		Map<String,ConDeptInfo> map = allMap.get(orgType+"");
		removeAll();
		bIfChooseOrgType = true;
		if (map != null && orgType == 1) {    //解决切换类型的时候 只需要一个getorgid的列表查询
			// GetDataAsync saved the own-unit root with the org id as its deptCode, so the cached
			// entry is found under Cache.ORG_ID (orgId may be a related unit opened since).
			orgId = map.get(Cache.ORG_ID).getOrgId();
			addDeptTextView(map.get(orgId).getDeptName(), map.get(orgId).getDeptCode());
			deptAdapter = new ConDeptAdapter(getActivity(), map.get(orgId).getCursor(),refreshDataInterface,orgId,listView,getScren());
			listView.setAdapter(deptAdapter);
			listView.setOnScrollListener(scrollListener);
		}else {
			switch (orgType) {
			case 1:
				// tmp is set only in this case and is closed after the switch.
				tmp = dbHelper.getDataFromUnitAll(orgType+"");
				if (tmp.moveToNext()) {
					String org_id = tmp.getString(tmp.getColumnIndex("org_id"));
					String dept_code = tmp.getString(tmp.getColumnIndex("org_code"));
					String dept_name = tmp.getString(tmp.getColumnIndex("org_name"));
					cursor = dbHelper.queryDataByOrgId(org_id, dept_code, "-1", dept_name,orgType);
				}else {
					Toast.makeText(getActivity(), "通讯录获取失败!", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
			case 3:
				cursor = dbHelper.getOtherUnitData(orgType+"");
				break;
			}
			if (tmp != null) {
				tmp.close();
			}
			// The own-unit crumb uses orgName from GetDataAsync and the tag "oc"; related and
			// shared use fixed labels with tags "2x" and "3x", matching the keys dataSave stores
			// with parent "-1".
			addDeptTextView(orgType==1 ? orgName : orgType == 2 ? "关联单位" : "共享单位",orgType==1 ? "oc" : orgType+"x");
			dataSave(orgType==1 ? "oc" : orgType+"x","-1", orgType==1 ? orgName : orgType == 2 ? "关联单位" : "共享单位","" , cursor);
			deptAdapter = new ConDeptAdapter(getActivity(), cursor,refreshDataInterface,orgId,listView,getScren());
			listView.setAdapter(deptAdapter);
			listView.setOnScrollListener(scrollListener);
		}
		if (searchEditText != null) {
			bIfSearch = false;
			searchEditText.setText("");
		}
	}
	
	/**
	 * Loads the root listing of orgId for the current orgType off the main thread into the shared
	 * cursor field. When the unit row is missing, it falls back to the own unit and flags
	 * bIfDelete, so onPostExecute switches the view back to the own unit.
	 */
	private class GetDataAsync extends AsyncTask<String, Integer, Boolean> {
		String org_id,org_name,par_dept_id;
		boolean bIfDelete = false;
		
		@Override
        protected void onPreExecute() {
			dialog = CustomProgressDialog.show(getActivity(), "","正在获取通讯录,请稍候...",true);
        }
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b ;
			Cursor tmp = null;
			try {
				tmp = dbHelper.getUnitByOrgId(orgId, orgType);
				
			// A count of 0 means no unit row exists for this orgId and orgType.
			if (tmp.getCount() > 0) {
				if (tmp.moveToNext()) {
					org_id = tmp.getString(tmp.getColumnIndex("org_id"));
					par_dept_id = "-1";
					orgName = org_name = tmp.getString(tmp.getColumnIndex("org_name"));
					// An empty deptCode with parent "-1" asks for the unit's root level.
					cursor = dbHelper.queryDataByOrgId(org_id, "", par_dept_id, org_name,orgType);
				}
				tmp.close();
			}else {
				orgId = Cache.ORG_ID;
				orgType = 1;
				bIfDelete = true ;
			}
				// Success is reported even when bIfDelete is set; onPostExecute decides on the
				// fallback.
				b = true;
			} catch (Exception e) {
				b = false;
			} finally {
				if (tmp != null && !tmp.isClosed()) {
					tmp.close();
				}
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					// An empty but non-null cursor changes nothing and shows no toast.
					if (cursor != null && cursor.getCount() > 0) {
						if (!bIfDelete) {
							if (bIfChooseOrgType) {
								removeViewsByOrgType();
							}
							// The root is cached and tagged under org_id, so clicking its crumb
							// finds this entry.
							dataSave(org_id, par_dept_id, org_name, org_id, cursor);
							// For the own unit the path is always cleared so the root becomes the
							// only crumb; other types append after the kept top-level crumb.
							if (orgType == 1) {
								removeViewsByOrgType();
							}
							if (orgType == 1) {
								addDeptTextView(org_name, org_id);
							}else {
								addAllView(org_name, org_id);
							}
				    		deptAdapter = new ConDeptAdapter(getActivity(), cursor,refreshDataInterface,orgId,listView,getScren());
							listView.setAdapter(deptAdapter);
							listView.setOnScrollListener(scrollListener);
						}else {
							unitShowTextView.setText("本单位");
							switchUnitType();
							Toast.makeText(getActivity(), "您所同步的单位已经被管理员删除!", Toast.LENGTH_LONG).show();
						}
					}else if (cursor == null) {
						Toast.makeText(getActivity(), "获取通讯录数据失败!", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(getActivity(), "获取通讯录数据失败!", Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				e.printStackTrace();
				try {
					Toast.makeText(getActivity(), "获取通讯录数据失败!", Toast.LENGTH_LONG).show();
					return ;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}finally{
				// Runs even after the early return in the catch, so the dialog from onPreExecute
				// is always dismissed.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Drives the adapter's lazy loading: touch scrolling calls clearMore, and going idle loads the
	 * visible range, so 20 first and 8 visible load items 20 to 28.
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				deptAdapter.clearMore();
			}
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				deptAdapter.onLazyLoad(mFirstCount,
						mFirstCount + mVisibleCount);
				deptAdapter.setBIfClickFalse();
			}
			if (deptAdapter.isFirstLoad()
					&& scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				deptAdapter.setFirstLoad(false);
			}
			deptAdapter.setScrollState(scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstCount = firstVisibleItem;
			mVisibleCount = visibleItemCount;
		}
	};
	
	/**
	 * Choosing the current type does nothing; otherwise orgType is set before switchUnitType,
	 * which reads it.
	 */
	private OnPopMenuClickListener conUnitChooseListener = new OnPopMenuClickListener() {

		@Override
		public void onClick(View v, Object obj) {
			PopMenu menu = (PopMenu) obj;
			switch (menu.getId()) {
			case 1:
				if (orgType != 1) {
					unitShowTextView.setText("本单位");
					orgType = 1;
					switchUnitType();
				}
				break;
			case 2:   //关联单位
				if (orgType != 2) {
					unitShowTextView.setText("关联单位");
					orgType = 2;
					switchUnitType();
				}
				break;
			case 3:   //共享单位
				if (orgType != 3) {
					unitShowTextView.setText("共享单位");
					orgType = 3;
					switchUnitType();
				}
				break;
			}
		}
		
	};
	
	/**
	 * True when the path holds more than the top crumb, i.e. there is a level to go back to.
	 */
	public boolean bIfExist(){   //是否存在 
		int count = pathLL.getChildCount();
		return count > 1;
	}
	
	/**
	 * count is read before any clearing: with a search crumb (5 children becoming 3), index 2 is
	 * the crumb just restored; with a plain path of 5, index 2 is the previous department crumb.
	 */
	public void backPressed(){
		int count = pathLL.getChildCount();
		if (((TextView)pathLL.getChildAt(count-1)).getText().toString().equals("查询结果")) {
			bIfSearch = false;
			searchEditText.setText("");
		}
		((TextView)pathLL.getChildAt(count-2-1)).performClick();
	}
	
	/**
	 * Returns the display width in pixels, or 225 if reading the activity's display throws.
	 */
	public int getScren(){
		int width = 225;
		try {
			Display d = getActivity().getWindowManager().getDefaultDisplay();
			getActivity().getWindow().getAttributes();
			width = d.getWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}
	
	private ImageChangeInterface topRightImageChangeInterface = new ImageChangeInterface() {
		
		@Override
		public void changeImage() {
			topRightButton.setBackgroundResource(R.drawable.con_fragment_dept_btn_right_normal);
		}
	};
	
	private ImageChangeInterface imageChangeInterface = new ImageChangeInterface() {
		
		@Override
		public void changeImage() {
			unitRL.setBackgroundResource(R.drawable.bg_con_dept_type_normal);
		}
	};
	
	/**
	 * Export clears both selection caches and opens ConDeptSelActivity in export mode; sync is
	 * refused at the top level of related or shared lists; the last option replaces this fragment
	 * with ConNameFragment.
	 */
	private OnPopMenuClickListener topRightClickListener = new OnPopMenuClickListener() {
		
		@Override
		public void onClick(View v, Object obj) {
			PopMenu menu = (PopMenu) obj;
			switch (menu.getId()) {
			case 1:
				Cache.conUnitNewSel.clear();
				Cache.conPersonNewSel.clear();
				Intent intent = new Intent(getActivity(), ConDeptSelActivity.class);
				intent.putExtra("export", true);
				getActivity().startActivity(intent);
				break;
			case 2:
				if (orgType != 1 && pathLL.getChildCount() == 1) {
					Toast.makeText(getActivity(), "请您在具体单位下进行同步操作!", Toast.LENGTH_LONG).show();
				}else {
					// leave the search page before syncing
					if (searchEditText != null && (viewPager != null && viewPager.getCurrentItem() == 1)) {
						// Clicking the top-left button while curState is 1 returns to the path
						// page and hides the keyboard before the sync dialog appears.
						bIfSearch = false;
						topLeftButton.performClick();
					}
					// Empties the unit's time stamp before starting ContactServiceNew for orgId
					// and polling with a fresh tick budget.
					dbHelper.updateTimeStampInUnitAll(orgId,"");
		        	Intent intent2 = new Intent(getActivity(), ContactServiceNew.class);
					intent2.putExtra("org_id", orgId);
					getActivity().startService(intent2);
					dialog = CustomProgressDialog.show(getActivity(), "", "正在同步通讯录,请稍候...",false);
					totalMinutes = Configuration.getPropertyByInt("client.socketout")/1000; 
					handler.postDelayed(runnable, 1000);
				}
				break;
			case 3:   //按姓名排列的通讯录
				getFragmentManager().beginTransaction().replace(R.id.nma_main_linearLayout, new ConNameFragment()).commit();
				break;
			}
		}
	};
	
}
