/*
 * Lists leader names, each with a checkbox, and keeps the selection in the shared
 * Cache.zwLeaderPersonNewSel map. That map is keyed first by Cache.ORG_ID and then by user id.
 * Each bind reads the map to set the checkbox, and each click writes the change back, so the
 * selection survives scrolling and row recycling.
 */
package com.bribetor.zwnma.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.ZWLeaderBean;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人列表适配器
 * 
 */
@SuppressLint("DefaultLocale")
public class ZWLeaderNameSelAdapter extends BaseAdapter {

	private Context mContext;
	private List<ZWLeaderBean> mList;
	private String[] sections;
	private ListView mListView;
	private Set<Integer> positionSet = new HashSet<Integer>();
	
	/**
	 * Records the ids of checked buttons into positionSet; because getView sets each checkbox id
	 * to its row index, those ids are row positions.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener(){
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				positionSet.add(buttonView.getId());
			} else {
				positionSet.remove(buttonView.getId());
			}
		}
		
	};	

	public ZWLeaderNameSelAdapter(Context context, List<ZWLeaderBean> list) {
		this.mContext = context;
		this.mList = list;
		
		// Sized to the list at construction; later changes to the list do not resize it.
		sections = new String[list.size()];
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes the item from the backing list only; the list view shows the change after
	 * notifyDataSetChanged.
	 */
	public void remove(int position) {
		mList.remove(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.zw_leader_name_sel_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.con_name_sel_item_name);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.con_name_sel_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ZWLeaderBean cb = mList.get(position);
		final String id = cb.getUserId();
		final String name = cb.getDisplayName();
		holder.name.setText(name);
		holder.check.setId(position);
		//书记、局领导已选
		if(!Cache.zwLeaderPersonNewSel.isEmpty()&&Cache.zwLeaderPersonNewSel.get(Cache.ORG_ID)!=null){
			if(Cache.zwLeaderPersonNewSel.get(Cache.ORG_ID).containsKey(id)){
				holder.check.setChecked(true);
			}else{
				holder.check.setChecked(false);
			}
		}else{
			holder.check.setChecked(false);
		}
		// Uses a click listener rather than a change listener, so the setChecked calls above never
		// write to the cache. A new listener is set on each bind so that id and name belong to the
		// current row.
		holder.check.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				if (cb.isChecked()) {
					// The first selection for an org creates its map. LinkedHashMap keeps users in
					// the order they were picked, and picking the same id again replaces its
					// entry.
					if(Cache.zwLeaderPersonNewSel.get(Cache.ORG_ID) == null){
						Map<String, ContactNew> map = new LinkedHashMap<String,ContactNew>();
						map.put(id, new ContactNew(1,Cache.ORG_ID,id,"",name,""));
						Cache.zwLeaderPersonNewSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) map);
					}else{
						Cache.zwLeaderPersonNewSel.get(Cache.ORG_ID).put(id, new ContactNew(1,Cache.ORG_ID,id,"",name,""));
					}
				} else {
					Cache.zwLeaderPersonNewSel.get(Cache.ORG_ID).remove(id);
				}
			}
		});
		return convertView;
	}


	/**
	 * ViewHolder用于缓存控件。getView方法调用时每个控件都要执行findViewById一次，
	 * 有必要用一个类保存每一项的所有的组件，使其只需要初始化一次，这样有助于增强ListView的性能
	 * 
	 */
	private static class ViewHolder {
		TextView name;
		CheckBox check;
	}
}
