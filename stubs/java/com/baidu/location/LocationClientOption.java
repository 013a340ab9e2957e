package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (LocationClientOption), written from the app's callers,
 * called members only. The settings are only stored.
 */
public class LocationClientOption {

	boolean disableCache;
	String addrType;
	String coorType;
	String prodName;
	int scanSpan;
	boolean openGps;
	int priority;

	public void disableCache(boolean disable) {
		disableCache = disable;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
