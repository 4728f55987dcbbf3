/*
 * Encodes each request as a form through one shared OkHttp client and posts the outcome to a
 * main-looper Handler. A call cancelled before its runnable runs never reaches its callback.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Form posts, answered on the main thread unless cancelled. */
public class EyouHttpUtil {
	private static final OkHttpClient mClient = new OkHttpClient();
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void post(String url, Map<String, String> params, final EyouCallBack callBack) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.add(entry.getKey(), entry.getValue());
		}
		mClient.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				deliver(call, new Runnable() {
					@Override
					public void run() {
						// Connection and read failures arrive as IOException and become onError.
						callBack.onError(call, e, 0);
					}
				});
			}

			@Override
			public void onResponse(final Call call, Response response) throws IOException {
				// The body is read on OkHttp's thread before the switch, so the main thread never
				// waits on the network. Every HTTP status, including errors, goes to onResponse.
				final String result = response.body().string();
				deliver(call, new Runnable() {
					@Override
					public void run() {
						callBack.onResponse(result, 0);
					}
				});
			}
		});
	}

	private static void deliver(final Call call, final Runnable runnable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The check runs on the main thread, so an answer queued before cancelAll is still
				// dropped.
				if (!call.isCanceled()) {
					runnable.run();
				}
			}
		});
	}

	/** Cancels the calls still running and drops their answers. */
	public static void cancelAll() {
		mClient.dispatcher().cancelAll();
		// Removes every runnable this Handler still holds, including answers already handed over.
		mHandler.removeCallbacksAndMessages(null);
	}
}
