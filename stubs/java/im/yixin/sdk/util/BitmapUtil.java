package im.yixin.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk.util, BitmapUtil), written from the app's
 * callers, called members only.
 */
public class BitmapUtil {

	/** 把图片压缩为PNG字节，needRecycle 为 true 时随后回收图片 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
