/*
 * These Robolectric tests drive the game-facing SDKHelper calls against a local platform server.
 * They check the forms the server recorded, the intents the activity started, the toasts, and the
 * lines collected by lua(). start, dialog, waitFor, toasted, opened, server and activity are
 * inherited from PlatformTestBase.
 */
package com.zenrenia.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import googleplay.PurchaseActivity;
import platform.PlatformServer;
import xgame.help.SDKHelper;

public class AppTest extends PlatformTestBase {
	/**
	 * Has no closing brace, so each test appends its own fields and "}". It carries the server
	 * under both serverId and serverID.
	 */
	static final String ROLE = "{\"serverId\":\"s1\",\"serverID\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\",\"ctext\":\"x\"";

	@Test
	public void startInitialisesTheSdkShowsTheSplashAndAsksThePlatform() throws Exception {
		start();
		// Right after start, isInitSDK reads 1 and a dialog is showing.
		assertTrue(SDKHelper.isInitSDK() == 1 && dialog().isShowing());
		// The init post is asynchronous, so the test waits for the server to record it.
		waitFor(() -> server.lastForm.containsKey("init"));
		// The form holds exactly the id and secret, with no other keys.
		assertEquals(Map.of("Client_id", "1001", "Client_secret", "cml-secret"), server.lastForm.get("init"));
	}

	@Test
	public void splashPlaysTheClipOfTheOrientationAndClosesAtItsEndOrAfterAnError() {
		boolean[] completed = {false};
		SplashView.show(start(), () -> completed[0] = true);
		ShadowVideoView video = shadowOf((VideoView) dialog().findViewById(R.id.videoview));
		// In portrait the video plays logo_port.
		assertTrue(video.getVideoURIString().endsWith("/" + R.raw.logo_port));
		// Completion runs the callback and closes the splash.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(completed[0] && !dialog().isShowing());

		// +land changes the qualifiers, so the next start picks logo_land.
		RuntimeEnvironment.setQualifiers("+land");
		completed[0] = false;
		SplashView.show(start(), () -> completed[0] = true);
		Dialog splash = dialog();
		video = shadowOf((VideoView) splash.findViewById(R.id.videoview));
		assertTrue(video.getVideoURIString().endsWith("/" + R.raw.logo_land));
		// After an error the static logo shows. The splash closes and the callback runs only after
		// the looper advances, 1200 ms here.
		video.getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_logo).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertTrue(completed[0] && !splash.isShowing());
	}

	@Test
	public void googlePayPostsAPaidOrderOnceAndToastsEachAnswer() throws Exception {
		start();
		SDKHelper.pay(ROLE + ",\"EyouPayType\":\"googlePay\",\"productDesc\":\"Gems\",\"amount\":\"1\",\"coOrderId\":\"o1\",\"sku\":\"gems\"}");
		Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("gems", purchase.getStringExtra("sku"));
		// The purchase screen is run with the sent intent, and its own result is fed back. The
		// test expects that result to count as not completed.
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get());
		shadowOf(activity).receiveResult(purchase, screen.getResultCode(), screen.getResultIntent());
		// Nothing is posted for it.
		assertTrue(toasted("pay_not_completed") && !server.lastForm.containsKey("pay"));

		Intent paid = new Intent().putExtra("purchaseToken", "t1");
		shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, paid);
		waitFor(() -> toasted("pay_success"));
		// The form is role() plus the order fields and the token. Ctext holds the expected string,
		// not the raw "x" from the JSON.
		assertEquals(Map.of("Client_id", "1001", "Server_id", "s1", "Role_id", "r1", "Uid", "u1", "Order_id", "o1",
				"Product", "Gems", "Amount", "1", "Sku", "gems", "Ctext", "eA==\n", "Purchase_token", "t1"),
				server.lastForm.get("pay"));
		// The same result is posted again, and this time the server's answer toasts pay_failed.
		shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, paid);
		waitFor(() -> toasted("pay_failed"));
		int toasts = ShadowToast.shownToastCount();
		// Request code 1 is not GOOGLE_PAY_REQUEST, so no toast may follow. The sleep gives a
		// stray callback time to appear before the count is compared.
		SDKHelper.onActivityResult(1, Activity.RESULT_OK, paid);
		Thread.sleep(300);
		waitFor(() -> ShadowToast.shownToastCount() == toasts);
	}

	@Test
	public void morePayOpensThePlatformPageAndAnotherTypeDoesNothing() {
		start();
		// An unknown EyouPayType starts no activity.
		SDKHelper.pay("{\"EyouPayType\":\"other\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		SDKHelper.pay(ROLE + ",\"EyouPayType\":\"morePay\"}");
		String page = shadowOf(activity).peekNextStartedActivity().getDataString();
		// The page carries Ctext percent-encoded by appendQueryParameter, along with Client_id.
		assertTrue(page.startsWith("http://localhost:18080/morepay?") && page.contains("Ctext=eA%3D%3D%0A") && page.contains("Client_id=1001"));
		assertEquals("s1r1u1", opened());
	}

	@Test
	public void isOpenMorePayIsThePlatformSwitch() throws Exception {
		// With the server stopped, init fails and the switch reads false.
		server.stop();
		start();
		Thread.sleep(300);
		assertFalse(SDKHelper.isOpenMorePay());
		// A server started with true makes the rerun onCreate turn the switch on, and one started
		// with false turns it off again.
		server = PlatformServer.start(PORT, true);
		SDKHelper.onCreate(activity);
		waitFor(SDKHelper::isOpenMorePay);
		server.stop();
		server = PlatformServer.start(PORT, false);
		SDKHelper.onCreate(activity);
		waitFor(() -> !SDKHelper.isOpenMorePay());
	}

	@Test
	public void aGiftClaimedOnItsPageIsCountedForTheRole() throws Exception {
		start();
		SDKHelper.startForGift("{\"serverID\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\"}");
		// Fetching the gift page is what the server counts as the claim.
		new URL(shadowOf(activity).peekNextStartedActivity().getDataString()).openStream().close();
		assertEquals("s1r1u1", opened());
		SDKHelper.getFacebookQuantity(ROLE + "}");
		// The count arrives in lua() as {"count":1}.
		waitFor(() -> lua().equals("__G__onFbCountCallBack {\"count\":1}\n"));
		// Port 1 refuses the connection, so the next query toasts network_error and adds no
		// callback line.
		ZalbeZoUtil.getInstance().FBCOUNTURL = "http://localhost:1/fbcount";
		SDKHelper.getFacebookQuantity(ROLE + "}");
		waitFor(() -> toasted("network_error"));
		assertEquals("__G__onFbCountCallBack {\"count\":1}\n", lua());
	}

	@Test
	public void serviceAndStorePagesOpen() {
		start();
		SDKHelper.starEyouService(ROLE + "}");
		assertEquals("http://localhost:18080/service?Server_id=s1&Role_id=r1&Uid=u1", shadowOf(activity).getNextStartedActivity().getDataString());
		SDKHelper.goGooglePlay("{\"packageName\":\"com.example.game\"}");
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
		// jumpToComment opens the store page of the app's own package.
		SDKHelper.jumpToComment();
		assertEquals("market://details?id=com.zenrenia.cml", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void localCurrencyIsTwdOnlyInTaiwan() {
		// zh-rTW gives code 1. en-rUS and "en", which has no country, both give 0, and the last
		// one raises no exception.
		for (String locale : new String[] {"zh-rTW", "en-rUS", "en"}) {
			RuntimeEnvironment.setQualifiers(locale);
			start();
			SDKHelper.getLocalCurrency();
		}
		assertEquals("__G__onLocalCurrency {\"code\":1}\n__G__onLocalCurrency {\"code\":0}\n__G__onLocalCurrency {\"code\":0}\n", lua());
	}

	@Test
	public void batteryIsAPercentageAndTheExpansionFileIsNamedOnlyWhenItsFolderExists() {
		// A level of 45 on a scale of 50 gives "90", a whole percentage.
		start().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		assertEquals("90", SDKHelper.getBattery());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path stays empty until the package's obb folder exists.
		assertEquals("", SDKHelper.getAPKExpansionZipFilePath());
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zenrenia.cml");
		obb.mkdirs();
		assertEquals(obb + "/main.1.com.zenrenia.cml.obb", SDKHelper.getAPKExpansionZipFilePath());
	}

	@Test
	public void destroyCancelsTheRunningCallsSoNoAnswerReachesTheClosedActivity() throws Exception {
		// Built through AppActivity, so destroy goes through its onDestroy.
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		// A bare server socket lets the test hold the request open until after destroy.
		try (ServerSocket platform = new ServerSocket(0)) {
			platform.setSoTimeout(10000);
			ZalbeZoUtil.getInstance().FBCOUNTURL = "http://localhost:" + platform.getLocalPort() + "/fbcount";
			SDKHelper.getFacebookQuantity(ROLE + "}");
			try (Socket call = platform.accept()) {
				// destroy runs before the answer is written. The write can then fail on the closed
				// connection, which the empty catch accepts.
				app.destroy();
				call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\n\r\n{\"Count\":3}".getBytes());
			} catch (IOException closedByTheCancel) {
			}
		}
		// Waiting and idling the main looper would deliver any queued answer, and none may reach
		// lua().
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lua().contains("__G__onFbCountCallBack"));
	}
}
