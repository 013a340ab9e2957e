/*
 * Shows a paged list of work plans fetched through WorkplanClient and filtered by three codes.
 * listType and subType are chosen from two bottom pop-up menus, and planType from a strip of seven
 * radio tabs kept in step with a ViewPager. Tab changes, page swipes, menu choices and searches
 * all lead to updataLayout or search. These reset the paging state and start GetWorkplanListAsync,
 * whose onPostExecute appends rows to the shared workplanList, binds the adapter on the first page
 * and wires scroll-to-bottom loading of later pages through pageNum, pageNextNum and a footer
 * view. Tapping a row opens WorkplanViewActivity and the top button opens WorkplanAddActivity;
 * their results restore the codes and move the pager.
 */
package com.bribetor.zwnma.activity.workplan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mission.ImageChangeInterface;
import com.bribetor.zwnma.adapter.WorkplanListAdapter;
import com.bribetor.zwnma.client.WorkplanClient;
import com.bribetor.zwnma.domain.WorkplanListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkplanListActivity extends BaseActivity implements OnCheckedChangeListener {

    /**
     * Top-bar button that opens WorkplanAddActivity for a new plan of the current planType.
     */
    private Button topBtnOpt;
    // 左侧菜单按钮
    private LinearLayout bottomLeftLL;
    private Button bottomLeftButton;
    private ImageView bottomLeftImageView;
    // 右侧菜单按钮
    private LinearLayout bottomRightLL;
    private Button bottomRightButton;
    private ImageView bottomRightImageView;

    /**
     * The seven tab buttons map to planType codes in onCheckedChanged: 1 is 00G ("all"), 2 to 7
     * are 00A to 00F, with 2 being day.
     */
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1, mRadioButton2, mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6, mRadioButton7;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mImageView;
    /**
     * Start x of the next indicator animation; updated after each tab change so the slide begins
     * where the previous one ended.
     */
    private float mCurrentCheckedRadioLeft;// 当前处于选中状态的radiobutton距离左侧的距离

    /** ViewPager */
    private ViewPager mViewPager;
    /**
     * Nine pre-inflated pages: index 0 and 8 are empty padding pages, and 1 to 7 line up with
     * mRadioButton1 to mRadioButton7.
     */
    private ArrayList<View> mViews;

    /**
     * ListView of the page currently shown; replaced by getListView on each tab change and used by
     * paging, footer handling and row clicks.
     */
    private ListView listView;

    private ImageView searchClean;
    private ImageView btnStartSearch;
    private EditText searchEdit;
    /**
     * Search keyword sent with every fetch; blank means no filter, and updataLayout clears it on
     * each tab or menu change.
     */
    private String searchWord = "";
    private ImageButton searchImageBtn;// 搜索按钮

    /**
     * Counts fetches since the last reset rather than a page number: search and updataLayout set
     * it to 0, each doInBackground adds 1, so a value of 1 in onPostExecute marks the first page
     * of a new list.
     */
    private int TOTAL_PAGE = 0;// 当前页

    private WorkplanClient workplanClient = new WorkplanClient();
    private WorkplanListAdapter adapter;
    /**
     * Backing list shared with WorkplanListAdapter; rows are appended page by page and the list is
     * cleared in place so the adapter keeps the same reference.
     */
    private List<WorkplanListInfo> workplanList = new ArrayList<WorkplanListInfo>();

    /**
     * 00A or 00B, set by the left and right bottom menus respectively.
     */
    private String listType; //当前大标题（已发送、草稿箱）
    /**
     * Sub-list code; updataLayout maps 00A to 00E onto the page title.
     */
    private String subType;  //子标题
    private String planType; //日周月等计划
    /**
     * planType as it was when a detail or add screen was opened; returned by those screens and
     * compared in onActivityResult to decide whether to recolour the tab.
     */
    private String orignalType; //日周月等计划

    private String msg;

    /**
     * Request codes that let onActivityResult tell results from the view and add screens apart.
     */
    private int WORKPLAN_VIEW = 1008;// 查看请求
    private int WORKPLAN_ADD = 1011;// 创建请求

    /**
     * Set in onActivityResult after returning from the view screen.
     */
    private boolean bIfRefreshDraft = false;// 是否需要刷新草稿箱
    private String saveState = "";// 草稿箱保存状态，00A:提交 ；00B:草稿箱

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, otherwise the platform rejects the
        // call.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workplan_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity = this;
        // Order matters: init finds the views, iniListener attaches the RadioGroup listener, and
        // iniVariable fills mViews; the default tab selection below relies on all three.
        init();
        iniListener();
        iniVariable();

        // Checking the day button fires onCheckedChanged, which moves the pager, selects the day
        // ListView and starts the first fetch; mCurrentCheckedRadioLeft is still 0 here, so the
        // first indicator slide starts from x=0.
        mRadioButton2.setChecked(true);// 默认选中“天”
        mViewPager.setCurrentItem(2);// 默认显示天计划界面
        // Reads the rdo2 dimension now that the day button is checked, so the next tab change
        // animates from the day position.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 拿到当前处于选中状态的radiobutton距离左侧的距离
    }

    /**
     * Reads the filter codes from the launching intent, defaulting each missing one to 00A, then
     * binds views and click handlers and sets up both bottom menus.
     */
    private void init() {
        // 应用初始时首页显示已发送天计划
        initTopBar("已发送");
        listType = getIntent().getStringExtra("listType") == null ? "00A" : getIntent().getStringExtra("listType");
        subType = getIntent().getStringExtra("subType") == null ? "00A" : getIntent().getStringExtra("subType");
        planType = getIntent().getStringExtra("planType") == null ? "00A" : getIntent().getStringExtra("planType");

        bottomLeftImageView = (ImageView) findViewById(R.id.workplan_list_bottom_left_img);
        bottomLeftLL = (LinearLayout) findViewById(R.id.workplan_list_bottom_left_ll);
        bottomLeftButton = (Button) findViewById(R.id.workplan_list_bottom_left_btn);
        bottomRightImageView = (ImageView) findViewById(R.id.workplan_list_bottom_right_img);
        bottomRightLL = (LinearLayout) findViewById(R.id.workplan_list_bottom_right_ll);
        bottomRightButton = (Button) findViewById(R.id.workplan_list_bottom_right_btn);

        topBtnOpt = (Button) findViewById(R.id.top_btn_opt);

        mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        mRadioButton1 = (RadioButton)findViewById(R.id.workplan_list_txt_all);
        mRadioButton2 = (RadioButton)findViewById(R.id.workplan_list_txt_day);
        mRadioButton3 = (RadioButton)findViewById(R.id.workplan_list_txt_week);
        mRadioButton4 = (RadioButton)findViewById(R.id.workplan_list_txt_month);
        mRadioButton5 = (RadioButton)findViewById(R.id.workplan_list_txt_ji);
        mRadioButton6 = (RadioButton)findViewById(R.id.workplan_list_txt_year);
        mRadioButton7 = (RadioButton)findViewById(R.id.workplan_list_txt_other);
        mImageView = (ImageView)findViewById(R.id.img1);
        mHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.workplan_list_horizontalscrollview);
        mViewPager = (ViewPager)findViewById(R.id.pager);

        topBtnOpt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //新建计划界面
                intent = new Intent(WorkplanListActivity.this, WorkplanAddActivity.class);
                // An empty workplanId and subType open the add screen for a new plan; planType
                // also goes in as orignalType so the result can be checked for a type change.
                intent.putExtra("workplanId", "");
                intent.putExtra("planType", planType); //日月季年标识
                intent.putExtra("subType", "");
                intent.putExtra("orignalType", planType); //重置当前原始标题，标识发生修改时，重设当前计划标题颜色
                startActivityForResult(intent, WORKPLAN_ADD);
            }
        });

        searchEdit = (EditText)findViewById(R.id.search_edit);
        searchEdit.setHint("请输入计划标题");
        searchClean = (ImageView)findViewById(R.id.search_clean);
        btnStartSearch = (ImageView)findViewById(R.id.btn_start_search);
        searchImageBtn = (ImageButton)findViewById(R.id.search_image_btn);
        // 清空
        searchClean.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearnSearch();
            }
        });
        // 搜索
        btnStartSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The image button and btnStartSearch above run the same search.
        searchImageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });

        initLeftPopMenuBtn();
        initRightPopMenuBtn();
        // Puts both bottom buttons into their plain state; case 0 and case 1 of updateBottomUI
        // apply the same settings.
        updateBottomUI(0);
    }

    /**
     * 搜索计划
     */
    private void search() {
        // Trimmed input; whitespace-only text counts as blank and only triggers the toast.
        searchWord = searchEdit.getText().toString().trim();
        if (StringHelper.isBlank(searchWord)) {
            showToast("请输入查询关键字!", 2000);
        } else {
            // Hides the soft keyboard using the focused view's window token before the list is
            // reloaded.
            InputMethodManager im = (InputMethodManager)searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            //调用异步加载方法
            workplanList.clear();
            // Notifying right after the clear empties the visible list at once instead of waiting
            // for the fetch.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            // Drops the load-more footer so updateViews can add it again for the new result set.
            if ((listView != null) && (listView.getFooterViewsCount() > 0)) {
                listView.removeFooterView(list_footer);
            }
            // Resets the fetch counter to 0 and the paging state to page "1" with no next page, so
            // onPostExecute treats the coming response as a fresh first page.
            TOTAL_PAGE = 0;
            pageNum = "1";  //开始页
            pageNextNum = "";
            new GetWorkplanListAsync().execute("");
        }
    }

    /**
     * Empties the search box and keyword; updataLayout calls this, so switching tab or menu
     * discards a previous search.
     */
    public void clearnSearch() {
        searchEdit.setText("");
        searchWord = "";
    }

    /**
     * Inflates every page up front; MyPagerAdapter only adds and removes these same View
     * instances, so each page's ListView survives swipes.
     */
    private void iniVariable() {
        mViews = new ArrayList<View>();// 用来装载各个界面
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_null, null));// 左右滑动用，没用
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_all, null));
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_day, null));
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_week, null));
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_month, null));
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_ji, null));
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_year, null));
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_other, null));
        mViews.add(getLayoutInflater().inflate(R.layout.workplan_null, null));// 左右滑动用，没用
        // The adapter is attached after mViews is filled because getCount and instantiateItem read
        // that list.
        mViewPager.setAdapter(new MyPagerAdapter());
    }

    /**
     * 根据单击设置radiogroup中的字体颜色
     */
    public void setRadioButtonTextColor(int index) {
        // Resets all seven tabs to grey and unchecked, then highlights and checks only the one at
        // index (1 to 7); any other index leaves every tab grey and unchecked.
        mRadioButton1.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton2.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton3.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton4.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton5.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton6.setTextColor(Color.rgb(84, 85, 87));
        mRadioButton7.setTextColor(Color.rgb(84, 85, 87));

        mRadioButton1.setChecked(false);
        mRadioButton2.setChecked(false);
        mRadioButton3.setChecked(false);
        mRadioButton4.setChecked(false);
        mRadioButton5.setChecked(false);
        mRadioButton6.setChecked(false);
        mRadioButton7.setChecked(false);

        // index follows the tab order, the same numbering used for ViewPager pages.
        switch (index) {
            case 1:
                mRadioButton1.setTextColor(Color.rgb(2, 94, 165));
                mRadioButton1.setChecked(true);
                break;
            case 2:
                mRadioButton2.setTextColor(Color.rgb(2, 94, 165));
                mRadioButton2.setChecked(true);
                break;
            case 3:
                mRadioButton3.setTextColor(Color.rgb(2, 94, 165));
                mRadioButton3.setChecked(true);
                break;
            case 4:
                mRadioButton4.setTextColor(Color.rgb(2, 94, 165));
                mRadioButton4.setChecked(true);
                break;
            case 5:
                mRadioButton5.setTextColor(Color.rgb(2, 94, 165));
                mRadioButton5.setChecked(true);
                break;
            case 6:
                mRadioButton6.setTextColor(Color.rgb(2, 94, 165));
                mRadioButton6.setChecked(true);
                break;
            case 7:
                mRadioButton7.setTextColor(Color.rgb(2, 94, 165));
                mRadioButton7.setChecked(true);
                break;
            default:
                break;
        }
    }

    // RadioGroup选中状态改变监听器
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch slides the indicator from its previous x to that tab's rdoN dimension over
        // 80 ms, shows pager page N, sets planType, binds that page's ListView, which reloads the
        // list, and highlights tab N.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation tAnimation = null;
        Log.i("zj", "checkedid=" + checkedId);
        if (checkedId == R.id.workplan_list_txt_all) {
            tAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0f, 0f);
            animationSet.addAnimation(tAnimation);
            // fillAfter keeps the indicator at its end position after the animation, because a
            // TranslateAnimation does not move the view itself.
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);
            mImageView.startAnimation(animationSet);
            // If this changes the page, onPageSelected fires and calls performClick on the same
            // button, which is already checked and so does not toggle again.
            mViewPager.setCurrentItem(1);// 让下面的内容随着RadioButton的切换而切换
            // planType must be set before getListView, which picks the ListView id from it and
            // then reloads with it.
            planType = "00G";
            getListView(mViews.get(1));
            setRadioButtonTextColor(1);
        } else if (checkedId == R.id.workplan_list_txt_day) {
            tAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo2), 0f, 0f);
            animationSet.addAnimation(tAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);
            mImageView.startAnimation(animationSet);
            mViewPager.setCurrentItem(2);// 让下面的内容随着RadioButton的切换而切换
            planType = "00A";
            getListView(mViews.get(2));
            setRadioButtonTextColor(2);
        } else if (checkedId == R.id.workplan_list_txt_week) {
            tAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo3), 0f, 0f);
            animationSet.addAnimation(tAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);
            mImageView.startAnimation(animationSet);
            mViewPager.setCurrentItem(3);// 让下面的内容随着RadioButton的切换而切换
            planType = "00B";
            getListView(mViews.get(3));
            setRadioButtonTextColor(3);
        } else if (checkedId == R.id.workplan_list_txt_month) {
            tAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo4), 0f, 0f);
            animationSet.addAnimation(tAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);
            mImageView.startAnimation(animationSet);
            mViewPager.setCurrentItem(4);// 让下面的内容随着RadioButton的切换而切换
            planType = "00C";
            getListView(mViews.get(4));
            setRadioButtonTextColor(4);
        } else if (checkedId == R.id.workplan_list_txt_ji) {
            tAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo5), 0f, 0f);
            animationSet.addAnimation(tAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);
            mImageView.startAnimation(animationSet);
            mViewPager.setCurrentItem(5);// 让下面的内容随着RadioButton的切换而切换
            planType = "00D";
            getListView(mViews.get(5));
            setRadioButtonTextColor(5);
        } else if (checkedId == R.id.workplan_list_txt_year) {
            tAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo6), 0f, 0f);
            animationSet.addAnimation(tAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);
            mImageView.startAnimation(animationSet);
            mViewPager.setCurrentItem(6);// 让下面的内容随着RadioButton的切换而切换
            planType = "00E";
            getListView(mViews.get(6));
            setRadioButtonTextColor(6);
        } else if (checkedId == R.id.workplan_list_txt_other) {
            tAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo7), 0f, 0f);
            animationSet.addAnimation(tAnimation);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(80);
            mImageView.startAnimation(animationSet);
            mViewPager.setCurrentItem(7);// 让下面的内容随着RadioButton的切换而切换
            planType = "00F";
            getListView(mViews.get(7));
            setRadioButtonTextColor(7);
        }
        // After the branch, exactly the chosen button is checked, so this returns that tab's rdoN
        // value.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 获取当前处于选中状态的radiobutton距离左侧的距离，以便于之后的动画可以从当前位置开始
        Log.i("zj", "getCurrentCheckedRadioLeft=" + getCurrentCheckedRadioLeft());
        Log.i("zj", "getDimension=" + getResources().getDimension(R.dimen.rdo2));
        // Scrolls the tab strip so the selected tab sits one rdo2 width from the left edge; for
        // example, rdo4 resolving to 240px and rdo2 to 80px gives a scroll to x=160. Each value is
        // cast to int separately, so fractions are dropped before subtracting.
        mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft - (int)(getResources().getDimension(R.dimen.rdo2)), 0);
    }

    /**
     * 更新列表
     */
    private boolean updataLayout() {

        // Any null code, for example one missing from an activity result, skips the reload
        // entirely.
        if ((planType != null) && (listType != null) && (subType != null)) {
            // 异步加载数据
            workplanList.clear();
            // Clears rows, the fetch counter and the footer so onPostExecute treats the next
            // response as page one.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            TOTAL_PAGE = 0;
            if ((listView != null) && (listView.getFooterViewsCount() > 0)) {
                listView.removeFooterView(list_footer);
            }
            // pageNextNum is not changed here; the next response sets it again.
            pageNum = "1";  //开始页
            clearnSearch();
            //更新标题
            String title = "";
            // The title follows subType only; an unmatched code leaves the title empty.
            if(subType.equals("00A")){
                title = "已发送";
            }else if(subType.equals("00B")){
                title = "草稿箱";
            } else if(subType.equals("00C")){
                title = "未审计划";
            }else if(subType.equals("00D")){
                title = "已审计划";
            }else if(subType.equals("00E")){
                title = "未提交计划";
            }
            topTitle.setText(title);
            // The fetch uses the current listType, subType, planType and the keyword, which was
            // just cleared.
            new GetWorkplanListAsync().execute("");
        }
        // Always returns true whether or not a reload started.
        return true;
    }

    /**
     * Chooses the ListView inside view by planType; if planType matches none of the seven codes,
     * listView keeps its previous value and only the listeners and reload below apply.
     */
    private void getListView(View view) {
        if (view != null) {
            if ((planType != null) && planType.equals("00G")) {
                listView = (ListView)view.findViewById(R.id.workplan_list_all);
            } else if ((planType != null) && planType.equals("00A")) {
                listView = (ListView)view.findViewById(R.id.workplan_list_day);
            } else if ((planType != null) && planType.equals("00B")) {
                listView = (ListView)view.findViewById(R.id.workplan_list_week);
            } else if ((planType != null) && planType.equals("00C")) {
                listView = (ListView)view.findViewById(R.id.workplan_list_month);
            } else if ((planType != null) && planType.equals("00D")) {
                listView = (ListView)view.findViewById(R.id.workplan_list_ji);
            } else if ((planType != null) && planType.equals("00E")) {
                listView = (ListView)view.findViewById(R.id.workplan_list_year);
            } else if ((planType != null) && planType.equals("00F")) {
                listView = (ListView)view.findViewById(R.id.workplan_list_other);
            }
            // The row click listener is attached again on every tab change; a ListView holds one
            // item click listener, so the newest one replaces the old.
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 点击进入计划详情
                    if (position >= workplanList.size()) {
                        return;
                    }
                    // The guard above skips positions at or past the data size, which is where the
                    // load-more footer sits, since the footer follows the last data row.
                    String workplanId = workplanList.get(position).getPlanId();
                    if ((workplanId != null) && (!workplanId.equals(""))) {
                        // 进入计划详细展示
                        getWorkplanView(workplanId);
                    }
                }
            });
            // Reloads the list for the new tab, which also clears the search and refreshes the
            // title.
            updataLayout();
        }
    }

    /**
     * 显示查看界面
     *
     * @param workplanId
     */
    private void getWorkplanView(String workplanId) {
        // Passes all four codes to the view screen; planType also goes in as orignalType so
        // onActivityResult can detect a type change.
        if ((workplanId != null) && (!workplanId.equals(""))) {
            intent = new Intent(WorkplanListActivity.this, WorkplanViewActivity.class);
            bundle = new Bundle();
            bundle.putString("workplanId", workplanId);
            bundle.putString("listType", listType);
            bundle.putString("subType", subType);
            bundle.putString("planType", planType);
            bundle.putString("orignalType", planType);//重置当前类型
            intent.putExtras(bundle);
            // 跳转
            startActivityForResult(intent, WORKPLAN_VIEW);
        }
    }

    /**
     * Returns the rdoN dimension of the first checked tab, checked in order 1 to 7, or 0 when none
     * is checked.
     */
    private float getCurrentCheckedRadioLeft() {
        float currentCheckedRadioLeft = 0;
        if (mRadioButton1.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo1));
            currentCheckedRadioLeft = getResources().getDimension(R.dimen.rdo1);
        } else if (mRadioButton2.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo2));
            currentCheckedRadioLeft = getResources().getDimension(R.dimen.rdo2);
        } else if (mRadioButton3.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo3));
            currentCheckedRadioLeft = getResources().getDimension(R.dimen.rdo3);
        } else if (mRadioButton4.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo4));
            currentCheckedRadioLeft = getResources().getDimension(R.dimen.rdo4);
        } else if (mRadioButton5.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo5));
            currentCheckedRadioLeft = getResources().getDimension(R.dimen.rdo5);
        } else if (mRadioButton6.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo6));
            currentCheckedRadioLeft = getResources().getDimension(R.dimen.rdo6);
        } else if (mRadioButton7.isChecked()) {
            Log.i("zj", "currentCheckedRadioLeft=" + getResources().getDimension(R.dimen.rdo7));
            currentCheckedRadioLeft = getResources().getDimension(R.dimen.rdo7);
        }
        return currentCheckedRadioLeft;
    }

    // 初始化OnChangeListener监听器
    private void iniListener() {
        // The RadioGroup listener must be attached before onCreate checks the day button,
        // otherwise the first load would not run.
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    // ViewPager监听器，页面切换时同步选中对应的RadioButton
    private class MyPagerOnPageChangeListener implements OnPageChangeListener {

        /**
         * Keeps the tabs in step with swipes: pages 2 to 7 click their tab, and the padding pages
         * bounce back to a real page.
         */
        @Override
        public void onPageSelected(int position) {
            // The left padding page returns to page 1 when the "all" tab is visible, otherwise to
            // page 2 (day).
            if (position == 0) {
                if(mRadioButton1.getVisibility()==View.GONE){
                    mViewPager.setCurrentItem(2);// 让下面的内容随着RadioButton的切换而切换   
                }else{
                    mViewPager.setCurrentItem(1);// 让下面的内容随着RadioButton的切换而切换   
                }
            } else if (position == 1) {
                // Page 1 ("all") is accepted only for subType 00C or 00D, the two right-menu
                // choices that make mRadioButton1 visible; otherwise the swipe bounces to day.
                if(subType.equals("00C") || subType.equals("00D")){
                    mRadioButton1.performClick();
                }else{
                    mViewPager.setCurrentItem(2);// 让下面的内容随着RadioButton的切换而切换   
                }
            } else if (position == 2) {
                mRadioButton2.performClick();
            } else if (position == 3) {
                mRadioButton3.performClick();
            } else if (position == 4) {
                mRadioButton4.performClick();
            } else if (position == 5) {
                mRadioButton5.performClick();
            } else if (position == 6) {
                mRadioButton6.performClick();
            } else if (position == 7) {
                // performClick on an unchecked RadioButton checks it, which fires onCheckedChanged
                // and reloads that tab's list.
                mRadioButton7.performClick();
            } else if (position == 8) {
                // The right padding page bounces back to page 7.
                mViewPager.setCurrentItem(7);// 让下面的内容随着RadioButton的切换而切换   
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

    }

    /**
     * pos 0 and pos 1 both set the two bottom buttons to black text on bg_toolbar_bottom; any
     * other pos changes nothing.
     */
    private void updateBottomUI(int pos) {
        switch (pos) {
            case 0: // 初始化
                bottomLeftLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);
                bottomLeftButton.setTextColor(getResources().getColor(R.color.black));
                bottomRightButton.setTextColor(getResources().getColor(R.color.black));
                bottomRightLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);
                break;
            case 1:
                bottomLeftButton.setTextColor(getResources().getColor(R.color.black));
                bottomLeftLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);
                bottomRightLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);
                bottomRightButton.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Adds the load-more footer only when the server reported a next page; it is inflated once and
     * reused across lists.
     */
    private void updateViews() {
        if (!"".equals(pageNextNum)) {
            // list_footer and loading persist across fetches; loading is the spinner row that
            // loadRemnantListItem shows and onPostExecute hides.
            if (null == list_footer) {
                list_footer = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_footer, null);
            }
            loading = (LinearLayout)list_footer.findViewById(R.id.loading);
            // Checking the footer count keeps the same footer from being added twice to one
            // ListView.
            if ((null != listView) && (listView.getFooterViewsCount() == 0)) {
                listView.addFooterView(list_footer);
            }
        }
    }

    /**
     * 加载下一页列表项
     */
    private void loadRemnantListItem() {
        // loading is only set once updateViews has created a footer, so with no next page ever
        // reported, scrolling to the bottom does nothing.
        if (null != loading) {
            // A non-empty pageNextNum means more rows exist; fetching again uses pageNum, which
            // onPostExecute already advanced.
            if (!"".equals(pageNextNum)) {
                loading.setVisibility(View.VISIBLE);
                new GetWorkplanListAsync().execute("");
            } else {
                // 不再重复加载数据
                if (null != list_footer) {
                    // With no next page, the footer is removed so further scrolls to the bottom
                    // stop fetching.
                    listView.removeFooterView(list_footer);
                }
            }
        }
    }

    // 初始化左按钮菜单
    private void initLeftPopMenuBtn() {
        // Builds a fresh two-item pop-up (sent, drafts) on each tap and shows it above the left
        // button; the button turns to its pressed colour and down-arrow background until
        // leftImageChangeInterface restores them.
        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PopMenu> ls = new ArrayList<PopMenu>();
                ls.add(new PopMenu(1, "已　发　送", R.drawable.icon_ecp_input));
                ls.add(new PopMenu(2, "草　稿　箱", R.drawable.icon_ecp_unit_person));
                PopMenuWindow dw = new PopMenuWindow(v, ls, leftMenuClickListener, "bottom", leftImageChangeInterface);
                // Offsets are 5px horizontally and the button height plus 25px vertically from the
                // bottom-left corner.
                dw.showAtLocationOwn(v, Gravity.BOTTOM | Gravity.LEFT, 5, v.getHeight() + 25);
                bottomLeftButton.setTextColor(getResources().getColor(R.color.bottom_pressed_color)); // 按下的颜色
                bottomLeftImageView.setBackgroundResource(R.drawable.bg_top_down);
            }
        });
        // Tapping the arrow image behaves like tapping the button.
        bottomLeftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLeftButton.performClick();
            }
        });
    }

    // 初始化右按钮菜单
    private void initRightPopMenuBtn() {
        // Same as the left menu with three items (unreviewed, reviewed, unsubmitted) anchored at
        // the bottom-right.
        bottomRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PopMenu> ls = new ArrayList<PopMenu>();
                ls.add(new PopMenu(1, "未 审 计 划", R.drawable.icon_ecp_input));
                ls.add(new PopMenu(2, "已 审 计 划", R.drawable.icon_ecp_unit_person));
                ls.add(new PopMenu(3, "未提交计划", R.drawable.icon_ecp_private_person));
                PopMenuWindow dw = new PopMenuWindow(v, ls, rightMenuClickListener, "bottom", rightImageChangeInterface);
                dw.showAtLocationOwn(v, Gravity.BOTTOM | Gravity.RIGHT, 5, v.getHeight() + 25);
                bottomRightButton.setTextColor(getResources().getColor(R.color.bottom_pressed_color)); // 按下的颜色
                bottomRightImageView.setBackgroundResource(R.drawable.bg_top_down);
            }
        });
        bottomRightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomRightButton.performClick();
            }
        });
    }

    /**
     * Left menu choice: sets listType 00A and subType 00A (sent) or 00B (drafts), and hides the
     * "all" tab.
     */
    private OnPopMenuClickListener leftMenuClickListener = new OnPopMenuClickListener() {
        @Override
        public void onClick(View v, Object entity) {
            final PopMenu select = (PopMenu)entity;
            listType = "00A";
            switch (select.getId()) {
                case 1: // 已发送
                {
                    subType = "00A"; 		
                    // The "all" tab is hidden for these sub-lists, so a current planType of 00G
                    // cannot stay selected.
                    mRadioButton1.setVisibility(View.GONE);	
                    // From "all", checking the day button fires onCheckedChanged, which sets
                    // planType to 00A and reloads; from any other tab the list is reloaded in
                    // place.
                    if (planType.equals("00G")) { // 如果子类型为“全部”，切换到“天”，否则刷新当前列表
                        planType = "00A";
                        mRadioButton2.setChecked(true);
                    }	else{
                        updataLayout();
                    }
                }
                break;
                case 2: // 草稿箱
                {
                    subType = "00B";
                    mRadioButton1.setVisibility(View.GONE);	
                    if (planType.equals("00G")) { // 如果子类型为“全部”，切换到“天”，否则刷新当前列表
                        planType = "00B";
                        mRadioButton2.setChecked(true);
                    }	else{
                        updataLayout();
                    }
                }
                break;
            }
        }
    };

    /**
     * Passed to PopMenuWindow; restores the normal text colour and up-arrow background that the
     * left button's onClick changed.
     */
    private ImageChangeInterface leftImageChangeInterface = new ImageChangeInterface() {
        @Override
        public void changeImage() {
            bottomLeftButton.setTextColor(getResources().getColor(R.color.bottom_normal_color)); // 正常的颜色
            bottomLeftImageView.setBackgroundResource(R.drawable.bg_top_up);
        }
    };

    /**
     * Right menu choice: sets listType 00B; choices 1 and 2 (subType 00C, 00D) show the "all" tab
     * and reload, while choice 3 (00E) hides it and leaves "all" the same way as the left menu.
     */
    private OnPopMenuClickListener rightMenuClickListener = new OnPopMenuClickListener() {
        @Override
        public void onClick(View v, Object entity) {
            final PopMenu select = (PopMenu)entity;
            listType = "00B";
            switch (select.getId()) {
                case 1: // 未审计划
                {
                    subType = "00C";
                    mRadioButton1.setVisibility(View.VISIBLE);
                    updataLayout();
                }
                break;
                case 2: // 已审计划
                {
                    subType = "00D";
                    mRadioButton1.setVisibility(View.VISIBLE);
                    updataLayout();
                }
                break;
                case 3: // 未提交计划
                {
                    // updataLayout sets the same title again when it reloads.
                    topTitle.setText("未提交计划");
                    subType = "00E";
                    mRadioButton1.setVisibility(View.GONE);
                    if (planType.equals("00G")){ // 如果子类型为“全部”，切换到“天”，否则刷新当前列表
                        planType = "00A";
                        mRadioButton2.setChecked(true);
                    }	else{
                        updataLayout();
                    }
                }
                break;
            }
        }
    };

    /**
     * Restores the right button's normal colour and up-arrow background; passed to PopMenuWindow
     * along with the right menu.
     */
    private ImageChangeInterface rightImageChangeInterface = new ImageChangeInterface() {
        @Override
        public void changeImage() {
            bottomRightButton.setTextColor(getResources().getColor(R.color.bottom_normal_color)); // 正常的颜色
            bottomRightImageView.setBackgroundResource(R.drawable.bg_top_up);
        }
    };


    /**
     * 异步获取计划列表
     */
    private class GetWorkplanListAsync extends AsyncTask<String, Integer, Boolean> {

        /**
         * Shows a blocking progress dialog for every fetch, including load-more pages;
         * onPostExecute dismisses it in its finally block.
         */
        protected void onPreExecute() {
            progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
        }

        /**
         * Runs off the UI thread: counts this fetch, requests one page for the current codes,
         * keyword and pageNum, and reports true only when a response arrived with getSuccess()
         * equal to 0.
         */
        protected Boolean doInBackground(String... params) {
            TOTAL_PAGE++;
            // Clears the previous response and error so onPostExecute reports only this fetch's
            // outcome.
            resInfo = null;
            msg = null;
            try {
                resInfo = workplanClient.getPlanList(listType, subType, planType, searchWord, pageNum);
                if ((null != resInfo) && (resInfo.getSuccess() == 0)) {
                    return Boolean.valueOf(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // msg is set only when the call throws; onPostExecute shows it in preference to a
                // server message.
                msg = "获取列表失败！";
            }
            return Boolean.valueOf(false);
        }

        /**
         * Runs on the UI thread: on success it appends the page's rows and sets up paging,
         * otherwise it shows the first available error; the dialog and spinner are always hidden
         * at the end.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result.booleanValue()) {
                    // Rows arrive under PLAN_LIST; NEXT_PAGE is stored as pageNextNum, and an
                    // empty string means no further page.
                    List<Map<String, String>> tmpList = resInfo.getList("PLAN_LIST");
                    pageNextNum = resInfo.getString("NEXT_PAGE");
                    // 表格数据:加载首页表格
                    if (TOTAL_PAGE == 1) {
                        // Falls back to the day list if no ListView has been chosen yet.
                        if (listView == null) {
                            listView = (ListView)findViewById(R.id.workplan_list_day);
                        }
                        // The footer is added before setAdapter is called below on this first
                        // page, the order ListView requires for footers on older Android versions.
                        updateViews();
                    }

                    // Rows are processed when the list exists and is non-empty or this is a later
                    // page, so an empty later page still advances pageNum; for example "1" becomes
                    // "2" after a first page with rows. An empty or missing first page falls to
                    // the no-data branch.
                    if ((null != tmpList) && ((tmpList.size() != 0) || !pageNum.equals("1"))) {
                        // 表格数据:加载下一页表格
                        pageNum = String.valueOf(1 + Integer.parseInt(pageNum));

                        // Copies each map into a WorkplanListInfo; a missing key leaves that field
                        // null.
                        for (Map<String, String> resMap : tmpList) {
                            WorkplanListInfo workplanInfo = new WorkplanListInfo();
                            workplanInfo.setPlanId(resMap.get("PLAN_ID"));
                            workplanInfo.setPlanTitle(resMap.get("PLAN_TITLE"));
                            workplanInfo.setPlanType(resMap.get("PLAN_TYPE"));
                            workplanInfo.setCreaterName(resMap.get("CREATER_NAME"));
                            workplanInfo.setDeadLine(resMap.get("DEAD_LINE"));
                            workplanInfo.setNotSubCount(resMap.get("NOT_SUB_COUNT"));
                            // The two counts go through String.valueOf(Object), so a missing value
                            // becomes the text "null" rather than null.
                            workplanInfo.setPyCount(String.valueOf(resMap.get("PY_COUNT")));
                            workplanInfo.setPyReadCount(String.valueOf(resMap.get("PY_READ_COUNT")));
                            workplanInfo.setSubTime(resMap.get("SUB_TIME"));
                            workplanInfo.setSubCount(resMap.get("SUB_COUNT"));
                            // Each row is tagged with the subType that was active when it was
                            // loaded.
                            workplanInfo.setSubType(subType);
                            workplanList.add(workplanInfo);
                        }

                        // The first page creates the adapter over workplanList; later pages only
                        // notify, because the adapter already holds the same list.
                        if (TOTAL_PAGE == 1) {
                            adapter = new WorkplanListAdapter(activity, workplanList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Re-registered on every page. When scrolling stops with the last position
                        // visible, and that position counts the footer, the next page is
                        // requested.
                        listView.setOnScrollListener(new OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // 当不滚动时
                                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                                    // 判断是否滚动到底部
                                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                        // 加载更多功能的代码
                                        loadRemnantListItem();
                                    }
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                 int totalItemCount) {
                            }
                        });

                        // Selecting the footer row with a key or trackball also requests the next
                        // page.
                        listView.setOnItemSelectedListener(new OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (list_footer == view) {
                                    loadRemnantListItem();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } else {
                        // An empty first page shows "no results" when a keyword was used,
                        // otherwise "no plan information".
                        String toast = "";
                        if (StringHelper.isNotBlank(searchWord)) {
                            toast = "无查询结果";
                        } else {
                            toast = "无计划信息";
                        }

                        // Clears any rows still shown so the list matches the empty result.
                        workplanList.clear();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        showToast(toast, 2000);
                    }
                } else {
                    // Error priority: the caught exception's message, then the server's non-blank
                    // getMsg(), then a generic failure text.
                    if ((null != msg) && !msg.equals("")) {
                        // 之前异常出错,打印异常信息
                        showToast(msg, 2000);
                    } else if ((null != resInfo) && StringHelper.isNotBlank(resInfo.getMsg())) {
                        showToast(resInfo.getMsg(), 2000);
                    } else {
                        showToast("获取数据失败！", 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("获取数据失败！", 2000);
            } finally {
                // Runs on every outcome, including exceptions above, so neither the dialog nor the
                // footer spinner stays visible.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 适配器
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Uses the View-container form of PagerAdapter; pages are detached here but kept in mViews
         * for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Always 9, the fixed size of mViews.
         */
        @Override
        public int getCount() {
            return mViews.size();
        }

        /**
         * Returns the page View itself as the key, so isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning null stores no pager state across configuration changes.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Handles only RESULT_OK results from the view and add screens; each restores the codes and
     * moves the pager to the page for planType.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves the list and codes unchanged.
        if ((resultCode == RESULT_OK)) {
            // The view screen returns its four codes and a save state; a missing save state
            // becomes "".
            if (requestCode == WORKPLAN_VIEW) {
                listType = data.getStringExtra("listType");
                subType = data.getStringExtra("subType");
                planType = data.getStringExtra("planType");
                orignalType = data.getStringExtra("orignalType");
                // saveState defaults to "" so it is never null after this branch.
                saveState = (data.getStringExtra("saveState")==null)?"":data.getStringExtra("saveState");
                // Flag set after returning from the view screen.
                bIfRefreshDraft = true;

                // 选中状态
                if (planType.equals("00G")) {
                    // When this changes the page, onPageSelected clicks that tab, which reloads
                    // the list.
                    mViewPager.setCurrentItem(1);
                    // The tab is recoloured directly only when the plan type did not change on the
                    // detail screen.
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(1);
                    }
                } else if (planType.equals("00A")) {
                    mViewPager.setCurrentItem(2);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(2);
                    }
                } else if (planType.equals("00B")) {
                    mViewPager.setCurrentItem(3);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(3);
                    }
                } else if (planType.equals("00C")) {
                    mViewPager.setCurrentItem(4);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(4);
                    }
                } else if (planType.equals("00D")) {
                    mViewPager.setCurrentItem(5);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(5);
                    }
                } else if (planType.equals("00E")) {
                    mViewPager.setCurrentItem(6);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(6);
                    }
                } else if (planType.equals("00F")) {
                    mViewPager.setCurrentItem(7);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(7);
                    }
                }
            } else if (requestCode == WORKPLAN_ADD) {
                // The add screen returns the same fields; subType is then forced to sent or drafts
                // based on the returned saveState.
                listType = data.getStringExtra("listType");
                subType = data.getStringExtra("subType");
                planType = data.getStringExtra("planType");
                orignalType = data.getStringExtra("orignalType");
                // Save state 00A means submitted and anything else means saved as a draft, as the
                // field comment and the check below show.
                saveState = data.getStringExtra("saveState");   //草稿箱保存状态

                // Shows the sent list after a submit and the drafts list otherwise.
                if (saveState.equals("00A")){ //保存修改状态，刷新已发送列表
                    subType = "00A";		
                }else{
                    subType = "00B";	
                }

                // 选中状态
                if (planType.equals("00G")) {
                    // The same page move and optional recolour as in the view branch above.
                    mViewPager.setCurrentItem(1);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(1);
                    }
                } else if (planType.equals("00A")) {
                    mViewPager.setCurrentItem(2);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(2);
                    }
                } else if (planType.equals("00B")) {
                    mViewPager.setCurrentItem(3);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(3);
                    }
                } else if (planType.equals("00C")) {
                    mViewPager.setCurrentItem(4);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(4);
                    }
                } else if (planType.equals("00D")) {
                    mViewPager.setCurrentItem(5);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(5);
                    }
                } else if (planType.equals("00E")) {
                    mViewPager.setCurrentItem(6);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(6);
                    }
                } else if (planType.equals("00F")) {
                    mViewPager.setCurrentItem(7);
                    if (orignalType.equals(planType)){
                        setRadioButtonTextColor(7);
                    }
                }
            }
        }
    }
}
