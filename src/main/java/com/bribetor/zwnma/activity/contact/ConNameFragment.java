/*
 * Shows the contacts of the organisation in Cache.ORG_ID from a local database as an
 * alphabetically indexed list, filters them as the user types, and offers export and sync from a
 * popup menu. onCreate opens the database helper, and onCreateView wires the views and starts
 * GetUserDataAsync, which queries with an empty filter. Both that task and the search watcher turn
 * the cursor rows into ContactBeans with no repeated id and bind them through setAdapter. Sync
 * starts ContactServiceNew, then runnable polls the database once a second and posts a code to
 * handler, which either polls again or dismisses the dialog and reloads.
 */
package com.bribetor.zwnma.activity.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.bribetor.util.QuickAlphabeticBar;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mission.ImageChangeInterface;
import com.bribetor.zwnma.adapter.ConNameAdapter;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ContactBean;
import com.bribetor.zwnma.service.ContactServiceNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人按姓名搜索
 */
public class ConNameFragment extends Fragment {

	private ListView personList;
	private ConNameAdapter adapter;
	private QuickAlphabeticBar alpha;
	private LinearLayout searchLL;
	private EditText searchText;
	private ImageView searchClear;
	private Button topRightButton;
	private Button topLeftButton;
	private List<ContactBean> list;
	private RelativeLayout btnLayout;
	private TextView unitBtn;
	private ContactDbHelperNew dbHelper;
	private CustomProgressDialog dialog;
	private Cursor cursor;
	
	private Map<String, ContactBean> contactIdMap = null;
	/**
	 * Poll budget in seconds, counted down once per sync poll; e.g. a client.socketout of 30000
	 * gives 30, so about 30 one-second polls before the timeout code 3.
	 */
	private int totalMinutes = Configuration.getPropertyByInt("client.socketout") / 1000;//总时长（毫秒转秒）
	/**
	 * Index of the first visible row and the number of visible rows, kept by onScroll so the idle
	 * state can lazy-load exactly that range.
	 */
	private int  mFirstCount = 0, mVisibleCount = 0;
	
	/**
	 * Set to false by sync just before it clears the search text, so the resulting
	 * afterTextChanged resets it and closes the search bar.
	 */
	private boolean bIfSearch = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened here once; onResume and runnable reopen it if it has been closed.
		dbHelper = new ContactDbHelperNew(getActivity());
		dbHelper.open();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.con_fragment_name, null);
		personList = (ListView) view.findViewById(R.id.acbuwa_list);
		alpha = (QuickAlphabeticBar) view.findViewById(R.id.fast_scroller);
		searchLL = (LinearLayout) view.findViewById(R.id.acbuwa_middlebar);
		
		topLeftButton = (Button) view.findViewById(R.id.con_fragment_name_btn_left);
		topLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the search bar, and is reused through performClick to close it after a
				// sync clears the search.
				if(searchLL.getVisibility() == View.GONE){
					searchLL.setVisibility(View.VISIBLE);
				}else{
					searchLL.setVisibility(View.GONE);
				}
			}
		});
		
		topRightButton = (Button) view.findViewById(R.id.con_fragment_name_btn_right);
		topRightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1,"导出",R.drawable.img_pop_menu_export));
				ls.add(new PopMenu(2,"同步",R.drawable.img_pop_menu_sync));
				// Menu ids 1 and 2 are the cases matched in topRightClickListener.
				PopMenuWindow popMenuWindow = new PopMenuWindow(v,ls,topRightClickListener,"right",topRightImageChangeInterface);
				popMenuWindow.showPopDownMenu(-50, 0);
				// Pressed background stays until the popup calls
				// topRightImageChangeInterface.changeImage.
				topRightButton.setBackgroundResource(R.drawable.con_fragment_dept_btn_right_pressed);
			}
		});
		
		searchText = (EditText) view.findViewById(R.id.search_edit);
		searchClear = (ImageButton) view.findViewById(R.id.con_fragment_name_search_clear);
		searchText.setHint("搜索通讯录");
		searchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which reloads with an empty filter
				// like the initial load.
				searchText.setText("");
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(bIfSearch){
					@SuppressWarnings("unused")
					String str = s.toString();
					
				}else{
					bIfSearch = true;
					// Only closes the bar if it is open, since performClick toggles it.
					if (searchLL.getVisibility() == View.VISIBLE) {
						topLeftButton.performClick();
					}
				}
				// The previous search cursor is closed before it is replaced, so each keystroke
				// leaves at most one open.
				if (cursor != null) {
					cursor.close();
				}
				// Runs synchronously on the UI thread on every text change.
				cursor = dbHelper.queryUserDataByOrgId(Cache.ORG_ID, s.toString());
				// With no rows an empty list is still bound, so stale results disappear.
				if (cursor == null || cursor.getCount() <= 0) {
					list = new ArrayList<ContactBean>();
					setAdapter(list);
					return;
				}
				contactIdMap = new HashMap<String, ContactBean>();
				list = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				for( int index=0;index < cursor.getCount();index++ ){
					cursor.moveToPosition(index);
					
					String userId = cursor.getString(cursor.getColumnIndex("id"));
					String name   = cursor.getString(cursor.getColumnIndex("name"));
					// Stored columns size and code hold the phone number and photo URL.
					String number   = cursor.getString(cursor.getColumnIndex("size"));
					String photoId  = cursor.getString(cursor.getColumnIndex("code"));
					String sortkey = cursor.getString(cursor.getColumnIndex("sortkey"));
					String otherNum = cursor.getString(cursor.getColumnIndex("other_num"));
					
					// ContactBean有同样的就不再添加到队列
					if (!contactIdMap.containsKey(userId)) {
						// First row wins per id; e.g. rows with ids A, A, B give two beans, A from
						// the first row.
						ContactBean cb = new ContactBean();
						cb.setUserId(userId);
						cb.setDisplayName(name);
						cb.setPhoneNum(number);
						cb.setPhotoUrl(photoId);
						cb.setSortKey(sortkey);
						cb.setOtherNum(otherNum);
						list.add(cb);
						contactIdMap.put(userId, cb);
					}
				}
				if(list.size() > 0){
					setAdapter(list);
				}
			}
		});

		// Initial load with an empty filter; results arrive in onPostExecute.
		new GetUserDataAsync().execute("");
		return view;
	}

	@Override
	public void onDestroy() {
		// Drops pending polls and messages so runnable and handler stop running after the fragment
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dbHelper == null) {
			dbHelper = new ContactDbHelperNew(getActivity());
		}
		if(!dbHelper.bIfDBOpen()){
			dbHelper.open();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	private void setAdapter(List<ContactBean> list) {
		// A new adapter is built on every reload, given the screen width from getScren.
		adapter = new ConNameAdapter(getActivity(), list, alpha, personList, getScren());
		personList.setAdapter(adapter);
		personList.setOnScrollListener(scrollListener);
		
		// The alphabet bar is re-linked to the list each time the adapter changes.
		alpha.init(getActivity());
		alpha.setListView(personList);
		alpha.setHight(alpha.getHeight());
		alpha.setVisibility(View.VISIBLE);
		
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unused")
				ContactBean cb =  (ContactBean) adapter.getItem(position);
			}
		});
	}

	/**
	 * Returns the default display width in pixels, or 225 if any call throws, such as when no
	 * activity is attached.
	 */
	public int getScren() {
		try {
			Display display =getActivity().getWindowManager().getDefaultDisplay();
			getActivity().getWindow().getAttributes();
			return display.getWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 225;
	}

	private OnPopMenuClickListener topRightClickListener = new OnPopMenuClickListener(){
		@Override
		public void onClick(View menuView, Object arg0) {
			PopMenu popMenu = (PopMenu)arg0;
			switch (popMenu.getId()) {
				case 1:// 导出
					// Both selection caches are emptied so the export screen opens with nothing
					// selected.
					Cache.conUnitNewSel.clear();
					Cache.conPersonNewSel.clear();
					Intent intent = new Intent(ConNameFragment.this.getActivity(),ConNameSelActivity.class);
					startActivity(intent);
					break;
				case 2:{// 同步
					//开启服务
					Intent intent2 = new Intent(ConNameFragment.this.getActivity(),ContactServiceNew.class);
					intent2.putExtra("org_id", Cache.ORG_ID);
					getActivity().startService(intent2);
					dialog = CustomProgressDialog.show(getActivity(),"", "正在同步通讯录,请稍候...", false);
					// Resets the poll budget for each new sync.
					totalMinutes = Configuration.getPropertyByInt("client.socketout") / 1000;
					
					//如果搜索框有值则修改标志
					if(!TextUtils.isEmpty(searchText.getText().toString().trim())){
						// Clearing the text triggers afterTextChanged; the false flag tells it
						// this came from sync, not the user.
						bIfSearch = false;
						searchText.setText("");
					}
					//延迟一秒再查询数据库是否同步完毕
					handler.postDelayed(runnable, 1000);
					break;
				}
				default:
					break;
			}
		}
	};
	/**
	 * Restores the right button's normal background when the popup calls back.
	 */
	private ImageChangeInterface topRightImageChangeInterface = new ImageChangeInterface(){
		@Override
		public void changeImage() {
			topRightButton.setBackgroundResource(R.drawable.con_fragment_dept_btn_right_normal);
		}
	};
	
	//监听ListView中滚动
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Only records the range; loading waits for the idle state.
			mFirstCount = firstVisibleItem;
			mVisibleCount = visibleItemCount;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// A finger drag clears the adapter's extra state before scrolling.
				adapter.clearMore();
			} 
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Loads only the visible rows; e.g. first 10 and 8 visible gives the range 10 to
				// 18.
				adapter.onLazyLoad(mFirstCount, mVisibleCount + mFirstCount);
				adapter.setFirstLoad(true);
				adapter.setBIfClickFalse();
			} 
			// A drag after an idle load turns the first-load flag back off.
			if(adapter.isFirstLoad()&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				adapter.setFirstLoad(false);
			}
			adapter.setScrollState(scrollState);
		}
	};
	
	//同步结果响应
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes come from runnable: 0 still pending, 1 sync failed, 2 sync done, 3 poll budget
			// used up.
			switch (msg.what) {
				case 0:
					// Schedules the next one-second poll.
					handler.postDelayed(runnable, 1000);
					break;
				case 1:
					if(dialog != null){
						dialog.dismiss();
					}
					Toast.makeText(ConNameFragment.this.getActivity(), "通讯录同步失败!",Toast.LENGTH_LONG).show();
					// After a failure the list is still reloaded if the database already holds
					// data for this organisation.
					if(dbHelper.bIfHasDeptAndPersonByOrgId(Cache.ORG_ID)){
						new GetUserDataAsync().execute("");//若已有通讯录数据则显示
					}
					break;

				case 2:
					if(dialog != null){
						dialog.dismiss();
					}
					new GetUserDataAsync().execute("");//通讯录同步成功显示数据
					break;
					
				case 3:
					if(dialog != null){
						dialog.dismiss();
					}
					Toast.makeText(ConNameFragment.this.getActivity(), "连接超时,通讯录同步失败!",Toast.LENGTH_LONG).show();
					if(dbHelper.bIfHasDeptAndPersonByOrgId(Cache.ORG_ID)){
						new GetUserDataAsync().execute("");//若已有通讯录数据则显示
					}
					break;
					
				default:
					break;
			}
		}
	};
	
	Runnable runnable = new Runnable() {   
        @Override   
        public void run() {
        	// Message.what defaults to 0, so a result other than those below also means poll
        	// again.
        	Message msg = new Message();
        	if(dbHelper == null){
				dbHelper = new ContactDbHelperNew(ConNameFragment.this.getActivity());
			}
        	if(!dbHelper.bIfDBOpen()){
        		dbHelper.open();
        	}
        	// Empty string means still pending, "false" failed and "true" finished, as handled
        	// below.
        	String str = dbHelper.ifNeedSync(Cache.ORG_ID);
        	totalMinutes--;
			// The timeout check comes first, so an exhausted budget wins over any sync result.
			if(totalMinutes < 1){
				msg.what = 3;
			}else if(str.equals("")){
				msg.what = 0;
			}else if(str.equals("false")){
				msg.what = 1;
			}else if(str.equals("true")){
				msg.what = 2;
			}
        	handler.sendMessage(msg);
        }   
    };
    
    //查询数据库
    private class GetUserDataAsync extends AsyncTask<String, Integer, Boolean> {
    	/**
    	 * Empty filter passed to the query.
    	 */
    	String userId = "";
    	/**
    	 * Separate from the fragment's cursor field, so the search watcher never closes this one.
    	 */
    	Cursor cursor;
    	@Override
    	protected void onPreExecute(){
    		// Stored in the shared dialog field, which onPostExecute dismisses in its finally
    		// block.
    		dialog = CustomProgressDialog.show(getActivity(),"", "正在获取通讯录,请稍候...", true);
    	}
		
    	@Override
    	protected Boolean doInBackground(String... params) {
    		Boolean flag = false;
    		try {
    			//查询通讯录数据库
    			cursor = dbHelper.queryUserDataByOrgId(Cache.ORG_ID,userId);
				// Only a thrown exception marks failure; a null cursor is handled in
				// onPostExecute.
				flag = true;
			} catch (Exception e) {
				flag = false;
			}
			return flag;
		}

    	@Override
    	protected void onPostExecute(Boolean result) {
    		try {
    			// The finally block still dismisses the dialog on this early return.
    			if( !result ){
    				Toast.makeText(getActivity(), "获取通讯录数据失败!", Toast.LENGTH_LONG).show();
    				return;
    			}
    			// A null cursor shows the error, while an empty one returns silently and keeps the
    			// current list.
    			if (cursor == null || cursor.getCount() <= 0) {
    				if(cursor == null){
    					Toast.makeText(getActivity(), "获取通讯录数据失败!", Toast.LENGTH_LONG).show();
        			}
    				return;
    			}
    			// Same row-to-bean mapping and id check as the search watcher.
    			contactIdMap = new HashMap<String, ContactBean>();
    			list = new ArrayList<ContactBean>();
    			//遍历查询结果
				cursor.moveToFirst();
				for( int index=0;index < cursor.getCount();index++ ){
					cursor.moveToPosition(index);
					
					String userId = cursor.getString(cursor.getColumnIndex("id"));
					String name   = cursor.getString(cursor.getColumnIndex("name"));
					String number   = cursor.getString(cursor.getColumnIndex("size"));
					String photoId  = cursor.getString(cursor.getColumnIndex("code"));
					String sortkey = cursor.getString(cursor.getColumnIndex("sortkey"));
					String otherNum = cursor.getString(cursor.getColumnIndex("other_num"));
					
					// ContactBean有同样的就不再添加到队列
					if (!contactIdMap.containsKey(userId)) {
						ContactBean cb = new ContactBean();
						cb.setUserId(userId);
						cb.setDisplayName(name);
						cb.setPhoneNum(number);
						cb.setPhotoUrl(photoId);
						cb.setSortKey(sortkey);
						cb.setOtherNum(otherNum);
						list.add(cb);
						contactIdMap.put(userId, cb);
					}
				}
				if(list.size() > 0){
					setAdapter(list);
				}
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(getActivity(), "获取通讯录数据失败!", Toast.LENGTH_LONG).show();
    			return ;
    		}finally{
    			// Runs on every path, including the early returns and the exception handler.
    			if(dialog != null){
    				dialog.dismiss();
    			}
    		}
    	}
    }

	/**
	 * Shows a three-item unit menu below the clicked view and sets the pressed background on
	 * btnLayout.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			List<PopMenu> ls = new ArrayList<PopMenu>();
			ls.add(new PopMenu(1,"本单位",R.drawable.icon_ecp_unit_person));
			ls.add(new PopMenu(2,"共享单位",R.drawable.icon_ecp_unit_person));
			ls.add(new PopMenu(3,"关联单位",R.drawable.icon_ecp_unit_person));
			PopMenuWindow popMenuWindow = new PopMenuWindow(v,ls,onMenuClickListener,"center",imageChangeInterface);
			popMenuWindow.showPopDownMenu(-50, 0);
			btnLayout.setBackgroundResource(R.drawable.bg_con_dept_type_up);
		}
	};
	private ImageChangeInterface imageChangeInterface = new ImageChangeInterface(){
		@Override
		public void changeImage() {
			// Restores btnLayout's normal background when the unit popup calls back.
			btnLayout.setBackgroundResource(R.drawable.bg_con_dept_type_normal);
		}
	};
	private OnPopMenuClickListener onMenuClickListener = new OnPopMenuClickListener(){
			@Override
			public void onClick(View arg0, Object arg1) {
				PopMenu pm = (PopMenu)arg1;
				// The label shown in unitBtn follows the menu id chosen; other ids leave it
				// unchanged.
				switch(pm.getId()){
					case 1:
						unitBtn.setText("本单位");
						break;
					case 2:
						unitBtn.setText("共享单位");
						break;
					case 3:
						unitBtn.setText("关联单位");
						break;
					default:
						break;
			}
		}
	};
}
