package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (BDLocationListener), written from the app's callers,
 * called members only. Receives the results of a LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
