package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics for Android v2 (Tracker), written from the app's callers, called
 * members only. Custom dimensions are only kept in memory.
 */
public class Tracker {

	private Map<Integer, String> customDimensions = new HashMap<Integer, String>();

	public void setCustomDimension(int index, String value) {
		customDimensions.put(index, value);
	}
}
