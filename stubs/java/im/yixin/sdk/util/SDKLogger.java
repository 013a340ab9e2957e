package im.yixin.sdk.util;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk.util, SDKLogger), written from the app's
 * callers, called members only.
 * The switch is only stored; the stand-in writes no log.
 */
public class SDKLogger {

	private static boolean openInfoLogger;

	public static void setOpenInfoLogger(boolean open) {
		openInfoLogger = open;
	}
}
