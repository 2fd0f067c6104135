/*
 * Runs the pay screens against the backend and checks both the text they show and the rows and
 * balances stored after each action. Helpers reach the newest dialogs, press their buttons, drag
 * the pull-to-refresh layout and pick dates, each idling the main looper so posted work has run
 * before the test reads the screen. Outages are made by making a fresh Backend the proxy and
 * stopping it, then handing the proxy back to the test's backend. The channel tests also change
 * shared config fields and must put them back.
 */
package com.zenrimex.jinshoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenrimex.jinshoufu.pay.ChannelActivity;
import com.zenrimex.jinshoufu.pay.CheckPhone;
import com.zenrimex.jinshoufu.pay.EbPay;
import com.zenrimex.jinshoufu.pay.PayActivity;
import com.zenrimex.jinshoufu.pay.PayListActivity;
import com.zenrimex.jinshoufu.pay.RePayPwd;
import com.zenrimex.jinshoufu.pay.SetPayPwd;
import com.zenrimex.jinshoufu.pay.SettleActivity;
import com.zenrimex.jinshoufu.pay.SettleListActivity;
import com.zenrimex.jinshoufu.pay.Statements;
import com.zenrimex.jinshoufu.pay.Transfer;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

/**
 * The pay package: payment passwords, settlement, records, statement, transfer and channel payment,
 * through the app's screens with the back-end stand-in answering.
 */
public class PayTest extends AppTest {

	/**
	 * Every payment-password user shares this phone, which the SMS code checks use.
	 */
	private static final String TEL = "13800000001";

	/**
	 * Returns the new user's id; the payment password is written straight into the users table.
	 */
	private int userWithPayPwd(String username, String name, String payPwd) throws Exception {
		int id = backend.addUser(username, "pass01", TEL, "1", name);
		backend.update("UPDATE users SET M_payPwd = ? WHERE M_ID = ?", payPwd, id);
		return id;
	}

	private String payPwd(String username) throws Exception {
		return (String) backend.user(username).get("M_PAYPWD");
	}

	/**
	 * The newest alert dialog of the run, null before any is shown, which is how the transfer test
	 * proves no confirmation appeared.
	 */
	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** A finger drags over the list's pull-to-refresh layout from one height to another. */
	private void drag(Activity a, float from, float to) {
		View v = a.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Down, ten equal moves, then up, all at x 100: from 500 to 100 the moves are 460, 420 and
		// so on down to 100, 10 ms apart, a finger moving up that asks for the next page; 100 to
		// 500 pulls down to refresh.
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
		// Runs what the touch handling posted, so the list can be read right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(ListView lv) {
		// Data rows only: getCount includes header views, which must be taken off.
		return lv.getCount() - lv.getHeaderViewsCount();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView lv, int k) {
		// Index k counts data rows and is shifted past the headers; each row is a map keyed c1, c2
		// and so on.
		return (Map<String, Object>) lv.getItemAtPosition(lv.getHeaderViewsCount() + k);
	}

	/** Picks a day in the date dialog that the row opens. */
	private void pickDate(Activity a, int row, LocalDate d) {
		click(a, row);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so March (3) is passed as 2.
		picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	private Map<String, Object> rowOf(String sql) {
		try {
			// Wraps the checked exception so the call fits inside a waitFor lambda.
			return backend.row(sql);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps a button of the dialog on screen. */
	private void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling lets whatever the button's listener posted run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setsTheFirstPaymentPasswordBySmsThenChangesItWithTheOldOne() throws Exception {
		backend.addUser("shop01", "pass01", TEL, "1", "金收付便利店");
		signedIn("shop01");
		SettleActivity settle = start(SettleActivity.class);
		// A user with no payment password gets a reminder on the settlement screen; its positive
		// button leads to CheckPhone.
		waitFor("the reminder", () -> dialog() != null);
		assertEquals("您尚未设置支付密码，请先设置支付密码", message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		CheckPhone check = follow(settle, CheckPhone.class);

		String code = smsCode(check, TEL);
		// A code that cannot match, built the same way as in the account tests, keeps CheckPhone
		// on screen.
		type(check, R.id.reg_edtxt_authcode, code.equals("0000") ? "1111" : "0000");
		click(check, R.id.make_order_btn);
		waitForToast("验证码错误");
		assertNull(shadowOf(check).getNextStartedActivity());
		type(check, R.id.reg_edtxt_authcode, code);
		click(check, R.id.make_order_btn);
		SetPayPwd set = follow(check, SetPayPwd.class);
		type(set, R.id.reg_edtxt_newpwd, "123456");
		type(set, R.id.reg_edtxt_repwd, "123457");
		click(set, R.id.make_order_btn);
		waitForToast("密码不一致，请重新输入");
		type(set, R.id.reg_edtxt_repwd, "123456");
		click(set, R.id.make_order_btn);
		waitForToast("设置密码成功");
		assertEquals("123456", payPwd("shop01"));
		// Both screens of the set flow close once the password is saved.
		assertTrue(set.isFinishing());
		assertTrue(check.isFinishing());

		// changing it: the "me" page marks the way as "re" when a password exists
		context().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE).edit().putString("set_or_re", "re").commit();
		// Recorded messages are dropped so the code typed next belongs to this second check.
		backend.sms.clear();
		check = start(CheckPhone.class);
		type(check, R.id.reg_edtxt_authcode, smsCode(check, TEL));
		click(check, R.id.make_order_btn);
		RePayPwd re = follow(check, RePayPwd.class);
		type(re, R.id.reg_edtxt_oldpwd, "654321");
		type(re, R.id.reg_edtxt_newpwd, "888888");
		type(re, R.id.reg_edtxt_renewpwd, "888888");
		click(re, R.id.make_order_btn);
		waitForToast("原支付密码错误");
		assertEquals("123456", payPwd("shop01"));
		type(re, R.id.reg_edtxt_oldpwd, "123456");
		click(re, R.id.make_order_btn);
		waitForToast("修改密码成功");
		assertEquals("888888", payPwd("shop01"));
		// After the change the flow lands back on the settlement screen.
		follow(re, SettleActivity.class);
	}

	@Test
	public void settlesThePaidCollectionsWithThePaymentPassword() throws Exception {
		int id = userWithPayPwd("shop01", "金收付便利店", "123456");
		backend.collected(id, 1001, new BigDecimal("1000.00"), "T1");
		backend.collected(id, 1009, new BigDecimal("500.00"), "T2");
		signedIn("shop01");
		SettleActivity settle = start(SettleActivity.class);
		waitFor("the amounts", () -> !text(settle, R.id.txt_shoukuan).isEmpty());
		// Worked out: 1000.00 + 500.00 = 1500.00 collected, and 1500.00 − 9.90 total fee = 1490.10
		// to settle.
		assertEquals("1500.00元", text(settle, R.id.txt_shoukuan));
		assertEquals("2.00元/笔", text(settle, R.id.txt_danfee));
		assertEquals("9.90元", text(settle, R.id.txt_sumfee));
		assertEquals("1490.10元", text(settle, R.id.txt_jiesuanjine));
		click(settle, R.id.make_order_btn);
		waitForToast("请输入支付密码");
		type(settle, R.id.et_paypwd, "123456");
		click(settle, R.id.make_order_btn);
		// The toast repeats the settled amount; afterwards the balance is 0.00 and one settlement
		// row names both channels used.
		waitForToast("结算申请已提交，结算金额1490.10元");
		assertTrue(settle.isFinishing());
		assertEquals("0.00", Backend.text(backend.balance("shop01")));
		Map<String, Object> s = backend.row("SELECT * FROM pay_settlements WHERE M_ID = ?", id);
		assertEquals("1490.10", Backend.text(s.get("S_PAYMONEY")));
		assertEquals("银联刷卡、微信", s.get("M_TONGDAO"));

		// A fresh settlement screen finds nothing left to settle.
		SettleActivity again = start(SettleActivity.class);
		waitFor("the amounts", () -> !text(again, R.id.txt_shoukuan).isEmpty());
		assertEquals("0.00元", text(again, R.id.txt_shoukuan));
	}

	@Test
	public void aWrongPaymentPasswordSettlesNothing() throws Exception {
		int id = userWithPayPwd("shop01", "金收付便利店", "123456");
		backend.collected(id, 1001, new BigDecimal("1000.00"), "T1");
		signedIn("shop01");
		SettleActivity settle = start(SettleActivity.class);
		waitFor("the amounts", () -> !text(settle, R.id.txt_shoukuan).isEmpty());
		type(settle, R.id.et_paypwd, "111111");
		click(settle, R.id.make_order_btn);
		waitForToast("支付密码错误");
		assertFalse(settle.isFinishing());
		// 994.00 is the 1000.00 collection less 6.00, which is 1000.00 at the 0.0060 rate the card
		// channel shows elsewhere; a wrong password leaves it as is and writes no settlement.
		assertEquals("994.00", Backend.text(backend.balance("shop01")));
		assertTrue(backend.rows("SELECT * FROM pay_settlements").isEmpty());
	}

	@Test
	public void listsPaymentRecordsByDateRangeLoadsMoreAfterAFailedLoadAndRefreshes() throws Exception {
		int id = backend.addUser("shop01", "pass01", TEL, "1", "金收付便利店");
		// There are 23 records of 1 to 23 today, then 300 and 400 moved three days back to 10:30,
		// so 25 in all, paged 10, 10 and 5; shop02's record is there to be left out.
		for (int k = 1; k <= 23; k++) {
			backend.collected(id, 1001, new BigDecimal(k), "T" + k);
		}
		int old1 = backend.collected(id, 1009, new BigDecimal("300"), "OLD1");
		int old2 = backend.collected(id, 1009, new BigDecimal("400"), "OLD2");
		LocalDate day = LocalDate.now().minusDays(3);
		backend.update("UPDATE payrecords SET M_time = ? WHERE P_ID IN (?, ?)",
				Timestamp.valueOf(day.atTime(10, 30)), old1, old2);
		backend.collected(backend.addUser("shop02", "pass02", "13800000002", "1", "别家"), 1001, BigDecimal.TEN, "X");
		signedIn("shop01");
		// A fresh Backend takes over as proxy and is stopped at once, so the first page request
		// fails.
		new Backend().useAsProxy().stop();
		PayListActivity list = start(PayListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.trade_all_pay_list);
		Dialog opening = ShadowDialog.getLatestDialog();
		waitFor("the first page to fail", () -> !opening.isShowing());
		backend.useAsProxy();
		// With the backend back, a pull-up on the still-empty list must not fetch a later page;
		// the sleep gives any request time to arrive.
		drag(list, 500, 100);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a pull-up on the empty list loads no later page", 0, lv.getCount());
		// A pull-down refreshes from page 1: amounts 23.00 down to 14.00, all dated today.
		drag(list, 100, 500);
		waitFor("the first page", () -> rows(lv) == 10);
		assertEquals("银联刷卡", row(lv, 0).get("c1"));
		assertEquals("23.00元", row(lv, 0).get("c2"));
		assertEquals(LocalDate.now().toString(), row(lv, 0).get("c3"));
		assertEquals("交易成功", row(lv, 0).get("c4"));
		assertEquals("14.00元", row(lv, 9).get("c2"));

		// Scrolls to the last row so the list sits at its bottom edge and a pull-up can load.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A second outage, this time during a load-more.
		new Backend().useAsProxy().stop();
		drag(list, 500, 100);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the load to fail", () -> !loading.isShowing());
		backend.useAsProxy();
		// Gives timed work after the failed load a second to finish before the next drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(list, 500, 100);
		// Rows 10 to 19 run from 13.00 to 4.00, so the failed load did not skip page 2.
		waitFor("the second page", () -> rows(lv) == 20);
		assertEquals("13.00元", row(lv, 10).get("c2"));
		assertEquals("4.00元", row(lv, 19).get("c2"));
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(list, 500, 100);
		// The last page adds rows 20 to 24, ending with 400.00 and the 300.00 dated three days ago
		// at 10:30.
		waitFor("the last page", () -> rows(lv) == 25);
		assertEquals("400.00元", row(lv, 23).get("c2"));
		assertEquals(day.toString(), row(lv, 24).get("c3"));
		assertEquals("10:30:00", row(lv, 24).get("c5"));
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// From the top, a pull-down drops the loaded pages and shows page 1 again.
		drag(list, 100, 500);
		waitFor("the first page again", () -> rows(lv) == 10);
		assertEquals("23.00元", row(lv, 0).get("c2"));

		click(list, R.id.search_head_search);
		// With day three days back, the range runs from five to two days back, so only the two
		// moved records fall in and today's are left out.
		LocalDate from = day.minusDays(2);
		LocalDate to = day.plusDays(1);
		pickDate(list, R.id.trade_list_head_startdate, from);
		pickDate(list, R.id.trade_list_head_enddate, to);
		click(list, R.id.trade_mgr_listview_item_head_btn_query);
		waitFor("the records of those days", () -> rows(lv) == 2);
		assertEquals("400.00元", row(lv, 0).get("c2"));
		assertEquals("300.00元", row(lv, 1).get("c2"));
		// The header shows the chosen range as start 至 end.
		assertEquals(from + "至" + to, text(list, R.id.trade_txt_date));
	}

	@Test
	public void refusesADateRangeEndingAfterTodayOrStartingAfterItsEnd() throws Exception {
		backend.addUser("shop01", "pass01", TEL, "1", "金收付便利店");
		signedIn("shop01");
		PayListActivity list = start(PayListActivity.class);
		click(list, R.id.search_head_search);
		// An end date of tomorrow is refused.
		pickDate(list, R.id.trade_list_head_enddate, LocalDate.now().plusDays(1));
		click(list, R.id.trade_mgr_listview_item_head_btn_query);
		waitForToast("结束日期不能大于当天日期");
		// An end two days back with a start one day back is refused because the start comes after
		// the end.
		pickDate(list, R.id.trade_list_head_enddate, LocalDate.now().minusDays(2));
		pickDate(list, R.id.trade_list_head_startdate, LocalDate.now().minusDays(1));
		click(list, R.id.trade_mgr_listview_item_head_btn_query);
		waitForToast("开始日期不能大于结束日期");
		// Neither refused range was applied; the header still shows only today.
		assertEquals(LocalDate.now().toString(), text(list, R.id.trade_txt_date));
	}

	@Test
	public void listsSettlementsAndTheStatementNewestFirst() throws Exception {
		int id = backend.addUser("shop01", "pass01", TEL, "1", "金收付便利店");
		LocalDate day = LocalDate.now().minusDays(4);
		// Two settlements: 800 by card four days ago, and 95.5 on another channel today at 08:15.
		backend.exec("INSERT INTO pay_settlements(M_ID, M_tongdao, S_paymoney, S_fee, S_state, S_paytime) VALUES"
				+ "(?, '银联刷卡', 800, 2, '已结算', ?), (?, '微信', 95.5, 1, '处理中', ?)",
				id, Timestamp.valueOf(day.atTime(9, 0)), id, Timestamp.valueOf(LocalDate.now().atTime(8, 15)));
		// The statement gets a 100 collection, net 99.40 after the 0.60 card-rate fee, then an
		// outgoing −20.00, leaving 79.40.
		backend.collected(id, 1001, new BigDecimal("100"), "T1");
		backend.credit(id, "转出", new BigDecimal("-20"));
		signedIn("shop01");
		SettleListActivity settles = start(SettleListActivity.class);
		ListView lv = (ListView) settles.findViewById(R.id.trade_all_pay_list);
		// Newest first: today's 95.50 row comes before the 800.00 one.
		waitFor("the settlements", () -> rows(lv) == 2);
		assertEquals("微信", row(lv, 0).get("c1"));
		assertEquals("95.50元", row(lv, 0).get("c2"));
		assertEquals("处理中", row(lv, 0).get("c4"));
		assertEquals("08:15:00", row(lv, 0).get("c5"));
		assertEquals("800.00元", row(lv, 1).get("c2"));
		assertEquals(day.toString(), row(lv, 1).get("c3"));
		click(settles, R.id.search_head_search);
		pickDate(settles, R.id.trade_list_head_startdate, day);
		pickDate(settles, R.id.trade_list_head_enddate, day);
		click(settles, R.id.trade_mgr_listview_item_head_btn_query);
		// Picking that day as both start and end leaves just the 800.00 settlement.
		waitFor("that day's settlement", () -> rows(lv) == 1 && "800.00元".equals(row(lv, 0).get("c2")));

		Statements statement = start(Statements.class);
		ListView book = (ListView) statement.findViewById(R.id.trade_all_list);
		// Each statement row carries its amount and the running balance after it, newest first.
		waitFor("the statement", () -> book.getCount() == 2);
		assertEquals("转出:", row(book, 0).get("c1"));
		assertEquals("-20.00元", row(book, 0).get("c2"));
		assertEquals("79.40元", row(book, 0).get("c3"));
		assertEquals(LocalDate.now().toString(), row(book, 0).get("c4"));
		assertEquals("收款:", row(book, 1).get("c1"));
		assertEquals("99.40元", row(book, 1).get("c2"));
	}

	@Test
	public void transfersToAnotherUserAfterShowingThePayeesName() throws Exception {
		int id = userWithPayPwd("shop01", "金收付便利店", "123456");
		// shop01 starts at 500; after a 120.5 transfer it holds 379.50 and shop02 holds 120.50.
		backend.credit(id, "收款", new BigDecimal("500"));
		backend.addUser("shop02", "pass02", "13800000002", "1", "李四");
		signedIn("shop01");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_transfer);
		Transfer transfer = follow(main, Transfer.class);
		type(transfer, R.id.reg_edtxt_username, "shop02");
		type(transfer, R.id.reg_edtxt_amount, "120.5");
		type(transfer, R.id.reg_edtxt_pwd, "123456");
		click(transfer, R.id.reg_btn_trans);
		// The transfer first looks up the payee and shows its name and the amount as typed for
		// confirmation.
		waitFor("the payee's name", () -> dialog() != null);
		assertEquals("收款人姓名：李四\n转账金额：120.5", message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitForToast("转账成功！");
		assertTrue(transfer.isFinishing());
		assertEquals("379.50", Backend.text(backend.balance("shop01")));
		assertEquals("120.50", Backend.text(backend.balance("shop02")));
	}

	@Test
	public void transferRefusesAnUnknownPayeeAWrongPasswordAndBadInput() throws Exception {
		int id = userWithPayPwd("shop01", "金收付便利店", "123456");
		backend.credit(id, "收款", new BigDecimal("500"));
		backend.addUser("shop02", "pass02", "13800000002", "1", "李四");
		signedIn("shop01");
		Transfer transfer = start(Transfer.class);
		// Checks seen in order: empty payee, unknown payee, zero amount, malformed amount, then
		// the payment password after confirmation.
		type(transfer, R.id.reg_edtxt_amount, "10");
		type(transfer, R.id.reg_edtxt_pwd, "111111");
		click(transfer, R.id.reg_btn_trans);
		waitForToast("收款方登录名不能为空");
		type(transfer, R.id.reg_edtxt_username, "nobody");
		click(transfer, R.id.reg_btn_trans);
		waitForToast("收款用户不存在");
		assertNull(dialog());
		type(transfer, R.id.reg_edtxt_username, "shop02");
		type(transfer, R.id.reg_edtxt_amount, "0");
		click(transfer, R.id.reg_btn_trans);
		waitForToast("转账金额不能为0");
		// A lone dot is not a number, so it fails the format check, not the zero check.
		type(transfer, R.id.reg_edtxt_amount, ".");
		click(transfer, R.id.reg_btn_trans);
		waitForToast("转账金额格式不正确");
		type(transfer, R.id.reg_edtxt_amount, "10");
		click(transfer, R.id.reg_btn_trans);
		waitFor("the payee's name", () -> dialog() != null);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitForToast("支付密码错误");
		assertFalse(transfer.isFinishing());
		// No money moves on any refusal.
		assertEquals("500.00", Backend.text(backend.balance("shop01")));
		assertEquals("0.00", Backend.text(backend.balance("shop02")));
	}

	/** The channel screen of a merchant with the card and the online-banking channels open, once they show. */
	private ChannelActivity channels(Activity from) throws Exception {
		// A null source starts the screen directly; otherwise the screen must be the next one
		// started from that activity.
		ChannelActivity channel = from == null ? start(ChannelActivity.class) : follow(from, ChannelActivity.class);
		Spinner spinner = (Spinner) channel.findViewById(R.id.spiner_channel);
		// Two entries, one for each channel the tests open for the merchant.
		waitFor("the channels", () -> spinner.getCount() == 2);
		return channel;
	}

	/** Enters an amount on the card channel's screen and pays: the gateway's answer leads to the plugin offer. */
	private void payByCard(PayActivity pay, String amount) {
		// The amount is typed only after BaofuInfo has arrived.
		waitFor("the merchant's credentials", () -> pay.BaofuInfo != null);
		type(pay, R.id.et_money, amount);
		click(pay, R.id.make_order_btn);
		// Waits past the order-creating progress message to the dialog with the result.
		waitFor("the gateway's answer", () -> dialog() != null && !message(dialog()).startsWith("正在创建支付订单"));
	}

	@Test
	public void cardChannelSavesTheOrderGetsATradeNumberAndOffersThePaymentPlugin() throws Exception {
		int id = backend.addUser("shop01", "pass01", TEL, "1", "金收付便利店");
		backend.openChannels(id, 1001, 1002);
		signedIn("shop01");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_channel);
		ChannelActivity channel = channels(main);
		waitFor("the fees", () -> !text(channel, R.id.tvJiaoyifeilv).isEmpty());
		// Card channel: rate 0.0060, a 2.00 settlement fee per transaction, and a 50000.00 limit
		// per transaction.
		assertEquals("0.0060元", text(channel, R.id.tvJiaoyifeilv));
		assertEquals("2.00元/笔", text(channel, R.id.tvJiesuanfee));
		assertEquals("50000.00元/笔", text(channel, R.id.tvJiesuansx));
		click(channel, R.id.btn_pay);
		// Pressing pay also stores a location row for shop01.
		waitFor("the location report", () -> rowOf("SELECT * FROM pay_locations WHERE username = 'shop01'") != null);
		PayActivity pay = follow(channel, PayActivity.class);
		assertEquals("银联刷卡", text(pay, R.id.txt_name));
		payByCard(pay, "12.50");
		assertEquals("请先安装支付插件", message(dialog()));
		Map<String, Object> order = backend.row("SELECT * FROM pay_orders");
		assertEquals(String.valueOf(id), order.get("M_ID"));
		assertEquals("1001", order.get("C_ID"));
		// 12.50 is stored in cents as 1250.
		assertEquals(1250, order.get("ORDERMONEY"));
		Map<String, Object> trade = backend.row("SELECT * FROM pay_trades WHERE TransID = ?", order.get("TRANSID"));
		// The trade number starts with the backend's date as yyyyMMdd, and the trade is not yet
		// paid.
		assertTrue(((String) trade.get("TRADENO")).startsWith(backend.today().toString().replace("-", "")));
		assertFalse((Boolean) trade.get("PAID"));
		// Accepting the plugin offer cannot install anything in the test run, so a toast says so.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitForToast("无法安装银联支付插件");
	}

	@Test
	public void anotherChannelOpensItsWebPayPageAndApplyOpensSettlement() throws Exception {
		int id = backend.addUser("shop01", "pass01", TEL, "1", "金收付便利店");
		backend.openChannels(id, 1001, 1002);
		signedIn("shop01");
		ChannelActivity channel = channels(null);
		((Spinner) channel.findViewById(R.id.spiner_channel)).setSelection(1);
		waitFor("the fees of online banking", () -> "0.0050元".equals(text(channel, R.id.tvJiaoyifeilv)));
		click(channel, R.id.btn_pay);
		PayActivity pay = follow(channel, PayActivity.class);
		// Channel 1002 goes straight to a web page and closes PayActivity; the loaded address
		// carries the merchant id and the channel 1002.
		EbPay web = follow(pay, EbPay.class);
		assertTrue(pay.isFinishing());
		assertEquals("在线支付", text(web, R.id.home_head_title));
		assertEquals("http://m.payhost.example/ebpay_mobile.aspx?m=" + id + "&b=1002",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// The channel screen's apply button opens settlement and closes the channel screen.
		click(channel, R.id.btn_apply);
		follow(channel, SettleActivity.class);
		assertTrue(channel.isFinishing());
	}

	@Test
	public void theOlderGatewayInterfaceRefusesAnUnknownMerchantAndTakesTheConfiguredOne() throws Exception {
		int id = backend.addUser("shop01", "pass01", TEL, "1", "金收付便利店");
		backend.openChannels(id, 1001);
		signedIn("shop01");
		// PayActivity is started directly here, so the card channel's id and name are put in the
		// channel preferences first.
		context().getSharedPreferences("channel", Context.MODE_PRIVATE).edit().putString("C_ID", "1001")
				.putString("C_Name", "银联刷卡").commit();
		Map<String, Object> merchant = backend.row("SELECT * FROM pay_merchants");
		// Interface version 3 signs with the MerchantID and Md5key from config; as first set they
		// are not the merchant's, so the gateway refuses and no trade is written.
		config.InterfaceVersion = "3";
		try {
			PayActivity pay = start(PayActivity.class);
			payByCard(pay, "8");
			assertEquals("亲，网络不给力哦，请退出APP重新登录试试吧~~~", message(dialog()));
			assertTrue(backend.rows("SELECT * FROM pay_trades").isEmpty());

			config.MerchantID = (String) merchant.get("MEMBERID");
			config.Md5key = (String) merchant.get("MD5KEY");
			// Clears the earlier dialog so the next payByCard waits for a new answer.
			ShadowDialog.reset();
			payByCard(pay, "8");
			assertEquals("请先安装支付插件", message(dialog()));
			// Accepted with the merchant's own values: one trade of 800, which is the 8 typed, in
			// cents.
			assertEquals(1, backend.rows("SELECT * FROM pay_trades WHERE MemberID = ? AND OrderMoney = '800'",
					merchant.get("MEMBERID")).size());
		} finally {
			// Config is shared across tests, so it is restored whatever happened above.
			config.InterfaceVersion = "4";
			config.MerchantID = "";
			config.Md5key = "";
		}
	}
}
