/*
 * Shows a paged, searchable list of experience applications and opens the detail screen for a
 * tapped row. Tab buttons, the search panel and activity results all call `updateUI` or
 * `startSearch`, which reset the paging state and start `getListAsync`. That task fetches page
 * `pageNum` for `listType` and `searchTitle` through `ExperienceClient` and appends the rows to
 * the shared `list`. On the first page it builds the adapter, the footer and the listeners.
 * Reaching the bottom, or selecting the footer, calls `loadRemnantListItem`, which starts further
 * fetches until `NEXT_PAGE` comes back empty. `pageLoading` keeps those fetches from overlapping.
 */
package com.bribetor.zwnma.activity.experience;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.ExperienceListAdapter;
import com.bribetor.zwnma.client.ExperienceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperienceListActivity extends BaseActivity {

	private Button noAcceptButton;
	private Button acceptButton;
	private Button searchButton;
	private Button addButton;
	private ListView listView;
	private String msg;
	private ImageView searchClearImageView;
	private ImageButton searchStartImageButton;
	private EditText searchEditText; // 查询关键字
	private String searchTitle = ""; // 查询文字
	private String listType = "00A";  //00A未受理 00B已受理
	private ImageView searchStartImageView;
	private LinearLayout searchLL;
	private ExperienceListAdapter adapter;
	private ExperienceClient client = new ExperienceClient();
	/**
	 * Counts fetches since the last reset; 0 means the next fetch is the first page, which shows
	 * the progress dialog and builds the adapter and footer.
	 */
	private int TOTAL_PAGE = 0;
	/**
	 * Set in `loadRemnantListItem` and cleared in `onPostExecute`'s finally block, so at most one
	 * next-page fetch runs at a time.
	 */
	private boolean pageLoading = false;
	/**
	 * The adapter's backing rows; it is cleared and appended in place so the adapter built on the
	 * first page keeps seeing the current data.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experience_list);
		activity = this;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initTopBar("");

		noAcceptButton = (Button) findViewById(R.id.experience_list_top_panel_no_accept);
		noAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listType = "00A";
				updateUI();
			}
		});

		acceptButton = (Button) findViewById(R.id.experience_list_top_panel_accept);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listType = "00B";
				updateUI();
			}
		});

		searchLL = (LinearLayout)findViewById(R.id.experience_list_search);
		
		searchButton = (Button) findViewById(R.id.top_btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only between GONE and VISIBLE; any other visibility is left unchanged.
				if (searchLL.getVisibility() == View.GONE) {
					searchLL.setVisibility(View.VISIBLE);
				} else if (searchLL.getVisibility() == View.VISIBLE) {
					searchLL.setVisibility(View.GONE);
				}
			}
		});
		
		searchStartImageButton = (ImageButton) this.findViewById(R.id.search_image_btn);
		searchStartImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A keyword that is blank after trimming shows a toast and starts no fetch.
				if (StringHelper.isBlank(searchEditText.getText().toString().trim())) {
					showToast("请输入查询条件!",2000);
					return;
				}
				startSearch();
			}
		});

		searchStartImageView = (ImageView) this.findViewById(R.id.btn_start_search);
		searchStartImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (StringHelper.isBlank(searchEditText.getText().toString().trim())) {
							showToast("请输入查询条件!",2000);
							return;
						}
						startSearch();
					}
				});
		
		searchClearImageView = (ImageView) this.findViewById(R.id.search_clean);
		searchClearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text does not refetch; `searchTitle` keeps its value until the next
				// search or tab switch.
				searchEditText.setText("");
			}
		});
		
		searchEditText = (EditText) this.findViewById(R.id.search_edit);
		searchEditText.setHint("单位名称,客户、客户经理姓名");

		listView  = (ListView) this.findViewById(R.id.new_listview);
		
		addButton = (Button) findViewById(R.id.experience_list_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, ExperienceAddActivity.class);
				intent.putExtra("b", true);
				startActivityForResult(intent, 7788520);
				finish();
			}
		});
		

		updateUI();
	}

	/**
	 * Restarts paging from page 1 with the typed keyword while keeping the current tab and leaving
	 * the search panel open.
	 */
	private void startSearch(){
		searchTitle = searchEditText.getText().toString().trim();
		TOTAL_PAGE = 0;
		pageNextNum = "1";
		pageNum = "1";
		// The list is emptied and the adapter notified before the fetch, so old rows disappear
		// while the new first page loads.
		list.clear();
		if(adapter !=null)adapter.notifyDataSetChanged();
		if(listView != null){
			// The footer is removed so that `updateViews` adds it again only if the new first page
			// reports a next page.
			if(listView.getFooterViewsCount() > 0){
				listView.removeFooterView(list_footer);
			}
		}
		new getListAsync().execute("");
		 
		 InputMethodManager im = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		 im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	/**
	 * 切换按钮
	 */
	private void updateUI(){
		// Styles the selected tab; any other `listType` leaves both buttons as they are.
		if(listType.equals("00A")){
			noAcceptButton.setBackgroundResource(R.drawable.bg_top_btn_two_left_pressed);
			noAcceptButton.setTextColor(getResources().getColor(R.color.option_text_color));
			acceptButton.setBackgroundResource(R.drawable.bg_top_btn_two_right_normal);
			acceptButton.setTextColor(getResources().getColor(R.color.white));
		}else if(listType.equals("00B")){
			noAcceptButton.setBackgroundResource(R.drawable.bg_top_btn_two_left_normal);
			noAcceptButton.setTextColor(getResources().getColor(R.color.white));
			acceptButton.setBackgroundResource(R.drawable.bg_top_btn_two_right_pressed);
			acceptButton.setTextColor(getResources().getColor(R.color.option_text_color));
		}
		
		// Switching tabs also hides and clears the search, so the new list is unfiltered.
		searchLL.setVisibility(View.GONE);
		searchEditText.setText("");
		TOTAL_PAGE = 0;
		pageNextNum = "1";
		searchTitle = "";
		pageNum = "1";
		list.clear();
		if(adapter !=null)adapter.notifyDataSetChanged();
		if(listView != null){
			if(listView.getFooterViewsCount() > 0){
				listView.removeFooterView(list_footer);
			}
		}
		new getListAsync().execute("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with the matching request code reloads the list.
		if(resultCode == RESULT_OK){
			if(requestCode == 7788250){
				updateUI();
			}
		}
	}

	/**
	 * 更新界面的listview
	 */
	private void updateViews(){
		// A footer is needed only while `pageNextNum` is non-empty. It is inflated once and
		// reused, and the count check keeps it from being added twice.
		if(!"".equals(pageNextNum)){
			if(list_footer == null){
				list_footer = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.list_footer, null);	
			}
			// `loading` is the footer's spinner; it is non-null only after this runs, and
			// `loadRemnantListItem` depends on that.
			loading = (LinearLayout)list_footer.findViewById(R.id.loading);
			if(listView != null){
				if(listView.getFooterViewsCount() == 0){
					listView.addFooterView(list_footer);
				}
			}
		}
	}
	
	/**
	 * 加载下一页数据
	 */
	private void loadRemnantListItem(){
		// Does nothing while a fetch is in flight or before a footer exists; when no next page
		// remains, it drops the footer instead.
		if(loading !=null && !pageLoading){
			if(!"".equals(pageNextNum)){
				pageLoading = true;
				loading.setVisibility(View.VISIBLE);
				new getListAsync().execute("");
			}else{
				if(list_footer != null)
				listView.removeFooterView(list_footer);
			}
		}
	}
	/**
	 * 异步获取数据
	 */
	private class getListAsync extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Only the first page shows the blocking dialog; later pages rely on the footer
			// spinner.
			if(TOTAL_PAGE == 0){
				progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Incremented before the request, so the first fetch sees 1 in `onPostExecute` even
			// when it fails.
			TOTAL_PAGE = TOTAL_PAGE + 1;
			// Cleared so an error from an earlier fetch is not shown for this one.
			msg = null;
			try {
				resInfo = client.getListData(listType,searchTitle,pageNum);
				if(resInfo != null){
					// A success code of 0 is the only result treated as success; a null response
					// also ends in false.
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
				if(!result){
					// Error message priority: the exception message first, then the server's
					// message, then a generic text.
					if(StringHelper.isNotBlank(msg)){
						showToast(msg,2000);
					}else if(resInfo != null
							&& StringHelper.isNotBlank(resInfo.getMsg())){
						showToast(resInfo.getMsg(),2000);
					}else{
						showToast("获取数据失败!",2000);
					}
				}else{
					
					//加载数据
					List<Map<String,String>> listResult = resInfo.getList("EXPERINCE_APPLAY_LIST");
					// An empty `NEXT_PAGE` marks the last page and stops further loading.
					pageNextNum = resInfo.getString("NEXT_PAGE");
					if(TOTAL_PAGE == 1){
						if(listView == null){
							listView = (ListView) ExperienceListActivity.this.findViewById(R.id.new_listview);
						}
						updateViews();
					}
					
					
					// A null page, or an empty first page, shows a tab-specific or search-specific
					// toast and drops the footer. An empty later page falls to the else branch,
					// adds nothing and still advances `pageNum`.
					if(listResult == null || (listResult.size() == 0 && pageNum.equals("1"))){
						String toast = "";
						if(StringHelper.isNotBlank(searchTitle)){
							toast="无查询结果";
						}else{
							if(listType.equals("00A")){
								toast="未受理列表无数据";
							}else if(listType.equals("00B")){
								toast="已受理列表无数据";
							}
						}
						
						showToast(toast,2000);
						listView.removeFooterView(list_footer);
					}else{
						// Advances the page to request next; for example, "1" becomes "2".
						pageNum = String.valueOf(Integer.parseInt(pageNum) + 1);
						
						for (Map<String, String> resMap : listResult) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("EXPERINCE_APPLAY_ID", resMap.get("EXPERINCE_APPLAY_ID") == null ? "" : resMap.get("EXPERINCE_APPLAY_ID").toString());
							map.put("ACCEPT_USER_PHON", resMap.get("ACCEPT_USER_PHON") == null ? "" : resMap.get("ACCEPT_USER_PHON").toString());
							map.put("ORG_NAME", resMap.get("ORG_NAME") == null ? "" : resMap.get("ORG_NAME").toString());
							// Drops the last three characters of `CREATE_TIME`; a 19-character
							// value keeps its first 16. A value shorter than 3 characters throws,
							// and the catch below turns that into the generic toast.
							map.put("CREATE_TIME", resMap.get("CREATE_TIME") == null ? "" : resMap.get("CREATE_TIME").toString().substring(0, resMap.get("CREATE_TIME").toString().length()-3));
							map.put("RESPONSIBLE_USER_NAME", resMap.get("RESPONSIBLE_USER_NAME") == null ? "" : resMap.get("RESPONSIBLE_USER_NAME").toString());
							// Four spaces are prefixed even when the phone is missing.
							map.put("RESPONSIBLE_USER_PHONE","    " + (resMap.get("RESPONSIBLE_USER_PHONE") == null ? "" : resMap.get("RESPONSIBLE_USER_PHONE").toString()));
							list.add(map);
						}
						if(TOTAL_PAGE == 1){
							adapter = new ExperienceListAdapter(activity,list);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						
						//添加事件
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								if(arg1 != list_footer){
									Map<String, String> map = list.get(arg2);
									
									intent = new Intent(activity, ExperienceViewActivity.class);
									intent.putExtra("EXPERINCE_APPLAY_ID", map.get("EXPERINCE_APPLAY_ID").toString());
									intent.putExtra("listType", listType);
									startActivity(intent);
								}
							}
						});
						
						listView.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// When scrolling stops with the last item visible, the next page
								// is requested; while the footer is attached, that last item is
								// the footer.
								if(scrollState == SCROLL_STATE_IDLE){
									if(view.getLastVisiblePosition() == view.getCount() - 1){
										loadRemnantListItem();
									}
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
							}
						});
						
						listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// Selecting the footer without a touch scroll also loads the next
								// page.
								if(list_footer == arg1){
									loadRemnantListItem();
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				showToast("获取数据失败!",2000);
			}finally{
				// Runs on every outcome, so the dialog always closes and paging is unblocked even
				// after an error.
				if(progressDialog != null)progressDialog.dismiss();
				pageLoading = false;
			}
		}
	}
}
