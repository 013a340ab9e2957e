package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, YXMusicMessageData), written from the app's
 * callers, called members only.
 */
public class YXMusicMessageData implements YXMessage.YXMessageData {
	public String musicDataUrl;
	public String musicLowBandUrl;
}
