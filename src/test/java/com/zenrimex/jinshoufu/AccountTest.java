/*
 * Drives the account screens end to end and checks both what they show and what the backend
 * stores. Helpers type into screens, request SMS codes and log in, and the login helper returns
 * the M_State value the login screen saves. That lets each test check the account's state after a
 * flow: 4 after quick sign-up, 3 after full registration, 1 once approved. Refusal tests fix bad
 * inputs one at a time, so the order of their toasts also pins the order of the screens' checks.
 */
package com.zenrimex.jinshoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, merchant registration, passwords, the account centre and the service terms. */
public class AccountTest extends AppTest {

	/** Types the phone, asks the screen for an SMS code and enters the code the gateway sent. */
	private void enterSmsCode(Activity a, String tel) {
		// The code is the one the backend sent to this number; refusal tests later read it back
		// from the field to build a wrong one.
		type(a, R.id.reg_edtxt_phone_num, tel);
		type(a, R.id.reg_edtxt_authcode, smsCode(a, tel));
	}

	/** Logs in on the login screen; returns the account's state the login screen kept. */
	private String logIn(String username, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account, username);
		type(login, R.id.login_pwd, password);
		click(login, R.id.login_bt);
		// Peek first so the wait does not consume the started intent; the assert below then takes
		// it.
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The state is read from the login preferences, not from the backend, so it shows what the
		// app itself stored.
		return context().getSharedPreferences("login", Context.MODE_PRIVATE).getString("M_State", "");
	}

	/**
	 * Sign-up reached from the login button: the SMS carries the sign-up wording, submitting
	 * closes the form, the phone is stored with the user, and the new account logs in with state
	 * 4.
	 */
	@Test
	public void quickSignUpWithTheSmsCodeThenLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.reg_bt);
		SimpleReg reg = follow(login, SimpleReg.class);
		type(reg, R.id.username, "newshop");
		type(reg, R.id.logpwd, "pw1234");
		type(reg, R.id.relogpwd, "pw1234");
		enterSmsCode(reg, "13900000011");
		assertTrue(backend.lastSms("13900000011").contains("注册验证码"));
		click(reg, R.id.reg_btn_reg);
		waitForToast("注册信息已提交");
		assertTrue(reg.isFinishing());
		Map<String, Object> u = backend.user("newshop");
		assertEquals("13900000011", u.get("M_TEL"));
		assertEquals("4", logIn("newshop", "pw1234"));
	}

	/**
	 * One form, fixed one fault at a time: unequal passwords are reported even with a taken name,
	 * a wrong code before the taken name, and a changed phone makes the earlier code wrong again.
	 */
	@Test
	public void quickSignUpRefusesWrongCodeUnequalPasswordsATakenNameAndAnEditedPhone() throws Exception {
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		SimpleReg reg = start(SimpleReg.class);
		type(reg, R.id.username, "shop01");
		type(reg, R.id.logpwd, "pw1234");
		type(reg, R.id.relogpwd, "pw12345");
		enterSmsCode(reg, "13900000011");
		click(reg, R.id.reg_btn_reg);
		waitForToast("两次密码不一致，请重新输入");
		type(reg, R.id.relogpwd, "pw1234");
		String code = text(reg, R.id.reg_edtxt_authcode);
		// Always differs from the real code: 0000 becomes 1111, anything else becomes 0000.
		type(reg, R.id.reg_edtxt_authcode, code.equals("0000") ? "1111" : "0000");
		click(reg, R.id.reg_btn_reg);
		waitForToast("验证码错误");
		type(reg, R.id.reg_edtxt_authcode, code);
		click(reg, R.id.reg_btn_reg);
		waitForToast("用户名已存在");
		// The code was issued for the number ending 011, so it no longer matches the edited number
		// ending 012.
		type(reg, R.id.reg_edtxt_phone_num, "13900000012");
		click(reg, R.id.reg_btn_reg);
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing());
	}

	/** Step 1 of the registration, all but the SMS code. */
	private void fillStep1(RegStep1 step1, String keyID, String keyPwd, String username) {
		// The login password is fixed here as reg123, which the registration test later logs in
		// with.
		type(step1, R.id.CardNumber, keyID);
		type(step1, R.id.CardPass, keyPwd);
		type(step1, R.id.UserName, username);
		type(step1, R.id.UserPwd, "reg123");
		type(step1, R.id.Name, "金收付五金店");
		type(step1, R.id.regQQ, "10001");
		type(step1, R.id.reg_edtxt_icard_num, "330102199001011234");
	}

	private void fillStep2(RegStep2 step2, String zhanghao, String again) {
		((Spinner) step2.findViewById(R.id.Bank)).setSelection(2);
		type(step2, R.id.BankProvince, "浙江");
		type(step2, R.id.BankCity, "杭州");
		type(step2, R.id.BankFenhang, "西湖支行");
		type(step2, R.id.BankHuming, "林江");
		type(step2, R.id.BankZhanghao, zhanghao);
		// The account and its repeat are compared on submit; passing two different numbers
		// triggers the mismatch toast.
		type(step2, R.id.BankZhanghao2, again);
	}

	@Test
	public void fullRegistrationWithCardBankAccountAndFourPhotos() throws Exception {
		cameraReady();
		// Marks the terms as agreed so MainActivity opens normally instead of finishing into the
		// terms screen.
		context().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_reg);
		RegStep1 step1 = follow(main, RegStep1.class);
		fillStep1(step1, "JSF20160001", "826153", "fullshop");
		enterSmsCode(step1, "13900000022");
		click(step1, R.id.reg_btn_reg1);
		RegStep2 step2 = next(step1, RegStep2.class);
		fillStep2(step2, "6228480011223344556", "6228480011223344556");
		click(step2, R.id.reg_btn_reg2);
		RegStep3 step3 = next(step2, RegStep3.class);
		// Submitting with no photos is refused, starting with the front of the ID card.
		click(step3, R.id.reg_btn_reg3);
		waitForToast("请拍摄身份证正面照片");
		takePhoto(step3, R.id.imageView1);
		takePhoto(step3, R.id.imageView2);
		takePhoto(step3, R.id.imageView3);
		takePhoto(step3, R.id.imageView4);
		// the name was taken since step 1: refused, and the button is there to try again
		backend.addUser("fullshop", "pass02", "13800000002", "1", "别家小店");
		click(step3, R.id.reg_btn_reg3);
		waitForToast("用户名已存在");
		assertTrue(step3.findViewById(R.id.reg_btn_reg3).isEnabled());
		// Removing the competing user lets the same step 3 screen submit again without refilling
		// anything.
		backend.exec("DELETE FROM users WHERE M_username = ?", "fullshop");
		click(step3, R.id.reg_btn_reg3);
		// Success is signalled by the button's own text, not by a new screen.
		waitFor("the registration", () -> "注册成功".equals(text(step3, R.id.reg_btn_reg3)));

		Map<String, Object> u = backend.user("fullshop");
		// State 3 holds until approve below, after which the login reports 1.
		assertEquals("3", u.get("M_STATE"));
		assertEquals("金收付五金店", u.get("M_NAME"));
		List<Map<String, Object>> pics = backend.rows("SELECT pic FROM pics WHERE M_ID = ?", u.get("M_ID"));
		assertEquals(4, pics.size());
		// Photos are looked up on the upload host of RegStep3.SERVICE_URL; each must begin with
		// the JPEG start marker FF D8.
		String host = Uri.parse(RegStep3.SERVICE_URL).getHost();
		for (Map<String, Object> row : pics) {
			String pic = (String) row.get("PIC");
			byte[] jpeg = backend.uploaded(host, pic);
			assertNotNull(pic, jpeg);
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
		}
		assertEquals("3", logIn("fullshop", "reg123"));

		// A second registration with the same activation card and password is refused at step 1
		// and opens nothing.
		click(main, R.id.main_reg);
		RegStep1 again = follow(main, RegStep1.class);
		fillStep1(again, "JSF20160001", "826153", "othershop");
		enterSmsCode(again, "13900000033");
		click(again, R.id.reg_btn_reg1);
		waitForToast("激活卡已被使用");
		assertNull(shadowOf(again).getNextStartedActivity());

		// approved, the merchant finds in the hub the bank card and the data it registered
		backend.approve("fullshop");
		assertEquals("1", logIn("fullshop", "reg123"));
		MainActivity approved = start(MainActivity.class);
		// The bank screen fills in asynchronously, so the test waits for the account text before
		// comparing.
		click(approved, R.id.ly_bank);
		BankInfo bank = follow(approved, BankInfo.class);
		waitFor("the bank card", () -> !text(bank, R.id.tv_bank_account).isEmpty());
		assertEquals("中国农业银行", text(bank, R.id.tv_bank_name));
		assertEquals("林江", text(bank, R.id.tv_bank_user_name));
		assertEquals("6228480011223344556", text(bank, R.id.tv_bank_account));
		// Data given during registration counts as complete, so the hub's complete-data entry only
		// shows a toast.
		click(approved, R.id.wanshan);
		waitForToast("资料已完善");
		CompleteInfo info = start(CompleteInfo.class);
		assertDataComplete(info);
	}

	@Test
	public void registrationRefusesWrongCodeBadCardTakenNameEditedPhoneAndBadBankAccount() throws Exception {
		// The existing shop01 makes the name check fail once the code and the card pass.
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		RegStep1 step1 = start(RegStep1.class);
		fillStep1(step1, "JSF20160002", "000000", "shop01");
		enterSmsCode(step1, "13900000022");
		String code = text(step1, R.id.reg_edtxt_authcode);
		type(step1, R.id.reg_edtxt_authcode, code.equals("0000") ? "1111" : "0000");
		// Order seen at step 1: code, then card number and password, then user name; editing the
		// phone afterwards makes the code wrong again.
		click(step1, R.id.reg_btn_reg1);
		waitForToast("验证码错误，请重新输入");
		type(step1, R.id.reg_edtxt_authcode, code);
		click(step1, R.id.reg_btn_reg1);
		waitForToast("激活卡号或密码错误");
		// Only the card password changes; with this one the card check passes and the name check
		// is reached.
		type(step1, R.id.CardPass, "390724");
		click(step1, R.id.reg_btn_reg1);
		waitForToast("用户名已存在");
		type(step1, R.id.reg_edtxt_phone_num, "13900000023");
		click(step1, R.id.reg_btn_reg1);
		waitForToast("验证码错误，请重新输入");
		assertNull(shadowOf(step1).getNextStartedActivity());

		// Records the account number as already used by user id 1, so step 2's duplicate check
		// fires.
		backend.exec("INSERT INTO banks(M_ID, zhanghao) VALUES(?, ?)", 1, "6222020200001234567");
		RegStep2 step2 = start(RegStep2.class);
		// Starts with unequal account numbers and, below, the prompt bank selected, so each submit
		// clears one fault.
		fillStep2(step2, "6222020200001234567", "6222020200007654321");
		((Spinner) step2.findViewById(R.id.Bank)).setSelection(0);
		click(step2, R.id.reg_btn_reg2);
		waitForToast("请选择开户行名称");
		((Spinner) step2.findViewById(R.id.Bank)).setSelection(1);
		click(step2, R.id.reg_btn_reg2);
		waitForToast("重复银行账号和银行账号不一致，请检查");
		type(step2, R.id.BankZhanghao2, "6222020200001234567");
		click(step2, R.id.reg_btn_reg2);
		// Now matching and with a bank chosen, the number is refused as already registered, and
		// step 2 still opens nothing.
		waitForToast("该银行账号已被注册");
		assertNull(shadowOf(step2).getNextStartedActivity());
	}

	@Test
	public void recoversTheLoginPasswordByPhoneAndSmsCode() throws Exception {
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.find_pwd_text);
		ReLoginPwd forgot = follow(login, ReLoginPwd.class);
		enterSmsCode(forgot, "13800000001");
		// The recovery SMS uses different wording from the sign-up one checked earlier.
		assertTrue(backend.lastSms("13800000001").contains("找回密码"));
		click(forgot, R.id.reg_btn_reg1);
		NewLoginPwd newPwd = follow(forgot, NewLoginPwd.class);
		type(newPwd, R.id.reg_edtxt_username, "shop01");
		type(newPwd, R.id.reg_edtxt_newpwd, "new888");
		type(newPwd, R.id.reg_edtxt_repwd, "new888");
		click(newPwd, R.id.reg_btn_reg2);
		waitForToast("密码修改成功");
		// Saving returns to the login screen, where state 1 shows the account untouched apart from
		// its password.
		follow(newPwd, LoginActivity.class);
		assertEquals("1", logIn("shop01", "new888"));
	}

	@Test
	public void passwordRecoveryRefusesWrongCodeUnequalOrEmptyPasswordsAndAnotherPhone() throws Exception {
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		ReLoginPwd forgot = start(ReLoginPwd.class);
		// The code goes to a number other than the account's, so only the final user-name check
		// can refuse it.
		enterSmsCode(forgot, "13800000099");
		String code = text(forgot, R.id.reg_edtxt_authcode);
		type(forgot, R.id.reg_edtxt_authcode, code.equals("0000") ? "1111" : "0000");
		click(forgot, R.id.reg_btn_reg1);
		waitForToast("验证码错误");
		assertNull(shadowOf(forgot).getNextStartedActivity());
		type(forgot, R.id.reg_edtxt_authcode, code);
		click(forgot, R.id.reg_btn_reg1);
		NewLoginPwd newPwd = follow(forgot, NewLoginPwd.class);
		type(newPwd, R.id.reg_edtxt_username, "shop01");
		type(newPwd, R.id.reg_edtxt_newpwd, "new888");
		type(newPwd, R.id.reg_edtxt_repwd, "new889");
		click(newPwd, R.id.reg_btn_reg2);
		waitForToast("密码不一致，请重新输入");
		// Emptying both fields makes them equal, so this reaches the empty-password check.
		type(newPwd, R.id.reg_edtxt_newpwd, "");
		type(newPwd, R.id.reg_edtxt_repwd, "");
		click(newPwd, R.id.reg_btn_reg2);
		waitForToast("请输入新密码");
		type(newPwd, R.id.reg_edtxt_newpwd, "new888");
		type(newPwd, R.id.reg_edtxt_repwd, "new888");
		click(newPwd, R.id.reg_btn_reg2);
		waitForToast("用户名与手机号不符");
		// After every refusal the stored password is still the one the user was added with.
		assertEquals("pass01", backend.user("shop01").get("M_PASSWORD"));
	}

	@Test
	public void accountCentreShowsTheAccountAndExitsToLogin() throws Exception {
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		// Level and superior agent are set in the users table so the centre has every field to
		// show.
		backend.exec("UPDATE users SET M_level = ?, M_shangji = ? WHERE M_username = ?", "VIP商户", "杭州代理", "shop01");
		signedIn("shop01");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rl_person);
		UserCenterActivity centre = follow(main, UserCenterActivity.class);
		waitFor("the account", () -> text(centre, R.id.user_contact).equals("商户名称：金收付便利店"));
		assertEquals("用户账号：shop01", text(centre, R.id.user_pos));
		assertEquals("商户类别：VIP商户", text(centre, R.id.user_post_name));
		assertEquals("上级代理：杭州代理", text(centre, R.id.user_pos_address));
		click(centre, R.id.exit);
		follow(centre, LoginActivity.class);
		assertTrue(centre.isFinishing());

		// the back end no longer knows the account: the centre still names the one logged in
		backend.exec("DELETE FROM users WHERE M_username = ?", "shop01");
		UserCenterActivity closed = start(UserCenterActivity.class);
		// Taken right after start so the wait watches the dialog of this screen's user-info load.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("getUserInfo", () -> !loading.isShowing());
		assertEquals("用户账号：shop01", text(closed, R.id.user_pos));
		// Only the fields filled from the backend stay blank.
		assertEquals("", text(closed, R.id.user_contact));
	}

	@Test
	public void changesTheLoginPasswordFromTheAccountCentre() throws Exception {
		backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		signedIn("shop01");
		UserCenterActivity centre = start(UserCenterActivity.class);
		click(centre, R.id.update_pwd_layout);
		ChangePwdActivity change = follow(centre, ChangePwdActivity.class);
		// The new passwords must match before the old one is checked with the backend.
		type(change, R.id.input_old_pwd, "wrong");
		type(change, R.id.input_new_pwd, "new777");
		type(change, R.id.input_again_new_pwd, "new778");
		click(change, R.id.com_update_pwd);
		waitForToast("密码和确认密码不一致");
		type(change, R.id.input_again_new_pwd, "new777");
		click(change, R.id.com_update_pwd);
		waitForToast("原密码错误");
		type(change, R.id.input_old_pwd, "pass01");
		click(change, R.id.com_update_pwd);
		waitForToast("修改成功，请重新登录");
		follow(change, LoginActivity.class);
		// The new password logs in, and the state is still 1.
		assertEquals("1", logIn("shop01", "new777"));
	}

	@Test
	public void serviceTermsShowUntilAgreed() {
		MainActivity main = start(MainActivity.class);
		// Without the agreement flag MainActivity finishes at once and opens the terms.
		assertTrue(main.isFinishing());
		AgreementActivity terms = follow(main, AgreementActivity.class);
		assertEquals("服务条款", text(terms, R.id.home_head_title));
		click(terms, R.id.agreement_next_step);
		waitForToast("请同意本服务条款");
		assertNull(shadowOf(terms).getNextStartedActivity());
		((CheckBox) terms.findViewById(R.id.agreement_cbox)).setChecked(true);
		// Once the box is ticked, the next step opens MainActivity, which this time stays open and
		// starts nothing further.
		click(terms, R.id.agreement_next_step);
		MainActivity shown = follow(terms, MainActivity.class);
		assertFalse(shown.isFinishing());
		assertNull(shadowOf(shown).getNextStartedActivity());
		assertTrue(context().getSharedPreferences("agreement", Context.MODE_PRIVATE).getBoolean("agree", false));
	}
}
