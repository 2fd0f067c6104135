/*
 * Takes a customer's payment code from a camera scan and charges the stored amount against it.
 * onCreate reads the amount from the "alipay" preferences, shows it, and immediately launches
 * MipcaActivityCapture for a result. onActivityResult writes the scanned text into the pay_code
 * view, and the scan icon repeats the scan. The confirm button reads pay_code, the "login"
 * merchant id and the amount, then starts ProgressBarAsyncTask, which posts them to SERVICE_URL
 * and shows the outcome in a dialog. After a successful charge, the dialog's OK button opens Code
 * and finishes this screen.
 */
package com.zenrimex.qianlaibaopay.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MipcaActivityCapture;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝二维码支付
 */
public class ScanAlipay extends Activity {

    /**
     * Built once at class initialization from config.domain as it is at that moment.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AlipayCreateAndPay";

    /**
     * Passed to startActivityForResult; onActivityResult ignores results carrying any other code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Read once in onCreate; every later confirm tap sends this same value.
     */
    private String number;
    /**
     * Starts as the amount label and is later reassigned to the pay_code view by a scan result or
     * confirm tap.
     */
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanalipay);
        setTitle();

        textView = (TextView) this.findViewById(R.id.tv_number);
        SharedPreferences sp = this.getSharedPreferences("alipay",
                Activity.MODE_PRIVATE);
        // Empty when no amount was stored under "num".
        number = sp.getString("num", "").toString();
        textView.setText(number);

        /**
         * 进入页面时调用相应的扫描程序
         */
        Intent intent = new Intent();
        intent.setClass(ScanAlipay.this,
                MipcaActivityCapture.class);
        // CLEAR_TOP reuses an existing capture activity in the task, removing those above it,
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

        /**
         * 回退
         */
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 重新调用扫描程序
         */
        findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanAlipay.this,
                        MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });


        // No progress dialog is shown for this charge, and the button stays enabled while the task
        // runs.
        findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences perfere = getSharedPreferences("login",
                        Activity.MODE_PRIVATE);
                String M_ID = perfere.getString("M_ID", "");

                // 返回扫描到的二维码数据内容

                textView = (TextView) findViewById(R.id.pay_code);
                // Whatever pay_code currently holds, empty if no scan has returned yet.
                String paycode = textView.getText().toString();

                ProgressBarAsyncTask mTask = new ProgressBarAsyncTask(
                        textView);
                // Order M_ID, amount, paycode matches args[0], args[1] and args[2] in
                // doInBackground.
                mTask.execute(M_ID, number, paycode);
            }
        });
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.a_li_pay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ScanAlipay.SCANNIN_GREQUEST_CODE:
                // A cancelled scan changes nothing, so an earlier scanned code stays in pay_code.
                if (resultCode == RESULT_OK) {
                    // Expects the capture activity to return the decoded text under the "result"
                    // extra.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");

                    textView = (TextView) this.findViewById(R.id.pay_code);
                    textView.setText(result);
                }
                break;
        }
    }

    /**
     * Posts the charge request and turns the server's reply into a dialog.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private TextView textView;

        public ProgressBarAsyncTask(TextView textView) {
            this.textView = textView;

        }

        /**
         * 提前执行 初始化
         */
        protected void onPreExecute() {
            // Adds nothing beyond the default behaviour.
            super.onPreExecute();

        }

        /**
         * 此方法中的运行在子线程中完成耗时工作
         */
        @Override
        protected String doInBackground(String... args) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("M_ID", args[0]);
            params.put("Amount", args[1]);
            params.put("authcode", args[2]);
            // Blocking POST on the worker thread; the reply text is passed to onPostExecute.
            String result = Common.submitPostData(params, "utf-8",
                    SERVICE_URL);

            return result;
        }

        /**
         * Left empty because the task never publishes progress.
         */
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * 运行在主线程中 子线程执行完后 返回值作为参数传递进来
         */

        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                String iserror = json.getString("iserror");
                // errmsg is required even on success; without it a JSONException leads to the
                // unknown-result dialog.
                String errmsg = json.getString("errmsg");
                if (iserror.equals("0")) {

                    new AlertDialog.Builder(ScanAlipay.this)
                            .setTitle("提示消息")
                            .setMessage("扫码支付成功")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            // Opens Code and finishes this activity so going back
                                            // does not return to a paid screen.
                                            startActivity(new Intent(
                                                    ScanAlipay.this,
                                                    Code.class));
                                            ScanAlipay.this.finish();

                                        }
                                    }).show();

                } else {
                    new AlertDialog.Builder(ScanAlipay.this)
                            .setTitle("提示消息").setMessage(errmsg)
                            .setPositiveButton("确定", null).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The charge was already sent when parsing fails, so the message asks the user to
                // verify the order instead of retrying blindly.
                new AlertDialog.Builder(ScanAlipay.this)
                        .setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试")
                        .setPositiveButton("确定", null).show();
            }
        }

    }
}
