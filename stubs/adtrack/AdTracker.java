package adtrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the ad-tracking service's client library: it sends nothing and only logs each event
 * it is given, under the tag AdTracker.
 */
public class AdTracker {

	public static void trackEvent(Context context, String event, Map<String, Object> values) {
		Log.i("AdTracker", event + " " + values);
	}
}
