/*
 * Moves an amount from the logged-in member to another user, named by login name, in two server
 * round trips. A button press reads the payee, amount and payment password into fields and checks
 * them in order. If they pass, ProgressBarAsyncTask1 posts the payee name to the lookup endpoint.
 * When that reply has iserror "0", a dialog shows the returned huming value and the amount.
 * Confirming starts ProgressBarAsyncTask, which posts the transfer with the M_ID stored in the
 * "login" preferences. Both tasks share one progress dialog and read the same captured fields.
 */
package com.zenrimex.qianlaibaopay.pay;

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

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {
    /**
     * Null means no dialog exists. startProgressDialog creates one lazily, and stopProgressDialog
     * resets the field so the next start builds a fresh one.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * Set on each button press and read later by the confirmation dialog and the transfer task. A
     * second press before confirming replaces the values that get sent.
     */
    private String out_username;
    private String paypwd;
    private String amount;
    private EditText editText;
    /**
     * Transfer endpoint. ProgressBarAsyncTask posts sourceID, M_username, Amount and payPwd to it.
     */
    static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/TransToOther";
    /**
     * Payee lookup endpoint, used by ProgressBarAsyncTask1 with M_username only.
     */
    static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getHuming";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer);

        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.reg_btn_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single editText field is reused for all three inputs, and only their text is
                // kept.
                editText = (EditText) findViewById(R.id.reg_edtxt_username);
                out_username = editText.getText().toString();
                editText = (EditText) findViewById(R.id.reg_edtxt_amount);
                amount = editText.getText().toString();
                editText = (EditText) findViewById(R.id.reg_edtxt_pwd);
                paypwd = editText.getText().toString();

                // The checks run as payee, then password, then amount, so only the first empty
                // field produces a toast.
                if (TextUtils.isEmpty(out_username)){
                    Common.normalToast(Transfer.this,"收款方登录名不能为空");
                }
                else{
                    if (TextUtils.isEmpty(paypwd)){
                        Common.normalToast(Transfer.this,"支付密码不能为空");
                    }
                    else if(TextUtils.isEmpty(amount)) {
                        Common.normalToast(Transfer.this,"转账金额不能为空");
                    }
                    else{
                        double num;
                        try {
                            // Double.valueOf accepts forms such as "12.5" or "1e3" and trims
                            // surrounding spaces. Text like "abc" throws, shows the format toast
                            // and stops the handler.
                            num = Double.valueOf(amount);
                        } catch (NumberFormatException e) {
                            Common.normalToast(Transfer.this,"转账金额格式不正确");
                            return;
                        }
                        // For example, "0.00" parses to 0.0 and hits this branch, while "-5" hits
                        // the next one. The original string, not num, is what is shown and sent
                        // later.
                        if (num == 0)
                        {
                            Common.normalToast(Transfer.this,"转账金额不能为0");
                            return;
                        }
                        else if (num < 0)
                        {
                            Common.normalToast(Transfer.this,"转账金额不能为负");
                            return;
                        }
                        else{
                            //检查收款方是否存在并返回真实姓名
                            ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
                            String strings1[] = new String[]{out_username};
                            // Only the lookup starts here. The transfer waits until the user
                            // confirms in the dialog.
                            asyncTask1.execute(strings1);

                        }
                    }
                }

            }
        });

    }
    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        // Reached with either a newly built dialog or the one already held in progressDialog.
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            // Resetting to null after dismissing lets a later startProgressDialog create a new
            // dialog instead of reusing a dismissed one.
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
    /**
     * First step. It looks up the payee and, when found, asks for confirmation before the transfer
     * task runs.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        /**
         * 异步task的执行方法，参数是泛型列表中定义的，用'...'表示这是一个数组
         */
        @Override
        protected String doInBackground(String... strings) {
            //以键值对形式将参数添加到Map中
            Map<String, String> param = new HashMap<String, String>();
            // strings[0] is the payee login name taken from out_username at click time.
            param.put("M_username", strings[0]);
            //模拟POST调用查询收款方方法（Common类），并把返回内容保存到String类型的retSrc变量中
            String retSrc = Common.submitPostData(param, "utf-8", SERVICE_URL1);

            return retSrc;
        }

        /**
         * UI的开始线程方法。在用户调用 execute() 时就立即执行。
         */
        @Override
        protected void onPreExecute() {
            //启动加载提示框
            startProgressDialog();
        }

        /**
         * UI的结束线程方法。在 doInBackground(Params...) 返回值后立即执行。
         * 这里返回的结果就作为参数传递到此方法中，可以利用返回的结果来更新UI
         */
        @Override
        protected void onPostExecute(String retSrc) {
            //关闭加载提示框
            stopProgressDialog();

            //解析服务端返回的收款方信息
            JSONObject jsonObject =null;
            try {
                // If the reply is not valid JSON, or any of the three keys is missing, the
                // JSONException is only logged below. The progress dialog is already closed and
                // the user gets no message.
                jsonObject = new JSONObject(retSrc);

                //解析服务端结果，判断收款方是否存在
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");
                String huming = jsonObject.getString("huming");
                // Only the exact string "0" counts as found. Any other value shows the server's
                // errmsg as a toast.
                if (iserror.equals("0")){
                    //收款方存在，确认后转账
                    new AlertDialog.Builder(Transfer.this)
                            .setTitle("温馨提示")
                            .setMessage("收款人姓名："+huming+"\n"+"转账金额："+amount)
                            .setNegativeButton("取消",null)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog starts showing here, before the task runs.
                                    // onPreExecute then calls startProgressDialog again, which
                                    // reuses this same instance because progressDialog is no
                                    // longer null.
                                    startProgressDialog();

                                    SharedPreferences sp_login = getSharedPreferences("login", Context.MODE_PRIVATE);
                                    // If no M_ID was stored, the empty default is still sent as
                                    // sourceID.
                                    String M_ID = sp_login.getString("M_ID", "");

                                    ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                                    // The element order must match the indices read in
                                    // ProgressBarAsyncTask.doInBackground: id, payee, amount,
                                    // password.
                                    String strings[] = new String[]{M_ID,out_username,amount,paypwd};
                                    asyncTask.execute(strings);

                                }
                            }).show();
                }
                else{
                    //查询失败
                    Common.normalToast(Transfer.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * 异步task的执行方法，参数是泛型列表中定义的，用'...'表示这是一个数组
         */
        @Override
        protected String doInBackground(String... strings) {
            //以键值对形式将参数添加到Map中
            Map<String, String> param = new HashMap<String, String>();
            // Indices 0 to 3 follow the array built in the confirmation handler.
            param.put("sourceID", strings[0]);
            param.put("M_username", strings[1]);
            param.put("Amount", strings[2]);
            param.put("payPwd", strings[3]);

            //模拟POST调用转账方法（Common类），并把返回内容保存到String类型的retSrc变量中
            String retSrc = Common.submitPostData(param, "utf-8", SERVICE_URL);

            return retSrc;
        }

        /**
         * UI的开始线程方法。在用户调用 execute() 时就立即执行。
         */
        @Override
        protected void onPreExecute() {
            //启动加载提示框
            startProgressDialog();
        }

        /**
         * UI的结束线程方法。在 doInBackground(Params...) 返回值后立即执行。
         * 这里返回的结果就作为参数传递到此方法中，可以利用返回的结果来更新UI
         */
        @Override
        protected void onPostExecute(String retSrc) {
            //关闭加载提示框
            stopProgressDialog();

            //解析服务端返回的转账信息
            JSONObject jsonObject =null;
            try {
                jsonObject = new JSONObject(retSrc);

                //解析服务端结果，判断当前转账是否成功
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");
                // On success the activity finishes, so the user returns to the previous screen.
                if (iserror.equals("0")){
                    //转账成功
                    Common.normalToast(Transfer.this, "转账成功！");
                    finish();
                }
                else{
                    //转账失败
                    Common.normalToast(Transfer.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike the lookup, an unreadable reply here gets a toast telling the user to
                // check their balance, because the transfer may already have been processed.
                Common.normalToast(Transfer.this,"转账结果未知，请查看账户余额");
            }
        }
    }


}
