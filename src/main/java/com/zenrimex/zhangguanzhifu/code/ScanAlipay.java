/*
 * Takes an Alipay payment by scanning the customer's payment code for the amount saved in the
 * "alipay" preferences. onCreate opens the scanner at once; onActivityResult copies the scanned
 * text into the pay_code view, and the scan icon reopens the scanner to replace it. The confirm
 * button reads that view and runs ProgressBarAsyncTask, which posts merchant id, amount and code
 * to the pay service and answers with a dialog; on success, pressing OK opens Code and closes this
 * screen. The textView field is shared: it first holds the amount view, then the pay code view.
 */
package com.zenrimex.zhangguanzhifu.code;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MipcaActivityCapture;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAlipay extends Activity {

    //扫描请求码
    private static final int SCANNIN_GREQUEST_CODE = 1;

    //成员变量:textview
    private TextView textView;

    /**
     * Built once when the class is initialised, so config.domain is read at that moment.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AlipayCreateAndPay";

    //获取输入的金额
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanalipay);
        setTitle();
        textView = (TextView) findViewById(R.id.tv_number);
        // Read once here; the same value is sent with every payment attempt from this screen.
        number = getSharedPreferences("alipay", MODE_PRIVATE).getString("num", "").toString();
        textView.setText(number);
        Intent intent = new Intent();
        intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing scanner instance in the task is brought
        // forward with the activities above it closed, rather than stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The scan result comes back through onActivityResult with request code 1.
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Rescans, overwriting whatever code is in pay_code.
        findViewById(R.id.img_scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanAlipay.this, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });
        findViewById(R.id.bt_pay_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //读取登录商户号
                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                String M_ID = preferences.getString("M_ID", "");
                //获得textview的值
                textView = ((TextView) findViewById(R.id.pay_code));
                String paycode = textView.getText().toString();
                //开启异步线程
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textView);
                // Merchant id, amount and auth code map to params[0], params[1] and params[2].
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
            // Blocks on the network in the background thread; this screen shows no loading dialog
            // for the request.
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
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");
                // Only "0" counts as paid; otherwise errmsg is shown and the screen stays open for
                // another attempt.
                if (iserror.equals("0")) {
                    new android.app.AlertDialog.Builder(ScanAlipay.this)
                            .setTitle("提示消息")
                            .setMessage("扫码支付成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Returns to Code and finishes this activity only once OK is
                                    // pressed.
                                    startActivity(new Intent(ScanAlipay.this, Code.class));
                                    finish();
                                }
                            }).show();
                } else {
                    new android.app.AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage(errmsg).setPositiveButton("确定", null).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable reply is not treated as a failure: the cashier is told the result
                // is unknown and to check the order.
                new android.app.AlertDialog.Builder(ScanAlipay.this).setTitle("提示消息").setMessage("支付结果未知，请核实订单状态后再重试").setPositiveButton("确定", null).show();
            }
        }
    }


    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.a_li_pay);
    }

    /**
     * 调用扫描界面，获得数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan leaves pay_code unchanged; request code 1 is the only one
                // handled.
                if (resultCode == RESULT_OK) {
                    //显示扫描到的内容
                    String result = data.getExtras().getString("result");
                    textView = (TextView) findViewById(R.id.pay_code);
                    textView.setText(result);

                }
                break;
        }
    }
}
