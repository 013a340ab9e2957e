package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, YXTextMessageData), written from the app's
 * callers, called members only.
 */
public class YXTextMessageData implements YXMessage.YXMessageData {
	public String text;
}
