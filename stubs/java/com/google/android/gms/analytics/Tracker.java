// Stand-in for Google Analytics' Tracker (not on Maven Central; an ad-id service): collects no
// advertising id and only writes each hit to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private String m_screenName;

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		m_screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.d("Tracker", m_screenName + " " + params);
	}
}
