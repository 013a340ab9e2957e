/*
 * Shows meeting maps in meeting_list_item rows and inflates a fresh row on each call. Title, room,
 * date range and applicant come from fixed map keys. An icon shows whether IS_USER_SELF marks the
 * meeting as the current user's.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

public class MeetingDataAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,String>> data;
	private LayoutInflater layoutInflater;

	public MeetingDataAdapter(Context context,
			List<Map<String, String>> data) {
		this.context = context;
		this.data = data;

		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Map<String, String> map = data.get(position);
		convertView = layoutInflater.inflate(R.layout.meeting_list_item, null);
		
		ImageView isJoin = (ImageView) convertView.findViewById(R.id.meet_join);
		TextView title = (TextView) convertView.findViewById(R.id.meet_title);
		TextView room = (TextView) convertView.findViewById(R.id.meet_room);
		// This local TextView named data hides the list field of the same name for the rest of the
		// method.
		TextView data = (TextView) convertView.findViewById(R.id.meet_date);
		TextView proposer = (TextView) convertView.findViewById(R.id.meet_proposer);
		
		title.setText(map.get("MEET_TITLE"));
		// append keeps the layout's own text in front of the value. This works because the row is
		// freshly inflated and never already holds an earlier value.
		room.append(map.get("M_ROOM_NAME"));
		// E.g. date D, start S and end E give "D   S ~ E" after the label, and a missing key shows
		// "null" through string concatenation.
		data.append(map.get("MEET_DATE")+"   "+map.get("MEET_START_TIME")+" ~ "+ map.get("MEET_END_TIME"));
		proposer.append(map.get("APPLY_PERSON"));
		
		// IS_USER_SELF must be present in the map. Only the exact value "ok" shows the join icon,
		// and any other value shows the other icon.
		if(map.get("IS_USER_SELF").equals("ok")){
			isJoin.setBackgroundResource(R.drawable.meeting_item_join);
		}else {
			isJoin.setBackgroundResource(R.drawable.meeting_item_non);
		}
		
		return convertView;
	}

}
