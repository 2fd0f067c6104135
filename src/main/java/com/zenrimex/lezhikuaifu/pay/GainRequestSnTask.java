/*
 * Creates a payment order from the amount typed into the pay screen and hands the resulting trade
 * number to the payment plugin. On the background thread it builds a signed form-encoded request
 * and first records the order through a SOAP call. It then POSTs the form to the payment gateway
 * and cuts the trade number out of the first response line into orderNo. Back on the UI thread it
 * dismisses the progress dialog and either starts the plugin with orderNo or shows a network
 * error, and any exception on the way counts as failure.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;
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
    private PayActivity mainActivity = null;
    private AlertDialog dialog;
    /**
     * Trade number set by getRequestSn on the background thread and read by onPostExecute; it is
     * only used when the task reports true.
     */
    private String orderNo = null;

    public GainRequestSnTask (PayActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected void onPreExecute () {
        // The dialog cannot be cancelled, so the user cannot work with the screen until
        // onPostExecute dismisses it.
        dialog = new AlertDialog(mainActivity) {
        };
        dialog.setMessage("正在创建支付订单");
        dialog.setCancelable(false);
        dialog.show();
    } // end of onPreExecute()

    @Override
    protected Boolean doInBackground (Integer... params) {
        try {
            getRequestSn();
        } catch (Exception e) {
            return false;
        }
        return true;
    } // end of doInBackground()

    @Override
    protected void onPostExecute (Boolean isErr) {
        dialog.dismiss();

        if (isErr) {
            if (UPPayAssistEx.startPay(mainActivity, null, null, orderNo, "00") == -1) {
                AlertDialog.Builder builer = new AlertDialog.Builder(mainActivity);
                builer.setTitle("安装提示");
                builer.setMessage("请先安装支付插件");
                builer.setPositiveButton("确认", new btnPositiveClickListener());
                builer.setNegativeButton("取消", new btnNegativeClickListener());
                AlertDialog adlg = builer.create();
                adlg.show();
            } // end of inner if
        } // end of outer if
        else
        {
            new AlertDialog.Builder(mainActivity) .setTitle("温馨提示")
            .setMessage("亲，网络不给力哦，请退出APP重新登录试试吧~~~")
            .setPositiveButton("确定",null).show();
        }
    } // end of onPostExecute()

    private class btnPositiveClickListener implements DialogInterface.OnClickListener {
        public void onClick (DialogInterface dialog, int which){
            if (dialog instanceof AlertDialog) {
                // Starts the plugin installation from the pay activity.
                UPPayAssistEx.installUPPayPlugin(mainActivity);
            }
        }
    } // end of class btnPositiveClickListener

    private class btnNegativeClickListener implements DialogInterface.OnClickListener {
        public void onClick (DialogInterface dialog, int which){
            if (dialog instanceof AlertDialog) {
                // User selected No, just close the Dialog.
            }
        }
    } // end of class btnNegativeClickListener

    /**
     * An empty or non-numeric amount makes the BigDecimal constructor throw, which doInBackground
     * turns into false. getParams both builds the form and records the order remotely before the
     * gateway is contacted, so a failed SOAP call stops the payment before any POST.
     */
    private void getRequestSn() throws Exception {
        //获取商户输入的订单金额
        EditText editText = (EditText) mainActivity.findViewById(R.id.et_money);
        //以元为单位，使用BigDecimal，一定要用String类型参数，不要用double类型，
        // 否则会丢失精度。比如new BigDecimal(0.03)，会被精确计算为0.03000000000000000062
        BigDecimal orderMoney = new BigDecimal(editText.getText().toString());
        String url = "http://paygate.baofoo.com/PayReceive/upsend.aspx";

        String params = getParams(orderMoney);
        URL myURL = new URL(url);
        HttpURLConnection con = (HttpURLConnection) myURL
                .openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        con.setUseCaches(false);
        con.setConnectTimeout(30000);
        con.connect();
        DataOutputStream out = new DataOutputStream(con.getOutputStream());
        // writeBytes sends only the low byte of each char; the free-text fields were URL-encoded
        // in getParams first.
        out.writeBytes(params);
        out.flush();
        out.close();
        BufferedReader responseReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
        // Only the first line of the response is read, so the trade number must appear on it.
        String readLine = responseReader.readLine();
        responseReader.close();
        con.disconnect();
        // The trade number is the text after "tradeNo=" up to two characters before "respCode". If
        // either marker is missing, the indexes are off and substring can throw, which fails the
        // task.
        int index= readLine.indexOf("tradeNo=")+8;
        int index_n= readLine.indexOf("respCode")-2;
        String tradeNo = readLine.substring(index,index_n);
        //获取的tn交给银联插件处理
        orderNo=tradeNo;
    } // end of getRequestSn()

    static final String SERVICE_NS = "http://tempuri.org/";
    static final String methodName = "SaveOrderInfo";
    static final String DomainName = config.domain;
    static final String SERVICE_URL = "http://"+DomainName+"/mclient/login.asmx";
    /**
     * Transport, request object and envelope are rebuilt on every getParams call and are only used
     * within it.
     */
    private HttpTransportSE ht;
    private SoapObject soapObject;
    private SoapSerializationEnvelope envelope;

    /**
     * Returns the form body for the gateway POST. As a side effect it first calls the
     * SaveOrderInfo SOAP method with the same order data, and a SoapFault is logged and rethrown
     * so the task fails.
     */
    private String getParams(BigDecimal orderMoney) throws Exception {
        String ChannelID = "1001";//支付类型
        String MerchantID = config.MerchantID;//商户号
        String Md5Key = config.Md5key;//md5秘钥
        String M_ID =mainActivity.M_ID;
        String Merchant_url = "http://"+DomainName+"/merchant_url.aspx"; ;//商家接收支付请求URL
        String Return_url="http://"+DomainName+"/return_url.aspx";//商家支付成功返回URL

        String PayID = "7105";
        String OrderMoney;
        String ProductName;//商品名称
        String Amount;//商品数量
        String ProductLogo;//商品图片地址
        String Username;//用户名
        String Email;//用户电邮
        String Mobile;//用户手机号
        String AdditionalInfo;//商家数据包
        String NoticeType="0";//后台通知和页面跳转一起用或分开用
        String Md5Sign;//md5签名


        // 订单时间，格式：YYYYMMDDHHMMSS
        SimpleDateFormat sdf   =   new SimpleDateFormat("yyyyMMddHHmmss" );
        String TradeDate = sdf.format(new Date());
        // TransID is the 14-digit timestamp followed by six random letters or digits, 20
        // characters in all.
        String TransID = TradeDate+getCharAndNumr(6);//交易流水号
        // Converts yuan to fen while keeping the input's scale: 12.50 gives 1250.00 and 12.5 gives
        // 1250.0. That string goes into both the signature and the form.
        String money = orderMoney.multiply(new BigDecimal("100")).toString();
        OrderMoney=money;
        ProductName="";
        Amount="";
        ProductLogo="";
        Username="";
        Email="";
        Mobile="";
        AdditionalInfo=M_ID+","+ChannelID;
        // The signature is taken over the raw values before URL encoding, so the encoding steps
        // must stay after this call.
        Md5Sign=getMd5Sign(MerchantID,PayID,TradeDate,TransID,OrderMoney,Merchant_url,Return_url,NoticeType,Md5Key);
        String all="";
        ProductName=URLEncoder.encode(ProductName,"utf-8");
        ProductLogo=URLEncoder.encode(ProductLogo,"utf-8");
        Username=URLEncoder.encode(Username,"utf-8");
        AdditionalInfo=URLEncoder.encode(AdditionalInfo,"utf-8");
        Merchant_url=URLEncoder.encode(Merchant_url,"utf-8");
        Return_url=URLEncoder.encode(Return_url,"utf-8");

        StringBuilder stringBuilder = new StringBuilder(all);
        stringBuilder.append("MerchantID=").append(MerchantID);
        stringBuilder.append("&PayID=").append(PayID);
        stringBuilder.append("&TradeDate=").append(TradeDate);
        stringBuilder.append("&TransID=").append(TransID);
        stringBuilder.append("&OrderMoney=").append(OrderMoney);
        stringBuilder.append("&ProductName=").append(ProductName);
        stringBuilder.append("&Amount=").append(Amount);
        stringBuilder.append("&ProductLogo=").append(ProductLogo);
        stringBuilder.append("&Username=").append(Username);
        stringBuilder.append("&Email=").append(Email);
        stringBuilder.append("&Mobile=").append(Mobile);
        stringBuilder.append("&AdditionalInfo=").append(AdditionalInfo);
        stringBuilder.append("&Merchant_url=").append(Merchant_url);
        stringBuilder.append("&Return_url=").append(Return_url);
        stringBuilder.append("&NoticeType=").append(NoticeType);
        stringBuilder.append("&Md5Sign=").append(Md5Sign);
        Log.i("传输的参数",stringBuilder.toString());
        //webService 开始
        ht = new HttpTransportSE(SERVICE_URL);
        ht.debug = true;
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapObject = new SoapObject(SERVICE_NS, methodName);

        // 将要传递的参数传至SoapObject对象
        soapObject.addProperty("strMerchantID", MerchantID);
        // 支付类型
        soapObject.addProperty("strPayID", PayID);
        soapObject.addProperty("strTradeDate", TradeDate);
        soapObject.addProperty("strTransID", TransID);
        // 商家金额
        soapObject.addProperty("strOrderMoney", String.valueOf(orderMoney.multiply(new BigDecimal("100")).intValue()));
        // AdditionalInfo was already URL-encoded above, so the comma between M_ID and the channel
        // is turned back from %2C; other encoded characters in M_ID stay encoded.
        soapObject.addProperty("strAdditionalInfo", (AdditionalInfo.replace("%2C", ",")));
        soapObject.addProperty("ChannelID", ChannelID);

        // 将SoapObject对象设置为SoapSerializationEnvelope对象的传出SOAP消息
        envelope.bodyOut = soapObject;
        // The dotNet flag makes ksoap2 shape the request parameters the way an ASP.NET service
        // expects.
        envelope.dotNet = true;


        try {

            ht.call(SERVICE_NS + methodName, envelope);
        } catch (SoapFault e) {
            e.printStackTrace();
            throw e;
        }

        return stringBuilder.toString();
    }

    private String getMd5Sign(String MerchantID, String PayID, String TradeDate, String TransID, String OrderMoney, String Merchant_url, String Return_url, String NoticeType, String Md5Key) throws Exception {

        Log.i("日志",MerchantID+PayID+TradeDate+OrderMoney+Merchant_url+Return_url+NoticeType);
        // Concatenates the fields with no separators and the key last, then hashes the UTF-8 bytes
        // with MD5.
        String Md5Sign = md5(MerchantID+PayID+TradeDate+TransID+OrderMoney+Merchant_url+Return_url+NoticeType+Md5Key, "utf-8");

        return Md5Sign;

    }

    /**
     * Returns the digest as 32 lowercase hex characters, or null for null text.
     */
    public String md5(String text,String encode) throws Exception {
        if (text ==null){
            return null;
        }
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(((String) text).getBytes(encode));
        byte s[] = m.digest();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            // & binds tighter than |, so the byte masked to 0..255 is placed into ffffff00 and the
            // last two of the eight hex digits are kept. For example, byte 0x0A gives ffffff0a and
            // thus 0a, which keeps the leading zero.
            String strTemp = Integer.toHexString(0xffffff00 | 0x000000ff
                    & s[i]).substring(6);
            result.append(strTemp);
        }
        return result.toString();
    }

    /**
     * 生成随机字符串
     */
    public  String getCharAndNumr(int length) {
        String val = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {

            // 输出字母还是数字
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            // 字符串
            if ("char".equalsIgnoreCase(charOrNum)) {
                int choice = 65; // 大写字母
                // 65 is 'A', so this adds one uppercase letter from A to Z.
                val += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }
} // end of class GainRequestSnTask
