/*
 * Binds MailListInfo items to mail_list_item rows that have a real CheckBox, and inflates a fresh
 * row on each call. The check box is shown only for items whose show state is set, and its changes
 * go straight into the item's check state. checkAll and reverse change the items and then ask the
 * list to rebind. The comeFrom code given at construction picks the label placed before the
 * person's name.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.MailListInfo;

import java.util.ArrayList;

public class MailListNewAdapter extends BaseAdapter {

	private ArrayList<MailListInfo> mailList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Compared with equals, so it must not be null. "AN" labels the person as sender, and any
	 * other value labels them as main recipient.
	 */
	private String comeFrom;

	public MailListNewAdapter(Context context,ArrayList<MailListInfo> mailList,String comeFrom) {
		this.context = context;
		this.mailList = mailList;
		this.comeFrom = comeFrom;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return mailList.size();
	}

	@Override
	public MailListInfo getItem(int position) {
		return mailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MailListInfo mli = mailList.get(position);
		final int pos = position;
		// A new Holder is built on each call and never stored in a tag, so it only groups the
		// views for this one bind.
		Holder holder = new Holder();
		
		// convertView is ignored, so every row starts from a fresh layout with no listener left
		// over from another item.
		View view = inflater.inflate(R.layout.mail_list_item, null);
		holder.imageView = (ImageView) view.findViewById(R.id.listitem_pic);
		holder.titleTextView = (TextView) view.findViewById(R.id.listitem_title);
		holder.releaseTextView = (TextView) view.findViewById(R.id.listitem_release);
		holder.dateTextView = (TextView) view.findViewById(R.id.listitem_date);
		holder.checkBox = (CheckBox) view.findViewById(R.id.listitem_icon);
		holder.checkBox.setChecked(false);
		holder.view = view;
		
		holder.imageView.setBackgroundResource(mli.getMailIcon());
		holder.titleTextView.setText(StringHelper.ToDBC(mli.getMailTitle()));
		
		String tips = "";
		if(comeFrom.equals("AN")){
			tips = "发件人：";
		}else if(comeFrom.equals("BN")){
			tips = "主送人：";
		}else {
			tips = "主送人：";
		}		
		holder.releaseTextView.setText(tips + mli.getMailSender());
		holder.dateTextView.setText("时间：" + mli.getMailTime());
		
		if(mli.isShowState()){
			holder.checkBox.setVisibility(View.VISIBLE);
			if(mli.isCheckState()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			// The listener is attached after the starting state is set, so that initial setChecked
			// call does not write back into the item.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// pos is the position captured at bind time; rows here are never reused, so it
					// stays tied to this item.
					mailList.get(pos).setCheckState(isChecked);					
				}
			});
		}else {
			// Hidden boxes get no listener, so their item's check state changes only through
			// checkAll or reverse.
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}
		
		return holder.view;
	}
	
	/**
	 * 选择所有
	 */
	public void checkAll() {
		for(MailListInfo mli : mailList) {
			mli.setCheckState(true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 反向选择
	 */
	public void reverse() {
		for(MailListInfo mli : mailList) {
			mli.setCheckState(!mli.isCheckState());
		}
		notifyDataSetChanged();
	}
	
	public class Holder {
		private ImageView imageView;
		private TextView titleTextView;
		private TextView releaseTextView;
		private TextView dateTextView;
		private CheckBox checkBox;
		private View view;
	}

}
