/*
 * Returns true only for a landscape configuration; every other orientation gives false.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenUtil {

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
