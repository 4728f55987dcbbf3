/*
 * Keeps settings in a single private preferences file. Booleans are stored as Booleans, and
 * everything else is stored as its String form.
 */
package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's Boolean and String settings, in one file. */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "eyou_sdk";

	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			// For example, an Integer 5 is stored as "5", and null as "null".
			editor.putString(key, String.valueOf(object));
		}
		// apply writes in the background, but a read right after still sees the new value in
		// memory.
		editor.apply();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
		// Returns whatever type was stored, so callers cast it. The default applies only to an
		// absent key, not to a stored value of another type.
		return value == null ? defaultObject : value;
	}
}
