/*
 * Writes debug lines under one fixed tag, so all SDK logs filter together.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "EyouSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
