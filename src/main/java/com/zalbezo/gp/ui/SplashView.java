/*
 * Plays a short logo clip in a full-screen dialog, picking the landscape or portrait clip by
 * screen orientation, and dismisses the dialog when playback ends. The static show methods only
 * construct an instance, and the constructor builds and shows the dialog at once. The optional
 * listener hears when the splash is gone: either after the clip completes, or 1200 ms after a
 * playback error, during which a still logo is shown instead.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.ScreenUtil;

public class SplashView {

	private Dialog mDialog;

	private Activity mActivity;

	private int delay;

	private ImageView ivLogo;

	/**
	 * The instance is not returned; constructing it already shows the dialog.
	 */
	public static void show(Activity activity) {
		new SplashView(activity);
	}

	public static void show(Activity activity, OnSplashVideoListener onSplashVideoListener) {
		new SplashView(activity, onSplashVideoListener);
	}

	private OnSplashVideoListener onSplashVideoListener;

	public SplashView(Activity activity) {
		this.mActivity = activity;
		initUI();
	}

	public SplashView(Activity activity, OnSplashVideoListener onSplashVideoListener) {
		this.mActivity = activity;
		initUI();
		// Assigned after initUI has registered the callbacks; those callbacks read the field when
		// they run, not when they are registered.
		this.onSplashVideoListener = onSplashVideoListener;
	}

	public void initUI() {
		mDialog = new Dialog(mActivity, MResource.getIdByName(mActivity, "style", "custom_dialog"));
		mDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(mActivity, "style", "dialogAnim");
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(MResource.getIdByName(mActivity, "layout", "dialog_video"));
		ivLogo = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "iv_logo"));

		CustomVideoView videoview = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "videoview"));

		// When ScreenUtil.isLandscape is true the logo_land clip is used, otherwise logo_port.
		if(ScreenUtil.isLandscape(mActivity)) {
			videoview.setVideoURI(Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + MResource.getIdByName(mActivity, "raw", "logo_land")));
		} else {
			videoview.setVideoURI(Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + MResource.getIdByName(mActivity, "raw", "logo_port")));
		}

		videoview.start();

		videoview.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Normal end of playback: the dialog closes first and the listener is told
				// afterwards.
				mDialog.dismiss();
				if(onSplashVideoListener != null) {
					onSplashVideoListener.onCompletion();
				}
			}
		});

		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ivLogo.setVisibility(View.VISIBLE);
				// On a playback error the still logo stays visible for 1200 ms, then the same
				// teardown as on completion runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ivLogo.setVisibility(View.GONE);
						mDialog.dismiss();
						if(onSplashVideoListener != null) {
							onSplashVideoListener.onCompletion();
						}
					}
				}, 1200);
				LogUtil.d("videoview onError ========");
				// Returning true reports the error as handled by this listener.
				return true;
			}
		});

		mDialog.show();
	}

	public interface OnSplashVideoListener {
		void onCompletion();
	}

}
