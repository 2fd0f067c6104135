/*
 * Collects a recipient login name, an amount and a payment password, checks them locally, then
 * runs two background POST requests in order. The first task sends the login name to the getHuming
 * service. When its reply has iserror "0", it shows a dialog with the returned recipient name and
 * the amount. Only that dialog's confirm button starts the second task, which posts the stored
 * M_ID, recipient, amount and password to TransToOther. Both tasks share one progress dialog
 * field.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {

    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
     * show after a dismiss builds a new dialog.
     */
    private MyProgressDialog progressDialog = null;
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToOther";
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getHuming";
    /**
     * Set on each confirm click and read later by the confirm dialog and the transfer task, so
     * those use the inputs as they were at the click.
     */
    private String amount;
    private String out_username;
    private String paypwd;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.transfer);

        // 返回按钮
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Transfer.this.finish();
            }
        });

        // 确定按钮
        findViewById(R.id.reg_btn_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The single editText field is reused for each of the three inputs in turn;
                // afterwards it holds only the password box.
                editText = (EditText) findViewById(R.id.reg_edtxt_username);
                out_username = editText.getText().toString();
                editText = (EditText) findViewById(R.id.reg_edtxt_amount);
                amount = editText.getText().toString();
                editText = (EditText) findViewById(R.id.reg_edtxt_pwd);
                paypwd = editText.getText().toString();
                if (TextUtils.isEmpty(out_username)) {
                    Common.normalToast(Transfer.this, "收款方登录名不能为空");

                } else if (TextUtils.isEmpty(paypwd)) {// 支付密码
                    Common.normalToast(Transfer.this, "支付密码不能为空");

                } else if (TextUtils.isEmpty(amount)) {// 金额为空提示
                    Common.normalToast(Transfer.this, "转账金额不能为空");

                } else {
                    // The parse only checks the amount; the original text, not this double, is
                    // what gets sent. For example "0.50" passes as 0.5 but is sent as "0.50", and
                    // "1e2" passes as 100 and is sent unchanged.
                    double Amount;
                    try {
                        Amount = Double.valueOf(amount);
                    } catch (NumberFormatException e) {
                        Common.normalToast(Transfer.this, "转账金额格式不正确");
                        return;
                    }
                    // Exactly zero and negative values each get their own message; any positive
                    // value goes on to the name lookup instead of straight to the transfer.
                    if (Amount == 0) {
                        Common.normalToast(Transfer.this, "转账金额不能为0");

                    } else if (Amount < 0) {// 金额为负数
                        Common.normalToast(Transfer.this, "转账金额不能为负");

                    } else {
                        // 通过 username 获取 收款方 huming
                        ProgressBarAsyncTask1 mTask1 = new ProgressBarAsyncTask1();
                        mTask1.execute(out_username);
                    }
                }
            }
        });
    }

    // 显示对话框
    public void startProgressDialog() {
        // The null check stops a second dialog being stacked: on the confirm path the button calls
        // this, then the task's onPreExecute calls it again, and the second call just shows the
        // same instance.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    // 关闭对话框
    private void stopProgressDialog() {
        // Setting the field to null after dismissing lets the next start build a new dialog, and a
        // second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 发送HTTP请求类
     */
    // 继承AsyncTask类
    // <String, Integer, String>依次表名在参数列表中的String,以及在执行过程中每次更新进度条的类型;
    // 以及doInBackground后的返回的类型；
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        /**
         * Runs off the UI thread; params[0] is the recipient login name passed from the click
         * handler.
         */
        @Override
        protected String doInBackground(String... params) {

            String result = "";
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("M_username", params[0]);
            result = Common.submitPostData(map1, "utf-8", SERVICE_URL1);
            return result;
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            JSONObject jsonobject;
            try {
                // getString throws if iserror, errmsg or huming is missing, so such a reply is
                // handled like unparseable JSON: the trace is printed and neither dialog nor toast
                // appears.
                jsonobject = new JSONObject(result);
                // 设置返回json数据
                String iserror = jsonobject.getString("iserror");// 0为有效
                String errmsg = jsonobject.getString("errmsg");// 错误信息
                String huming = jsonobject.getString("huming");// 收款方huming

                // Only the exact string "0" counts as success; any other value shows the server's
                // errmsg.
                if (iserror.equals("0")) {
                    new AlertDialog.Builder(Transfer.this).setTitle("温馨提示")
                        .setMessage("收款人姓名：" + huming + "\n转账金额：" + amount)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startProgressDialog();
                                // M_ID is read from the "login" preferences; if the key is absent
                                // the default empty string is sent as sourceID.
                                SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
                                // 获取数据
                                String M_ID = sp.getString("M_ID", "");

                                ProgressBarAsyncTask mTask = new ProgressBarAsyncTask();
                                // Argument order must match the indices read in doInBackground: 0
                                // sourceID, 1 recipient, 2 amount, 3 password.
                                mTask.execute(M_ID, out_username, amount, paypwd);

                            }
                        })
                        .show();

                } else {
                    Common.normalToast(Transfer.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            String result = "";
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("sourceID", params[0]);// M_ID
            map1.put("M_username", params[1]);// 收款方username
            map1.put("Amount", params[2]);
            map1.put("payPwd", params[3]);
            result = Common.submitPostData(map1, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            JSONObject jsonobject;
            try {
                // On any parse failure the user is told the result is unknown, because the
                // transfer may have gone through even though the reply could not be read.
                jsonobject = new JSONObject(result);
                // 设置返回json数据
                String iserror = jsonobject.getString("iserror");// 0为正确
                String errmsg = jsonobject.getString("errmsg");// 错误信息

                if (iserror.equals("0")) {
                    Common.normalToast(Transfer.this, "转账成功！");
                    // After a success the screen closes, so the same inputs are not left ready to
                    // submit again.
                    Transfer.this.finish();
                } else {
                    Common.normalToast(Transfer.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Common.normalToast(Transfer.this, "转账结果未知，请查看账户记录后再操作");
            }
        }

    }
}
