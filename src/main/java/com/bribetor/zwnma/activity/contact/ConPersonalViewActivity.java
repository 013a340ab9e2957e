/*
 * Shows one contact's details, taken entirely from Intent extras with no database lookup. onCreate
 * copies the extras into fields and builds a Contact from id, name and phone, then initView binds
 * the fields to text views and wires the click handlers. Tapping a number view calls toPhone,
 * which checks the number with RegexlUtils before starting a call. The edit button passes all
 * eight extras on to ConPersonalEdit and closes this screen, and the message button opens
 * MesSendActivity with this person preloaded.
 */
package com.bribetor.zwnma.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.Cache;
import com.bribetor.util.RegexlUtils;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.domain.Contact;

public class ConPersonalViewActivity extends BaseActivity {
	private TextView toPhone;
	private TextView toMsg;
	private TextView nameView;
	private TextView postView;
	private TextView phoneView;
	private TextView officeView;
	private TextView familyView;
	private TextView emailView;
	
	private String id;
	private String name;
	private String post;
	private String phone;
	private String office;
	private String family;
	private String email;
	private String group_id;
	
	/**
	 * Holds only id, name and phone, and is read only by toEmail, which puts it into
	 * Cache.conUnitSel.
	 */
	private Contact contact;
	
	private Button btnEdit;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.contact_personal_view);
        activity = this;
        intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        post = intent.getStringExtra("post");
        phone = intent.getStringExtra("phone");
        office = intent.getStringExtra("office");
        family = intent.getStringExtra("family");
        email = intent.getStringExtra("email");
        group_id = intent.getStringExtra("group_id");
        // Only id is required here; any other missing extra simply stays null.
        if(id==null){
        	super.showToast("参数传递错误！", 2000);
        	this.finish();
        }
        contact = new Contact();
        contact.setId(id);
        contact.setUserName(name);
        contact.setUserPhone(phone);
        initView();
    }

	private void initView() {
		this.initTopBar("联系人");
		btnEdit=(Button)this.findViewById(R.id.top_btn_opt);
		btnEdit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reuses the inherited intent field, and finishing right after the launch means
				// back navigation from the editor skips this screen.
				intent = new Intent(activity,ConPersonalEdit.class);
				intent.putExtra("id", id);
		        intent.putExtra("name", name);
		        intent.putExtra("post", post);
		        intent.putExtra("phone", phone);
		        intent.putExtra("office", office);
		        intent.putExtra("family", family);
		        intent.putExtra("email", email);
		        intent.putExtra("group_id", group_id);
		        activity.startActivity(intent);
		        activity.finish();
			}
			
		});
		//联系人信息
    	nameView=(TextView)findViewById(R.id.con_view_name);
    	nameView.setText(name);
    	postView=(TextView)findViewById(R.id.con_view_post);
    	//职务存在时显示要加个中括号
    	postView.setText(post==null||post.equals("")?"":"["+post+"]");
    	phoneView=(TextView)findViewById(R.id.con_view_phone);
    	phoneView.setText(phone);
    	officeView=(TextView)findViewById(R.id.con_view_office);
    	officeView.setText(office);
    	familyView=(TextView)findViewById(R.id.con_view_family);
    	familyView.setText(family);
    	emailView=(TextView)findViewById(R.id.con_view_email);
    	emailView.setText(email);
    	
    	// Each number view dials its own value, so an empty or invalid one only produces the error
    	// toast in toPhone.
    	phoneView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(phone);}});
    	officeView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(office);}});
    	familyView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(family);}});
    	
		toPhone=(TextView)findViewById(R.id.con_view_tophone);
		toPhone.setOnClickListener(new OnClickListener() {public void onClick(View v) {toPhone(phone);}});
		toMsg=(TextView)findViewById(R.id.con_view_tomsg);
		toMsg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity,MesSendActivity.class);
				// The recipient travels as separate extras here, with orgId read from the shared
				// Cache.ORG_ID, rather than through a selection cache.
				intent.putExtra("ifFromCon", true).putExtra("orgId", Cache.ORG_ID).putExtra("userId", id).putExtra("name", name).putExtra("phone", phone);// 加入本人到消息发送列表中
		        activity.startActivity(intent);
			}
		});
	}
	
	private void toPhone(String phone){
		// Null and empty are rejected first, so phoneValidate only ever sees a non-empty string.
		if(phone==null||phone.equals("")||!RegexlUtils.phoneValidate(phone)){
			super.showToast("电话号码有误", Toast.LENGTH_LONG);
			return;
		}
		
		// ACTION_CALL places the call directly instead of opening the dialer with the number
		// filled in.
		Intent intent = new Intent(Intent.ACTION_CALL,  
				   Uri.parse("tel:" + phone));  
				   activity.startActivity(intent); 
	}
	
	private void toEmail(){
		// The contact is stored under its id in the shared Cache.conUnitSel map before
		// MailAddActivity starts.
		Cache.conUnitSel.put(this.id, contact);
		
		Intent intent=new Intent(activity,MailAddActivity.class);
		activity.startActivity(intent);
	}
}
