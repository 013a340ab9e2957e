package com.bribetor.zwnma.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理（单例）：程序启动时安装，程序崩溃时记录异常信息，
 * 打开异常提示界面NmaErrorActivity，并结束当前进程
 */
public class NmaExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static NmaExceptionHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHandler;	// 系统默认的异常处理

	private NmaExceptionHandler() {
	}

	public static synchronized NmaExceptionHandler getInstance() {
		if (instance == null) {
			instance = new NmaExceptionHandler();
		}
		return instance;
	}

	/**
	 * 安装为默认的未捕获异常处理
	 * @param context 应用上下文
	 */
	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// 记录异常信息
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String expMsg = sw.toString();
			Log.e("NMA", "程序异常:" + expMsg);
			// 打开异常提示界面，由它上报异常
			Intent intent = new Intent(mContext, NmaErrorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("expMsg", expMsg);
			mContext.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			// 无法打开异常提示界面时交给系统默认处理
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				ex.printStackTrace();
			}
		}
	}
}
