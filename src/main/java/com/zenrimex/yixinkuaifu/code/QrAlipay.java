/*
 * Shows an Alipay QR code for an amount saved earlier and lets the merchant check whether it has
 * been paid. onCreate shows the progress dialog, reads M_ID from the "login" preferences and the
 * amount from key num in the "alipay" preferences, displays the amount and runs
 * ProgressBarAsyncTask with both values. That task posts them to AlipayQRCode, draws the returned
 * qrcodestr as a QR bitmap and only then wires the confirm button. The button posts M_ID and the
 * returned querystr to AlipayQuery through ProgressBarAsyncTask1. Both tasks dismiss the shared
 * dialog in their success, error and parse-failure branches, and report results by toast.
 */
package com.zenrimex.yixinkuaifu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrAlipay extends Activity {
    private ImageView imageView;
    private TextView textView;
    /**
     * Null means no dialog exists; stopProgressDialog resets it so the confirm button's later
     * query can show a new one.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_alipay);
        startProgressDialog();
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        String M_ID = sharedPreferences.getString("M_ID", "");
        imageView = (ImageView) findViewById(R.id.img_qr_code);
        SharedPreferences sp = getSharedPreferences("alipay", MODE_PRIVATE);
        // An empty string is used when no amount was saved, and it is still displayed and sent as
        // Amount.
        String number = sp.getString("num", "").toString();
//获取TextView显示金额
        textView = (TextView) findViewById(R.id.tv_number);
        textView.setText(number);
//调用解析json数据
        ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask(imageView);
        // Argument order matters: doInBackground reads params[0] as M_ID and params[1] as Amount.
        progressBarAsyncTask.execute(M_ID, number);
//返回监听
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 开始加载进度条*
     */
    public void startProgressDialog() {
        // Reuses the existing dialog when present instead of creating a second one.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * 停止进度条加载*
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private ImageView imageView;

        public ProgressBarAsyncTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("M_ID", params[0]);
            data.put("Amount", params[1]);

            // Request and reply both happen off the UI thread; the reply text goes unchanged to
            // onPostExecute.
            String ALI_URL = "http://" + config.domain
                    + "/mclient/services.asmx/AlipayQRCode";
            String json = Common.submitPostData(data, "utf-8", ALI_URL);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            //解析json字符串
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // iserror is compared as the string 0. Any other value takes the error branch, and
                // a missing field throws into the catch.
                String iserror = jsonObject.getString("iserror").toString();
                if (iserror.equals("0")) {
                    // data holds a JSON object encoded as a string, so it is parsed a second time
                    // to reach qrcodestr and querystr.
                    String data = jsonObject.getString("data").toString();
                    JSONObject tmp = new JSONObject(data);
                    String qrcodestr = tmp.getString("qrcodestr").toString();
                    final String querystr = tmp.getString("querystr").toString();
                    Bitmap qrCodeBitmap = null;
                    try {
                        // Encodes qrcodestr at size 400; if encoding fails the bitmap stays null
                        // and the image is cleared, yet the dialog is still dismissed and the
                        // button still wired.
                        qrCodeBitmap = EncodingHandler.createQRCode(
                                qrcodestr, 400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(qrCodeBitmap);
                    stopProgressDialog();
                    // The confirm button gets its listener only after a successful QR reply, and
                    // the captured querystr ties each later query to this code; every click starts
                    // a new query task.
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startProgressDialog();
                            SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                            String M_ID = sp.getString("M_ID", "");
                            ProgressBarAsyncTask1 progressBarAsyncTask = new ProgressBarAsyncTask1(textView);
                            progressBarAsyncTask.execute(M_ID, querystr);
                        }
                    });
                } else {
                    // On a server error the reply must also carry errmsg; without it getString
                    // throws and the catch shows the generic failure toast.
                    String errmsg = jsonObject.getString("errmsg").toString();
                    stopProgressDialog();
                    Common.normalToast(QrAlipay.this, errmsg);
                }

            } catch (JSONException e) {
                // Also reached when the reply is not valid JSON, so the dialog is still dismissed
                // here.
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrAlipay.this, "二维码获取失败");
            }
        }
    }

    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("M_ID", params[0]);
            // querystr comes from the QR reply, so a query can only be sent after a code has been
            // shown.
            data.put("querystr", params[1]);

            String ALI_URL = "http://" + config.domain + "/mclient/services.asmx/AlipayQuery";
            String json = Common.submitPostData(data, "utf-8", ALI_URL);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            //解析json字符串
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror").toString();
                // errmsg is read before branching, so even a success reply without errmsg lands in
                // the catch and shows the query-failed toast.
                String errmsg = jsonObject.getString("errmsg").toString();
                // Dismissed before either toast, so the dialog never stays over the result.
                stopProgressDialog();
                if (iserror.equals("0")){
                    Common.normalToast(QrAlipay.this,"订单已支付");
                }else {
                    Common.normalToast(QrAlipay.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrAlipay.this,"订单查询失败");
            }
        }
    }
}
