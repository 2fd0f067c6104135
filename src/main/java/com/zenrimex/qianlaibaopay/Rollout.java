/*
 * Runs a transfer of a typed amount out of the account through a web service, gated by a
 * payment-password check. A button tap validates the text, reads M_ID from the "login" preferences
 * and starts CheckPayPwd, which posts to the password-status endpoint. If no password is set, it
 * opens SetPayPwd; otherwise it shows a DialogWidget wrapping a PayPasswordView. Confirming in
 * that dialog starts TransToAccount, which posts the amount and password and closes the activity
 * on success. The fields number and mDialogWidget carry the amount and the open dialog across
 * these asynchronous callbacks.
 */
package com.zenrimex.qianlaibaopay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.qianlaibaopay.pay.SetPayPwd;
import com.zenrimex.qianlaibaopay.payui.DialogWidget;
import com.zenrimex.qianlaibaopay.payui.PayPasswordView;
import com.zenrimex.qianlaibaopay.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollout extends Activity {

    /**
     * Transfer endpoint, built from config.domain when the class initialises and posted to by
     * TransToAccount.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToAccount";//转账
    private EditText editText;
    private String result;
    private Button button;
    /**
     * Holds the amount exactly as typed (for example "100.50"), not the parsed double; the dialog
     * shows it and TransToAccount sends it as payamount.
     */
    private String number;
    /**
     * The password dialog currently shown, or null; both dialog callbacks dismiss it and clear it.
     */
    private DialogWidget mDialogWidget;

    /**
     * Endpoint that reports whether this merchant has a payment password; it is called before the
     * password dialog is offered.
     */
    static final String SERVICE_URL_CHECK_PWD = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rollout);
        
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editText = (EditText) this.findViewById(R.id.et_rollout);
        button = (Button) this.findViewById(R.id.rollout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = editText.getText().toString();
                // Empty input is handled before parsing so it gets its own prompt instead of the
                // invalid-number message.
                if (number.equals("")){
                    Common.normalToast(Rollout.this, "请输出转账金额");
                }else {
                    double num;
                    try {
                        // The parsed value is used only for the range checks below; the original
                        // string in number is what gets sent.
                        num = Double.valueOf(number);
                    } catch (NumberFormatException e) {
                        Common.normalToast(Rollout.this, "请输入正确的转账金额");
                        return;
                    }
                    if (num == 0) {
                        Common.normalToast(Rollout.this, "金额不能为0");
                    } else if (num <= 0) {
                        Common.normalToast(Rollout.this, "金额不能为负");
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE); //私有数据
                        // Defaults to an empty M_ID when nothing is stored under "login"; the
                        // check then runs with that empty value.
                        String M_ID = sharedPreferences.getString("M_ID", "");
                        CheckPayPwd checkPayPwd = new CheckPayPwd(result);
                        checkPayPwd.execute(M_ID);
                    }
                }
            }
        });
        //获取传递值
        getBundleValue();
    }

    /**
     * 获取值
     */
    private void getBundleValue() {

        //获取传递值
        Bundle bundle = this.getIntent().getExtras();
        // Reads the balance passed by the launching activity and shows it as the input hint.
        String totalMoney = bundle.getString("totalMoney");
        editText.setHint("理财账户余额："+totalMoney+"元");
    }

    protected View getDecorViewDialog() {
        // The listener below is the only place a transfer request is started, and only after the
        // user enters a password.
        return PayPasswordView.getInstance(number, this,
                new PayPasswordView.OnPayListener() {

                    @Override
                    public void onSurePay(String password) {
                        // The dialog is dismissed and cleared before the request, so the next
                        // check builds a fresh dialog.
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        //调转账接口
                        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE); //私有数据
                        String M_ID = sharedPreferences.getString("M_ID", "");
                        TransToAccount transToAccount = new TransToAccount(result);
                        // Positional arguments: M_ID, payamount, strWhere (empty here), payPwd;
                        // the order must match the indices read in doInBackground.
                        transToAccount.execute(M_ID, number, "", password);
                    }

                    @Override
                    public void onCancelPay() {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        // Cancelling sends no request and only shows a short notice.
                        Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT).show();
                    }
                }) .getView();
    }

    //判断是否设置支付密码
    public class CheckPayPwd extends AsyncTask<String, Integer, String> {

        private String string;

        public CheckPayPwd(String string) {
            super();
            this.string = string;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
           /* 参数：
            * M_ID 商户ID */
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            // Runs off the UI thread and returns the raw response body to onPostExecute.
            return Common.submitPostData(param, "utf-8", SERVICE_URL_CHECK_PWD);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");

                // "1" means no password is set yet. Any other value opens the password dialog, and
                // a response without these keys throws and shows nothing.
                if (iserror.equals("1")){
                    ToastUtils.showMessage("请先设置支付密码");
                    Intent intent = new Intent(Rollout.this, SetPayPwd.class);
                    startActivity(intent);
                }else {
                    // Dismisses any earlier dialog so repeated taps do not stack several password
                    // dialogs.
                    if (mDialogWidget != null) {
                        mDialogWidget.dismiss();
                    }
                    mDialogWidget = new DialogWidget(Rollout.this,
                            getDecorViewDialog());
                    mDialogWidget.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    //理财转账提现
    public class TransToAccount extends AsyncTask<String, Integer, String> {

        private String string;

        public TransToAccount(String string) {
            super();
            this.string = string;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
           /* 参数：
            * M_ID 商户ID
            * payamount 需要转账的金额（例如：100）
            * strWhere 框选转账的信息ID（例如：1，2……）
            * payPwd 支付密码*/
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("payamount", params[1]);
            param.put("strWhere", params[2]);
            param.put("payPwd", params[3]);
            return Common.submitPostData(param, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");

                // Only "0" counts as success and closes the screen; any other value shows the
                // server's errmsg.
                if (iserror.equals("0")){
                    Common.normalToast(Rollout.this, "转账成功");
                    finish();
                }else {
                    Common.normalToast(Rollout.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable response leaves the outcome unknown, so the user is told to check
                // the balance rather than told it failed.
                Common.normalToast(Rollout.this, "转账结果未知，请查看账户余额");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
