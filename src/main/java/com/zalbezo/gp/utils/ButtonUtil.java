/*
 * Debounces clicks with one timestamp and button id shared by the whole app, so a click on another
 * button restarts the window.
 */
package com.zalbezo.gp.utils;

import android.os.SystemClock;

public class ButtonUtil {
	private static final long DIFF = 1000;
	private static long lastClickTime = 0;
	private static int lastButtonId = -1;

	/**
	 * Uses -1 as the id, so these calls only match each other.
	 */
	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(-1);
	}

	/** True when the same button was clicked again within DIFF ms. */
	public static boolean isFastDoubleClick(int buttonId) {
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		// For example, two clicks 400 ms apart on the same id give true. A gap of 1000 ms or more,
		// or a different id, gives false.
		boolean fast = lastButtonId == buttonId && 0 < timeD && timeD < DIFF;
		lastClickTime = time;
		lastButtonId = buttonId;
		return fast;
	}
}
