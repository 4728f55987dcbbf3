/*
 * A singleton that sends a "registration" event carrying the user id and channel to AdTracker.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import adtrack.AdTracker;

/** Sends events to the ad-tracking service. */
public class LauncherMonitor {
	private static final LauncherMonitor instance = new LauncherMonitor();

	public static LauncherMonitor getInstance() {
		return instance;
	}

	public void registrationTrack(Activity activity, String uid, String channel) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", uid);
		values.put("channel", channel);
		AdTracker.trackEvent(activity, "registration", values);
	}
}
