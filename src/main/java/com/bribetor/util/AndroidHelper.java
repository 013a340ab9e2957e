package com.bribetor.util;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.bribetor.zwnma.activity.R;

/**
 * Android 相关的工具方法：屏幕宽度、机型、文件类型（MIME 与图标）、版本、安装与运行状态等。
 */
public class AndroidHelper {

	/**
	 * @return 屏幕宽度（像素）
	 */
	public static int getEqumentWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * @return 手机型号
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 根据文件扩展名取得 MIME 类型，未知类型返回通配类型
	 */
	public static String getMIMEType(String fileName) {
		String type = "*/*";
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		String end = fileName.substring(dotIndex).toLowerCase();
		for (int i = 0; i < MIME_MAP.length; i++) {
			if (end.equals(MIME_MAP[i][0])) {
				type = MIME_MAP[i][1];
			}
		}
		return type;
	}

	private static final String[][] MIME_MAP = {
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".pdf", "application/pdf" },
			{ ".txt", "text/plain" },
			{ ".htm", "text/html" },
			{ ".html", "text/html" },
			{ ".xml", "text/xml" },
			{ ".jpg", "image/jpeg" },
			{ ".jpeg", "image/jpeg" },
			{ ".png", "image/png" },
			{ ".gif", "image/gif" },
			{ ".bmp", "image/bmp" },
			{ ".mp3", "audio/x-mpeg" },
			{ ".wav", "audio/x-wav" },
			{ ".amr", "audio/amr" },
			{ ".mp4", "video/mp4" },
			{ ".3gp", "video/3gpp" },
			{ ".zip", "application/zip" },
			{ ".rar", "application/x-rar-compressed" },
			{ ".apk", "application/vnd.android.package-archive" } };

	/**
	 * 根据文件扩展名（".doc" 或 "doc"）或文件类型取得文件图标
	 * @return drawable 资源id
	 */
	public static int getTypePic(String ext) {
		String type = ext == null ? "" : ext.toLowerCase();
		if (type.startsWith(".")) {
			type = type.substring(1);
		}
		if (type.equals("folder")) {
			return R.drawable.icon_folder;
		} else if (type.equals("doc") || type.equals("docx") || type.equals("wps")) {
			return R.drawable.icon_word;
		} else if (type.equals("xls") || type.equals("xlsx") || type.equals("et")) {
			return R.drawable.icon_excel;
		} else if (type.equals("ppt") || type.equals("pptx") || type.equals("dps")) {
			return R.drawable.icon_ppt;
		} else if (type.equals("pdf")) {
			return R.drawable.icon_pdf;
		} else if (type.equals("txt")) {
			return R.drawable.icon_txt;
		} else if (type.equals("jpg") || type.equals("jpeg") || type.equals("png")
				|| type.equals("gif") || type.equals("bmp")) {
			return R.drawable.icon_pic;
		} else if (type.equals("zip") || type.equals("rar") || type.equals("7z")) {
			return R.drawable.icon_zip;
		}
		return R.drawable.icon_file;
	}

	/**
	 * @return 本应用的版本名称
	 */
	public static String getVersion(Context context) {
		String versionName = "1.0.0";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 重新读取手机信息到 Cache（进程被回收后恢复界面时使用）
	 */
	public static void initMobileInfo(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			Cache.NMAVERSION = getVersion(activity);
			Cache.HANDSYS = tm.getDeviceSoftwareVersion();// 用户手机系统
			Cache.IMEI = tm.getDeviceId() == null ? "" : tm.getDeviceId();// 用户手机识别号
			Cache.IMSI = tm.getSubscriberId() == null ? "" : tm.getSubscriberId();// SIM卡对应的IMSI号
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cache.HANDMODEL = android.os.Build.MODEL;// 用户手机型号
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Cache.RESOLUTION = dm.widthPixels + "*" + dm.heightPixels;// 分辨率
	}

	/**
	 * @return 本应用的进程是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return 本应用是否已有界面在运行（任务栈中有本应用的界面）
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		String packageName = context.getPackageName();
		for (ActivityManager.RunningTaskInfo info : list) {
			if ((info.topActivity != null && info.topActivity.getPackageName().equals(packageName))
					|| (info.baseActivity != null && info.baseActivity.getPackageName().equals(packageName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return 指定包名的应用是否已安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return 已安装应用的版本号，未安装返回 ""
	 */
	public static String versionCode(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 输入框只读：不弹出键盘、不显示光标，但仍可点击
	 */
	public static void setEditTextReadOnly(EditText view) {
		view.setCursorVisible(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}
}
