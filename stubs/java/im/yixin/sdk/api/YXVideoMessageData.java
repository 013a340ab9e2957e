package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, YXVideoMessageData), written from the app's
 * callers, called members only.
 */
public class YXVideoMessageData implements YXMessage.YXMessageData {
	public String videoUrl;
}
