package im.yixin.sdk.api;

import android.content.Context;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, YXAPIFactory), written from the app's
 * callers, called members only.
 * The Yixin app that would take the share is outside, so a sent request is only kept in
 * {@link #lastRequest} (read by tests) and reported as sent.
 */
public class YXAPIFactory {

	/** 最后一次发送给易信的请求 */
	public static SendMessageToYX.Req lastRequest;

	public static IYXAPI createYXAPI(Context context, final String appId) {
		return new IYXAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToYX.Req req) {
				lastRequest = req;
				return true;
			}
		};
	}
}
