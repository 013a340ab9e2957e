package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

/**
 * 公文分页viewpager适配器，每页为一个GridView，网格项的点击由各页的网格Adapter自行处理
 */
public class ZW_MyViewPagerAdapter extends PagerAdapter {
	private List<GridView> array;

	public ZW_MyViewPagerAdapter(Context context, List<GridView> array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View viewPager, int position, Object object) {
		((ViewPager) viewPager).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(array.get(position));
		return array.get(position);
	}
}
