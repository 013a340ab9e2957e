/*
 * Renders a grid of Navigation entries, one cell per entry. Each cell's icon is chosen from the
 * entry's type string and its label is the entry's name. Cache.ISPAD picks between the phone cell
 * layout and the other layout on every getView call.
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

public class ZwAssistGridAdapter extends BaseAdapter {
	/**
	 * Created once from the constructor's context and reused for every cell.
	 */
	private LayoutInflater layoutInflater;
	private List<Navigation> assistList;
	private Context cont;

	public ZwAssistGridAdapter(Context context, List<Navigation> assistList) {
		layoutInflater = LayoutInflater.from(context);
		this.assistList = assistList;
		cont = context;
	}

	@Override
	public int getCount() {
		return assistList.size();
	}

	@Override
	public Object getItem(int position) {
		return assistList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Each call inflates a new cell without a parent and does not reuse convertView.
		if (!Cache.ISPAD)
			view = layoutInflater.inflate(R.layout.zw_assist_grid_phone_item,
					null);
		else
			view = layoutInflater.inflate(R.layout.zw_assist_grid_item, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.assist_grid_img);
		TextView textView = (TextView) view.findViewById(R.id.assist_grid_text);
		Navigation info = assistList.get(position);
		// Types are matched exactly and case-sensitively. A type outside these seven leaves
		// whatever image the layout sets, and a null type throws NullPointerException.
		if (info.getType().equals("addressList")) {
			imageView.setImageResource(R.drawable.zw_address_book);
		} else if (info.getType().equals("internalMail")) {
			imageView.setImageResource(R.drawable.zw_internal_mail);
		} else if (info.getType().equals("documentManagement")) {
			imageView.setImageResource(R.drawable.zw_doc_manage);
		} else if (info.getType().equals("construction")) {
			imageView.setImageResource(R.drawable.zw_construction);
		} else if (info.getType().equals("notice")) {
			imageView.setImageResource(R.drawable.zw_notice);
		} else if (info.getType().equals("teleconference")) {
			imageView.setImageResource(R.drawable.zw_phone_meeting);
		} else if (info.getType().equals("meeting")) {
			imageView.setImageResource(R.drawable.zw_call_metting);
		}
		// String.valueOf shows a null name as "null" instead of failing.
		textView.setText(String.valueOf(info.getName()));
		return view;
	}

}
