/*
 * Same QR-payment screen as QrAlipay, but wired to the Baidu services and to a title string.
 * onCreate sets the title, opens the progress dialog, and reads M_ID plus the amount stored as
 * "num" in the "baidu" preferences. It then posts both to BaiduQRCode. A successful reply is drawn
 * as a QR image, after which the confirm button posts M_ID and querystr to BaiduQuery and toasts
 * whether the order is paid. Every result branch of both tasks closes the shared dialog before any
 * toast.
 */
package com.zenrimex.lezhikuaifu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrBaidu extends Activity {
    private ImageView imageView;
    private TextView textView;
    // 进度对话框
    private MyProgressDialog myProgressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_baidu);
        // Called right after setContentView, because it looks up the header title view inside that
        // layout.
        setTitle();
        // Shown before the first request; the first task's onPostExecute dismisses it on every
        // outcome.
        startProgressDialog();
        // 登录账号
        SharedPreferences isLogin = getSharedPreferences("login",MODE_PRIVATE);
        String M_ID = isLogin.getString("M_ID","");

        imageView = (ImageView)findViewById(R.id.img_qr_code);
        // 输入的收款金额
        SharedPreferences alipay = getSharedPreferences("baidu",MODE_PRIVATE);
        // The amount comes from the "baidu" preferences file, not the "alipay" one; it is "" when
        // unset and is still sent.
        String number = alipay.getString("num","").toString();
        textView = (TextView) findViewById(R.id.tv_number);
        textView.setText(number);

        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
        // 执行线程
        asyncTask.execute(M_ID,number);

        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Sets the shared header text to the baidu_pay string resource.
     */
    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.baidu_pay);
    }

    /**
     * Fetches the Baidu QR payload for M_ID and the amount, then renders it and enables the
     * payment check.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private ImageView imageView;
        private Bitmap qr_bitmap;
        public ProgressBarAsyncTask(ImageView img) {
            imageView = img;
        }
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> dataMap = new HashMap<String, String>();
            dataMap.put("M_ID", params[0]);
            // Sent as the raw stored text; no validation of the amount happens in this class.
            dataMap.put("Amount", params[1]);
            String result = Common.submitPostData(dataMap,"utf-8",
                    "http://"+ config.domain+"/mclient/services.asmx/BaiduQRCode");
            return result;
        }
        @Override
        protected void onPostExecute(String data) {
            JSONObject object = null;
            try {
                // A top-level object with "iserror" is required. When it is "0", "data" is read as
                // a string and parsed again to get qrcodestr and querystr, so a missing key in
                // either object falls to the catch.
                object = new JSONObject(data);
                String code = object.getString("iserror");
                if(code.equals("0")){
                    String dataStr = object.getString("data");
                    JSONObject dataObj = new JSONObject(dataStr);
                    String qrcodestr = dataObj.getString("qrcodestr");
                    final String querystr = dataObj.getString("querystr");
                    try {
                        // A WriterException only leaves qr_bitmap null; the code still sets the
                        // null bitmap, closes the dialog and attaches the button listener.
                        qr_bitmap = EncodingHandler.createQRCode(qrcodestr, 400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(qr_bitmap);
                    stopProgressDialog();
                    // 百度支付查询
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 启动线程 并开始加载动画
                            startProgressDialog();
                            // Re-read on each click because the M_ID local from onCreate is out of
                            // scope in this listener.
                            SharedPreferences isLogin = getSharedPreferences("login",MODE_PRIVATE);
                            String M_ID = isLogin.getString("M_ID","");
                            ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
                            // 执行线程
                            asyncTask1.execute(M_ID,querystr);
                        }
                    });
                }else{
                    // On a non-"0" iserror the server's errmsg is shown. If that key is absent,
                    // the catch shows the generic load-failure toast instead.
                    String errmsg = object.getString("errmsg");
                    stopProgressDialog();
                    Common.normalToast(QrBaidu.this,errmsg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrBaidu.this,"加载失败，请重试");
            }


        }
    }

    /**
     * Posts M_ID and querystr to BaiduQuery and reports the payment state as a toast.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private TextView textView;
        public ProgressBarAsyncTask1(TextView textView) {
            this.textView = textView;
        }
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> dataMap = new HashMap<String, String>();
            dataMap.put("M_ID", params[0]);
            dataMap.put("querystr", params[1]);
            String result = Common.submitPostData(dataMap,"utf-8",
                    "http://"+ config.domain+"/mclient/services.asmx/BaiduQuery");
            return result;
        }
        @Override
        protected void onPostExecute(String data) {
            JSONObject object = null;
            try {
                object = new JSONObject(data);//百度支付查询
                // Both iserror and errmsg are read before the dialog closes. A reply missing
                // either one goes to the catch, which closes the dialog and shows the
                // query-failure toast.
                String iserror = object.getString("iserror");
                String errmsg = object.getString("errmsg");
                stopProgressDialog();

                // Only the exact string "0" counts as paid; any other value, including "1", shows
                // errmsg.
                if(iserror.equals("0")){
                    Common.normalToast(QrBaidu.this,"订单已支付");
                }else{
                    Common.normalToast(QrBaidu.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrBaidu.this,"查询失败，请重试");
            }

        }
    }

    /**
     * Builds and labels the dialog only when none exists, so repeated clicks show one dialog
     * rather than stacking several.
     */
    public void startProgressDialog() {
        if (myProgressDialog == null) {
            // 初始化进度条
            myProgressDialog = MyProgressDialog
                    .createDialog(this);
            myProgressDialog.setMessage("正在加载中...");
        }
        myProgressDialog.show();
    }
    /**
     * Nulls the field after dismissing so startProgressDialog creates a new dialog next time; it
     * does nothing when none is open.
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }
}
