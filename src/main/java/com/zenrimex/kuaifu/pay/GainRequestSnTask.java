/*
 * Creates a payment order for the amount typed on the pay screen and hands the returned trade
 * number to the UnionPay plugin, as an AsyncTask so the network work stays off the UI thread.
 * onPreExecute shows a blocking progress dialog, doInBackground runs getRequestSn, and
 * onPostExecute closes the dialog and either starts payment or shows a network message.
 * getRequestSn first has getParams build and sign the form fields and record the order through the
 * SOAP method SaveOrderInfo, then posts the form to the gateway and cuts the trade number from the
 * first reply line into orderNo. orderNo is the only value passed from the worker thread to
 * onPostExecute.
 */
package com.zenrimex.kuaifu.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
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

public class GainRequestSnTask extends AsyncTask<Integer, Void, Boolean>{

	/**
	 * Written by getRequestSn on the worker thread and read by onPostExecute only when
	 * doInBackground reported success.
	 */
	private String orderNo = null;
	private AlertDialog dialog; 
	/**
	 * Supplies the amount field, M_ID and the context for every dialog and for the plugin, so it
	 * must be the live activity when onPostExecute runs.
	 */
	private PayActivity mainActivity;
	
	/**
	 * SOAP transport, envelope and body are created anew in each getParams call and used only
	 * there.
	 */
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;
	/**
	 * Namespace plus methodName also forms the SOAPAction passed to ht.call.
	 */
	static final String SERVICE_NS = "http://tempuri.org/";
	static final String methodName = "SaveOrderInfo";
	static final String DomainName = config.domain;
	/**
	 * ASMX endpoint on the configured domain that receives SaveOrderInfo.
	 */
	static final String SERVICE_URL = "http://"+DomainName+"/mclient/login.asmx";
	
	//构造方法
	public GainRequestSnTask(PayActivity mainActivity)
	{
		this.mainActivity= mainActivity;
	}
	
	@Override
	protected void onPreExecute() {
		// AlertDialog's constructor is protected, so an empty anonymous subclass is created; it is
		// made non-cancelable so it stays up while the request runs.
		dialog = new AlertDialog(mainActivity) {
		};
		dialog.setMessage("正在创建支付订单");
		dialog.setCancelable(false);
		dialog.show();
	}
	 
	@Override
	protected Boolean doInBackground(Integer... params) {
		// Any failure, whether amount parsing, the SOAP call, the HTTP post or reply parsing,
		// becomes false and the exception is dropped.
		try {
			getRequestSn();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	 
	/**
	 * Runs on the UI thread; isErr is true when getRequestSn finished without throwing, so the
	 * true branch is the success path.
	 */
	@Override
	protected void onPostExecute(Boolean isErr) {
		dialog.dismiss();
		if (isErr) {
			// A return of -1 leads to the install prompt; any other value leaves the payment to
			// the plugin.
			if (UPPayAssistEx.startPay(
					mainActivity, 
					null, 
					null, 
					orderNo, 
					"00") 
					== -1) {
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
			// One generic network message is shown whatever actually failed.
			new AlertDialog.Builder(mainActivity)
			.setTitle("温馨提示")
			.setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~")
			.setPositiveButton("确定",null)
			.show();
		}
	}
	
	/**
	 * 获取订单号
	 */
	private void getRequestSn() throws Exception {
		// The amount text must be a plain decimal such as 12.50; empty or non-numeric text makes
		// the BigDecimal constructor throw before any network call.
		EditText editText = (EditText)mainActivity.findViewById(R.id.et_money);
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString()); 

		//URL
		String url = "http://paygate.baofoo.com/PayReceive/upsend.aspx"; //宝付
		// getParams also records the order through SOAP, so a SOAP failure stops the task before
		// anything is posted to the gateway.
		String params = getParams(orderMoney);
		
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
		// writeBytes keeps only the low byte of each char, so the body has to be ASCII, which
		// holds for the URL-encoded fields getParams returns.
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		out.writeBytes(params);
		out.flush();
		out.close();

		// 结果返回
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		// Only the first reply line is read, so the trade number must be on it; a reply with no
		// lines gives null and the parsing below throws.
		String response = reader.readLine();
		reader.close();

		// After this, orderNo takes the text from just after tradeNo= up to two characters before
		// respCode: tradeNo=T123&&respCode=00 gives T123. If respCode is missing the end index is
		// -3, substring throws, and the task ends as a failure.
		con.disconnect();
		
		//截取返回的字符串
		orderNo = response.substring(response.indexOf("tradeNo=") + 8, response.indexOf("respCode") - 2);
		
		return;
	}
	/**
	 * 拼接参数
	 * @param orderMoney 
	 * @return 支付网关请求参数
	 */
	private String getParams(BigDecimal orderMoney) throws Exception {
		
		// ChannelID is also appended to AdditionalInfo and sent to SaveOrderInfo, so the stored
		// order carries both member and channel.
		String ChannelID = "1001"; //渠道编号
		String MerchantID = config.MerchantID;
		String Md5Key = config.Md5key;
		// Set by PayActivity from login preferences just before the task starts; an empty value is
		// still sent by this method.
		String M_ID = mainActivity.M_ID;
		String Merchant_url = "http://"+DomainName+"/merchant_url.aspx"; //页面通知地址（Server to Server后台通知）
		String Return_url = "http://"+DomainName+"/return_url.aspx"; //页面通知地址（Server to Server后台通知）
		String PayID = "7105";
        
        // TradeDate is 14 digits from year to second; TransID appends six random characters,
        // giving a 20-character order id.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String TradeDate = sdf.format(new Date());//订单时间
		String TransID = TradeDate + getCharAndNumr(6); //订单号
		// Amount in hundredths as BigDecimal text: 12.5 becomes 1250.0 and 12 becomes 1200, and
		// this exact text is both signed and posted.
		String money = orderMoney.multiply(new BigDecimal("100")).toString();
        String ProductName = ""; //商品名称
        String Amount = ""; //商品数量
        String ProductLogo = ""; //商品LOGO
        String Username = ""; //支付用户名
        String Email = ""; //支付用户邮箱
        String Mobile = ""; //支付用户手机号
        String AdditionalInfo = M_ID+","+ChannelID; //附加字段 会员编号,渠道编号
        String NoticeType = "0"; //通知方式,0: Server到Server的通知(默认) , 1:Terminal to Terminal通知
        // Signed before the URLs are encoded, so the plain URL text goes into the hash while the
        // encoded text goes into the body.
        String Md5Sign = getMd5Sign(
        		MerchantID, 
        		PayID, 
        		TradeDate, 
        		TransID, 
        		money, 
        		Merchant_url, 
        		Return_url,
        		NoticeType,
        		Md5Key); //安全认证签名
        ProductName = URLEncoder.encode(ProductName, "utf-8");
        ProductLogo = URLEncoder.encode(ProductLogo, "utf-8");
        Username = URLEncoder.encode(Username, "utf-8");
        AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
        Merchant_url = URLEncoder.encode(Merchant_url, "utf-8");
        Return_url = URLEncoder.encode(Return_url, "utf-8");
        
		// Only the values passed to getMd5Sign are covered by Md5Sign; the empty product and user
		// fields are sent unsigned.
		StringBuilder paramBuilder = new StringBuilder("");  
		paramBuilder.append("MerchantID=").append(MerchantID);
		paramBuilder.append("&PayID=").append(PayID);
		paramBuilder.append("&TradeDate=").append(TradeDate);
		paramBuilder.append("&TransID=").append(TransID);
		paramBuilder.append("&OrderMoney=").append(money);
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
		Log.i("传输的参数", 
				paramBuilder.toString());
	    
	    //webservices
		ht = new HttpTransportSE(SERVICE_URL);
		// debug makes ksoap2 keep the raw request and response text on ht.
		ht.debug = true;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapObject = new SoapObject(SERVICE_NS, methodName);

		soapObject.addProperty("strMerchantID", MerchantID);
		soapObject.addProperty("strPayID", PayID);
		soapObject.addProperty("strTradeDate", TradeDate);
		soapObject.addProperty("strTransID", TransID);
		// intValue drops anything below a hundredth, so 12.5 is sent here as 1250 while the
		// gateway form carries 1250.0.
		soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue()));
		// Undoes the comma encoding so the service receives M_ID,ChannelID as plain text.
		soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ","));
		soapObject.addProperty("ChannelID", ChannelID);

		envelope.bodyOut = soapObject;
		// dotNet makes ksoap2 serialize the body in the form an ASMX service expects.
		envelope.dotNet = true;
		//调用web service
		try {
			// Only SoapFault is caught, printed and rethrown; other I/O or parsing errors
			// propagate as they are, and in both cases doInBackground returns false. The SOAP
			// reply is not read.
			ht.call(SERVICE_NS + methodName, envelope);
		} catch (SoapFault e) {
			e.printStackTrace();
			throw e;
		}

		return paramBuilder.toString();
	}

	/**
	 * 获取md5签名
	 * MerchantID+PayID+TradeDate+TransID+OrderMoney+Merchant_url+Return_url+NoticeType+Md5Key
	 */
	private String getMd5Sign(
			String MerchantID, 
			String PayID, 
			String TradeDate, 
			String TransID, 
			String OrderMoney,
			String Merchant_url,
			String Return_url,
			String NoticeType,
			String Md5Key
			) throws Exception {  
		Log.i("日志", MerchantID + PayID + TradeDate + OrderMoney + Merchant_url + Return_url + NoticeType);
		// Concatenates the fields with no separator in the javadoc order, key last, and hashes
		// their UTF-8 bytes.
		String md5Sign = md5(MerchantID + PayID + TradeDate + TransID + OrderMoney + Merchant_url + Return_url + NoticeType + Md5Key, "utf-8");  
		return md5Sign;
	}  
	
	/**
	 * Returns 32 lowercase hex chars, or null for null input. OR-ing 0xffffff00 into the unsigned
	 * byte makes toHexString give eight chars, and substring(6) keeps the last two, so byte 0x0a
	 * yields 0a rather than a.
	 */
	public String md5(String plainText, String charset) throws Exception {
		if (plainText == null) {  
			return null;
		} else {  
		      MessageDigest messageDigest = MessageDigest.getInstance("MD5");  
		      messageDigest.update(plainText.getBytes(charset));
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
	      // Each position flips a coin between an uppercase letter (65 plus 0..25, A to Z) and a
	      // digit 0..9, so length 6 gives something like K3Q09B; length 0 gives an empty string.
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
