package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, YXMessage), written from the app's
 * callers, called members only.
 */
public class YXMessage {

	/** 消息内容（文本、图片、音乐、视频、网页）的共同类型 */
	public interface YXMessageData {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public YXMessageData messageData;

	public YXMessage() {
	}

	public YXMessage(YXMessageData messageData) {
		this.messageData = messageData;
	}
}
