/*
 * Shows the main list of map-backed items. Each row holds a truncated title, the user, a shortened
 * time and three fixed icons. Cache.ISPAD chooses the row layout and how much of the title and
 * time is kept. Rows read the "title", "user" and "time" keys, and "title" must be present.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

public class ZwMainListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> mainList;

	@SuppressWarnings("unused")
	private Context cont;
	
	/**
	 * The raw List is stored unchecked and each element is later treated as Map<String,Object>.
	 * Any other element type fails with ClassCastException when its row is built.
	 */
	public ZwMainListAdapter(Context context, List mainList) {
		this.mainList = mainList;
		layoutInflater= LayoutInflater.from(context);
		cont=context;

	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public Object getItem(int position) {
		Map<String, Object> info = mainList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (!Cache.ISPAD)
		 view = layoutInflater.inflate(R.layout.zw_main_list_phone_item, null);
		else
		 view = layoutInflater.inflate(R.layout.zw_main_list_item, null);
		TextView title = (TextView) view.findViewById(R.id.main_list_text);
		TextView name=(TextView)view.findViewById(R.id.main_list_name);
		TextView time=(TextView)view.findViewById(R.id.main_list_time);
		
		ImageView titleImage=(ImageView)view.findViewById(R.id.main_list_titleImg);
		ImageView headImage=(ImageView)view.findViewById(R.id.main_list_headImg);
		ImageView timeImage=(ImageView)view.findViewById(R.id.main_list_timeImg);
		
		
		Map<String, Object> info = mainList.get(position);
		String titl = info.get("title").toString();
		// Phone titles longer than 10 characters keep 10 plus "...", and other titles longer than
		// 12 keep 12 plus "...". A 15-character title becomes 13 characters on a phone and is
		// shown whole otherwise.
		if (!Cache.ISPAD) {
		if(titl.length() > 10) {
			titl = titl.substring(0,10)+"...";
		}
		}else {
			 if (titl.length() > 12) {
				titl = titl.substring(0, 12) + "...";
			}
		}
		title.setText(titl);
		name.setText(String.valueOf(info.get("user")));
		// String.valueOf turns a missing time into the four-character "null", which is too short
		// for the substring below.
		String times=String.valueOf(info.get("time"));
		if(times != null && !times.equals("")) {
			// Phones get characters 5 through 9 and other devices the first 10. Fewer than 10
			// characters makes substring throw.
			if(!Cache.ISPAD)  {
			times=times.substring(5, 10);
			}else {
			times = times.substring(0, 10);
			}
		}
		time.setText(times);
		
		
		// Every row gets the same three icons.
		titleImage.setImageResource(R.drawable.zw_doc_sm_log);
		headImage.setImageResource(R.drawable.zw_apply_person);
		timeImage.setImageResource(R.drawable.zw_apply_time);

		return view;
	}

}
