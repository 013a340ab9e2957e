package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, YXWebPageMessageData), written from the app's
 * callers, called members only.
 */
public class YXWebPageMessageData implements YXMessage.YXMessageData {
	public String webPageUrl;
}
