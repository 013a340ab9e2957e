package com.bribetor.util;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 记录已打开的界面，用于退出或注销时一次关闭全部界面（单例）。
 * 界面在 onCreate 中登记（pushActivity），在 onDestroy 中移除（popActivity）。
 */
public class CompleteQuit {

	private static CompleteQuit instance;

	private final List<Activity> activityList = new LinkedList<Activity>();

	private CompleteQuit() {
	}

	public static synchronized CompleteQuit getInstance() {
		if (instance == null) {
			instance = new CompleteQuit();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activityList.add(activity);
	}

	public synchronized void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭全部已登记的界面
	 * @param isExit true 退出程序，false 注销（之后回到登录界面）；两种情况都关闭全部界面
	 */
	public synchronized void exitAll(boolean isExit) {
		List<Activity> list = new LinkedList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 确认后退出程序
	 */
	public void exitApp(Context context) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setIcon(android.R.drawable.ic_menu_revert)
				.setMessage("您确定要退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitAll(true);
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
