/*
 * Creates a payment order through the version-4 gateway interface and passes the returned trade
 * number to the UPPayAssistEx plugin. It runs on the AsyncTask threads with the same dialog
 * handling as the older task. Member ID, terminal ID and signing key are taken from the
 * comma-separated string the activity fetched into BaofuInfo. getParams4 signs the order, saves it
 * through the app's SOAP service, and returns the form that getOrderNo posts before cutting
 * orderNo from the reply.
 */
package com.zenrimex.jinshoufu.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.widget.EditText;

import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;
import com.unionpay.UPPayAssistEx;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("SimpleDateFormat")
public class OrderService extends AsyncTask<Integer, Void, Boolean> {

	static final String SERVICE_NS = "http://tempuri.org/";
	static final String methodName = "SaveOrderInfo";
	static final String DomainName = config.domain;
	static final String SERVICE_URL = "http://" + DomainName
			+ "/mclient/login.asmx";
	/**
	 * Copied from payActivity.BaofuInfo on each run; it is expected to hold member ID, terminal ID
	 * and key, separated by commas.
	 */
	String strBaofuInfo;
	private PayActivity payActivity;
	private String orderNo = null;
	private AlertDialog dialog;
	private SoapSerializationEnvelope envelope;
	private HttpTransportSE ht;
	private SoapObject soapObject;

	public OrderService(PayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	protected void onPreExecute() {
		dialog = new AlertDialog(payActivity) {
		};

		// Not cancellable; only onPostExecute dismisses it.
		dialog.setMessage("正在创建支付订单v4.0");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		try {
			// 获取订单编号
			getOrderNo();
		} catch (Exception e) {
			// The exception is only printed to standard output; returning false makes
			// onPostExecute show the failure dialog.
			System.out.println(e);
			return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Boolean succeeded) {
		// 关闭Waiting框
		dialog.dismiss();
		if (succeeded) {
			// 启动支付控件
			if (UPPayAssistEx.startPay(payActivity, null, null, orderNo, "00") == -1) {
				// 如果没有安装支付控件
				AlertDialog.Builder builer = new AlertDialog.Builder(
						payActivity);
				builer.setTitle("安装提示");
				builer.setMessage("请先安装支付插件");
				builer.setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof AlertDialog) {
							UPPayAssistEx.installUPPayPlugin(payActivity);
						}
					}
				});
				builer.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof AlertDialog) {

						}
					}
				});
				AlertDialog adlg = builer.create();
				adlg.show();
			}
		}else {
			// Protected constructor again, hence the empty subclass; this message has no buttons
			// but stays cancellable.
			AlertDialog msgdialog = new AlertDialog(payActivity) {
			};
			msgdialog.setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~");
			msgdialog.show();
		}

	}

	private void getOrderNo() throws Exception {
		EditText editText = (EditText) payActivity
				.findViewById(R.id.et_money);
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString());		
		String url = "http://gw.baofoo.com/payupwap";
		strBaofuInfo = payActivity.BaofuInfo;

		// If BaofuInfo is still null, split throws; with fewer than three parts, the indexing
		// throws. Either way the task fails.
		String arrInfo[] = strBaofuInfo.split(",");
		String MemberID = arrInfo[0];
		String TerminalID = arrInfo[1];
		String Md5Key = arrInfo[2];

		// When M_ID is empty, getParams4 returns null, and writeBytes then throws, so the task
		// reports failure.
		String params = getParams4(MemberID, TerminalID, Md5Key, orderMoney);
		URL myURL = new URL(url);
		HttpURLConnection con = (HttpURLConnection) myURL.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		con.setUseCaches(false);
		con.setConnectTimeout(30000);

		con.connect();
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		out.writeBytes(params);
		out.flush();
		out.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				con.getInputStream()));
		String response = reader.readLine();
		reader.close();
		con.disconnect();

		// Same cut as in the other task: from after "tradeNo=" to two characters before
		// "respCode". A missing marker throws.
		orderNo = response.substring(response.indexOf("tradeNo=") + 8,
				response.indexOf("respCode") - 2);
	}

	/**
	 * Builds the version-4 form. It returns null without any network call when M_ID is null or
	 * empty.
	 */
	private String getParams4(String memberId, String TerminalID, String key,
			BigDecimal orderMoney) throws Exception {
		String ChannelID = "1001";
		// 自定义参数
		String M_ID = payActivity.M_ID;
		String ReturnUrl = "http://m.merchant.example/return_url.aspx";
		String PageUrl = "";

		if (M_ID != null && !M_ID.isEmpty()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String PayID = "4010001"; // 支付编号
			String TradeDate = sdf.format(new Date()); // 下单日期
			// The 14-digit timestamp plus six random characters gives a 20-character transaction
			// ID.
			String TransId = TradeDate + getCharAndNumr(6);

			String KeyType = "1"; // 商户私钥索引
			String CommodityAmount = "1"; // 商品数量
			String InterfaceVersion = "4.0"; // 接口版本号
			String NoticeType = "0"; // 回调类型

			// Whole cents via intValue, used in both the signature and the form: 12.5 gives
			// "1250", and 12.345 gives "1234".
			String moeny = String.valueOf(orderMoney
					.multiply(new BigDecimal("100")).intValue());
			// Pipe-separated signing string ending with the key. PageUrl is empty, so two pipes
			// sit side by side.
			String md5Str = memberId + '|' + PayID + '|' + TradeDate + '|'
					+ TransId + '|' + moeny + '|' + PageUrl + '|' + ReturnUrl
					+ '|' + NoticeType + '|' + key;
			// 获取MD5
			String Signature = this.md5(md5Str, "utf-8");
			// Encoding is done after signing, so the signature covers the raw URLs.
			String CommodityName = URLEncoder.encode("", "utf-8");
			String UserName = URLEncoder.encode("", "utf-8");
			String AdditionalInfo = M_ID + "," + ChannelID; // 附加信息
			AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
			PageUrl = URLEncoder.encode(PageUrl, "utf-8");
			ReturnUrl = URLEncoder.encode(ReturnUrl, "utf-8");

			StringBuilder paramBuilder = new StringBuilder("");

			paramBuilder.append("PayID=").append(PayID);
			paramBuilder.append("&MemberID=").append(memberId);
			paramBuilder.append("&TerminalID=").append(TerminalID);
			paramBuilder.append("&TradeDate=").append(TradeDate);
			paramBuilder.append("&OrderMoney=").append(moeny);
			paramBuilder.append("&TransId=").append(TransId);
			paramBuilder.append("&ReturnUrl=").append(ReturnUrl);
			paramBuilder.append("&PageUrl=").append(PageUrl);
			paramBuilder.append("&KeyType=").append(KeyType);
			paramBuilder.append("&Signature=").append(Signature);
			paramBuilder.append("&CommodityName=").append(CommodityName);
			paramBuilder.append("&CommodityAmount=").append(CommodityAmount);
			paramBuilder.append("&UserName=").append(UserName);
			paramBuilder.append("&AdditionalInfo=").append(AdditionalInfo);
			paramBuilder.append("&InterfaceVersion=").append(InterfaceVersion);
			paramBuilder.append("&noticeType=").append(NoticeType);

			// Saves the order on the app's server under the same TransId before the form is
			// returned; strMerchantID receives the member ID from BaofuInfo.
			ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// 命名空间和调用方法
			soapObject = new SoapObject(SERVICE_NS, methodName);
			// 设置调用方法(签名字符串)
			soapObject.addProperty("strMerchantID", memberId);
			soapObject.addProperty("strPayID", PayID);
			soapObject.addProperty("strTradeDate", TradeDate);
			soapObject.addProperty("strTransID", TransId);
			soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney
					.multiply(new BigDecimal("100")).intValue()));
			// Turns "%2C" back into a comma so the server gets "M_ID,ChannelID" unencoded.
			soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace(
					"%2C", ","));
			soapObject.addProperty("ChannelID", ChannelID);

			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			// A SOAP fault is printed and rethrown, so doInBackground returns false.
			try {
				ht.call(SERVICE_NS + methodName, envelope);
			} catch (SoapFault soapFault) {
				soapFault.printStackTrace();
				throw soapFault;
			}
			return paramBuilder.toString();
		}
		return null;
	}

	/**
	 * Null input gives null; otherwise it returns the 32-character lowercase hex MD5 of the
	 * string's bytes in the given charset.
	 */
	public String md5(String str, String encode) throws Exception {
		if (str == null) {
			return null;
		}
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(str.getBytes(encode));
		byte[] digest = md5.digest();
		StringBuffer hexString = new StringBuffer();
		String strTemp = "";
		for (int i = 0; i < digest.length; i++) {
			// Masking to 0..255 and OR-ing with 0xFFFFFF00 pads to eight hex digits, and
			// substring(6) keeps two of them. Byte 0x05 becomes "05".
			strTemp = Integer.toHexString(0xFF & digest[i] | 0xFFFFFF00)
					.substring(6);
			hexString.append(strTemp);
		}
		return hexString.toString();
	}

	/**
	 * Each of the length characters is, with even odds, 'A'..'Z' or '0'..'9'.
	 */
	public String getCharAndNumr(int length) {
		String val = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			// 输出字母还是数字
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			// 字符串
			if ("char".equalsIgnoreCase(charOrNum)) {
				int choice = 65; // 大写字母
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

}
