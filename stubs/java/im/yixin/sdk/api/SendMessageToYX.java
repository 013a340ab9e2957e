package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, SendMessageToYX), written from the app's
 * callers, called members only.
 */
public class SendMessageToYX {

	/** 发送请求：scene 0 发给好友，1 发到朋友圈 */
	public static class Req {
		public String transaction;
		public YXMessage message;
		public int scene;
	}
}
