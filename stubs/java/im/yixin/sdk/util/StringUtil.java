package im.yixin.sdk.util;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk.util, StringUtil), written from the app's
 * callers, called members only.
 */
public class StringUtil {

	/** 非 null 且去掉首尾空白后不为空 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
