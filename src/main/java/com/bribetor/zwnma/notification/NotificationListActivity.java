/*
 * Lists pending notifications in a window that nearly fills the screen and ignores the back key.
 * Rows come from a parcelable list of maps in the starting intent. Tapping a row that has an
 * ACTIVITY value removes that row at the same index here and in Notifier.nlist, then opens the
 * notice detail screen for its BIZID. The open-app and clear buttons work as in the details
 * window.
 */
package com.bribetor.zwnma.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;

import java.util.ArrayList;
import java.util.Map;

public class NotificationListActivity extends Activity {

	private ListView listView;
	private SimpleAdapter adapter;
	
	private Boolean isRunning;
	/**
	 * A raw list of maps that also backs the adapter. Each map supplies the four keys bound below,
	 * plus BIZID for the click handler.
	 */
	private ArrayList nlist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_list);
		isRunning = getIntent().getBooleanExtra("isRunning", true);
		nlist = getIntent().getParcelableArrayListExtra(Notifier.NOTIFICATION_LIST);
		initLayout();
	}
	
	@Override  
	//禁用返回键
	public void onBackPressed(){  
	    
	}  
	
	private void initLayout(){
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The window takes 95% of the screen height and the full width.
		p.height = (int)(d.getHeight() * 0.95);
		p.width = (int)(d.getWidth() * 1);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		listView = (ListView)findViewById(R.id.list_view);
        adapter = new SimpleAdapter(this, nlist, R.layout.list_item_simple_icon2,
        	new String[] { "ICON", "TEXT", "TIME", "ACTIVITY" }, 
        	new int[] { R.id.iv_icon, R.id.tv_title, R.id.tv_content, R.id.tv_activity });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, ?> map = (Map<String, ?>) nlist.get(position);
				// Only rows with an ACTIVITY value respond; a tap on any other row does nothing.
				if (map.get("ACTIVITY") != null) {
					String bizId = map.get("BIZID").toString();
					// The same index is used on Notifier's static list, so that list must be in
					// the same order as this one. The size check keeps a shorter list from
					// throwing.
					if (position < Notifier.nlist.size()) {
						Notifier.nlist.remove(position);
					}
					nlist.remove(position);
					Intent intent = new Intent();
					intent = new Intent(NotificationListActivity.this,
							NoticeViewActivity.class);
					// The row's BIZID goes to the notice screen as NOTICEID, and this window
					// finishes right after starting it.
					intent.putExtra("TITLENAME", "公告详情");
					intent.putExtra("NOTICEID", bizId);
					intent.putExtra("bIfBackToMain", true);
					startActivity(intent);
					finish();
				}
			}
        });
		//打开应用按钮
		Button btnOk = (Button)findViewById(R.id.btn_ok);
		//清除按钮
		Button btnClose = (Button)findViewById(R.id.btn_clear);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNotification();
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNotification();
			}
		});
		// Hidden when the app is already running, as in the details window.
		btnOk.setVisibility(isRunning ? View.GONE : View.VISIBLE);
	}
	private void clearNotification() {
		Notifier.getInstance(this).clear();
		finish();
	}
}
