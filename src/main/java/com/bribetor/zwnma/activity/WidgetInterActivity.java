/*
 * Handles taps on a home-screen widget. It reads the saved login settings and then forwards to the
 * detail screen that the intent extras name. onCreate loads the "NMA_SETTING" preferences into
 * fields. It sends the user to LoginActivity when nothing is saved, or when the app is running and
 * the stored password is blank; otherwise it calls assignCacheData. onStart then calls widget. For
 * intents whose "from" extra is "widget", widget sets Cache.SID and starts UserAuthTask. If a
 * password is stored, it opens the Activity chosen by the "type" extra and finishes this screen.
 * Both the back button and the back key finish the screen through the handler.
 */
package com.bribetor.zwnma.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.R;
import com.bribetor.zwnma.activity.doc.DocDealActivity;
import com.bribetor.zwnma.activity.mail.MailViewActivity;
import com.bribetor.zwnma.activity.meeting.MeetingViewActivity;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;
import com.bribetor.zwnma.client.SysClient;
import com.bribetor.zwnma.db.AppwidgetDbHelper;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 处理点击桌面系统组件时的跳转事件
 */
public class WidgetInterActivity extends BaseActivity {
	private Button btnBack;
	private AppwidgetDbHelper dbHelper;

	/**
	 * Filled from the saved settings in onCreate and read later by widget and UserAuthTask.
	 */
	private Map<String, String> loginSet;
	private String pw = "";

	private String sessionId = "";
	private String fromWidget = "";
	private String org_id = "";
	private String sid = "";
	private String login_name = "";
	private ObjectMapper mapper = new ObjectMapper();
	private SysClient sysClient;
	private Map<String,String> map = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_deal);
		
		btnBack = (Button)findViewById(R.id.top_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		Log.e("widget", "进来了");
		
		try {
			// getAll yields an empty map when nothing has been saved yet, which is treated as a
			// first login.
			map =   getMenu("NMA_SETTING");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		//判断是第一次登陆，第一次登陆则转向登陆系统
		if (map != null && map.size() != 0) {
			loginSet = getMenu("NMA_SETTING");
			sessionId = loginSet.get("sessionId");// 客户端sessionId
			pw = loginSet.get("login_pwd");
			org_id = loginSet.get("ORG_ID");
			sid = loginSet.get("sid");
			login_name = loginSet.get("login_name");
			// A running app with no stored password goes to login. Every other case keeps the
			// saved session and continues.
			if (AndroidHelper.isAppRunning(this) && StringHelper.isBlank(pw)) {
				startActivity(new Intent(this,
						LoginActivity.class));
				finish();
			} else {
				assignCacheData();
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the widget database named "appwidget.db" each time the activity starts, before
		// widget runs.
		dbHelper = new AppwidgetDbHelper(this, "appwidget.db",
				null);
		widget();
	}
	
	private HashMap<String,String> getMenu(String filename) {
		// Mode 0 is MODE_PRIVATE. The stored values are returned through a cast to a map of
		// strings.
		SharedPreferences settings = getSharedPreferences(filename, 0);
		return (HashMap<String, String>) settings.getAll();
	}
	
	/**
	 * 窗体的各种跳转事件
	 */
	public void widget() {
		// 取出跳转过来的widget标记
		String fromWidget = getIntent().getStringExtra("from");
		// 通过intent获取标记从哪儿跳转而来
		String type = getIntent().getStringExtra("type");
		// 通过intent获取标记明细是哪个
		String Id = getIntent().getStringExtra("Id");
		// For document items, extfield carries the task id that is forwarded as "taskId".
		String extfield = getIntent().getStringExtra("extfield");
		Log.e("widget", type);
		// 判断上一个界面的标识
		Intent intent = new Intent();
		if (StringHelper.isNotBlank(fromWidget)&&fromWidget.equals("widget")) {
				Cache.SID = sid;
				// Authentication runs in the background, and the navigation below does not wait
				// for its result.
				new UserAuthTask().execute("");
				if (StringHelper.isNotBlank(pw)) {
					// Each branch sets a distinct action such as "mail" plus the item id, so
					// intents for different items are not considered equal. Type "2" opens
					// MainFragment.
					if (type.equals("mail")) {
						// 邮件
						intent.setClass(this, MailViewActivity.class);
						intent.setAction("mail" + Id);
						intent.putExtra("mailId", Id);
						intent.putExtra("from", "widget");
						startActivity(intent);
						// 关闭当前界面
						this.finish();
					}
					else if (type.equals("eBulletin")) {
						// 通知公告
						intent.setClass(this, NoticeViewActivity.class);
						intent.setAction("eBulletin" + Id);
						intent.putExtra("NOTICEID", Id);
						intent.putExtra("TITLENAME", "公告详情");
						intent.putExtra("from","widget");
						startActivity(intent);
						// 关闭当前界面
						this.finish();
					} else if (type.equals("docIn")) {
						// 公文ID  待办ID 
						// 公文
						intent.setClass(this, DocDealActivity.class);
						// Incoming and outgoing documents both open DocDealActivity with docType
						// "00D". They differ only in docKind ("00I" versus "00U") and in the
						// action prefix.
						intent.setAction("doctIn" + Id);
						intent.putExtra("docId", Id);
						intent.putExtra("taskId", extfield);
						intent.putExtra("from", "widget");
						intent.putExtra("docType", "00D");
						intent.putExtra("docKind", "00I");
						startActivity(intent);
						this.finish();
					} else if (type.equals("docOut")) {
						// 公文
						intent.setClass(this, DocDealActivity.class);
						intent.setAction("docOut" + Id);
						intent.putExtra("docId", Id);
						intent.putExtra("docKind", "00U");
						intent.putExtra("docType", "00D");
						intent.putExtra("from", "widget");
						intent.putExtra("taskId", extfield);
						startActivity(intent);
						this.finish();
					} else if (type.equals("meeting")) {
						// 会议
						intent.setClass(this, MeetingViewActivity.class);
						intent.setAction("meeting" + Id);
						intent.putExtra("meetingId", Id);
						intent.putExtra("from", "widget");
						startActivity(intent);
						// 关闭当前界面
						this.finish();
					} else if (type.equals("2")) {
						// 综合
						intent.setClass(this, MainFragment.class);
						intent.putExtra("from", "widget");
						startActivity(intent);
						// 关闭当前界面
						this.finish();
					}
				} else {
					// With no stored password, the widget tap falls back to the login screen.
					startActivity(new Intent(this,LoginActivity.class));
					finish();
				}

			}
	}

	/** 返回键处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled; auto-repeat events from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// The finish call is posted to the handler, so it runs on a later pass of the message loop
		// instead of inside the click or key callback.
		handler.post(new Runnable() {
			public void run() {
				WidgetInterActivity.this.finish();
			}
		});
	}
	

	/**
	 * 登录后台验证
	 */
	private class UserAuthTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... params) {
			try {
				sysClient = new SysClient();
				// A success code of 0 counts as authenticated. Otherwise msg keeps the server
				// message or the exception text, and the task returns false.
				resInfo = sysClient.userAuth(login_name, pw);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

	}
}
