package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for Cocos2d-x's Lua-Java bridge and the game's Lua side: each call to a Lua global
 * function is logged under the tag Lua as the function's name and its argument.
 */
public class Cocos2dxLuaJavaBridge {

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Lua", luaFunctionName + " " + value);
		return 0;
	}
}
