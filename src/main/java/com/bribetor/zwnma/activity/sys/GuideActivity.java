package com.bribetor.zwnma.activity.sys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.LoginActivity;
import com.bribetor.zwnma.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：左右滑动浏览主要功能介绍，点击“立即体验”进入登录界面
 */
public class GuideActivity extends BaseActivity {

	/** 各引导页的介绍文字 */
	private static final String[] GUIDE_TEXTS = {
		"公文办理\n\n收文、发文随时随地处理",
		"行政审批\n\n待办审批一目了然，移动审批高效便捷",
		"通讯录与日程\n\n同事电话一查即得，日程会议及时提醒"
	};

	private ViewPager viewPager;
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_guide);
		init();
	}

	private void init() {
		for (String text : GUIDE_TEXTS) {
			TextView page = new TextView(this);
			page.setText(text);
			page.setTextColor(Color.rgb(0x2F, 0x6F, 0xB5));
			page.setTextSize(22);
			page.setGravity(Gravity.CENTER);
			pages.add(page);
		}
		viewPager = (ViewPager) findViewById(R.id.guide);
		viewPager.setAdapter(new GuidePagerAdapter());

		Button startButton = (Button) findViewById(R.id.guide_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}

	/**
	 * 引导页适配器，每页一个介绍视图
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}
	}
}
