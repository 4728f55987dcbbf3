package com.zalbezo.gp.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import adtrack.AdTracker;

/**
 * Sends the SDK's events to the ad-tracking service.
 */
public class LanucherMonitor {
	private static LanucherMonitor instance;

	public static synchronized LanucherMonitor getInstance() {
		if (instance == null) {
			instance = new LanucherMonitor();
		}
		return instance;
	}

	public void registrationTrack(Activity activity, String uid, String channel) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", uid);
		values.put("channel", channel);
		AdTracker.trackEvent(activity, "registration", values);
	}
}
