/*
 * Shows staff members of a contact unit as list rows bound from a database cursor, with each row
 * starting calls, SMS, mail or a detail screen. bindView reads fixed cursor columns into final
 * locals, which the row's three click listeners capture. Tapping the phone icon rebuilds the
 * shared option list, then shows a dialog whose item clicks read from that same list by position.
 * A phone value of "lead" is treated as hidden: it is masked with asterisks and gets no call or
 * SMS option.
 */
package com.bribetor.zwnma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.Cache;
import com.bribetor.util.RegexlUtils;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConUnitViewActivity;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.domain.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The option list, dialog and list view fields are shared by every row, so only the most recent
 * phone-icon tap's state is live.
 */
public class ConUnitStaffAdapter extends CursorAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Cursor cursor;
	Intent intent;
	private Contact contact;
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	private ListView listView;
	Dialog dialog;
	public ConUnitStaffAdapter(Context context, Cursor c) {
		super(context, c);
		this.context=context;
		this.cursor=c;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.contact_list_unit_item, null);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		// Columns are read by fixed index, so the cursor's query must keep this column order;
		// indexes 7, 8 and 10 are not used here.
		final String id=StringHelper.convertToString(cursor.getString(1));
		final String name=StringHelper.convertToString(cursor.getString(2));
		final String phone=StringHelper.convertToString(cursor.getString(3));
		final String office=StringHelper.convertToString(cursor.getString(4));
		final String family=StringHelper.convertToString(cursor.getString(5));
		final String email=StringHelper.convertToString(cursor.getString(6));
		final String post=StringHelper.convertToString(cursor.getString(9));
		final String weibo=StringHelper.convertToString(cursor.getString(11));
		final String weixin=StringHelper.convertToString(cursor.getString(12));
		final String shortPhone=StringHelper.convertToString(cursor.getString(13));
		
		TextView nameView=(TextView)view.findViewById(R.id.name);
		nameView.setText(name);
		TextView phoneView=(TextView)view.findViewById(R.id.phnoe);
		// "lead" marks a number that must not be shown, so the row shows asterisks instead.
		if(phone.equals("lead")){
			phoneView.setText("***********");
		}
		else{
			phoneView.setText(phone);
		}
		ImageView phonePic=(ImageView)view.findViewById(R.id.phonepic);
		contact=new Contact();
		phonePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing first keeps options from an earlier tap, possibly on another row, out
				// of this dialog.
				list.clear();
				// The call option needs a non-empty phone that is not masked, while the SMS option
				// also needs the SMS right in Cache.
				if(!"".equals(phone)){
					if(!"lead".equals(phone)){
						Map<String,String> map1=new HashMap<String,String>();
		                map1.put("key", "打电话");
		                list.add(map1);
					}
				}
				if(!"".equals(phone)&&Cache.SYS_RIGHT_SMS){
					if(!"lead".equals(phone)){
						Map<String,String> maps=new HashMap<String,String>();
						maps.put("key","发短信");
						list.add(maps);
					}
				}
		        // The mail option depends only on the mail right, so it appears even when the
		        // phone is empty or masked.
		        if(Cache.SYS_RIGHT_MAIL){
		        	Map<String,String> maps=new HashMap<String,String>();
					maps.put("key","发邮件");
					list.add(maps);
		        }
		        dialog = new Dialog(context);
		        // A window feature must be requested before setContentView, or the dialog throws.
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		        dialog.setContentView(R.layout.contact_group_send);    
		        TextView txt = (TextView) dialog.findViewById(R.id.txttitle);
				txt.setText("请选择操作方式");
		        listView=(ListView) dialog.findViewById(R.id.contact_group_send_listview);
				// Each option map's "key" value fills the item text view, and list order gives the
				// row positions used in onItemClick.
				SimpleAdapter adapter=new SimpleAdapter(dialog.getContext(), list, 
						R.layout.contact_group_send_list_item, new String[]{"key"}, new int[]{ R.id.contact_group_send_list_item_txt});
				listView.setAdapter(adapter);
				
		        dialog.show(); 
		        dialog.setCanceledOnTouchOutside(true);
		        
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the tapped position in the shared list, so the list must not
						// change while the dialog is open.
						String p=list.get(arg2).get("key");
						if(p.equals("打电话")){
							// The number is checked with the phone regex before dialing, and an
							// invalid number only shows a toast.
							if(phone==null||phone.equals("")||!RegexlUtils.phoneValidate(phone)){
								Toast.makeText(context, "电话号码有误", Toast.LENGTH_LONG).show();
							}
							else{
								// ACTION_CALL dials at once without opening the dialer, which
								// needs the call permission.
								intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phone));
								context.startActivity(intent);
							}
						}
						else if(p.equals("发邮件")){
							contact.setId(id);
							contact.setUserName(name);
							contact.setUserPhone(phone);
							Intent intent=new Intent(context,MailAddActivity.class);
							// Mail opens with the contact's id and name plus the cached
							// organization id, so the mail screen can fill in the recipient.
							intent.putExtra("ifFromCon", true).putExtra("orgId", Cache.ORG_ID).putExtra("userId", id).putExtra("name", name);
							context.startActivity(intent);
						}
						else{
							contact.setId(id);
							contact.setUserName(name);
							contact.setUserPhone(phone);
							Intent intent=new Intent(context,MesSendActivity.class);
							intent.putExtra("ifFromCon", true).putExtra("orgId", Cache.ORG_ID).putExtra("userId", id).putExtra("name", name).putExtra("phone", phone);
							context.startActivity(intent);
						}
						// Dismisses whichever dialog the field holds, which is the one opened by
						// this tap.
						dialog.dismiss();
					}
		        	
				});
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail screen gets every field as an extra, with phone and family numbers
				// masked the same way as in the row.
				Intent intent=new Intent(context,ConUnitViewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				intent.putExtra("post", post);
				if(phone.equals("lead")){
					intent.putExtra("phone", "***********");
				}
				else{
					intent.putExtra("phone", phone);
				}
				if(family.equals("lead")){
					intent.putExtra("family", "***********");
				}
				else{
					intent.putExtra("family", family);
				}
				intent.putExtra("office", office);
				intent.putExtra("email", email);
				intent.putExtra("weibo", weibo);
				intent.putExtra("weixin", weixin);
				intent.putExtra("shortPhone", shortPhone);
				context.startActivity(intent);
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press dials directly with no option dialog, skipping empty or masked
				// numbers.
				if(!"lead".equals(phone)&&(!"".equals(phone))){
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ phone));
					context.startActivity(intent);
				}
				// Returning true consumes the long press, so the row's normal click does not also
				// open the detail screen.
				return true;
			}
		});
	}

}
