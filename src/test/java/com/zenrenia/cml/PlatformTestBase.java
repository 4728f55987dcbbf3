/*
 * Robolectric base for tests that drive AppActivity against a local PlatformServer, which is
 * started on port 18080 before each test and stopped after it, so no server state carries from one
 * test to the next. A subclass calls start() first, because opened(), toasted() and view() read
 * the activity field that start() sets. The helpers find dialog views by resource name through
 * MResource, type into them and tap them. They then read back what the app did: pages it opened,
 * its toasts and the messages logged under the tag Lua.
 */
package com.zenrenia.cml;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** Each test has the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
	static final int PORT = 18080;
	PlatformServer server;
	AppActivity activity;

	@Before
	public void startPlatform() throws Exception {
		// The second argument makes the server answer init with More_pay 1.
		server = PlatformServer.start(PORT, true);
	}

	@After
	public void stopPlatform() {
		server.stop();
	}

	AppActivity start() {
		return activity = Robolectric.setupActivity(AppActivity.class);
	}

	/** Idles the main thread until the condition holds, 10 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s bound; the condition is checked before each round, so
		// one that already holds costs no wait.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// On timeout the failure message is every Lua call logged so far.
		assertTrue(lua(), condition.getAsBoolean());
	}

	static String lua() {
		String calls = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
			calls += item.msg + "\n";
		}
		return calls;
	}

	/** Server_id, Role_id and Uid of the next page opened. */
	String opened() {
		// Each call takes the next started activity off Robolectric's queue; with none queued,
		// getData on null throws.
		Uri page = shadowOf(activity).getNextStartedActivity().getData();
		// Server_id 1, Role_id 7 and Uid 100000 give "17100000"; a missing parameter adds "null".
		return page.getQueryParameter("Server_id") + page.getQueryParameter("Role_id") + page.getQueryParameter("Uid");
	}

	boolean toasted(String name) {
		return activity.getString(MResource.getIdByName(activity, "string", name)).equals(ShadowToast.getTextOfLatestToast());
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	<T extends View> T view(Dialog dialog, String id) {
		// The cast is unchecked, so a wrong T fails only at the caller, and an id the dialog lacks
		// gives null.
		return (T) dialog.findViewById(MResource.getIdByName(activity, "id", id));
	}

	String text(Dialog dialog, String id) {
		return this.<TextView>view(dialog, id).getText().toString();
	}

	void type(Dialog dialog, String id, String text) {
		this.<TextView>view(dialog, id).setText(text);
	}

	/** Taps a second after the last tap, as a user would. */
	void tap(Dialog dialog, String id) {
		// Moving the main looper's clock a second forward first runs any delayed posts that fall
		// due before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view(dialog, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
