/*
 * Takes a Baidu payment from a scanned customer code for the amount saved in the "baidu"
 * preferences, with a fallback to querying the order. The scanner opens at once and its result
 * fills pay_code; the confirm button opens the progress dialog and runs ProgressBarAsyncTask
 * against BaiduPay. A reply of "0" ends in a success dialog that returns to Code, "1" just shows
 * errmsg, and any other code shows errmsg and rebinds the confirm button so later presses run
 * ProgressBarAsyncTask1 against BaiduQuery with the serial number from data. The pay task closes
 * the progress dialog before it inspects the reply.
 */
package com.zenrimex.zhangguanzhifu.code;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MipcaActivityCapture;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;
import com.zenrimex.zhangguanzhifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBaidu extends Activity {

    //扫描请求码
    private static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * Pay endpoint, built once at class initialisation from config.domain.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/BaiduPay";

    //请求URL
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/BaiduQuery";

    //显示金额
    private String number;

    private TextView textView;

    /**
     * Lazily created; null means no dialog is open.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanbaidu);
        setTitle();
        textView = (TextView) findViewById(R.id.tv_number);
        // Read once and sent unchanged as Amount, e.g. "8.00" goes out as "8.00"; empty if never
        // saved.
        number = getSharedPreferences("baidu", MODE_PRIVATE).getString("num", "").toString();
        textView.setText(number);
        Intent intent = new Intent();
        intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The scanner result returns through onActivityResult with request code 1.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanBaidu.this, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });
        findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closed first thing in ProgressBarAsyncTask.onPostExecute, whatever the outcome.
                startProgressDialog();
                //读取登录商户号
                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                String M_ID = preferences.getString("M_ID", "");
                //获得textview的值
                textView = ((TextView) findViewById(R.id.pay_code));
                String paycode = textView.getText().toString();
                //开启异步线程
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textView);
                // Merchant id, amount and scanned code map to params[0], params[1] and params[2].
                asyncTask.execute(M_ID, number, paycode);
            }
        });
    }

    /**
     * 异步操作
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        private TextView textView;

        public ProgressBarAsyncTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("Amount", params[1]);
            param.put("authcode", params[2]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed before the reply is inspected, so every outcome, including an empty body,
            // removes the dialog.
            stopProgressDialog();
            // A null or empty body is reported as a plain failure toast without parsing.
            if (result != null && !result.equals("")) {
                Log.v("result==", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String iserror = jsonObject.getString("iserror");
                    // errmsg is required in every reply; without it the catch branch shows the
                    // unknown-result message.
                    String errmsg = jsonObject.getString("errmsg");
                    if (iserror.equals("0")) {
                        new android.app.AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息")
                                .setMessage("扫码支付成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(ScanBaidu.this, Code.class));
                                        finish();
                                    }
                                }).show();
                    } else if (iserror.equals("1")) {
                        // Code "1" is a definite failure: only the message is shown and the button
                        // keeps paying.
                        new android.app.AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                    } else {
                        // Any other code leaves the outcome open, so besides the message the
                        // serial number is kept for a follow-up query.
                        new android.app.AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                        // If data is missing, the catch block runs after this message dialog is
                        // already shown, and the button is not rebound.
                        final String data = jsonObject.getString("data"); //交易流水号
                        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                        final String M_ID = preferences.getString("M_ID", "");
                        // Replaces the pay listener until the activity is recreated: e.g. a first
                        // press gets code "2", and a second press sends M_ID plus that serial to
                        // BaiduQuery instead of charging again.
                        findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // No dialog is opened for the query; its stopProgressDialog call
                                // is then a no-op, since the pay path already cleared the field.
                                ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1(textView);
                                asyncTask.execute(M_ID, data);

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new android.app.AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试").setPositiveButton("确定", null).show();
                }
            } else {
                ToastUtils.showMessage("支付失败");
            }
        }
    }

    /**
     * Posts the merchant id and serial number to BaiduQuery and turns the reply into a paid or
     * not-paid dialog.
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
            // Uses the query endpoint held in SERVICE_URL1.
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");
                stopProgressDialog();
                // A paid order takes the same exit as a direct success: OK opens Code and
                // finishes.
                if (iserror.equals("0")) {
                    new android.app.AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息")
                            .setMessage("订单已支付")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ScanBaidu.this, Code.class));
                                    finish();
                                }
                            }).show();
                } else {
                    new android.app.AlertDialog.Builder(ScanBaidu.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                }
            } catch (JSONException e) {
                // A malformed query reply is only logged; nothing is shown to the cashier.
                e.printStackTrace();
            }
        }
    }

    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.baidu_pay);
    }

    /**
     * 调用扫描界面，获得数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Only a successful scan overwrites pay_code; a cancel keeps the previous code.
                if (resultCode == RESULT_OK) {
                    //显示扫描到的内容
                    String result = data.getExtras().getString("result");
                    textView = (TextView) findViewById(R.id.pay_code);
                    textView.setText(result);

                }
                break;
        }
    }

    /**
     * 开启提示框
     */
    public void startProgressDialog() {
        // Reuses an existing dialog, so a second start reshows it instead of stacking another.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在支付中...");
        }

        progressDialog.show();

    }

    /**
     * 关闭提示框
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling lets the next start build a fresh dialog and keeps repeated stops harmless.
            progressDialog = null;
        }
    }

}
