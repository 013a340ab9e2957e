package com.bribetor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

/**
 * 异步加载图片（网络地址或本地文件路径）。已加载的图片以软引用缓存在内存中；
 * 需要时再保存一份到本地文件，下次从文件读取。图片在后台线程加载，回调在主线程执行，
 * 加载失败时回调的图片为 null。
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		/**
		 * @param imageDrawable 加载到的图片，失败为 null
		 * @param imageView 请求时传入的控件
		 * @param imageUrl 请求的图片地址
		 */
		void imageLoaded(Drawable imageDrawable, View imageView, String imageUrl);
	}

	/**
	 * 加载图片，只缓存在内存中
	 * @param refresh 为 true 时不用缓存，重新获取
	 * @return 内存中已有的图片，没有则返回 null，加载完成后回调
	 */
	public Drawable loadDrawable(String imageUrl, View imageView, boolean refresh, ImageCallback callback) {
		Drawable cached = refresh ? null : getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		load(imageUrl, null, imageView, true, callback);
		return null;
	}

	/**
	 * 加载图片并保存到应用文件目录，以后从文件读取
	 * @param refresh 为 true 时不用缓存和已存文件，重新下载
	 * @param kind 1 人员头像，2 应用图标
	 * @return 内存中已有的图片，没有则返回 null，加载完成后回调
	 */
	public Drawable loadDrawableLocaleFile(String imageUrl, ImageView imageView, boolean refresh,
			ImageCallback callback, int kind) {
		Drawable cached = refresh ? null : getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		String dir = FileHelper.FILE_DIR + File.separator + (kind == 2 ? "appicon" : "photo");
		File file = new File(dir, new MD5Utils().getMD5ofStr(imageUrl));
		load(imageUrl, file, imageView, refresh, callback);
		return null;
	}

	/**
	 * 加载单位定制的图片（登录界面的标志和背景），保存在应用私有目录
	 * @param callback 可以为 null（只下载保存）
	 * @param refresh 为 true 时即使已有保存的图片也重新下载，下载完成后回调
	 * @return 内存中或已保存的图片，都没有时返回 null
	 */
	public Drawable loadLocalDrawable(String imageUrl, View view, ImageCallback callback, boolean refresh) {
		File file = new File(view.getContext().getFilesDir(), new MD5Utils().getMD5ofStr(imageUrl));
		Drawable local = getCached(imageUrl);
		if (local == null && file.exists()) {
			local = decode(file.getAbsolutePath(), view);
			putCache(imageUrl, local);
		}
		if (local == null || refresh) {
			load(imageUrl, file, view, true, callback);
		}
		return local;
	}

	/**
	 * 在后台线程取得图片，完成后在主线程回调
	 * @param file 保存图片的本地文件，null 表示不保存
	 * @param download 为 false 且本地文件已存在时直接读文件
	 */
	private void load(final String imageUrl, final File file, final View view, final boolean download,
			final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					if (file == null) {
						drawable = decode(imageUrl, view);
					} else {
						if (download || !file.exists()) {
							saveToFile(imageUrl, file);
						}
						drawable = decode(file.getAbsolutePath(), view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				putCache(imageUrl, drawable);
				final Drawable result = drawable;
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(result, view, imageUrl);
						}
					});
				}
			}
		}.start();
	}

	private Drawable getCached(String imageUrl) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			return ref == null ? null : ref.get();
		}
	}

	private void putCache(String imageUrl, Drawable drawable) {
		if (drawable != null) {
			synchronized (imageCache) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			}
		}
	}

	/**
	 * 打开网络地址或本地文件
	 */
	private static InputStream open(String imageUrl) throws Exception {
		if (URLUtil.isNetworkUrl(imageUrl)) {
			return new URL(imageUrl).openStream();
		}
		return new FileInputStream(imageUrl);
	}

	private static void saveToFile(String imageUrl, File file) throws Exception {
		file.getParentFile().mkdirs();
		InputStream is = open(imageUrl);
		File tmp = new File(file.getPath() + ".tmp");
		boolean saved = false;
		try {
			FileOutputStream fos = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
			}
			saved = tmp.renameTo(file);
		} finally {
			is.close();
			if (!saved) {
				tmp.delete();
			}
		}
	}

	/**
	 * @return 解码得到的图片，不是图片时为 null
	 */
	private static Drawable decode(String imageUrl, View view) {
		InputStream is = null;
		try {
			is = open(imageUrl);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			return bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
