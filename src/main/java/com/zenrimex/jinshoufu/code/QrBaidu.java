/*
 * Shows a QR code for a stored amount on the baidu_pay-titled screen and lets the user check the
 * order's payment status. onCreate reads M_ID from "login" and "num" from the "baidu" preferences,
 * displays the amount and posts both to BaiduQRCode. A successful response yields qrcodestr, drawn
 * as a 400-pixel QR image, and querystr. The confirm button is wired only after that response;
 * each tap posts querystr to BaiduQuery and toasts the result. A shared loading dialog covers both
 * requests, and each response path dismisses it.
 */
package com.zenrimex.jinshoufu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

/**
 * 二维码价格界面
 */
public class QrBaidu extends Activity {
    private TextView textView;
    private ImageView imageView;
    /**
     * Lazily created by startProgressDialog and cleared by stopProgressDialog, so each start after
     * a stop builds a new dialog.
     */
    private MyProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_baidu);
        setTitle();
        startProgressDialog();
        SharedPreferences spl = getSharedPreferences("login", MODE_PRIVATE);
        String M_ID = spl.getString("M_ID","");
        imageView = (ImageView) findViewById(R.id.img_qr_code);
        SharedPreferences sp = getSharedPreferences("baidu", MODE_PRIVATE);
        // An empty string when no num is stored under "baidu"; it is still displayed and sent as
        // Amount.
        String num = sp.getString("num","").toString();
        textView = (TextView) findViewById(R.id.tv_number);
        textView.setText(num);
        // Runs after the dialog is shown, so the dialog covers the QR request until onPostExecute
        // dismisses it.
        ProgressBarAsyncTask myasynctask = new ProgressBarAsyncTask(imageView);
        myasynctask.execute(M_ID, num);
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrBaidu.this.finish();
            }
        });
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.baidu_pay);
    }

    /**
     * Reuses the dialog if one already exists, so repeated confirm taps show the same dialog.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }
    private void stopProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    public class ProgressBarAsyncTask extends AsyncTask<String,Integer, String> {
        private ImageView imageView;
        public ProgressBarAsyncTask(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("M_ID", params[0]);
            map.put("Amount", params[1]);
            // Posts M_ID and Amount to BaiduQRCode and returns the raw body for parsing on the UI
            // thread.
            result = Common.submitPostData(map, "utf-8", "http://"+ config.domain+"/mclient/services.asmx/BaiduQRCode");
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject obj = new JSONObject(s);
                String iserror = obj.getString("iserror");
                // Only the exact string "0" counts as success; anything else shows the server's
                // errmsg and leaves the confirm button unwired.
                if(iserror.equals("0")){
                    String data = obj.getString("data");
                    // The data value is a nested object returned as text by getString, so it is
                    // parsed a second time.
                    JSONObject jso = new JSONObject(data);
                    final String qrcodestr = jso.getString("qrcodestr");
                    final String querystr = jso.getString("querystr");
                    Bitmap qrImage = null;
                    try {
                        // On a WriterException qrImage stays null, the image view is cleared, and
                        // the confirm button is still wired.
                        qrImage = EncodingHandler.createQRCode(qrcodestr,400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(qrImage);
                    stopProgressDialog();
                    // Wiring the button here means querystr from this response is captured by the
                    // listener and sent with every later tap.
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startProgressDialog();
                            SharedPreferences spl = getSharedPreferences("login", MODE_PRIVATE);
                            String M_ID = spl.getString("M_ID","");
                            ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
                            asyncTask1.execute(M_ID,querystr);
                        }
                    });

                } else {
                    String errmsg = obj.getString("errmsg");
                    stopProgressDialog();
                    Common.normalToast(QrBaidu.this, errmsg);
                }
            } catch (JSONException e) {
                stopProgressDialog();
                e.printStackTrace();
                Common.normalToast(QrBaidu.this, "二维码获取失败");
            }
        }
    }
    /**
     * Queries payment status for the querystr from the QR response.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String,Integer, String> {
        private TextView textView;
        public ProgressBarAsyncTask1(TextView textView){
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("M_ID", params[0]);
            map.put("querystr", params[1]);
            result = Common.submitPostData(map, "utf-8", "http://"+ config.domain+"/mclient/services.asmx/BaiduQuery");
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                String iserror = jsonObject.getString("iserror");
                // optString gives an empty string when errmsg is absent, so the query does not
                // fail on that key alone.
                String errmsg = jsonObject.optString("errmsg");
                // Dismissed before branching, so both the paid and the error toast close the
                // dialog.
                stopProgressDialog();
                if(iserror.equals("0")){
                    Common.normalToast(QrBaidu.this, "订单已支付");
                } else {
                    Common.normalToast(QrBaidu.this, errmsg);
                }
            } catch (JSONException e) {
                stopProgressDialog();
                e.printStackTrace();
                Common.normalToast(QrBaidu.this, "订单查询失败");
            }
        }
    }
}
