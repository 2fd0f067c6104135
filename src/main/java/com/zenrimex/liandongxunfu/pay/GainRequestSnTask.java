/*
 * Creates a payment order for the amount typed into PayActivity's et_money field and hands the
 * resulting trade number to the payment plugin. onPreExecute shows a progress dialog that the user
 * cannot dismiss. doInBackground runs getRequestSn, which reads the amount and calls getParams to
 * MD5-sign the fields, record the order through the SOAP SaveOrderInfo call and build a form body.
 * getRequestSn then POSTs that body to the gateway and cuts tradeNo out of the first response line
 * into orderNo. onPostExecute runs on the UI thread, closes the dialog, and either passes orderNo
 * to UPPayAssistEx.startPay or shows a network error; any exception along the way becomes a false
 * result.
 */
package com.zenrimex.liandongxunfu.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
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
public class GainRequestSnTask extends AsyncTask<Integer, Void, Boolean> {
	/**
	 * Used as the SoapObject name and, appended to SERVICE_NS, as the SOAP action in getParams.
	 */
	static final String methodName = "SaveOrderInfo";
    static final String DomainName = config.domain;//webservice地址
    static final String SERVICE_NS = "http://tempuri.org/";
    /**
     * Endpoint for the order-saving SOAP call, built from config.domain when the class loads.
     */
    static final String SERVICE_URL = "http://" + DomainName + "/mclient/login.asmx";
    /**
     * These three SOAP objects are rebuilt by every getParams call before the request is sent.
     */
    private SoapObject soapObject;
    private SoapSerializationEnvelope envelope;
    private HttpTransportSE ht;
    
	private PayActivity mainActivity;
	private android.app.AlertDialog dialog;
	/**
	 * Written by getRequestSn on the background thread and read by onPostExecute; AsyncTask makes
	 * that write visible on the UI thread. onPostExecute reads it only when the task succeeded.
	 */
	private String orderNo = null;

	public GainRequestSnTask(PayActivity activity) {
		super();
		this.mainActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		// AlertDialog's Context constructor is protected, so this empty anonymous subclass is what
		// makes it callable here; with setCancelable(false) the dialog stays up until
		// onPostExecute dismisses it.
		dialog = new android.app.AlertDialog(mainActivity) {};
		dialog.setMessage("正在创建支付订单");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Every exception becomes false and no detail is kept, from a bad amount string to a SOAP
		// fault or a malformed response.
		try {
			getRequestSn();
		} catch (Exception e) {
			return false;
		}
		return true;
		
	}

	@Override
	protected void onPostExecute(Boolean isErr) {
		// Dismissed first in both branches, so the progress dialog never remains under the result
		// dialogs.
		dialog.dismiss();

		// isErr carries doInBackground's result: true means getRequestSn completed and orderNo
		// holds the parsed trade number.
		if (isErr) {
			// startPay hands orderNo to the payment plugin, whose result returns through
			// PayActivity.onActivityResult; a return of -1 leads to the install prompt below
			// instead.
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
									// Only starts the plugin install; startPay is not called
									// again, so a new tap on the pay button creates a new order.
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
			// Shown for any failure: bad input, SOAP fault, network error or unparsable response.
			new android.app.AlertDialog.Builder(mainActivity).setTitle("温馨提示").setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~").setPositiveButton("确定", null).show();
			
		}
	}

	/**
	 * 获取交易流水号
	 */
	private void getRequestSn() throws Exception {
		// Runs on the background thread; new BigDecimal throws NumberFormatException on an empty
		// or non-numeric entry, and doInBackground turns that into false.
		EditText editText = (EditText) mainActivity.findViewById(R.id.et_money);
		BigDecimal orderMoney = new BigDecimal(editText.getText().toString()); 
		
        String url = "http://paygate.baofoo.com/PayReceive/upsend.aspx";
        // getParams also performs the SOAP SaveOrderInfo call, so the order is recorded on the web
        // service before the gateway is contacted; a SOAP failure stops here and nothing is
        // POSTed.
        String params = getParams(orderMoney);
   	        URL myURL = new URL(url);
   	 	 	//打开网络访问
   		 	HttpURLConnection con = (HttpURLConnection) myURL.openConnection();
   		 	con.setDoOutput(true);
   	        con.setDoInput(true);
   	        con.setRequestMethod("POST");
   	        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
   	        con.setUseCaches(false);
   	        // Limits only the connect phase to 30 seconds.
   	        con.setConnectTimeout(30000);
   	        con.connect();
   	        
    		DataOutputStream out = new DataOutputStream(con.getOutputStream());
    		// writeBytes keeps only the low byte of each char, so the body must be ASCII;
    		// getParams URL-encodes the text fields, which yields ASCII.
    		out.writeBytes(params);
    		
    		out.flush();
    		out.close();

   	        BufferedReader reader=new BufferedReader(new InputStreamReader(con.getInputStream()));
   	        // Only the first response line is read. The value taken is the text after "tradeNo="
   	        // up to two characters before "respCode". For "tradeNo=4711&&respCode=00", the start
   	        // is 0+8=8 and the end is 14-2=12, giving "4711". A null line or a missing "respCode"
   	        // makes the substring below throw.
   	        String response=reader.readLine();
   	        reader.close();
   	        con.disconnect();
   	        
   	        // 从返回报文中截取 tradeNo 的值
   	        orderNo = response.substring(response.indexOf("tradeNo=")
				+ "tradeNo=".length(), response.indexOf("respCode") - 2);
	}

	/**
	 * 获取请求参数
	 * 以key=value&key=value的方式进行拼装,同时调用WebService保存订单信息
	 * 
	 * @return
	 */
	private String getParams(BigDecimal orderMoney) throws Exception {
	    // Fixed channel code; it travels inside AdditionalInfo as "M_ID,1001" and as ChannelID in
	    // the SOAP call.
	    String ChannelID="1001";
	    //商户号
	    String MerchantID = config.MerchantID;
	    //签名密钥
	    String Md5Key = config.Md5key;
	    // Set by PayActivity's click handler just before the task starts; an empty value still
	    // passes through here, giving AdditionalInfo ",1001".
	    String M_ID = mainActivity.M_ID;

		// Both URLs are signed in plain form and URL-encoded only afterwards, so the signing step
		// must stay before the encoding step.
		String Merchant_url = "http://" + DomainName + "/merchant_url.aspx";
		String Return_url = "http://" + DomainName + "/return_url.aspx";
		String PayID = "7105";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String TradeDate = sdf.format(new Date());// 交易日期
		
		// yyyyMMddHHmmss followed by six random uppercase letters or digits, 20 characters in all.
		// The amount line below keeps BigDecimal's scale, so an input of 3.1 prints as "310.0";
		// that string is what gets signed and posted, while the SOAP call sends intValue, "310".
		String TransID = TradeDate+getCharAndNumr(6);// 交易流水号
		// 金额，以分为单位,3.1元=3.1*100
		String money = orderMoney.multiply(new BigDecimal("100")).toString(); //转化为分
		// Empty optional fields are still posted as empty key= pairs and are not part of the
		// signature.
		String ProductName = "";// 商品名称
		String Amount = "";
		String ProductLogo = "";
		String Username = "";// 客户姓名
		String Email = "";// 客户Email
		String Mobile = "";// 客户手机
		// Comma-joined member ID and channel; URL-encoding turns the comma into %2C, so "88,1001"
		// becomes "88%2C1001".
		String AdditionalInfo = M_ID+","+ChannelID;// 备注信息
		String NoticeType = "0";
		//获取参数签名
		String Md5Sign = getMd5Sign(MerchantID, PayID, TradeDate, TransID,
				money, Merchant_url, Return_url, NoticeType, Md5Key);

		// 中文参数统一转码
		ProductName = URLEncoder.encode(ProductName, "utf-8");
		ProductLogo = URLEncoder.encode(ProductLogo, "utf-8");
		Username = URLEncoder.encode(Username, "utf-8");
		AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
		Merchant_url = URLEncoder.encode(Merchant_url, "utf-8");
		Return_url = URLEncoder.encode(Return_url, "utf-8");
		
		// This is the order of fields in the request body; the signature covers only the fields
		// passed to getMd5Sign.
		StringBuilder param = new StringBuilder("");
		param.append("MerchantID=").append(MerchantID);
		param.append("&PayID=").append(PayID);
		param.append("&TradeDate=").append(TradeDate);
		param.append("&TransID=").append(TransID);
		param.append("&OrderMoney=").append(money);
		param.append("&ProductName=").append(ProductName);
		param.append("&Amount=").append(Amount);
		param.append("&ProductLogo=").append(ProductLogo);
		param.append("&Username=").append(Username);
		param.append("&Email=").append(Email);
		param.append("&Mobile=").append(Mobile);
		param.append("&AdditionalInfo=").append(AdditionalInfo);
		param.append("&Merchant_url=").append(Merchant_url);
		param.append("&Return_url=").append(Return_url);
		param.append("&NoticeType=").append(NoticeType);
		param.append("&Md5Sign=").append(Md5Sign);
		
		android.util.Log.i("传输的参数",param.toString());

		// With debug on, ksoap2 keeps the raw request and response text on ht.
		ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;// 使用调试功能
		// 使用SOAP1.1协议创建Envelop对象，版本号110 
	    envelope = new SoapSerializationEnvelope(110);
	    soapObject = new SoapObject(SERVICE_NS, methodName);// 指定WebService的命名空间和调用的方法名
	    soapObject.addProperty("strMerchantID", MerchantID);
	    soapObject.addProperty("strPayID", PayID);
	    soapObject.addProperty("strTradeDate", TradeDate);
	    soapObject.addProperty("strTransID", TransID);
	    // Whole cents: intValue drops any fraction, so 3.1 gives 310 and 3.456 gives 345.
	    soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue()));
	    // Undoes the %2C from URL-encoding so the web service receives the comma.
	    soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ","));
	    soapObject.addProperty("ChannelID", ChannelID);

	    envelope.bodyOut = soapObject; 
	    // Selects ksoap2's .NET-style serialization for the .asmx endpoint.
	    envelope.dotNet = true;
	    try {   
	        //调用WebService  
	        ht.call(SERVICE_NS + methodName, envelope);   
	    }catch (SoapFault soapFault) {   
	    	soapFault.printStackTrace();   
	    	// Rethrown, so doInBackground returns false and the gateway is never contacted.
	    	throw soapFault;
	    }
	    
		// The body is returned only after SaveOrderInfo succeeded.
		return param.toString();
	}
	
	/**
	 * 获取MD5签名后的信息
	 * @param MerchantID
	 * @param PayID
	 * @param TradeDate
	 * @param TransID
	 * @param OrderMoney
	 * @param Merchant_url
	 * @param Return_url
	 * @param NoticeType
	 * @param Md5Key
	 * @return
	 * @throws Exception
	 */

	private String getMd5Sign(String MerchantID, String PayID,
			String TradeDate, String TransID, String OrderMoney,
			String Merchant_url, String Return_url, String NoticeType,
			String Md5Key) throws Exception{
		// Logs the signed fields except TransID and the key.
		android.util.Log.i("日志",MerchantID+PayID+TradeDate+OrderMoney+Merchant_url+Return_url+NoticeType);
		// Fields are joined with no separators in this fixed order, key last; changing the order,
		// or passing encoded URLs, changes the signature.
		String md5Sign = md5(MerchantID+PayID+TradeDate+TransID+OrderMoney+Merchant_url+Return_url+NoticeType+Md5Key, "utf-8");
		return md5Sign;
	}
	

/**
 * md5加密字符串
 * @param str 要加密的字符串
 * @param encode utf-8 gbk
 * @return 加完密后的字符串
 * @throws Exception
 */
public String md5(String str, String encode) throws Exception
{
        // A null input returns null instead of a hash.
        if (str == null)
        {
            return null;
        }
        // The 16-byte digest becomes 32 lowercase hex characters below.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(str.getBytes(encode));
        byte[] digest = md5.digest();
        
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++)
        {
            // & binds before |, so this is (0xFF & b) | 0xFFFFFF00. For b = 0x0A that gives
            // 0xFFFFFF0A, hex "ffffff0a", and substring(6) keeps "0a", preserving the leading
            // zero.
            String strTemp = Integer.toHexString(0XFF & digest[i] | 0XFFFFFF00).substring(6);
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
        // Each position is an even choice between an uppercase letter and a digit, so a length of
        // 6 gives strings like "4QX0B7"; uniqueness is not checked, and a length of 0 returns "".
        for(int i = 0; i < length; i++){ 
            //输出字母还是数字 
          String charOrNum = random.nextInt(2)%2==0 ? "char" : "num"; 
              //字符串 
              if("char".equalsIgnoreCase(charOrNum)) {
            int choice = 65; //大写字母
            // 65 is 'A', so 65 + nextInt(26) covers 'A' through 'Z'.
            val += (char)(choice + random.nextInt(26)); 
          }else if("num".equalsIgnoreCase(charOrNum)){ 
              //数字 
            val += String.valueOf(random.nextInt(10)); 
        } 
       } 
        return val; 
    } 
	
}
