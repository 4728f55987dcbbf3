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

/** Each test has the platform stand-in on the port of the settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
	protected static final int PORT = 18080;
	protected PlatformServer server;
	protected AppActivity activity;

	@Before
	public void startPlatform() throws Exception {
		server = PlatformServer.start(PORT, true);
	}

	@After
	public void stopPlatform() {
		server.stop();
	}

	protected AppActivity start() {
		return activity = Robolectric.setupActivity(AppActivity.class);
	}

	/** Idles the main thread until the condition holds, five seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(lua(), condition.getAsBoolean());
	}

	/** What reached Lua, a line a call. */
	protected static String lua() {
		String calls = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
			calls += item.msg + "\n";
		}
		return calls;
	}

	/** The Server_id, Role_id and Uid that a page's address carries. */
	protected static String role(String url) {
		Uri uri = Uri.parse(url);
		return uri.getQueryParameter("Server_id") + uri.getQueryParameter("Role_id") + uri.getQueryParameter("Uid");
	}

	protected boolean toasted(String name) {
		return activity.getString(MResource.getIdByName(activity, "string", name)).equals(ShadowToast.getTextOfLatestToast());
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(Dialog dialog, String id) {
		return (T) dialog.findViewById(MResource.getIdByName(activity, "id", id));
	}

	protected String text(Dialog dialog, String id) {
		return this.<TextView>view(dialog, id).getText().toString();
	}

	/** Taps a second after the last tap, as a user would. */
	protected void tap(Dialog dialog, String id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view(dialog, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
