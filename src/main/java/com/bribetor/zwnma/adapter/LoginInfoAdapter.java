package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.zwnma.activity.LoginInfoInterface;
import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 登录界面已保存账号下拉列表Adapter：每行显示账号，点击行选中该账号，点击删除图标删除该账号记录
 */
public class LoginInfoAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private LayoutInflater layoutInflater;
	private LoginInfoInterface loginInfoInterface;

	public LoginInfoAdapter(Context context, List<Map<String, String>> list, LoginInfoInterface loginInfoInterface) {
		this.list = list;
		this.loginInfoInterface = loginInfoInterface;
		layoutInflater = LayoutInflater.from(context);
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
		View view = layoutInflater.inflate(R.layout.login_list_item, null);
		TextView nameTv = (TextView) view.findViewById(R.id.login_list_item_txt);
		ImageView delIv = (ImageView) view.findViewById(R.id.login_list_item_del);
		nameTv.setText(list.get(position).get("user_name"));
		// 点击账号：选中
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginInfoInterface.checkLoginInfo(position);
			}
		});
		// 点击删除图标：删除记录
		delIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginInfoInterface.delLoginInfo(position);
			}
		});
		return view;
	}
}
