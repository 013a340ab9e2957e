/*
 * Shows two swipeable grids of pending documents: outgoing ones in viewPager1 and incoming ones in
 * viewPager2. During onCreate, initLayout fetches each list through DocClient.getList and splits
 * it into GridView pages of two items each. The grids are then attached to the pagers through
 * ZW_MyViewPagerAdapter. Tapping either header box opens ZW_DocMoreListActivity for that document
 * kind. Cache.ISPAD chooses the layout file, the grid adapter class and the grid spacing.
 */
package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.doc.ZW_DocMoreListActivity;
import com.bribetor.zwnma.adapter.ZW_DocMainAdapter;
import com.bribetor.zwnma.adapter.ZW_MyViewPagerAdapter;
import com.bribetor.zwnma.adapter.ZW_Phone_DocMainAdapter;
import com.bribetor.zwnma.client.DocClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZwToDoActivity extends BaseActivity
{
	private ViewPager viewPager1; // 对应的viewPager  
	private ViewPager viewPager2; // 对应的viewPager  
	private ZW_MyViewPagerAdapter adapter1; // viewPager的适配器  
	private ZW_MyViewPagerAdapter adapter2; // viewPager的适配器  
	private ArrayList<GridView> array1; // viewPage对应的gridView的数组
	private ArrayList<GridView> array2; // viewPage对应的gridView的数组
	private ImageView backImgView;
	private ImageView homeImgView;
	private TextView  titleNameView;
	private TextView  docInNameView;
	private TextView  docOutNametView;
	private RelativeLayout docInLayout;
	private RelativeLayout docOutLayout;
	
	/**
	 * Float, so dividing a list size by it is not truncated to an int before Math.ceil rounds up
	 * the page count.
	 */
	private final static float APP_PAGE_SIZE = 2.0f; // 每一个gridview中GridItem的数目
	private String kindOut; // 类型
	private String kindIn;  // 类型
	/**
	 * Set to the pending type in initLayout, and set to the same value again by each header click
	 * before it is sent as an extra.
	 */
	private String docType; // 类型
	private DocClient client; // Client

	/**
	 * 重写onCreate
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same flag later chooses the adapter and spacing in initLayout, and both layouts are
		// searched with the same view IDs, so each layout must contain all of them.
		if (!Cache.ISPAD)
		{
			setContentView(R.layout.zw_to_phone_do);
		}
		else
		{
			setContentView(R.layout.zw_to_do);
		}

		client = new DocClient(); // Client
		// The listeners below use this inherited field as their Context.
		activity = this;

		// Must run before the pager adapters are built, because it finds viewPager1 and viewPager2
		// and creates array1 and array2, which are null until then.
		initLayout(); // 界面布局

		adapter1 = new ZW_MyViewPagerAdapter(this, array1); // viewPager的适配器
		viewPager1.setAdapter(adapter1);
		adapter2 = new ZW_MyViewPagerAdapter(this, array2); // viewPager的适配器
		viewPager2.setAdapter(adapter2);
		backImgView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		homeImgView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(activity,MainFragment.class));
			}
		});
		// Both click handlers share this one Intent; each tap overwrites the same three extras, so
		// only the values of the box tapped last are sent.
		final Intent intent = new Intent(activity, ZW_DocMoreListActivity.class);
		docInLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				docType = Constants.DOC_TYPE_PADDING;
				intent.putExtra("DOC_KIND", kindIn);
				intent.putExtra("DOC_TYPE", docType);
				intent.putExtra("TITLE_NAME", docInNameView.getText());
				activity.startActivity(intent);
			}
		});
		docOutLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				docType = Constants.DOC_TYPE_PADDING;
				intent.putExtra("DOC_KIND", kindOut);
				intent.putExtra("DOC_TYPE", docType);
				intent.putExtra("TITLE_NAME", docOutNametView.getText());
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 布局
	 */
	public void initLayout()
	{
		titleNameView = (TextView) findViewById(R.id.tvtitlename);
		docInNameView = (TextView) findViewById(R.id.tv_doc_in_name);
		docOutNametView = (TextView) findViewById(R.id.tv_doc_out_name);
		viewPager1 = (ViewPager) findViewById(R.id.myviewpager1);
		viewPager2 = (ViewPager) findViewById(R.id.myviewpager2);
		backImgView = (ImageView) findViewById(R.id.ivback);
		homeImgView = (ImageView) findViewById(R.id.ivhome);
		docInLayout = (RelativeLayout) findViewById(R.id.doc_in_layout);
		docOutLayout = (RelativeLayout) findViewById(R.id.doc_out_layout);
		titleNameView.setText("公文管理");
		docInNameView.setText("待办收文");
		docOutNametView.setText("待办发文");
		// 待办发文
		kindOut = Constants.DOC_KIND_OUT;
		docType = Constants.DOC_TYPE_PADDING;
		
		try
		{
			// Called directly inside onCreate, before the screen's pagers have adapters. If it
			// throws, a toast is shown and the list stays empty.
			resInfo = client.getList(kindOut,docType, "", "1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "获取待办发文失败", Toast.LENGTH_SHORT).show();
		}
		List<Map<String, String>> alldata1 = new ArrayList<Map<String, String>>();
		if (resInfo != null)
		{
			alldata1 = resInfo.getList("DOC_LIST");
		}
		// Pages are rounded up: 5 documents give 5 / 2.0f = 2.5, so 3 pages; 4 give 2; 0 give 0
		// pages, which leaves the pager empty.
		int PageCount1 = (int) Math.ceil(alldata1.size() / APP_PAGE_SIZE);
		// 填充View数组
		array1 = new ArrayList<GridView>();
		for (int i = 0; i < PageCount1; i++)
		{
			GridView appPage = new GridView(this);
			if (!Cache.ISPAD)
			{
				// Each page's adapter gets the full list and the page index i, not a sublist.
				appPage.setAdapter(new ZW_Phone_DocMainAdapter(this, alldata1, i,
						kindOut,docType));
				appPage.setNumColumns(2);
				appPage.setHorizontalSpacing(20); // 水平间隔
				appPage.setVerticalSpacing(20); // 垂直间隔
				array1.add(appPage);
			}
			else
			{
				appPage.setAdapter(new ZW_DocMainAdapter(this, alldata1, i,
						kindOut,docType));
				appPage.setNumColumns(2);
				// The pad layout uses 30 for spacing, where the phone branch uses 20.
				appPage.setHorizontalSpacing(30); // 水平间隔
				appPage.setVerticalSpacing(30); // 垂直间隔
				array1.add(appPage);
			}
		}
		
		// 待办收文
		kindIn = Constants.DOC_KIND_IN;
		docType = Constants.DOC_TYPE_PADDING;
		try
		{
			// Cleared so that if the incoming fetch throws, the outgoing result from above is not
			// read as the incoming list.
			resInfo = null;
			resInfo = client.getList(kindIn,docType, "", "1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "获取待办收文失败", Toast.LENGTH_SHORT).show();
		}
		List<Map<String, String>> alldata2 = new ArrayList<Map<String, String>>();
		if (resInfo != null)
		{
			alldata2 = resInfo.getList("DOC_LIST");
		}
		int PageCount2 = (int) Math.ceil(alldata2.size() / APP_PAGE_SIZE);
		// 填充View数组
		array2 = new ArrayList<GridView>();
		for (int i = 0; i < PageCount2; i++)
		{
			GridView appPage = new GridView(this);
			if (!Cache.ISPAD)
			{
				appPage.setAdapter(new ZW_Phone_DocMainAdapter(this, alldata2, i, kindIn, docType));
				appPage.setNumColumns(2);
				appPage.setHorizontalSpacing(20); // 水平间隔
				appPage.setVerticalSpacing(20); // 垂直间隔
				array2.add(appPage);
			}
			else
			{
				appPage.setAdapter(new ZW_DocMainAdapter(this, alldata2, i, kindIn, docType));
				appPage.setNumColumns(2);
				appPage.setHorizontalSpacing(30); // 水平间隔
				appPage.setVerticalSpacing(30); // 垂直间隔
				array2.add(appPage);
			}
		}
	}
}
