/*
 * Exercises the wealth screens against the test backend from AppTest. Each test seeds a merchant
 * with shop(), then goes from the Financial overview to Rollin, Rollout, Rollist or Earn, drives
 * their views, and waits for toasts or rendered text. Results are checked both on screen and in
 * the database, through wealth() and yue(). Dialog helpers walk a window's view tree to reach the
 * password pad's field and buttons. Tests that stop the backend do so only after their online
 * checks.
 */
package com.zenrimex.jinshoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.jinshoufu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.jinshoufu.pay.CheckPhone;
import com.zenrimex.jinshoufu.pay.SetPayPwd;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The wealth account: overview, transfer in, transfer out through the password pad, the transfer log, earnings. */
public class WealthTest extends AppTest {

	/**
	 * M_ID of shop01, set by shop(); wealth() and the log rows key on it.
	 */
	private int id;

	/** A signed-in merchant with this account balance, wealth balance and payment password ("" = not set). */
	private void shop(String yue, String wealth, String payPwd) throws Exception {
		id = backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		backend.update("UPDATE users SET M_yue = ?, M_payPwd = ? WHERE M_ID = ?", new BigDecimal(yue), payPwd, id);
		// No column list, so the values follow the table's column order: M_ID, then balance.
		backend.exec("INSERT INTO wealth VALUES(?, ?)", id, new BigDecimal(wealth));
		signedIn("shop01");
	}

	private String wealth() throws Exception {
		// The row map's keys are upper case, so the column is read as BALANCE.
		return backend.row("SELECT balance FROM wealth WHERE M_ID = ?", id).get("BALANCE").toString();
	}

	private String yue() throws Exception {
		return backend.balance("shop01").toString();
	}

	private Financial overview() {
		Financial f = start(Financial.class);
		// All four fields must be non-empty before returning, so callers assert loaded values
		// rather than blank ones.
		waitFor("the overview", () -> !text(f, R.id.tv_wanfen).isEmpty() && !text(f, R.id.tv_jine).isEmpty()
				&& !text(f, R.id.tv_cumulative).isEmpty() && !text(f, R.id.tv_earnings).isEmpty());
		return f;
	}

	private Rollin rollin() {
		Financial f = overview();
		click(f, R.id.bt_rollin);
		Rollin in = follow(f, Rollin.class);
		// The balance field fills asynchronously; asserting before it is set would read an empty
		// string.
		waitFor("the account balance", () -> !text(in, R.id.ye).isEmpty());
		return in;
	}

	private Rollout rollout() {
		Financial f = overview();
		click(f, R.id.bt_rollout);
		return follow(f, Rollout.class);
	}

	/** Types an amount on Rollout and waits for the password pad; returns its dialog. */
	private Dialog pad(Rollout out, String amount) {
		// Captured first so that a pad left over from an earlier call, still the latest dialog,
		// does not satisfy the wait below.
		Dialog before = ShadowDialog.getLatestDialog();
		type(out, R.id.et_rollout, amount);
		click(out, R.id.rollout);
		// Needs both a new dialog and one that is showing; a dialog that is created but dismissed
		// does not count.
		waitFor("the password pad", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first collection that includes the root itself; children are visited in index order,
	 * so get(0) on the result is the first matching view in layout order.
	 */
	private static <T extends View> List<T> views(View v, Class<T> cls, List<T> into) {
		if (cls.isInstance(v)) {
			into.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), cls, into);
			}
		}
		return into;
	}

	private static void press(Dialog d, String label) {
		// Matches the button's exact text, not a resource id, because the pad's buttons are
		// reached only through the window's decor view.
		for (Button b : views(d.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			if (label.equals(b.getText().toString())) {
				b.performClick();
				// Idling the main looper runs whatever the click posted, such as a dismiss or a
				// network callback, before the caller continues.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no button carries the label, instead of passing silently.
		throw new AssertionError("no button " + label);
	}

	private static String row(ListView list, int position, int id) {
		// Builds the row with no recycled view, so the text comes straight from the adapter's data
		// for that position.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void overviewShowsBalanceInterestYesterdaysEarningsAndRate() throws Exception {
		// Worked numbers, at 1.2 per ten thousand a day: day one gives 10000 to 1.20; adding 10000
		// makes 20001.20; day two gives 2.40014, shown as 2.40. The total is 20003.60 and the
		// cumulative interest 3.60.
		shop("0", "10000", "123456");
		backend.passDays(1);
		backend.update("UPDATE wealth SET balance = balance + 10000 WHERE M_ID = ?", id);
		backend.passDays(1);
		Financial f = overview();
		assertEquals("20003.60元", text(f, R.id.tv_jine));
		assertEquals("3.60", text(f, R.id.tv_cumulative));
		assertEquals("2.40", text(f, R.id.tv_earnings));
		assertEquals("1.2000", text(f, R.id.tv_wanfen));
	}

	@Test
	public void transferInMovesAccountBalanceToWealth() throws Exception {
		shop("500", "0", "123456");
		Rollin in = rollin();
		assertEquals("500.00", text(in, R.id.ye));
		type(in, R.id.et_rollin, "200");
		type(in, R.id.et_rollin_pwd, "123456");
		click(in, R.id.bt_sure);
		waitForToast("转账成功");
		assertEquals("200.00元", text(overview(), R.id.tv_jine));
		assertEquals("300.00", text(rollin(), R.id.ye));
	}

	@Test
	public void transferInRefusesEmptyZeroWrongPasswordAndTooMuchAndOfflineTellsTheResultIsUnknown() throws Exception {
		shop("500", "0", "123456");
		Rollin in = rollin();
		click(in, R.id.bt_sure);
		// The checks run in order (empty amount, zero, empty password, wrong password), and each
		// one is reached by filling in only the field the previous check rejected.
		waitForToast("请输入转账金额");
		type(in, R.id.et_rollin, "0");
		click(in, R.id.bt_sure);
		waitForToast("金额不能为0");
		type(in, R.id.et_rollin, "100");
		click(in, R.id.bt_sure);
		waitForToast("密码不能为空");
		type(in, R.id.et_rollin_pwd, "654321");
		click(in, R.id.bt_sure);
		waitForToast("支付密码错误");
		// A fresh Rollin is opened after the wrong password; the too-much case uses a correct
		// password, so only the balance check can refuse it.
		Rollin again = rollin();
		type(again, R.id.et_rollin, "600");
		type(again, R.id.et_rollin_pwd, "123456");
		click(again, R.id.bt_sure);
		waitForToast("账户余额不足");
		// None of the refusals may move money: both balances stay at their seeded values.
		assertEquals("500.00", yue());
		assertEquals("0.00", wealth());

		backend.stop();
		// With the backend stopped, the request cannot complete, and the screen reports that the
		// outcome is unknown rather than claiming success or failure.
		Rollin offline = start(Rollin.class);
		type(offline, R.id.et_rollin, "100");
		type(offline, R.id.et_rollin_pwd, "123456");
		click(offline, R.id.bt_sure);
		waitForToast("转账结果未知，请查看账户余额");
	}

	@Test
	public void transferInWithoutPaymentPasswordSendsToSetOne() throws Exception {
		shop("500", "0", "");
		Rollin in = rollin();
		// A merchant with an empty payment password gets an AlertDialog as soon as Rollin opens.
		waitFor("the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您尚未设置支付密码，请先设置支付密码", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(in, CheckPhone.class);
		// Before opening CheckPhone, Rollin stores set under set_or_re, which marks the flow as
		// setting a password rather than resetting one.
		assertEquals("set", context().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE).getString("set_or_re", ""));
		assertTrue(in.isFinishing());
	}

	@Test
	public void transferOutThroughThePasswordPad() throws Exception {
		shop("0", "200", "123456");
		Rollout out = rollout();
		// The hint carries the current wealth balance, formatted to two decimals.
		assertEquals("理财账户余额：200.00元", out.<EditText>findViewById(R.id.et_rollout).getHint().toString());
		Dialog pad = pad(out, "50");
		// The pad shows the typed amount somewhere in its text views.
		assertTrue(views(pad.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()).stream()
				.anyMatch(t -> t.getText().toString().contains("50")));
		// The first EditText in the pad takes the password.
		views(pad.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("123456");
		press(pad, "确定");
		waitForToast("转账成功");
		assertTrue(out.isFinishing());
		assertEquals("150.00", wealth());
		// Moving 50 out takes 200 down to 150 in wealth and raises the account balance from 0 to
		// 50.
		assertEquals("50.00", yue());
	}

	@Test
	public void transferOutCancelledWrongPasswordTooMuchAndZero() throws Exception {
		shop("0", "200", "123456");
		Rollout out = rollout();
		type(out, R.id.et_rollout, "0");
		click(out, R.id.rollout);
		waitForToast("金额不能为0");
		// A zero amount is refused before any pad appears, while a cancelled pad leaves a toast
		// and no transfer.
		press(pad(out, "50"), "取消");
		waitForToast("交易已取消");
		Dialog pad = pad(out, "50");
		views(pad.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("111111");
		press(pad, "确定");
		waitForToast("支付密码错误");
		pad = pad(out, "300");
		views(pad.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("123456");
		press(pad, "确定");
		waitForToast("理财余额不足");
		// a double tap asks twice: one pad stays, and cancelling it is the end of it
		int shown = ShadowDialog.getShownDialogs().size();
		type(out, R.id.et_rollout, "50");
		out.findViewById(R.id.rollout).performClick();
		out.findViewById(R.id.rollout).performClick();
		// Two taps produce two pads, yet only one stays showing; cancelling that one ends the
		// whole attempt.
		waitFor("two password pads", () -> ShadowDialog.getShownDialogs().size() == shown + 2);
		assertTrue(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 1);
		press(ShadowDialog.getLatestDialog(), "取消");
		waitForToast("交易已取消");
		// After the zero, cancel, wrong-password, too-much and double-tap cases, both balances are
		// still untouched.
		assertEquals("200.00", wealth());
		assertEquals("0.00", yue());
	}

	@Test
	public void transferOutWithoutPaymentPasswordOpensSetPayPwdAndSetsIt() throws Exception {
		shop("0", "200", "");
		CheckPhone.instance = null; // came from Rollout: no CheckPhone was opened
		Rollout out = rollout();
		type(out, R.id.et_rollout, "50");
		click(out, R.id.rollout);
		SetPayPwd set = next(out, SetPayPwd.class);
		type(set, R.id.reg_edtxt_newpwd, "123456");
		type(set, R.id.reg_edtxt_repwd, "123456");
		click(set, R.id.make_order_btn);
		waitForToast("设置密码成功");
		assertTrue(set.isFinishing());
		// The password entered on SetPayPwd is stored on the user row.
		assertEquals("123456", backend.user("shop01").get("M_PAYPWD"));
	}

	private void logged(int mId, String type, int amount, int minutesAgo) throws Exception {
		// The row's timestamp is backend time minus the given minutes, so larger values are older.
		backend.exec("INSERT INTO translog(M_ID, type, amount, addtime) VALUES(?,?,?,?)", mId, type, amount,
				Timestamp.valueOf(backend.now().minusMinutes(minutesAgo)));
	}

	@Test
	public void transferLogListsInAndOutAndLoadsMoreAndAFailedSwitchShowsNoRowsOfTheOtherTab() throws Exception {
		shop("0", "0", "123456");
		// Amounts 1 to 31 go 99 to 69 minutes back, so 31 is the newest. The first page of 30 runs
		// from 31 down to 2, and loading more adds 1.
		for (int i = 1; i <= 31; i++) {
			logged(id, "0", i, 100 - i);
		}
		logged(id, "1", -50, 10);
		// The other shop's rows, including a type 3 row, must never appear in shop01's log.
		int other = backend.addUser("shop02", "pass02", "13800000002", "1", "另一家店");
		logged(other, "0", 999, 5);
		logged(other, "1", -999, 5);
		logged(other, "3", 999, 5);
		Financial f = overview();
		click(f, R.id.list);
		Rollist log = follow(f, Rollist.class);
		ListView list = log.findViewById(R.id.all_news_list);
		waitFor("the transfers in", () -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
		assertEquals("31.0元", row(list, 0, R.id.trade_list_item_money));
		// The date column shows the calendar date of the newest row, 69 minutes before backend
		// time.
		assertEquals(backend.now().minusMinutes(69).toLocalDate().toString(), row(list, 0, R.id.trade_list_item_date));
		assertEquals("2.0元", row(list, 29, R.id.trade_list_item_money));

		// Scrolling to the last row first puts the list at its end, where an upward drag asks for
		// the next page.
		list.setSelection(29);
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshLayout pull = log.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// Touch goes down at y 500, moves up in steps of 100 to y 100, then lifts: a pull from the
		// bottom.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		for (int y = 400; y >= 100; y -= 100) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor("the next page", () -> list.getAdapter().getCount() == 31);
		assertEquals("31.0元", row(list, 0, R.id.trade_list_item_money));
		assertEquals("1.0元", row(list, 30, R.id.trade_list_item_money));

		Spinner spinner = log.findViewById(R.id.spiner_roll);
		spinner.setSelection(1);
		// The single outgoing row of -50 is displayed without its sign.
		waitFor("the transfers out", () -> list.getAdapter().getCount() == 1 && "50.0元".equals(row(list, 0, R.id.trade_list_item_money)));

		backend.stop();
		spinner.setSelection(0);
		// When the switch back fails with the backend down, the adapter is cleared, so no outgoing
		// rows linger under the incoming tab.
		waitFor("the transfers out to leave the transfers-in tab", () -> list.getAdapter() == null);
	}

	@Test
	public void earningsListTheDailyInterest() throws Exception {
		shop("0", "10000", "123456");
		LocalDate first = backend.today();
		backend.passDays(3);
		Financial f = overview();
		click(f, R.id.shouyi);
		Earn earn = follow(f, Earn.class);
		ListView list = earn.findViewById(R.id.all_news_list);
		// Three days on 10000 give three interest rows, the newest at index 0.
		waitFor("the interest", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("1.20元", row(list, 0, R.id.interest));
		assertEquals(first.plusDays(2).toString(), row(list, 0, R.id.trade_list_item_date));
		assertEquals(first.toString(), row(list, 2, R.id.trade_list_item_date));
		// Each day adds 1.20 (10001.20 and 10002.40 still round to 1.20), giving 10003.60.
		assertEquals("10003.60", wealth());
		// The cumulative field on the overview also opens Earn.
		click(f, R.id.leiji);
		follow(f, Earn.class);
	}
}
