package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, YXImageMessageData), written from the app's
 * callers, called members only.
 */
public class YXImageMessageData implements YXMessage.YXMessageData {
	public String imageUrl;
}
