/*
 * Robolectric tests of the app's start against a stub back end that each test seeds, for the
 * splash, the first-run guide, login, the terms screen and the update offer. Each test starts
 * screens, types and clicks, then checks the shared preferences "newverson", "update" and "login"
 * and the intents the screens start. The show and collect helpers print each screen's visible
 * texts, so running this class alone shows what each screen shows.
 */
package com.zenrimex.jinshoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: splash, first-run guide, login and the update offer. Run alone, it prints what each
 * screen shows (the README's start command).
 */
public class StartTest extends AppTest {

	/** Prints every text of a screen, in tree order. */
	static void show(Activity a) {
		// The header names the activity class, and each text after it goes on its own indented
		// line.
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + " ==");
		collect(a.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible view returns before the recursion below, so its whole subtree is left out,
		// even if children are visible.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString().trim();
			// A password field prints a fixed mask, so the typed password never reaches the
			// output; an empty password field is not masked and falls through to its hint.
			if (!s.isEmpty() && t.getTransformationMethod() instanceof PasswordTransformationMethod) {
				s = "******";
			}
			// An empty field shows its hint in brackets, so an untouched account box prints as
			// "[hint]" rather than vanishing.
			if (s.isEmpty() && t.getHint() != null) {
				s = "[" + t.getHint() + "]";
			}
			if (!s.isEmpty()) {
				// Text is trimmed and inner newlines become spaces, so "金收付\n" prints as "金收付" and
				// one view stays on one line.
				sb.append("\n  ").append(s.replace("\n", " "));
			}
		}
		if (v instanceof ViewGroup) {
			// Depth-first, children in index order, which gives tree order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void laterRunsShowTheSplashFetchTheVersionAndOpenLogin() throws Exception {
		// Setting "new" in "newverson" marks the guide as seen; the first-run test shows that
		// without it the splash leads to the guide.
		context().getSharedPreferences("newverson", Context.MODE_PRIVATE).edit().putBoolean("new", true).commit();
		backend.release(2, "1.1", "修复若干问题", "jinshoufu-1.1.apk", "0", new byte[] { 1, 2, 3 });
		IndexActivity splash = start(IndexActivity.class);
		show(splash);
		assertEquals("金收付\n", text(splash, R.id.welcome_txt_company));
		SharedPreferences update = context().getSharedPreferences("update", Context.MODE_PRIVATE);
		// The version check runs asynchronously, so the test polls until updateFlag is stored
		// before reading the name and info.
		waitFor("version.html", () -> "1".equals(update.getString("updateFlag", "")));
		assertEquals("1.1", update.getString("newVerName", ""));
		// The stored info is the plain text, although version.html sends it URL-encoded.
		assertEquals("修复若干问题", update.getString("verInfo", ""));
		next(splash, LoginActivity.class);
	}

	/**
	 * The README's start, and the first run: from the launcher through the guide, login and the terms to
	 * the main screen, printing each screen.
	 */
	@Test
	public void theAppStartsAndLogsIn() throws Exception {
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		IndexActivity splash = start(IndexActivity.class);
		Newfunction guide = follow(splash, Newfunction.class);
		show(guide);
		click(guide, R.id.newfunction_start);
		// Clicking the guide's start button sets the same flag that other tests preset by hand.
		assertTrue(context().getSharedPreferences("newverson", Context.MODE_PRIVATE).getBoolean("new", false));
		LoginActivity login = follow(guide, LoginActivity.class);
		type(login, R.id.login_account, "shop01");
		type(login, R.id.login_pwd, "pass01");
		show(login);
		click(login, R.id.login_bt);
		MainActivity main = next(login, MainActivity.class);
		AgreementActivity terms = follow(main, AgreementActivity.class);
		show(terms);
		((CheckBox) terms.findViewById(R.id.agreement_cbox)).setChecked(true);
		click(terms, R.id.agreement_next_step);
		MainActivity shown = follow(terms, MainActivity.class);
		// The merchant's name comes from the back end after the screen appears, hence the wait
		// instead of an immediate assertion.
		waitFor("the merchant's name", () -> text(shown, R.id.tv_name).equals("商户名称：金收付便利店"));
		show(shown);
	}

	@Test
	public void logsInAndRemembersTheAccount() throws Exception {
		int id = backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account, "shop01");
		type(login, R.id.login_pwd, "pass01");
		click(login, R.id.login_bt);
		// Peeking leaves the intent queued, so the next line can still take it and check its
		// target.
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences sp = context().getSharedPreferences("login", Context.MODE_PRIVATE);
		// Login stores the numeric id returned by addUser as a string.
		assertEquals(String.valueOf(id), sp.getString("M_ID", ""));
		assertEquals("13800000001", sp.getString("M_tel", ""));
		assertEquals("1", sp.getString("M_State", ""));
		assertEquals("shop01", sp.getString("user", ""));
		// A fresh login screen comes up prefilled with the remembered account.
		assertEquals("shop01", text(start(LoginActivity.class), R.id.login_account));
	}

	@Test
	public void refusesWrongPasswordAndEmptyFieldsAndForgetsAccountWhenNotRemembered() throws Exception {
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		LoginActivity login = start(LoginActivity.class);
		// The checks run in order: empty account, then empty password, then the back end's
		// refusal, each with its own toast.
		click(login, R.id.login_bt);
		waitForToast("请输入账号");
		type(login, R.id.login_account, "shop01");
		click(login, R.id.login_bt);
		waitForToast("请输入密码");
		type(login, R.id.login_pwd, "wrong");
		click(login, R.id.login_bt);
		waitForToast("用户名或密码错误，或账户已冻结");
		// A refused login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		((CheckBox) login.findViewById(R.id.remind_account)).setChecked(false);
		type(login, R.id.login_pwd, "pass01");
		click(login, R.id.login_bt);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The user name is stored even when not remembered; the checkbox only decides whether a
		// new login screen is prefilled, as the empty field below shows.
		assertEquals("shop01", context().getSharedPreferences("login", Context.MODE_PRIVATE).getString("user", ""));
		assertEquals("", text(start(LoginActivity.class), R.id.login_account));
	}

	@Test
	public void offersTheNewVersionAndHandsTheDownloadToTheInstaller() throws Exception {
		byte[] apk = "new version bytes".getBytes("UTF-8");
		backend.release(5, "2.0", "新增扫码收款", "jinshoufu-2.0.apk", "1", apk);
		SharedPreferences update = context().getSharedPreferences("update", Context.MODE_PRIVATE);
		update.edit().putBoolean("x", true).commit();
		context().getSharedPreferences("newverson", Context.MODE_PRIVATE).edit().putBoolean("new", true).commit();
		start(IndexActivity.class);
		waitFor("version.html", () -> "1".equals(update.getString("updateFlag", "")));

		LoginActivity login = start(LoginActivity.class);
		// Opening login after the check stores updateFlag shows the update dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// With mustUpdate "1", the negative button is hidden, so the offer cannot be declined.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the installer", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri file = install.getData();
		assertTrue(file.getPath().endsWith("jinshoufu-2.0.apk"));
		// The downloaded file holds exactly the release's bytes, so the installer gets the APK
		// from the update host.
		assertEquals("new version bytes", new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void noUpdateWhenTheServerHasNoNewerVersion() throws Exception {
		SharedPreferences update = context().getSharedPreferences("update", Context.MODE_PRIVATE);
		// updateFlag is preset so the test can see the check remove it: with no newer release, the
		// check empties the whole "update" file and login shows no dialog.
		update.edit().putString("updateFlag", "1").commit();
		context().getSharedPreferences("newverson", Context.MODE_PRIVATE).edit().putBoolean("new", true).commit();
		start(IndexActivity.class);
		waitFor("version.html", () -> update.getAll().isEmpty());
		start(LoginActivity.class);
		assertNull(ShadowDialog.getLatestDialog());

		// With no release, version.html answers "[]", which also empties the file.
		backend.exec("DELETE FROM releases");
		update.edit().putString("updateFlag", "1").commit();
		start(IndexActivity.class);
		waitFor("an empty version.html", () -> update.getAll().isEmpty());
	}

	@Test
	public void servicePhoneStartsACall() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tel);
		Intent call = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number dialed is the text shown on the tel view.
		assertEquals("tel:" + text(login, R.id.tel), call.getDataString());
	}
}
