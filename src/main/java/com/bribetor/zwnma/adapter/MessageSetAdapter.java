/*
 * Lists setting rows from a caller-supplied list of string maps, each showing its "name" beside a
 * checkbox whose state comes from "state" ("f" is unchecked, anything else is checked). Clicking
 * the box or its label writes "t" or "f" back into that map, and getResult later joins the Ids of
 * the "t" rows.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSetAdapter extends BaseAdapter{
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
    private Context mContext;

    public MessageSetAdapter(Context context, List list) {
        super();
        // The caller's list replaces the initial empty one, so the click handlers edit the
        // caller's own maps.
        this.list = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call inflates a new row, so each row's listeners are
        // bound to its own position.
        View view = LayoutInflater.from(mContext).inflate(R.layout.sys_message_setting_item, null);
        TextView tvName = (TextView) view.findViewById(R.id.sys_message_name);
        final CheckBox cbState = (CheckBox) view.findViewById(R.id.sys_message_checkbox);

        HashMap<String, String> valueMap = (HashMap<String, String>) list.get(position);
        String name = (String) valueMap.get("name");
        String seleted = valueMap.get("state");
        String id = valueMap.get("Id");
        cbState.setTag(id);
        tvName.setText(name);
        if(seleted.equals("f")){
        	cbState.setChecked(false);
        } else {
        	cbState.setChecked(true);
        }
        final int pos = position;
        cbState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if(cb.isChecked()) {
					list.get(pos).put("state", "t");
					// Toggling the row whose Id is "0059" also mirrors the new state into
					// Cache.screenTemp as "1" or "0".
					if(list.get(pos).get("Id").equals("0059")) {
						Cache.screenTemp="1";
					}
				} else {
					list.get(pos).put("state", "f");
					if(list.get(pos).get("Id").equals("0059")) {
						Cache.screenTemp="0";
					}
				}
			}
		});
        tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the box and runs its click listener, so tapping the name
				// acts like tapping the box.
				cbState.performClick();
			}
		});
        return view;
    }
    
    /**
     * Example: Ids "01", "02", "03" with states t, f, t give "01,03"; with no "t" rows the result
     * is an empty string.
     */
    public String getResult(){
    	String res = "";
    	for(Map<String,String> map : list){
    		if(map.get("state").equals("t")){
    			res += map.get("Id")+",";
    		}
    	}

		if(!TextUtils.isEmpty(res)) {
			res = res.substring(0, res.length()-1);//去掉最后一个","
		}
    	return res;
    }

}
