package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;

import java.util.List;
import java.util.Map;

/**
 * 党建专栏分页viewpager适配器，每页为一个GridView，点击网格项打开该条专栏公告
 */
public class PartConstructionViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<GridView> array;

	public PartConstructionViewPagerAdapter(Context context, List<GridView> array) {
		this.context = context;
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
		array.get(position).setOnItemClickListener(new gridViewListener());
		return array.get(position);
	}

	//网格项点击监听，打开公告查看页
	public class gridViewListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 网格项在part_item_tag上保存了该条公告的map
			LinearLayout item = (LinearLayout) view.findViewById(R.id.part_item_tag);
			Map<String, String> map = (Map<String, String>) item.getTag();
			Intent intent = new Intent(context, NoticeViewActivity.class);
			intent.putExtra("NOTICEID", map.get("BULLETIN_ID"));
			intent.putExtra("TITLENAME", map.get("BULLETIN_TITLE").replaceAll("\\(\\d\\)", ""));
			intent.putExtra("COUNT", "0");
			intent.putExtra("state", map.get("BULLETIN_STATE"));
			context.startActivity(intent);
		}
	}
}
