/*
 * Shows a document home screen with two paged grids: one for pending documents and one for handled
 * documents of one kind, which is incoming unless the intent says otherwise. initViews reads the
 * kind from the intent and sets the labels. It then fetches page "1" of each list through
 * NetworkHelper.call and builds one GridView per two items into array1 and array2. onCreate hands
 * those arrays to ZW_MyViewPagerAdapter. Tapping either header opens ZW_DocMoreListActivity with
 * the kind, type and header text. The static COL_LIST_ACTIVITY points at the live instance while
 * it is shown.
 */
package com.bribetor.zwnma.activity.doc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.NetworkHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.ZW_DocMainAdapter;
import com.bribetor.zwnma.adapter.ZW_MyViewPagerAdapter;
import com.bribetor.zwnma.adapter.ZW_Phone_DocMainAdapter;
import com.bribetor.zwnma.client.DocClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ZW_DocMainActivity extends BaseActivity {

	/**
	 * Set in onCreate; cleared by the back button, and by onDestroy only while it still points at
	 * this instance.
	 */
	public static Activity COL_LIST_ACTIVITY = null;
	/**
	 * Items per grid page, as a float so the division in initViews is not integer division before
	 * the ceil.
	 */
	private final static float APP_PAGE_SIZE = 2.0f; 
	private ViewPager viewPager1;
	private ViewPager viewPager2;
	
	private ArrayList<GridView> array1;
	private ArrayList<GridView> array2;
	private DocClient client;
	private ZW_MyViewPagerAdapter adapter1,adapter2;
	private ImageView ivback;
	private ImageView ivhome;
	private TextView tvtitlename;
	private TextView tvtodoname;
	private TextView tvhasdoname;
	/**
	 * Read by the fetch Callables when they run, so it must hold the wanted type before each call;
	 * the click handlers overwrite it again.
	 */
	private String doc_type;
	private String doc_kind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Cache.ISPAD) {
			setContentView(R.layout.zw_doc_main_phone);
		} else {
			setContentView(R.layout.zw_doc_main);
		}
		activity = this;
		COL_LIST_ACTIVITY = this;
		client = new DocClient();
		// Must run before the adapters below, since it is what fills array1 and array2.
		initViews();
		viewPager1 = (ViewPager) findViewById(R.id.myviewpager1);
		adapter1 = new ZW_MyViewPagerAdapter(this, array1);
		viewPager1.setAdapter(adapter1);

		viewPager2 = (ViewPager) findViewById(R.id.myviewpager2);
		adapter2 = new ZW_MyViewPagerAdapter(this, array2);
		viewPager2.setAdapter(adapter2);
		
		RelativeLayout laytodo=(RelativeLayout)findViewById(R.id.laytodo);
		RelativeLayout layhasdo=(RelativeLayout)findViewById(R.id.layhasdo);
		// One Intent is shared by both listeners; each click rewrites all three extras, so values
		// from the other header never carry over.
		final Intent intent=new Intent(activity,ZW_DocMoreListActivity.class);
		laytodo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				doc_type = Constants.DOC_TYPE_PADDING;
				intent.putExtra("DOC_KIND", doc_kind);
				intent.putExtra("DOC_TYPE", doc_type);
				intent.putExtra("TITLE_NAME", tvtodoname.getText());
				activity.startActivity(intent);
			}
		});
		layhasdo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				doc_type = Constants.DOC_TYPE_SENDED;
				intent.putExtra("DOC_KIND", doc_kind);
				intent.putExtra("DOC_TYPE", doc_type);
				intent.putExtra("TITLE_NAME", tvhasdoname.getText());
				activity.startActivity(intent);
			}
			
		});
	}
	@Override
	protected void onDestroy() {
		// Skips clearing when a newer instance has already replaced the reference.
		if (COL_LIST_ACTIVITY == this) {
			COL_LIST_ACTIVITY = null;
		}
		super.onDestroy();
	}
	//初始化控件和数据
	public void initViews() {
		ivhome = (ImageView) findViewById(R.id.ivhome);
		ivhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, MainFragment.class));
			}
		});

		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				COL_LIST_ACTIVITY = null;
				activity.finish();
			}
		});
		tvtitlename = (TextView) findViewById(R.id.tvtitlename);
		// A missing or blank extra falls back to DOC_KIND_IN, so every later equals on doc_kind
		// has a non-null receiver.
		doc_kind=StringHelper.isBlank(getIntent().getStringExtra("DOC_KIND"))?Constants.DOC_KIND_IN:getIntent().getStringExtra("DOC_KIND");
		tvtodoname=(TextView)findViewById(R.id.tvtodoname);
		tvhasdoname=(TextView)findViewById(R.id.tvhasdoname);
		if (doc_kind.equals(Constants.DOC_KIND_IN)){
			tvtitlename.setText("收文管理");
			tvtodoname.setText("待办收文");
			tvhasdoname.setText("已办收文");
		}else{
			tvtitlename.setText("发文管理");
			tvtodoname.setText("待办发文");
			tvhasdoname.setText("已办发文");			
		}
		doc_type=Constants.DOC_TYPE_PADDING;
		try {
			resInfo = NetworkHelper.call(new Callable<ResponseObject>() {
				public ResponseObject call() throws Exception {
					return client.getList(doc_kind, doc_type, "", "1");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Map<String, String>> alldata1 = new ArrayList<Map<String, String>>();
		// Without a response the list stays empty, which gives zero pages and an empty pager.
		if (resInfo != null)
			alldata1 = resInfo.getList("DOC_LIST");
		// Pages are rounded up: 5 documents give 5 / 2.0 = 2.5, so 3 pages, the last holding one
		// item.
		int PageCount1 = (int) Math.ceil(alldata1.size() / APP_PAGE_SIZE);
		array1 = new ArrayList<GridView>();
		for (int i = 0; i < PageCount1; i++) {
			GridView appPage = null;
			appPage = new GridView(this);
			if (!Cache.ISPAD){
				// Each page gets the whole list plus its page index i; choosing the items for that
				// page is the adapter's job.
				appPage.setAdapter(new ZW_Phone_DocMainAdapter(this, alldata1, i,doc_kind,doc_type));
				appPage.setNumColumns(2);
				appPage.setHorizontalSpacing(20);
				appPage.setVerticalSpacing(20);
				// ColorDrawable(0) is fully transparent, so pressing a cell shows no highlight.
				appPage.setSelector(new ColorDrawable(0));
				array1.add(appPage);				
			}else{
				appPage.setAdapter(new ZW_DocMainAdapter(this, alldata1, i,doc_kind,doc_type));
				appPage.setNumColumns(2);
				appPage.setHorizontalSpacing(30);
				appPage.setVerticalSpacing(30);
				appPage.setSelector(new ColorDrawable(0));
				array1.add(appPage);	
			}	
		}
		doc_type=Constants.DOC_TYPE_SENDED;
		try {
			// Cleared first so that, if this second call throws, the pending response is not
			// reused as the handled list.
			resInfo=null;
			resInfo = NetworkHelper.call(new Callable<ResponseObject>() {
				public ResponseObject call() throws Exception {
					return client.getList(doc_kind, doc_type, "", "1");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Map<String, String>> alldata2 = new ArrayList<Map<String, String>>();
		if (resInfo != null)
			alldata2 = resInfo.getList("DOC_LIST");
		int PageCount2 = (int) Math.ceil(alldata2.size() / APP_PAGE_SIZE);
		array2 = new ArrayList<GridView>();
		for (int i = 0; i < PageCount2; i++) {
			GridView appPage = null;
			appPage = new GridView(this);
			if (!Cache.ISPAD){
				appPage.setAdapter(new ZW_Phone_DocMainAdapter(this, alldata2, i,doc_kind,doc_type));
				appPage.setNumColumns(2);
				appPage.setHorizontalSpacing(20);
				appPage.setVerticalSpacing(20);
				array2.add(appPage);
			}else{
				appPage.setAdapter(new ZW_DocMainAdapter(this, alldata2, i,doc_kind,doc_type));
				appPage.setNumColumns(2);
				appPage.setHorizontalSpacing(30);
				appPage.setVerticalSpacing(30);
				array2.add(appPage);	
			}	
		}		
	}
	
}
