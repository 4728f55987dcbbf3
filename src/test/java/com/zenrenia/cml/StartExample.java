/*
 * Runs a script read from the system property calls, whose steps are split by ";". A step "@id"
 * taps that view, and "@id=text" types text into it. Any other step invokes the static SDKHelper
 * method of that name with no argument, or with the text after the first space as one String. The
 * sticky battery broadcast sent at start reports level 45 of scale 50. After each step the script
 * sleeps a second and runs the main looper. It then plays every activity started for a result and
 * prints the new Lua calls and the latest toast.
 */
package com.zenrenia.cml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import xgame.help.SDKHelper;

/** The start (README), not a test: the host and the game's Lua side around AppActivity. */
public class StartExample extends PlatformTestBase {

	@Test
	public void run() throws Exception {
		start().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		int lua = 0, toasts = 0;
		for (String step : System.getProperty("calls", "").split(";")) {
			String[] call = step.split(" ", 2);
			if (call[0].startsWith("@")) {
				String[] at = call[0].substring(1).split("=", 2);
				Dialog top = dialog();
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					// Among shown dialogs still showing, the last one listed that holds the id
					// wins; with none, the latest dialog is used.
					top = shown.isShowing() && view(shown, at[0]) != null ? shown : top;
				}
				if (at.length == 2) {
					type(top, at[0], at[1]);
				} else {
					tap(top, at[0]);
				}
			} else {
				System.out.println(step + " returns " + (call.length == 1 ? SDKHelper.class.getMethod(step).invoke(null)
						: SDKHelper.class.getMethod(call[0], String.class).invoke(null, call[1])));
			}
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
				Intent intent = started.intent;
				System.out.println("started: " + intent + " " + intent.getDataString());
				if (intent.getComponent() != null) {
					// An explicit intent is played by building and setting up that activity, then
					// handing its result code and data back to AppActivity.
					ShadowActivity screen = shadowOf(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent).setup().get());
					shadowOf(activity).receiveResult(intent, screen.getResultCode(), screen.getResultIntent());
				} else if (intent.getDataString().startsWith("http")) {
					// A web link with no component is fetched and its body printed.
					System.out.println("page: " + new String(new URL(intent.getDataString()).openStream().readAllBytes()));
				}
			}
			for (; lua < ShadowLog.getLogsForTag("Lua").size(); lua++) {
				System.out.println("Lua: " + ShadowLog.getLogsForTag("Lua").get(lua).msg);
			}
			// The left operand is read before the assignment, so the old count is compared with
			// the new one and replaced; of several new toasts only the latest is printed.
			if (toasts < (toasts = ShadowToast.shownToastCount())) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
