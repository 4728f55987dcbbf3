/*
 * These Robolectric tests cover the login and registration dialogs. They open the dialogs with
 * SDKHelper.login, type into views and tap them by resource id name, and read the outcome from
 * lua(), toasts and the server's recorded forms.
 */
package com.zenrenia.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import xgame.help.SDKHelper;

public class LoginTest extends PlatformTestBase {

	private Dialog openRegistration() {
		// With isAutoLogin false the dialog waits for a tap, so register can be pressed.
		SDKHelper.login("{\"isAutoLogin\":false}");
		tap(dialog(), "btn_register");
		return dialog();
	}

	private void fill(Dialog regist, String name, String email) {
		type(regist, "edt_reg_username", name);
		type(regist, "edt_reg_psw", "pw1234");
		type(regist, "edt_email", email);
		tap(regist, "btn_regist");
	}

	private static int logins() {
		// Limit -1 keeps trailing empty pieces, so the piece count minus one equals the number of
		// success lines.
		return lua().split("__G__onloginSDKSuccess", -1).length - 1;
	}

	private static String uid() {
		// The greedy leading .* makes the capture the uid of the last success line.
		return lua().replaceAll("(?s).*__G__onloginSDKSuccess \\{\"sdkUid\":\"(\\w+)\"}.*", "$1");
	}

	@Test
	public void loginBeforeInitTellsLuaAndWithoutTheFlagDoesNothing() throws Exception {
		start();
		int dialogs = ShadowDialog.getShownDialogs().size();
		SDKHelper.login("{}");
		// Reflection forces _initsdk to false to reach the uninitialised branch, then puts it
		// back.
		Field initsdk = SDKHelper.class.getDeclaredField("_initsdk");
		initsdk.setAccessible(true);
		initsdk.set(null, false);
		SDKHelper.login("{\"isAutoLogin\":false}");
		initsdk.set(null, true);
		// Neither call showed a dialog. "{}" does nothing, and the uninitialised call only sends
		// initFailJHTip.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("__G__initFailJHTip \n", lua());
	}

	@Test
	public void loginReportsTheUidOrToastsTheRefusalAndAutoLoginNeedsNoTap() throws Exception {
		start();
		fill(openRegistration(), "bob", "");
		// An empty email raises the warning, and its positive button carries on with the
		// registration.
		tap(dialog(), "btn_positive");
		waitFor(() -> logins() == 1);
		String uid = uid();
		SDKHelper.login("{\"isAutoLogin\":false}");
		Dialog login = dialog();
		// The saved username comes back because the registration set flag1.
		assertEquals("bob", text(login, "edt_username"));
		type(login, "edt_psw", "wrong");
		tap(login, "btn_login");
		waitFor(() -> lua().contains("__G__onloginSDKFailed {\"reason\":\"login refused\"}"));
		// A refusal toasts login_failed and keeps the dialog open.
		assertTrue(toasted("login_failed") && login.isShowing());
		type(login, "edt_psw", "pw1234");
		tap(login, "btn_login");
		waitFor(() -> logins() == 2);
		// A login returns the same uid that the registration reported.
		assertEquals(uid, uid());
		assertFalse(login.isShowing());

		// isAutoLogin true logs in with no tap.
		SDKHelper.login("{\"isAutoLogin\":true}");
		waitFor(() -> logins() == 3);
		// With an account saved, isAutoLogin false only shows the filled dialog, so the count
		// stays at three.
		SDKHelper.login("{\"isAutoLogin\":false}");
		Thread.sleep(300);
		waitFor(() -> dialog().isShowing() && text(dialog(), "edt_username").equals("bob"));
		assertEquals(3, logins());
	}

	@Test
	public void registrationChecksItsFieldsAndReportsTheNewUidAsALogin() throws Exception {
		start();
		Dialog regist = openRegistration();
		fill(regist, "", "");
		// Empty fields are rejected with a toast before anything is sent.
		assertTrue(toasted("content_can_not_be_empty"));
		fill(regist, "erin", "erin@");
		assertTrue(toasted("email_is_error"));
		fill(regist, "erin", "");
		// Cancel on the email warning leaves the registration dialog as it was.
		tap(dialog(), "btn_cancel");
		// Port 1 makes the registration fail with network_error, and the server records no form.
		ZalbeZoUtil.getInstance().REGURL = "http://localhost:1/register";
		fill(regist, "erin", "erin@example.com");
		waitFor(() -> toasted("network_error"));
		assertFalse(server.lastForm.containsKey("register"));

		ZalbeZoUtil.getInstance().REGURL = "http://localhost:" + PORT + "/register";
		fill(regist, "erin", "erin@example.com");
		waitFor(() -> logins() == 1);
		assertTrue(toasted("successful_registration") && !regist.isShowing());
		// The first AdTracker line carries the new uid and the channel.
		String event = ShadowLog.getLogsForTag("AdTracker").get(0).msg;
		assertTrue(event, event.contains("uid=" + uid()) && event.contains("channel=Zalbezo"));
		assertEquals("erin@example.com", server.lastForm.get("register").get("Email"));

		// A second registration of erin is refused with username_verification_failure, and the
		// posted Email is empty.
		fill(openRegistration(), "erin", "");
		tap(dialog(), "btn_positive");
		waitFor(() -> toasted("username_verification_failure"));
		assertEquals("", server.lastForm.get("register").get("Email"));
	}

	@Test
	public void quickRegistrationFillsTheAccountAndSavesItsPicture() throws Exception {
		start();
		Dialog regist = openRegistration();
		tap(regist, "btn_registfast");
		// Quick registration fills in a 10-digit name and a 6-digit password.
		assertTrue(text(regist, "edt_reg_username").matches("\\d{10}"));
		assertTrue(text(regist, "edt_reg_psw").matches("\\d{6}"));
		// The positive button of the quick-account dialog saves exactly one non-empty picture.
		tap(dialog(), "btn_positive");
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertTrue(pictures.length == 1 && pictures[0].length() > 0);
		assertTrue(toasted("save_success"));
	}

	@Test
	public void backShowsTheLoginDialogAgainAndTheBoxShowsThePassword() {
		start();
		SDKHelper.login("{\"isAutoLogin\":false}");
		Dialog login = dialog();
		tap(login, "btn_register");
		Dialog regist = dialog();
		CheckBox box = view(regist, "show_password_chk");
		TextView psw = view(regist, "edt_reg_psw");
		// Checking the box removes the password masking, and unchecking it restores the masking.
		box.setChecked(true);
		assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		box.setChecked(false);
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Back closes registration and shows the same login dialog again.
		tap(regist, "btn_back");
		assertTrue(!regist.isShowing() && login.isShowing());
	}
}
