package com.zenrenia.cml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import xgame.help.SDKHelper;

public class LoginTest extends PlatformTestBase {

	/** Opens the registration dialog from the login dialog, as a user would. */
	private Dialog openRegistration() {
		SDKHelper.login("{\"isAutoLogin\":false}");
		tap(dialog(), "btn_register");
		return dialog();
	}

	private void fill(Dialog regist, String name, String password, String email) {
		type(regist, "edt_reg_username", name);
		type(regist, "edt_reg_psw", password);
		type(regist, "edt_email", email);
	}

	private void register(String name, String password) throws Exception {
		Dialog regist = openRegistration();
		fill(regist, name, password, name + "@example.com");
		tap(regist, "btn_regist");
		waitFor(() -> !regist.isShowing());
	}

	private static int successes() {
		return lua().split("__G__onloginSDKSuccess", -1).length - 1;
	}

	/** The Uid of the last login that reached Lua. */
	private static String uid() {
		Matcher m = Pattern.compile("(?s).*__G__onloginSDKSuccess \\{\"sdkUid\":\"(\\w+)\"\\}").matcher(lua());
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void loginBeforeInitTellsLuaAndWithoutTheFlagDoesNothing() throws Exception {
		start();
		int dialogs = ShadowDialog.getShownDialogs().size();
		SDKHelper.login("{}");
		Field initsdk = SDKHelper.class.getDeclaredField("_initsdk");
		initsdk.setAccessible(true);
		initsdk.set(null, false);
		try {
			SDKHelper.login("{\"isAutoLogin\":false}");
		} finally {
			initsdk.set(null, true);
		}
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals("__G__initFailJHTip \n", lua());
	}

	@Test
	public void loginThroughTheDialogReportsTheUidOrTheRefusal() throws Exception {
		start();
		register("bob", "pw1234");
		String uid = uid();
		SDKHelper.login("{\"isAutoLogin\":false}");
		Dialog login = dialog();
		assertEquals("bob", text(login, "edt_username"));
		type(login, "edt_psw", "wrong");
		tap(login, "btn_login");
		waitFor(() -> lua().contains("__G__onloginSDKFailed {\"reason\":\"wrong username or password\"}"));
		assertTrue(toasted("login_failed"));
		assertTrue(login.isShowing());
		type(login, "edt_psw", "pw1234");
		tap(login, "btn_login");
		waitFor(() -> successes() == 2);
		assertEquals(uid, uid());
		assertFalse(login.isShowing());
	}

	@Test
	public void autoLoginUsesTheSavedAccountOnlyWhenAsked() throws Exception {
		start();
		register("carol", "pw1234");
		SDKHelper.login("{\"isAutoLogin\":false}");
		tap(dialog(), "btn_login");
		waitFor(() -> successes() == 2);
		SDKHelper.login("{\"isAutoLogin\":true}");
		waitFor(() -> successes() == 3);
		SDKHelper.login("{\"isAutoLogin\":false}");
		Thread.sleep(300);
		waitFor(() -> dialog().isShowing());
		assertEquals("carol", text(dialog(), "edt_username"));
		assertEquals(3, successes());
	}

	@Test
	public void registrationReportsTheNewUidAsALogin() throws Exception {
		start();
		register("alice", "secret1");
		assertTrue(toasted("successful_registration"));
		assertEquals(1, successes());
		String event = ShadowLog.getLogsForTag("AdTracker").get(0).msg;
		assertTrue(event, event.contains("uid=" + uid()) && event.contains("channel=Zalbezo"));
		assertEquals("alice@example.com", server.lastForm.get("register").get("Email"));
	}

	@Test
	public void registrationChecksItsFieldsAndTellsEachRefusal() throws Exception {
		start();
		register("dave", "pw1234");
		Dialog regist = openRegistration();
		Map<String, String> before = server.lastForm.get("register");
		fill(regist, "", "pw1234", "");
		tap(regist, "btn_regist");
		assertTrue(toasted("content_can_not_be_empty"));
		fill(regist, "erin", "pw1234", "erin@");
		tap(regist, "btn_regist");
		assertTrue(toasted("email_is_error"));
		fill(regist, "erin", "pw1234", "");
		tap(regist, "btn_regist");
		tap(dialog(), "btn_cancel");
		Thread.sleep(300);
		assertSame(before, server.lastForm.get("register"));

		fill(regist, "dave", "pw1234", "dave@example.com");
		tap(regist, "btn_regist");
		waitFor(() -> toasted("username_verification_failure"));
		ZalbeZoUtil.getInstance().REGURL = "http://localhost:1/register";
		fill(regist, "erin", "pw1234", "erin@example.com");
		tap(regist, "btn_regist");
		waitFor(() -> toasted("network_error"));
		assertTrue(regist.isShowing());

		ZalbeZoUtil.getInstance().REGURL = "http://localhost:" + PORT + "/register";
		fill(regist, "erin", "pw1234", "");
		tap(regist, "btn_regist");
		tap(dialog(), "btn_positive");
		waitFor(() -> successes() == 2);
		assertEquals("", server.lastForm.get("register").get("Email"));
	}

	@Test
	public void quickRegistrationFillsTheAccountAndSavesItsPicture() throws Exception {
		start();
		Dialog regist = openRegistration();
		tap(regist, "btn_registfast");
		assertTrue(text(regist, "edt_reg_username").matches("\\d{10}"));
		assertTrue(text(regist, "edt_reg_psw").matches("\\d{6}"));
		tap(dialog(), "btn_positive");
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].length() > 0);
		assertTrue(toasted("save_success"));
	}

	@Test
	public void backShowsTheLoginDialogAgainAndTheBoxMasksThePassword() {
		start();
		SDKHelper.login("{\"isAutoLogin\":false}");
		Dialog login = dialog();
		tap(login, "btn_register");
		Dialog regist = dialog();
		CheckBox box = view(regist, "show_password_chk");
		TextView psw = view(regist, "edt_reg_psw");
		assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		box.setChecked(true);
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		box.setChecked(false);
		assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertFalse(login.isShowing());
		tap(regist, "btn_back");
		assertFalse(regist.isShowing());
		assertTrue(login.isShowing());
	}
}
