/*
 * Forwards the launcher activity's lifecycle to SDKHelper. The activity is registered before
 * SDKHelper.onCreate, every result is passed on, and SDKHelper.onDestroy runs before the
 * superclass.
 */
package com.zenrenia.cml;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import xgame.help.SDKHelper;

/**
 * The launcher, where the game's Cocos2d-x activity would stand.
 */
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKHelper.setCurrentActivity(this);
		SDKHelper.onCreate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// AppTest shows that after this call no pending platform answer reaches lua().
		SDKHelper.onDestroy();
		super.onDestroy();
	}
}
