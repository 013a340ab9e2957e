package com.bribetor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态工具：是否联网、是否为移动网络，以及打开/关闭 Wifi 和移动数据；
 * 另有在后台线程访问网络并等待结果的方法，供必须同步得到结果的界面代码使用（主线程访问网络会被系统拒绝）。
 */
public class NetworkHelper {

	/**
	 * @return 当前是否有可用的网络连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return 当前连接是否为移动网络（2G/3G），用于下载前提示流量
	 */
	public static boolean is3GConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 打开或关闭移动数据（系统隐藏接口，新系统上不再提供时只记录错误）
	 */
	public static void toggle3G(Context context, boolean enabled) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method method = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
			method.invoke(cm, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开或关闭 Wifi
	 */
	public static void toggleWifi(Context context, boolean enabled) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(enabled);
	}

	/**
	 * 在后台线程执行 task 并等待其结果；task 抛出的异常原样抛出
	 */
	public static <T> T call(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		new Thread(future).start();
		try {
			return future.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * 在后台线程读完 conn 的应答正文，返回内存中的正文流
	 */
	public static InputStream read(final URLConnection conn) throws IOException {
		try {
			return call(new Callable<InputStream>() {
				public InputStream call() throws Exception {
					InputStream in = conn.getInputStream();
					try {
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) != -1;) {
							buf.write(b, 0, n);
						}
						return new ByteArrayInputStream(buf.toByteArray());
					} finally {
						in.close();
					}
				}
			});
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
}
