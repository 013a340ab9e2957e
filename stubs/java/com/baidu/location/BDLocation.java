package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (BDLocation), written from the app's callers, called
 * members only. One location result: 61 = GPS fix, 161 = network fix, 62 = no fix.
 */
public class BDLocation {

	int locType;
	double latitude;
	double longitude;
	String province = "";
	String city = "";
	String district = "";
	String street = "";

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
