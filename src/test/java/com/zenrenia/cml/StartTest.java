package com.zenrenia.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.zalbezo.gp.ui.SplashView;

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
		assertEquals(activity.getString(R.string.game_id), server.lastForm.get("init").get("Client_id"));
		assertEquals(activity.getString(R.string.client_secret), server.lastForm.get("init").get("Client_secret"));
	}

	@Test
	public void portraitPlaysLogoPortAndItsEndDismissesAndTellsTheListener() {
		start();
		boolean[] completed = {false};
		SplashView.show(activity, () -> completed[0] = true);
		ShadowVideoView video = shadowOf((VideoView) dialog().findViewById(R.id.videoview));
		assertTrue(video.getVideoURIString().endsWith("/" + R.raw.logo_port));
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(completed[0] && !dialog().isShowing());
	}

	@Test
	public void landscapePlaysLogoLandAndAnErrorShowsTheLogoThenDismisses() {
		RuntimeEnvironment.setQualifiers("+land");
		start();
		Dialog splash = dialog();
		ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.videoview));
		assertTrue(video.getVideoURIString().endsWith("/" + R.raw.logo_land));
		video.getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_logo).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(splash.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(splash.isShowing());
	}
}
