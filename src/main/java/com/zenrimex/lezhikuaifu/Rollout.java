/*
 * Takes an amount out of the wealth-account balance in two server round trips. A tap on the button
 * checks the typed amount. CheckPayPwd then asks payPwdIsInit whether the member stored as M_ID
 * has a payment password: if not, the user goes to SetPayPwd, and otherwise a DialogWidget
 * wrapping a PayPasswordView asks for it. Confirming the password starts TransToAccount, which
 * posts the amount and password and closes the activity on success. The amount in number and the
 * open dialog in mDialogWidget are shared by these callbacks.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.lezhikuaifu.pay.SetPayPwd;
import com.zenrimex.lezhikuaifu.payui.DialogWidget;
import com.zenrimex.lezhikuaifu.payui.PayPasswordView;
import com.zenrimex.lezhikuaifu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财，理财提现
 */
public class Rollout extends Activity {
    static final String SERVICE_URL = "http://" + config.domain
            + "/mclient/services.asmx/TransToAccount";
    static final String SERVICE_URL_CHECK_PWD = "http://" + config.domain
            + "/mclient/services.asmx/payPwdIsInit";
    private EditText editText;
    private Button button;
    /**
     * Amount text captured at the moment of the tap. The dialog and the transfer read this copy
     * later, so edits made to the field after the tap are not sent.
     */
    private String number;
    private String result;
    /**
     * The password dialog currently shown, or null. It is set when the password check passes and
     * cleared when the user confirms or cancels.
     */
    private DialogWidget mDialogWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rollout);
        findViewById(R.id.home_head_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        editText = (EditText) findViewById(R.id.et_rollout);
        button = (Button) findViewById(R.id.rollout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = editText.getText().toString();
                // Checks run in order: empty text, then text that cannot be parsed, then zero,
                // then negative. For example, "abc" stops at the format toast, "0" at the zero
                // toast and "-3" at the negative toast, while "12.50" parses to 12.5 and goes on
                // to the password check.
                if (number.equals("")) {
                    Common.normalToast(Rollout.this, "请输出转账金额");
                } else {
                    double num;
                    try {
                        num = Double.valueOf(number);
                    } catch (NumberFormatException e) {
                        Common.normalToast(Rollout.this, "金额格式不正确");
                        return;
                    }
                    if (num == 0) {
                        Common.normalToast(Rollout.this, "金额不能为0");
                    } else if (num <= 0) {
                        Common.normalToast(Rollout.this, "金额不能为负");
                    } else {
                        // M_ID is the member key saved in the "login" preferences, and an empty
                        // string is used when it is absent.
                        SharedPreferences spAlarm = getSharedPreferences("login",
                                Activity.MODE_PRIVATE);
                        String M_ID = spAlarm.getString("M_ID", "");
                        CheckPayPwd checkPayPwd = new CheckPayPwd(result);
                        checkPayPwd.execute(M_ID);
                    }
                }
            }
        });
        getBundleValue();
    }

    /**
     * The starting Intent must carry extras with a "totalMoney" string. It is shown only in the
     * field hint and is not used as a limit on the amount.
     */
    @SuppressWarnings("deprecation")
    private void getBundleValue() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String totalMoney = bundle.getString("totalMoney");
        editText.setHint("理财账户余额：" + totalMoney + "元");
    }

    protected View getDecorViewDialog() {
        // Builds the password view for the amount in number. Both callbacks dismiss mDialogWidget
        // and set it to null, so a later check builds a fresh dialog.
        return PayPasswordView.getInstance(number, this,
                new PayPasswordView.OnPayListener() {

                    @Override
                    public void onSurePay(String psd) {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        SharedPreferences spAlarm = getSharedPreferences("login",
                                Activity.MODE_PRIVATE);
                        String M_ID = spAlarm.getString("M_ID", "");
                        TransToAccount transToAccount = new TransToAccount(result);
                        // Arguments are positional and become M_ID, payamount, strWhere and payPwd
                        // in TransToAccount.doInBackground. strWhere is sent empty, and the amount
                        // is the raw typed text, so "12.50" is posted as "12.50" rather than the
                        // parsed double.
                        transToAccount.execute(M_ID, number, "", psd);
                    }

                    @Override
                    public void onCancelPay() {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        Toast.makeText(getApplicationContext(), "交易已取消", Toast.LENGTH_SHORT)
                                .show();
                    }
                }).getView();
    }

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
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String cardRechargeRes = Common.submitPostData(param, "utf-8",
                    SERVICE_URL_CHECK_PWD);
            return cardRechargeRes;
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
                // An iserror of "1" means no payment password is set yet, and any other value
                // opens the password dialog. Both iserror and errmsg must be present, because
                // getString throws JSONException on a missing key and the reply is then ignored
                // apart from the stack trace.
                if (iserror.equals("1")) {
                    ToastUtils.showMessage("请先设置支付密码");
                    Rollout.this.startActivity(new Intent(Rollout.this, SetPayPwd.class));
                } else {
                    // Each tap starts its own check, so any earlier dialog is dismissed first to
                    // keep several password dialogs from stacking.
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
    }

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
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("payamount", params[1]);
            param.put("strWhere", params[2]);
            param.put("payPwd", params[3]);
            String cardRechargeRes = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return cardRechargeRes;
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
                // Only an iserror of "0" counts as success: the toast shows and the activity
                // finishes. Any other value shows the server's errmsg and leaves the user on the
                // screen.
                if (iserror.equals("0")) {
                    Common.normalToast(Rollout.this, "转账成功");
                    Rollout.this.finish();
                } else {
                    Common.normalToast(Rollout.this, errmsg);
                }
            } catch (JSONException e) {
                // When the reply cannot be parsed, the outcome of the transfer is unknown, so the
                // user is told to check the account records before trying again.
                e.printStackTrace();
                Common.normalToast(Rollout.this, "转账结果未知，请查看账户记录后再操作");
            }
        }
    }
}
