/*
 * Takes a payment code from the scanner and posts it, with the merchant ID and the stored amount,
 * to the SuningPay service. onCreate reads the amount saved under "num" in the "suning"
 * preferences and shows it, then opens the capture screen at once. onActivityResult writes the
 * scanned text into pay_code. The confirm button shows the progress dialog and runs
 * ProgressBarAsyncTask, whose reply picks the next step: "0" moves on to Code, "1" only shows the
 * message, and any other value rebinds confirm so the next press runs ProgressBarAsyncTask1
 * against SuningQuery with the returned "data".
 */
package com.zenrimex.jinshoufu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MipcaActivityCapture;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;
import com.zenrimex.jinshoufu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫 支付
 */
public class ScanSuning extends Activity {

    /**
     * Request code for both scanner launches; onActivityResult acts only on results that carry it.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so null
     * means no dialog is open.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * Amount string read in onCreate and sent as the Amount parameter; it is the empty string if
     * nothing was saved under "num".
     */
    private String number;
    /**
     * Shared and reassigned: it first points at tv_number, then at pay_code once a scan returns or
     * confirm is pressed.
     */
    private TextView textView;
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/SuningPay";
    /**
     * Order-status endpoint, used only after a payment reply whose iserror is neither "0" nor "1".
     */
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/SuningQuery";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scansuning);

        setTitle();

        textView = (TextView) findViewById(R.id.tv_number);
        // Suning stores the validated amount under this key with commit() just before it starts
        // this activity.
        number = getSharedPreferences("suning", Context.MODE_PRIVATE).getString("num", "").toString();
        textView.setText(number);

        /*
         * 启动扫码界面，并设置一个requestCode
         * requestCode 用于在返回时识别扫码结果
         * */
        Intent intent = new Intent();
        intent.setClass(ScanSuning.this, MipcaActivityCapture.class);
        // With CLEAR_TOP, if a capture activity already sits in the task, the activities above it
        // are cleared instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Scanning starts as soon as the screen opens, so the user doesn't have to tap img_scan
        // first.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

        /**
         * 返回键监听事件
         */
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 扫一扫 监听事件
         */
        findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
//				扫一扫
                Intent intent = new Intent();
                intent.setClass(ScanSuning.this, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });

        /**
         * 确认支付按键 监听事件
         */
        findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens before the request and is dismissed at the start of
                // ProgressBarAsyncTask.onPostExecute, whatever the outcome.
                startProgressDialog();
                String M_ID = getSharedPreferences("login", Context.MODE_PRIVATE).getString("M_ID", "");
                textView = (TextView) findViewById(R.id.pay_code);
                // The authcode is whatever pay_code holds, scanned or still empty; it is not
                // checked before sending.
                String paycode = textView.getText().toString();

                ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask(textView);
                // Argument order matters: doInBackground reads index 0 as M_ID, 1 as Amount and 2
                // as authcode.
                progressBarAsyncTask.execute(M_ID, number, paycode);

            }
        });
    }

    //设置标题
    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.suning_pay);
    }

    //处理扫码返回的结果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK reply is expected to carry extras with a "result" string from
                    // the scanner.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");

                    textView = (TextView) findViewById(R.id.pay_code);
                    textView.setText(result);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Queries the state of a pending order by M_ID and querystr; it is only started from the
     * confirm listener that ProgressBarAsyncTask installs for unresolved payments.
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

            // Runs on the background thread; the raw reply string is handed to onPostExecute on
            // the UI thread.
            String resultData = Common.submitPostData(param, "utf-8", SERVICE_URL1);
            return resultData;

        }

        @Override
        protected void onPostExecute(String result) {

            try {

                JSONObject jsonObject = new JSONObject(result);

                String iserror = jsonObject.getString("iserror");
                final String errmsg = jsonObject.getString("errmsg");

                // Called only after both keys parse, so a reply without iserror or errmsg goes
                // straight to the catch and the dialog is not dismissed here.
                stopProgressDialog();
                // "0" means the order is paid. Any other value shows errmsg and leaves the query
                // listener in place, so pressing confirm again queries again.
                if (iserror.equals("0")) {
                    new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage("订单已支付").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens Code and finishes this screen, so Back doesn't return
                                    // to a finished payment.
                                    startActivity(new Intent(ScanSuning.this, Code.class));
                                    finish();
                                }
                            }).show();

                } else {
                    new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

    }


    /**
     * Sends the payment and, from the reply, either ends the flow, shows an error, or switches the
     * confirm button into query mode.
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

            String resultData = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return resultData;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any branch, so no outcome below leaves the spinner showing.
            stopProgressDialog();
            // A null or empty reply is reported as a failed payment without any parsing.
            if (result == null || result.equals("")) {
                ToastUtils.showMessage("支付失败");
            } else {
                Log.v("result==", result);
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    String iserror = jsonObject.getString("iserror");
                    final String errmsg = jsonObject.getString("errmsg");

                    if (iserror.equals("0")) {
                        new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage("扫码支付成功").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(ScanSuning.this, Code.class));
                                        finish();
                                    }
                                }).show();
                    } else if (iserror.equals("1")) {
                        // "1" is a plain failure: only the message is shown and confirm keeps its
                        // payment listener, so another press posts a new payment.
                        new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                    } else {
                        // Any other code is treated as unresolved. The message shows first; if
                        // "data" is absent, the catch below adds the "result unknown" dialog on
                        // top.
                        new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                        final String data = jsonObject.getString("data");
                        final String M_ID = getSharedPreferences("login", Context.MODE_PRIVATE).getString("M_ID", "");
                        // Replaces the payment listener, so from now on confirm queries the order
                        // instead of paying again, until this activity is recreated.
                        findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {


                                // Passes this task's own textView (pay_code); the query task
                                // stores it but builds its request only from M_ID and data.
                                ProgressBarAsyncTask1 progressBarAsyncTask1 = new ProgressBarAsyncTask1(textView);
                                progressBarAsyncTask1.execute(M_ID, data);

                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON may still follow a completed charge, so the
                    // user is told the result is unknown and asked to check the order.
                    new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试").setPositiveButton("确定", null).show();
                }
            }
        }

    }


    //启动进度表盘
    public void startProgressDialog() {
        // The existing dialog is reused if there is one; the message is set only when it is
        // created.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在支付中...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next startProgressDialog build a new dialog.
            progressDialog = null;
        }
    }

}
