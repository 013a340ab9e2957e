package im.yixin.sdk.api;

/**
 * Stand-in for the Yixin share SDK (im.yixin.sdk, IYXAPI), written from the app's
 * callers, called members only.
 */
public interface IYXAPI {

	boolean registerApp();

	boolean sendRequest(SendMessageToYX.Req req);
}
