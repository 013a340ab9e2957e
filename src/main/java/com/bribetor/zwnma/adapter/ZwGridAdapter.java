/*
 * Renders the main grid of Navigation entries. Each entry's type is mapped to one of five icons
 * and its name is shown beneath. Cache.ISPAD selects between the phone cell layout and the other
 * layout each time a cell is built.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.components.navigation.Navigation;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.List;

public class ZwGridAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Held by reference, and getCount and getItem read it directly.
	 */
	private List<Navigation> mainList;

	@SuppressWarnings("unused")
	private Context cont;

	public ZwGridAdapter(Context context, List<Navigation> mainList) {
		this.mainList = mainList;
		layoutInflater = LayoutInflater.from(context);
		cont = context;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Inflated without a parent on every call, so each cell gets a fresh view.
		if (!Cache.ISPAD)
			view = layoutInflater.inflate(R.layout.zw_grid_phone_item, null);
		else
			view = layoutInflater.inflate(R.layout.zw_grid_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.grid_img);
		TextView textView = (TextView) view.findViewById(R.id.grid_text);
		Navigation info = mainList.get(position);
		// Comparison is exact and case-sensitive. Unmatched types keep the layout's default image,
		// and a null type throws.
		if (info.getType().equals("inTray")) {
			imageView.setImageResource(R.drawable.zw_in_tray);
		} else if (info.getType().equals("posting")) {
			imageView.setImageResource(R.drawable.zw_posting);
		} else if (info.getType().equals("doc")) {
			imageView.setImageResource(R.drawable.zw_read);
		} else if (info.getType().equals("approval")) {
			imageView.setImageResource(R.drawable.zw_change);
		} else if (info.getType().equals("schedule")) {
			imageView.setImageResource(R.drawable.zw_superintend);
		}
		// A missing name is shown as "null" rather than throwing.
		textView.setText(String.valueOf(info.getName()));

		return view;
	}

}
