/*
 * The constructor builds and shows a full-screen dialog and may call goLogin at once. goLogin
 * posts the trimmed fields to LOGINURL. On Status "1" it saves the account, turns auto-login on,
 * closes the dialog and reports the Uid. This object is also RegistDialog's listener, so
 * registration either brings this dialog back through notifyLoginDialogShow or ends as a login
 * through onRegistSuccessful. Network answers arrive on the main thread through EyouHttpUtil.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbezo.gp.utils.ButtonUtil;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SharedPreferencesUtils;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen, filled with the saved account ("flag1"). With the auto-login status ("flag2") also
 * set, it logs in at once. The register button hands over to RegistDialog.
 */
public class LoginDialog implements View.OnClickListener, RegistDialog.OnRegistListener {
	private Activity mActivity;
	private OnLoginListener onLoginListener;
	private Dialog mDialog;
	private EditText userNameEt;
	private EditText passWordEt;

	public LoginDialog(Activity activity, OnLoginListener onLoginListener) {
		this.mActivity = activity;
		this.onLoginListener = onLoginListener;
		mDialog = new Dialog(mActivity, MResource.getIdByName(mActivity, "style", "Dialog_Fullscreen"));
		mDialog.setContentView(MResource.getIdByName(mActivity, "layout", "dialog_login"));
		// mDialog is dismissed in exactly two places: a successful login and the register button.
		mDialog.setCancelable(false);
		userNameEt = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "edt_username"));
		passWordEt = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "edt_psw"));
		mDialog.findViewById(MResource.getIdByName(mActivity, "id", "btn_login")).setOnClickListener(this);
		mDialog.findViewById(MResource.getIdByName(mActivity, "id", "btn_register")).setOnClickListener(this);
		// The dialog is already on screen when auto-login posts, and it stays open until an answer
		// with Status "1" arrives.
		mDialog.show();
		// Only saveAccount sets flag1, so the fields stay empty until one login or registration
		// has succeeded.
		if ((Boolean) SharedPreferencesUtils.getParam(mActivity, "flag1", false)) {
			userNameEt.setText((String) SharedPreferencesUtils.getParam(mActivity, "username", ""));
			passWordEt.setText((String) SharedPreferencesUtils.getParam(mActivity, "password", ""));
			// EyouSDK.setAutoLoginStatus can also write flag2.
			if ((Boolean) SharedPreferencesUtils.getParam(mActivity, "flag2", false)) {
				goLogin();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only two views have this listener, so any id other than btn_login is the register
		// button.
		if (view.getId() == MResource.getIdByName(mActivity, "id", "btn_login")) {
			// A second tap on login within a second sends no second request.
			if (!ButtonUtil.isFastDoubleClick(view.getId())) {
				goLogin();
			}
		} else {
			// The dialog is dismissed, not dropped, because RegistDialog can show this same dialog
			// again through notifyLoginDialogShow.
			mDialog.dismiss();
			new RegistDialog(mActivity, this);
		}
	}

	private void goLogin() {
		// The trimmed values are both what is sent and what is saved on success.
		final String userName = userNameEt.getText().toString().trim();
		final String passWord = passWordEt.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", userName);
		params.put("Password", passWord);
		params.put("Os", "1");
		params.put("Client_id", ZalbeZoUtil.getInstance().GAME_ID);
		params.put("Client_secret", ZalbeZoUtil.getInstance().CLIENT_SECRET);
		EyouHttpUtil.post(ZalbeZoUtil.getInstance().LOGINURL, params, new EyouCallBack() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.d("Login error :" + e);
				Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT).show();
				// String.valueOf gives the exception's class and message as the reason.
				onLoginListener.onLoginFailed(String.valueOf(e));
			}

			@Override
			public void onResponse(String result, int id) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only Status "1" counts as success. For example, a refusal with Msg "login
					// refused" toasts login_failed, keeps the dialog open and passes that Msg on.
					if ("1".equals(jsonObject.getString("Status"))) {
						saveAccount(userName, passWord);
						// Turning flag2 on makes the next LoginDialog log in without a tap, unless
						// setAutoLoginStatus turns it off.
						SharedPreferencesUtils.setParam(mActivity, "flag2", true);
						mDialog.dismiss();
						onLoginListener.onLoginSuccessful(jsonObject.getString("Uid"));
					} else {
						Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_failed"), Toast.LENGTH_SHORT).show();
						onLoginListener.onLoginFailed(jsonObject.optString("Msg"));
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing Status or Uid only prints the trace, and neither
					// listener method is called.
					e.printStackTrace();
				}
			}
		});
	}

	private void saveAccount(String userName, String passWord) {
		SharedPreferencesUtils.setParam(mActivity, "username", userName);
		SharedPreferencesUtils.setParam(mActivity, "password", passWord);
		// flag1 is written after the credentials and tells the constructor they can be loaded.
		SharedPreferencesUtils.setParam(mActivity, "flag1", true);
	}

	@Override
	public void notifyLoginDialogShow() {
		mDialog.show();
	}

	@Override
	public void onRegistSuccessful(String userName, String password, String uid) {
		// A registration counts as a login: the credentials are saved and flag1 is set, but flag2
		// is left unchanged.
		saveAccount(userName, password);
		onLoginListener.onLoginSuccessful(uid);
	}

	public interface OnLoginListener {
		void onLoginSuccessful(String sdkUid);

		void onLoginFailed(String reason);
	}
}
