/*
 * Version 4.0 form of the order flow: an AsyncTask that takes member, terminal and key from the
 * activity's BaofuInfo, builds a pipe-signed form, records the order through the SaveOrderInfo
 * SOAP method, posts the form to the gateway and starts the UnionPay plugin with the returned
 * trade number. onPreExecute shows a blocking dialog, doInBackground runs getOrderNo and maps any
 * exception to false, and onPostExecute closes the dialog and either starts payment or shows a
 * message. getOrderNo calls getParams4 before opening the gateway connection, so the SOAP record
 * comes first. orderNo is written on the worker thread and read on the UI thread afterwards.
 */
package com.zenrimex.kuaifu.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;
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
 * 宝付v4.0支付下单
 */
@SuppressLint("SimpleDateFormat")
public class OrderService extends AsyncTask<Integer, Void, Boolean> {

	/**
	 * Set by getOrderNo from the gateway reply; read by onPostExecute only on success.
	 */
	private String orderNo = null;
	private AlertDialog dialog; 
	private PayActivity mainActivity;
	
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;
	static final String SERVICE_NS = "http://tempuri.org/";
	static final String methodName = "SaveOrderInfo";
	static final String DomainName = config.domain;
	static final String SERVICE_URL = "http://"+DomainName+"/mclient/login.asmx";
	
	/**
	 * Copy of PayActivity.BaofuInfo taken at order time, expected as merchant number, terminal
	 * number and MD5 key joined by commas.
	 */
	String    strBaofuInfo; //宝付账户信息
	
	//构造方法
	public OrderService(PayActivity mainActivity)
	{
		this.mainActivity= mainActivity;
	}
	
	@Override
	protected void onPreExecute() {
		// Built through an anonymous subclass because AlertDialog's constructor is protected;
		// non-cancelable while the order is created.
		dialog = new AlertDialog(mainActivity) {
		};
		dialog.setMessage("正在创建支付订单v4.0");
		dialog.setCancelable(false);
		dialog.show();
	}
	 
	@Override
	protected Boolean doInBackground(Integer... params) {
		// Exceptions are printed and reported only as false; a bad amount, a null or short
		// BaofuInfo and an empty M_ID all end here.
		try {
			getOrderNo();
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		return true;
	}
	 
	@Override
	protected void onPostExecute(Boolean isErr) {
		dialog.dismiss();
		//后台创建订单成功则调取支付插件
		if (isErr) {
			// A value of -1 leads to the install prompt; other values leave payment to the plugin.
			int ret = UPPayAssistEx.startPay(
				mainActivity, 
				null, 
				null, 
				orderNo, 
				"00");
			if(ret == -1)
			{
				//提示安装银联支付控件
				AlertDialog.Builder builer = new AlertDialog.Builder(
						mainActivity);
				builer.setTitle("安装提示");
				builer.setMessage("请先安装支付插件");
				builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof AlertDialog)
				            //当点击确认按钮之后，开始安装“银联在线支付控件”
							UPPayAssistEx.installUPPayPlugin(mainActivity);
					}
				});
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof AlertDialog) {
						}
					}
				});
				AlertDialog adlg = builer.create();
				adlg.show();
			}
		}
		else
		{
			// The failure dialog has no buttons, so it is closed with back.
			AlertDialog msgdialog = new AlertDialog(mainActivity){};
			msgdialog.setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~");
			msgdialog.show();
		}
	}
	
	/**
	 * 获取订单号
	 */
	private void getOrderNo() throws Exception {
		// Empty or non-numeric amount text throws here, before any network call.
		EditText editText = (EditText)mainActivity.findViewById(R.id.et_money);
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString()); 

		//URL
		String url = "http://gw.baofoo.com/payupwap"; //宝付
		
		//取出宝付账户信息
		strBaofuInfo = mainActivity.BaofuInfo;
		// BaofuInfo is filled by the thread started in PayActivity.onCreate; while it is still
		// null split throws, and fewer than three comma parts make the indexing below throw, both
		// ending as failure.
		String[] arrInfo = strBaofuInfo.split(",");
		
		String MemberID = arrInfo[0];	//商户号
		String TerminalID = arrInfo[1];	//终端号
		String Md5Key = arrInfo[2];		//MD5私钥
		
		// A null result (no M_ID) makes writeBytes throw after connect, so no body is sent.
		String params = getParams4(MemberID,TerminalID,Md5Key,orderMoney);
		
		URL myURL = new URL(url);
		HttpURLConnection con = (HttpURLConnection) myURL.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setUseCaches(false);
		// 连接超时设置为30秒。
		con.setConnectTimeout(30 * 1000); 
		con.connect();
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		out.writeBytes(params);
		out.flush();
		out.close();

		// 结果返回
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		// Only the first reply line is read, so the trade number must be on it.
		String response = reader.readLine();
		reader.close();

		// Next, orderNo takes the text after tradeNo= up to two characters before respCode, so
		// tradeNo=T123&&respCode=00 gives T123; a missing respCode makes substring throw.
		con.disconnect();
		
		//截取返回的字符串
		orderNo = response.substring(response.indexOf("tradeNo=") + 8, response.indexOf("respCode") - 2);
	}
	/**
	 * 拼接参数
	 * @param orderMoney 
	 * @return 支付网关请求参数，会员编号为空时返回null
	 */
	private String getParams4(String memberId,String TerminalID,String key,BigDecimal orderMoney) throws Exception {
		// Every request field starts null and is filled only when M_ID is present; otherwise the
		// method returns null without any network call.
		String returnUrl = null, pageUrl = null,  payId = null,	tradeDate = null;
		String  transId = null, version  = null, keyType = null, commodityAmount = null;
		String money = null,signature = null,commodityName = null,userName = null;
		String ChannelID = "1001"; //渠道编号
		
		String M_ID = mainActivity.M_ID;  //获取会员编号
		
		// M_ID is copied from login preferences by PayActivity on the button tap.
		if(M_ID != null && !M_ID.isEmpty())
		{
			//业务参数
			returnUrl = "http://m.shop.example/return_url.aspx";
			// pageUrl stays empty, so its slot in the signature string is empty between two pipes.
			pageUrl = "";	
			payId = "4010001";
			// 14-digit local timestamp; transId adds six random letters or digits, 20 characters
			// in all.
			tradeDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			transId = tradeDate + getCharAndNumr(6); //订单号
			keyType = "1";				//密钥类型
			commodityAmount = "1";		//商品数量
			version = "4.0";			//发送支付接口版本
			String NoticeType = "0";	//通知方式,0: Server到Server的通知(默认) , 1:Terminal to Terminal通知
			// Hundredths via intValue, truncating finer fractions: 12.5 gives 1250 and 12.345
			// gives 1234; this same value is signed, posted and sent over SOAP.
			money = String.valueOf(
					orderMoney.multiply(new BigDecimal("100")).intValue());//以分为单位
			
			//签名: 各字段以|连接后做MD5
			String temp = new StringBuilder()
				.append(memberId).append('|')
				.append(payId).append('|')
				.append(tradeDate).append('|')
				.append(transId).append('|')
				.append(money).append('|')
				.append(pageUrl).append('|')
				.append(returnUrl).append('|')
				.append(NoticeType).append('|')
				.append(key)
				.toString();
			// Hashes memberId|payId|tradeDate|transId|money|pageUrl|returnUrl|NoticeType|key with
			// the URLs still unencoded, so an amount of 1250 is followed by || for the empty
			// pageUrl.
			signature = md5(temp, "utf-8");

			// Empty name fields are encoded to empty strings and sent unsigned.
			commodityName = URLEncoder.encode("", "utf-8");
			userName = URLEncoder.encode("", "utf-8");
			//附加字段 会员编号,渠道编号
			String AdditionalInfo = M_ID+","+ChannelID; 
			// The comma becomes %2C here; the SOAP call below turns it back.
			AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
			pageUrl = URLEncoder.encode(pageUrl, "utf-8");
			returnUrl = URLEncoder.encode(returnUrl, "utf-8");
		
			// TerminalID, KeyType, CommodityName, CommodityAmount, UserName, AdditionalInfo and
			// InterfaceVersion go in the body but not in the signature.
			StringBuilder paramBuilder = new StringBuilder(""); 
			paramBuilder.append("PayID=").append(payId);
			paramBuilder.append("&MemberID=").append(memberId);
			paramBuilder.append("&TerminalID=").append(TerminalID);
			paramBuilder.append("&TradeDate=").append(tradeDate);
			paramBuilder.append("&OrderMoney=").append(money);
			paramBuilder.append("&TransId=").append(transId);
			paramBuilder.append("&ReturnUrl=").append(returnUrl);
			paramBuilder.append("&PageUrl=").append(pageUrl);
			paramBuilder.append("&KeyType=").append(keyType);
			paramBuilder.append("&Signature=").append(signature);
			paramBuilder.append("&CommodityName=").append(commodityName);
			paramBuilder.append("&CommodityAmount=").append(commodityAmount);
			paramBuilder.append("&UserName=").append(userName);
			paramBuilder.append("&AdditionalInfo=").append(AdditionalInfo);
			paramBuilder.append("&InterfaceVersion=").append(version);
			paramBuilder.append("&noticeType=").append(NoticeType);
			
			//webservices
			ht = new HttpTransportSE(SERVICE_URL);
			// debug makes ksoap2 keep the raw request and response text on ht.
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapObject = new SoapObject(SERVICE_NS, methodName);

			soapObject.addProperty("strMerchantID", memberId);
			soapObject.addProperty("strPayID", payId);
			soapObject.addProperty("strTradeDate", tradeDate);
			soapObject.addProperty("strTransID", transId);
			// Recomputed from orderMoney, giving the same hundredths value as money.
			soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue()));
			soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ","));
			soapObject.addProperty("ChannelID", ChannelID);

			envelope.bodyOut = soapObject;
			// dotNet makes ksoap2 serialize the body in the form an ASMX service expects.
			envelope.dotNet = true;
			//调用web service
			try {
				// A SoapFault is printed and rethrown, and because this runs before the gateway
				// connection opens, no post follows.
				ht.call(SERVICE_NS + methodName, envelope);
			} catch (SoapFault soapFault) {
				soapFault.printStackTrace();
				throw soapFault;
			}
			return paramBuilder.toString();
		}
		else
		{
			// Without M_ID nothing is signed or recorded.
			return null;
		}
	}

	/**
	 * Returns 32 lowercase hex chars, or null for null input; OR-ing 0xffffff00 pads each byte to
	 * eight hex chars so substring(6) keeps two, e.g. 0x05 becomes 05.
	 */
	public String md5(String payLoad, String charset) throws Exception {
		if (payLoad == null) {  
			return null;
		} else {  
		      MessageDigest messageDigest = MessageDigest.getInstance("MD5");  
		      messageDigest.update(payLoad.getBytes(charset));
		      byte[] digest = messageDigest.digest();  
		 
		      StringBuffer hexString = new StringBuffer();  
		      for (int i=0;i<digest.length;i++) {  
		        String strTemp = Integer.toHexString(digest[i] & 0xff | 0xffffff00);  
		        hexString.append(strTemp.substring(6));  
		      }  
		      return hexString.toString();  
	    }  
	}  

	/** 
	* 生成指定位数的大写字母或数字 
	* 
	*/
	public String getCharAndNumr(int length) {  
	      // Each position is either an uppercase letter from 65 plus 0..25 or a digit 0..9, chosen
	      // by a coin flip; length 6 gives something like 7QX2B0.
	      String val = "";  
	      Random random = new Random();  
	      for (int i = 0; i < length; i++) {  
	          String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";  
	          // 字符串  
	          if ("char".equalsIgnoreCase(charOrNum)) {  
	              int choice = 65;
	              val += (char) (random.nextInt(26) + choice);  
	          }  
	          // 数字  
	          else if ("num".equalsIgnoreCase(charOrNum)) {  
	              val += String.valueOf(random.nextInt(10));  
	          }  
	      }  
	      return val;
	}
}
