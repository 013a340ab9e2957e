/*
 * Lists documents to read in a paged grid, with a pending list and a read list to switch between
 * and a keyword search. LoadDataTask fetches one page through DocReadCilent using docType, the
 * search text and the inherited pageNum. Its onPostExecute appends the rows to list, or replaces
 * them when the task was started with -1, and then UpdateUI builds or refreshes the SimpleAdapter
 * and moves pageNum to the NEXT_PAGE value. Scrolling to the last item while idle requests the
 * next page, and loadingNextPage keeps the scroll listener from starting a second load while its
 * own is running. Tapping an item opens a detail screen for a result, and any result calls reload,
 * which starts again from page 1 with the search box cleared.
 */
package com.bribetor.zwnma.activity.docRead;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.DocReadCilent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公文阅读列表
 */
public class ZW_DocReadListActivity extends BaseActivity {

    private GridView listView;
    private LinearLayout searchLayout;
    private LinearLayout listFootLayout;
    private ImageButton searchBtn;
    private EditText searchEt;
    private ImageView searchClearBtn;
    private ImageView showSearchBtn;
    private SimpleAdapter adapter;
    /**
     * Set true by the scroll listener before it starts a page load and cleared in the finally
     * block of onPostExecute, so it resets on success, failure or exception.
     */
    private boolean loadingNextPage = false;

    /**
     * initLayout keeps this value only if it equals Constants.DOC_TYPE_PADDING; otherwise it
     * becomes Constants.DOC_TYPE_SENDED before the first load.
     */
    private String docType = "00D";
    /**
     * Request code for the detail screen; onActivityResult does not check it and reloads for any
     * result.
     */
    private static final int DOC_VIEW = 0;

    /**
     * Backs the adapter directly, so every change to it needs a notifyDataSetChanged call or a new
     * adapter, which UpdateUI and search provide.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    // 客户代理
    private DocReadCilent docReadClient;
    private String title;

    // 列表监听事件
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            try {
                // index is a grid position and matches list, because the adapter is built on list;
                // any exception here is swallowed, so a bad row does nothing.
                Map map = list.get(index);
                String docId = (String) map.get("DOC_ID");
                String docKind = (String) map.get("DOC_KIND");
                String docTitle = (String) map.get("DOC_TITLE");
                String username = (String) map.get("DOC_SENDER");
                String time = (String) map.get("DOC_DATE");
                // Passes the activity's current docType rather than a value from the row, so the
                // tab selected when the item is tapped decides the type.
                open(docId, docKind, docType, docTitle, username, time);
            } catch (Exception e) {
            }
        }
    };

    // 翻页监听事件
    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A next page is requested only when scrolling stops with the last position visible,
            // e.g. with 20 items the last visible position must be 19.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                // A blank pageNextNum means there is no further page; the 0 argument makes the
                // task append rows rather than replace them.
                if (!StringHelper.isBlank(pageNextNum) && !loadingNextPage) {
                    loadingNextPage = true;
                    new LoadDataTask().execute(0);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Phone and pad get different screen layouts, and UpdateUI picks the matching item layout.
        if(!Cache.ISPAD){
        	setContentView(R.layout.zw_docread_phone_list);
        }else{
        	setContentView(R.layout.zw_docread_list);
        }
        // activity is inherited; the home button listener uses it to start MainFragment.
        activity=this;
        docReadClient = new DocReadCilent();
        initLayout();
        new LoadDataTask().execute(0);
    }

    // 初始化页面元素
    private void initLayout() {
        initSearchBar();
        // Highlights the button of the selected tab with the same styling as switchList.
        if(docType.equals(Constants.DOC_TYPE_PADDING)){
			docType = Constants.DOC_TYPE_PADDING;
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.zw_docread_pressed);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.zw_docread_normal);
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
		}else{
			docType = Constants.DOC_TYPE_SENDED;
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.zw_docread_normal);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.zw_docread_pressed);
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
		}
        listView = (GridView) findViewById(R.id.docread_list);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(onScrollListener);
        //标题栏返回按钮
        ImageView btnBack = (ImageView) findViewById(R.id.ivback);
        btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        //标题栏返回首页按钮
        ImageView btnHome = (ImageView) findViewById(R.id.ivhome);
        btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts MainFragment without finishing this screen.
				activity.startActivity(new Intent(activity,MainFragment.class));
			}
		});
    }

    // 更新页面元素
    private void UpdateUI() {
        // On page 1 a new SimpleAdapter is built over list, mapping DOC_TITLE, DOC_SENDER and
        // DOC_DATE to three TextViews; later pages only notify the existing adapter.
        if (pageNum.equals("1")) {
            if(!Cache.ISPAD){
            	String[] from1 = { "DOC_TITLE","DOC_SENDER","DOC_DATE" };
        		int[] to1 = { R.id.tv_title, R.id.tv_sender, R.id.tv_date };
            	adapter = new SimpleAdapter(this, list, R.layout.zw_docread_phone_list_item, from1,
    					to1);
            	listView.setAdapter(adapter);
            }else{
            	String[] from1 = { "DOC_TITLE","DOC_SENDER","DOC_DATE" };
        		int[] to1 = { R.id.tv_title, R.id.tv_sender, R.id.tv_date };
            	adapter = new SimpleAdapter(this, list, R.layout.zw_docread_list_item, from1,
    					to1);
            	listView.setAdapter(adapter);
            }

        } else {
            adapter.notifyDataSetChanged();
        }

        // 处理下次加载
        if (!StringHelper.isBlank(pageNextNum)) {
            // Moves pageNum on so the next LoadDataTask asks for the following page; when
            // NEXT_PAGE is blank, pageNum stays and the scroll listener stops requesting.
            pageNum = pageNextNum;
        }

        // 加载数据是否为空判空提示
        if (list.size() == 0) {
            showToast("暂无数据！", Toast.LENGTH_SHORT);
        }
    }

    // 搜索条初始化
    private void initSearchBar() {
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        searchBtn = (ImageButton) findViewById(R.id.search_image_btn);
        searchEt = (EditText) findViewById(R.id.search_edit);
        searchClearBtn = (ImageView) findViewById(R.id.search_clean);
        showSearchBtn = (ImageView) findViewById(R.id.ivsearch);

        showSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });

        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A keyword that is blank after trimming only moves focus and shows a toast; no
                // request is made.
                if (StringHelper.isBlank(searchEt.getText().toString().trim())) {
                    // 提示
                    searchEt.requestFocus();
                    showToast("请输入查询关键字！", Toast.LENGTH_SHORT);
                } else {
                    // 关闭键盘
                    InputMethodManager im = (InputMethodManager) searchEt.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // 复位操作
                    search();
                }
            }

            // Resets to page 1, empties the grid right away, hides the search bar and loads with
            // -1 so that the result replaces the list; doInBackground then reads the keyword from
            // searchEt.
            private void search() {
                pageNum = "1";
                list.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                searchLayout.setVisibility(View.GONE);
                new LoadDataTask().execute(-1);
            }
        });

        searchClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空输入框的内容
                searchEt.setText("");
            }
        });

        findViewById(R.id.btn_start_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start-search button acts exactly like the search icon, including its
                // blank-keyword check.
                searchBtn.performClick();
            }
        });
    }

    
    // 初始化标题
    private void initTitle() {
        // Sets the top bar title from docType: pending when it equals DOC_TYPE_PADDING, read
        // otherwise.
        if (docType.equals(Constants.DOC_TYPE_PADDING)) {
            title = "待阅公文";
        } else {
            title = "已阅公文";
        }
        initTopBar(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code or data, which also clears any search keyword.
        reload();
    }

    /**
     * 重新加载公文列表
     */
    private void reload() {
        // Clearing the text first means doInBackground sends no keyword; with -1 the current rows
        // stay until the new page arrives and replaces them.
        searchEt.setText("");
        pageNum = "1";
        new LoadDataTask().execute(-1);
    }

    /**
     * 打开公文阅读页面
     */
    private void open(String docId, String docKind, String docType, String docTitle, String username, String time) {
        intent = new Intent();
        intent.putExtra("docId", docId);
        intent.putExtra("docKind", docKind);
        intent.putExtra("docType", docType);
        intent.putExtra("docTitle", docTitle);
        intent.putExtra("username", username);
        intent.putExtra("time", time);
        // The detail screen opened here is ZW_DocReadViewActivity, started for a result with
        // request code DOC_VIEW.
        intent.setClass(this, ZW_DocReadViewActivity.class);
        startActivityForResult(intent, DOC_VIEW);
    }

    /**
     * 按钮事件
     * 
     * @param v
     */
    public void forClick(View v) {
        switch (v.getId()) {
            
        case R.id.btn_padding:
			// 待阅公文
        	switchList(1);
			break;
		case R.id.btn_sended:
			// 已阅公文
        	switchList(2);
			break;
		case R.id.btn_reload:
            reload();
            break;
        }
    }

	/**
	 * 1 selects the pending tab and 2 the read tab; any other value leaves docType and the styling
	 * as they are but still reloads.
	 */
	private void switchList(int state) {
		switch (state) {
		case 1:
			docType = Constants.DOC_TYPE_PADDING;
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.zw_docread_pressed);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.zw_docread_normal);
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
			break;
		case 2:
			docType = Constants.DOC_TYPE_SENDED;
			findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.zw_docread_normal);
			findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.zw_docread_pressed);
			((Button)findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
			((Button)findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
		reload();
	}

    /**
     * 加载数据线程
     */
    private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean> {

        private String msg = "";
        /**
         * True when the task was started with -1, meaning the fetched rows replace list instead of
         * being appended.
         */
        private boolean replace;
        /**
         * Filled in doInBackground and added to list in onPostExecute, so list is only changed on
         * the main thread.
         */
        private List<? extends Map<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only page-1 loads show the dialog; next-page loads started by scrolling run without
            // it.
            if (pageNum.equals("1")) {
                progressDialog = CustomProgressDialog.show(ZW_DocReadListActivity.this, "", "数据加载中,请稍候...", true);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // The request carries the current tab, the search box text and the page number as
                // they are when the task runs.
                resInfo = docReadClient.getList(docType, searchEt.getText().toString(), pageNum);
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    replace = params[0] == -1;
                    // NEXT_PAGE goes into the inherited pageNextNum, which the scroll listener and
                    // UpdateUI both read.
                    pageNextNum = resInfo.getString("NEXT_PAGE");
                    rows = resInfo.getList("DOCREAD_LIST");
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
                if (result) {
                    if (replace) {
                        list.clear();
                    }
                    // Rows are appended after the optional clear, e.g. a second page of 20 on 20
                    // existing rows gives 40.
                    list.addAll(rows);
                    UpdateUI();
                } else {
                    showToast(msg, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage(), Toast.LENGTH_SHORT);
            } finally {
                loadingNextPage = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

    }
}
