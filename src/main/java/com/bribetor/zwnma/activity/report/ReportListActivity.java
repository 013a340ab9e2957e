/*
 * Shows a paged list of reports, split by period tabs (seven radio buttons over a ViewPager) and
 * by mailbox filters picked from two bottom pop-up menus. Tab checks, page swipes, menu picks,
 * searches and results from the view and add screens all change the shared filter fields listType,
 * subType, reportType and searchWord. Each of these paths resets paging and then starts
 * GetReportListAsync. That task asks ReportClient for one page, appends the rows to reportList and
 * binds them to the ListView of the current pager page. Scrolling to the bottom fetches further
 * pages while NEXT_PAGE is non-empty, and every fresh load must reset the shared paging state
 * (pageNum, pageNextNum, TOTAL_PAGE, footer) before it runs.
 */
package com.bribetor.zwnma.activity.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.popmenu.OnPopMenuClickListener;
import com.bribetor.components.popmenu.PopMenu;
import com.bribetor.components.popmenu.PopMenuWindow;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mission.ImageChangeInterface;
import com.bribetor.zwnma.adapter.ReportListAdapter;
import com.bribetor.zwnma.client.ReportClient;
import com.bribetor.zwnma.domain.ReportListInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 汇报列表
 */
public class ReportListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Top-bar button that opens ReportAddActivity for a new report of the current reportType.
	 */
	private Button topBtnOpt;
	
	/**
	 * Left bottom group: the arrow image, its container and the button that opens the sent/draft
	 * pop-up. The right group below does the same for the unreviewed/reviewed/unsubmitted pop-up.
	 */
	private ImageView bottomLeftImageView;
	private LinearLayout bottomLeftLL;
	private Button bottomLeftButton;
	
	private ImageView bottomRightImageView;
	private LinearLayout bottomRightLL;
	private Button bottomRightButton;
	
	/**
	 * Buttons 1 to 7 map to pager pages 1 to 7 and to reportType "6", "0", "1", "2", "3", "4",
	 * "5". Button 1 is made visible only by the right menu's 00C and 00D choices.
	 */
	private RadioGroup mRadioGroup;  
	private RadioButton mRadioButton1 ;  
	private RadioButton mRadioButton2 ;  
	private RadioButton mRadioButton3 ;  
	private RadioButton mRadioButton4 ;  
	private RadioButton mRadioButton5 ;  
	private RadioButton mRadioButton6 ;  
	private RadioButton mRadioButton7 ;  
	/**
	 * Indicator that onCheckedChanged slides under the checked tab.
	 */
	private ImageView mImageView ; 
	private ViewPager mViewPager;
	/**
	 * Nine pages. Indices 0 and 8 are empty report_null spacers that onPageSelected bounces back
	 * from, so a swipe past either end lands on a real tab.
	 */
	private ArrayList<View> mViews ;
	/**
	 * Start x of the next indicator animation. It is recomputed after every tab change, so it
	 * always matches the button checked before that change.
	 */
	private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离

	/**
	 * ListView of the current page. getListView replaces it on each tab change, and all paging and
	 * footer state applies to whichever list it holds.
	 */
	private ListView listView ;

    private EditText searchEdit;
	private ImageView searchClean;
    private ImageView btnStartSearch;//搜索键
    private ImageButton searchImageBtn;
	
	/**
	 * The left menu sets listType "00A" with subType 00A or 00B; the right menu sets "00B" with
	 * 00C, 00D or 00E. subType also selects the top-bar title in updataLayout.
	 */
	private String listType ;
	private String subType ;
	private String reportType ;//汇报类型
	private String orignalType ;//传上来的汇报类型，和返回的汇报类型相同时，更新该页选中状态
	/**
	 * Read from a REPORT_ADD result: "0" files the list under subType 00A, and any other value
	 * under 00B.
	 */
	private String saveState = "";
	private HorizontalScrollView mHorizontalScrollView;//上面的水平滚动控件
	/**
	 * Sent with every page request; updataLayout clears it on each tab or menu change.
	 */
	private String searchWord = "";//搜索关键字
	/**
	 * Number of requests since the last reset. doInBackground increments it, so a value of 1 in
	 * onPostExecute marks the first page, which creates the adapter and footer. Resets set it back
	 * to 0.
	 */
	private int TOTAL_PAGE = 0 ;//已请求的页数
	
	/** 请求客户端 */
	private ReportClient reportClient = new ReportClient();
	/** 请求结果信息*/
	private List<ReportListInfo> reportList = new ArrayList<ReportListInfo>();
	/**
	 * Built on the first page around reportList; later pages only notify it.
	 */
	private ReportListAdapter adapter ;
	/**
	 * Set only when the request throws, and shown in preference to the server's message.
	 */
	private String msg ;
	
	/**
	 * When a listType extra is present, this flag retitles the top bar to the draft box and
	 * defaults a blank subType to 00A.
	 */
	private boolean bIfFromHome ;

	/**
	 * Request codes that onActivityResult uses to tell ReportViewActivity and ReportAddActivity
	 * results apart.
	 */
	private int REPORT_VIEW = 1008;
	private int REPORT_ADD = 1009;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_list);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		activity = this ;
		bIfFromHome = getIntent().getBooleanExtra("bIfFromHome", false) ;
		
		// The order matters. init reads the intent into the filter fields, iniListener registers
		// the group listener, and iniVariable builds mViews and the pager adapter. All three must
		// finish before a button is checked below, since checking one fires onCheckedChanged,
		// which reads mViews and starts the first load.
		init();
		iniListener();
		iniVariable();

		// With a listType extra, the tab comes from the planType extra read in init; for example,
		// planType "2" checks button 4 and shows page 4. Without the extra, the day tab (button 2,
		// page 2, reportType "0") is the default.
		if (StringHelper.isNotBlank(getIntent().getStringExtra("listType"))){
			if (reportType.equals("6")){
				mRadioButton1.setChecked(true) ;
				mViewPager.setCurrentItem(1) ;
			}
			if (reportType.equals("0")){
				mRadioButton2.setChecked(true) ;
				mViewPager.setCurrentItem(2) ;
			}else if (reportType.equals("1")){
				mRadioButton3.setChecked(true) ;
				mViewPager.setCurrentItem(3) ;
			}else if (reportType.equals("2")){
				mRadioButton4.setChecked(true) ;
				mViewPager.setCurrentItem(4) ;
			}else if (reportType.equals("3")){
				mRadioButton5.setChecked(true) ;
				mViewPager.setCurrentItem(5) ;
			}else if (reportType.equals("4")){
				mRadioButton6.setChecked(true) ;
				mViewPager.setCurrentItem(6) ;
			}else if (reportType.equals("5")){
				mRadioButton7.setChecked(true) ;
				mViewPager.setCurrentItem(7) ;
			}
			// Read after checking, so the first indicator animation starts from the checked tab.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();//初始化一开始的值
		}else{
			mRadioButton2.setChecked(true) ;
			mViewPager.setCurrentItem(2) ;
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();//初始化一开始的值
		}	
	}

	/**初始化*/
	private void init() {
		initTopBar("已发送");
		// Defaults to the sent box (00A/00A) with type "0". A non-blank listType extra overrides
		// all three values from the intent.
		listType = "00A" ;
		reportType = "0" ;
		subType = "00A" ;
		if (StringHelper.isNotBlank(getIntent().getStringExtra("listType"))){
			if (bIfFromHome){
				initTopBar("草稿箱");
			}
			listType = getIntent().getStringExtra("listType") ;
			subType = getIntent().getStringExtra("subType") ;
			reportType = getIntent().getStringExtra("planType") ;
			if (StringHelper.isBlank(subType) && bIfFromHome){
				subType = "00A";
			}
		}
		topBtnOpt = (Button) findViewById(R.id.top_btn_opt);
		
		bottomLeftImageView = (ImageView) findViewById(R.id.report_list_bottom_left_img);
		bottomLeftLL = (LinearLayout) findViewById(R.id.report_list_bottom_left_ll);
		bottomLeftButton = (Button) findViewById(R.id.report_list_bottom_left_btn);
		bottomRightImageView = (ImageView) findViewById(R.id.report_list_bottom_right_img);
		bottomRightLL = (LinearLayout) findViewById(R.id.report_list_bottom_right_ll);
		bottomRightButton = (Button) findViewById(R.id.report_list_bottom_right_btn);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);  
		mRadioButton1 = (RadioButton) findViewById(R.id.report_list_txt_all);  
		mRadioButton2 = (RadioButton) findViewById(R.id.report_list_txt_day);  
		mRadioButton3 = (RadioButton) findViewById(R.id.report_list_txt_week);  
		mRadioButton4 = (RadioButton) findViewById(R.id.report_list_txt_month);  
		mRadioButton5 = (RadioButton) findViewById(R.id.report_list_txt_ji);  
		mRadioButton6 = (RadioButton) findViewById(R.id.report_list_txt_year);	
		mRadioButton7 = (RadioButton) findViewById(R.id.report_list_txt_other);	
		mImageView = (ImageView) findViewById(R.id.img1);  
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.report_list_horizontalscrollview);
		mViewPager = (ViewPager) findViewById(R.id.pager);

        searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setHint("请输入汇报标题");
		searchClean = (ImageView) findViewById(R.id.search_clean);
        btnStartSearch = (ImageView) findViewById(R.id.btn_start_search);
		searchImageBtn = (ImageButton) findViewById(R.id.search_image_btn);
		
		topBtnOpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current type as both reportType and orignalType. onActivityResult
				// compares the two returned values to decide whether to re-highlight the tab.
				intent = new Intent(ReportListActivity.this, ReportAddActivity.class);
				intent.putExtra("reportId", "");
	        	intent.putExtra("reportType", reportType);
	        	intent.putExtra("subType", "");
	        	intent.putExtra("orignalType", reportType);
				startActivityForResult(intent, REPORT_ADD);
			}
		});

		searchClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearnSearch() ;
			}
		});

        btnStartSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				search();
            }
        });

		searchImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		this.initLeftPopMenuBtn();
		this.initRightPopMenuBtn();

		// Puts both bottom buttons in their normal look.
		updateBottomUI(0);
	}

	private void search() {
		searchWord = searchEdit.getText().toString().trim();
		// A blank keyword only shows a toast and leaves the list untouched.
		if (StringHelper.isBlank(searchWord)) {
			this.showToast("请输入查询关键字!", 2000);
		} else {
			InputMethodManager im = (InputMethodManager) this.searchEdit.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Resets paging like updataLayout but keeps the filters and the keyword. With
			// TOTAL_PAGE 0 and pageNum "1", the task treats its response as a fresh first page.
			reportList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (listView != null && listView.getFooterViewsCount() > 0) {
				// The old footer is dropped so updateViews re-adds it only if the new result has a
				// next page.
				listView.removeFooterView(list_footer);
			}
			TOTAL_PAGE = 0;
			pageNum = "1";
			pageNextNum = "";
			new GetReportListAsync().execute("");
		}
	}

	/**
	 * 清除搜索内容
	 */
	public void clearnSearch() {
		// Clears only the keyword and does not reload the list.
		searchEdit.setText("");
		searchWord = "";
	}
	
	private void iniVariable(){
		// Index order matters: onCheckedChanged, onPageSelected and onActivityResult address pages
		// by these positions, and getListView looks up the list id inside the page.
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.report_null, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_all, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_day, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_week, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_month, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_ji, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_year, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_other, null)) ;
		mViews.add(getLayoutInflater().inflate(R.layout.report_null, null)) ;

		mViewPager.setAdapter(new MyPagerAdapter());
	}
	
	/**
	 * Greys and unchecks all seven buttons, then colours and checks button i. Any i outside 1 to 7
	 * leaves every button unchecked.
	 */
	public void setRadioButtonTextColor(int i){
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
		switch(i){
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
		}
	}

	/**
	 * 当RadioGroup中checkId发生改变后,会回调参数:checkId就是被选中的RadioButton的id
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {  
		 // Each branch slides the indicator from mCurrentCheckedRadioLeft to that tab's dimension
		 // over 80 ms, with fillAfter holding it at the end. It then shows the matching page, sets
		 // reportType and calls getListView, which reloads the list.
		 AnimationSet animationSet = new AnimationSet(true);  
		 TranslateAnimation translateAnimation;  
		 
		 Log.i("zj", "checkedid="+ checkedId);
		if(checkedId==R.id.report_list_txt_all){
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo1), 0, 0);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillBefore(false);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(80);  
			mImageView.startAnimation(animationSet);  
			mViewPager.setCurrentItem(1);
			reportType = "6" ;
			// Must follow the reportType assignment, because getListView picks the list id from
			// reportType.
			getListView(mViews.get(1));
			setRadioButtonTextColor(1);
		}else if(checkedId==R.id.report_list_txt_day){
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo2), 0, 0);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillBefore(false);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(80);  
			mImageView.startAnimation(animationSet);  
			mViewPager.setCurrentItem(2);
			reportType = "0" ;
			getListView(mViews.get(2));
			setRadioButtonTextColor(2);
		}else if(checkedId==R.id.report_list_txt_week){
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo3), 0, 0);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillBefore(false);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(80);  
			mImageView.startAnimation(animationSet);  
			mViewPager.setCurrentItem(3);
			reportType = "1" ;
			getListView(mViews.get(3));
			setRadioButtonTextColor(3);
		}else if(checkedId==R.id.report_list_txt_month){
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo4), 0, 0);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillBefore(false);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(80);  
			mImageView.startAnimation(animationSet);  
			mViewPager.setCurrentItem(4);
			reportType = "2" ;
			getListView(mViews.get(4));
			setRadioButtonTextColor(4);
		}else if(checkedId==R.id.report_list_txt_ji){
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo5), 0, 0);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillBefore(false);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(80);  
			mImageView.startAnimation(animationSet);  
			mViewPager.setCurrentItem(5);
			reportType = "3" ;
			getListView(mViews.get(5));
			setRadioButtonTextColor(5);
		}else if(checkedId==R.id.report_list_txt_year){
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo6), 0, 0);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillBefore(false);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(80);  
			mImageView.startAnimation(animationSet);  
			mViewPager.setCurrentItem(6);
			reportType = "4" ;
			getListView(mViews.get(6));
			setRadioButtonTextColor(6);
		}else if(checkedId==R.id.report_list_txt_other){
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo7), 0, 0);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillBefore(false);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(80);  
			mImageView.startAnimation(animationSet);  
			mViewPager.setCurrentItem(7);
			reportType = "5" ;
			getListView(mViews.get(7));
			setRadioButtonTextColor(7);
		}
		// Recomputed from the checked button so the next animation starts here.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();   
		Log.i("zj","getCurrentCheckedRadioLeft="+ getCurrentCheckedRadioLeft());
		Log.i("zj","getDimension="+ this.getResources().getDimension(R.dimen.rdo2));
		// The scroll offset is the tab's left minus the second tab's dimension, so with the day
		// tab checked the strip scrolls to x 0.
		mHorizontalScrollView.smoothScrollTo(((int)mCurrentCheckedRadioLeft-(int)this.getResources().getDimension(R.dimen.rdo2)), 0);
	}
	
	/**
	 * Empties the list, resets paging and the keyword, retitles the top bar from subType, and
	 * starts a first-page load with the current filters. It does nothing if any filter is null,
	 * and it returns true in every case.
	 */
	private boolean updataLayout() {
		if (reportType != null && listType != null && subType != null){
			reportList.clear();
			if (adapter != null){
				adapter.notifyDataSetChanged();
			}
			TOTAL_PAGE = 0 ;
			
			if (listView != null && listView.getFooterViewsCount() > 0){
				listView.removeFooterView(list_footer);
			}
			pageNum = "1";
			clearnSearch();

			String title = "";
			// A subType outside 00A to 00E leaves the title empty.
			if (subType.equals("00A")){
				title = "已发送" ;
			}else if(subType.equals("00B")){
				title = "草稿箱" ;
			}else if(subType.equals("00C")){
				title = "未审阅汇报" ;
			}else if(subType.equals("00D")){
				title = "已审阅汇报" ;
			}else if(subType.equals("00E")){
				title = "未提交汇报" ;
			}
			topTitle.setText(title);

			new GetReportListAsync().execute("");
		}
		return true;
	}

	/**
	 * Finds the page's ListView for the current reportType, attaches the row click handler, then
	 * reloads. A null view does nothing, not even a reload.
	 */
	private void getListView(View view){
		if (view != null){
			if (reportType != null && reportType.equals("6")){
				listView = (ListView) view.findViewById(R.id.report_list_all);
			}else if (reportType != null && reportType.equals("0")){
				listView = (ListView) view.findViewById(R.id.report_list_day);
			}else if (reportType != null && reportType.equals("1")){
				listView = (ListView) view.findViewById(R.id.report_list_week);
			}else if (reportType != null && reportType.equals("2")){
				listView = (ListView) view.findViewById(R.id.report_list_month);
			}else if (reportType != null && reportType.equals("3")){
				listView = (ListView) view.findViewById(R.id.report_list_ji);
			}else if (reportType != null && reportType.equals("4")){
				listView = (ListView) view.findViewById(R.id.report_list_year);
			}else if (reportType != null && reportType.equals("5")){
				listView = (ListView) view.findViewById(R.id.report_list_other);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions at or beyond the size of reportList belong to the load-more
					// footer, so clicks there are ignored.
					if (position >= reportList.size()){
						return;
					}
					String reportId = reportList.get(position).getReportId();
					if (reportId != null && !reportId.equals("")){
						ReportListActivity.this.getReportView(reportId);
					}
				}
			});

			updataLayout();
		}
	}
	
	private void getReportView(String reportId){
		if (reportId != null && !reportId.equals("")){
			// Passes the current filters to the view screen. orignalType copies reportType so the
			// result can be compared with it later.
			intent = new Intent(ReportListActivity.this, ReportViewActivity.class);
			bundle = new Bundle();
			bundle.putString("reportId", reportId);
			bundle.putString("listType", listType);
			bundle.putString("subType", subType);
			bundle.putString("reportType", reportType);
			bundle.putString("orignalType", reportType);
			intent.putExtras(bundle);
			startActivityForResult(intent , REPORT_VIEW);
		}
	}
	
    //获取当前被选中RadioButton距离左侧的距离
    private float getCurrentCheckedRadioLeft(){  
        // The first checked button, in order 1 to 7, decides the value; with no button checked the
        // result is 0.
        float currentCheckedRadioLeft = 0;
        if (mRadioButton1.isChecked()) {  
        	Log.i("zj", "currentCheckedRadioLeft="+ this.getResources().getDimension(R.dimen.rdo1));
            currentCheckedRadioLeft = this.getResources().getDimension(R.dimen.rdo1);
        }else if(mRadioButton2.isChecked()){  
            currentCheckedRadioLeft = this.getResources().getDimension(R.dimen.rdo2);
        	Log.i("zj", "currentCheckedRadioLeft="+ this.getResources().getDimension(R.dimen.rdo2));
        }else if(mRadioButton3.isChecked()){  
            currentCheckedRadioLeft = this.getResources().getDimension(R.dimen.rdo3);  
        	Log.i("zj", "currentCheckedRadioLeft="+ this.getResources().getDimension(R.dimen.rdo3));
        }else if(mRadioButton4.isChecked()){  
            currentCheckedRadioLeft = this.getResources().getDimension(R.dimen.rdo4);  
        	Log.i("zj", "currentCheckedRadioLeft="+ this.getResources().getDimension(R.dimen.rdo4));
        }else if(mRadioButton5.isChecked()){  
            currentCheckedRadioLeft = this.getResources().getDimension(R.dimen.rdo5);  
        	Log.i("zj", "currentCheckedRadioLeft="+ this.getResources().getDimension(R.dimen.rdo5));
        }else if(mRadioButton6.isChecked()){  
            currentCheckedRadioLeft = this.getResources().getDimension(R.dimen.rdo6);  
        	Log.i("zj", "currentCheckedRadioLeft="+ this.getResources().getDimension(R.dimen.rdo6));
        }else if(mRadioButton7.isChecked()){  
            currentCheckedRadioLeft = this.getResources().getDimension(R.dimen.rdo7);  
        	Log.i("zj", "currentCheckedRadioLeft="+ this.getResources().getDimension(R.dimen.rdo7));
        }
        return currentCheckedRadioLeft;  
    }  

	private void iniListener(){
		/** 给RadioGroup加上事件  */
		mRadioGroup.setOnCheckedChangeListener(this);
		// Page swipes are turned back into tab clicks by this listener.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener()) ;

	}
	
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{  
		@Override  
		public void onPageScrollStateChanged(int state) {  
		}  
		 
		@Override  
		public void onPageScrolled(int position, float positionOffset,  
			int positionOffsetPixels) {  
		}  
		 
		/*** 当ViewPager中页面被选中时调用*/  
		@Override  
		public void onPageSelected(int position) {   	
			// Page 0 is a spacer: it goes to page 2 when the all tab is hidden, otherwise to page
			// 1. Real pages click the matching button, which fires onCheckedChanged unless that
			// button is already checked, since a checked RadioButton ignores clicks.
			if(position==0){
				if (mRadioButton1.getVisibility() == View.GONE){
					mViewPager.setCurrentItem(2);
				}else{
					mViewPager.setCurrentItem(1);
				}
			}else if(position==1){
				// Page 1 (the all tab) is allowed only for subType 00C or 00D; otherwise the pager
				// is pushed on to page 2.
				if (subType.equals("00C") || subType.equals("00D")){
					mRadioButton1.performClick();
				}else{
					mViewPager.setCurrentItem(2);
				}
			} else if(position==2){
				mRadioButton2.performClick();
			} else if(position==3){
				mRadioButton3.performClick();
			} else if(position==4){
				mRadioButton4.performClick();
			} else if(position==5){
				mRadioButton5.performClick();
			} else if(position==6){
				mRadioButton6.performClick();
			} else if(position==7){
				mRadioButton7.performClick();
			} 
			else if(position==8){
				// The trailing spacer page sends the pager back to the last real tab.
				mViewPager.setCurrentItem(7);
			}
		}  
	} 
	
	/** ----------------------------------------------------挂件固定部分Listener 开始---------------------------------------------------*/

	//更新底部工具样式
	private void updateBottomUI(int pos){
		// Cases 0 and 1 both set black text and the toolbar background on both buttons; any other
		// pos changes nothing.
		switch (pos){
			case 0:
				//设置底部导航栏
				bottomLeftLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);
				bottomLeftButton.setTextColor(getResources().getColor(R.color.black));

				bottomRightButton.setTextColor(getResources().getColor(R.color.black));
				bottomRightLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);
				break;
			case 1:
				//设置底部导航栏
				bottomLeftButton.setTextColor(getResources().getColor(R.color.black));
				bottomLeftLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);

				bottomRightLL.setBackgroundResource(R.drawable.bg_toolbar_bottom);
				bottomRightButton.setTextColor(getResources().getColor(R.color.black));
				break;
		}
	}

	/* 有下一页时给列表添加加载更多的底部视图
	 * */
	private void updateViews(){
		// An empty pageNextNum means the server reported no next page, so no footer is added. The
		// footer is inflated once and reused, and it is added only when the list has no footer, so
		// repeated calls never stack footers.
		if(!"".equals(pageNextNum)){
			if(list_footer == null){
				list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
			}
			// loading is the spinner inside the footer, which loadRemnantListItem shows and
			// onPostExecute hides.
			loading = (LinearLayout) list_footer.findViewById(R.id.loading);
			if(listView != null && listView.getFooterViewsCount() == 0){
				listView.addFooterView(list_footer);
			}
		}
	}

	//加载后几条数据
	private void loadRemnantListItem(){
		// Nothing happens until updateViews has set loading. With a next page, it shows the
		// spinner and fetches using the pageNum advanced by the last response; otherwise it
		// removes the footer.
		if(loading != null){
			if(!"".equals(pageNextNum)){
				loading.setVisibility(View.VISIBLE);
				new GetReportListAsync().execute("");
			}else{
				if(list_footer != null){
					listView.removeFooterView(list_footer);
				}
			}
		}
	}

	/**
	 * listener 左 bottom 菜单监听
	 */
	private OnPopMenuClickListener leftMenuClickListener = new OnPopMenuClickListener(){
		@Override
		public void onClick(View view, Object object) {
			// Both choices use listType 00A and hide the all tab. If that tab was active, checking
			// the day tab fires onCheckedChanged, which reloads; otherwise updataLayout reloads in
			// place with the new subType.
			PopMenu pm = (PopMenu)object;
			listType = "00A" ;
			switch (pm.getId()) {
				case 1://已发送
					subType = "00A" ;
					mRadioButton1.setVisibility(View.GONE);
					if(reportType.equals("6")){
						reportType = "0" ;
						mRadioButton2.setChecked(true) ;
					}else{
						updataLayout() ;
					}
					break;
				case 2://草稿箱
					subType = "00B" ;
					mRadioButton1.setVisibility(View.GONE);
					if(reportType.equals("6")){
						reportType = "1" ;
						mRadioButton2.setChecked(true) ;
					}else{
						updataLayout() ;
					}
					break;
			}
		}
	};
	
	/**
	 * Handed to the pop-up window to restore the left button's normal colour and up arrow.
	 */
	private ImageChangeInterface leftImageChangeInterface = new ImageChangeInterface() {  
		@Override  
		public void changeImage() {  
			// 恢复底部按钮默认样式  
			bottomLeftButton.setTextColor(getResources().getColor(R.color.bottom_normal_color));
			bottomLeftImageView.setBackgroundResource(R.drawable.bg_top_up);
		}  
	};
	
	private void initLeftPopMenuBtn(){
		bottomLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1,"已　发　送", R.drawable.icon_ecp_input));
				ls.add(new PopMenu(2,"草　稿　箱", R.drawable.icon_ecp_unit_person));  
				// Shown at bottom-left with offsets 5 and the button height plus 25. The button
				// switches to the pressed colour and a down arrow until the callback restores it.
				PopMenuWindow dw = new PopMenuWindow(v,ls, leftMenuClickListener , "bottom" , leftImageChangeInterface);   		         
				dw.showAtLocationOwn(v,Gravity.BOTTOM| Gravity.LEFT, 5, v.getHeight() + 25);
				bottomLeftButton.setTextColor(getResources().getColor(R.color.bottom_pressed_color));
				bottomLeftImageView.setBackgroundResource(R.drawable.bg_top_down);
			}
		});

		// Tapping the arrow image behaves like tapping the button.
		bottomLeftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomLeftButton.performClick();
			}
		});
	}

	/**
	 * listener 右 bottom 菜单监听
	 */
	private OnPopMenuClickListener rightMenuClickListener = new OnPopMenuClickListener(){
		@Override
		public void onClick(View view, Object object) {
			// All choices use listType 00B. Unreviewed (00C) and reviewed (00D) show the all tab
			// and reload in place. Unsubmitted (00E) hides it and, if it was active, moves to the
			// day tab the same way the left menu does.
			PopMenu pm = (PopMenu)object;
			listType = "00B" ;
			switch (pm.getId()) {
				case 1://未审阅汇报
					subType = "00C" ;
					mRadioButton1.setVisibility(View.VISIBLE);
					updataLayout() ;
					break;
				case 2://已审阅汇报
					subType = "00D" ;
					mRadioButton1.setVisibility(View.VISIBLE);
					updataLayout() ;
					break;
				case 3://未提交汇报
					subType = "00E" ;
					mRadioButton1.setVisibility(View.GONE);
					if(reportType.equals("6")){
						reportType = "0" ;
						mRadioButton2.setChecked(true) ;
					}else{
						updataLayout() ;
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Handed to the pop-up window to restore the right button's normal colour and up arrow.
	 */
	private ImageChangeInterface rightImageChangeInterface = new ImageChangeInterface() {
		@Override
		public void changeImage() {
			// 恢复底部按钮默认样式
			bottomRightButton.setTextColor(getResources().getColor(R.color.bottom_normal_color));
			bottomRightImageView.setBackgroundResource(R.drawable.bg_top_up);
		}
	};

	private void initRightPopMenuBtn(){
		bottomRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PopMenu> ls = new ArrayList<PopMenu>();
				ls.add(new PopMenu(1,"未 审 阅 汇 报", R.drawable.icon_ecp_input));
				ls.add(new PopMenu(2,"已 审 阅 汇 报", R.drawable.icon_ecp_unit_person));
				ls.add(new PopMenu(3,"未 提 交 汇 报", R.drawable.icon_ecp_private_person));

				PopMenuWindow dw = new PopMenuWindow(v,ls, rightMenuClickListener , "bottom" , rightImageChangeInterface);
				// Anchored bottom-right with the same offsets as the left menu.
				dw.showAtLocationOwn(v,Gravity.BOTTOM| Gravity.RIGHT, 5, v.getHeight() + 25);
				bottomRightButton.setTextColor(getResources().getColor(R.color.bottom_pressed_color));
				bottomRightImageView.setBackgroundResource(R.drawable.bg_top_down);
			}
		});

		bottomRightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomRightButton.performClick();
			}
		});
	}
	/** ----------------------------------------------------挂件固定部分Listener 结束---------------------------------------------------*/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are used, and their extras replace the filter fields.
		if (resultCode == RESULT_OK) {
			if (requestCode == REPORT_VIEW){
				listType = data.getStringExtra("listType") ;
				reportType = data.getStringExtra("reportType") ;
				subType = data.getStringExtra("subType") ;
				orignalType = data.getStringExtra("orignalType") ;
				// Changing the page fires onPageSelected, which clicks the matching tab. When the
				// returned type equals the one sent, setRadioButtonTextColor also re-checks and
				// colours it; for example, reportType "3" with orignalType "3" shows page 5 and
				// highlights button 5.
				if (reportType.equals("6")){
					mViewPager.setCurrentItem(1) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(1) ;
					}
				}else if (reportType.equals("0")){
					mViewPager.setCurrentItem(2) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(2) ;
					}
				}else if (reportType.equals("1")){
					mViewPager.setCurrentItem(3) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(3) ;
					}
				}else if (reportType.equals("2")){
					mViewPager.setCurrentItem(4) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(4) ;
					}
				}else if (reportType.equals("3")){
					mViewPager.setCurrentItem(5) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(5) ;
					}
				}else if (reportType.equals("4")){
					mViewPager.setCurrentItem(6) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(6) ;
					}
				}else if (reportType.equals("5")){
					mViewPager.setCurrentItem(7) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(7) ;
					}
				}
			}else if (requestCode == REPORT_ADD) {
				listType = data.getStringExtra("listType");
				reportType = data.getStringExtra("reportType");
				subType = data.getStringExtra("subType");
				saveState = data.getStringExtra("saveState");
				orignalType = data.getStringExtra("orignalType");
				// A saveState of "0" overrides the returned subType with sent (00A); any other
				// value uses draft (00B).
				if (saveState.equals("0")){
					subType = "00A" ;
				}else{
					subType = "00B" ;
				}
				// Maps the returned type to a page exactly as the REPORT_VIEW branch does.
				if (reportType.equals("6")){
					mViewPager.setCurrentItem(1) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(1) ;
					}
				}else if (reportType.equals("0")){
					mViewPager.setCurrentItem(2) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(2) ;
					}
				}else if (reportType.equals("1")){
					mViewPager.setCurrentItem(3) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(3) ;
					}
				}else if (reportType.equals("2")){
					mViewPager.setCurrentItem(4) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(4) ;
					}
				}else if (reportType.equals("3")){
					mViewPager.setCurrentItem(5) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(5) ;
					}
				}else if (reportType.equals("4")){
					mViewPager.setCurrentItem(6) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(6) ;
					}
				}else if (reportType.equals("5")){
					mViewPager.setCurrentItem(7) ;
					if (orignalType.equals(reportType)){
						setRadioButtonTextColor(7) ;
					}
				}
			}
		}
	}

	/**
	 * Each execute fetches one page. The progress dialog opens on the UI thread, the request runs
	 * in the background with the filter fields and pageNum, and the rows are merged back on the UI
	 * thread.
	 */
	private class GetReportListAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.show(activity, "", "正在获取数据,请稍候...", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Counted before the request, so the first run after a reset sees 1.
			TOTAL_PAGE++;
			resInfo = null;
			msg = null;

			try {
				resInfo = reportClient.getReportList(listType, subType, reportType, searchWord, pageNum);
				// Success requires a non-null response with success code 0; anything else returns
				// false.
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取列表失败！";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					// NEXT_PAGE is stored first so that updateViews and the scroll listener know
					// whether another page exists.
					List<Map<String, String>> tmpList = resInfo.getList("REPORT_LIST");
					pageNextNum = resInfo.getString("NEXT_PAGE");

					if (TOTAL_PAGE == 1) {
						// Falls back to the day list if no tab has set listView yet.
						if (listView == null) {
							listView = (ListView) ReportListActivity.this.findViewById(R.id.report_list_day);
						}
						updateViews();
					}
					// Rows are appended and pageNum advanced when the page has rows, or for any
					// later page even when it is empty; for example, pageNum "2" returning no rows
					// still moves it to "3". Only a null list, or an empty first page, reaches the
					// no-data branch.
					if (tmpList != null && (tmpList.size() != 0 || !pageNum.equals("1"))) {
						pageNum = String.valueOf((Integer.parseInt(pageNum) + 1));

						Iterator<Map<String, String>> it = tmpList.iterator();
						while (it.hasNext()) {
							Map<String, String> resMap = it.next();
							ReportListInfo reportInfo = new ReportListInfo();
							reportInfo.setReportId(resMap.get("REPORT_ID"));
							reportInfo.setReportTitle(resMap.get("REPORT_TITLE"));
							reportInfo.setReportType(resMap.get("REPORT_TYPE"));
							reportInfo.setCreaterName(resMap.get("CREATER_NAME"));
							reportInfo.setDeadLine(resMap.get("DEAD_LINE"));
							reportInfo.setNotSubCount(resMap.get("NOT_SUB_COUNT"));
							// These two values pass through String.valueOf, so a missing key
							// becomes the text "null" rather than null.
							reportInfo.setPyCount(String.valueOf(resMap.get("PY_COUNT")));
							reportInfo.setPyReadCount(String.valueOf(resMap.get("PY_READ_COUNT")));
							reportInfo.setSubTime(resMap.get("SUB_TIME"));
							reportInfo.setSubCount(resMap.get("SUB_COUNT"));
							// Each row is tagged with the subType in force when the page arrived.
							reportInfo.setSubType(subType);
							reportList.add(reportInfo);
						}
						// The first page builds a new adapter around reportList; later pages only
						// notify, because the adapter already holds that same list.
						if (TOTAL_PAGE == 1) {
							adapter = new ReportListAdapter(activity, reportList);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						
						// Re-registered after every page. When scrolling stops with the last row
						// (the footer, when present) visible, the next page is requested.
						listView.setOnScrollListener(new AbsListView.OnScrollListener(){

							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								if(scrollState==SCROLL_STATE_IDLE){
					            	 if(view.getLastVisiblePosition()==view.getCount()-1){
					            		 loadRemnantListItem();
					            	 }
					            }
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								
							}
						});
						
						// Selecting the footer row also loads the next page.
						listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if(list_footer == view){
									loadRemnantListItem();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
					} else {
						// With no rows, the list is emptied and the toast says there is no search
						// result when a keyword is set, or no report otherwise.
						String toast = "";
						if (StringHelper.isNotBlank(searchWord)) {
							toast = "无查询结果";
						}else{
							toast = "无汇报信息";
						}
						reportList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						showToast(toast, 2000);
					}
				} else {
					// Error text priority: the exception message first, then the server's message,
					// then a generic failure.
					if (msg != null && !msg.equals("")) {
						showToast(msg, 2000);
					} else {
						if (resInfo != null && StringHelper.isNotBlank(resInfo.getMsg())) {
							showToast(resInfo.getMsg(), 2000);
						} else {
							showToast("获取数据失败！", 2000);
						}
					}
				}
			} catch (Exception e) {
				// Any exception while merging, such as a non-numeric pageNum, shows the generic
				// failure.
				e.printStackTrace();
				showToast("获取数据失败！", 2000);
			} finally {
				// Runs on every path, so neither the dialog nor the footer spinner stays up.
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
	 * Serves the nine prebuilt views from mViews. Each page's key object is the view itself, which
	 * isViewFromObject matches by identity. saveState returns null, so no pager state is kept.
	 */
	private class MyPagerAdapter extends PagerAdapter{  
		 
		/**
		 * Detaches the view from the pager only; mViews keeps it, so the same instance is re-added
		 * later.
		 */
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager)container).removeView(mViews.get(position));  
		}  
		 
		@Override  
		public void finishUpdate(View container) {  
		}  
		 
		@Override  
		public int getCount() {  
			return mViews.size();  
		}  
		 
		@Override  
		public Object instantiateItem(View container, int position) {  
			((ViewPager)container).addView(mViews.get(position));  
			return mViews.get(position);  
		}  
		 
		@Override  
		public boolean isViewFromObject(View view, Object object) {  
			return view==object; 
		}  
		 
		@Override  
		public void restoreState(Parcelable arg0, ClassLoader arg1) {  
		}  
		 
		@Override  
		public Parcelable saveState() {  
			return null;  
		}  
		 
		@Override  
		public void startUpdate(View container) {  
		}  
	}  
}
