package com.bribetor.zwnma.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.ecp.OnClickDeleteInterface;

import java.util.List;

/**
 * 已选号码列表适配器(电话会议参会人、短信群发接收人)：每行一个号码，点删除按钮回调 delete(pos)
 */
public class ECPApplyInputPersonAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;
	private OnClickDeleteInterface del;

	public ECPApplyInputPersonAdapter(Activity activity, List<String> list, OnClickDeleteInterface del) {
		this.list = list;
		this.del = del;
		this.inflater = LayoutInflater.from(activity);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ecp_apply_meeting_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.ecp_apply_meeting_list_item_txt);
		ImageView delete = (ImageView) convertView.findViewById(R.id.iv_delete);
		name.setText(list.get(position));
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del.delete(position);
			}
		});
		return convertView;
	}
}
