/*
 * Creates a payment order in the background and then starts the payment plugin with the trade
 * number it gets back. onPreExecute shows a progress dialog that cannot be dismissed.
 * doInBackground runs getRequestSn, which reads the amount from the activity and has getParams
 * build a signed form body. Building that body also records the order through a SOAP call, so the
 * order is saved before the form is posted to the gateway. The trade number is cut from the
 * gateway's first response line into orderNo, which onPostExecute reads on the UI thread. Any
 * exception on that path ends in a network-failure dialog instead of the plugin.
 */
package com.zenrimex.qianlaibaopay.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;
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

public class GainRequestSnTask extends AsyncTask<Integer, Void, Boolean> {
	/**
	 * SOAP namespace, operation and endpoint used by getParams to record the order; SERVICE_URL is
	 * fixed from config.domain when the class loads.
	 */
	static final String SERVICE_NS = "http://tempuri.org/"; 
	static final String methodName = "SaveOrderInfo";
	static final String DomainName = config.domain; 
	static final String SERVICE_URL = "http://" + DomainName + "/mclient/login.asmx"; 
	
	private PayActivity mainActivity;
	private AlertDialog dialog;
	/**
	 * Written only by getRequestSn on the background thread and read in onPostExecute; stays null
	 * if the request failed before parsing.
	 */
	private String orderNo = null;
	
	 /**
	  * These SOAP objects are rebuilt on every getParams call; they are kept in fields, not
	  * reused.
	  */
	 private HttpTransportSE ht;   
 	private SoapSerializationEnvelope envelope;   
 	private SoapObject soapObject;
 	
	public GainRequestSnTask(PayActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	
	@Override
	protected void onPreExecute() {
		// Non-cancelable so the user cannot leave the dialog while the request runs; onPostExecute
		// dismisses it on both outcomes.
		dialog = new AlertDialog.Builder(mainActivity).create();
		dialog.setMessage("正在创建支付订单");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		try 
		{
			getRequestSn();
		} 
		catch (Exception e){
			return false;
		}
		return true;
	}


	@Override
	protected void onPostExecute(Boolean isErr) {
		dialog.dismiss();
		// True here means getRequestSn finished without throwing, so orderNo holds the parsed
		// trade number.
		if (isErr) {
			String mode ="00";
			int ret = UPPayAssistEx.startPay(mainActivity, null, null, orderNo, mode);
			// The install prompt's confirm button calls the plugin installer, while its cancel
			// listener does nothing beyond closing the dialog.
			if (ret == -1) {
				// 需要重新安装控件
				AlertDialog.Builder builer = new AlertDialog.Builder(mainActivity);
	            builer.setTitle("安装提示");
	            builer.setMessage("请先安装支付插件");
	            builer.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof AlertDialog) {
							UPPayAssistEx.installUPPayPlugin(mainActivity);
						}
					}
				});
	            builer.setNegativeButton("取消",new DialogInterface.OnClickListener() {
	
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
			// Reached for every failure, whatever its cause, with the same fixed message.
			new AlertDialog.Builder(mainActivity).setTitle("温馨提示").setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~")
					.setPositiveButton("确定", null).show();
		}
	}

	/***
	 * 获取请求流水号
	 */
	private void getRequestSn() throws Exception {
		// Empty or non-numeric text makes the BigDecimal constructor throw NumberFormatException,
		// which becomes the failure dialog.
		EditText editText = (EditText) mainActivity.findViewById(R.id.et_money);
		/**
		 * 获取参数值
		 */
		BigDecimal orderMoney =new BigDecimal(editText.getText().toString()); 
		/**
		 * 获取流水号
		 */
		String url = "http://paygate.baofoo.com/PayReceive/upsend.aspx";
		// getParams also performs the SOAP save, so a SOAP fault aborts here before anything is
		// posted to the gateway.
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

		// Only the first response line is read; the trade number must appear on it.
		String s = reader.readLine();
		reader.close();
		con.disconnect();

		// Takes the text after "tradeNo=" up to two characters before "respCode", e.g.
		// "tradeNo=12345&xrespCode=0" gives start 8, end 15-2=13, so "12345"; a missing marker
		// yields index -1 and an exception.
		orderNo = s.substring(s.indexOf("tradeNo=") + 8,
				s.indexOf("respCode") - 2);
	}
	/**
	 * 获取请求参数
	 */
	private String getParams(BigDecimal orderMoney) throws Exception {
		
		// Fixed channel ID, sent on its own to the SOAP call and also appended to AdditionalInfo.
		String ChannelID = "1001";
		String MerchantID = config.MerchantID; 
		String Md5Key = config.Md5key; 
		String M_ID = mainActivity.M_ID; 
		String Merchant_url ="http://"+DomainName+"/merchant_url.aspx";
		String Return_url ="http://"+DomainName+"/return_url.aspx";
		String PayID = "7105";
		
		// 生成商户订单号和交易时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String TradeDate = sdf.format(new Date());
		
		// Transaction ID is the 14-digit timestamp plus 6 random characters from getCharAndNumr,
		// 20 characters in all.
		String  TransID =TradeDate+getCharAndNumr(6);
        // Amount in cents kept at BigDecimal scale: "12.5" × 100 gives "1250.0", and this string
        // is both signed and posted.
        String money = orderMoney.multiply(new BigDecimal("100")).toString();
        
		String  ProductName = "";
        String  Amount = "";
        String  ProductLogo = "";
        String  Username = "";
        String Email = "";
        String Mobile = "";
        String AdditionalInfo =M_ID+","+ChannelID;
        String NoticeType = "0";
		
		// The signature is computed over the raw values, before the URL-encoding below changes any
		// of them.
		String Md5Sign = getMd5Sign(MerchantID, PayID, TradeDate,  TransID,  
				money, Merchant_url, Return_url,  NoticeType, Md5Key);
		
		// Only these fields are encoded; Amount, Email and Mobile are appended empty and
		// unencoded.
		ProductName = URLEncoder.encode(ProductName, "utf-8");
		ProductLogo = URLEncoder.encode(ProductLogo, "utf-8");
		Username = URLEncoder.encode(Username, "utf-8");
		AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
		Merchant_url = URLEncoder.encode(Merchant_url, "utf-8");
		Return_url = URLEncoder.encode(Return_url, "utf-8");
		
		StringBuilder s = new StringBuilder("");
		s.append("MerchantID=").append(MerchantID);
		s.append("&PayID=").append(PayID);
		s.append("&TradeDate=").append(TradeDate);
		s.append("&TransID=").append(TransID);
		s.append("&OrderMoney=").append(money);

		s.append("&ProductName=").append(ProductName);
		s.append("&Amount=").append(Amount);
		s.append("&ProductLogo=").append(ProductLogo);
		s.append("&Username=").append(Username);
		s.append("&Email=").append(Email);
		
		s.append("&Mobile=").append(Mobile);
		s.append("&AdditionalInfo=").append(AdditionalInfo);
		s.append("&Merchant_url=").append(Merchant_url);
		s.append("&Return_url=").append(Return_url);
		s.append("&NoticeType=").append(NoticeType);
		
		s.append("&Md5Sign=").append(Md5Sign);

		Log.i("传输的参数", s.toString());
		
		// This SOAP call records the order before the form built above is returned and posted.
		ht = new HttpTransportSE(SERVICE_URL);   
 		ht.debug = true;   
 		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);   
 		soapObject = new SoapObject(SERVICE_NS, methodName);   
 		soapObject.addProperty("strMerchantID", MerchantID); 
 		soapObject.addProperty("strPayID", PayID); 
 		soapObject.addProperty("strTradeDate", TradeDate); 
 		soapObject.addProperty("strTransID", TransID); 
 		// Unlike the posted amount, intValue drops the fraction: "12.5" gives "1250", and "12.345"
 		// gives 1234.5 truncated to "1234".
 		soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue())); 
 		// Undoes the comma encoding from above, e.g. M_ID "7" went to "7%2C1001" and is sent as
 		// "7,1001".
 		soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ",")); 
 		soapObject.addProperty("ChannelID", ChannelID); 
 		envelope.bodyOut = soapObject;   
 		// Sets the envelope's .NET serialization flag for the .asmx endpoint.
 		envelope.dotNet = true;
 		
		try {   
 			ht.call(SERVICE_NS + methodName, envelope);   
 		} catch (SoapFault e) {   
 			e.printStackTrace();
 			throw e;
 		}  
 		
		return s.toString();
	}
	
	/**
	 * Signs by joining the nine values in this fixed order, key last, and hashing with md5. The
	 * log line leaves out TransID and the key.
	 */
	private String getMd5Sign(String MerchantID, String PayID,
			String TradeDate, String TransID, String OrderMoney,
			String Merchant_url, String Return_url,  
			String NoticeType, String Md5Key) throws Exception {
		Log.i("日志", MerchantID + PayID + TradeDate + OrderMoney
				+ Merchant_url + Return_url +  NoticeType);

		return md5(MerchantID + PayID + TradeDate + TransID + OrderMoney
				+ Merchant_url + Return_url + NoticeType + Md5Key,
				"utf-8");
	}
	
	/**
	 * Returns 32 lowercase hex characters, or null for null input.
	 */
	public String md5(String str, String encode) throws Exception {
		if (str == null) {
			return null;
		}

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(str.getBytes(encode));
		byte[] digestContent = md5.digest();

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digestContent.length; i++) {
			// OR-ing with 0xFFFFFF00 forces eight hex digits, so substring(6) keeps exactly two:
			// byte 0x0A becomes "ffffff0a" and then "0a".
			String strTemp = Integer.toHexString(0XFF & digestContent[i] | 0XFFFFFF00).substring(6);
			sb.append(strTemp);
		}

		return sb.toString();
	}
	

	    /**
	     * For each of length positions, a coin flip picks an uppercase letter A–Z (65 plus 0..25)
	     * or a digit 0–9.
	     */
	    public String getCharAndNumr(int length)
	    {  
	       String val = "";  
	       Random random = new Random(); 
	      
	       for(int i = 0; i < length; i++)  
	       {  
	         String  charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";  
	         if("char".equalsIgnoreCase(charOrNum)) 
	         {  
	           int choice = 65;  
	           val += (char)(choice + random.nextInt(26));  
	         }  
	         else if("num".equalsIgnoreCase(charOrNum)) 
	         {  
	          val += String.valueOf(random.nextInt(10));  
	         }  
	       }  
	       return val;  
	    }
}
