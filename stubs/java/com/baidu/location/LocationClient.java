package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (LocationClient), written from the app's callers, called
 * members only. It answers from Android's own LocationManager: the last known location of the GPS
 * provider (type 61) or else the network provider (type 161), with the address from Geocoder when
 * one is available. Coordinates are the device's own (WGS84), not converted to bd09ll.
 * The result is delivered on the main thread; a start() and requestLocation() made in the same
 * turn of the main thread get one result.
 */
public class LocationClient {

	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			requestLocation();
		}
	}

	public void requestLocation() {
		if (!started || pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				BDLocation location = locate();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			result.locType = 61;
			if (last == null) {
				last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				result.locType = 161;
			}
		} catch (SecurityException e) {
			// 未授予定位权限：与百度SDK一样只返回定位失败
			last = null;
		}
		if (last == null) {
			result.locType = 62;
			return result;
		}
		result.latitude = last.getLatitude();
		result.longitude = last.getLongitude();
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					result.province = text(address.getAdminArea());
					result.city = text(address.getLocality());
					result.district = text(address.getSubLocality());
					result.street = text(address.getThoroughfare());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
