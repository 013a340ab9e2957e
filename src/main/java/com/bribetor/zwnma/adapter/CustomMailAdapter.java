/*
 * Renders the mail home page as sections for the inbox, outbox and drafts, with one adapter row
 * per section. getView turns a row position into a section title through keyMap and finds the mail
 * entries stored under that title in mList. drawView then builds a header and one content row per
 * entry into a freshly inflated layout. Clicking the header opens the mail list with a type extra
 * chosen by drawTitle. Clicking an entry opens a view or edit screen chosen by the same title, so
 * keyMap, drawTitle and the click branches must use identical title strings.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.mail.MailListActivity;
import com.bribetor.zwnma.activity.mail.MailViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMailAdapter extends BaseAdapter {
	private Context mContext;
	//原始数据集合
	private List<Map<String, List<Map<String, Object>>>> mList = new ArrayList<Map<String, List<Map<String, Object>>>>();
	//位置与标题的对应
	private Map<String, String> keyMap = new HashMap<String, String>(); 

	public CustomMailAdapter(Context context, List<Map<String, List<Map<String, Object>>>> list) {
		mContext = context;
		// The caller's list is kept by reference, so changes the caller makes to it are seen by
		// getCount and getView.
		mList = list;
		
		// Positions 0, 1 and 2 map to the inbox, outbox and drafts titles. getView looks the title
		// up by position, so every row position it is asked for needs an entry here.
		keyMap.put("0", "收件箱");
		keyMap.put("1", "发件箱");
		keyMap.put("2", "草稿箱");
	}
	
	@Override
	public int getCount() {
		// Each map in mList produces one row, so the row count is the number of sections, not the
		// number of mails.
		return mList.size();
	}

	@Override
	public Map<String, List<Map<String, Object>>> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, List<Map<String, Object>>> map = null;
		//按位置取标题
		String key = keyMap.get(position+"");
		//遍历
		int len = mList.size();
		// The section is found by title rather than by index. Each element of mList should be a
		// map whose first keySet() key is a section title. If no element matches, map is left at
		// the last element visited.
		for(int i=0;i<len;i++) { 
			map = mList.get(i);
			Object obj = map.keySet().toArray()[0];
			if(obj.toString().equals(key)) {
				break;
			}
		}
		
		// This is the list of entries under the title. drawView draws one row per entry, or the
		// no-data row when the list is empty.
		List<Map<String,Object>> list = map.get(key.toString());
		//绘制View
		return drawView(list,key);
	}
	
	/**
	 * convertView is never reused, so each call inflates the container, header and every row anew.
	 */
	private View drawView(List<Map<String,Object>> list, String title) {
		//内容布局
		View view = View.inflate(mContext,R.layout.main_home_item_all, null);
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.nma_main_home_item_all_ll);
		
		//标题布局
		View viewTitle = View.inflate(mContext,R.layout.main_home_item_title, null);
		ImageView iv = (ImageView)viewTitle.findViewById(R.id.nma_main_home_item_title_iv);
		TextView tv = (TextView)viewTitle.findViewById(R.id.nma_main_home_item_title_tv);
		
		//设置标题
		final Intent intent = drawTitle(title,iv);
		// drawTitle runs first because it sets the icon and returns the Intent that the header
		// click below captures.
		tv.setText(title);
		
		//标题添加点击事件
		LinearLayout llTitle = (LinearLayout)viewTitle.findViewById(R.id.nma_main_home_item_title_ll);
		llTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(intent);
			}
		});
		
		// The header is added before the entries so it is the first child of ll.
		ll.addView(viewTitle);
		
		//内容设置
		drawContent(ll,list,title);
		
		return view;
	}

	/**
	 * 标题设置
	 */
	private Intent drawTitle(String title,ImageView iv) {
		Intent intent = new Intent(mContext,MailListActivity.class);
		
		// Inbox, outbox and drafts get types 1, 2 and 3. A title outside these three gets no icon
		// and no type extra.
		if(title.equals("收件箱")) {
			iv.setBackgroundResource(R.drawable.img_main_mail_in);
			intent.putExtra("type", 1);
		}else if(title.equals("发件箱")) {
			iv.setBackgroundResource(R.drawable.img_main_mail_out);
			intent.putExtra("type", 2);
		}else if(title.equals("草稿箱")) {
			iv.setBackgroundResource(R.drawable.img_main_mail_draft);
			intent.putExtra("type", 3);
		}
		
		return intent;
	}
	
	
	/**
	 * 绘制内容
	 * @param ll
	 * @param list
	 * @param title
	 */
	private void drawContent(LinearLayout ll, List<Map<String, Object>> list, String title) {
		getCommonData(ll, list, title);
	}
	
	
	/**
	 * 内容布局 
	 * @param ll 
	 * @param list 
	 * @param title 
	 */
	private void getCommonData(LinearLayout ll, final List<Map<String, Object>> list, final String title) {
		// Each entry map is read for id, vo, title, user, time and attach. vo must be a map
		// holding readFlag, because unRead is computed from it while the row is built, not on
		// click.
		int len = list.size();
		
		for(int i=0;i<len;i++) {
			View viewContent = View.inflate(mContext,R.layout.main_home_item_content1, null);
			
			LinearLayout llContent = 
				(LinearLayout)viewContent.findViewById(R.id.nma_main_home_item_content1_ll);
			final String id = (String)list.get(i).get("id");
			
			final Map<String,String> vo = (Map<String, String>) list.get(i).get("vo");
			// A readFlag of "0" marks unread mail; any other value counts as read.
			final boolean unRead = vo.get("readFlag").equals("0")?true:false;
			// The listener captures id, unRead and title as finals, so each row opens its own
			// mail.
			llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = null;
					String mailbox = "";
					
					// The inbox opens MailViewActivity with box code AN. The outbox opens
					// MailAddActivity with opt 4 as an int and code BN. Drafts open
					// MailAddActivity with opt "301" as a String and code CN. Readers of opt must
					// use the getter that matches each case.
					if(title.equals("收件箱")) {
						mailbox = "AN";
						intent = new Intent(mContext,MailViewActivity.class);
						intent.putExtra("unReadFlag", unRead);
					}else if(title.equals("发件箱")) {
						mailbox = "BN";
						intent = new Intent(mContext,MailAddActivity.class);
						intent.putExtra("opt", 4);
						intent.putExtra("unReadFlag", unRead);
					}else if(title.equals("草稿箱")) {
						mailbox = "CN";
						intent = new Intent(mContext,MailAddActivity.class);
						intent.putExtra("opt", "301");
					}
					// mailId, mailbox and bIfFromHome are set the same way for all three boxes,
					// after the box-specific extras.
					intent.putExtra("mailId", id);
					intent.putExtra("mailbox", mailbox);
					intent.putExtra("bIfFromHome", true);
					mContext.startActivity(intent);
				}
			});
			
			//标题
			TextView tvTitle = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_title);
			// A missing title shows as empty text; user and time below follow the same null rule.
			String mailTitle = list.get(i).get("title")==null?"":list.get(i).get("title").toString();
			
			// Unread mail with a non-empty title is shown bold italic. A space is appended and the
			// span covers only the title, so "Report" becomes "Report " with the style on
			// characters 0 to 6. INCLUSIVE_EXCLUSIVE means text inserted at the start would also
			// be styled.
			if(!TextUtils.isEmpty(mailTitle)&&unRead) {
				SpannableString spannString = new SpannableString(mailTitle+" ");            
		        StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);           
		        spannString.setSpan(span, 0, mailTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);    
		        tvTitle.setText(spannString);
			}else {
				tvTitle.setText(mailTitle);
			}
			
			//用户
			TextView tvUser = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_user);
			String user = list.get(i).get("user")==null?"":list.get(i).get("user").toString();
			
			tvUser.setText(user);
			
			//时间
			TextView tvTime = (TextView)viewContent.findViewById(R.id.nma_main_home_item_content1_time);
			String time = list.get(i).get("time")==null?"":list.get(i).get("time").toString();
			
			tvTime.setText(time);
			
			//附件图片是否显示
			if(list.get(i).get("attach")!=null&&list.get(i).get("attach").equals("1")) {
				// The attachment icon is made visible only when attach equals the string "1";
				// otherwise it keeps the visibility set in the layout.
				ImageView iv = (ImageView)viewContent.findViewById(R.id.nma_main_home_item_content1_img);
				iv.setVisibility(ImageView.VISIBLE);
			}
			
			ll.addView(viewContent);
		}
		
		//无数据显示
		if(list.size()==0) {
			// An empty section still shows its header, followed by a single placeholder row
			// reading no mail.
			View viewContent = View.inflate(mContext,R.layout.main_home_item_content1_no_data, null);
			
			TextView tipsTxt = (TextView)viewContent.findViewById(R.id.main_home_item_content1_no_data_txt);
			tipsTxt.setText("无邮件");
			
			ll.addView(viewContent);
		}
	}
	
}
