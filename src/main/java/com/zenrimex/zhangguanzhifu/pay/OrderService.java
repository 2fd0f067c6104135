/*
 * Creates a payment order through the 4.0 gateway interface and starts the UnionPay plugin with
 * it. A dialog that cannot be cancelled is shown first. In the background, the amount from
 * et_money and the member id, terminal id and key split from the activity's BaofuInfo are used to
 * build a form signed over '|'-joined fields. The order is registered by a SOAP SaveOrderInfo call
 * to the configured domain, the form is posted to the gateway, and a trade number is cut from the
 * first reply line. onPostExecute then either starts the plugin with orderNo or shows a network
 * message when any step threw.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
 * 宝付订单
 */
@SuppressLint("SimpleDateFormat")
public class OrderService extends AsyncTask<Integer, Void, Boolean>{
	
	static final String SERVICE_NS = "http://tempuri.org/";  
	
	static final String methodName = "SaveOrderInfo";
	static final String DomainName = config.domain;
	static final String SERVICE_URL = "http://" + DomainName + "/mclient/login.asmx";	

	private AlertDialog dialog;
	/**
	 * Set only in getOrderNo and read in onPostExecute; stays null when any step throws.
	 */
	private String orderNo = null;
	private PayActivity mainActivity;
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;  
	private SoapObject soapObject; 
	/**
	 * Copy of the activity's BaofuInfo, taken at the start of getOrderNo.
	 */
	String strBaofuInfo;
	
	public OrderService(PayActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	protected void onPreExecute(){
		// The AlertDialog(Context) constructor is protected, hence the empty anonymous subclass.
		dialog = new AlertDialog(mainActivity) {
		};
		dialog.setMessage("正在创建支付订单v4.0");
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Every exception is printed and turned into false; there is no retry.
	 */
	protected Boolean doInBackground(Integer... params) {
		try {
			this.getOrderNo();
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		return true;
	}
	
	/**
	 * true means getOrderNo completed, so orderNo holds a parsed trade number.
	 */
	protected void onPostExecute(Boolean isErr){
		dialog.dismiss();
		if(isErr){
			int ret = UPPayAssistEx.startPay(mainActivity, null, null, orderNo, "00");
			// Only the plugin-missing code is handled, and it leads to an install prompt.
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
			// The failure message is a plain dialog with no buttons; it stays cancellable, so Back
			// dismisses it.
			AlertDialog msgdialog = new AlertDialog(mainActivity) {
			};
			msgdialog.setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~");
			msgdialog.show();
		}
	}
	
	private void getOrderNo() throws Exception{		
		EditText editText = (EditText)mainActivity.findViewById(R.id.et_money);
		// Empty or non-numeric input throws here, and the task reports failure.
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString());//订单金额
		
		String url = "http://gw.baofoo.com/payupwap";
		// BaofuInfo is filled by a thread started in PayActivity.onCreate. Until that thread
		// finishes it is null, so split throws and the failure dialog follows.
		strBaofuInfo = mainActivity.BaofuInfo;
		// Read as 'member,terminal,key'; fewer than three parts throws
		// ArrayIndexOutOfBoundsException, which counts as failure.
		String[] arrInfo = strBaofuInfo.split(",");
		String MemberID = arrInfo[0];
		String TerminalID = arrInfo[1];
		String Md5Key = arrInfo[2];
		// getParams4 makes the SOAP call before returning, so the order is registered before the
		// gateway POST. It returns null when M_ID is empty, and writeBytes then throws.
		String params = this.getParams4(MemberID, TerminalID, Md5Key, orderMoney);
		
		URL myURL = new URL(url);
		HttpURLConnection con = (HttpURLConnection) myURL.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setUseCaches(false);
		con.setConnectTimeout(30000);
		con.connect();
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		out.writeBytes(params);
		out.flush();
		out.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String s = reader.readLine();
		reader.close();
		con.disconnect();
		// Same extraction as GainRequestSnTask: the text after 'tradeNo=' up to two characters
		// before 'respCode', so 'tradeNo=ABC, respCode=00' gives 'ABC'.
		orderNo = s.substring(s.indexOf("tradeNo=") + 8, s.indexOf("respCode") - 2);
	}	
	
	/**
	 * Builds the 4.0 form body and registers the order via SOAP; it returns null without any
	 * network call when the activity has no M_ID.
	 */
	private String getParams4(String memberId,String terminalId,String md5Key, BigDecimal orderMoney) throws Exception{
		String ChannelID = "1001";//渠道编号
		String tradeDate = "";					//交易日期
		String transId = "";					//订单编号
		
		String m_id = mainActivity.M_ID;
		if (m_id == null || m_id.isEmpty())
		{
			return null;
		}
		String returnUrl = "http://merchant.example/return_url.aspx";						//返回地址
		// Empty, but still part of the signed string, where it leaves two adjacent '|' separators.
		String pageUrl = "";						//主动通知地址
		String payId = "4010001";
		
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		tradeDate = sdf.format(new Date());
		// A 14-digit timestamp plus six random letters or digits, 20 characters in all.
		transId = tradeDate + this.getCharAndNumr(6);
		
		String keyType = "1";		//固定值
		String commodityAmount = "1";		//固定值
		String interfaceVersion = "4.0";		//固定值
		String NoticeType = "0";				//是否结果通知 1是 0否(若设为1 交易结果将发送服务器异步通知 否则不发送通知)
		//订单金额
		String money = String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue());
		
		// The fields are signed before the URL encoding below, so pageUrl and returnUrl enter the
		// hash raw, with the key last.
		String temp = memberId + '|' + payId + '|' + tradeDate + '|' + transId  + '|' + money
				 + '|' + pageUrl + '|' + returnUrl + '|' + NoticeType + '|' + md5Key;
		String signature = md5(temp, "utf-8");
		
		String commodityName = URLEncoder.encode("", "utf-8");
		String userName = URLEncoder.encode("", "utf-8");
		// The comma becomes %2C in the form; the SOAP property replaces it with a comma again.
		String AdditionalInfo = URLEncoder.encode(m_id + "," + ChannelID, "utf-8");
		pageUrl = URLEncoder.encode(pageUrl, "utf-8");
		returnUrl = URLEncoder.encode(returnUrl, "utf-8");
		
		//组合参数
		StringBuilder s = new StringBuilder("");
		s.append("PayID=").append(payId);
		s.append("&MemberID=").append(memberId);
		s.append("&TerminalID=").append(terminalId);
		s.append("&TradeDate=").append(tradeDate);
		s.append("&OrderMoney=").append(money);
		s.append("&TransId=").append(transId);
		s.append("&ReturnUrl=").append(returnUrl);
		s.append("&PageUrl=").append(pageUrl);
		s.append("&KeyType=").append(keyType);
		s.append("&Signature=").append(signature);
		s.append("&CommodityName=").append(commodityName);	
		s.append("&CommodityAmount=").append(commodityAmount);
		s.append("&UserName=").append(userName);
		s.append("&AdditionalInfo=").append(AdditionalInfo);
		s.append("&InterfaceVersion=").append(interfaceVersion);
		s.append("&noticeType=").append(NoticeType);
		
		ht = new HttpTransportSE(this.SERVICE_URL);
		ht.debug = true;
	
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		soapObject = new SoapObject(this.SERVICE_NS, this.methodName);	
		// The SOAP record receives the member id under strMerchantID.
		soapObject.addProperty("strMerchantID", memberId);
		soapObject.addProperty("strPayID", payId);
		soapObject.addProperty("strTradeDate", tradeDate);
		soapObject.addProperty("strTransID", transId);
		soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue()));
		soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ","));
		soapObject.addProperty("ChannelID", ChannelID);
		
		envelope.bodyOut = soapObject;  
        envelope.dotNet = true; 
		
		try {  
           // The reply is not read. A fault is rethrown, so the gateway POST never happens.
           ht.call(SERVICE_NS + methodName, envelope);
         } catch (SoapFault e) {  
           e.printStackTrace();  
           throw e;
		}
		
		return s.toString();
	}	
	
	/**
	 * md5加密
	 * @param str
	 * @param encode
	 * @return
	 * @throws Exception
	 */
	public String md5(String str, String encode) throws Exception{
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
			// & binds before |, so each byte becomes exactly two lowercase hex digits, e.g. 0x0A
			// gives '0a'.
			String strTemp = Integer.toHexString(0xFF & buf[i] | 0xFFFFFF00).substring(6);
			md5Str.append(strTemp);
		}
		return md5Str.toString();
	}
	/**
	 * Each of the length positions is, with equal odds, a letter A–Z or a digit.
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
	             val += (char) (choice + random.nextInt(26));   
	          } else if ("num".equalsIgnoreCase(charOrNum)) {
	             // 数字  
	             val += String.valueOf(random.nextInt(10)); 
	          }
	        }  
	        return val;
	    }
}
