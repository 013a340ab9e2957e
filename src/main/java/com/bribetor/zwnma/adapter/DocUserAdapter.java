/*
 * Lists users, organisations or groups, each with a checkbox, and mirrors every selection into the
 * shared list Cache.ls2. Each row map holds a "check" flag ("t" or "f") that getView reads to set
 * the box. The shared checkbox listener flips that flag and the matching cached entry, which
 * contansMap finds by the row position (currentIndex) together with USER_ID or ORG_ID.
 * getCheckUser reads the flags back to collect the selected rows.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocUserAdapter extends BaseAdapter {
	/**
	 * Row maps, held by reference to the caller's list, so the flag changes made here are visible
	 * to the caller.
	 */
	private List list = new ArrayList();
	private LayoutInflater layoutInflater;
	/**
	 * When true, the user name is shown whatever the list type.
	 */
	private boolean isBack;
	private String type;
	private List<Boolean> checkedState = new ArrayList<Boolean>();

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param list     用来保存listItem数据
	 * @param editable 为true时显示用户名
	 * @param type     列表类型
	 */
	public DocUserAdapter(Context context, List list, boolean editable, String type) {
		this.list = list;
		this.isBack = editable;
		this.type = type;
		this.layoutInflater = LayoutInflater.from(context);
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
		// Rows are told apart by the position stored in each checkbox's tag, not by this id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = layoutInflater.inflate(R.layout.calendar_agent_listitem, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		CheckBox cb_state = (CheckBox) view.findViewById(R.id.cb_state);
		// The shared listener reads this tag to find the row it belongs to.
		cb_state.setTag(position);
		Map<String, String> m = (Map<String, String>) list.get(position);
		// Any flag other than "f" counts as checked. The box is set before the listener is
		// attached, so binding a row does not run the toggle logic.
		if (m.get("check").equals("f")) {
			cb_state.setChecked(false);
		} else {
			cb_state.setChecked(true);
		}
		if ("user".equals(type) || isBack) {
			tv_name.setText(m.get("USER_NAME"));
		}
		//处理组织树
		if ("org".equals(type)) {
			// For "org", ORG_TYPE 00A marks a department and any other non-empty value a group; an
			// empty type leaves whatever text was set above.
			if (!TextUtils.isEmpty(m.get("ORG_TYPE"))) {
				if (m.get("ORG_TYPE").equals("00A")) {
					tv_name.setText(m.get("ORG_NAME") + "(部门)");
				} else {
					tv_name.setText(m.get("ORG_NAME") + "(群组)");
				}
			}
		}
		//处理群组树
		if ("groupAll".equals(type)) {
			// groupAll mixes both kinds of row: rows without ORG_TYPE are treated as users and
			// show USER_NAME.
			if (!TextUtils.isEmpty(m.get("ORG_TYPE"))) {
				if (m.get("ORG_TYPE").equals("00A")) {
					tv_name.setText(m.get("ORG_NAME") + "(部门)");
				} else {
					tv_name.setText(m.get("ORG_NAME") + "(群组)");
				}
			} else {
				tv_name.setText(m.get("USER_NAME"));
			}
		}
		cb_state.setOnCheckedChangeListener(onCheckedChangeListener);
		return view;
	}
	/**
	 * 监听
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int location = (Integer) buttonView.getTag();
			if (list.size() > 0) { // 有数据
				if (Cache.ls2 != null && Cache.ls2.size() > 0) { // 存放缓存用户有值时
					// 先比较checkbox所在位置的userid,orgid的id是否在缓存中存在
					int d = -1;
					// Rows with a USER_ID key are matched on it, and all others on ORG_ID.
					if (((Map<String, String>) list.get(location)).containsKey("USER_ID")) {
						d = contansMap(String.valueOf((((Map<String, String>) list.get(location))
																.get("USER_ID"))),
								(String) ((Map<String, String>) list.get(location))
										.get("currentIndex"), Cache.ls2, "USER_ID");
					} else {
						d = contansMap(String.valueOf((((Map<String, String>) list.get(location))
																.get("ORG_ID"))),
								(String) ((Map<String, String>) list.get(location))
										.get("currentIndex"), Cache.ls2, "ORG_ID");
					}
					// When a cached entry is found, the row flag and the cached flag are flipped
					// together, e.g. "f" becomes "t" on both.
					if (d != -1) {
						Map<String, String> m = ((Map<String, String>) list.get(location));
						Map<String, String> m2 = ((Map<String, String>) Cache.ls2.get(d));
						String temp = m.get("check");
						String temp2 = m.get("currentIndex");
						if (temp.equals("f")) {
							m.put("check", "t");
							m2.put("check", "t");
						} else {
							m.put("check", "f");
							m2.put("check", "f");
						}
					} else {
						// A row not yet cached is marked checked and appended with its position
						// stored as currentIndex, so the next toggle can find it.
						Map<String, String> m = (Map<String, String>) list.get(location);
						m.put("check", "t");
						m.put("currentIndex", String.valueOf(location));
						Cache.ls2.add(m);
					}
				} else {
					// With an empty cache the row is appended with only its check flag set; its
					// currentIndex stays as it was in the map.
					Map<String, String> m = (Map<String, String>) list.get(location);
					m.put("check", "t");
					Cache.ls2.add(m);
				}
			}
		}
	};
	/**
	 * 查找缓存中与给定id及位置匹配的项，未找到返回-1
	 *
	 * @param userId
	 * @param index
	 * @param list
	 * @param id
	 * @return
	 */
	public int contansMap(String userId, String index, List<Map<String, String>> list, String id) {
		// Returns the first index whose currentIndex and id field both equal the arguments, so the
		// same id at another position counts as a different entry.
		int i = -1;
		for (int j = 0; j < list.size(); j++) {
			if (index.equals(list.get(j).get("currentIndex"))
					&& userId.equals(list.get(j).get(id))) {
				return j;
			}
		}
		return i;

	}

	public List getCheckUser() {
		List ls1 = new ArrayList();
		try {
			// Collects the rows whose flag is "t", in list order; an exception ends the scan, and
			// the rows collected so far are still returned.
			for (int i = 0; i < list.size(); i++) {
				if (((Map<String, String>) list.get(i)).get("check").equals("t")) {
					ls1.add((Map<String, String>) list.get(i));
				} else {
					ls1.remove(list.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls1;

	}

}
