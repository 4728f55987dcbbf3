/*
 * Result hooks for EyouHttpUtil.post, called on the main thread with id 0.
 */
package com.zalbezo.gp.utils;

import okhttp3.Call;

public interface EyouCallBack {
	void onError(Call call, Exception e, int id);

	void onResponse(String response, int id);
}
