/*
 * Shows a full-screen registration dialog that the back key cannot close, and sends the entered
 * account to the registration URL. Building it with a non-null listener creates and shows the
 * dialog, then reads the game id and client secret from ZalbeZoUtil. A btn_regist tap copies the
 * trimmed inputs into fields, checks them and calls goRegist. parseRegistJson turns the reply into
 * handler message codes, and code 400 dismisses the dialog and ends in onRegistSuccessful. The
 * back button dismisses the dialog and asks the listener to show the login dialog instead.
 */
package com.zalbezo.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalbezo.gp.utils.ButtonUtil;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.LauncherMonitor;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SharedPreferencesUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistDialog implements View.OnClickListener {
	public final static int REGIST_RESULTCODE = 2;
	private EditText userNameEt;
	private EditText passWordEt;
	private EditText edtEmail;
	private CheckBox showPassWord;
	private Button registFastBtn;
	private Button registBtn;
	private ImageView backBtn;
	private Dialog mDialog;
	private LoginDialog loginDialog;
	private Activity mActivity;
	/**
	 * Snapshots of the inputs taken on each btn_regist tap; goRegist sends these fields rather
	 * than rereading the text boxes, so it must run after onClick has filled them.
	 */
	private String userNameTxt;
	private String passWordTxt;
	private String emailTxt;
	/**
	 * Set from the Uid of a successful reply; it is an empty string when the reply has no Uid,
	 * because optString returns "" for a missing key.
	 */
	private String sdkUid;
	private ProgressWheel progressWheel;
	private LinearLayout layoutRes;
	private OnRegistListener onRegistListener;
	private String GAME_ID;
	private String CLIENT_SECRET;
	/**
	 * Replaced by a fresh Message on every non-empty reply, because a Message already passed to
	 * sendMessage must not be queued again.
	 */
	private Message msg;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 400:
					Toast.makeText(mActivity,
							MResource.getIdByName(mActivity, "string", "successful_registration"), Toast.LENGTH_SHORT).show();
					LauncherMonitor.getInstance().registrationTrack(mActivity, sdkUid, "Zalbezo");
					mDialog.dismiss();
					// Passes the trimmed name and password from the last btn_regist tap, and the
					// Uid stored by parseRegistJson before code 400 was posted.
					onRegistListener.onRegistSuccessful(userNameTxt, passWordTxt, sdkUid);
					break;

				case 401:
					Toast.makeText(mActivity,
							MResource.getIdByName(mActivity, "string", "username_already_exists"), Toast.LENGTH_SHORT).show();
					break;

				case 101:
					Toast.makeText(mActivity,
							MResource.getIdByName(mActivity, "string", "username_verification_failure") , Toast.LENGTH_SHORT).show();
					break;

				case 103:
					Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "password_verification_failure"), Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "program_error"), Toast.LENGTH_SHORT).show();
					break;
				// Any other code, such as the 203 posted for an empty reply, is shown as its bare
				// number.
				default:
					Toast.makeText(mActivity, msg.what + "", Toast.LENGTH_SHORT).show();

			}
		}

	};

	/**
	 * With a null listener only a log line is written: no dialog is built and mActivity stays
	 * null, so nothing is shown.
	 */
	public RegistDialog(Activity activity, OnRegistListener onRegistListener) {
		this.onRegistListener = onRegistListener;
		if (onRegistListener == null) {
			LogUtil.d("onRegistListener 监听失败");
		} else {
			mActivity = activity;
			initUI();
			initData();
		}
	}

	public void initData() {
		// Read here but used only later, when goRegist builds the request parameters.
		GAME_ID = ZalbeZoUtil.getInstance().GAME_ID;
		CLIENT_SECRET = ZalbeZoUtil.getInstance().CLIENT_SECRET;
		LogUtil.d("GAME_ID:" + GAME_ID);
	}

	public void initUI() {
		mDialog = new Dialog(mActivity, MResource.getIdByName(mActivity, "style", "Dialog_Fullscreen"));
		mDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(mActivity, "style",
				"dialogAnim");
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(MResource.getIdByName(mActivity, "layout", "dialog_register"));
		// The back key cannot close the dialog; in this class only btn_back and a successful
		// registration dismiss it.
		mDialog.setCancelable(false);
		progressWheel = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "progress_wheel"));
		registFastBtn = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "btn_registfast"));
		registBtn = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "btn_regist"));
		backBtn = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "btn_back"));
		userNameEt = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "edt_reg_username"));
		passWordEt = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "edt_reg_psw"));
		edtEmail = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "edt_email"));
		layoutRes = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "layout_res"));
		showPassWord = mDialog.findViewById(MResource.getIdByName(mActivity, "id", "show_password_chk"));

		backBtn.setOnClickListener(this);
		registFastBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		showPassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box reveals the text and unchecking it applies the password mask.
				if(isChecked) {
					passWordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passWordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		mDialog.show();
	}

	/**
	 * Maps the reply to a handler code: Status "1" with Code "100" posts 400, Status "0" posts
	 * 101, and an empty reply posts 203. A missing Status, Code or Access_token throws
	 * JSONException, which is only printed, so nothing is posted; Status "1" with any other code
	 * also posts nothing. The finally block stops the wheel on every non-empty path.
	 */
	private void parseRegistJson(String result) {

		if (TextUtils.isEmpty(result)) {
			closeProgressWheel();
			handler.sendEmptyMessage(203);
			return;
		}
		msg = new Message();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("Status");
			String code = jsonObject.getString("Code");
			if ("1".equals(status) && "100".equals(code)) {
				// Both flags are written before Access_token is read, so they stay set even if
				// that key is missing and 400 is never posted.
				SharedPreferencesUtils.setParam(mActivity, "flag1", true);
				SharedPreferencesUtils.setParam(mActivity, "flag2", false);
				String Access_token = jsonObject.getString("Access_token");
				sdkUid = jsonObject.optString("Uid");
				msg.what = 400;
				// The token travels in msg.obj, but the 400 branch of the handler does not read
				// it.
				msg.obj = Access_token;
				handler.sendMessage(msg);
			} else if ("0".equals(status)) {
				handler.sendEmptyMessage(101);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			closeProgressWheel();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == MResource.getIdByName(mActivity, "id", "btn_registfast")) {
			if (!ButtonUtil.isFastDoubleClick(view.getId())) {
				// Math.random() lies in [0,1), so (r*9+1)*10000 falls in [10000,100000) and the
				// cast yields five digits; r = 0.5 gives 55000. Joining two such numbers makes a
				// ten-digit user name.
				int usernamenum1 = (int) ((Math.random() * 9 + 1) * 10000);
				int usernamenum2 = (int) ((Math.random() * 9 + 1) * 10000);
				// Same scheme scaled by 100000 gives a six-digit password from SecureRandom; 0.25
				// gives 3.25*100000 = 325000.
				int passwordNum = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
				userNameEt.setText(usernamenum1 + "" + usernamenum2);
				passWordEt.setText(passwordNum + "");
				// This branch only fills the fields and offers to save a picture of layout_res to
				// the gallery; no request is sent until btn_regist is tapped.
				CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
				builder.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!ButtonUtil.isFastDoubleClick()) {
							Bitmap resBit = ZalbeZoUtil.getViewBitmap(layoutRes);
							ZalbeZoUtil.saveImageToGallery(mActivity, resBit);
							dialog.dismiss();
						}
					}
				});
				builder.create().show();
			}
		} else if (view.getId() == MResource.getIdByName(mActivity, "id", "btn_regist")) { //正常注册
			if (!ButtonUtil.isFastDoubleClick(view.getId())) {
				userNameTxt = userNameEt.getText().toString().trim();
				passWordTxt = passWordEt.getText().toString().trim();
				emailTxt = edtEmail.getText().toString().trim();
				// Name and password must both be non-empty after trimming; the email may be empty,
				// but a non-empty one must pass isEmail.
				if (!ZalbeZoUtil.isNullOrEmpty(userNameTxt) && !ZalbeZoUtil.isNullOrEmpty(passWordTxt)) {
					if (ZalbeZoUtil.isNullOrEmpty(emailTxt)) {
						// An empty email asks for confirmation first: the positive button
						// registers with an empty email, and cancel leaves the form open.
						EmailDialog.Builder builder = new EmailDialog.Builder(mActivity);
						builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								goRegist();
							}
						});
						builder.setCancelButton(new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.create().show();
						// Returning here keeps goRegist from running before the user answers; the
						// positive button calls it instead.
						return;
					} else {
						if (!isEmail(emailTxt)) {
							Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "email_is_error"), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					goRegist();
				} else {
					Toast.makeText(mActivity,
							MResource.getIdByName(mActivity, "string", "content_can_not_be_empty"), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (view.getId() == MResource.getIdByName(mActivity, "id", "btn_back")) {
			mDialog.dismiss();
			onRegistListener.notifyLoginDialogShow();
		}
	}

	/**
	 * Does nothing when the layout has no progress_wheel view; closeProgressWheel uses the same
	 * check.
	 */
	private void showProgressWheel() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
		}
	}

	private void closeProgressWheel() {
		if (progressWheel != null) {
			progressWheel.stopSpinning();
			progressWheel.setVisibility(View.GONE);
		}
	}

	public boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 调用注册接口
	 */
	public void goRegist() {
		// The wheel is shown before the request and stopped either in onError or in
		// parseRegistJson.
		showProgressWheel();
		// Os is fixed to "1", and Client_id and Client_secret come from initData.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", userNameTxt);
		params.put("Password", passWordTxt);
		params.put("Email", emailTxt);
		params.put("Os", "1");
		params.put("Client_id", GAME_ID);
		params.put("Client_secret", CLIENT_SECRET);
		EyouHttpUtil.post(ZalbeZoUtil.getInstance().REGURL, params, new EyouCallBack() {

			@Override
			public void onError(Call call, Exception e, int arg2) {
				// A failed request only stops the wheel and shows a toast; the dialog stays open
				// so the user can try again.
				closeProgressWheel();
				LogUtil.d("Regist error :" + e);
				Toast.makeText(mActivity,
						MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onResponse(String result, int arg1) {
				parseRegistJson(result);
			}
		});
	}

	/**
	 * onRegistSuccessful is called after the dialog has been dismissed on code 400;
	 * notifyLoginDialogShow is called after btn_back dismisses it.
	 */
	public static interface OnRegistListener {
		public void onRegistSuccessful(String userName, String password, String uid);

		public void notifyLoginDialogShow();
	}

}
