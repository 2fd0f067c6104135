/*
 * Shows a QR code for a Suning payment of the amount saved in the "suning" preferences, then lets
 * the cashier ask whether it has been paid. onCreate opens the loading dialog and runs
 * ProgressBarAsyncTask with the merchant id and amount. Its onPostExecute draws the returned code,
 * and only then wires the confirm button to ProgressBarAsyncTask1, which queries the order by the
 * serial number from that same response. Both tasks share the activity's single progressDialog and
 * close it when their result is handled.
 */
package com.zenrimex.zhangguanzhifu.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class QrSuning extends Activity {

    private ImageView imageView;

    private TextView textView;

    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so null
     * means no dialog is open.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_suning);
        setTitle();
        //打开加载框
        startProgressDialog();
        //读取登录商户号
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        // Empty string if no merchant has logged in; it is still sent as M_ID.
        String M_ID = preferences.getString("M_ID", "");
        imageView = (ImageView) findViewById(R.id.img_qr_code);
        // The amount is passed on as stored text, e.g. "12.50" is both shown and sent as Amount
        // "12.50"; it is empty if nothing was saved.
        String number = getSharedPreferences("suning", MODE_PRIVATE).getString("num", "").toString(); //获取输入的金额
        textView = (TextView) findViewById(R.id.tv_number);
        textView.setText(number); //显示金额
        //新建异步操作
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(imageView);
        // Arguments go in the order merchant id, amount, matching params[0] and params[1] in
        // doInBackground.
        asyncTask.execute(M_ID, number);
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.suning_pay);
    }

    /**
     * Requests the QR payload on a background thread, then on the main thread renders it and arms
     * the confirm button.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        private ImageView imageView;

        public ProgressBarAsyncTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("Amount", params[1]);
            // Runs off the main thread; the raw response text is handed unchanged to
            // onPostExecute.
            String result = Common.submitPostData(param, "utf-8", "http://" + config.domain + "/mclient/services.asmx/SuningQRCode");

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                // Success is the string "0" in iserror; any other value is treated as an error
                // carrying errmsg.
                if (iserror.equals("0")) {
                    // data is read as text and parsed a second time, so qrcodestr and querystr sit
                    // one level below the envelope.
                    String data = jsonObject.getString("data");
                    JSONObject showJson = new JSONObject(data);
                    String qrcodestr = showJson.getString("qrcodestr");
                    // Final because the click listener below captures it for the later order
                    // query.
                    final String querystr = showJson.getString("querystr"); //交易流水号

                    Bitmap myBitmap = null;
                    try {
                        // Encodes the payload as a 400 pixel QR bitmap; if encoding throws,
                        // myBitmap stays null and is still set on the view.
                        myBitmap = EncodingHandler.createQRCode(qrcodestr, 400);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(myBitmap);
                    //关闭加载框
                    stopProgressDialog();
                    // The button is bound only at this point because the order query needs
                    // querystr from this response.
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //打开对话框
                            startProgressDialog();
                            //读取登录商户号
                            SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                            String M_ID = preferences.getString("M_ID", "");
                            //开启异步线程
                            ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1(textView);
                            asyncTask.execute(M_ID, querystr);

                        }
                    });
                } else {
                    String errmsg = jsonObject.getString("errmsg");
                    stopProgressDialog();
                    Common.normalToast(QrSuning.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrSuning.this, "二维码获取失败");
            }
        }
    }

    /**
     * Sends the merchant id and serial number to the query service and reports whether the order
     * is paid.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("querystr", params[1]);
            String result = Common.submitPostData(param, "utf-8", "http://" + config.domain + "/mclient/services.asmx/SuningQuery");

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                // Both keys are required: a reply without errmsg goes to the catch block even when
                // iserror is "0".
                String errmsg = jsonObject.getString("errmsg");
                //关闭对话框
                stopProgressDialog();
                if (iserror.equals("0")) {
                    Common.normalToast(QrSuning.this, "订单已支付");
                } else {
                    Common.normalToast(QrSuning.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopProgressDialog();
                Common.normalToast(QrSuning.this, "订单查询失败");
            }
        }
    }

    /**
     * 开启提示框
     */
    public void startProgressDialog() {
        // Reuses the open dialog if there is one, so a second call just shows it again.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();

    }

    /**
     * 关闭提示框
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference lets the next start build a new dialog and makes repeated
            // calls harmless.
            progressDialog = null;
        }
    }

}
