/*
 * Creates a payment order the same way as GainRequestSnTask, but against a different gateway URL
 * and field set; PayActivity picks this class when config.InterfaceVersion is "4". doInBackground
 * runs getOrderNo, which reads the amount and splits PayActivity.BaofuInfo into member ID,
 * terminal ID and signing key. getParams4 then signs a pipe-joined string, records the order
 * through the SOAP SaveOrderInfo call and builds the form body. The body is POSTed, and the
 * tradeNo cut from the reply becomes orderNo. onPostExecute hands orderNo to
 * UPPayAssistEx.startPay or shows an error dialog.
 */
package com.zenrimex.liandongxunfu.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;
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

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 支付接口获取订单号任务类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class OrderService extends AsyncTask<Integer, Void, Boolean> {
	/**
	 * 从PayActivity获取的值
	 */
    String strBaofuInfo;
	/**
	 * Used as the SoapObject name and, after SERVICE_NS, as the SOAP action.
	 */
	static final String methodName = "SaveOrderInfo";
    static final String DomainName = config.domain;//webservice地址
    static final String SERVICE_NS = "http://tempuri.org/";
    static final String SERVICE_URL = "http://" + DomainName + "/mclient/login.asmx";
    private SoapObject soapObject;
    private SoapSerializationEnvelope envelope;
    private HttpTransportSE ht;
	private PayActivity mainActivity;
	private android.app.AlertDialog dialog;
	/**
	 * Set by getOrderNo on the background thread; onPostExecute reads it only when the task
	 * succeeded.
	 */
	private String orderNo = null;

	public OrderService(PayActivity activity) {
		super();
		this.mainActivity = activity;
	}
	@Override
	protected void onPreExecute() {
		// Reaches AlertDialog's protected constructor through an empty anonymous subclass; the
		// dialog stays up until onPostExecute dismisses it.
		dialog = new android.app.AlertDialog(mainActivity) {};
		dialog.setMessage("正在创建支付订单v4.0");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Any exception is printed to standard output and reported as false.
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

		// isErr is true when getOrderNo completed, so orderNo holds the parsed trade number.
		if (isErr) {
			// A return of -1 leads to the install prompt; otherwise the plugin takes over and
			// reports to PayActivity.onActivityResult.
			if (UPPayAssistEx.startPay(mainActivity, null, null, orderNo, "00") == -1) {
				// 如果没安装控件,进入控件下载页面
				AlertDialog.Builder builer = new AlertDialog.Builder(
						mainActivity);
				builer.setTitle("安装提示");
				builer.setMessage("请先安装支付插件");
				builer.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog instanceof AlertDialog) {
									// Starts the plugin install only; the order is not resubmitted
									// afterwards.
									UPPayAssistEx
											.installUPPayPlugin(mainActivity);
								}
							}
						});

				builer.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog instanceof AlertDialog) {
								}
							}
						});
				AlertDialog adlg = builer.create();
				adlg.show();
			}
		} else {
			// Uses the same subclass trick as the progress dialog; this one has no button and is
			// left cancelable, so the back key closes it.
			android.app.AlertDialog msgdialog = new android.app.AlertDialog(mainActivity) {};
			msgdialog.setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~");
			msgdialog.show();
		}
	}

	/**
	 * 获取交易流水号
	 */
	private void getOrderNo() throws Exception {
		EditText editText = (EditText) mainActivity.findViewById(R.id.et_money);
		// An empty or non-numeric entry throws NumberFormatException here, which ends the task as
		// false.
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString());
		
		String url =
                "http://gw.baofoo.com/payupwap";
        
        //获取宝付ID和密钥
        strBaofuInfo=mainActivity.BaofuInfo;
        // BaofuInfo is filled by a thread that PayActivity starts in onCreate. It must hold at
        // least three comma-separated parts: "m,t,k" gives MemberID m, TerminalID t and Md5Key k.
        // A null value or fewer parts throws here and the task fails.
        String[] arrInfo=strBaofuInfo.split(",");//逗号分隔
        String MemberID =arrInfo[0];
        String TerminalID =arrInfo[1];
        String Md5Key =arrInfo[2];
       
	    // MemberID enters getParams4 as its MerchantID parameter. A null return (no M_ID) makes
	    // writeBytes below throw, so the task fails before any body is written.
	    String params = getParams4(MemberID,TerminalID,Md5Key,orderMoney);

   	        URL myURL = new URL(url);
   	 	 	//打开网络访问
   		 	HttpURLConnection con = (HttpURLConnection) myURL.openConnection();
   		 	con.setDoOutput(true);
   	        con.setDoInput(true);
   	        con.setRequestMethod("POST");
   	        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
   	        con.setUseCaches(false);
   	        // Only the connect phase is limited to 30 seconds.
   	        con.setConnectTimeout(30000);
   	        con.connect();
   	        
    		DataOutputStream out = new DataOutputStream(con.getOutputStream());
    		// One byte per char is written; the URL-encoded body is ASCII.
    		out.writeBytes(params);
    		out.flush();
    		out.close();

   	        BufferedReader reader=new BufferedReader(new InputStreamReader(con.getInputStream()));
   	        // Only the first line is parsed. The value sits between "tradeNo=" and two characters
   	        // before "respCode", so "tradeNo=4711&&respCode=00" yields "4711". A null line or a
   	        // missing "respCode" throws.
   	        String response=reader.readLine();
   	        reader.close();
   	        con.disconnect();
   	        
   	        // 从返回报文中截取 tradeNo 的值
   	        orderNo = response.substring(response.indexOf("tradeNo=")
					+ "tradeNo=".length(), response.indexOf("respCode") - 2);
	}


	/**
	 * 获取请求参数(宝付)
	 * 以key=value&key=value的方式进行拼装,同时调用WebService保存订单信息
	 * 
	 * @return 会员编号为空时返回null
	 */
	private String getParams4(String MerchantID, String TerminalID, String Md5Key, BigDecimal orderMoney) throws Exception {
	    // Channel code carried in AdditionalInfo and as ChannelID in the SOAP call.
	    String ChannelID="1001";
	    //会员id,登陆获得
	    String M_ID = mainActivity.M_ID;
	    // Without a member ID, no SOAP call is made and null is returned.
	    if (M_ID == null || M_ID.isEmpty()) {
	    	return null;
	    }

		String ReturnUrl = "http://m.shop.example/return_url.aspx";
		// PageUrl stays empty but still takes its slot in both the signature and the body.
		String PageUrl = "";
		String PayID = "4010001";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String TradeDate = sdf.format(new Date());// 交易日期
		
        // yyyyMMddHHmmss plus six random letters or digits, 20 characters, sent as TransId in the
        // body and as strTransID over SOAP.
        String TransId=TradeDate+getCharAndNumr(6);// 交易流水号
        String KeyType = "1";
	    String CommodityAmount = "1"; //购买数量
        String InterfaceVersion = "4.0";
        String NoticeType="0";
		// 金额，以分为单位,3.1元=3.1*100
		String money = String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue());
		// The amount above is whole cents from intValue, so 3.1 gives 310 and 0.999 gives 99. The
		// fields are joined with '|' before URL-encoding, key last. With the empty PageUrl the
		// string reads "...|310||<ReturnUrl>|0|<key>".
		StringBuilder temp  = new StringBuilder();
		temp.append(MerchantID).append('|');
		temp.append(PayID).append('|');
		temp.append(TradeDate).append('|');
		temp.append(TransId).append('|');
		temp.append(money).append('|');
		temp.append(PageUrl).append('|');
		temp.append(ReturnUrl).append('|');
		temp.append(NoticeType).append('|');
		temp.append(Md5Key);
		// The 32-character lowercase hex MD5 of the joined string, sent as Signature.
		String Signature = md5(temp.toString(), "utf-8");
		String CommodityName = "";
		String UserName = "";
		// For example, "88,1001", which the encoding below turns into "88%2C1001".
		String AdditionalInfo = M_ID+","+ChannelID;
		//中文编码统一转为utf-8
		CommodityName = URLEncoder.encode(CommodityName, "utf-8");
		UserName = URLEncoder.encode(UserName, "utf-8");
		AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
		PageUrl = URLEncoder.encode(PageUrl, "utf-8");
		ReturnUrl = URLEncoder.encode(ReturnUrl, "utf-8");
		
		// The body carries more fields than the signature covers; KeyType, TerminalID,
		// CommodityName, CommodityAmount, UserName, AdditionalInfo and InterfaceVersion are
		// outside it.
		StringBuilder param = new StringBuilder("");
		param.append("PayID=").append(PayID);
		param.append("&MemberID=").append(MerchantID);
		param.append("&TerminalID=").append(TerminalID);
		param.append("&TradeDate=").append(TradeDate);
		param.append("&OrderMoney=").append(money);
		param.append("&TransId=").append(TransId);
		param.append("&ReturnUrl=").append(ReturnUrl);
		param.append("&PageUrl=").append(PageUrl);
		param.append("&KeyType=").append(KeyType);
		param.append("&Signature=").append(Signature);
		param.append("&CommodityName=").append(CommodityName);
		param.append("&CommodityAmount=").append(CommodityAmount);
		param.append("&UserName=").append(UserName);
		param.append("&AdditionalInfo=").append(AdditionalInfo);
		param.append("&InterfaceVersion=").append(InterfaceVersion);
		param.append("&noticeType=").append(NoticeType);
		
		
		
		ht = new HttpTransportSE(SERVICE_URL);
		// With debug on, ksoap2 keeps the raw request and response text.
		ht.debug = true;// 使用调试功能
		// 使用SOAP1.1协议创建Envelop对象，版本号110 
	    envelope = new SoapSerializationEnvelope(110); 
	    soapObject = new SoapObject(SERVICE_NS, methodName);// 指定WebService的命名空间和调用的方法名
	    soapObject.addProperty("strMerchantID", MerchantID);
	    soapObject.addProperty("strPayID", PayID);
	    soapObject.addProperty("strTradeDate", TradeDate);
	    soapObject.addProperty("strTransID", TransId);
	    // The same whole-cent value as money above.
	    soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue()));
	    // Restores the comma that URL-encoding turned into %2C.
	    soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ","));
	    soapObject.addProperty("ChannelID", ChannelID);

	    envelope.bodyOut = soapObject; // 为envelop对象设置soapObject
	    // Selects .NET-style serialization for the .asmx endpoint.
	    envelope.dotNet = true;
	    try {   
	        //调用WebService  
	        ht.call(SERVICE_NS + methodName, envelope);   
	    }catch (SoapFault soapFault) {   
	    	soapFault.printStackTrace();   
	    	// Rethrown, so the gateway POST never happens and the task reports false.
	    	throw soapFault;
	    }
 

		// Returned only after SaveOrderInfo succeeded.
		return param.toString();
	}
	
	/**
	 * 加密字符串
	 * 
	 * @param str
	 *            原字符串
	 * @param encode
	 *            编码
	 * @return
	 * @throws Exception
	 */
	public String md5(String str, String encode) throws Exception {
		// A null input returns null instead of a hash.
		if (str == null) {
			return null;
		}
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(str.getBytes(encode));
		byte[] digest = md5.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// (0xFF & b) | 0xFFFFFF00 always has eight hex digits, so substring(6) yields exactly
			// two and keeps leading zeros: 0x05 becomes "05".
			String strTemp = Integer.toHexString(0XFF & digest[i]
					| 0XFFFFFF00).substring(6);
			hexString.append(strTemp);
		}
		return hexString.toString();
	}
	
	/**
	 * 获取一个N位数字与字母的组合，数字字母是随机的
	 * @return
	 */
    public String getCharAndNumr(int length){ 
         String val = ""; 
        Random random = new Random(); 
        // Each position is an even choice between 'A' to 'Z' (65 plus 0..25) and '0' to '9'; a
        // length of 0 returns "".
        for(int i = 0; i < length; i++){ 
            //输出字母还是数字 
          String charOrNum = random.nextInt(2)%2==0 ? "char" : "num"; 
              //字符串 
              if("char".equalsIgnoreCase(charOrNum)) {
            int choice = 65; //大写字母
            val += (char)(choice + random.nextInt(26)); 
          }else if("num".equalsIgnoreCase(charOrNum)){ 
              //数字 
            val += String.valueOf(random.nextInt(10)); 
        } 
       } 
        return val; 
    } 
}
