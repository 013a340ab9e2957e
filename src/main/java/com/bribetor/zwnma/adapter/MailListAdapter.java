/*
 * Binds MailListInfo items to mail_list_item rows that have an optional check box, drawn as an
 * ImageView whose background swaps between normal and checked drawables. Rows are recycled through
 * a Holder in the row tag. Each bind stores a small string map in the check image's tag, holding
 * the row position and the current check flag. Image taps, changeCheckState, checkAll and
 * checkReverse all write the check state back into the MailListInfo items. When a row is rebound,
 * the items rather than the views decide how it is drawn, and each item's show state decides
 * whether the box appears.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.MailListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 邮件列表视图适配器
 */
 public class MailListAdapter extends BaseAdapter {
	 	private    Context context;	
	 	/**
	 	 * Shared with the caller by reference, so check states changed here are seen by whoever
	 	 * holds the list.
	 	 */
	 	private    ArrayList<MailListInfo> mailList;                        // 邮件列表	
	 	private    LayoutInflater layoutInflater;		
	 	
		/**
		 * 邮件列表适配器
		 * 
		 * @param context
		 * @param mailList
		 */
		public MailListAdapter(Context context,ArrayList<MailListInfo> mailList) {
			this.context=context;
			this.mailList = mailList;
			this.layoutInflater=LayoutInflater.from(context);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取当前邮件对象
			final MailListInfo mailListInfo = mailList.get(position);			
			Holder holder = null;
			// 复用convertView优化listview
			if (convertView == null) {
				holder = new Holder();
				
				convertView = layoutInflater.inflate(R.layout.mail_list_item, null);
				holder.picImageView = (ImageView) convertView.findViewById(R.id.listitem_pic);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.listitem_title);
				holder.releaseView = (TextView) convertView.findViewById(R.id.listitem_release);
				holder.dateView = (TextView) convertView.findViewById(R.id.listitem_date);
				holder.checkImageView = (ImageView) convertView.findViewById(R.id.listitem_icon);				
				// This is only the initial unchecked look; the real state is applied further down
				// on every bind.
				holder.checkImageView.setBackgroundResource(R.drawable.bg_checkbox2_normal);
				holder.view=convertView;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}		
			holder.picImageView.setBackgroundResource(mailListInfo.getMailIcon());
			holder.titleTextView.setText(StringHelper.ToDBC(mailListInfo.getMailTitle()));
			holder.releaseView.setText("发件人：" + mailListInfo.getMailSender());
			holder.dateView.setText("时间：" + mailListInfo.getMailTime());
			// A new map is built on each bind, so a recycled image gets the position and flag of
			// its current item rather than its previous one. Both values are strings, e.g. an
			// unchecked item at position 3 gives pos "3" and flag "false".
			Map<String,String> map = new HashMap<String, String>();
			map.put("pos", String.valueOf(position));
			map.put("flag", String.valueOf(mailListInfo.isCheckState()));
			holder.checkImageView.setTag(map);
			// Setting a new listener on each bind replaces the one left from the view's previous
			// item.
			holder.checkImageView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ImageView ivTemp = (ImageView) v;
					// 0 is the value of View.VISIBLE, so taps on a hidden box are ignored.
					if(ivTemp.getVisibility() == 0){ //仅在可见时响应
						Map<String,String> map = (Map<String,String>)ivTemp.getTag();
						// The flag in the tag, not the item, decides which way to toggle. Tag and
						// item are updated together, so they stay in step until the next bind
						// rebuilds the map.
						if(map.get("flag").equals("true")){
							ivTemp.setBackgroundResource(R.drawable.bg_checkbox2_normal);
							map.put("flag", "false");
							ivTemp.setTag(map);
							mailList.get(Integer.parseInt((map.get("pos")))).setCheckState(false);
						}else{
							ivTemp.setBackgroundResource(R.drawable.bg_checkbox2_checked);
							map.put("flag", "true");
							ivTemp.setTag(map);
							mailList.get(Integer.parseInt((map.get("pos")))).setCheckState(true);							
						}
					}
				}
			});			
			// Visibility and the check drawable are set on every bind because a recycled row may
			// carry either from another item. When the box is hidden, its background is left
			// unchanged.
			if(mailListInfo.isShowState()){
				holder.checkImageView.setVisibility(View.VISIBLE);
			}else {
				holder.checkImageView.setVisibility(View.GONE);
			}			
			if(mailListInfo.isShowState()){
				if(mailListInfo.isCheckState()){
					holder.checkImageView.setBackgroundResource(R.drawable.bg_checkbox2_checked);
				}else {
					holder.checkImageView.setBackgroundResource(R.drawable.bg_checkbox2_normal);
				}
			}
			
			return holder.view;
		}
		
		/**
		 * 改变选择状态
		 * 
		 * @param position
		 * @param view
		 */
		public void changeCheckState(int position,View view) {	
			// The view must be a RelativeLayout row produced by getView, because the tag map is
			// read from its check image. Any other view fails the cast or has no tag to read.
			RelativeLayout rl = (RelativeLayout)view;
			ImageView ivTemp = (ImageView) rl.findViewById(R.id.listitem_icon);
			Map<String,String> map = (Map<String,String>)ivTemp.getTag();
			// The item toggled is the one whose index the tag holds from the last bind; only
			// afterwards is the passed position written into the tag.
			if(mailList.get(Integer.parseInt((map.get("pos")))).isCheckState()){
				mailList.get(Integer.parseInt((map.get("pos")))).setCheckState(false);
				map.put("pos", String.valueOf(position));
				map.put("flag", "false");
				ivTemp.setBackgroundResource(R.drawable.bg_checkbox2_normal);
				ivTemp.setTag(map);
			}else{
				mailList.get(Integer.parseInt((map.get("pos")))).setCheckState(true);
				map.put("pos", String.valueOf(position));
				map.put("flag", "true");
				ivTemp.setBackgroundResource(R.drawable.bg_checkbox2_checked);
				ivTemp.setTag(map);
			}					
		}
		
		/**
		 * 选择所有
		 */
		public void checkAll() {
			for(MailListInfo mli : mailList) {
				mli.setCheckState(true);
			}
			// Only the models change here. notifyDataSetChanged makes the list rebind, and getView
			// then redraws each visible box from its item.
			notifyDataSetChanged();
		}
		/**
		 * 反向选择
		 */
		public void checkReverse() {
			for(MailListInfo mli : mailList) {
				// Each item flips on its own, e.g. checked, unchecked, checked becomes unchecked,
				// checked, unchecked.
				mli.setCheckState(!mli.isCheckState());
			}
			notifyDataSetChanged();
		}

		/**
	     * 列表项视图缓存
	     */
	    public class Holder {        
	        private ImageView picImageView;
	        
	        private TextView titleTextView;
	        
	        private TextView releaseView;
	        
	        private TextView dateView;
	        
	        private ImageView checkImageView;
	     
	        private View view;       
	    }	
	
 }
