package org.cocos2dx.lib;

/**
 * Stand-in for Cocos2d-x's Cocos2dxHelper: there is no GL thread here, so the runnable runs at once
 * on the calling thread.
 */
public class Cocos2dxHelper {

	public static void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
