/*
 * Connects a Cocos2d-x Lua game to the EyouSDK login, payment, gift, store and customer-service
 * features through static methods. setCurrentActivity stores the activity that nearly every SDK
 * call uses, and onCreate shows the splash, initializes the SDK and sets the flag that login
 * checks. Most request methods take a JSON string from the game, parse it on the Android UI thread
 * and pass its fields to EyouSDK. Results go back by posting to the Cocos2d-x GL thread and
 * calling a named global Lua function with a JSON string. A JSONException is only printed, so the
 * request is dropped and Lua gets no reply.
 */
package xgame.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnFBListener;
import com.zalbezo.gp.service.PayListener;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.LogUtil;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与Cocos2d-x交互 SDK辅助类 用于处理包内各类SDK接口的调用
 */

public class SDKHelper {

	/**
	 * Set only by initSDK, which onCreate calls. login refuses to start while this is false, and
	 * isInitSDK reports it to the game as 1 or 0.
	 */
	private static boolean _initsdk = false;
	/**
	 * setCurrentActivity must run before most methods here, because they use this activity for
	 * runOnUiThread and for SDK calls.
	 */
	private static Activity _gameActivity = null; // cocos2d-x的activity对象
	private static final String TAG = "SDKHelper";
	/**
	 * getAPKExpansionZipFilePath puts this between the external storage root and the package name
	 * to build the expansion-file directory.
	 */
	private static final String EXP_PATH = "/Android/obb/";

	public static String getSDKType() {
		// 播游为10
		return "10";
	}

	public static String getSubChannelID() {
		return "200000";
	}

	public static String getBattery() {
		// Registering a null receiver registers nothing and returns the last sticky
		// ACTION_BATTERY_CHANGED intent, so the level can be read at once.
		Intent batteryStatus = _gameActivity.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// Scale defaults to 1, so a missing extra cannot make the division below divide by zero.
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

		// Multiplying before dividing keeps integer precision. For level 45 and scale 50 this
		// gives 4500 / 50 = 90, where 45 / 50 * 100 would give 0.
		int batteryPct = level * 100 / scale;
		Log.i("battery", "battery: "+batteryPct +"%" );
		return Integer.toString(batteryPct);
	}

	// 设置 GLSurfaceView 所在的activity 【换句话说，设置Cocos2d-x加载的Activity】
	public static void setCurrentActivity(Activity pActivity) {
		_gameActivity = pActivity;
	}

	/**
	 * 标记SDK已初始化
	 */
	public static void initSDK() { 
		SDKHelper._initsdk = true;
	}

	public static void onDestroy() {
		EyouSDK.getInstance().onDestroy();
	}

	/**
	 * The flag is set as soon as sdkInitialize returns, and login needs it. Run this before login.
	 */
	public static void onCreate(Activity pActivity) {
		SplashView.show(pActivity);
		EyouSDK.sdkInitialize(pActivity);
		SDKHelper.initSDK();
	}

	/**
	 * 查询是否sdk是否初始化
	 * @return  1: 已初始化， 0:未初始化
	 */
	public static int isInitSDK() {
		return  SDKHelper._initsdk ? 1 : 0;
	}


	/**
	 * 登录接口
     */
	public static void login(final String jsonData) {
		// SDK work runs on the UI thread, and each reply to Lua is posted back to the GL thread.
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Before onCreate has run, Lua is sent __G__initFailJHTip with an empty argument
				// and no login is tried.
				if(!SDKHelper._initsdk) {
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__initFailJHTip", "");
						}
					});
					return;
				}

				try {
					JSONObject loginData = new JSONObject(jsonData);
					// getBoolean throws if the key is missing or is not a boolean. The outer catch
					// then drops the request with no Lua callback.
					Boolean isAutoLogin = loginData.getBoolean("isAutoLogin");
					// The SDK is told the auto-login status only when the game turns it off. A
					// value of true leaves the SDK's setting as it is.
					if (!isAutoLogin){
						EyouSDK.getInstance().setAutoLoginStatus(_gameActivity, isAutoLogin);
					}
					EyouSDK.getInstance().login(_gameActivity,new LoginDialog.OnLoginListener() {

						@Override
						public void onLoginSuccessful(String sdkUid) {
							LogUtil.d("sdkUid======"+sdkUid);
							//登录成功，根据实际需要使用该参数中的信息或者数据
							try {
								// Lua gets {"sdkUid": ...} through __G__onloginSDKSuccess, on the
								// GL thread.
								final JSONObject objData  = new JSONObject();
								objData.put("sdkUid", sdkUid);

								Cocos2dxHelper.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__onloginSDKSuccess", objData.toString());
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}


						@Override
						public void onLoginFailed(String reason) {
							try {
								// The failure reason goes to __G__onloginSDKFailed as {"reason":
								// ...}.
								final JSONObject objData  = new JSONObject();
								objData.put("reason", reason);

								Cocos2dxHelper.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__onloginSDKFailed", objData.toString());
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**
	 * 支付接口
     */
	public static void pay(final String payJSONData) {
		_gameActivity.runOnUiThread(new Runnable() {  

			@Override
			public void run() {
				try {
					 JSONObject objData = new JSONObject( payJSONData );
					 // Only "googlePay" and "morePay" are handled. Any other value does nothing
					 // and sends no callback.
					 String payType = objData.getString("EyouPayType");
					if (payType.equals("googlePay")){
						String serverId=objData.getString("serverId");
						String  roleid=objData.getString("roleID");
						String sdkuid=objData.getString("sdkUid");
						String product=objData.getString("productDesc");//商品名称
						String amount=objData.getString("amount");//订单价格
						String coOrderId=objData.getString("coOrderId");//订单号
						String sku=objData.getString("sku");//商品编码
						String extraData=objData.getString("ctext");
						// Base64.DEFAULT wraps lines and ends with a newline. For example, "abc"
						// becomes "YWJj" followed by a newline. getBytes uses the platform default
						// charset.
						String encodedCtext =Base64.encodeToString(extraData.getBytes(),Base64.DEFAULT);
						EyouSDK.getInstance().googlePay(_gameActivity,serverId,roleid,sdkuid,product,amount,coOrderId,sku,encodedCtext);
						LogUtil.d("sdkUid======"+serverId);
					}else if (payType.equals("morePay")){
						String serverId=objData.getString("serverId");
						String  roleid=objData.getString("roleID");
						String sdkuid=objData.getString("sdkUid");
						String ctext=objData.getString("ctext");
						// ctext is encoded the same way as in the googlePay branch.
						String encodedCtext =Base64.encodeToString(ctext.getBytes(),Base64.DEFAULT);
						EyouSDK.getInstance().morePay(_gameActivity,serverId,roleid,sdkuid,encodedCtext);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}  
		}); 
	} 
	//默认返回true
	public static boolean hasGooglePay(){
		return true;
	}

	public static boolean isOpenMorePay(){
		// Runs on the calling thread and returns the SDK's answer directly.
		return EyouSDK.getInstance().isOpenMorePay(_gameActivity);
	}

	public static void startForGift(final String jsonData){
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject objData = new JSONObject( jsonData );
					// This method reads "serverID" where the others read "serverId". The game must
					// use this spelling, or getString throws and the request is dropped.
					String serverId=objData.getString("serverID");
					String  roleid=objData.getString("roleID");
					String sdkuid=objData.getString("sdkUid");
					EyouSDK.getInstance().startForGift(_gameActivity,serverId,roleid,sdkuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//获取fb礼物数量
	public static void getFacebookQuantity(final String jsonData) {
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject objData = new JSONObject( jsonData );
					String serverId=objData.getString("serverId");
					String  roleid=objData.getString("roleID");
					String sdkuid=objData.getString("sdkUid");
					// The SDK calls back with a quantity, which is sent to __G__onFbCountCallBack
					// as {"count": n} on the GL thread.
					EyouSDK.getInstance().getFacebookQuantity(_gameActivity,serverId,roleid,sdkuid,new OnFBListener() {
						@Override
						public void FbCountCallBack(final int quantity) {
							Cocos2dxHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									// This shadows the outer objData parsed from jsonData. Only
									// count is sent back to Lua.
									final JSONObject objData  = new JSONObject();
									try {
										objData.put("count", quantity);
										Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__onFbCountCallBack", objData.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//跳转google play
	public static void goGooglePlay(final String jsonData) {
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject objData = new JSONObject( jsonData );
					// The target package comes from the game's JSON. jumpToComment instead uses
					// the app's own package.
					String packageName=objData.getString("packageName");
					EyouSDK.getInstance().goGooglePlay(_gameActivity,packageName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//跳转到播游客服中心
	public static void starEyouService(final String jsonData){
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject objData = new JSONObject( jsonData );
					String serverId=objData.getString("serverId");
					String  roleid=objData.getString("roleID");
					String sdkuid=objData.getString("sdkUid");
					// This goes through a static PayListener method, not through the EyouSDK
					// instance.
					PayListener.startEyouService(_gameActivity,serverId,roleid,sdkuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 查询本地货币是否是台湾新货币
	 */
	public static void getLocalCurrency() {
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The currency check runs on the UI thread. Its result is captured, then sent to
				// __G__onLocalCurrency as code 1 for TWD or 0 otherwise.
				final Boolean isTWD = EyouSDK.getInstance().isTWDCurrency(_gameActivity);
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						final JSONObject objData  = new JSONObject();
						try {
							if (isTWD) {
								objData.put("code", 1);
							} else {
								objData.put("code", 0);
							}

							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__G__onLocalCurrency", objData.toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

    //跳转到评论界面
	public static void jumpToComment(){
		_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Opens the Google Play listing for this app's own package.
				EyouSDK.getInstance().goGooglePlay(_gameActivity,_gameActivity.getPackageName());
			}
		});

	}

	/**
	 * Activity回调函数
	 * @param requestCode
	 * @param resultCode
	 * @param data
     */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The host activity must forward its onActivityResult here so that the SDK receives
		 // results from activities it started.
		 EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static  String getAPKExpansionZipFilePath() {
		// Stays empty when storage is not mounted, the directory is missing or the version code is
		// 0. Callers must read an empty result as no expansion file.
		String strMainPath = "";
		String packageName = _gameActivity.getPackageName();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File root = Environment.getExternalStorageDirectory();

			File expPath = new File(root.toString() + EXP_PATH + packageName );

			int mainVersion = getVersionCode(_gameActivity);
			LogUtil.d("getAPKExpansionZipFilePath======"+mainVersion+packageName);

			// Only the directory is checked, not the .obb file. A version of 0 means
			// getVersionCode could not look up the package.
			if (expPath.exists()&&mainVersion>0) {
				LogUtil.d("getAPKExpansionZipFilePath======"+"11111111"+mainVersion);
				// The file name follows the main.<versionCode>.<package>.obb expansion-file
				// pattern. For example, version 12 of com.zenrenia.cml gives
				// main.12.com.zenrenia.cml.obb.
				strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
			}

		}
		return strMainPath;
	}

	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails, and getAPKExpansionZipFilePath then returns an
		// empty path.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
