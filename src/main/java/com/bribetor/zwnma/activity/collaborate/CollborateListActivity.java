/*
 * Shows one template's collaboration documents as a paged list, switchable between the pending,
 * handled and finished tabs, with an optional keyword search. Every load goes through
 * LoadDataTask: it calls CollborateClient.getList with the template kind, the tab, the search text
 * and pageNum, then appends the rows to the shared list or replaces it. updateUI then binds the
 * rows and moves pageNum on to the server's next-page value. Tapping a form row opens a deal or
 * view screen, and a pending document that returns RESULT_OK triggers a reload. On exit, the
 * static flags decide whether CollborateMainActivity is recreated.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Constants;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.client.CollborateClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollborateListActivity extends BaseActivity{

    private CollborateClient client;
    private String docKind; //模板种类
    /**
     * Set from the DOC_TYPE value of each successful response; add() opens the add screen only
     * when it equals "frm".
     */
    private String isAddCollborate;
    private String docType; //单据种类：待办、已办、已办结
    private String title;
    /**
     * Set from NEW_RIGHT of the latest response; updateUI hides the add button when it is "no".
     */
    private String docRight;//是否可以新增
    private boolean bIfFresh;//首页跳转过来的时候添加一个标记为区分，否就刷新主界面
    /**
     * Backing data for the SimpleAdapter, so it is mutated in place (clear/addAll) and never
     * replaced; each map is one row keyed by DOC_TITLE, DOC_ID, TASK_ID, DOC_EXT and the other
     * fields.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private TextView titleNameView;
    private ImageView homeImageView;
    private ImageView backImageView;
    private ImageView showSearchBtn;
    private Button backButton;
    private Button addButton;
    private LinearLayout searchLayout;//搜索栏
    private ImageButton searchBtn;//搜索按钮
    private ImageView searchClearBtn;//搜索时清空EditText按钮
    private EditText searchEt;//搜索框
    /**
     * Footer row shown while more pages exist; it is added and removed only through the
     * footer-count checks, so it is never attached twice.
     */
    private LinearLayout listFootLayout;
    /**
     * Created when page "1" is bound and reused for later pages; stays null until the first
     * successful load.
     */
    private SimpleAdapter adapter;
    private List tmp;
    /**
     * True from onPreExecute until onPostExecute's finally block; the scroll listener checks it so
     * a second page request cannot start while one is running.
     */
    private boolean loading;
    /**
     * Points at the live instance from initLayout until the user leaves through back or the back
     * icon, which set it to null.
     */
    public static Activity COL_LIST_ACTIVITY = null;
    /**是否刷新，刷新则返回时重新打开主界面*/
    public static boolean B_IF_FRESH = false;
    /**
     * Needs a non-blank DOCUMENT_TEM_TYPE extra; a blank DOC_TYPE defaults to the pending tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zw_collaborate_list);

        docKind = getIntent().getStringExtra("DOCUMENT_TEM_TYPE");
        docType = StringHelper.isBlank(getIntent().getStringExtra("DOC_TYPE")) ? Constants.DOC_TYPE_PADDING : getIntent().getStringExtra("DOC_TYPE");
        // Set when the caller asks for the main screen to be recreated on exit; it is ORed with
        // the static B_IF_FRESH.
        bIfFresh = getIntent().getBooleanExtra("bIfFresh", false);
        // finish() does not return from onCreate, so return right after it.
        if (StringHelper.isBlank(docKind)) {
            showToast("参数传递错误！", 0);
            finish();
            return;
        }

        // The first load uses flag 0 (append); the list is still empty, so the effect is the same
        // as a fresh load.
        client = new CollborateClient();
        activity = this;
        initLayout();
        new LoadDataTask().execute(0);
    }

    /**
     * initTitle runs first, so the title is built from docType as it arrived. The button block
     * below then folds every non-pending value into the handled tab.
     */
    private void initLayout() {
        initTitle();
        initSearchBar();

        //底部按钮
        if (Constants.DOC_TYPE_PADDING.equals(docType)) {
            docType = Constants.DOC_TYPE_PADDING;
            findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_pressed);
            findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_normal_tmp);
            findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
            ((Button) findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
            ((Button) findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
            ((Button) findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
        } else {
            docType = Constants.DOC_TYPE_SENDED;
            findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
            findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_pressed_tmp);
            findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
            ((Button) findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
            ((Button) findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
            ((Button) findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
        }

        // listView, pageNum, pageNextNum, intent, activity, progressDialog and resInfo are not
        // declared here, so they come from BaseActivity.
        listView = (ListView) findViewById(R.id.doc_list);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(onScrollListener);
        // Inflated with no parent so it can be added and removed as a list footer as paging needs.
        listFootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        COL_LIST_ACTIVITY = this;
    }
    //处理返回时刷新机制
    @Override
    public void onBackPressed() {
        // Only when a refresh flag is set and the main screen is alive is that screen finished and
        // started again, so its message counts are reloaded; this screen finishes either way.
        COL_LIST_ACTIVITY = null;
        if ((B_IF_FRESH||bIfFresh)&&CollborateMainActivity.MAIN_ACTIVITY!=null) {
            //加载单个消息后需要返回重新刷新消息数量
            CollborateMainActivity.MAIN_ACTIVITY.finish();
            CollborateMainActivity.MAIN_ACTIVITY = null;
            intent = new Intent(activity, CollborateMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void initTitle() {

        titleNameView = (TextView) findViewById(R.id.tvToptitle);
        homeImageView = (ImageView) findViewById(R.id.collborate_home);
        backImageView = (ImageView) findViewById(R.id.ivback);
        // The template name from the intent is prefixed to the tab's title string; the finished
        // tab uses a fixed title instead.
        String temp = getIntent().getStringExtra("TEM_TYPE_NAME");
        if (docType.equals(Constants.DOC_TYPE_PADDING)) {
            title = temp + getResources().getString(R.string.top_title_collborate_padding);
        } else if (docType.equals(Constants.DOC_TYPE_SENDED)) {
            title = temp + getResources().getString(R.string.top_title_collborate_sended);
        } else {
            title = "已办结";
        }

        // Titles longer than 9 characters keep their first 8 plus "...". For example, a
        // 12-character title becomes 8 characters followed by "...", while a title of exactly 9
        // stays unchanged.
        if(title.length()>9){
            title = title.substring(0,8)+"...";
        }
        titleNameView.setText(title);
        // Listeners are set again each time reload() calls initTitle, and each call replaces the
        // previous one.
        homeImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startActivity(new Intent(CollborateListActivity.this, MainFragment.class));
            }
        });
        // The back icon repeats the onBackPressed logic, so the two exit paths treat the main
        // screen the same way.
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                COL_LIST_ACTIVITY = null;
                if ((B_IF_FRESH||bIfFresh)&&CollborateMainActivity.MAIN_ACTIVITY!=null) {
                    //加载单个消息后需要返回重新刷新消息数量
                    CollborateMainActivity.MAIN_ACTIVITY.finish();
                    CollborateMainActivity.MAIN_ACTIVITY = null;
                    intent = new Intent(activity, CollborateMainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    private void initSearchBar() {
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        searchBtn = (ImageButton) findViewById(R.id.search_image_btn);
        searchEt = (EditText) findViewById(R.id.search_edit);
        searchClearBtn = (ImageView) findViewById(R.id.search_clean);

        showSearchBtn = (ImageView) findViewById(R.id.top_btn_search);
        // Toggles the search bar between VISIBLE and GONE; a hidden bar keeps its text, and the
        // next load still uses that text.
        showSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        searchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");

            }
        });

    }

    /**
     * 搜索
     */
    private void search() {
        // Blank or whitespace-only input is refused with a toast and focus on the box, and no
        // request is sent.
        if (StringHelper.isBlank(searchEt.getText().toString().trim())) {
            searchEt.requestFocus();
            showToast("请输入查询关键字!", 0);

        } else {
            // Resetting to page "1" makes the task show the progress dialog and makes updateUI
            // build a new adapter.
            pageNum = "1";
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(listFootLayout);
            }
            // Clearing now and notifying the adapter empties the screen at once, before the
            // results arrive.
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Flag -1 also makes onPostExecute clear the rows before adding the search results.
            new LoadDataTask().execute(-1);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The footer is the last child and has no matching entry in list, so it is skipped
                // before indexing.
                if (view == listFootLayout) {
                    return;
                }
                // position matches the list index because the list view has no header views.
                Map<String,String> item = (Map<String,String>)list.get(position);
                // Only rows whose DOC_EXT is "frm" can be opened here; others get a tab-specific
                // toast pointing to the PC client.
                if("frm".equals(item.get("DOC_EXT"))){
                    String docId = item.get("DOC_ID");
                    String taskId = item.get("TASK_ID");
                    String docTitle = item.get("DOC_TITLE");
                    open(docId, taskId, docTitle);
                }else{
                    if(docType.equals(Constants.DOC_TYPE_PADDING)){
                        showToast("该审批不是表单格式,请从PC端办理", 0);
                    }else{
                        showToast("该审批不是表单格式,请从PC端查看", 0);
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page is requested only once scrolling stops with the last row, the footer,
            // visible, when no load is running and the server reported a next page.
            if (scrollState == SCROLL_STATE_IDLE) {
                // getCount includes the footer, so the last visible position equals getCount()-1
                // only when the footer is on screen.
                if (!loading && view.getLastVisiblePosition() == view.getCount() - 1 && !StringHelper.isBlank(pageNextNum)) {
                    new LoadDataTask().execute(0);
                }
            }
        };

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        };
    };

    private void updateUI() {
        // Runs on the main thread after each successful load.
        if (!TextUtils.isEmpty(docRight) && docRight.equals("no")) {
            ((LinearLayout) findViewById(R.id.btn_add)).setVisibility(View.GONE);
        }
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(listFootLayout);
        }
        // pageNum is still the page just fetched here. Page "1" gets a new adapter bound to list,
        // and later pages only notify, because list was extended in place.
        if (pageNum.equals("1")) {
            adapter = new SimpleAdapter(this, list, R.layout.list_item_simple_icon3,
                    new String[] { "DOC_TITLE", "DOC_USER", "CREATE_TIME", "COLLABORATE_LEVEL"}, new int[] {R.id.tv_title, R.id.tv_content, R.id.tv_desc, R.id.tv_level});
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // A non-blank NEXT_PAGE becomes the page of the next request. A blank one ends paging: the
        // footer is removed, and the scroll listener no longer requests pages.
        if (!StringHelper.isBlank(pageNextNum)) {
            pageNum = pageNextNum;
        } else {
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(listFootLayout);
            }
        }

        // Checked after the append, so the toast appears only when no rows are shown at all.
        if (list.size() == 0) {
            showToast("暂无数据!", 0);
        }
    }
    /**
     *  刷新
     */
    private void reload(){
        // Clearing the search text makes the reload fetch the unfiltered list. The old rows are
        // dropped only when the task finishes, because of the -1 flag.
        searchEt.setText("");
        // Page "1" restores the progress dialog and a new adapter for the reloaded data.
        pageNum = "1";
        // Rebuilds the title, since switchList may have just changed docType.
        initTitle();
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(listFootLayout);
        }
        new LoadDataTask().execute(-1);
    }

    /**
     *  新增
     */
    private void add(){
        // isAddCollborate stays null until a load succeeds, so a tap before then shows the
        // PC-client toast.
        if("frm".equals(isAddCollborate)){
            intent = new Intent();
            intent.putExtra("DOCUMENT_TEM_TYPE", docKind);
            intent.putExtra("TEM_TYPE_NAME", getIntent().getStringExtra("TEM_TYPE_NAME"));
            intent.setClass(this, CollborateAddActivity.class);
            startActivity(intent);
        }else{
            showToast("该审批不是表单格式,请从PC端新增", 0);
        }
    }

    /**
     *  查看或办理
     */
    private void open(String docId, String taskId, String docTitle){
        // The TEM_TYPE_NAME extra is passed on so the target screen can show the same template
        // name.
        intent = new Intent();
        intent.putExtra("taskId", taskId);
        intent.putExtra("docId", docId);
        intent.putExtra("docKind", docKind);
        intent.putExtra("docType", docType);
        intent.putExtra("docTitle", docTitle);
        intent.putExtra("TEM_TYPE_NAME", getIntent().getStringExtra("TEM_TYPE_NAME"));
        // Only pending items open for result with request code 1; onActivityResult reloads the
        // list when that screen returns RESULT_OK.
        if(docType.equals(Constants.DOC_TYPE_PADDING)){
            intent.setClass(this, CollborateDealActivity.class);
            startActivityForResult(intent, 1);
        }else{ //已办或已办结查看
            intent.setClass(this, CollborateViewActivity.class);
            startActivity(intent);
        }
    }


    /**
     *  公共事件处理
     */
    public void forClick(View v) {
        // Dispatches the add, tab and refresh buttons by view id; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_add: //新增
                add();
                break;
            case R.id.btn_padding: //待办
                switchList(0);
                break;

            case R.id.btn_sended: //已办
                switchList(1);
                break;

            case R.id.btn_end: //已办结
                switchList(2);
                break;

            case R.id.btn_reload: //刷新
                reload();
                break;
            default:break;
        }
    }

    /**
     * 切换列表
     * @param state 0:待办，1:已办，2:已办结
     */
    private void switchList(int state) {
        // Each case sets docType and highlights exactly one of the three buttons by background and
        // text color.
        switch (state) {
            case 0:
                docType = Constants.DOC_TYPE_PADDING;
                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_pressed);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_normal_tmp);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
                ((Button) findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.white));
                ((Button) findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
                ((Button) findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
                break;

            case 1:
                docType = Constants.DOC_TYPE_SENDED;
                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_pressed_tmp);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_normal);
                ((Button) findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
                ((Button) findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.white));
                ((Button) findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.title_after_content));
                break;

            case 2:
                docType = Constants.DOC_TYPE_END;
                findViewById(R.id.btn_padding).setBackgroundResource(R.drawable.bg_btn_left_normal);
                findViewById(R.id.btn_sended).setBackgroundResource(R.drawable.bg_btn_middle_normal_tmp);
                findViewById(R.id.btn_end).setBackgroundResource(R.drawable.bg_btn_right_pressed);
                ((Button) findViewById(R.id.btn_padding)).setTextColor(getResources().getColor(R.color.title_after_content));
                ((Button) findViewById(R.id.btn_sended)).setTextColor(getResources().getColor(R.color.title_after_content));
                ((Button) findViewById(R.id.btn_end)).setTextColor(getResources().getColor(R.color.white));
                break;

            default:
                break;
        }

        // Any state, even one outside 0 to 2 that changes nothing, ends in a full reload from page
        // "1".
        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the deal screen, with RESULT_OK reloads; a cancelled deal leaves
        // the list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            reload();
        }
    }

    /**
     * The integer argument is the load mode: -1 replaces the shown rows and 0 appends to them.
     */
    private class LoadDataTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Starts as "" so the error path can call contains on it; it is replaced by the server
         * message or the exception message.
         */
        private String msg = "";
        private List rows;
        /**
         * Written in the background and read in onPostExecute, so list is only changed on the main
         * thread.
         */
        private boolean fresh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            // The dialog appears only for first-page loads, so paging further loads in silence.
            if (pageNum.equals("1")) {
                progressDialog = CustomProgressDialog.show(CollborateListActivity.this, "", "数据加载中,请稍候...", true);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // The current text of the search box is sent as the filter, so an empty box means
                // no filter.
                resInfo = client.getList(docKind, docType, searchEt.getText().toString(), pageNum);
                isAddCollborate = resInfo.getString("DOC_TYPE");
                // A success code of 0 is required; any other code puts the server's message into
                // msg.
                if (resInfo != null && resInfo.getSuccess() == 0) {
                    // -1 marks a fresh load from search or reload, so the old rows are dropped; 0
                    // appends the fetched page to the rows already shown. Both happen in
                    // onPostExecute, on the main thread.
                    fresh = params[0] == -1;
                    // NEXT_PAGE, DOC_LIST and NEW_RIGHT are saved for onPostExecute and updateUI
                    // to apply.
                    pageNextNum = resInfo.getString("NEXT_PAGE");
                    rows = resInfo.getList("DOC_LIST");
                    docRight = resInfo.getString("NEW_RIGHT");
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
                // On success the rows are merged and bound. On failure only a toast is shown, and
                // list, pageNum and the footer are left as they were.
                if (result) {
                    if (fresh) {
                        list.clear();
                    }
                    list.addAll(rows);
                    updateUI();
                } else {
                    // A message with a colon is cut after its first colon and then closes the
                    // screen; for example, "E01:no access" shows "no access" and the activity
                    // finishes. A message without a colon is shown in full and the screen stays.
                    if(msg.contains(":")){
                        msg = msg.substring(msg.indexOf(":") + 1, msg.length());
                        showToast(msg, 0);
                        finish();
                    }else{
                        showToast(msg, 0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage(), 0);
            } finally {
                // Runs after success, failure or an exception, so scroll paging is unblocked and
                // the dialog is dismissed.
                loading = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
