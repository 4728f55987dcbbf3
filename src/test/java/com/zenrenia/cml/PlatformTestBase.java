package com.zenrenia.cml;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/**
 * Runs each test with the platform stand-in on the port that the settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
	protected static final int PORT = 18080;
	protected PlatformServer server;
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void startPlatform() throws IOException {
		server = PlatformServer.start(PORT, true);
	}

	@After
	public void stopPlatform() {
		server.stop();
	}

	/** Starts the app as its launcher would. */
	protected AppActivity start() {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Idles the main thread until the condition holds, five seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(lua(), condition.getAsBoolean());
	}

	/** What has reached Lua, a line a call. */
	protected static String lua() {
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
			calls.append(item.msg).append('\n');
		}
		return calls.toString();
	}

	protected String string(String name) {
		return activity.getString(MResource.getIdByName(activity, "string", name));
	}

	protected boolean toasted(String name) {
		return string(name).equals(ShadowToast.getTextOfLatestToast());
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(Dialog dialog, String id) {
		return (T) dialog.findViewById(MResource.getIdByName(activity, "id", id));
	}

	protected String text(Dialog dialog, String id) {
		return this.<TextView>view(dialog, id).getText().toString();
	}

	protected void type(Dialog dialog, String id, String text) {
		this.<TextView>view(dialog, id).setText(text);
	}

	/** Taps the view a second after the last tap, as a user would. */
	protected void tap(Dialog dialog, String id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view(dialog, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
