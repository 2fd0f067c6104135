/*
 * Shows an Alipay QR code for an amount saved earlier under "num" in the "alipay" preferences,
 * then lets the user check whether the order was paid. onCreate shows the dialog and runs
 * ProgressBarAsyncTask, which posts M_ID and Amount to AlipayQRCode. When iserror is "0", it draws
 * qrcodestr as a bitmap and wires the confirm button to ProgressBarAsyncTask1, which posts
 * querystr to AlipayQuery and reports the result as a toast. The confirm button does nothing until
 * the QR request succeeds, and both tasks share progressDialog.
 */
package com.zenrimex.zhangguanzhifu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class QrAlipay extends Activity {

    private ImageView imageView;

    private TextView textView;
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_alipay);

        //添加加载框
        startProgressDialog();

        //自己的ID
        SharedPreferences memberID = getSharedPreferences("login", MODE_PRIVATE);
        // Empty when no login was saved; that empty ID is still sent.
        String M_ID = memberID.getString("M_ID", "");

        imageView = (ImageView) findViewById(R.id.img_qr_code);
        //获取金额
        SharedPreferences aliSp = getSharedPreferences("alipay", MODE_PRIVATE);
        // Defaults to an empty string, which is both shown and posted as the amount without
        // checks.
        String number = aliSp.getString("num", "").toString();
        textView = (TextView) findViewById(R.id.tv_number);
        textView.setText(number);
        // The task keeps the image view it will fill; parameters are passed in order M_ID, then
        // amount.
        ProgressBarAsyncTask task = new ProgressBarAsyncTask(imageView);
        task.execute(M_ID, number);

        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();   //返回上一级
            }
        });
    }

    /**
     * 弹出原型进度条
     */
    public void startProgressDialog() {
        // Reuses the dialog if one is already open, so a second call just shows it again.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }


    /**
     * 关闭原型进度条
     */
    private void stopProgressDialog() {
        // Clearing the field after dismiss makes the next start build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 网络请求
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * 获取二维码的控件
         */
        private ImageView imageView;

        public ProgressBarAsyncTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("M_ID", params[0]);
            // The amount goes out as the same string that is shown in tv_number.
            pairs.put("Amount", params[1]);
            //提交网络请求的地址
            String SERVICE_URL = "http://" + config.domain
                    + "/mclient/services.asmx/AlipayQRCode";
            return Common.submitPostData(pairs, "utf-8", SERVICE_URL);

        }

        @Override
        protected void onPostExecute(String s) {
            //拿到后台的结果并进行解析
            JSONObject jsonObject;
            try {
                // Any non-JSON response or missing key, including "iserror", lands in the catch
                // below, which closes the dialog and shows a generic failure toast.
                jsonObject = new JSONObject(s);
                String iserror = jsonObject.getString("iserror");
                if (iserror.equals("0")) {
                    String data = jsonObject.getString("data");
                    // "data" holds nested JSON as a string, so it is parsed a second time.
                    JSONObject jsonObject1 = new JSONObject(data);
                    String qrcodestr = jsonObject1.getString("qrcodestr");
                    // Declared final so the confirm button's listener can capture it for the
                    // payment query.
                    final String querystr = jsonObject1.getString("querystr");
                    Bitmap bmp = null;
                    try {
                        // Encodes the code at 400 pixels; on WriterException bmp stays null and
                        // the image view is cleared.
                        bmp = EncodingHandler.createQRCode(qrcodestr, 400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bmp);

                    stopProgressDialog();

                    // The listener is set only after a successful QR response, and each tap starts
                    // a new query task.
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //加载框
                            startProgressDialog();

                            // M_ID is read again at tap time instead of being kept from onCreate.
                            SharedPreferences memberID = getSharedPreferences("login", MODE_PRIVATE);
                            String M_ID = memberID.getString("M_ID", "");

                            ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1(textView);
                            task1.execute(M_ID, querystr);
                        }
                    });

                } else {
                    // A failure response must carry "errmsg"; without it the JSONException path
                    // shows the generic toast instead.
                    String errmsg = jsonObject.getString("errmsg");
                    stopProgressDialog();
                    Common.normalToast(QrAlipay.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrAlipay.this, "二维码获取失败");
            }
        }
    }

    /**
     * 查询订单是否已支付
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("M_ID", params[0]);
            // The query is identified by the querystr from the QR response, not by the amount.
            pairs.put("querystr", params[1]);
            //提交网络请求的地址
            String SERVICE_URL = "http://" + config.domain
                    + "/mclient/services.asmx/AlipayQuery";
            return Common.submitPostData(pairs, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPostExecute(String s) {
            //拿到后台的平台反馈
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(s);
                // Both keys are read before the dialog closes, so a success reply without "errmsg"
                // still ends in the "订单查询失败" toast.
                final String iserror = jsonObject.getString("iserror");
                final String errmsg = jsonObject.getString("errmsg");

                stopProgressDialog();

                // Only "0" counts as paid; any other value shows the server's message.
                if (iserror.equals("0")) {
                    Common.normalToast(QrAlipay.this, "订单已支付");
                } else {
                    Common.normalToast(QrAlipay.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrAlipay.this, "订单查询失败");
            }
        }
    }
}
