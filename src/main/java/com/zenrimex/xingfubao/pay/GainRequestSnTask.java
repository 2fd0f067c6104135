/*
 * Runs one payment order as a background task. It reads the amount typed on the pay screen and
 * builds a signed, form-encoded request for the payment gateway. It records the order with the
 * app's SOAP SaveOrderInfo service, then posts the form and cuts a trade number out of the first
 * response line. The trade number, kept in orderNo, goes to UPPayAssistEx.startPay on the UI
 * thread. A modal progress dialog spans the work, and any exception in the background step ends in
 * a network-error dialog instead.
 */
package com.zenrimex.xingfubao.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;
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
 * Holds the hosting PayActivity so it can read the amount field and M_ID and show dialogs. The
 * Integer parameters passed to execute are never read.
 */
public class GainRequestSnTask extends AsyncTask<Integer, Void, Boolean> {

    static final String SERVICE_NS = "http://tempuri.org/";
    static final String methodName = "SaveOrderInfo";
    static final String DomainName = config.domain;
    /**
     * The SOAP endpoint is built once from config.domain, when the class loads.
     */
    static final String SERVICE_URL = "http://" + DomainName
            + "/mclient/login.asmx";

    /**
     * These SOAP fields are created and used only inside getParams, on the background thread.
     */
    private SoapObject soapObject;
    private SoapSerializationEnvelope envelope;
    private HttpTransportSE ht;
    private AlertDialog dialog;

    /**
     * Set by the last line of getRequestSn and read in onPostExecute. It stays null if
     * getRequestSn throws before that line.
     */
    private String orderNo = null;
    private PayActivity mainActivity;

    public GainRequestSnTask(PayActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onPreExecute() {
        // AlertDialog's constructor is protected, so an empty anonymous subclass is used to create
        // the dialog directly.
        dialog = new AlertDialog(mainActivity) {
        };
        dialog.setMessage("正在创建支付订单");
        // Not cancelable, so the user cannot close it while the request runs; only onPostExecute
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        // Any exception is turned into false: a non-numeric amount, a SOAP fault, an I/O error, or
        // a response without the expected markers.
        try {
            getRequestSn();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isErr) {
        dialog.dismiss();

        if (isErr) {
            int cmdCode = UPPayAssistEx.startPay(mainActivity, null, null,
                    orderNo, "00");
            // A return value of -1 from startPay leads to a prompt whose confirm button calls
            // installUPPayPlugin.
            if (cmdCode == -1) {
                AlertDialog.Builder builer = new AlertDialog.Builder(
                        mainActivity);
                builer.setTitle("安装提示");
                builer.setMessage("请先安装支付插件");
                builer.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {//设置按钮
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog instanceof AlertDialog) {
                                    UPPayAssistEx
                                            .installUPPayPlugin(mainActivity);
                                }
                            }
                        });
                // The cancel button does nothing beyond closing the dialog.
                builer.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {//设置取消按钮
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog instanceof AlertDialog) {
                                }
                            }
                        });
                AlertDialog adlg = builer.create();
                adlg.show();
            }
        } else {
            // Shown for every failure, whatever its cause.
            new AlertDialog.Builder(mainActivity)
                    .setTitle("温馨提示")
                    .setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    private void getRequestSn() throws Exception {
        EditText editText = (EditText) mainActivity.findViewById(R.id.et_money);
        String money = editText.getText().toString();
        // new BigDecimal throws NumberFormatException on empty or non-numeric text, which
        // doInBackground reports as failure.
        BigDecimal orderMoney = new BigDecimal(money);
        String url = "http://paygate.baofoo.com/PayReceive/upsend.aspx";
        // getParams also performs the SOAP order save, so the order is recorded before the form is
        // posted. A SOAP fault stops here, and nothing is sent to the gateway.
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
        // writeBytes writes only the low byte of each char, so params must be plain ASCII; the
        // free-text fields are URL-encoded in getParams.
        out.writeBytes(params);
        out.flush();
        out.close();

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                con.getInputStream()));

        // Only the first response line is read. If the body is empty, readLine returns null and
        // the indexOf below throws.
        String lines = reader.readLine();
        reader.close();

        con.disconnect();

        // The trade number runs from just after "tradeNo=" (8 characters) to two characters before
        // "respCode". For example, with "tradeNo=" at index 10 and "respCode" at 40, start is 18
        // and end is 38, so the substring covers indices 18 to 37.
        int start = lines.indexOf("tradeNo=") + 8;
        int end = lines.indexOf("respCode") - 2;
        orderNo = lines.substring(start, end);
    }

    /**
     * Signs the raw field values, URL-encodes the free-text ones, and saves the order through SOAP
     * as a side effect before returning the form body.
     */
    private String getParams(BigDecimal orderMoney) throws Exception {
        // PayActivity only starts this task when the stored channel is 1001.
        String ChannelID = "1001";
        //订单信息
        String MerchantID = config.MerchantID;
        String Md5Key = config.Md5key;
        String M_ID = mainActivity.M_ID;
        String r6_Merchant_url = "http://" + DomainName + "/merchant_url.aspx";
        String r7_Return_url = "http://" + DomainName + "/return_url.aspx";

        String PayID = "7105";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String TradeDate = sdf.format(new Date());
        // TransID is the 14-digit timestamp plus 6 random characters, 20 characters in all.
        String TransID = TradeDate + getCharAndNumr(6);
        // Multiplying by 100 keeps the input's scale: "12" gives "1200" and "12.5" gives "1250.0".
        String OrderMoney = orderMoney.multiply(new BigDecimal("100"))
                .toString();
        String ProductName = "";
        String Amount = "";
        String ProductLogo = "";
        String Username = "";
        String Email = "";
        String Mobile = "";
        String AdditionalInfo = M_ID + "," + ChannelID;
        String NoticeType = "0";

        // The signature covers the URLs before encoding, so moving the encoding above this call
        // would change the signed text.
        String Md5Sign = getMd5Sign(MerchantID, PayID, TradeDate, TransID,
                OrderMoney, r6_Merchant_url, r7_Return_url, NoticeType, Md5Key);
        // urlEncoder
        ProductName = URLEncoder.encode(ProductName, "utf-8");
        ProductLogo = URLEncoder.encode(ProductLogo, "utf-8");
        Username = URLEncoder.encode(Username, "utf-8");
        // Encoding turns the comma in "M_ID,1001" into %2C.
        AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
        r6_Merchant_url = URLEncoder.encode(r6_Merchant_url, "utf-8");
        r7_Return_url = URLEncoder.encode(r7_Return_url, "utf-8");

        StringBuilder sb = new StringBuilder("");
        // The posted form follows this field order, and empty fields are still sent with no value.
        sb.append("MerchantID=").append(MerchantID);
        sb.append("&PayID=").append(PayID);
        sb.append("&TradeDate=").append(TradeDate);
        sb.append("&TransID=").append(TransID);
        sb.append("&OrderMoney=").append(OrderMoney);
        sb.append("&ProductName=").append(ProductName);
        sb.append("&Amount=").append(Amount);
        sb.append("&ProductLogo=").append(ProductLogo);
        sb.append("&Username=").append(Username);
        sb.append("&Email=").append(Email);
        sb.append("&Mobile=").append(Mobile);
        sb.append("&AdditionalInfo=").append(AdditionalInfo);
        sb.append("&Merchant_url=").append(r6_Merchant_url);
        sb.append("&Return_url=").append(r7_Return_url);
        sb.append("&NoticeType=").append(NoticeType);
        sb.append("&Md5Sign=").append(Md5Sign);
        Log.i("传输的参数", sb.toString());

        //向幸福宝保存订单信息。
        ht = new HttpTransportSE(SERVICE_URL);
        // With debug on, the ksoap2 transport keeps the raw request and response dumps.
        ht.debug = true;
        envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        soapObject = new SoapObject(SERVICE_NS, methodName);//指定WebService的命名空间和调用的方法名
        soapObject.addProperty("strMerchantID", MerchantID);
        soapObject.addProperty("strPayID", PayID);
        soapObject.addProperty("strTradeDate", TradeDate);
        soapObject.addProperty("strTransID", TransID);
        // The SOAP amount uses intValue, which drops any fraction: 12.345 becomes 1234.5 and then
        // 1234.
        soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100"))
                .intValue()));
        // Only %2C is undone, so any other characters encoded in M_ID reach the service still
        // encoded.
        soapObject.addProperty("strAdditionalInfo", AdditionalInfo.replace("%2C", ","));
        soapObject.addProperty("ChannelID", ChannelID);
        envelope.bodyOut = soapObject;
        envelope.dotNet = true;//设置与.NET提供的WebService保持较好的兼容性
        try {
            // A SoapFault is printed and rethrown so the task reports failure; other exceptions
            // from call propagate unchanged.
            ht.call(SERVICE_NS + methodName, envelope);//调用
        } catch (SoapFault e) {
            e.printStackTrace();
            throw e;
        }

        return sb.toString();
    }

    /**
     * 获取MD5签名的数值
     */
    private String getMd5Sign(String MerchantID, String PayID,
                              String TradeDate, String TransID, String OrderMoney,
                              String r6_Merchant_url, String r7_Return_url, String NoticeType,
                              String Md5Key) throws Exception {
        Log.i("日志", MerchantID + PayID + TradeDate + OrderMoney
                + r6_Merchant_url + r7_Return_url + NoticeType);

        // The signed text is the fields concatenated with no separator and Md5Key appended last,
        // hashed as UTF-8.
        String md5Sign = md5(MerchantID + PayID + TradeDate + TransID
                + OrderMoney + r6_Merchant_url + r7_Return_url + NoticeType
                + Md5Key, "utf-8");

        return md5Sign;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of plainText in the given charset, or null when
     * plainText is null. An unknown charset name throws.
     */
    public String md5(String plainText, String Charset) throws Exception {
        String md5 = null;
        // 判断原文是否为空
        if (null == plainText) {
        } else {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算后获得字节数组,这就是那128位了
            md.update(plainText.getBytes(Charset));
            byte b[] = md.digest();

            // 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. Values below 16
                // get a leading zero so each byte yields two digits: -1 gives "ff" and 10 gives
                // "0a".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();
        }
        return md5;
    }

    /**
     * Returns length characters, each independently a capital letter or a digit with equal chance.
     * A length of 0 gives "".
     */
    public String getCharAndNumr(int length) {
        String val = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // 输出字母还是数字
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            // 字符串
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 大写字母
                int choice = 65;
                // 65 is 'A', so adding 0 to 25 yields 'A' through 'Z'.
                val += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }
}
