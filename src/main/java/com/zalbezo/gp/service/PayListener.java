/*
 * Builds the address from SERVICEURL, which sdkInitialize sets, and hands it to ACTION_VIEW.
 * Unlike the pages in EyouSDK, it sends no Client_id.
 */
package com.zalbezo.gp.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalbezo.gp.utils.ZalbeZoUtil;

public class PayListener {

	/** Opens the platform's customer service page. */
	public static void startEyouService(Activity activity, String serverId, String roleId, String sdkUid) {
		// Parameters come out in this fixed order, for example
		// service?Server_id=s1&Role_id=r1&Uid=u1.
		Uri uri = Uri.parse(ZalbeZoUtil.getInstance().SERVICEURL).buildUpon()
				.appendQueryParameter("Server_id", serverId)
				.appendQueryParameter("Role_id", roleId)
				.appendQueryParameter("Uid", sdkUid).build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
