/*
 * Tests collecting money through the Code screen against the back end. codeScreen creates a
 * merchant, opens the channels it is given, signs in and follows the main screen into Code. Each
 * test then walks the four channels by index into the parallel arrays ROWS, C_IDS, AMOUNT, QR and
 * SCAN. Payments happen either by having Collect pay the QR string the screen shows, or by
 * registering a payment code that a built camera frame feeds to the scanner. mId is set by
 * codeScreen and used later, and dialogSaying clears the recorded dialog so each wait matches only
 * a newly shown one.
 */
package com.zenrimex.jinshoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrimex.jinshoufu.code.Alipay;
import com.zenrimex.jinshoufu.code.Baidu;
import com.zenrimex.jinshoufu.code.Code;
import com.zenrimex.jinshoufu.code.QrAlipay;
import com.zenrimex.jinshoufu.code.QrBaidu;
import com.zenrimex.jinshoufu.code.QrSuning;
import com.zenrimex.jinshoufu.code.QrWechat;
import com.zenrimex.jinshoufu.code.ScanAlipay;
import com.zenrimex.jinshoufu.code.ScanBaidu;
import com.zenrimex.jinshoufu.code.ScanSuning;
import com.zenrimex.jinshoufu.code.ScanWechat;
import com.zenrimex.jinshoufu.code.Suning;
import com.zenrimex.jinshoufu.code.WeChat;
import com.zenrimex.jinshoufu.pay.SettleActivity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Collect;

/** Collecting money: channel choice, amount, a QR code the customer scans, scanning the customer's payment code. */
public class CollectTest extends AppTest {

	// the four channels, in Code's order: its row, C_ID, amount screen, QR screen, scan screen
	static final int[] ROWS = { R.id.rl_alipay, R.id.rl_weixin, R.id.rl_baidu, R.id.rl_suning };
	/**
	 * The ids recorded on payment rows and in merchant_channels for each index; their order
	 * follows ROWS, not numeric order.
	 */
	static final int[] C_IDS = { 1010, 1009, 1011, 1012 };
	static final Class<?>[] AMOUNT = { Alipay.class, WeChat.class, Baidu.class, Suning.class };
	static final Class<?>[] QR = { QrAlipay.class, QrWechat.class, QrBaidu.class, QrSuning.class };
	static final Class<?>[] SCAN = { ScanAlipay.class, ScanWechat.class, ScanBaidu.class, ScanSuning.class };

	/**
	 * Set by codeScreen and reused by closedChannelsAndWrongAmountsAreRefused to open channels
	 * later on the same merchant.
	 */
	int mId;

	/**
	 * With no arguments, no channel is opened, which is how the refusal test starts.
	 */
	private Code codeScreen(int... channels) throws Exception {
		mId = backend.addUser("shop01", "pass01", "13800000001", "1", "金收付便利店");
		backend.openChannels(mId, channels);
		signedIn("shop01");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_code);
		return follow(main, Code.class);
	}

	@SuppressWarnings("unchecked")
	private Activity amountScreen(Activity code, int channel, String amount) {
		click(code, ROWS[channel]);
		// The row click may ask the back end before it starts a screen, so the test waits for a
		// start intent before following it.
		waitFor("the channel screen", () -> shadowOf(code).peekNextStartedActivity() != null);
		Activity a = follow(code, (Class<Activity>) AMOUNT[channel]);
		// Typing waits until the fee text ending in "元/笔" has arrived, so the amount goes into a
		// screen that has finished loading.
		waitFor("the fees", () -> text(a, R.id.tv_jie_suan).endsWith("元/笔"));
		type(a, R.id.et_number, amount);
		return a;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T followScreen(Activity from, Class<?> cls) {
		return follow(from, (Class<T>) cls);
	}

	private AlertDialog dialogSaying(String message) {
		waitFor("a dialog \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the record stops a later wait from matching this same dialog, for example
		// "扫码支付成功", which is expected again in every loop iteration.
		ShadowAlertDialog.reset();
		return d;
	}

	/** The scanner the scan screen opened is shown a QR code holding {@code text}; its result goes back. */
	private void scan(Activity scanScreen, String text) throws Exception {
		// Taking the scanner's intent here consumes it, so a later followScreen on the scan screen
		// sees only the screen started after payment.
		Intent toScanner = shadowOf(scanScreen).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), toScanner.getComponent().getClassName());
		MipcaActivityCapture scanner = start(MipcaActivityCapture.class, toScanner);
		// The scanner's private camera is read by reflection so that a frame can be pushed through
		// its preview callback.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// The frame is sized as NV21, a full luma plane followed by half as many chroma bytes: a
		// 640 by 480 preview needs 460,800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Value 128 is mid-grey luma and neutral chroma, so only the drawn code stands out.
		Arrays.fill(frame, (byte) 128);
		// The code is centred: for a 640 by 480 preview and a 300-pixel code, left is 170 and top
		// is 90.
		int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Only luma bytes are written, with 16 for dark modules and 235 for light ones.
				frame[(top + y) * size.width + left + x] = (byte) (qr.get(x, y) ? 16 : 235);
			}
		}
		// A single frame must be enough for the scanner to decode the code and finish with
		// RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The scanner was started by hand, so its result is passed back to the scan screen by
		// hand; the screen must then show the decoded text.
		shadowOf(scanScreen).receiveResult(toScanner, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		assertEquals(text, text(scanScreen, R.id.pay_code));
	}

	@Test
	public void collectByQrCodeInEachChannel() throws Exception {
		// All four channels are open, so every row leads to an amount screen.
		Code code = codeScreen(1009, 1010, 1011, 1012);
		for (int i = 0; i < 4; i++) {
			Activity amount = amountScreen(code, i, "12.50");
			click(amount, R.id.rl_qr_code);
			Activity qr = followScreen(amount, QR[i]);
			assertEquals("12.50", text(qr, R.id.tv_number));
			ImageView image = (ImageView) qr.findViewById(R.id.img_qr_code);
			// The QR image is set asynchronously, after the screen asks the back end for the
			// order.
			waitFor("the QR image", () -> image.getDrawable() instanceof BitmapDrawable);
			Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();
			int[] pixels = new int[bm.getWidth() * bm.getHeight()];
			bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
			// the image is the bare code with a one-module margin, which the finder-pattern search misses now and then
			String qrcodestr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels))),
					Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
			// Looking the order up by the decoded text proves that the image encodes the qrcodestr
			// the back end stored.
			Map<String, Object> order = backend.row("SELECT * FROM collect_orders WHERE qrcodestr = ?", qrcodestr);
			assertNotNull("the image holds the stand-in's qrcodestr", order);

			click(qr, R.id.bt_pay_sure);
			// Before payment, the confirm button reports the order unpaid and no payment record
			// exists.
			waitForToast("订单未支付");
			assertNull(backend.row("SELECT * FROM payrecords WHERE orderNo = ?", order.get("ORDERNO")));
			// Once Collect has paid the string, the next confirm must report it paid and leave a
			// record carrying this merchant, channel and amount.
			Collect.pay(backend, qrcodestr);
			click(qr, R.id.bt_pay_sure);
			waitForToast("订单已支付");
			Map<String, Object> record = backend.row("SELECT * FROM payrecords WHERE orderNo = ?", order.get("ORDERNO"));
			assertEquals(mId, record.get("M_ID"));
			assertEquals(C_IDS[i], record.get("C_ID"));
			assertEquals(new BigDecimal("12.50"), record.get("P_JINE"));
		}
		// Four payments of 12.50 make 50, and the balance must end above 49.
		assertTrue(backend.balance("shop01").compareTo(new BigDecimal("49")) > 0);
	}

	@Test
	public void collectByScanningInEachChannel() throws Exception {
		Activity code = codeScreen(1009, 1010, 1011, 1012);
		for (int i = 0; i < 4; i++) {
			// The code is registered before scanning, with the last argument false; for i = 2 the
			// code is "2828123456789012345".
			Collect.paymentCode(backend, C_IDS[i], "28" + i + "8123456789012345", false);
			Activity amount = amountScreen(code, i, "30");
			click(amount, R.id.rl_scan_code);
			Activity scanScreen = followScreen(amount, SCAN[i]);
			assertEquals("30", text(scanScreen, R.id.tv_number));
			scan(scanScreen, "28" + i + "8123456789012345");
			click(scanScreen, R.id.bt_pay_sure);
			// Confirming the success dialog must finish the scan screen and start a new Code
			// screen.
			dialogSaying("扫码支付成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(scanScreen.isFinishing());
			// code now points at the new Code screen, which the next iteration clicks on.
			code = followScreen(scanScreen, Code.class);
			// Exactly one record per channel at amount 30 shows that the payment was not booked
			// twice.
			assertEquals(1, backend.rows("SELECT * FROM payrecords WHERE C_ID = ? AND P_jine = 30", C_IDS[i]).size());
			if (i == 0) {
				// Channel 0 has no confirmation round.
				continue;
			}
			// WeChat, Baidu, Suning: the customer must confirm on the phone; the confirm button then queries
			Collect.paymentCode(backend, C_IDS[i], "13" + i + "9123456789012345", true);
			amount = amountScreen(code, i, "8");
			click(amount, R.id.rl_scan_code);
			scanScreen = followScreen(amount, SCAN[i]);
			scan(scanScreen, "13" + i + "9123456789012345");
			click(scanScreen, R.id.bt_pay_sure);
			// The first confirm only waits for the customer; a second confirm queries and finds
			// the order unpaid until Collect pays it.
			dialogSaying("等待顾客输入支付密码，顾客付款后请再点确认查询");
			click(scanScreen, R.id.bt_pay_sure);
			dialogSaying("订单未支付");
			Collect.pay(backend, "13" + i + "9123456789012345");
			click(scanScreen, R.id.bt_pay_sure);
			dialogSaying("订单已支付").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			code = followScreen(scanScreen, Code.class);
			assertEquals(1, backend.rows("SELECT * FROM payrecords WHERE C_ID = ? AND P_jine = 8", C_IDS[i]).size());
		}
	}

	@Test
	public void closedChannelsAndWrongAmountsAreRefused() throws Exception {
		// With no channel open, each row toasts its own refusal and starts nothing, while the
		// settle entry still opens.
		Code code = codeScreen();
		String[] closed = { "支付宝通道尚未开通", "微信支付通道未开通", "百度钱包支付通道未开通", "苏宁易付宝支付通道未开通" };
		for (int i = 0; i < 4; i++) {
			click(code, ROWS[i]);
			waitForToast(closed[i]);
			assertNull(shadowOf(code).getNextStartedActivity());
		}
		click(code, R.id.shen_qing_money);
		assertEquals(SettleActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());

		// The channels are opened on the back end while the same Code screen stays open.
		backend.openChannels(mId, 1009, 1010, 1011, 1012);
		for (int i = 0; i < 4; i++) {
			Activity amount = amountScreen(code, i, "");
			for (String wrong : new String[] { "", "0" }) {
				for (int button : new int[] { R.id.rl_qr_code, R.id.rl_scan_code }) {
					// The same "输入金额有误" toast is expected sixteen times, so the record is cleared
					// each time, or the wait would pass on the previous toast.
					ShadowToast.reset();
					type(amount, R.id.et_number, wrong);
					click(amount, button);
					waitForToast("输入金额有误");
					assertNull(shadowOf(amount).getNextStartedActivity());
				}
			}
		}
	}

	@Test
	public void refusedPaymentCodeCancelledScanAndChannelClosedMeanwhile() throws Exception {
		Code code = codeScreen(1009, 1010, 1011, 1012);
		for (int i = 0; i < 4; i++) {
			Activity amount = amountScreen(code, i, "5");
			click(amount, R.id.rl_scan_code);
			Activity scanScreen = followScreen(amount, SCAN[i]);
			// This code was never registered with Collect.paymentCode in this test, and the screen
			// must report it invalid and stay open for another try.
			scan(scanScreen, "289999999999999999");
			click(scanScreen, R.id.bt_pay_sure);
			dialogSaying("付款码无效，请顾客刷新付款码");
			assertFalse(scanScreen.isFinishing());
		}
		// the scanner's Back returns nothing
		Activity amount = amountScreen(code, 0, "5");
		click(amount, R.id.rl_scan_code);
		Activity scanScreen = followScreen(amount, ScanAlipay.class);
		Intent toScanner = shadowOf(scanScreen).getNextStartedActivity();
		MipcaActivityCapture scanner = start(MipcaActivityCapture.class, toScanner);
		scanner.onBackPressed();
		assertTrue(scanner.isFinishing());
		// Backing out of the scanner returns RESULT_CANCELED, and no payment is recorded.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		assertEquals(0, backend.rows("SELECT * FROM payrecords").size());

		// the channel closes while the merchant types the amount
		for (int i = 0; i < 4; i++) {
			amount = amountScreen(code, i, "5");
			// The channel is removed after the amount screen has loaded, so the refusal only comes
			// from the QR screen's own request.
			backend.exec("DELETE FROM merchant_channels WHERE C_ID = ?", C_IDS[i]);
			click(amount, R.id.rl_qr_code);
			followScreen(amount, QR[i]);
			waitForToast("通道尚未开通");
			// After the refusal, the QR screen's progress dialog must be closed.
			assertFalse("the spinner goes", ShadowDialog.getLatestDialog().isShowing());
			// Cleared so that the next iteration's wait needs a fresh toast.
			ShadowToast.reset();
		}
	}
}
