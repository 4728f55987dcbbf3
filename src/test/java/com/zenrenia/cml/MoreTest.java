package com.zenrenia.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import xgame.help.SDKHelper;

public class MoreTest extends PlatformTestBase {
	private static final String ROLE = "{\"serverId\":\"s1\",\"serverID\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\"}";

	private String opened() {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void aGiftClaimedOnItsPageIsCountedForTheRole() throws Exception {
		start();
		SDKHelper.startForGift("{\"serverID\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\"}");
		String page = opened();
		assertTrue(page.startsWith("http://localhost:18080/gift?"));
		assertEquals("s1r1u1", role(page));
		new URL(page).openStream().close();
		SDKHelper.getFacebookQuantity(ROLE);
		waitFor(() -> lua().equals("__G__onFbCountCallBack {\"count\":1}\n"));
		ZalbeZoUtil.getInstance().FBCOUNTURL = "http://localhost:1/fbcount";
		SDKHelper.getFacebookQuantity(ROLE);
		waitFor(() -> toasted("network_error"));
		assertEquals("__G__onFbCountCallBack {\"count\":1}\n", lua());
	}

	@Test
	public void serviceAndStorePagesOpen() {
		start();
		SDKHelper.starEyouService(ROLE);
		assertEquals("http://localhost:18080/service?Server_id=s1&Role_id=r1&Uid=u1", opened());
		SDKHelper.goGooglePlay("{\"packageName\":\"com.example.game\"}");
		assertEquals("market://details?id=com.example.game", opened());
		SDKHelper.jumpToComment();
		assertEquals("market://details?id=com.zenrenia.cml", opened());
	}

	@Test
	public void localCurrencyIsTwdOnlyInTaiwan() {
		for (String locale : new String[] {"zh-rTW", "en-rUS", "en"}) {
			RuntimeEnvironment.setQualifiers(locale);
			start();
			SDKHelper.getLocalCurrency();
		}
		assertEquals("__G__onLocalCurrency {\"code\":1}\n__G__onLocalCurrency {\"code\":0}\n__G__onLocalCurrency {\"code\":0}\n", lua());
	}

	@Test
	public void batteryIsThePercentageOfTheStickyIntent() {
		start();
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		assertEquals("90", SDKHelper.getBattery());
	}

	@Test
	public void expansionFileIsNamedOnlyWhenItsFolderExists() {
		start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("", SDKHelper.getAPKExpansionZipFilePath());
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zenrenia.cml");
		obb.mkdirs();
		assertEquals(obb + "/main.1.com.zenrenia.cml.obb", SDKHelper.getAPKExpansionZipFilePath());
	}

	@Test
	public void destroyCancelsTheRunningCallsSoNoAnswerReachesTheClosedActivity() throws Exception {
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		activity = app.get();
		try (ServerSocket platform = new ServerSocket(0)) {
			ZalbeZoUtil.getInstance().FBCOUNTURL = "http://localhost:" + platform.getLocalPort() + "/fbcount";
			SDKHelper.getFacebookQuantity(ROLE);
			try (Socket call = platform.accept()) {
				app.destroy();
				call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n{\"Count\":3}".getBytes());
			} catch (IOException closedByTheCancel) {
			}
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lua().contains("__G__onFbCountCallBack"));
	}
}
