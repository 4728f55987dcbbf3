/*
 * Receives the Count from getFacebookQuantity's answer on the main thread.
 */
package com.zalbezo.gp.listener;

public interface OnFBListener {
	void FbCountCallBack(int quantity);
}
