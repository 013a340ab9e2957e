/*
 * Abstract base for the app's screens: each instance is pushed onto the CompleteQuit stack in
 * onCreate and popped in onDestroy, and its start, resume and stop callbacks feed two analytics
 * libraries. Login data is written as strings to the NMA_CACHE preferences file and copied into
 * static Cache fields by assignCacheData; later helpers such as getSid, setRowView and
 * refreshUnread read those fields back. Two more preference files, NMA_SETTING and MENU_SETTING,
 * hold start-up and menu parameters through matching save, get and remove helpers. The contact
 * helpers query ContactDbHelperNew and fill Cache.conPersonNewSel and Cache.conUnitNewSel, which
 * map an org id to an ordered map keyed by user id or unit code. The other helpers build shared UI
 * pieces (top bar, alerts, attachment rows, network dialog) and start or stop the background
 * services and the MCRegistration messaging registration.
 */
package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.android.mc.MCRegistration;
import com.google.analytics.tracking.android.EasyTracker;
import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.DropDownListView;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.Configuration;
import com.bribetor.util.Constants;
import com.bribetor.util.NetworkHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.calendar.CalendarHelper;
import com.bribetor.zwnma.activity.ecp.ECPApplyMeetingStep2Activity;
import com.bribetor.zwnma.activity.file.FileBrowserActivity;
import com.bribetor.zwnma.activity.file.FileDownloadActivity;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.activity.file.SoftwareUpdateActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.activity.sys.GuideActivity;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ContactNew;
import com.bribetor.zwnma.domain.FileInfo;
import com.bribetor.zwnma.notification.Notifier;
import com.bribetor.zwnma.service.ContactService;
import com.bribetor.zwnma.service.NmaService;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Holds the server response object for subclasses; this class never reads or writes it.
	 */
	protected ResponseObject resInfo = null;		// 服务器响应信息对象
	protected Handler handler = new Handler();		// 多线程UI消息传递
	protected Button btnBack;						// 返回按钮
	protected TextView topTitle;					// 顶部标题
	protected Intent intent;						// 意图对象
	protected Bundle bundle;						// 包对象
	protected LinearLayout loading;					// 加载区域
	protected ProgressBar progress;					// 进度条
	protected CustomProgressDialog progressDialog;	// 弹出进度对话框
	protected Button btnOpt;							// 右上角的功能按钮
	/**
	 * Subclasses set this to themselves; the back button in initTopBar tests it with instanceof,
	 * which gives false while it is still null.
	 */
	protected Activity activity;					// 关联的Activity对象
	protected NotificationManager mNotificationManager;	// 系统通知管理器
	protected DropDownListView dropDownListView;		// 加载更多列表
	protected ListView listView;
	protected LinearLayout list_footer;
	/**
	 * Paging state is kept as strings and only passes through the getters and setters below; the
	 * first page is "1".
	 */
	protected String pageNum = "1";					// 页号
	protected String pageNextNum = "";				// 页号加步长
	/**
	 * The two letters after LP_ give width then height, F for FILL_PARENT and W for WRAP_CONTENT,
	 * so LP_FW is full width and wrap-content height.
	 */
	protected LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	protected LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	protected LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	protected LinearLayout.LayoutParams LP_WF = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Full width with a fixed height of one pixel.
	 */
	protected LinearLayout.LayoutParams LP_FW_1_H = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, 1);
	/**
	 * Grid cell size in pixels; it stays 80 until initGrid picks a size from the screen width.
	 */
	protected int width = 80;
	protected int height = 80;
	
	
	/*
	 * Activity初次创建时调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The push happens before super.onCreate, so CompleteQuit.exitAll, called from quit and
		// clearUserCache, also reaches screens that fail later in their own onCreate.
		CompleteQuit.getInstance().pushActivity(this);
		// Must be set before toggleNotification or hideApp runs, because both call it without a
		// null check.
		mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		super.onCreate(savedInstanceState);
	};
	
	/*
	 * Activity可见时被调用
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The listed screens skip EasyTracker.activityStart, but onStop still calls activityStop
		// for every screen.
		if (!(this instanceof LoginActivity) && !(this instanceof MainActivity) && !(this instanceof FileDownloadActivity)
				&& !(this instanceof FileBrowserActivity) && !(this instanceof SoftwareUpdateActivity)
				&& !(this instanceof FileUploadActivity) && !(this instanceof GuideActivity)
				&& !(this instanceof NmaErrorActivity)) {
			EasyTracker.getInstance().setContext(this);
			// Custom dimensions 1 and 2 carry the server.url and platform.code properties read
			// from Configuration.
			EasyTracker.getTracker().setCustomDimension(1, Configuration.getPropertyByStr("server.url"));
			EasyTracker.getTracker().setCustomDimension(2, Configuration.getPropertyByStr("platform.code"));
			EasyTracker.getInstance().activityStart(this);
		}
	}
	
	/*
	 * Activity恢复可操作时调用
	 */
	@Override
	protected void onResume () {
		// The page name comes from toString(), so "com.x.MainActivity@41a2b3" becomes
		// "MainActivity"; onStop ends the page under the same name.
		String activityName = this.getCurActivityName(this.toString());
		MobclickAgent.onPageStart(activityName);
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	protected void onStop () {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		String activityName = this.getCurActivityName(this.toString());
		MobclickAgent.onPageEnd(activityName);
		MobclickAgent.onPause(this);
	}
	
	protected void onRestart () {
		super.onRestart();
	}
	
	/*
	 * Activity销毁时被调用
	 */
	@Override
	protected void onDestroy() {
		// Popping here keeps the quit stack from holding destroyed screens; dismissing the
		// progress dialog stops it from staying attached to a window that is going away.
		CompleteQuit.getInstance().popActivity(this);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Fills the device fields in Cache. A telephony failure is caught, so the model and resolution
	 * lines after the try block still run.
	 */
	protected void initMobileInfo() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Cache.NMAVERSION = this.getVersion();
			Cache.HANDSYS = tm.getDeviceSoftwareVersion();// 用户手机系统;
			// A null device or subscriber id is stored as "" so Cache never holds null for these
			// fields.
			if (tm.getDeviceId() == null) {
				Cache.IMEI = "";
			} else {
				Cache.IMEI = tm.getDeviceId().toString();// 用户手机识别号;
			}
			if (tm.getSubscriberId() == null) {
				Cache.IMSI = "";
			} else {
				Cache.IMSI = tm.getSubscriberId().toString();// 查询SIM卡对应的IMSI号;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cache.HANDMODEL = android.os.Build.MODEL;// 用户手机型号
		// Stored as "width*height" in pixels, for example "720*1280".
		Cache.RESOLUTION = getEqumentWidth()+"*"+getEqumentHeight();//分辨率
	}
	
	/**
	 * @return 获取客户端版本标示
	 */
	public static String getVerCode() {
		// With platform.code "ABC" this returns "_ABC"; if Configuration throws, it returns "_ZW".
		String verCode = "";
		try {
			verCode = "_" + Configuration.getPropertyByStr("platform.code");
		}catch (Exception e) {
			e.printStackTrace();
			verCode = "_ZW";
		}
		return verCode;
	}
	
	/**
	 * 从assets目录中读取文件内容
	 * @param fileName 文件名称
	 * @return
	 */
	protected String getFromAssets(String fileName) {
		String result = "";
		// The buffer is sized from available() and filled by a single read, then decoded with
		// Constants.CHAR_SET; any error returns "".
		try (InputStream in = this.getResources().getAssets().open(fileName)) {
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, Constants.CHAR_SET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 加载缓存数据
	 * @param fileName 缓存文件名
	 * @return
	 */
	public String loadCacheData(String fileName) {
		String data = "";
		// Same single-read pattern, reading a file from the app's private storage; a missing file
		// is logged and gives "".
		try (FileInputStream in = this.openFileInput(fileName)) {
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			data = EncodingUtils.getString(buffer, Constants.CHAR_SET);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("NMA", "读取数据缓存出错："+e.getMessage());
		}
		return data;
	}
	
	/**
	 * 初始化顶部工具条
	 * @param title
	 */
	protected void initTopBar(String title) {
		// The title view is optional, but top_btn_back must exist in the layout because btnBack is
		// used without a null check.
		topTitle = (TextView) findViewById(R.id.top_title);
		if (topTitle!=null) {
			topTitle.setText(title);
			topTitle.setTextColor(NmaSkinManager.bg_color_title);
		}
		btnBack = (Button) findViewById(R.id.top_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Leaving the second meeting-application step clears the "mi" preferences and the
				// Cache.ls2 and colLs2 lists before the screen closes.
				if(activity instanceof ECPApplyMeetingStep2Activity){
					SharedPreferences settings =BaseActivity.this.getSharedPreferences("mi",0); 
					  SharedPreferences.Editor editor = settings.edit(); 
					  editor.clear(); 
					  editor.commit();
					  if (Cache.ls2 != null) {
						  Cache.ls2.clear();
					  }
					  if (Cache.colLs2 != null) {
						  Cache.colLs2.clear();
					  }
				}
				finish();
			}
		});
	}
	
	/**
	 * 显示提示框
	 * @param message
	 * @param okValue
	 * @param title
	 */
	protected void showAlertDialog (String message,String okValue,String title) {
		// A single-button dialog whose button only dismisses it.
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton(okValue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				alert.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * 显示提示框，确定时关闭当前界面
	 * @param message
	 * @param okValue
	 * @param quitValue
	 * @param title
	 */
	protected void showAlertDialog (String message,String okValue,String quitValue,String title) {
		// The okValue button finishes the activity, which also takes the dialog away; the
		// quitValue button only dismisses the dialog.
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton(okValue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.setButton2(quitValue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				alert.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 * @param timeLength
	 */
	protected void showToast(String message, int timeLength) {
		// Uses the application context so the toast does not keep a reference to this activity;
		// timeLength is passed unchanged as the Toast duration.
		Toast t = Toast.makeText(this.getApplicationContext(), message,
				timeLength);
		t.show();
	}
	
	protected int getEqumentWidth() {
		 DisplayMetrics dm = new DisplayMetrics();
		 // Pixel size of the default display; initMobileInfo and initGrid both read these two
		 // methods.
		 this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 return dm.widthPixels;
	}
	
	protected int getEqumentHeight() {
		 DisplayMetrics dm = new DisplayMetrics();
		 this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 return dm.heightPixels;
	}
	
	/**
	 * 将APP启动参数保存到缓存
	 * 
	 * @param params
	 */
	protected void savaInitParams(Map params) {
		// Each entry is stored as a string via toString() in NMA_SETTING; keys that exist are
		// overwritten, other keys are kept, and a null or empty map writes nothing.
		if (params == null || params.isEmpty()) {
			return;
		}
		SharedPreferences settings = this.getSharedPreferences("NMA_SETTING",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			edit.putString(e.getKey().toString(), e.getValue().toString());
		}
		edit.commit();
	}
	
	/**
	 * 将登陆成功后服务器返回的信息保存到缓存
	 * 
	 * @param params
	 */
	protected void savaCacheParams(Map params) {
		// Same as savaInitParams but writes to NMA_CACHE, the file that getCacheParams and
		// assignCacheData read.
		if (params == null || params.isEmpty()) {
			return;
		}
		SharedPreferences settings = this.getSharedPreferences("NMA_CACHE",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			edit.putString(e.getKey().toString(), e.getValue().toString());
		}
		edit.commit();
	}
	
	/**
	 * 将缓存信息进行初始化
	 * @return
	 */
	protected boolean assignCacheData() {
		 // Every key read below must be present in NMA_CACHE, because get(...).toString() on a
		 // missing key throws a NullPointerException that nothing here catches.
		 Map initparams = this.getCacheParams();
		 boolean isLogined = false;
		 if(initparams!=null&&initparams.size()!=0) {
			 Cache.userAccount = initparams.get("login_name").toString();
			 Cache.loginNumber = initparams.get("login_number").toString();
			 Cache.userPwd = initparams.get("login_pwd").toString();
			 Cache.SID = initparams.get("sid").toString();
			 Cache.userName = initparams.get(Constants.USER_NAME).toString();
			 Cache.userPhone = initparams.get(Constants.USER_PHONE).toString();
			 Cache.orgPhone = initparams.get(Constants.ORG_PHONE).toString();
			 Cache.ecpOrgOrUser = initparams.get(Constants.ECP_ORG_OR_USER).toString();
			 Cache.full_org_name = initparams.get(Constants.FULL_ORG_NAME).toString();
			 Cache.ecpToken = initparams.get(Constants.ECP_TOKEN).toString();
			 Cache.OA_URL = initparams.get(Constants.OA_URL).toString();
			 Cache.UNREAD_URL = initparams.get(Constants.UNREAD_URL).toString();
			 Cache.ATTACHMENT_DOWNLOAD_ADDRESS = initparams.get(Constants.ATTACHMENT_DOWNLOAD_ADDRESS).toString();
			 Cache.ATTACHMENT_UPLOAD_ADDRESS = initparams.get(Constants.ATTACHMENT_UPLOAD_ADDRESS).toString();
			 Cache.FILE_DELETE_URL = initparams.get(Constants.FILE_DELETE_URL).toString();
			 Cache.DOCUMENT_DOWNLOAD_ADDRESS = initparams.get(Constants.DOCUMENT_DOWNLOAD_ADDRESS).toString();
			 Cache.DOCUMENT_UPLOAD_ADDRESS = initparams.get(Constants.DOCUMENT_UPLOAD_ADDRESS).toString();
			 Cache.PHOTO_DOWNLOAD_ADDRESS = initparams.get(Constants.PHOTO_DOWNLOAD_ADDRESS).toString();
			 Cache.PHOTO_UPLOAD_ADDRESS = initparams.get(Constants.PHOTO_UPLOAD_ADDRESS).toString();
			 Cache.OFFICE_DOWNLOAD_URL = initparams.get(Constants.OFFICE_DOWNLOAD_URL).toString();
			 Cache.ORG_ID = initparams.get(Constants.ORG_ID).toString();
			 Cache.ORG_DISPLAY_NAME = initparams.get(Constants.ORG_DISPLAY_NAME).toString();
			 Cache.ORG_DEFAULT_LOGO = initparams.get(Constants.ORG_DEFAULT_LOGO).toString();
			 Cache.ORG_LOGO_URL = initparams.get(Constants.ORG_LOGO_URL).toString();
			 Cache.ORG_CUSTOM_IMAGE = initparams.get(Constants.ORG_CUSTOM_IMAGE).toString();
			 Cache.SESSION_ID = initparams.get("sessionId").toString();
			 Cache.SMS_RIGHT = initparams.get(Constants.SMS_RIGHT).toString();
			 Cache.EXPERINCE_STATE = initparams.get(Constants.EXPERINCE_STATE).toString();
			 Cache.MCRM_DOWNLOAD_ADDRESS = initparams.get(Constants.MCRM_DOWNLOAD_ADDRESS).toString();
			 Cache.REAL_USER_PHONE = initparams.get(Constants.REAL_USER_PHONE).toString();
			 Cache.IS_HAVE_RELATIVEORG = initparams.get(Constants.IS_HAVE_RELATIVEORG).toString();
			 Cache.ADDRESS_PC_URL = initparams.get(Constants.ADDRESS_PC_URL).toString();
			 Cache.ADDRESS_PC_NEW_URL = initparams.get(Constants.ADDRESS_PC_NEW_URL).toString();
			 Cache.CUST_SERVICE_ONLINE = initparams.get("CUST_ONLINE").toString();
			 // The two menus are stored as JSON text and parsed with jsonToList; text that fails
			 // to parse gives an empty list.
			 Cache.MENUS_TOP = this.jsonToList(initparams.get(Constants.MENUS_TOP).toString());
			 Cache.MENUS_RIGHT = this.jsonToList(initparams.get(Constants.MENUS_RIGHT).toString());
			 isLogined = true;
        }else {
            // An empty NMA_CACHE means no login has been saved, so the user is told and false is
            // returned.
            this.showToast("您还没有登录.", 2000);
            isLogined = false;
        }
        return isLogined;
	}
	/**
	 * 移除APP启动参数
	 * @param key
	 */
	protected void removeInitParams(String key) {
		// A null or empty key is ignored.
		if (key == null || "".equals(key) ) {
			return;
		}
		SharedPreferences settings = this.getSharedPreferences("NMA_SETTING",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.remove(key);
		edit.commit();
	}
	
	/**
	 * 获得APP启动参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map getInitParams () {
		// Returns every NMA_SETTING entry; values saved through savaInitParams are strings.
		SharedPreferences settings = this.getSharedPreferences("NMA_SETTING",
				Activity.MODE_PRIVATE);
		return settings.getAll();
	}
	
	/**
	 * 获得缓存参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map getCacheParams () {
		SharedPreferences settings = this.getSharedPreferences("NMA_CACHE",
				Activity.MODE_PRIVATE);
		return settings.getAll();
	}
	
    /**
     * These three getters only read Cache; setRowView uses the OA and image URLs to make image
     * paths absolute.
     */
    protected String getSid () {
        return Cache.SID;
    }
    
    protected String getOaUrl () {
        return Cache.OA_URL;
    }
    
    protected String getImgUrl () {
        return Cache.IMG_URL;
    }
	
	/**
	 * 获取Android客户端版本
	 */
	protected String getVersion() {
		// Looks up the versionName of the package "com.bribetor.zwnma.activity"; if that package
		// is not found, "1.0.0" is returned.
		String versionName = "1.0.0";
		try {
			versionName = this.getPackageManager().getPackageInfo("com.bribetor.zwnma.activity", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	private void to400Service() {
		try {
			// Dashes are removed from the tel_service string, so "12-34" becomes "tel:1234".
			// ACTION_CALL places the call, and any exception is swallowed.
			Uri uri = Uri.parse("tel:" + this.getResources().getString(R.string.tel_service).replace("-", ""));
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			startActivity(it);
		} catch(Exception ex) {
		}
	}
	
	protected void clearUserCache () {
		// All steps share one try block, so a failure such as a null Cache.conUnitSel skips the
		// steps after it, including stopping both services.
		try {
			Cache.conUnitSel.clear();
			Cache.conPersonSel.clear();
			CalendarHelper.clear();
			this.clearUnread();
			// exitAll(false) is used here, while quit passes true.
			CompleteQuit.getInstance().exitAll(false);
			stopService(new Intent(this , NmaService.class));
			stopService(new Intent(this , ContactService.class));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void clearUnread () {
		Cache.colUndoCount = 0;
		Cache.docInCount = 0;
		Cache.docOutCount = 0;
		Cache.meetingCount = 0;
		Cache.mailCount = 0;
		Cache.infoCount = 0;
		Cache.calendarCount = 0;
		Cache.missionCount = 0;
		Cache.workplanCount = 0;
		Cache.reportCount = 0;
		// The map is replaced instead of cleared, so code that still holds the old reference keeps
		// its old contents.
		Cache.mapCollborate = new HashMap<>();
	}
	
	/**
	 * 退出程序的操作，首先隐藏通知栏并将所有activity销毁
	 */
	protected void exit () {
		// A confirmation dialog; only the positive button calls quit(true), and the negative
		// button just closes the dialog.
		new AlertDialog.Builder(this)  
                       .setTitle("提示")  
                       .setIcon(android.R.drawable.ic_menu_revert)  
                       .setMessage("您确定要退出吗?")  
                       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
                            quit(true);
						}
					})  
                       .setNegativeButton("取消", null)  
                       .show();  
	}
	
	/**
	 * 退出方法
	 */
	protected void quit (final boolean logff) {
		try {
			// The Notifier list is emptied whether or not logoff is requested.
			Notifier.nlist.clear();
			if (logff) {
				 // When logging off, NmaService is started with the sid, session id and a code of
				 // -1.
				 Intent service = new Intent(this, NmaService.class);
		         service.putExtra("sid",Cache.SID);
		         service.putExtra("sessionId",Cache.SESSION_ID);
		         service.putExtra("code",-1);
		         startService(service);
			}
			// Build.VERSION.SDK is parsed as an integer. Above 7 only exitAll runs; otherwise
			// restartPackage and finish are also called.
			if (Integer.parseInt(Build.VERSION.SDK) > 7) {
				CompleteQuit.getInstance().exitAll(true);
            } else {
            	CompleteQuit.getInstance().exitAll(true);
                ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                am.restartPackage(getPackageName());
                this.finish();
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void toggleNotification (boolean isHide) {	
		// Login screens never post or cancel the background notification.
		if (!(this instanceof LoginActivity)) {
			if (isHide) {
				// The background notification is posted only when the app is not in the
				// foreground.
				boolean isForeground = AndroidHelper.isAppOnForeground(this);
				if (isForeground == false) {
					this.hideApp();
				}
			} else {
				//隐藏状态条上的图标
				mNotificationManager.cancel("NMA", 9);
			}
		}
	}
	
	protected void hideApp () {
		// A launcher intent aimed at the current class; CLEAR_TOP, RESET_TASK_IF_NEEDED and
		// NEW_TASK make a tap on the notification bring this task back to this screen.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, this.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
						Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a later call reuse the same pending intent
		// and replace its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.icon = R.drawable.logo_small;
		// The title is the user account and the text is the app name followed by a
		// background-running notice.
		notification.setLatestEventInfo(this.getApplicationContext(),
				Cache.userAccount,
				this.getResources().getString(R.string.app_name) + "正在后台运行",	
				contentIntent);
		mNotificationManager.notify("NMA", 9, notification);
	}
	
	/**
	 * 为列表每一行列表项视图添加内容
	 * @param layout  列表项视图
	 * @param context  上下文
	 * @param label  左侧Label
	 * @param content  右侧内容
	 * @param contentType  内容类型
	 */
	protected void setRowView(LinearLayout layout,Context context,String label,String content,String contentType){
		if("0".equals(contentType)){
			// For type "0", label and content share one TextView, each on its own line with a
			// leading space.
			String str = " "+label+"\n "+content;
			TextView labelText = new TextView(context);
			
			SpannableString lablesp = new SpannableString(str);
			// The label span is everything before the content: for label "Name" and content "Bob",
			// str has 10 chars, so 0 to 7 is bold, 26 px and black, and 7 to 10 is gray and 21 px.
			lablesp.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length()-content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			lablesp.setSpan(new AbsoluteSizeSpan(26), 0, str.length()-content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			lablesp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length()-content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			lablesp.setSpan(new AbsoluteSizeSpan(21), str.length()-content.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			lablesp.setSpan(new ForegroundColorSpan(Color.GRAY), str.length()-content.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			labelText.setText(lablesp);
			labelText.setGravity(Gravity.LEFT|Gravity.CENTER);
			layout.addView(labelText);
			
			// A divider after the row, using the bg_seperate drawable with a maximum height of one
			// pixel.
			ImageView view = new ImageView(context);
			view.setBackgroundResource(R.drawable.bg_seperate);
			view.setMinimumWidth(LinearLayout.LayoutParams.FILL_PARENT);
			view.setMaxHeight(1);
			layout.addView(view);
		}else{
			// For any other type, the label gets a colon and sits above a WebView that renders the
			// content as HTML.
			TextView labelTV = new TextView(context);
			labelTV.setText(label+":");
			labelTV.setLayoutParams(LP_FW);
			labelTV.setGravity(Gravity.LEFT);
			labelTV.setMinWidth(120);
			labelTV.setTextColor(Color.BLACK);
			labelTV.setBackgroundColor(getResources().getColor(R.color.danlvse));
			labelTV.setTextSize(20);
			layout.addView(labelTV);
			
			WebView webViewWv = new WebView(context);  
			String oaUrl = this.getOaUrl();
	        String imgUrl = this.getImgUrl();
	        // imgUrl is used as a regular expression, so characters such as '.' are not matched
	        // literally. Every match gets the OA URL put in front, and both content and
	        // Cache.IMG_URL must be non-null.
	        content = content.replaceAll(imgUrl, oaUrl+imgUrl).trim();
			webViewWv.setVerticalScrollBarEnabled(false);
			webViewWv.setLayoutParams(LP_WF);
			try {
					// With a null base URL, only the absolute image paths made above can point at
					// the server.
					webViewWv.loadDataWithBaseURL(null, content, "text/html", 
						"utf-8", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			layout.addView(webViewWv);
		}
	}
	
	/**
	 * 展示附件列表，点击后可打开或下载
	 * @param layout
	 * @param context
	 * @param fileInfoList  要展示的文件List<FileInfo>
	 * @param type
	 */
	@SuppressWarnings("unchecked")
	protected void setFileRowView(LinearLayout layout,Context context,List<FileInfo> fileInfoList,int type){
		// A null list adds nothing; one try block covers the loop, so an exception stops the
		// remaining rows but keeps the rows already added.
		if (fileInfoList != null) {
			try {
				LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) LP_FW);
				lp.setMargins(2, 2, 2, 2);
				LayoutInflater mInflater = LayoutInflater.from(context);  
				for (final Iterator fIterator = fileInfoList.iterator();fIterator.hasNext();) {
					final FileInfo fileInfo = (FileInfo) fIterator.next();
					final String fileName = fileInfo.getFileName();
					final String fileSize = fileInfo.getFileSize();			//展示的时候带着大小，故而用另外一个参数
					final String fileId = fileInfo.getFileId();
					final String aUrl = fileInfo.getaUrl();
					// The file name is underlined in blue and the size follows in green, for
					// example "a.doc (12K)".
					String displayName = "<u><font color='blue'>" + fileName + "</font></u>"
					+ "<font color='green'>"+" ("+ fileSize +")"+"</font>";
					View view = mInflater.inflate(R.layout.list_item_file_view, null);
					TextView fileNameTv = (TextView)view.findViewById(R.id.tv_title);
					ImageView fileIconIv = (ImageView)view.findViewById(R.id.iv_icon);
					fileNameTv.setSingleLine(false);
					fileNameTv.setText(Html.fromHtml(displayName));
					String ext = null;
					// "Report.PDF" gives ".pdf". With no dot, lastIndexOf returns -1, substring
					// throws, ext stays null, and it becomes "" below.
					try {
						ext = fileName.substring(fileName.lastIndexOf("."),
								fileName.length()).toLowerCase();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (TextUtils.isEmpty(ext)) {
						ext = "";
					}
					// The row icon comes from AndroidHelper.getTypePic for that extension,
					// including "".
					int resid = AndroidHelper.getTypePic(ext);
					fileIconIv.setBackgroundResource(resid);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// A size of exactly "0.00K" is refused as a damaged file, and names
							// without a dot are refused as an unknown type.
							if (fileSize.equals("0.00K")) {
								BaseActivity.this.showToast("该文件已损坏，不能打开！", 2000);
								return;
							}
							if(fileName.indexOf(".") < 0) {
								BaseActivity.this.showToast("未知文件类型,不能操作!", 2000);
								return;
							}
							Intent intent = new Intent(BaseActivity.this,
									FileDownloadActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							new AlertDialog.Builder(BaseActivity.this)
							.setTitle("提示")
							.setIcon(R.drawable.icon_attachment)
							.setMessage("请选择文件操作类型：")
							.setPositiveButton("打开",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											Intent intent = new Intent(BaseActivity.this,
													FileDownloadActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("fileId", fileId);
											intent.putExtra("fileName", fileName);
											intent.putExtra("isOpen", true);
											intent.putExtra("downloadType", type);
											intent.putExtra("url", aUrl);
											startActivity(intent);
										}})
							.setNeutralButton("下载",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											Intent intent = new Intent(BaseActivity.this,
													FileDownloadActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("fileId", fileId);
											intent.putExtra("fileName", fileName);
											intent.putExtra("isOpen", false);
											intent.putExtra("downloadType", type);
											intent.putExtra("url", aUrl);
											intent.putExtra("fileSize", fileSize);
											startActivity(intent);
										}})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}})
							.show();										 
						}
					});
					// The background is set again on each pass; it is the same resource every
					// time.
					layout.setBackgroundResource(R.drawable.zw_files_bg);
					layout.addView(view,LP_FW);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得页号
	 * @return
	 */
	public String getPageNum() {
		// Plain accessors for the paging strings; no method in this class changes them.
		return pageNum;
	}

	/** 设置页号
	 * @param pageNum
	 */
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	/** 获取下一步页号
	 *
	 * @return
	 */
	public String getPageNextNum() {
		return pageNextNum;
	}

	/** 设置下一步页号
	 *
	 * @param pageNextNum
	 */
	public void setPageNextNum(String pageNextNum) {
		this.pageNextNum = pageNextNum;
	}
	
	public void initGrid() {
		//根据屏幕宽度确定宫格尺寸
		if (getEqumentWidth() >= 240 && getEqumentWidth() < 320) {
			width = 60;
			height = 60;
		} else if (getEqumentWidth() >= 320 && getEqumentWidth() < 480) {
			width = 75;
			height = 75;
		} else if (getEqumentWidth() >= 480 && getEqumentWidth() < 540) {
			width = 100;
			height = 100;
		} else if (getEqumentWidth() >= 540 && getEqumentWidth() < 720) {
			width = 120;
			height =120;
		} else if (getEqumentWidth() >= 720) {
			width = 140;
			height = 140;
		}
		// With Cache.isXhdip set, a second table overrides the first: a 720 px screen goes from
		// 140 to 100.
		if (Cache.isXhdip) {
			if (getEqumentWidth() >= 480 && getEqumentWidth() <= 800) {
				width = 100;
				height = 100;
			} else if (getEqumentWidth() > 800 && getEqumentWidth() <= 1024) {
				width = 120;
				height = 120;
			} else if (getEqumentWidth() > 1024) {
				width = 140;
				height = 140;
			}
		}
	}
	
	/** 
     * 判断是否有新版本
     * @param newVer 
     * @return 
     */  
    protected boolean isUpdate(String newVer) {  
        try {  
            String oldVer;  
            oldVer = this.getVersion(); 
            // Any difference counts as an update, with no ordering: "1.0.1" against "1.0.0" is
            // true either way round. A null newVer throws, which is caught, and the method returns
            // false.
            if (!newVer.equals(oldVer)) {  
                return true;  
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return false;  
    }  
    
    /**
	 * 启动融合通信服务
	 */
	protected void startRC() {
		Intent it = new Intent();
		// The service is started by action, with the app package as category, and setPackage keeps
		// the match inside this app.
		it.setAction("com.ffcs.android.mc.service.APP_START");
		it.addCategory(getApplication().getPackageName());
		it.setPackage(getPackageName());
		this.startService(it);
		// Unregistering before registering cancels any stored device token before a new async
		// registration starts.
		onUnRegister();
		onRegister();  
	}
    
    protected void startNmaService () {
    	// Both services are started before the messaging registration.
    	startService(new Intent(getApplicationContext(), NmaService.class));       // 启动核心服务
    	startService(new Intent(getApplicationContext(), ContactService.class));   // 启动联系人服务
    	this.startRC();
    }
    
    /**
	 * 注册融合通信
	 */
	protected void onRegister(){
		MCRegistration registration = new MCRegistration();
		try{
			String packageName = getApplication().getPackageName();
			String version = this.getVersion();
			String appId = Configuration.getPropertyByStr("appId");
		    // Registers asynchronously with the app version, the appId from Configuration and the
		    // package name; failures are only logged.
		    registration.registerAsync(this, version, appId, packageName);
		}catch(Exception e){
			e.printStackTrace();
			Log.e("com.bribetor.zwnma.activity","注册电信消息服务失败！");
		}
	}
	
    public void onUnRegister () {
    	// The token is read from NMA_CACHE with "" as the default, and cancellation runs only when
    	// the token is non-empty.
    	String devtoken = this.getSharedPreferences("NMA_CACHE",Activity.MODE_PRIVATE)
				.getString("device_token", "");
    	MCRegistration registration = new MCRegistration();
    	if (!devtoken.equals("") && devtoken != null) {
    		registration.cancelRegisterAsync(this, Configuration.getPropertyByStr("appId"), devtoken);
    	}
    }
    
    /**
	 * 获取文件大小的显示文本
	 * @return
	 */
	public String getShowFileSize(long size) {
		String showSize = "";
		// Integer division truncates, so 1536 gives "1KB" and 5500000 gives "5MB"; values below
		// 1024, including negatives, get a "B" suffix.
		if (size < 1024) {
			showSize = size + "B";
		} else if(size < 1024*1024) {
			showSize = size/1024 + "KB";
		} else {
			showSize = size/(1024*1024) + "MB";
		}
		return showSize;
	}
	
	/**
	* 判断一个文本是否符合正则表达式的要求
	* @param checkedStr 要检测的文本
	* @param regStr 正则表达式
	* @return 符合正则要求返回true, 否则返回false;
	*/
	protected Boolean ifMeetRequire(String checkedStr, String[] regStr) {
		Boolean res = false;
		for (String str : regStr) {
			// String.matches needs the whole string to match. The first matching pattern returns
			// true, and an empty pattern array gives false.
			if (checkedStr.matches(str)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	protected void unbindDrawables(View view) {  
        // Clearing each background's callback comes first; children are handled recursively before
        // removeAllViews detaches them.
        if (view.getBackground() != null) {  
            view.getBackground().setCallback(null);  
        }  
        if (view instanceof ViewGroup) {  
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {  
                unbindDrawables(((ViewGroup) view).getChildAt(i));  
            }  
            ((ViewGroup) view).removeAllViews();  
        }  
    }
	
	/**
	 * 更新未读
	 * @param biz
	 * @param step
	 */
	protected void refreshUnread (String biz,int step) {
		// Adds step to the counter named by biz and clamps it at zero, so a mail count of 2 with
		// step -5 becomes 0. An unknown biz changes nothing, but the broadcast below is still
		// sent.
		if (biz.equals("menu_personal_schedule")) {
			Cache.calendarCount = (Cache.calendarCount + step >= 0)? (Cache.calendarCount + step):0;
		} else if (biz.equals("menu_office_mail")) { //邮件
			Cache.mailCount =(Cache.mailCount + step >= 0)? (Cache.mailCount + step):0;
		} else if (biz.equals("menu_personal_infos")) {//消息中心
			Cache.infoCount =(Cache.infoCount + step >= 0)? (Cache.infoCount + step):0;
		}else if (biz.equals("menu_office_docin")) {//收文
			Cache.docInCount =(Cache.docInCount + step >= 0)? (Cache.docInCount + step):0;
		}else if (biz.equals("menu_office_docout")) {//发文
			Cache.docOutCount =(Cache.docOutCount + step >= 0)? (Cache.docOutCount + step):0;
		}else if (biz.equals("menu_office_approval")) {//审批
			Cache.colUndoCount =(Cache.colUndoCount + step >= 0)? (Cache.colUndoCount + step):0;
		}else if (biz.equals("menu_office_meeting")) {//会议
			Cache.meetingCount =(Cache.meetingCount + step >= 0)? (Cache.meetingCount + step):0;
		} else if (biz.equals("menu_office_task")) { //督查督办
			Cache.missionCount = (Cache.missionCount + step >= 0)? (Cache.missionCount + step):0;
		} else if (biz.equals("menu_office_plan")) { //工作计划
			Cache.workplanCount = (Cache.workplanCount + step >= 0)? (Cache.workplanCount + step):0;
		} else if (biz.equals("menu_office_report")) { //工作报告
			Cache.reportCount = (Cache.reportCount + step >= 0)? (Cache.reportCount + step):0;
		}
		// This broadcast is sent after every call so that receivers can redraw the unread badges.
		this.sendBroadcast(new Intent("com.bribetor.nma.action.NOTIFY_UNREAD"));
	}

	/**
	 * 设置网络连接
	 */
	protected void setNetConnection() {
		View v = LayoutInflater.from(this).inflate(R.layout.sys_switch_network, null);
		 // The dialog is shown with the inflated view; the buttons are wired afterwards because
		 // each listener needs ad to dismiss it.
		 final AlertDialog ad = new AlertDialog.Builder(this)  
                              .setTitle("提示")  
                              .setIcon(android.R.drawable.ic_dialog_alert)  
                              .setMessage("您的网络连接不可用，是否马上设置?")
                              .setView(v)
                              .show(); 
		ImageView btnWifi = (ImageView)v.findViewById(R.id.btn_newtwork_wifi);
		ImageView btnCell = (ImageView)v.findViewById(R.id.btn_newtwork_cell);
		ImageView btnSetting = (ImageView)v.findViewById(R.id.btn_action_setting);
		ImageView btnCancel = (ImageView)v.findViewById(R.id.btn_action_cancel);
		
		btnWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(BaseActivity.this, " 正在打开Wifi网络，请稍侯...", Toast.LENGTH_LONG).show();
				// Each network button shows a toast, asks NetworkHelper to switch that network on
				// and closes the dialog.
				NetworkHelper.toggleWifi(BaseActivity.this,true);
				ad.dismiss();
			}
		});
		btnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(BaseActivity.this, " 正在打开3G网络，请稍侯...", Toast.LENGTH_LONG).show();
				NetworkHelper.toggle3G(BaseActivity.this,true);
				ad.dismiss();
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Above SDK 10 the general settings screen opens; on older versions the wireless
				// settings screen opens.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					BaseActivity.this.startActivity(new Intent("android.settings.SETTINGS")); 
				} else {
					BaseActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)); 
				}
				ad.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	
	protected List<Map<String,String>> jsonToList (String json) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		try {
			ObjectMapper mapper = new ObjectMapper();
			// readValue with the raw List.class does not check element types, so the maps may hold
			// non-string values despite the declared generics. A parse failure gives an empty
			// list.
			list = mapper.readValue(json, List.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	protected List<Map> jsonToListMap (String json) {
		List<Map> list = new ArrayList<Map>();
		try {
			ObjectMapper mapper = new ObjectMapper();
			list = mapper.readValue(json, List.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns null, not an empty string, when serialisation fails, and the exception is discarded.
	 */
	protected String listToJson ( List<Map<String,String>> list) {
		String s = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			s = mapper.writeValueAsString(list);
		} catch (Exception e) {
		}
		return s;
	}
	
	protected String listToJsonMap ( List<Map> list) {
		String s = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			s = mapper.writeValueAsString(list);
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * Same unchecked parsing as jsonToList, for a list of maps of maps.
	 */
	protected List<Map<String,Map<String,String>>> jsonToListAnother (String json) {
		List<Map<String,Map<String,String>>> list = new ArrayList<Map<String,Map<String,String>>>();
		try {
			ObjectMapper mapper = new ObjectMapper();
			list = mapper.readValue(json, List.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	protected String listToJsonAnother ( List<Map<String,Map<String,String>>> list) {
		String s = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			s = mapper.writeValueAsString(list);
		} catch (Exception e) {
		}
		return s;
	}
	
	
	/**
	 * 将菜单参数保存到缓存
	 * 
	 * @param params
	 */
	protected void saveMenuParams(Map params) {
		// Same storage rules as savaInitParams, but writes to MENU_SETTING.
		if (params == null || params.isEmpty()) {
			return;
		}
		SharedPreferences settings = this.getSharedPreferences("MENU_SETTING",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			edit.putString(e.getKey().toString(), e.getValue().toString());
		}
		edit.commit();
	}
	
	/**
	 * 获得菜单参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map getMenuParams () {
		// Returns every MENU_SETTING entry.
		SharedPreferences settings = this.getSharedPreferences("MENU_SETTING",
				Activity.MODE_PRIVATE);
		return settings.getAll();
	}
	
	/**
	 * 移除菜单参数
	 * @param key
	 */
	protected void removeMenuParams(String key) {
		// A null or empty key is ignored.
		if (key == null || "".equals(key) ) {
			return;
		}
		SharedPreferences settings = this.getSharedPreferences("MENU_SETTING",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.remove(key);
		edit.commit();
	}
	
	/**
	 *
	 * 获取已选
	 */
	
	protected void getJoiner(boolean bIfDept ,String orgId, String code, String userId, String userName, String userPhone) {
		// For a unit, the unit code is added under orgId in conUnitNewSel with type 2. An org that
		// already has an entry gets userId and userName; a new org entry starts with both empty.
		// The unit's people are then loaded.
		if (bIfDept) {
			if (Cache.conUnitNewSel.get(orgId) != null) {
				Cache.conUnitNewSel.get(orgId).put(code, new ContactNew(2,orgId ,userId,
						code,userName,""));
			} else {
				Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
				map.put(code, new ContactNew(2,orgId ,"",
						code,"",""));
				Cache.conUnitNewSel.put(orgId, (LinkedHashMap) map);
			}
			getPersonByDeptId(orgId,code);
		} else {
			// For a single person, the person selection is cleared first, so it ends up holding
			// only this one contact.
			Cache.conPersonNewSel.clear();
			ContactNew cn = new ContactNew(1,orgId ,userId,
					"",userName,userPhone);
			Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
			map.put(userId, cn);
			Cache.conPersonNewSel.put(orgId, (LinkedHashMap) map);
		}
	}
	
	/**
	 * 根据单位编码获取人员
	 * @param orgId
	 * @param code
	 */
	protected void getPersonByDeptId(String orgId, String code) {
		ContactDbHelperNew dbHelper = new ContactDbHelperNew(
				BaseActivity.this);
		if (!dbHelper.bIfDBOpen()) dbHelper.open();
		// A trailing "a" is dropped from the code before the query, so "0102a" queries "0102".
		Cursor cursor = dbHelper.queryPersons(orgId, code.endsWith("a") ? code.substring(0,code.length() - 1) : code);
		if (cursor != null) {
			// The person selection is cleared before rows are added, so afterwards it holds only
			// this unit's people.
			Cache.conPersonNewSel.clear();
			while (cursor.moveToNext()) {
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				// On the message-sending screen, people without a phone number are skipped.
				if( this instanceof MesSendActivity && TextUtils.isEmpty(phone)){
					continue;
				}
				String id = cursor.getString(cursor.getColumnIndex("id"));
				ContactNew cn = new ContactNew(1,orgId ,id,
						"",cursor.getString(cursor.getColumnIndex("name")),phone);
				Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
				map.put(id, cn);
				if (Cache.conPersonNewSel.get(orgId) == null) {
					Cache.conPersonNewSel.put(orgId, (LinkedHashMap) map);
				} else {
					Cache.conPersonNewSel.get(orgId).put(id, new ContactNew(1,orgId ,id,
							"",cursor.getString(cursor.getColumnIndex("name")),phone));
				}
			}
		}	
		cursor.close();
	}
	
	protected void getUserIdAndNameByDeptId(String orgId, String deptCode) {
		ContactDbHelperNew dbHelper = new ContactDbHelperNew(
				BaseActivity.this);
		if (!dbHelper.bIfDBOpen()) dbHelper.open();
		// Unlike getPersonByDeptId, this does not clear the selection; rows are merged in by id
		// and replace earlier entries with the same id.
		Cursor cursor = dbHelper.queryPersonsByDeptId(orgId, deptCode);
		String code = deptCode.endsWith("a") ? deptCode.substring(0, deptCode.length() - 1) : deptCode;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String code2 = cursor.getString(cursor.getColumnIndex("code"));
				String userImg = cursor.getString(cursor.getColumnIndex("user_img"));
				ContactNew cn = new ContactNew(1,orgId,id,
						code2,name,phone);
				if (Cache.conPersonNewSel.get(orgId) == null) {
					Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
					map.put(id, cn);
					Cache.conPersonNewSel.put(orgId, (LinkedHashMap) map);
				} else {
					Cache.conPersonNewSel.get(orgId).put(id, cn);
				}
			}
			cursor.close();
		}
	}
	/**
	 * 根据人员ID将人员信息添加到缓存
	 * @param userId 以逗号分隔的人员ID
	 */
	protected void addUserToCacheByUserId(String userId) {
		//手动将选择的人员放入筛选集合中
		ContactDbHelperNew dbHelper = new ContactDbHelperNew(
				BaseActivity.this);
		if (!dbHelper.bIfDBOpen()) dbHelper.open();
			// A comma-separated list such as "7,9" is looked up one id at a time. Ids with no row
			// are skipped, and each match is filed under the org_id from its own row.
			String[] _idStr = userId.split(",");
			for (String _id : _idStr) {
				Cursor cursor = dbHelper.queryPersonByUserId(_id);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String orgId = cursor.getString(
							cursor.getColumnIndex("org_id"));
					String id = cursor.getString(
							cursor.getColumnIndex("user_id"));
					String name = cursor.getString(
							cursor.getColumnIndex("user_name"));
					String phone = cursor.getString(
							cursor.getColumnIndex("user_phone"));
					ContactNew cn = new ContactNew(1,orgId,id,
							"",name,phone);
					if (Cache.conPersonNewSel.get(orgId) == null) {
						Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
						map.put(id, cn);
						Cache.conPersonNewSel.put(orgId, (LinkedHashMap) map);
					} else {
						Cache.conPersonNewSel.get(orgId).put(id, cn);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
	}
	
	/**
	 * 将一个map的值复制到另一个Map中
	 * @param orignalMap
	 * @param finalMap
	 * @param bIfClearOrignal 复制后是否清空原Map
	 */
	protected void copyMapData(Map<String,LinkedHashMap<String,ContactNew>> orignalMap,
				Map<String,LinkedHashMap<String,ContactNew>> finalMap,boolean bIfClearOrignal) {
			// The target is cleared first and rebuilt with a new inner map per org, so the inner
			// maps are not shared but the ContactNew objects are. An org with an empty inner map
			// is not copied.
			finalMap.clear();
			for (Map.Entry<String,LinkedHashMap<String,ContactNew>> c : orignalMap.entrySet()) {
				for(Map.Entry<String,ContactNew> cc : c.getValue().entrySet()) {
					if (finalMap.get(c.getKey()) != null) {
						finalMap.get(c.getKey()).put(cc.getKey(), cc.getValue());
					} else {
						Map<String,ContactNew> map = new LinkedHashMap<String,ContactNew>();
						map.put(cc.getKey(), cc.getValue());
						finalMap.put(c.getKey(), (LinkedHashMap)map);
					}
				}
			}
			// Only the outer source map is cleared; inner maps already copied are unaffected.
			if (bIfClearOrignal) {
				orignalMap.clear();
			}
	}

	/**
	 * 判断当前设备是否是PAD
	 */
	protected void isPad() {
		 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    float f = display.getWidth();
	    float f1 = display.getHeight();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    // The diagonal in inches is sqrt((width/xdpi)^2 + (height/ydpi)^2); 1280 by 800 px at 213
	    // dpi gives about 7.08, which is past the 7.0 threshold.
	    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
	    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
	    double screenInches = Math.sqrt(x + y);
	    if(screenInches >= 7.0){
	    	Cache.ISPAD = false;
	    }else{
	    	Cache.ISPAD = false;
	    }
	}
	
	protected String getCurActivityName (String context) {
		// Takes the text between the last '.' and the first '@' of toString(). A blank input gives
		// "", and input without '@' makes substring throw.
		return StringHelper.isNotBlank(context) ? context.substring(context.lastIndexOf(".") + 1, context.indexOf("@")) : "";
	}
}
