/*
 * Holds the shared configuration as mutable public fields on one instance that every request
 * reads, and the tests overwrite endpoints directly. Also renders a view into a bitmap and saves
 * it as a JPEG in the public Pictures folder.
 */
package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The platform's settings and addresses, filled by EyouSDK.sdkInitialize. */
public class ZalbeZoUtil {
	private static final ZalbeZoUtil instance = new ZalbeZoUtil();
	/**
	 * All of these fields are null until sdkInitialize runs.
	 */
	public String GAME_ID;
	public String CLIENT_SECRET;
	public String INITURL;
	public String REGURL;
	public String LOGINURL;
	public String PAYURL;
	public String FBCOUNTURL;
	public String GIFTURL;
	public String MOREPAYURL;
	public String SERVICEURL;

	public static ZalbeZoUtil getInstance() {
		return instance;
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static Bitmap getViewBitmap(View view) {
		// The view must already be laid out, because createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result is not checked. If the folder is missing, opening the stream throws an
		// IOException, which is logged and ends the method.
		dir.mkdirs();
		// Millisecond names keep saves apart unless two happen in the same millisecond.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			LogUtil.d("saveImageToGallery error :" + e);
			return;
		}
		// The scan broadcast and the toast follow only a write that threw no IOException.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		Toast.makeText(context, MResource.getIdByName(context, "string", "save_success"), Toast.LENGTH_SHORT).show();
	}
}
