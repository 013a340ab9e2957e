package com.bribetor.zwnma.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.util.TimeHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知栏封装类
 */
public class Notifier {
	
	private Context mContext;                 //上下文句柄
	/**
	 * The first context passed to getInstance is kept for the life of the process, and later
	 * contexts are ignored.
	 */
	private static Notifier mNotifier;        //自我引用变量句柄
	private NotificationManager mNotificationManager; //通知管理
	/**
	 * This static list backs the unread count and the list screen, and only clear() or a list-row
	 * click shrinks it.
	 */
	public static ArrayList<Map<String, ?>> nlist = new ArrayList<Map<String, ?>>();
	public static final String NOTIFICATION_LIST = "notification_list";

	/**
	 * 构造函数
	 */
	public Notifier(Context context){
		this.mContext = context;
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 自我引用方式访问Notifier,类似Singleton
	 * @param context
	 * @return
	 */
	public static Notifier getInstance(Context context){
		if(mNotifier == null){
			mNotifier = new Notifier(context);
		}
		return mNotifier;
	}
	
	/**
	 * 显示Notification
	 * @param title
	 * @param message
	 */
	public void notify(String title,String message, String bizId, String bizType, String smId) {
		Map<String, Object> notificationMap = new HashMap<String, Object>();
		notificationMap.put("ICON", R.drawable.icon_message);
		notificationMap.put("TEXT", message);
		// TimeHelper's string must be at least 10 characters long, or substring throws.
		notificationMap.put("TIME", (TimeHelper.getCurrentTime()).substring(10));
		// Only bizType "1100" gets a target class, which is what makes its row clickable in the
		// list screen.
		notificationMap.put("ACTIVITY", (StringHelper.isNotBlank(bizType) && bizType.equals("1100")) ? NoticeViewActivity.class : null);
		notificationMap.put("BIZID", (StringHelper.isNotBlank(bizId)) ? bizId : "");
		notificationMap.put("SMID", smId);
		nlist.add(notificationMap);
		
		//Notification基本属性
		Notification notification = new Notification();
		//设置图标
		notification.icon = R.drawable.logo_small;
		//通知到达时的声音，震动以及闪光
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		Intent appIntent = null;
		// With one "1100" item the notice opens directly, with several the list opens, and
		// anything else shows the details dialog.
		if (nlist.size() == 1 && (StringHelper.isNotBlank(bizType) && bizType.equals("1100"))) {
			if (StringHelper.isNotBlank(bizType)) {
				appIntent = new Intent(mContext, NoticeViewActivity.class);
				appIntent.putExtra("TITLENAME", "公告详情");
			}
			appIntent.putExtra("NOTICEID", bizId);
			appIntent.putExtra("bIfBackToMain", true);
		} else if (nlist.size() > 1){
			// With 3 queued items the ticker and content text become "3条未读消息!" instead of the
			// latest message.
			message = nlist.size() + "条未读消息!";
			appIntent = new Intent(mContext, NotificationListActivity.class);
			appIntent.putParcelableArrayListExtra(NOTIFICATION_LIST, (ArrayList) nlist);
		} else {
			appIntent = new Intent(mContext, NotificationDetailsActivity.class);
			appIntent.putExtra("title",title);
			appIntent.putExtra("message",message);
		}
		// isRunning is captured when the notification is posted, not when it is tapped.
		appIntent.putExtra("isRunning",AndroidHelper.isAppRunning(mContext));
		notification.tickerText = message;
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each call replaces
		// its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				mContext, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Every call posts under id 0, so only the newest notification is visible, and clear()
		// cancels that same id.
		notification.setLatestEventInfo(mContext, title, message, pendingIntent);
		//拥有相同id的notification会被前一条信息覆盖/更新
		mNotificationManager.notify(0, notification);
	}
	
	/**
	 * 清除所有Notification
	 */
	public void clear() {
		// The list and the notification are cleared together so the unread count starts again from
		// zero.
		nlist.clear();
		mNotificationManager.cancel(0);
	}
	
	public ArrayList<Map<String, ?>> getlist() {
		return nlist;
	}
}
