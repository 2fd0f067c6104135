/*
 * Runs a scan-to-pay charge for WeChat. The amount saved under "num" in the "wechat" preferences
 * is shown, and the scanner opens as soon as the screen is created. The code it returns is written
 * into the pay-code view by onActivityResult. Confirming reads the merchant id from the "login"
 * preferences and posts id, amount and scanned code to the WeChatPay service on a background task.
 * The reply's iserror decides the outcome: "0" opens Code, "1" shows errmsg, and any other value
 * shows errmsg and turns the confirm button into an order-status query against WeChatPayQuery.
 */
package com.zenrimex.liandongxunfu.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MipcaActivityCapture;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  扫码支付
 *
 */
public class ScanWechat extends Activity {

    /**
     * Pay endpoint. Its reply is expected to be JSON with iserror, errmsg and, on the pending
     * path, data.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/WeChatPay";
    /**
     * Query endpoint, used only after the pay reply rebinds the confirm button.
     */
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/WeChatPayQuery";

    /**
     * Shared by onCreate, onActivityResult and the confirm handler. It starts as the amount view
     * and ends up pointing at the pay-code view.
     */
    private TextView textView;

    /**
     * Set once in onCreate from preferences and reused by every pay tap, so rescanning does not
     * change the amount.
     */
    private String number;

    /**
     * Null whenever no dialog has been created or the last one was dismissed through
     * stopProgressDialog.
     */
    private MyProgressDialog progressDialog = null;

    // 相机扫描请求码
    private static final int SCANNIN_GREQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanwechat);

        // 初始化标题
        setTitle();

        //获取保存的金额
        textView = (TextView) findViewById(R.id.tv_number);
        SharedPreferences spNumber = getSharedPreferences("wechat", Context.MODE_PRIVATE);
        // The "wechat" file is separate from the Suning one, so amounts entered for one channel
        // never show up on the other.
        number = spNumber.getString("num", "").toString();
        textView.setText(number);

        //调用相机扫描
        Intent intent = new Intent();
        intent.setClass(ScanWechat.this, MipcaActivityCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Launching in onCreate means the camera opens without a tap. The scan icon below
        // relaunches it with the same request code.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

        //返回
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 重新扫描
        findViewById(R.id.img_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新调用扫描二维码
                Intent intent = new Intent();
                intent.setClass(ScanWechat.this, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A rescan overwrites the pay-code view when it returns; the amount is untouched.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });

        // 确认支付
        findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strConfig = "login"; //获取文件名
                SharedPreferences spri = getSharedPreferences(strConfig, Context.MODE_PRIVATE);
                // The merchant id is read fresh on every tap, and it is empty if no login was
                // saved.
                String M_ID = spri.getString("M_ID", ""); //获取保存的M_ID

                textView = (TextView) findViewById(R.id.pay_code);//获取到扫的条形码
                // Whatever text the pay-code view holds is sent, including an empty string if no
                // scan has succeeded yet.
                String paycode = textView.getText().toString();

                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textView);
                // Unlike the Suning screen, this tap starts no progress dialog before the task
                // runs.
                asyncTask.execute(M_ID,number,paycode);
            }
        });

    }

    /**
     * 初始化标题
     */
    private void setTitle() {
        TextView textTitle = (TextView) findViewById(R.id.home_head_title);
        textTitle.setText(R.string.we_chat_pay);
    }

    /**
     * 返回事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Only RESULT_OK updates the view; a cancelled scan keeps the previous code.
                if(resultCode == RESULT_OK){
                    Bundle bundle = data.getExtras();
                    // The scanner is expected to return the decoded text under the "result" extra.
                    String result = bundle.getString("result");

                    textView = (TextView) findViewById(R.id.pay_code);//获取到扫的条形码
                    textView.setText(result);
                }
                break;
        }
    }

    /**
     * 提交
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private TextView textView;

        public ProgressBarAsyncTask(TextView textView){
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", (String)params[0]);
            param.put("Amount", (String)params[1]);
            param.put("authcode", (String)params[2]);
            // Blocks on the network on the worker thread and returns the body as it came, for
            // onPostExecute to parse on the UI thread.
            String str = Common.submitPostData(param,"utf-8",SERVICE_URL);
            return str;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            JSONObject jsonObject;
            try {
                // The reply goes straight to the JSON parser, and invalid JSON leads to the
                // unknown-result dialog in the catch.
                jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");
                // A string match on "0" counts as success; numeric forms such as "00" fall through
                // to the else branch.
                if (iserror.equals("0")) {
                    new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage("扫码支付成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ScanWechat.this, Code.class));
                                    finish();
                                }
                            }).show();
                } else if(iserror.equals("1")){
                    new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage(errmsg)
                            .setPositiveButton("确定", null).show();
                } else {
                    // Covers every iserror value other than "0" and "1". The message is shown
                    // before "data" is read, so a missing "data" key also triggers the catch
                    // dialog and no rebind happens.
                    new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage(errmsg)
                            .setPositiveButton("确定", null).show();
                    //获取参数data
                    final String data = jsonObject.getString("data");
                    //获取参数M_ID
                    String strConfig = "login"; //获取文件名
                    // The merchant id is read again here because the pay listener's local copy is
                    // not reachable from this task.
                    SharedPreferences spri = getSharedPreferences(strConfig, Context.MODE_PRIVATE);
                    final String M_ID = spri.getString("M_ID", ""); //获取保存的M_ID

                    // 再次点击确认时改为查询订单状态
                    findViewById(R.id.bt_pay_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // From this point each confirm tap queries the order status instead of
                            // submitting a new payment.
                            ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(textView);
                            asyncTask1.execute(M_ID,data);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Shown whenever parsing fails, because the payment may have gone through even
                // though the reply could not be read.
                new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试")
                        .setPositiveButton("确定", null).show();
            }
        }
    }

    /**
     * Reuses an existing dialog; only a null field causes a new one to be created, with the
     * loading message.
     */
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field keeps a dismissed dialog from being shown again by the next
            // startProgressDialog.
            progressDialog = null;
        }
    }

    /**
     * 查询订单支付状态
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView){
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", (String)params[0]);
            param.put("querystr", (String)params[1]);
            // The merchant id and the "data" reference from the pay reply are sent as M_ID and
            // querystr.
            return Common.submitPostData(param,"utf-8", SERVICE_URL1);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");
                // It does nothing when no dialog exists.
                stopProgressDialog();

                // "0" confirms payment and leaves for Code. Anything else shows errmsg and keeps
                // the query listener for another try.
                if (iserror.equals("0")) {
                    new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage("订单已支付")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(ScanWechat.this, Code.class));
                                    finish();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(ScanWechat.this).setTitle("提示消息").setMessage(errmsg)
                            .setPositiveButton("确定", null).show();
                }
            } catch (JSONException e) {
                // Parse failures are only logged here, so the user sees no dialog.
                e.printStackTrace();
            }
        }
    }
}
