/*
 * Shows one contact's details, loaded from the local contact database by the id passed in the
 * Intent. onCreate opens ContactDbHelperNew and builds a rights map from Cache.MENUS_RIGHT before
 * initView reads the person's rows, and onResume reopens the helper if it has been closed. Each
 * row the query returns adds one department line to the post text, while every other field comes
 * from the first row. Number views dial through toPhone. The mail and message buttons appear only
 * when the matching right exists, and they add the person to Cache.conPersonNewSel under their org
 * before opening the compose screen.
 */
package com.bribetor.zwnma.activity.contact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.AsyncImageLoader.ImageCallback;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.util.RegexlUtils;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.Contact;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConUnitViewActivity extends BaseActivity {
	private TextView toPhone; //拨打电话按钮
	private TextView toMsg;   //发短信按钮
	private TextView toEmail; //发邮件按钮
	private TextView nameView; //姓名
	private TextView postView; //职务
	private TextView phoneView;//工作手机
	private TextView officeView;//工作固定电话
	private TextView familyView;//家庭电话
	private TextView shortPhoneTextView;//短号
	private TextView emailView;//邮箱
	private TextView weiboTextView;//微博
	private TextView weixinTextView;//微信
	private TextView otherNumTextView;//其他号码
	private ImageView headImageView; //头像
	
	private String id;					//人员id
	private String name;					//人名称
	private String post;					//职位
	private String phone;				//手机号码
	private String office;				//办公电话
	private String family;				//家庭电话
	private String shortPhone;         //短号
	private String weibo;			//微博
	private String weixin;				//微信号
	private String email;				//邮箱
	private String orgId;
	private String img;
	private String otherNum;	//其他号码
	
	private Contact contact;
	
	/**
	 * Maps each menu "type" to its "unit" value; initView only checks whether the "mail" and
	 * "message" keys hold a non-null value.
	 */
	private Map<String,String> map = new HashMap<String,String>();
	private ContactDbHelperNew dbHelper ;
	
	/**
	 * When several entries share a type, the later one overwrites the earlier one.
	 */
	private void getRight() {//获取权限
		for (Map<String, String> m : Cache.MENUS_RIGHT) {
			map.put(m.get("type"), m.get("unit"));
		}
	}
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setContentView(R.layout.contact_unit_view);
	        activity = this;
	        intent = getIntent();
	        id = intent.getStringExtra("id");
	        // An empty string counts as missing here too, and the database is opened and the view
	        // built only when an id is present.
	        if(TextUtils.isEmpty(id)) {
	        	super.showToast("参数传递错误", 2000);
	        	this.finish();
	        } else {
	        	// The helper must be open before initView runs its query.
	        	dbHelper = new ContactDbHelperNew(this);
	        	dbHelper.open();
		        getRight();
		        initView();
	        }
	    }
	 
	 	@Override
		protected void onResume() {
			super.onResume();
			// Creates the helper if it is missing and opens it only when bIfDBOpen reports it
			// closed, so coming back to the screen reuses the existing helper.
			if(dbHelper == null){
				dbHelper = new ContactDbHelperNew(this);
			}
			if(!dbHelper.bIfDBOpen()){
				dbHelper.open();
			}
			
		}


		@Override
		protected void onStop() {
			super.onStop();
		}


		@Override
		protected void onDestroy() {
			super.onDestroy();
		}


	private void initView() {
		 	this.initTopBar("联系人");
		 	
		 	//联系人信息
		 	Cursor cursor = dbHelper.queryPersonByUserId(id);
		 	// Starts empty so that department names can be appended row by row.
		 	post="";
		 	if(cursor!=null){
		 	// The query can return several rows for one user id; i marks the first row, which
		 	// alone supplies the non-department fields.
		 	int i = 0;
		 	while(cursor.moveToNext()){
		 	  if(i==0){
		 		phone = cursor.getString(cursor.getColumnIndex("user_phone"));
			 	office = cursor.getString(cursor.getColumnIndex("office_tel"));
			 	family = cursor.getString(cursor.getColumnIndex("home_tel"));
			 	shortPhone = cursor.getString(cursor.getColumnIndex("SHORT_NUM"));
			 	// The column can hold the literal text "null", and that text is shown as blank.
			 	shortPhone = shortPhone.equals("null")?"":shortPhone;
			 	email = cursor.getString(cursor.getColumnIndex("user_email"));
			 	weibo = cursor.getString(cursor.getColumnIndex("weibo"));
			 	weixin = cursor.getString(cursor.getColumnIndex("weixin"));
			 	orgId = cursor.getString(cursor.getColumnIndex("org_id"));
				name = cursor.getString(cursor.getColumnIndex("user_name"));
				// A "\r\n" separator is added after every row except the last; with two rows, A
				// then B, the result is "A\r\nB".
				post +=cursor.getString(cursor.getColumnIndex("dept_name"))+((i+1)==cursor.getCount()?"":"\r\n");
				img = cursor.getString(cursor.getColumnIndex("user_img"));
				otherNum = cursor.getString(cursor.getColumnIndex("other_num"));
				// Same literal "null" handling as the short number.
				otherNum = otherNum.equals("null")?"":otherNum;
		 	  } else {
		 		//职务
		 		post +=cursor.getString(cursor.getColumnIndex("dept_name"))+((i+1)==cursor.getCount()?"":"\r\n");
		 	  }
		 	  i++;
		 	}
		 	// If the cursor is null, every field stays null and post stays "".
		 	cursor.close();
		 	}
		 	
		 	headImageView = (ImageView) this.findViewById(R.id.con_view_icon);
		 	if(!TextUtils.isEmpty(img)) {
		 		// The path is stored as the view's tag before the async load. The callback sets
		 		// the loaded drawable as the background, or img_header if loading gave null, and
		 		// without an img the layout's default icon stays.
		 		headImageView.setTag(img);
		        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		        asyncImageLoader.loadDrawableLocaleFile(img,
						headImageView, false, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									View view, String imageUrl) {
								if (imageDrawable != null) {
									view.setBackgroundDrawable(imageDrawable);
								} else {
									view.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_header));
								}
							}
		        	
		        },1);
		 	} 
	    	nameView=(TextView)findViewById(R.id.con_view_name);
	    	nameView.setText(name);
	    	postView=(TextView)findViewById(R.id.con_view_post);
	    	postView.setText(post);//职务
	    	
	    	phoneView=(TextView)findViewById(R.id.con_view_phone);
	    	// The literal value "lead" is shown as Constants.SIGN_AND_SO_ON, but the click
	    	// handlers still pass the raw phone value to toPhone, where phoneValidate decides.
	    	phoneView.setText("lead".equals(phone)?Constants.SIGN_AND_SO_ON:phone);
	    	officeView=(TextView)findViewById(R.id.con_view_office);
	    	officeView.setText(office);
	    	familyView=(TextView)findViewById(R.id.con_view_family);
	    	familyView.setText(family);
	    	shortPhoneTextView = (TextView) findViewById(R.id.con_view_short);
	    	shortPhoneTextView.setText(shortPhone);
	    	emailView=(TextView)findViewById(R.id.con_view_email);
	    	emailView.setText(email);
	    	weiboTextView=(TextView)findViewById(R.id.con_view_weibo);
	    	weiboTextView.setText(weibo);
	    	weixinTextView=(TextView)findViewById(R.id.con_view_weixin);
	    	weixinTextView.setText(weixin);
	    	otherNumTextView=(TextView)findViewById(R.id.con_view_other_num);
	    	otherNumTextView.setText(otherNum);
	    	
	    	phoneView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(phone);}});
	    	officeView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(office);}});
	    	familyView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(family);}});
	    	shortPhoneTextView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(shortPhone);}});
			toPhone=(TextView)findViewById(R.id.con_view_tophone);
			toPhone.setOnClickListener(new OnClickListener() {public void onClick(View v) {toPhone(phone);}});
			otherNumTextView.setOnClickListener(new OnClickListener(){public void onClick(View v) {toPhone(otherNum);}});
			toEmail=(TextView)findViewById(R.id.con_view_tomail);
			toEmail.setOnClickListener(new OnClickListener() {public void onClick(View v) {toEmail();}});
			
			toMsg=(TextView)findViewById(R.id.con_view_tomsg);
			toMsg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// MesSendActivity gets no extras; the recipient is handed over through
					// Cache.conPersonNewSel instead.
					putPersonToCache();
					Intent intent = new Intent(activity,MesSendActivity.class);
			        activity.startActivity(intent);
				}
			});
			// A missing right hides the button with GONE, so it also gives up its layout space.
			toEmail.setVisibility(map.get("mail") != null?View.VISIBLE:View.GONE);
			toMsg.setVisibility(map.get("message") != null?View.VISIBLE:View.GONE);
	}
	
	private void toPhone(String phone) {
		// Null and empty are rejected before the regex check; a failure shows a long toast and
		// dials nothing.
		if(phone==null||phone.equals("")||!RegexlUtils.phoneValidate(phone)) {
			super.showToast("电话号码有误", Toast.LENGTH_LONG);
			return;
		}
		
		// ACTION_CALL dials immediately rather than opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL,  
				   Uri.parse("tel:" + phone));  
				   activity.startActivity(intent); 
	}
	
	private void toEmail() {
		// The person is cached first so the mail editor starts with them in the shared selection.
		putPersonToCache();
		Intent intent=new Intent(activity,MailAddActivity.class);
		activity.startActivity(intent);
	}
	
	//点击新增 将人加入新缓存
	private void putPersonToCache(){
		// Each org gets its own LinkedHashMap on first use, which keeps people in the order they
		// were added; that is also why the cast on the put succeeds.
		if(Cache.conPersonNewSel.get(orgId) == null){
			Map<String,ContactNew> map = new LinkedHashMap<String,ContactNew>();
			map.put(id,new ContactNew(1,orgId,id,img,name,phone));
			Cache.conPersonNewSel.put(orgId, (LinkedHashMap<String, ContactNew>)map);
		}else {
			// Adding the same id again replaces the earlier entry, so each person appears once per
			// org.
			Cache.conPersonNewSel.get(orgId).put(id,new ContactNew(1,orgId,id,img,name,phone));
		}
	}
}
