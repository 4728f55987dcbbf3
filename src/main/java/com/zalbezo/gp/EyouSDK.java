/*
 * Serves as the game's entry point to the platform. sdkInitialize copies the game id, secret and
 * base address from string resources into the ZalbeZoUtil singleton and builds each endpoint from
 * that base; the other calls read those fields, so it runs first. googlePay parks one order in
 * instance fields, and onActivityResult adds the purchase token and posts it to the pay endpoint.
 * The page calls put the role into query parameters and hand the address to ACTION_VIEW. HTTP
 * answers come back through EyouHttpUtil on the main thread until onDestroy cancels them.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalbezo.gp.listener.OnFBListener;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SharedPreferencesUtils;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import googleplay.PurchaseActivity;
import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EyouSDK {
	/**
	 * Ties the purchase screen's result back to onActivityResult, which ignores results with any
	 * other request code.
	 */
	private final static int GOOGLE_PAY_REQUEST = 10001;
	private static final EyouSDK instance = new EyouSDK();
	private Activity mActivity;
	/**
	 * mActivity and mOrder hold the latest googlePay call, so a second googlePay replaces the
	 * first order. mOrder is not cleared after a post, so each later OK result with a token posts
	 * it again.
	 */
	private Map<String, String> mOrder;

	public static EyouSDK getInstance() {
		return instance;
	}

	public static void sdkInitialize(final Activity activity) {
		ZalbeZoUtil util = ZalbeZoUtil.getInstance();
		// Names are resolved at run time, so the host app must define game_id, client_secret and
		// platform_url strings. Id 0 from a missing name makes getString throw.
		util.GAME_ID = activity.getString(MResource.getIdByName(activity, "string", "game_id"));
		util.CLIENT_SECRET = activity.getString(MResource.getIdByName(activity, "string", "client_secret"));
		String url = activity.getString(MResource.getIdByName(activity, "string", "platform_url"));
		util.INITURL = url + "init";
		util.REGURL = url + "register";
		util.LOGINURL = url + "login";
		util.PAYURL = url + "pay";
		util.FBCOUNTURL = url + "fbcount";
		util.GIFTURL = url + "gift";
		util.MOREPAYURL = url + "morepay";
		util.SERVICEURL = url + "service";
		Map<String, String> params = new HashMap<String, String>();
		params.put("Client_id", util.GAME_ID);
		params.put("Client_secret", util.CLIENT_SECRET);
		// On error only a log line is written, so the More_pay value saved by an earlier run stays
		// in place.
		EyouHttpUtil.post(util.INITURL, params, new EyouCallBack() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.d("init error :" + e);
			}

			@Override
			public void onResponse(String result, int id) {
				try {
					String morePay = new JSONObject(result).optString("More_pay");
					// Only the exact string "1" turns more-pay on. A missing field gives "" from
					// optString and turns it off.
					SharedPreferencesUtils.setParam(activity, "More_pay", "1".equals(morePay));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isOpenMorePay(Activity activity) {
		// Reads false until an init answer has been saved.
		return (Boolean) SharedPreferencesUtils.getParam(activity, "More_pay", false);
	}

	public void setAutoLoginStatus(Activity activity, boolean autoLogin) {
		// LoginDialog reads flag2 to log in without a tap, and sets it to true itself after each
		// successful login.
		SharedPreferencesUtils.setParam(activity, "flag2", autoLogin);
	}

	public void login(Activity activity, LoginDialog.OnLoginListener onLoginListener) {
		// The dialog shows itself from its constructor, so no reference needs to be kept.
		new LoginDialog(activity, onLoginListener);
	}

	/** Keeps the order for onActivityResult and opens Google Play's purchase screen. */
	public void googlePay(Activity activity, String serverId, String roleId, String sdkUid, String product,
			String amount, String coOrderId, String sku, String ctext) {
		mActivity = activity;
		// role() supplies Client_id, Server_id, Role_id and Uid, and the order fields are added on
		// top of them.
		mOrder = role(serverId, roleId, sdkUid);
		mOrder.put("Order_id", coOrderId);
		mOrder.put("Product", product);
		mOrder.put("Amount", amount);
		mOrder.put("Sku", sku);
		mOrder.put("Ctext", ctext);
		activity.startActivityForResult(new Intent(activity, PurchaseActivity.class).putExtra("sku", sku),
				GOOGLE_PAY_REQUEST);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null mOrder means googlePay was never called, so there is nothing to post.
		if (requestCode != GOOGLE_PAY_REQUEST || mOrder == null) {
			return;
		}
		// A closed purchase screen can return no Intent, so the token is read only when data
		// exists.
		String token = data == null ? null : data.getStringExtra("purchaseToken");
		// A non-OK result and an OK result without a token are both treated as not completed, and
		// nothing is posted.
		if (resultCode != Activity.RESULT_OK || ZalbeZoUtil.isNullOrEmpty(token)) {
			toast(mActivity, "pay_not_completed");
			return;
		}
		// The order is copied so that the token never enters mOrder, and a repeat result starts
		// from the bare order.
		Map<String, String> params = new HashMap<String, String>(mOrder);
		params.put("Purchase_token", token);
		EyouHttpUtil.post(ZalbeZoUtil.getInstance().PAYURL, params, new EyouCallBack() {
			@Override
			public void onError(Call call, Exception e, int id) {
				toast(mActivity, "network_error");
			}

			@Override
			public void onResponse(String result, int id) {
				try {
					// Status "1" toasts pay_success and any other value toasts pay_failed.
					// Unparsable JSON only prints the trace.
					toast(mActivity, "1".equals(new JSONObject(result).getString("Status")) ? "pay_success" : "pay_failed");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void morePay(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
		openPage(activity, ZalbeZoUtil.getInstance().MOREPAYURL, serverId, roleId, sdkUid, ctext);
	}

	public void startForGift(Activity activity, String serverId, String roleId, String sdkUid) {
		// A null ctext keeps Ctext out of the gift page's query.
		openPage(activity, ZalbeZoUtil.getInstance().GIFTURL, serverId, roleId, sdkUid, null);
	}

	public void getFacebookQuantity(final Activity activity, String serverId, String roleId, String sdkUid,
			final OnFBListener onFBListener) {
		Map<String, String> params = role(serverId, roleId, sdkUid);
		EyouHttpUtil.post(ZalbeZoUtil.getInstance().FBCOUNTURL, params, new EyouCallBack() {
			@Override
			public void onError(Call call, Exception e, int id) {
				toast(activity, "network_error");
			}

			@Override
			public void onResponse(String result, int id) {
				try {
					// A missing or non-integer Count throws JSONException, so the listener is not
					// called.
					onFBListener.FbCountCallBack(new JSONObject(result).getInt("Count"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void goGooglePlay(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public boolean isTWDCurrency(Activity activity) {
		Locale locale = activity.getResources().getConfiguration().locale;
		// A locale with no country is rejected first because Currency.getInstance throws for it.
		// For example, zh-TW gives TWD and true, and en-US gives USD and false.
		return !ZalbeZoUtil.isNullOrEmpty(locale.getCountry())
				&& "TWD".equals(Currency.getInstance(locale).getCurrencyCode());
	}

	public void onDestroy() {
		// This cancels the calls of every SDK screen, since EyouHttpUtil shares one client and one
		// Handler.
		EyouHttpUtil.cancelAll();
	}

	private static Map<String, String> role(String serverId, String roleId, String sdkUid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Client_id", ZalbeZoUtil.getInstance().GAME_ID);
		params.put("Server_id", serverId);
		params.put("Role_id", roleId);
		params.put("Uid", sdkUid);
		return params;
	}

	private void openPage(Activity activity, String url, String serverId, String roleId, String sdkUid, String ctext) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		Map<String, String> params = role(serverId, roleId, sdkUid);
		if (ctext != null) {
			params.put("Ctext", ctext);
		}
		for (Map.Entry<String, String> param : params.entrySet()) {
			// appendQueryParameter percent-encodes each value. HashMap iteration gives no fixed
			// parameter order.
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
	}

	private static void toast(Activity activity, String name) {
		// name must be a string resource in the host app, or the id is 0 and makeText throws.
		Toast.makeText(activity, MResource.getIdByName(activity, "string", name), Toast.LENGTH_SHORT).show();
	}
}
