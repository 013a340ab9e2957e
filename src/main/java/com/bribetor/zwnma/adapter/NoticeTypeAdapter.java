/*
 * Supplies notice category tabs for a Gallery, each showing a type name with an underline image
 * under the selected tab only. Every tab is sized to a third of the width passed in, so three fit
 * across. Setting the selected tab through setSelectedTab redraws the strip only when the index
 * changes.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 通知公告分类列表Adapter适配器
 * 
 *
 */
public class NoticeTypeAdapter extends BaseAdapter {
	private List<Map<String, String>> data;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * -1 means no tab is selected, so no underline shows until a tab is set.
	 */
	private int selTab = -1;
	/**
	 * Width passed in by the caller; a third of it becomes each tab's width.
	 */
	private int equmentWidth;
	
	public NoticeTypeAdapter(Context context,List<Map<String, String>> data,int equmentWidth) {
		super();
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
		this.equmentWidth = equmentWidth;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = data.get(position);
		View view = layoutInflater.inflate(R.layout.notice_type_item, null);
		TextView name = (TextView) view.findViewById(R.id.type_name);
		name.setGravity(Gravity.CENTER);
		name.setText(map.get("TALK_TYPE_NAME"));
		ImageView line = (ImageView) view.findViewById(R.id.type_line);
		if (position == this.selTab) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
		// For a 1080-pixel width each tab is 360 wide and 50 pixels high.
		view.setLayoutParams(new Gallery.LayoutParams(this.equmentWidth/3,50));
		return view;
	}
	
	/**
	 * Skips the redraw when the same tab is chosen again.
	 */
	public void setSelectedTab(int tab) {
		if (tab != this.selTab) {
			this.selTab = tab;
			notifyDataSetChanged();
		}
	}

	public int getSelTab() {
		return selTab;
	}

	/**
	 * Unlike setSelectedTab, this does not call notifyDataSetChanged, so the underline moves only
	 * on the next redraw.
	 */
	public void setSelTab(int selTab) {
		this.selTab = selTab;
	}
	
}
