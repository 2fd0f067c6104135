/*
 * Tests the main screen and the hub screens reached from it, against the back end. Most tests call
 * main, which creates a user with a given M_State, signs in and starts MainActivity. opened clicks
 * a view, waits, and consumes the intent that click started, so consecutive calls on one screen
 * each see only their own screen. The tests cover the entry points, pending and incomplete
 * accounts, completing the data with four photos, the bank card, web pages, notices, feedback,
 * about and update. Results are checked both in the login preferences and in back-end rows.
 */
package com.zenrimex.jinshoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.jinshoufu.about.AboutMeActivity;
import com.zenrimex.jinshoufu.about.HelpActivity;
import com.zenrimex.jinshoufu.about.NewsList;
import com.zenrimex.jinshoufu.about.NewsShow;
import com.zenrimex.jinshoufu.about.UserAdviceActivity;
import com.zenrimex.jinshoufu.code.Code;
import com.zenrimex.jinshoufu.convenient.Credit;
import com.zenrimex.jinshoufu.pay.ChannelActivity;
import com.zenrimex.jinshoufu.pay.CheckPhone;
import com.zenrimex.jinshoufu.pay.PayListActivity;
import com.zenrimex.jinshoufu.pay.SettleActivity;
import com.zenrimex.jinshoufu.pay.SettleListActivity;
import com.zenrimex.jinshoufu.pay.Statements;
import com.zenrimex.jinshoufu.pay.Transfer;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the "me" hub: complete your data, bank card, web pages, notices, feedback, about, update. */
public class HubTest extends AppTest {

	/** Clicks a view and returns the class of the screen it opened (waiting for the back end if it asks it first). */
	private String opened(Activity from, int id) {
		// The intent is only peeked while waiting and then taken with getNextStartedActivity,
		// which removes it.
		click(from, id);
		waitFor("a screen opened by " + from.getResources().getResourceEntryName(id),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private MainActivity main(String user, String state) throws Exception {
		// The state string sets what the screens allow: in these tests "1" opens every row, "3" is
		// pending review and "4" still has incomplete data.
		backend.addUser(user, "pass01", "13800000001", state, "金收付便利店");
		signedIn(user);
		return start(MainActivity.class);
	}

	private String state() {
		// Gives an empty string when nothing is stored.
		return context().getSharedPreferences("login", Context.MODE_PRIVATE).getString("M_State", "");
	}

	private String url(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	/** Whether the whole view shows on the screen. */
	private boolean onScreen(View v) {
		Rect r = new Rect();
		// True only when the whole height is visible: a 48-pixel row of which 20 pixels show
		// returns false.
		return v.getGlobalVisibleRect(r) && r.height() == v.getHeight();
	}

	/**
	 * The fixed 360 by 640 dp screen puts the hub's last rows below the visible area at first.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void mainScreenShowsTheMerchantAndOpensEveryEntryAndRow() throws Exception {
		// A balance of 1234.5 must be shown with two decimals, as "1234.50元".
		backend.credit(backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店"), "收款", new BigDecimal("1234.5"));
		signedIn("shop01");
		MainActivity main = start(MainActivity.class);
		waitFor("the merchant's data", () -> text(main, R.id.tv_yue).equals("1234.50元"));
		assertEquals("商户名称：金收付便利店", text(main, R.id.tv_name));
		assertEquals("登录名称：shop01", text(main, R.id.tv_admin));

		// Pairs of a view id and the screen class its click must open; two entries both lead to
		// Statements.
		Object[][] screens = { { R.id.main_code, Code.class }, { R.id.main_channel, ChannelActivity.class },
				{ R.id.main_transfer, Transfer.class }, { R.id.main_reg, RegStep1.class }, { R.id.ly_yue, Statements.class },
				{ R.id.rl_person, UserCenterActivity.class }, { R.id.wanshan, CompleteInfo.class },
				{ R.id.licai, Financial.class }, { R.id.paylist, PayListActivity.class },
				{ R.id.settlelist, SettleListActivity.class }, { R.id.tixian, SettleActivity.class },
				{ R.id.query, Statements.class }, { R.id.changepwd, ChangePwdActivity.class } };
		for (Object[] s : screens) {
			assertEquals(((Class<?>) s[1]).getName(), opened(main, (Integer) s[0]));
		}

		// on a phone the last rows lie below the screen's edge until the user scrolls the hub
		View forget = main.findViewById(R.id.forgetpaypwd);
		assertFalse(onScreen(forget));
		// The row's grandparent is the hub's ScrollView.
		ScrollView hub = (ScrollView) ((View) forget.getParent()).getParent();
		// Scrolling by the whole content height takes the view to its bottom.
		hub.scrollTo(0, hub.getChildAt(0).getHeight());
		// Idling lets the scroll apply before visibility is measured.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onScreen(forget));
		assertTrue(onScreen(main.findViewById(R.id.changepaypwd)));
		assertEquals(CheckPhone.class.getName(), opened(main, R.id.forgetpaypwd));

		// changing the payment password: without one, the code offers to set it first
		click(main, R.id.changepaypwd);
		// Without a payment password, the click shows an offer dialog instead of starting a
		// screen.
		waitFor("the offer to set a payment password", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未设置支付密码，请先设置支付密码", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CheckPhone.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Accepting the offer stores "set" in SET_OR_RE before CheckPhone opens; once the back end
		// holds a password, the same row stores "re".
		assertEquals("set", context().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE).getString("set_or_re", ""));
		backend.update("UPDATE users SET M_payPwd = '123456' WHERE M_username = 'shop01'");
		assertEquals(CheckPhone.class.getName(), opened(main, R.id.changepaypwd));
		assertEquals("re", context().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE).getString("set_or_re", ""));
	}

	@Test
	public void pendingAccountWaitsAndIncompleteAccountIsAskedToCompleteItsData() throws Exception {
		// Pending state "3": both rows answer with the same toast and start nothing, and exactly
		// two toasts appear.
		MainActivity pending = main("shop03", "3");
		click(pending, R.id.licai);
		assertEquals("账户待审核，请稍后重试", ShadowToast.getTextOfLatestToast());
		click(pending, R.id.wanshan);
		assertEquals("账户待审核，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(pending).getNextStartedActivity());

		MainActivity incomplete = main("shop04", "4");
		click(incomplete, R.id.paylist);
		// Incomplete state "4": the dialog appears at once, with no wait, and nothing starts until
		// its positive button is pressed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请完善资料", shadowOf(ask).getMessage().toString());
		assertNull(shadowOf(incomplete).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button leads to CompleteInfo.
		assertEquals(CompleteInfo.class.getName(), shadowOf(incomplete).getNextStartedActivity().getComponent().getClassName());
	}

	/** Plays the camera app for one photo, then uploads it. */
	private void photo(Renzheng r, int image, int submit, String done) throws Exception {
		// Takes one photo, submits it and waits for that photo's confirmation toast.
		takePhoto(r, image);
		click(r, submit);
		waitForToast(done);
	}

	private <T extends Activity> T step(CompleteInfo info, int id, Class<T> cls) {
		// The click is followed by a wait, because CompleteInfo may ask the back end before it
		// opens a form.
		click(info, id);
		return next(info, cls);
	}

	@Test
	public void completedDataMakesTheAccountPendingAndApprovalOpensTheRows() throws Exception {
		// The mounted storage and media provider must be in place before Renzheng takes photos.
		cameraReady();
		MainActivity main = main("shop04", "4");
		// The id is kept as a string for queries that cast M_ID to VARCHAR.
		String id = String.valueOf(backend.user("shop04").get("M_ID"));
		click(main, R.id.wanshan);
		CompleteInfo info = next(main, CompleteInfo.class);

		CompletePerson person = step(info, R.id.person_info, CompletePerson.class);
		type(person, R.id.CardNumber, "JH20160001");
		type(person, R.id.CardPass, "836512");
		type(person, R.id.Name, "金收付便利店");
		type(person, R.id.regQQ, "12345678");
		type(person, R.id.reg_edtxt_icard_num, "110101199001011234");
		click(person, R.id.reg_btn_reg);
		waitForToast("信息提交成功");
		assertTrue(person.isFinishing());
		// The ID card number entered is stored as the user's M_CARD.
		assertEquals("110101199001011234", backend.user("shop04").get("M_CARD"));

		BindAccount bind = step(info, R.id.bind_account, BindAccount.class);
		((Spinner) bind.findViewById(R.id.Bank)).setSelection(1);
		type(bind, R.id.BankProvince, "北京");
		type(bind, R.id.BankCity, "北京");
		type(bind, R.id.BankFenhang, "海淀支行");
		type(bind, R.id.BankHuming, "张三");
		type(bind, R.id.BankZhanghao, "6217000010001234567");
		type(bind, R.id.BankZhanghao2, "6217000010001234567");
		click(bind, R.id.reg_btn_reg);
		waitForToast("信息提交成功");
		// Spinner position 1 is stored as the bank name, and the state is still "4" after two of
		// the three parts.
		assertEquals("中国建设银行", backend.row("SELECT bank FROM banks WHERE CAST(M_ID AS VARCHAR) = ?", id).get("BANK"));
		assertEquals("4", state());

		Renzheng photos = step(info, R.id.renzheng, Renzheng.class);
		photo(photos, R.id.imageView1, R.id.submit1, "身份证正面照片提交成功");
		photo(photos, R.id.imageView2, R.id.submit2, "身份证反面照片提交成功");
		photo(photos, R.id.imageView3, R.id.submit3, "手持身份证照片提交成功");
		// Three photos are not enough: the state only changes after the fourth.
		assertEquals("4", state());
		photo(photos, R.id.imageView4, R.id.submit4, "银行卡正面照片提交成功");
		// A finished upload changes its button's text to "已上传".
		assertEquals("已上传", text(photos, R.id.submit4));
		List<Map<String, Object>> pics = backend.rows("SELECT pic FROM pics WHERE CAST(M_ID AS VARCHAR) = ?", id);
		assertEquals(4, pics.size());
		for (Map<String, Object> pic : pics) {
			// Each stored pic names an upload whose bytes must start with the JPEG start marker FF
			// D8.
			byte[] jpeg = backend.uploaded("image.photoupload.example", (String) pic.get("PIC"));
			assertTrue(jpeg != null && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
		}
		// The pending state "3" arrives asynchronously and must match on both the device and the
		// back end.
		waitFor("the account pending review", () -> state().equals("3"));
		assertEquals("3", backend.user("shop04").get("M_STATE"));
		assertDataComplete(info);

		// After approval, a fresh login reloads the state, and the rows then open their screens.
		backend.approve("shop04");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_account, "shop04");
		type(login, R.id.login_pwd, "pass01");
		click(login, R.id.login_bt);
		MainActivity approved = next(login, MainActivity.class);
		assertEquals(Financial.class.getName(), opened(approved, R.id.licai));
		click(approved, R.id.wanshan);
		// With the data complete, the same row only toasts.
		waitForToast("资料已完善");
	}

	@Test
	public void completingDataRefusesMissingOrWrongEntries() throws Exception {
		// Storage is mounted, but the media provider is not set up until the photo checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.addUser("other", "pass01", "13800000002", "4", "");
		backend.addUser("shop04", "pass01", "13800000001", "4", "");
		signedIn("shop04");
		CompletePerson person = start(CompletePerson.class);
		click(person, R.id.reg_btn_reg);
		// Empty fields are refused at once with a toast, so no wait is needed.
		assertEquals("激活卡号不能为空", ShadowToast.getTextOfLatestToast());
		type(person, R.id.CardNumber, "JH20160002");
		type(person, R.id.CardPass, "000000");
		type(person, R.id.Name, "金收付便利店");
		type(person, R.id.regQQ, "12345678");
		click(person, R.id.reg_btn_reg);
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
		type(person, R.id.reg_edtxt_icard_num, "110101199001011234");
		click(person, R.id.reg_btn_reg);
		waitForToast("激活卡号或密码错误");
		// Once the card belongs to another user, even the right password reports the card as used.
		backend.update("UPDATE cards SET M_ID = ? WHERE keyID = 'JH20160002'", backend.user("other").get("M_ID"));
		type(person, R.id.CardPass, "207341");
		click(person, R.id.reg_btn_reg);
		waitForToast("该激活卡已被使用");
		assertFalse(person.isFinishing());
		// None of the refused attempts stored a profile.
		assertNull(backend.row("SELECT * FROM profiles"));

		BindAccount bind = start(BindAccount.class);
		click(bind, R.id.reg_btn_reg);
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		((Spinner) bind.findViewById(R.id.Bank)).setSelection(3);
		for (int f : new int[] { R.id.BankProvince, R.id.BankCity, R.id.BankFenhang, R.id.BankHuming }) {
			type(bind, f, "北京");
		}
		type(bind, R.id.BankZhanghao, "6222000000000001");
		type(bind, R.id.BankZhanghao2, "6222000000000002");
		click(bind, R.id.reg_btn_reg);
		// Two different account numbers are refused, and no bank row is stored.
		assertEquals("两次银行账号不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(backend.row("SELECT * FROM banks"));

		cameraReady();
		Renzheng photos = start(Renzheng.class);
		click(photos, R.id.submit1);
		assertEquals("请拍摄身份证正面照片", ShadowToast.getTextOfLatestToast());
		assertNull(backend.row("SELECT * FROM pics"));
		ImageView first = (ImageView) photos.findViewById(R.id.imageView1);
		Drawable none = first.getDrawable();
		click(photos, R.id.imageView1);
		// A cancelled capture leaves the image's drawable exactly as it was.
		shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertSame(none, first.getDrawable());

		// With storage removed, opening Renzheng asks for storage permission.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(Renzheng.class);
		assertEquals("请打开APP对存储卡的读写权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bankCardShowsTheBoundAccount() throws Exception {
		MainActivity main = main("shop01", "1");
		click(main, R.id.ly_bank);
		// BankInfo starts at once; only the back-end answer is awaited.
		BankInfo none = follow(main, BankInfo.class);
		waitForToast("尚未绑定结算账户");
		assertEquals("", text(none, R.id.tv_bank_account));

		// A bank row is inserted directly, so the next visit must show it.
		backend.exec("INSERT INTO banks VALUES(?,?,?,?,?,?,?)", backend.user("shop01").get("M_ID"), "工商银行", "广东",
				"深圳", "南山支行", "李四", "6222020200001234");
		click(main, R.id.ly_bank);
		BankInfo bank = follow(main, BankInfo.class);
		waitFor("the bank card", () -> !text(bank, R.id.tv_bank_account).isEmpty());
		assertEquals("工商银行", text(bank, R.id.tv_bank_name));
		assertEquals("李四", text(bank, R.id.tv_bank_user_name));
		assertEquals("6222020200001234", text(bank, R.id.tv_bank_account));
	}

	@Test
	public void webPagesLoadTheirUrlsAndHelpAnswersFold() throws Exception {
		MainActivity main = main("shop01", "1");
		String id = String.valueOf(backend.user("shop01").get("M_ID"));
		click(main, R.id.main_shop);
		// Each page's URL ends with the merchant id as m, except the help page.
		assertEquals("http://mall.app-host.example/wap/?m=" + id, url(follow(main, LoadWeb.class), R.id.wv_loadweb));
		click(main, R.id.main_myshop);
		assertEquals("http://mall.app-host.example/wap/tmpl/seller/store.html?m=" + id,
				url(follow(main, LoadWeb.class), R.id.wv_loadweb));
		click(main, R.id.bianmin);
		assertEquals("http://update.app-host.example/mclient/more.aspx?m=" + id, url(follow(main, LoadWeb.class), R.id.wv_loadweb));
		click(main, R.id.help);
		assertEquals("http://m.app-host.example/mclient/help.aspx?", url(follow(main, LoadWeb.class), R.id.wv_loadweb));
		click(main, R.id.main_credit);
		assertEquals("http://m.app-host.example/html/creditCard.aspx?domain=m.app-host.example&m=" + id,
				url(follow(main, Credit.class), R.id.webview));

		click(main, R.id.main_help);
		HelpActivity help = follow(main, HelpActivity.class);
		View answer = help.findViewById(R.id.help_txt_two_instroduce);
		ImageView arrow = (ImageView) help.findViewById(R.id.help_ivew_two);
		// The answer starts folded; each click toggles it and swaps the arrow, while the other
		// answer stays hidden.
		assertEquals(View.GONE, answer.getVisibility());
		click(help, R.id.help_rlayout_two);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(R.drawable.list_guide_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, help.findViewById(R.id.help_txt_one_instroduce).getVisibility());
		click(help, R.id.help_rlayout_two);
		assertEquals(View.GONE, answer.getVisibility());
		assertEquals(R.drawable.list_guide_down, shadowOf(arrow.getBackground()).getCreatedFromResId());
	}

	@Test
	public void noticesListAndShowOne() throws Exception {
		backend.insert("INSERT INTO messages(M_Title, M_content, M_time) VALUES(?,?,?)", "国庆结算安排",
				"国庆期间结算顺延至 10 月 8 日。", Timestamp.valueOf(LocalDateTime.of(2016, 9, 28, 9, 30)));
		MainActivity main = main("shop01", "1");
		click(main, R.id.gonggao);
		NewsList list = follow(main, NewsList.class);
		ListView lv = (ListView) list.findViewById(R.id.all_news_list);
		waitFor("the notices", () -> lv.getAdapter() != null);
		ListAdapter adapter = lv.getAdapter();
		int count = backend.rows("SELECT * FROM messages").size();
		// More than one notice means others already exist besides the one inserted here.
		assertTrue(count > 1);
		assertEquals(count, adapter.getCount());
		// the oldest comes last
		View last = adapter.getView(count - 1, null, lv);
		assertEquals("国庆结算安排", ((TextView) last.findViewById(R.id.trade_list_item_state)).getText().toString());
		// Times are shown to the minute, as year-month-day hour:minute.
		assertEquals("2016-09-28 09:30", ((TextView) last.findViewById(R.id.trade_list_item_time)).getText().toString());

		// Clicking the item opens NewsShow with that notice's title, time and content.
		lv.performItemClick(last, count - 1, 0);
		NewsShow show = follow(list, NewsShow.class);
		waitFor("the notice", () -> !text(show, R.id.news_txt_title).isEmpty());
		assertEquals("国庆结算安排", text(show, R.id.news_txt_title));
		assertEquals("2016-09-28 09:30", text(show, R.id.news_txt_time));
		assertEquals("国庆期间结算顺延至 10 月 8 日。", text(show, R.id.news_txt_content));
	}

	@Test
	public void feedbackIsStoredAndThanked() throws Exception {
		MainActivity main = main("shop01", "1");
		click(main, R.id.feedback);
		UserAdviceActivity advice = follow(main, UserAdviceActivity.class);
		click(advice, R.id.advice_commit);
		// The contact is checked before the advice, and nothing is stored until both are given.
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		type(advice, R.id.user_contact, "13800000001");
		click(advice, R.id.advice_commit);
		assertEquals("请输入您的宝贵建议", ShadowToast.getTextOfLatestToast());
		assertNull(backend.row("SELECT * FROM ideas"));

		type(advice, R.id.user_advice, "希望增加日报表");
		click(advice, R.id.advice_commit);
		waitForToast("谢谢您的反馈");
		Map<String, Object> idea = backend.row("SELECT * FROM ideas");
		assertEquals("希望增加日报表", idea.get("CONTENT"));
		assertEquals("13800000001", idea.get("CONTACT"));
		// The stored M_ID is compared as a string.
		assertEquals(String.valueOf(backend.user("shop01").get("M_ID")), idea.get("M_ID"));
		// After the thanks, the screen returns to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(advice).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndCallsTheServicePhone() throws Exception {
		MainActivity main = main("shop01", "1");
		click(main, R.id.aboutme);
		AboutMeActivity about = follow(main, AboutMeActivity.class);
		assertEquals("版本号v1.0", text(about, R.id.client_ver));
		click(about, R.id.eeepay_tele_layout);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call dials the number shown on the screen itself.
		assertEquals("tel:" + text(about, R.id.about_me_txt_six), call.getDataString());
	}

	@Test
	public void updateSaysCurrentOrOffersTheNewVersion() throws Exception {
		MainActivity main = main("shop01", "1");
		click(main, R.id.update);
		// With no newer release, only a toast appears and no dialog.
		assertEquals("当前已是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The release's mustUpdate is "0", so doNewVersionUpdate offers a dialog the user can
		// cancel.
		backend.release(2, "1.1", "修复若干问题", "jinshoufu-1.1.apk", "0", new byte[] { 1 });
		context().getSharedPreferences("newverson", Context.MODE_PRIVATE).edit().putBoolean("new", true).commit();
		start(IndexActivity.class);
		// IndexActivity's check stores updateFlag "1" once it finds the new version, and the
		// update row relies on that flag.
		waitFor("version.html", () -> "1".equals(context().getSharedPreferences("update", Context.MODE_PRIVATE).getString("updateFlag", "")));
		click(main, R.id.update);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		assertTrue(offer.isShowing());
		// The message carries the new version name and the notes on its own line, as
		// doNewVersionUpdate builds them.
		assertTrue(shadowOf(offer).getMessage().toString().contains("发现新版本：1.1\n修复若干问题"));
	}
}
