/*
 * Takes the amount saved by the amount-entry screen, opens the scanner at once, and posts the
 * scanned payment code with the amount and merchant id to the SuningPay service. The fields number
 * and textView are shared with two inner tasks. ProgressBarAsyncTask sends the payment and reads
 * iserror from the JSON reply; when iserror is neither 0 nor 1, it rebinds the confirm button so
 * the next tap runs ProgressBarAsyncTask1, which queries SuningQuery with the order number from
 * data. A success from either task opens Code and closes this screen.
 */
package com.zenrimex.kuaifu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MipcaActivityCapture;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;
import com.zenrimex.kuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanSuning extends Activity {
    /**
     * Reassigned as views are looked up: first the amount label, then the scanned code field
     * pay_code, which the confirm handler and onActivityResult both use through it.
     */
    private TextView textView;

    /**
     * Request code that both scanner launches use and that onActivityResult matches.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Amount string read from the suning preferences in onCreate and sent as Amount; it is empty
     * if nothing was saved.
     */
    private String number;
    private MyProgressDialog progressDialog = null;
    /**
     * Payment endpoint; the posted form fields are M_ID, Amount and authcode.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/SuningPay";

    /**
     * Order-status endpoint, used after a payment reply whose code is neither 0 nor 1; the posted
     * fields are M_ID and querystr.
     */
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/SuningQuery";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scansuning);
        setTitle();


        textView = (TextView) findViewById(R.id.tv_number);
        // The amount comes from the suning file under key num, which the amount-entry screen
        // writes before starting this one.
        SharedPreferences sharedPreferences3 = getSharedPreferences("suning", MODE_PRIVATE);
        number = sharedPreferences3.getString("num", "").toString();
        textView.setText(number);

        Intent intent = new Intent();
        intent.setClass(ScanSuning.this, MipcaActivityCapture.class);
        // 启动Activity，使用请求码请求
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens the scanner straight away so the user lands on the camera; the decoded text comes
        // back in onActivityResult.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Lets the user scan again if the first scan was cancelled or read the wrong code.
        findViewById(R.id.img_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanSuning.this, MipcaActivityCapture.class);
                // 启动Activity，使用请求码请求
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });

        this.findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the task starts and is dismissed first thing in the
                // task's onPostExecute.
                startProgressDialog();
                SharedPreferences sp2 = getSharedPreferences("login", MODE_PRIVATE);
                //判断登录用户
                String M_ID = sp2.getString("M_ID", "");

                // From here textView points at pay_code, and this is the view that the tasks
                // receive.
                textView = (TextView) findViewById(R.id.pay_code);
                String paycode = textView.getText().toString();
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textView);
                // Order matters here: doInBackground reads index 0 as M_ID, index 1 as Amount and
                // index 2 as authcode.
                asyncTask.execute(new String[]{M_ID, number, paycode});
            }
        });
    }

    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.suning_pay);
    }

    /**
     * Sends the payment on a background thread and turns the JSON reply into a dialog; the view it
     * holds is passed on to the query task.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private TextView textView;

        public ProgressBarAsyncTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {

        }

        // 该函数运行在 UI线程中,可以直接 操作UI元素.
        @Override
        protected void onProgressUpdate(Integer... progress) {


        }

        // 后台线程执行的方法,运行在子线程中,不能更新UI.
        @Override
        protected String doInBackground(String... params) {


            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("Amount", params[1]);
            param.put("authcode", params[2]);

            // Returns the raw response text; onPostExecute treats a null or empty result as a
            // failed payment.
            String str = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return str;
        }

        // onPostExecute 为UI线程,在 doInBackground 后执行,所以可以更新UI
        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            // Checked before parsing, so an empty reply shows a toast instead of the
            // unknown-status dialog.
            if (result == null || result.equals("")) {
                ToastUtils.showMessage("支付失败");
                return;
            }
            Log.v("result==", result);
            try {

                JSONObject jsonObject = new JSONObject(result);
                // iserror is a string code: 0 means success, 1 means failure with errmsg, and any
                // other value leaves the order to be queried. getString throws if iserror or
                // errmsg is absent, which sends control to the catch.
                String iserror = jsonObject.getString("iserror");

                String errmsg = jsonObject.getString("errmsg");

                if (iserror.equals("0")) {

                    // The screen moves to Code and finishes only when the user confirms the
                    // dialog.
                    new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage("扫码支付成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ScanSuning.this, Code.class));
                            finish();
                        }
                    }).show();


                } else if (iserror.equals("1")) {
                    //  支付失败的   数据返回为1
                    new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                } else {
                    // Any other code, for example 2, shows errmsg and then swaps the confirm
                    // button's listener, so the next tap queries the order instead of paying
                    // again.
                    new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                    // The order number is read after the dialog is shown; if data is missing, the
                    // catch adds the unknown-status dialog as well.
                    final String data = jsonObject.getString("data");//订单号
                    SharedPreferences sp2 = getSharedPreferences("login", MODE_PRIVATE);
                    //判断登录用户
                    final String M_ID = sp2.getString("M_ID", "");
                    // Replaces the pay listener; from now on the button only runs queries for this
                    // order.
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
                            asyncTask1.execute(new String[]{M_ID, data});

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed leaves the payment state unknown, so the user is
                // told to check the order.
                new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试").setPositiveButton("确定", null).show();
            }


        }
    }


    /**
     * Queries the status of one order id for the merchant; it is started only from the rebound
     * confirm button.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView) {
            this.textView = textView;
        }

        // 后台线程执行的方法,运行在子线程中,不能更新UI.
        @Override
        protected String doInBackground(String... params) {


            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            // querystr carries the order number taken from the payment reply's data field.
            param.put("querystr", params[1]);


            String str = Common.submitPostData(param, "utf-8",
                    SERVICE_URL1);
            return str;
        }

        // onPostExecute 为UI线程,在 doInBackground 后执行,所以可以更新UI
        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                final String iserror = jsonObject.getString("iserror");

                final String errmsg = jsonObject.getString("errmsg");

                // The dialog is dismissed only after both fields parse; a JSON error skips this
                // line.
                stopProgressDialog();
                // Here 0 means the order is paid; any other value shows errmsg and leaves the
                // button set to query again.
                if (iserror.equals("0")) {
                    new AlertDialog.Builder(ScanSuning.this).setTitle("提示消息").setMessage("订单已支付").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 识别二维码返回
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan leaves pay_code unchanged.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // 显示扫描到的内容
                    String result = bundle.getString("result");
                    textView = (TextView) findViewById(R.id.pay_code);
                    textView.setText(result);
                }
                break;
        }
    }


    //------------------------------------------------进度对话框----------------------------------------------
    public void startProgressDialog() {
        // Reuses an open dialog; stopProgressDialog clears the field, so the next call builds a
        // new one.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在支付中...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes a repeated stop do nothing.
            progressDialog = null;
        }
    }

}
