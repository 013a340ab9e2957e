package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.util.QuickAlphabeticBar;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.ContactBean;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通讯录--人名--待选人员适配器：按拼音首字母分组，勾选结果存于 Cache.conPersonNewSel
 */
public class ConNameSelAdapter extends BaseAdapter {

	private Context mContext;
	private List<ContactBean> mList;
	private HashMap<String, Integer> alphaIndexer;//分组内元素indexer集合

	public ConNameSelAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alpha, ListView listView) {
		this.mContext = context;
		this.mList = list;
		alphaIndexer = new HashMap<String, Integer>();
		// 列表已按拼音排序，记下每个首字母第一次出现的位置
		for (int i = 0; i < list.size(); i++) {
			String currentStr = getAlpha(list.get(i).getSortKey());
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.con_name_sel_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.con_name_sel_item_name);
			holder.number = (TextView) convertView.findViewById(R.id.con_name_sel_item_phone);
			holder.check = (CheckBox) convertView.findViewById(R.id.con_name_sel_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactBean cb = mList.get(position);
		final String id = cb.getUserId();
		final String name = cb.getDisplayName();
		final String phone = cb.getPhoneNum();
		holder.name.setText(name);
		holder.number.setText(phone);
		//已选人员
		if (Cache.conPersonNewSel.get(Cache.ORG_ID) != null && Cache.conPersonNewSel.get(Cache.ORG_ID).containsKey(id)) {
			holder.check.setChecked(true);
		} else {
			holder.check.setChecked(false);
		}
		holder.check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					if (Cache.conPersonNewSel.get(Cache.ORG_ID) == null) {
						Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
						map.put(id, new ContactNew(1, Cache.ORG_ID, id, "", name, phone));
						Cache.conPersonNewSel.put(Cache.ORG_ID, (LinkedHashMap<String, ContactNew>) map);
					} else {
						Cache.conPersonNewSel.get(Cache.ORG_ID).put(id, new ContactNew(1, Cache.ORG_ID, id, "", name, phone));
					}
				} else {
					Cache.conPersonNewSel.get(Cache.ORG_ID).remove(id);
				}
			}
		});

		//每组第一项显示首字母
		String currentStr = getAlpha(cb.getSortKey());
		String previewStr = position - 1 >= 0 ? getAlpha(mList.get(position - 1).getSortKey()) : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView alpha;
		TextView name;
		TextView number;
		CheckBox check;
	}

	/**
	 * 取首字母，非英文字母返回"#"
	 */
	private String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		if (Pattern.compile("^[A-Za-z]+$").matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
}
