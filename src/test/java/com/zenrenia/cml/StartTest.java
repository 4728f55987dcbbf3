package com.zenrenia.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.MResource;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import xgame.help.SDKHelper;

public class StartTest extends PlatformTestBase {

	@Test
	public void startInitialisesTheSdkShowsTheSplashAndAsksThePlatform() throws Exception {
		start();
		assertEquals(1, SDKHelper.isInitSDK());
		assertTrue(dialog().isShowing());
		waitFor(() -> server.lastForm.containsKey("init"));
		assertEquals(string("game_id"), server.lastForm.get("init").get("Client_id"));
		assertEquals(string("client_secret"), server.lastForm.get("init").get("Client_secret"));
	}

	@Test
	public void portraitPlaysLogoPortAndTheEndDismissesAndCallsTheListener() {
		start();
		boolean[] completed = {false};
		SplashView.show(activity, () -> completed[0] = true);
		ShadowVideoView video = shadowOf((android.widget.VideoView) dialog().findViewById(id("videoview")));
		assertTrue(video.getVideoURIString().endsWith("/" + MResource.getIdByName(activity, "raw", "logo_port")));
		video.getOnCompletionListener().onCompletion(null);
		assertFalse(dialog().isShowing());
		assertTrue(completed[0]);
	}

	@Test
	public void landscapePlaysLogoLandAndAnErrorShowsTheLogoThenDismisses() {
		RuntimeEnvironment.setQualifiers("+land");
		start();
		Dialog splash = dialog();
		ShadowVideoView video = shadowOf((android.widget.VideoView) splash.findViewById(id("videoview")));
		assertTrue(video.getVideoURIString().endsWith("/" + MResource.getIdByName(activity, "raw", "logo_land")));
		video.getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, splash.findViewById(id("iv_logo")).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(splash.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(splash.isShowing());
	}

	private int id(String name) {
		return MResource.getIdByName(activity, "id", name);
	}
}
