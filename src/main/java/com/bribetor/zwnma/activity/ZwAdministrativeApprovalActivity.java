/*
 * Builds the administrative approval home screen: a paged grid of pending approvals on top and the
 * first approval category's templates below. Everything loads synchronously during onCreate
 * through initLayout, which fetches the pending list, splits it into at most five GridView pages
 * and calls initNavigation to build one indicator per page. It then calls initApprovalClassify,
 * which makes a second request and overwrites the shared resInfo field. The indicator array built
 * by initNavigation is what viewPagerChangeListener later highlights, and the child view ids set
 * in initApprovalClassify are what layoutListener uses to find the tapped template.
 */
package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.collaborate.CollborateListActivity;
import com.bribetor.zwnma.adapter.ZwApprovalViewPagerAdapter;
import com.bribetor.zwnma.adapter.ZwApprovalViewPagerItemAdapter;
import com.bribetor.zwnma.client.CollborateClient;
import com.bribetor.zwnma.client.HomeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 移动政务--政务系统--行政审批
 */
public class ZwAdministrativeApprovalActivity extends BaseActivity {

	/**
	 * Kept as a float so the page-count division in initLayout is not truncated to an integer.
	 */
	private static final float APP_PAGE_SIZE = 4;
	/**
	 * Points at the running instance, set in initLayout. The back button and onDestroy clear it.
	 */
	public static Activity COL_LIST_ACTIVITY;
	private ViewPager viewPager;

	private CollborateClient collborateClient = new CollborateClient();

	private ZwApprovalViewPagerAdapter approvalViewPagerAdapter;

	private ArrayList<GridView> array;

	List<Map<String,Object>> approvalList;

	private LinearLayout approvalLayout;

	private LinearLayout classifyLayout;

	private ImageView imageView;
	private ImageView[] imageViews;

	/**
	 * Static, so one HomeClient is shared by every instance of this screen.
	 */
	private static HomeClient client = new HomeClient();

	List<Map<String, String>> approvalClassifyList;

	private ImageView homeImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cache.ISPAD picks the phone or tablet layout; both must define the view ids looked up
		// below.
		if(!Cache.ISPAD){
			setContentView(R.layout.zw_approval_phone_main);
		}else{
			setContentView(R.layout.zw_approval_main);
		}

		// initLayout needs the content view set first, because every findViewById call in it
		// depends on it.
		this.initLayout();

		final ImageView backView = (ImageView) this.findViewById(R.id.ivback);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZwAdministrativeApprovalActivity.COL_LIST_ACTIVITY = null;
				ZwAdministrativeApprovalActivity.this.finish();

			}
		});
		
		this.homeImg = (ImageView) this.findViewById(R.id.ivhome);
		this.homeImg.setOnClickListener(this.homeListener);

	}

	@Override
	protected void onDestroy() {
		// Cleared only when the reference still points to this instance, so a newer instance that
		// already replaced it keeps its reference.
		if (COL_LIST_ACTIVITY == this) {
			COL_LIST_ACTIVITY = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs the network calls on the calling thread, so onCreate waits until both requests finish.
	 */
	public void initLayout() {
		COL_LIST_ACTIVITY = this;
		TextView titleName = (TextView) this.findViewById(R.id.approval_titlename);
		TextView tabName = (TextView) this.findViewById(R.id.approval_todoname);
		TextView classifyName = (TextView) this.findViewById(R.id.approval_classify); //审批分类

		titleName.setText("行政审批");
		tabName.setText("待办审批");
		classifyName.setText("审批分类");

		this.approvalLayout = (LinearLayout) this.findViewById(R.id.approval_all_layout);
		this.approvalLayout.setOnClickListener(this.ApprovalListListener);

		this.classifyLayout = (LinearLayout) this.findViewById(R.id.classify_all_layout);
		this.classifyLayout.setOnClickListener(this.allApprovalListener);

		this.viewPager = (ViewPager) this.findViewById(R.id.myviewpager1);

		// A failed request is only printed; resInfo keeps its earlier value and the null check
		// below decides whether the pager is filled.
		try {
			this.resInfo = ZwAdministrativeApprovalActivity.client.getListByType("collaborate", ""); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Map<String, List<Map<String, Object>>>> list = new ArrayList<Map<String, List<Map<String, Object>>>>();
		if (this.resInfo != null) {
			list = (List<Map<String, List<Map<String, Object>>>>) this.resInfo.getList2("MODULECONTENT");

			// Takes the first module map that has the pending-approval key and stops there;
			// approvalList stays null if no map has it.
			for(int i=0;i<list.size();i++){
				if(list.get(i).containsKey("待办审批")){
					approvalList = list.get(i).get("待办审批");
					break;
				}
			}
			if (approvalList != null && approvalList.size() > 0) {
				// Example: 9 items give ceil(9 / 4.0) = 3 pages; 25 items give 7, which the next
				// line caps at 5.
				int PageCount = (int) Math.ceil(approvalList.size() / APP_PAGE_SIZE);
				if(PageCount > 5) PageCount = 5;//最多五页
				// 生成ViewPager的Adapter
				this.array = new ArrayList<GridView>();
				for (int i = 0; i < PageCount; i++) {
					GridView appPage = new GridView(this);
					// Each page gets the full approvalList plus its page index i; the item adapter
					// decides which entries page i shows.
					appPage.setAdapter(new ZwApprovalViewPagerItemAdapter(this, this.approvalList, i));
					appPage.setNumColumns(2);
					appPage.setHorizontalSpacing(15);
					appPage.setVerticalSpacing(15);
					appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
					this.array.add(appPage);
				}
				this.approvalViewPagerAdapter = new ZwApprovalViewPagerAdapter(this, this.array);
				this.viewPager.setAdapter(this.approvalViewPagerAdapter);

				// 初始化页标
				this.initNavigation(PageCount);
				this.viewPager.setOnPageChangeListener(new viewPagerChangeListener());
			}
		}
		// 审批分类
		this.initApprovalClassify();

	}


	/**
	 * Only page selection matters: the other two callbacks are left empty on purpose.
	 */
	public class viewPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			System.out.println("当前页面：" + position);
			// Resets every indicator to normal and then marks only the selected one, so exactly
			// one is highlighted.
			for (int i = 0; i < ZwAdministrativeApprovalActivity.this.imageViews.length; i++) {
				ZwAdministrativeApprovalActivity.this.imageViews[i].setBackgroundResource(R.drawable.zw_normal_page);
			}
			ZwAdministrativeApprovalActivity.this.imageViews[position].setBackgroundResource(R.drawable.zw_selected_page);

		}

	}

	// 生成页标图标
	public void initNavigation(int pageCount) {
		ViewGroup group = (ViewGroup) this.findViewById(R.id.page_view);
		this.imageViews = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			this.imageView = new ImageView(this);
			this.imageView.setId(i);
			this.imageViews[i] = this.imageView;
			if (i == 0) {
				this.imageViews[i].setBackgroundResource(R.drawable.zw_selected_page);
			} else {
				this.imageViews[i].setBackgroundResource(R.drawable.zw_normal_page);
			}

			// Each bar is 20 by 3 pixels, with 5 pixels of margin on the left and right.
			LayoutParams layout = new LayoutParams(20, 3);
			layout.setMargins(5, 0, 5, 0);

			this.imageViews[i].setLayoutParams(layout);
			group.addView(this.imageViews[i]);

		}
	}

	// 审批分类
	public void initApprovalClassify() {
		LinearLayout linearLayout = null;
		View convertView = null;
		ImageView imageView = null;
		TextView tv = null;
		try {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			// Replaces resInfo from initLayout; a null result here throws inside the try and is
			// printed, leaving the section empty.
			this.resInfo = this.collborateClient.getCollborateTemListNew();
			list = this.resInfo.getList("COLL_TEMTYPE_LIST");
			if (list.size() > 0) {
				String classifyName = list.get(0).get("COLL_TEMTYPE_NAME");
				TextView classifyNameView = (TextView) this.findViewById(R.id.classify_textView);
				ImageView classifyImg = (ImageView) this.findViewById(R.id.classify_img);
				// Names that do not match any of the listed ones fall back to the generic "other"
				// icon.
				if (classifyName.equals("人事类")) {
					classifyImg.setBackgroundResource(R.drawable.zw_personnel_matters);
				} else if (classifyName.equals("采购合同类")) {
					classifyImg.setBackgroundResource(R.drawable.zw_purchase);
				} else if (classifyName.equals("行政办公类")) {
					classifyImg.setBackgroundResource(R.drawable.zw_approval);
				} else if (classifyName.equals("考勤类")) {
					classifyImg.setBackgroundResource(R.drawable.zw_approval_attendance);
				} else if (classifyName.equals("部门调动")) {
					classifyImg.setBackgroundResource(R.drawable.zw_apart_change);
				} else if (classifyName.equals("二级分类")) {
					classifyImg.setBackgroundResource(R.drawable.zw_approval_default);
				} else if (classifyName.equals("财务报销类")) {
					classifyImg.setBackgroundResource(R.drawable.zw_finance_expense);
				} else {
					classifyImg.setBackgroundResource(R.drawable.zw_approval_other);
				}

				classifyNameView.setText(classifyName);
				// The map is typed to hold String values, but this entry holds a list, so the
				// double cast through Object is needed to get past the compiler.
				final List<Map<String, String>> listli = (List<Map<String, String>>) (Object) list.get(0).get("COLL_TEMTYPE_ITEMLIST");
				this.approvalClassifyList = listli;
				linearLayout = (LinearLayout) this.findViewById(R.id.approval_classify_layout);
				// Clearing first means a repeated call replaces the template items instead of
				// adding to them.
				linearLayout.removeAllViews();
				for (int i = 0; i < listli.size(); i++) {
					if(!Cache.ISPAD){
						convertView = LayoutInflater.from(this).inflate(R.layout.zw_approval_bottom_phone_item, null);
					}else{
						convertView = LayoutInflater.from(this).inflate(R.layout.zw_approval_bottom_item, null);
					}
					// The item's id is its index in approvalClassifyList, which layoutListener
					// reads back to find the template.
					convertView.setId(i);
					imageView = (ImageView) convertView.findViewById(R.id.approval_bottom_item_img);
					tv = (TextView) convertView.findViewById(R.id.approval_bottom_item_txt);
					// Each template's icon is chosen by the category name, not the template, so
					// every item in one category gets the same icon.
					if (classifyName.equals("人事类")) {
						imageView.setBackgroundResource(R.drawable.zw_ask_for_leave);
					} else if (classifyName.equals("采购合同类")) {
						imageView.setBackgroundResource(R.drawable.zw_contract);
					} else if (classifyName.equals("行政办公类")) {
						imageView.setBackgroundResource(R.drawable.zw_seal);
					} else if (classifyName.equals("考勤类")) {
						imageView.setBackgroundResource(R.drawable.zw_ask_for_leave);
					} else if (classifyName.equals("部门调动")) {
						imageView.setBackgroundResource(R.drawable.zw_movement);
					} else if (classifyName.equals("二级分类")) {
						imageView.setBackgroundResource(R.drawable.zw_approval_other);
					} else if (classifyName.equals("财务报销类")) {
						imageView.setBackgroundResource(R.drawable.zw_reimbursement);
					} else {
						imageView.setBackgroundResource(R.drawable.zw_approval_other);
					}
					if (listli.get(i).get("DOCUMENT_TEM_NAME") != null) {
						// Names longer than five characters are cut to their first four plus
						// "..."; for example, a 6-character name shows 4 characters and "...",
						// while a 5-character name is shown whole.
						if (listli.get(i).get("DOCUMENT_TEM_NAME").length() > 5) {
							tv.setText(listli.get(i).get("DOCUMENT_TEM_NAME").substring(0, 4) + "...");
						} else {
							tv.setText(listli.get(i).get("DOCUMENT_TEM_NAME"));
						}
					}
					convertView.setOnClickListener(this.layoutListener);
					linearLayout.addView(convertView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 二级分类
	 */
	public OnClickListener layoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id set in initApprovalClassify is the template's index, so it must stay in step
			// with approvalClassifyList.
			int id = v.getId();
			Intent intent = new Intent();
			// Passes the template type and name to CollborateListActivity under the extras
			// DOCUMENT_TEM_TYPE and TEM_TYPE_NAME.
			intent.putExtra("DOCUMENT_TEM_TYPE", ZwAdministrativeApprovalActivity.this.approvalClassifyList.get(id).get("DOCUMENT_TEM_TYPE"));
			intent.putExtra("TEM_TYPE_NAME", ZwAdministrativeApprovalActivity.this.approvalClassifyList.get(id).get("DOCUMENT_TEM_NAME"));
			intent.setClass(ZwAdministrativeApprovalActivity.this, CollborateListActivity.class);
			ZwAdministrativeApprovalActivity.this.startActivity(intent);

		}
	};

	/**
	 * 审批分类 跳转
	 */
	public OnClickListener allApprovalListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ZwAdministrativeApprovalActivity.this.startActivity(new Intent(ZwAdministrativeApprovalActivity.this,
					ZwApprovalClassifyActivity.class));
		}
	};

	/**
	 * 待办审批 跳转
	 */
	public OnClickListener ApprovalListListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ZwAdministrativeApprovalActivity.this.startActivity(new Intent(ZwAdministrativeApprovalActivity.this, ZwApprovalToDoActivity.class));

		}
	};

	public OnClickListener homeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ZwAdministrativeApprovalActivity.this.startActivity(new Intent(ZwAdministrativeApprovalActivity.this, MainFragment.class));
		}
	};

}
