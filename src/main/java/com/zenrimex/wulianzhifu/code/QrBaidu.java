/*
 * Displays a QR code for a stored amount and lets the user query its payment status, with the same
 * flow as the other QR screen but different services and storage. onCreate sets the title, reads
 * M_ID from the "login" preferences and the amount "num" from the "baidu" preferences, shows the
 * amount, and posts both to BaiduQRCode. On success, qrcodestr is encoded into the image and
 * querystr is captured by the confirm button's listener, which posts it to BaiduQuery. One
 * progress dialog field is shared by both tasks through the start and stop helpers.
 */
package com.zenrimex.wulianzhifu.code;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrBaidu extends Activity {

    private ImageView imageView;
    private TextView textView;
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_baidu);

        setTitle();
        startProgressDialog();
        SharedPreferences preferences = getSharedPreferences("login",Context.MODE_PRIVATE);
        // An empty string if no login has stored it; it is sent as is.
        String M_ID = preferences.getString("M_ID", "");

        imageView = (ImageView) findViewById(R.id.img_qr_code);
        SharedPreferences sp = getSharedPreferences("baidu", MODE_PRIVATE);
        // Taken from the "baidu" file; an empty amount is still shown and posted.
        String num = sp.getString("num","").toString();
        textView = (TextView) findViewById(R.id.tv_number);
        textView.setText(num);
        // 调用ProgessBar的execute()方法来启动线程
        ProgressBarAsyncTask task = new ProgressBarAsyncTask(imageView);
        // doInBackground expects M_ID first and the amount second.
        task.execute(M_ID,num);

        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * Replaces the header text with the baidu_pay string resource.
     */
    private void setTitle() {
        TextView tv = (TextView) findViewById(R.id.home_head_title);
        tv.setText(R.string.baidu_pay);
    }

    /**
     * Creates the dialog only when none exists; the confirm button calls this again on each tap.
     */
    public void startProgressDialog(){
        if (progressDialog == null){
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * Nulling the field forces a new dialog on the next start; a second call with no dialog is a
     * no-op.
     */
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
        private ImageView imageView;

        public ProgressBarAsyncTask(ImageView imageView) {
            this.imageView = imageView;
        }
        /**
         * Background thread: posts M_ID and Amount as a UTF-8 form and returns the raw reply.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> map = new HashMap<String, String>();
            map.put("M_ID",params[0]);
            map.put("Amount",params[1]);

            String serverUrl = "http://"+config.domain+"/mclient/services.asmx/BaiduQRCode";
            String result = Common.submitPostData(map,"utf-8",serverUrl);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The string "0" means success; other values show errmsg, and a missing key or bad
                // JSON goes to the catch with a load-failure toast.
                String iserror = jsonObject.getString("iserror");
                if (iserror.equals("0")) {
                    // Read as a string and then reparsed; getString yields a nested object's text,
                    // so either reply shape parses.
                    final String data = jsonObject.getString("data");
                    JSONObject datas = new JSONObject(data);
                    String qrcodestr = datas.getString("qrcodestr");
                    final String querystr = datas.getString("querystr");
                    Bitmap bitmap = null;
                    try {
                        // On WriterException, bitmap remains null; the image is cleared, but the
                        // dialog still closes and the button is still wired.
                        bitmap = EncodingHandler.createQRCode(qrcodestr, 400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bitmap);
                    stopProgressDialog();
                    // Wired only on success, so tapping the confirm button before a code has
                    // loaded starts no query, and each later success rebinds it with a fresh
                    // querystr.
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startProgressDialog();
                            SharedPreferences preferences = getSharedPreferences("login",Context.MODE_PRIVATE);
                            String M_ID = preferences.getString("M_ID", "");
                            ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1(textView);
                            // querystr is the final copy captured from this reply and becomes
                            // params[1] in the query task.
                            task1.execute(M_ID,querystr);
                        }
                    });

                } else {
                    String errmsg = jsonObject.getString("errmsg");
                    stopProgressDialog();
                    Common.normalToast(QrBaidu.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrBaidu.this,"加载失败");
            }
        }
    }

    //确认支付
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{
        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView) {
            this.textView = textView;
        }
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("M_ID",params[0]); //账户ID
            map.put("querystr",params[1]);

            String serverUrl = "http://"+config.domain+"/mclient/services.asmx/BaiduQuery";
            String result = Common.submitPostData(map, "utf-8", serverUrl);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                // errmsg is read before the check, so a success reply without it lands in the
                // catch and shows the query-failure toast.
                String errmsg = jsonObject.getString("errmsg");
                // Closed before the result toast in both branches, and again in the catch.
                stopProgressDialog();
                if (iserror.equals("0")) {
                    Common.normalToast(QrBaidu.this, "订单已支付");
                } else {
                    Common.normalToast(QrBaidu.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrBaidu.this, "订单查询失败");
            }
        }
    }

}
