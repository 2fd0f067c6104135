/*
 * Creates a payment order and hands it to the UnionPay plugin. On the UI thread, onPreExecute
 * shows a dialog that cannot be cancelled. The background step then reads the amount from
 * et_money, builds a signed form, and records the order with a SOAP SaveOrderInfo call to the
 * configured domain. It then posts the form to the payment gateway and cuts a trade number out of
 * the first line of the reply. onPostExecute dismisses the dialog and either starts the plugin
 * with orderNo, which is the only state passed between the two threads, or shows a network message
 * if any step threw.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;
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
 * 获取请求流水号
 */
public class GainRequestSnTask extends AsyncTask<Integer, Void, Boolean>{
	
	/**
	 * Namespace of the SOAP operation; joined with methodName it also forms the SOAPAction passed
	 * to ht.call.
	 */
	static final String SERVICE_NS = "http://tempuri.org/";  
	
	static final String methodName = "SaveOrderInfo";
	static final String DomainName = config.domain;
	/**
	 * Built from config.domain once, when the class is initialised.
	 */
	static final String SERVICE_URL = "http://" + DomainName + "/mclient/login.asmx";	

	private AlertDialog dialog;
	/**
	 * Written by getRequestSn on the background thread and read by onPostExecute; stays null when
	 * any step throws.
	 */
	private String orderNo = null;
	private PayActivity mainActivity;
	/**
	 * ht, envelope and soapObject are created again in getParams on every run and are only used
	 * there.
	 */
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;  
	private SoapObject soapObject; 
	
	public GainRequestSnTask(PayActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	protected void onPreExecute(){
		// The AlertDialog(Context) constructor is protected, hence the empty anonymous subclass.
		dialog = new AlertDialog(mainActivity) {
		};
		dialog.setMessage("正在创建支付订单");
		// Cannot be cancelled, so the dialog stays up until onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Any exception from parsing the amount, the SOAP call, the HTTP exchange or the reply parsing
	 * becomes false here.
	 */
	protected Boolean doInBackground(Integer... params) {
		try {
			this.getRequestSn();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * isErr is true when getRequestSn finished without throwing; only then is orderNo handed to
	 * the payment plugin.
	 */
	protected void onPostExecute(Boolean isErr){
		dialog.dismiss();
		if(isErr){
			int ret = UPPayAssistEx.startPay(mainActivity, null, null, orderNo, "00");
			// Only the plugin-missing code is handled, and it leads to an install prompt; other
			// return codes show nothing here.
			if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
				AlertDialog.Builder builer = new AlertDialog.Builder(mainActivity);
				builer.setTitle("安装提示");
				builer.setMessage("请先安装支付插件");
				builer.setPositiveButton("确认", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which) {
						if (dialog instanceof AlertDialog) {
							UPPayAssistEx.installUPPayPlugin(mainActivity);
						}
					}
				});
				// Cancel only closes the prompt, and no payment is started.
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog,int which) {
						if (dialog instanceof AlertDialog) {
						}
					}
				});
				AlertDialog adlg = builer.create();
				adlg.show();
			}			
		}else{
			
			// Every failure, whatever its cause, shows this same network message.
			new AlertDialog.Builder(mainActivity).setTitle("温馨提示").setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~")
			.setPositiveButton("确定", null).show();
		}
	}
	
	/**
	 * getParams runs first and makes the SOAP SaveOrderInfo call, so the order is recorded on the
	 * configured domain before the form is posted; a SOAP fault stops the task before the gateway
	 * is contacted.
	 */
	private void getRequestSn() throws Exception{
		EditText editText = (EditText)mainActivity.findViewById(R.id.et_money);
		// An empty or non-numeric field makes the BigDecimal constructor throw, and the task then
		// reports failure.
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString());//订单金额
		String url = "http://paygate.baofoo.com/PayReceive/upsend.aspx";
		
		String params = this.getParams(orderMoney);
		
		URL myURL = new URL(url);
		HttpURLConnection con = (HttpURLConnection) myURL.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setUseCaches(false);
		// Only the connect timeout is set; reading the reply uses the connection's default
		// timeout.
		con.setConnectTimeout(30000);
		con.connect();
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		out.writeBytes(params);
		out.flush();
		out.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		// Only the first line of the reply is parsed; an empty reply gives null, and the substring
		// below then throws.
		String s = reader.readLine();
		reader.close();
		con.disconnect();
		// Takes the text after the 8-character 'tradeNo=' up to two characters before 'respCode'.
		// For 'tradeNo=ABC, respCode=00', begin is 8, respCode is at 13 and end is 11, giving
		// 'ABC'. If respCode is absent, end is negative and substring throws.
		orderNo = s.substring(s.indexOf("tradeNo=") + 8, s.indexOf("respCode") - 2);
	}
	
	/**
	 * Generates the trade date and trade id, signs them, URL-encodes the text fields and assembles
	 * the form body. As a side effect it registers the order through SOAP before returning.
	 */
	private String getParams(BigDecimal orderMoney) throws Exception{
		String ChannelID = "1001";//渠道编号
		String MerchantID = config.MerchantID;				//商户编号
		String Md5Key = config.Md5key;		//商户秘钥
		String M_ID = mainActivity.M_ID;					//用户编号
		String Merchant_url = "http://" + DomainName + "/merchant_url.aspx";		//交易结果通知地址(商户后台接收支付通知地址)
		String Return_url = "http://" + DomainName + "/return_url.aspx";		//页面跳转返回地址(前台跳转地址)
		String PayID = "7105";//网关编号
		String TradeDate = "";					//交易日期
		String TransID = "";					//订单编号
		String OrderMoney = "";					//订单金额
		String ProductName = "";				//商品名称
		String ProductDescription = "";			//商品描述
		String ProductLogo = "";				//商品图片基地址
		String Username = "";					//用户名
		String Email = "";						//用户邮箱
		String Mobile = "";						//用户手机号
		// Carries the user id and the channel, e.g. '42,1001'; a null M_ID becomes 'null,1001'.
		String AdditionalInfo = "" + M_ID + "," + ChannelID;		//附加信息
		String NoticeType = "0";				//是否结果通知 1是 0否(若设为1 交易结果将发送服务器异步通知 否则不发送通知)
		String Md5Sign = "";					//签名值
 		
		//生成签名
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		// Fourteen digits of local time; the value is both TradeDate and the prefix of TransID,
		// which therefore has 20 characters.
		TradeDate = sdf.format(new Date());
		TransID = TradeDate + this.getCharAndNumr(6);
		// Amount in hundredths that keeps the input's scale: '12.5' becomes '1250.0' and '12'
		// becomes '1200'.
		OrderMoney = orderMoney.multiply(new BigDecimal("100")).toString();
		
		// Signed before the URL encoding below, so the signature covers the raw callback URLs.
		Md5Sign = this.getMd5Sign(MerchantID, PayID, TradeDate, TransID, OrderMoney, Merchant_url, Return_url, NoticeType, Md5Key);
		//URL编码
		ProductName = URLEncoder.encode(ProductName, "utf-8");
		ProductDescription = URLEncoder.encode(ProductDescription, "utf-8");
		ProductLogo = URLEncoder.encode(ProductLogo, "utf-8");
		Username = URLEncoder.encode(Username, "utf-8");
		// Encoding turns the comma into %2C; the SOAP property later replaces it with a comma
		// again.
		AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
		Merchant_url = URLEncoder.encode(Merchant_url, "utf-8");
		Return_url = URLEncoder.encode(Return_url, "utf-8");
		//组合参数
		StringBuilder s = new StringBuilder("");
		s.append("MerchantID=").append(MerchantID);
		s.append("&PayID=").append(PayID);
		s.append("&TradeDate=").append(TradeDate);
		s.append("&TransID=").append(TransID);
		s.append("&OrderMoney=").append(OrderMoney);
		s.append("&ProductName=").append(ProductName);
		s.append("&Amount=").append(ProductDescription);
		s.append("&ProductLogo=").append(ProductLogo);
		s.append("&Username=").append(Username);
		s.append("&Email=").append(Email);
		s.append("&Mobile=").append(Mobile);
		s.append("&AdditionalInfo=").append(AdditionalInfo);
		s.append("&Merchant_url=").append(Merchant_url);
		s.append("&Return_url=").append(Return_url);
		s.append("&NoticeType=").append(NoticeType);
		s.append("&Md5Sign=").append(Md5Sign);
		//返回参数
		Log.i("传输的参数",s.toString());
		
		ht = new HttpTransportSE(this.SERVICE_URL);
		ht.debug = true;
	
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		soapObject = new SoapObject(this.SERVICE_NS, this.methodName);	
		soapObject.addProperty("strMerchantID", MerchantID);  
		soapObject.addProperty("strPayID", PayID);
		soapObject.addProperty("strTradeDate", TradeDate);
		soapObject.addProperty("strTransID", TransID);
		// This value is truncated to an int, unlike OrderMoney in the form: '12.5' gives '1250'
		// and '12.345' gives '1234'.
		soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue()));
		soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ","));
		soapObject.addProperty("ChannelID", ChannelID);
		
		envelope.bodyOut = soapObject;  
        // Switches ksoap2 to .NET-style serialization, matching the .asmx endpoint.
        envelope.dotNet = true; 
		
		try {  
           // The reply body is not read. A SoapFault is rethrown, so doInBackground returns false
           // and no form is posted.
           ht.call(SERVICE_NS + methodName, envelope);
         } catch (SoapFault e) {  
           e.printStackTrace();  
           throw e;
		}
		
		return s.toString();
	}
	
	/**
	 * 生成请求参数的MD5签名
	 * @return
	 * @throws Exception
	 */
	private String getMd5Sign(String MerchantID, String PayID, String TradeDate, String TransID, String OrderMoney,
			String Merchant_url, String Return_url, String NoticeType, String Md5Key) throws Exception{
		Log.i("日志",MerchantID + PayID + TradeDate + OrderMoney + Merchant_url + Return_url + NoticeType);
		// The fields are concatenated in this fixed order with no separator, the key is appended
		// last, and the result is hashed as UTF-8 bytes.
		String ret = md5(MerchantID + PayID + TradeDate + TransID + OrderMoney + Merchant_url + Return_url + NoticeType +Md5Key, "utf-8");
		return ret;
	}
	/**
	 * MD5加密
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public String md5(String str, String encode) throws Exception{
		// A null input returns null instead of a digest.
		if (str == null) {
			return null;
		}
		MessageDigest messageDigest = null;
		messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(str.getBytes(encode));
		byte[] buf = messageDigest.digest();
		StringBuffer md5Str = new StringBuffer();
		for(int i=0; i<buf.length; i++)
		{
			// & binds before |, so the unsigned byte is ORed into 0xFFFFFF00 and toHexString
			// always yields eight digits. The last two are the zero-padded byte: 0x0A gives
			// 'ffffff0a' and then '0a'. A 16-byte digest becomes 32 lowercase hex characters.
			String strTemp = Integer.toHexString(0xFF & buf[i] | 0xFFFFFF00).substring(6);
			md5Str.append(strTemp);
		}
		return md5Str.toString();
	}
	/**
	 * Each position is, with equal odds, an uppercase letter or a digit 0–9; a length of zero or
	 * less gives an empty string.
	 */
	public String getCharAndNumr(int length) {  
	      String val = "";   
	      Random random = new Random();     
	      for ( int i = 0; i < length; i++) { 
	          // 输出字母还是数字
	          String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";    
	          // 字符串
	          if ("char".equalsIgnoreCase(charOrNum)) {
	             // 大写字母
	             int choice = 65;   
	             // 65 is 'A', so adding 0–25 covers 'A' to 'Z'.
	             val += (char) (choice + random.nextInt(26));   
	          } else if ("num".equalsIgnoreCase(charOrNum)) {
	             // 数字  
	             val += String.valueOf(random.nextInt(10)); 
	          }
	        }  
	        return val;
	    }
}
