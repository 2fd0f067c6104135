/*
 * Back-end stand-in, collecting money by QR code and by scanning the customer's payment code. See Backend.
 * It stands in for the merchant services' wallet methods (Alipay, WeChat, Baidu, Suning): an order per
 * QR code shown to a customer, and payments made with a customer's payment code. A wallet payment is the
 * payer's act: an order stays unpaid until a test's own call to pay() says the customer paid it.
 */
package stub;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Collect {

	static void register(final Backend b) throws Exception {
		// orders: a QR code shown to a customer (qrcodestr) or a payment with a customer's payment code (authcode)
		b.exec("CREATE TABLE collect_orders(orderNo VARCHAR(32) PRIMARY KEY, M_ID INT, C_ID INT, amount DECIMAL(14,2), "
				+ "qrcodestr VARCHAR(128), authcode VARCHAR(64), paid BOOLEAN DEFAULT FALSE, M_time TIMESTAMP)");
		b.exec("CREATE SEQUENCE collect_seq");
		// customers' payment codes a test handed out: mode 'pay' pays at once, 'password' waits for the
		// customer to confirm on the phone; a code is good for one payment
		b.exec("CREATE TABLE paycodes(authcode VARCHAR(64) PRIMARY KEY, C_ID INT, mode VARCHAR(8), used BOOLEAN DEFAULT FALSE)");
		wallet(b, 1010, "AlipayQRCode", "AlipayQuery", "AlipayCreateAndPay");
		wallet(b, 1009, "WeChatPayQRCode", "WeChatPayQuery", "WeChatPay");
		wallet(b, 1011, "BaiduQRCode", "BaiduQuery", "BaiduPay");
		wallet(b, 1012, "SuningQRCode", "SuningQuery", "SuningPay");
	}

	private static void wallet(final Backend b, final int cId, String qrCode, String query, String pay) {
		b.service(qrCode, r -> {
			String refused = refused(b, r, cId);
			if (refused != null) {
				return Backend.err(refused);
			}
			String qrcodestr = "http://qr.wallet.example/" + cId + "/" + UUID.randomUUID().toString().replace("-", "");
			String orderNo = order(b, r, cId, qrcodestr, null);
			return Backend.ok(new JSONObject().put("qrcodestr", qrcodestr).put("querystr", orderNo));
		});
		b.service(query, r -> {
			Map<String, Object> o = b.row("SELECT * FROM collect_orders WHERE orderNo = ? AND CAST(M_ID AS VARCHAR) = ? "
					+ "AND C_ID = ?", r.get("querystr"), r.get("M_ID"), cId);
			if (o == null) {
				return Backend.err("订单不存在");
			}
			return Boolean.TRUE.equals(o.get("PAID")) ? Backend.ok(o.get("ORDERNO")) : Backend.err("订单未支付");
		});
		b.service(pay, r -> {
			String refused = refused(b, r, cId);
			if (refused != null) {
				return Backend.err(refused);
			}
			Map<String, Object> code = b.row("SELECT * FROM paycodes WHERE authcode = ? AND C_ID = ? AND used = FALSE",
					r.get("authcode"), cId);
			if (code == null) {
				return Backend.err("付款码无效，请顾客刷新付款码");
			}
			b.update("UPDATE paycodes SET used = TRUE WHERE authcode = ?", r.get("authcode"));
			String orderNo = order(b, r, cId, null, r.get("authcode"));
			if ("pay".equals(code.get("MODE"))) {
				pay(b, r.get("authcode"));
				return Backend.ok(orderNo);
			}
			return new JSONObject().put("iserror", "2").put("errmsg", "等待顾客输入支付密码，顾客付款后请再点确认查询")
					.put("data", orderNo).toString();
		});
	}

	/** Why the merchant may not collect this amount in this channel, or null. */
	private static String refused(Backend b, Backend.Request r, int cId) throws Exception {
		if (b.row("SELECT * FROM merchant_channels WHERE CAST(M_ID AS VARCHAR) = ? AND C_ID = ?", r.get("M_ID"), cId) == null) {
			return "通道尚未开通";
		}
		try {
			return new BigDecimal(r.get("Amount")).signum() > 0 ? null : "金额有误";
		} catch (NumberFormatException e) {
			return "金额有误";
		}
	}

	private static String order(Backend b, Backend.Request r, int cId, String qrcodestr, String authcode) throws Exception {
		Object seq = b.row("SELECT NEXT VALUE FOR collect_seq AS n").get("N");
		String orderNo = b.today().toString().replace("-", "") + cId + String.format("%06d", ((Number) seq).intValue());
		b.exec("INSERT INTO collect_orders(orderNo, M_ID, C_ID, amount, qrcodestr, authcode, M_time) VALUES(?,?,?,?,?,?,?)",
				orderNo, Integer.valueOf(r.get("M_ID")), cId, new BigDecimal(r.get("Amount")), qrcodestr, authcode,
				java.sql.Timestamp.valueOf(b.now()));
		return orderNo;
	}

	// ---- the customers' side, called by tests ----

	/** A customer's payment code in a channel (C_ID) that pays at once, or, with {@code password}, after the customer confirms. */
	public static void paymentCode(Backend b, int cId, String authcode, boolean password) throws Exception {
		b.exec("INSERT INTO paycodes(authcode, C_ID, mode) VALUES(?,?,?)", authcode, cId, password ? "password" : "pay");
	}

	/**
	 * The customer pays the order shown as this QR code, or confirms the payment made with this payment
	 * code: the order is paid and the merchant's records, balance and statement show it.
	 */
	public static void pay(Backend b, String qrcodestrOrAuthcode) throws Exception {
		Map<String, Object> o = b.row("SELECT * FROM collect_orders WHERE qrcodestr = ? OR authcode = ?",
				qrcodestrOrAuthcode, qrcodestrOrAuthcode);
		if (o == null) {
			throw new IllegalArgumentException("no order for " + qrcodestrOrAuthcode);
		}
		if (b.update("UPDATE collect_orders SET paid = TRUE WHERE orderNo = ? AND paid = FALSE", o.get("ORDERNO")) == 1) {
			b.collected((Integer) o.get("M_ID"), (Integer) o.get("C_ID"), (BigDecimal) o.get("AMOUNT"), (String) o.get("ORDERNO"));
		}
	}
}
