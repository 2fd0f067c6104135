/*
 * Creates a payment order from the amount typed on the pay screen and hands the returned trade
 * number to the UPPayAssistEx payment plugin. onPreExecute shows a waiting dialog. doInBackground
 * runs getRequestSn, which builds a signed form through getParams, posts it to the payment gateway
 * and cuts orderNo out of the first response line. getParams also saves the same order through the
 * app's own SOAP service before the form is posted, so a SOAP fault aborts the whole task.
 * onPostExecute uses orderNo only when the background step succeeded, and otherwise shows a
 * network message.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.util.Log;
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

/**
 * The Integer arguments given to execute are ignored; the Boolean result is true only when
 * getRequestSn finished without throwing.
 */
public class GainRequestSnTask extends AsyncTask<Integer, Void, Boolean> {

	// 命名空间
	static final String SERVICE_NS = "http://tempuri.org/";
	// 调用方法名称
	static final String methodName = "SaveOrderInfo";
	static final String DomainName = config.domain;
	static final String SERVICE_URL = "http://" + DomainName
			+ "/mclient/login.asmx";
	
	/**
	 * Supplies the amount field, M_ID and the context for every dialog the task opens.
	 */
	private PayActivity payActivity;
	/**
	 * Written by getRequestSn on the background thread and read in onPostExecute; stays null if
	 * anything failed before parsing.
	 */
	private String orderNo = null;
	private AlertDialog dialog;
	/**
	 * These SOAP objects are created anew inside getParams on each run and are used only there.
	 */
	private SoapSerializationEnvelope envelope;
	private HttpTransportSE ht;
	private SoapObject soapObject;

	public GainRequestSnTask(PayActivity payActivity) {
		this.payActivity = payActivity;
	}

	@Override
	protected void onPreExecute() {
		// An empty anonymous subclass is needed because AlertDialog's own constructor is
		// protected.
		dialog = new AlertDialog(payActivity) {
		};

		dialog.setMessage("正在创建支付订单");
		// Not cancellable, so it stays up for the whole network exchange; onPostExecute is the
		// only place that dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Any exception is turned into false, so onPostExecute shows the network message instead
		// of the task crashing. This covers non-numeric amount text, network errors, a SOAP fault,
		// or a reply without the expected markers.
		try {
			// 获取订单编号
			getRequestSn();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Boolean succeeded) {
		// 关闭Waiting框
		dialog.dismiss();
		// A return value of -1 from startPay is taken as the plugin being absent; any other value
		// means the plugin took over.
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
							// Confirm asks the plugin library to install the plugin, using the
							// activity as context.
							UPPayAssistEx.installUPPayPlugin(payActivity);
						}
					}
				});
				// Cancel has an empty body, so the dialog just closes and no order is paid.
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
		} else {
			new AlertDialog.Builder(payActivity).setTitle("温馨提示").setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~").setPositiveButton("确定", null).show();
		}

	}

	/**
	 * 获取订单号
	 */
	private void getRequestSn() throws Exception {
		// 获取金额
		EditText editText = (EditText) payActivity
				.findViewById(R.id.et_money);
		// BigDecimal throws on empty or non-numeric text, which doInBackground reports as failure;
		// "12.5" is accepted as is.
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString());
		String url = "http://paygate.baofoo.com/PayReceive/upsend.aspx";
		// getParams runs its SOAP call first, so the order is stored on the app's server before
		// the gateway is contacted.
		String params = getParams(orderMoney);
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
		// Only the first line of the reply is read, so the trade number must appear on it.
		String response = reader.readLine();
		reader.close();
		con.disconnect();

		// The value starts right after the 8-character marker "tradeNo=" and ends two characters
		// before "respCode". For a line containing tradeNo=123456",respCode the result is 123456.
		// If either marker is missing, substring gets bad indexes and throws.
		orderNo = response.substring(response.indexOf("tradeNo=") + 8,
				response.indexOf("respCode") - 2);
	}

	/**
	 * 获取请求参数
	 * 
	 * @return 请求参数字符串
	 * @throws Exception
	 */
	private String getParams(BigDecimal orderMoney) throws Exception {
		String ChannelID = "1001";
		String MerchantID = config.MerchantID; // 商户ID
		String Md5Key = config.Md5key; // 私钥
		String M_ID = payActivity.M_ID;
		String Merchant_url = "http://" + DomainName + "/merchant_url.aspx";
		String Return_url = "http://" + DomainName + "/return_url.aspx";
		String PayID = "7105";
		// TransID is the 14-digit timestamp followed by six random letters or digits, 20
		// characters in all.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String TradeDate = sdf.format(new Date());
		String TransID = TradeDate + getCharAndNumr(6);
		// Amount in cents, keeping the input's scale: 12.5 × 100 gives "1250.0".
		String moeny = orderMoney.multiply(new BigDecimal("100")).toString();
		String ProductName = "";
		String Amount = "";
		String ProductLogo = "";
		String Username = "";
		String Email = "";
		String Mobile = "";
		// Carries the member ID and the channel ID joined by a comma.
		String AdditionalInfo = M_ID + "," + ChannelID; // 附加信息
		String NoticeType = "0";
		// 取得Md5密文
		String Md5Sign = this.getMd5Sign(MerchantID, PayID, TradeDate, TransID,
				moeny, Merchant_url, Return_url, NoticeType, Md5Key);
		// Encoding happens after signing, so the signature covers the raw URLs rather than their
		// encoded forms. The empty fields encode to empty strings.
		ProductName = URLEncoder.encode(ProductName, "utf-8");
		ProductLogo = URLEncoder.encode(ProductLogo, "utf-8");
		Username = URLEncoder.encode(Username, "utf-8");
		AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
		Merchant_url = URLEncoder.encode(Merchant_url, "utf-8");
		Return_url = URLEncoder.encode(Return_url, "utf-8");

		StringBuilder paramBuilder = new StringBuilder("");

		paramBuilder.append("MerchantID=").append(MerchantID);
		paramBuilder.append("&PayID=").append(PayID);
		paramBuilder.append("&TradeDate=").append(TradeDate);
		paramBuilder.append("&TransID=").append(TransID);
		paramBuilder.append("&OrderMoney=").append(moeny);
		paramBuilder.append("&ProductName=").append(ProductName);
		paramBuilder.append("&Amount=").append(Amount);
		paramBuilder.append("&ProductLogo=").append(ProductLogo);
		paramBuilder.append("&Username=").append(Username);
		paramBuilder.append("&Email=").append(Email);
		paramBuilder.append("&Mobile=").append(Mobile);
		paramBuilder.append("&AdditionalInfo=").append(AdditionalInfo);
		paramBuilder.append("&Merchant_url=").append(Merchant_url);
		paramBuilder.append("&Return_url=").append(Return_url);
		paramBuilder.append("&NoticeType=").append(NoticeType);
		paramBuilder.append("&Md5Sign=").append(Md5Sign);
		
		Log.i("传输的参数",paramBuilder.toString());
		
		// Registers the same order, under the same TransID and date, with the app's SaveOrderInfo
		// web method before the form string is returned.
		ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// 命名空间和调用方法
		soapObject = new SoapObject(SERVICE_NS, methodName);
		// 设置调用方法(签名字符串)
		soapObject.addProperty("strMerchantID", MerchantID);
		soapObject.addProperty("strPayID", PayID);
		soapObject.addProperty("strTradeDate", TradeDate);
		soapObject.addProperty("strTransID", TransID);
		// intValue drops the fraction and the scale: 12.5 gives 1250, and 12.345 gives 1234.
		soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney
				.multiply(new BigDecimal("100")).intValue()));
		// URLEncoder turned the comma into "%2C"; the replace restores the plain "M_ID,ChannelID"
		// text for the SOAP field.
		soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace(
				"%2C", ","));
		soapObject.addProperty("ChannelID", ChannelID);

		envelope.bodyOut = soapObject;
		// dotNet makes ksoap2 serialize the body in the form an ASMX service expects.
		envelope.dotNet = true;
		try {
			// The SOAP action is the namespace plus the method name. A fault is printed and
			// rethrown, and other I/O exceptions also propagate, so either case ends the task as
			// failed.
			ht.call(SERVICE_NS + methodName, envelope);
		} catch (SoapFault e) {
			e.printStackTrace();
			throw e;
		}

		// This form string is what getRequestSn posts to the gateway.
		return paramBuilder.toString();
	}

	/**
	 * 取得Md5密文
	 * 
	 * @return 字符串
	 * @throws Exception
	 */
	private String getMd5Sign(String MerchantID, String PayID,
			String TradeDate, String TransID, String OrderMoney,
			String Merchant_url, String Return_url, String NoticeType,
			String Md5Key) throws Exception {
		// 日志中不输出密钥
		StringBuilder bf = new StringBuilder("");
		// bf leaves out TransID and the key and only feeds the log line; the signature itself is
		// built from source.
		bf.append(MerchantID);
		bf.append(PayID);
		bf.append(TradeDate);
		bf.append(OrderMoney);
		bf.append(Merchant_url);
		bf.append(Return_url);
		bf.append(NoticeType);

		// Fields are concatenated with no separators, so both their order and their exact text
		// decide the signature.
		String source = MerchantID + PayID + TradeDate + TransID + OrderMoney
				+ Merchant_url + Return_url + NoticeType + Md5Key;
		Log.i("日志", bf.toString());
		String Md5 = md5(source, "utf-8");
		return Md5;

	}

	/**
	 * Returns null for null input; otherwise it hashes the string's bytes in the given charset and
	 * returns 32 lowercase hex characters.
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
			// & binds before |, so the byte is masked to 0..255 and then padded to eight hex
			// digits; substring(6) keeps the last two. For example, byte 0x0A gives "ffffff0a",
			// which yields "0a" with its leading zero.
			strTemp = Integer.toHexString(0xFF & digest[i]
					| 0xFFFFFF00).substring(6);
			hexString.append(strTemp);
		}
		return hexString.toString();
	}

	/**
	 * Each position picks, with equal chance, an uppercase letter or a digit, using a new Random
	 * per call; a length of 0 gives "".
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
				// 65 plus 0..25 covers 'A' through 'Z'.
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

}
