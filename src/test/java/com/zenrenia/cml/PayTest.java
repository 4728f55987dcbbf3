package com.zenrenia.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import googleplay.PurchaseActivity;
import platform.PlatformServer;
import xgame.help.SDKHelper;

public class PayTest extends PlatformTestBase {

	@Test
	public void googlePayPostsAPaidOrderOnceAndToastsEachAnswer() throws Exception {
		start();
		SDKHelper.pay("{\"EyouPayType\":\"googlePay\",\"serverId\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\","
				+ "\"productDesc\":\"Gems\",\"amount\":\"0.99\",\"coOrderId\":\"o1\",\"sku\":\"gems\",\"ctext\":\"x\"}");
		ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("gems", purchase.intent.getStringExtra("sku"));
		ShadowActivity screen = shadowOf(Robolectric.setupActivity(PurchaseActivity.class));
		shadowOf(activity).receiveResult(purchase.intent, screen.getResultCode(), screen.getResultIntent());
		assertTrue(toasted("pay_not_completed"));

		Intent paid = new Intent().putExtra("purchaseToken", "t1");
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, paid);
		waitFor(() -> toasted("pay_success"));
		assertEquals(Map.of("Client_id", "1001", "Server_id", "s1", "Role_id", "r1", "Uid", "u1", "Order_id", "o1",
				"Product", "Gems", "Amount", "0.99", "Sku", "gems", "Ctext", "eA==\n", "Purchase_token", "t1"),
				server.lastForm.get("pay"));
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, paid);
		waitFor(() -> toasted("pay_failed"));
		int toasts = ShadowToast.shownToastCount();
		SDKHelper.onActivityResult(1, Activity.RESULT_OK, paid);
		Thread.sleep(300);
		waitFor(() -> ShadowToast.shownToastCount() == toasts);
	}

	@Test
	public void morePayOpensThePlatformPageAndAnotherTypeDoesNothing() {
		start();
		SDKHelper.pay("{\"EyouPayType\":\"other\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		SDKHelper.pay("{\"EyouPayType\":\"morePay\",\"serverId\":\"s1\",\"roleID\":\"r1\",\"sdkUid\":\"u1\",\"ctext\":\"x\"}");
		Intent page = shadowOf(activity).getNextStartedActivity();
		String uri = page.getDataString();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(uri.startsWith("http://localhost:18080/morepay?") && uri.contains("Ctext=eA%3D%3D%0A"));
		assertTrue(uri.contains("Client_id=1001"));
		assertEquals("s1r1u1", role(uri));
	}

	@Test
	public void isOpenMorePayIsThePlatformSwitch() throws Exception {
		server.stop();
		start();
		Thread.sleep(300);
		assertFalse(SDKHelper.isOpenMorePay());
		server = PlatformServer.start(PORT, true);
		SDKHelper.onCreate(activity);
		waitFor(SDKHelper::isOpenMorePay);
		server.stop();
		server = PlatformServer.start(PORT, false);
		SDKHelper.onCreate(activity);
		waitFor(() -> !SDKHelper.isOpenMorePay());
	}
}
