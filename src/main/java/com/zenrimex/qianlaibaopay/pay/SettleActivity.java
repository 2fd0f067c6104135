/*
 * Runs the settlement screen. On creation it first asks the payPwdIsInit service whether a payment
 * password exists. If one does, it builds the views and fetches the settlement summary
 * (getJiesuanNew) into four text views. If not, it stores a "set" flag and offers a dialog that
 * leads to CheckPhone. The order button posts the entered password to JiesuanNew. After that
 * request returns, the button is made unclickable, and a worker thread re-enables it through the
 * handler three seconds later. All three tasks share one progressDialog field.
 */
package com.zenrimex.qianlaibaopay.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.SysApplication;
import com.zenrimex.qianlaibaopay.config;
import com.zenrimex.qianlaibaopay.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleActivity extends Activity implements View.OnClickListener {

    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/JiesuanNew";
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getJiesuanNew";
    static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
    public static String TAG="msg";
    private String paypwd;
    private MyProgressDialog progressDialog = null;
    private Button mMakeOrderBtn;//下单按钮
    private String s;
    /**
     * Runs on the main thread; only what == 1, sent by ThreadShow, restores the order button, and
     * other messages are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                mMakeOrderBtn.setClickable(true);//设置下单按钮可点击
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_settle);

        SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
        String M_ID = share.getString("M_ID", "");

        // The views are not initialised here; initView and initSettleData run only after this
        // check succeeds, so mMakeOrderBtn stays null until then.
        ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
        asyncTask1.execute(M_ID);

    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_settle));

        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);
        mMakeOrderBtn.setOnClickListener(this);
    }

    /**
     * Starts the summary task. Its onPreExecute calls startProgressDialog while the dialog from
     * the first task still exists, so it is shown again rather than recreated.
     */
    private void initSettleData() {
        TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
        TextView tvJiesuanjine = (TextView) findViewById(R.id.txt_jiesuanjine);
        TextView tvDanfee = (TextView) findViewById(R.id.txt_danfee);
        TextView tvSumfee = (TextView) findViewById(R.id.txt_sumfee);
        SharedPreferences share = getSharedPreferences("channel", MODE_PRIVATE);
        share.getString("C_ID", "");
        SharedPreferences share1 = getSharedPreferences("login", MODE_PRIVATE);
        String M_ID = share1.getString("M_ID", "");

        ViewAsyncTask asyncTask = new ViewAsyncTask(tvShoukuan, tvDanfee, tvSumfee, tvJiesuanjine);
        asyncTask.execute(M_ID);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.make_order_btn:
                pay();
                break;
        }
    }

    //支付
    public void pay() {
        EditText text = (EditText) findViewById(R.id.reg_edtxt_authcode);
        SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
        String M_ID = share.getString("M_ID", "");
        EditText editText = (EditText) findViewById(R.id.et_paypwd);
        // checkPwdIsNull also stores the field text in paypwd, which the next line sends, so it
        // must run first.
        if (!checkPwdIsNull(editText)) {
            ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
            asyncTask.execute(M_ID, paypwd);
        }
    }

    // 判断密码是否为空
    private boolean checkPwdIsNull(EditText et_pwd) {
        // A side effect that pay depends on: the field keeps the last entered password.
        paypwd = et_pwd.getText().toString();
        // Only an exactly empty string is rejected; whitespace passes.
        if (paypwd.equals("")) {
            ToastUtils.showMessage(R.string.pay_pwd);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置下单按钮不可点击
     */
    private void setMakeOrderBtnClickable() {
        // Called after the POST returns; from then on, the button ignores taps until ThreadShow's
        // message arrives.
        mMakeOrderBtn.setClickable(false);
        new Thread(new ThreadShow()).start();
    }

    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    /**
     * 关闭dialog
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 3秒后恢复下单按钮可点击
    class ThreadShow implements Runnable {
        public void run() {
            try {
                // Waits 3000 ms, then posts what = 1; if the sleep throws, the exception is
                // printed and no message is sent.
                Thread.sleep(3000);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();

        }
    }

    /**
     * Params are M_ID then the password, read as index 0 and 1.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("payPwd", params[1]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            // Runs after the response arrives but before onPostExecute, so the three-second
            // lockout starts from the reply, not the tap.
            setMakeOrderBtnClickable();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");

                String errmsg = jsonObject.getString("errmsg");
                // "0" shows the server's data text and closes the screen, and "1" shows errmsg.
                // Any other value only dismisses the dialog and shows nothing.
                if (iserror.equals("0")) {
                    String data = jsonObject.getString("data");
                    Common.normalToast(SettleActivity.this, data);
                    finish();
                } else if (iserror.equals("1")) {
                    ToastUtils.showMessage(errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // When the reply cannot be parsed, a fixed notice is shown instead of a result.
                ToastUtils.showMessage("结算结果未知，请查看结算记录");
            }
        }

        protected void onPreExecute() {
            startProgressDialog();
        }
    }

    public class ViewAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * The views are passed in by initSettleData so the task can write to them after the
         * request.
         */
        private TextView tvShoukuan, tvDanfee, tvSumfee, tvJiesuanjine;

        public ViewAsyncTask(TextView tvShoukuan, TextView tvDanfee, TextView tvSumfee, TextView tvJiesuanjine) {
            this.tvShoukuan = tvShoukuan;
            this.tvDanfee = tvDanfee;
            this.tvSumfee = tvSumfee;
            this.tvJiesuanjine = tvJiesuanjine;
        }

        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            return Common.submitPostData(param, "utf-8", SERVICE_URL1);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the shared dialog, including the one first shown by ProgressBarAsyncTask1.
            stopProgressDialog();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // The summary arrives as a JSON string inside "data" and is parsed a second time;
                // each of the four values is shown with a unit suffix, for example "12.5" becomes
                // "12.5元".
                String data = jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                String shoukuan = jsonObject1.getString("shoukuan");
                String jiesuanjine = jsonObject1.getString("jiesuanjine");
                String danfee = jsonObject1.getString("danfee");
                String sumfee = jsonObject1.getString("sumfee");
                tvShoukuan.setText(shoukuan + "元");
                tvDanfee.setText(danfee + "元/笔");
                tvSumfee.setText(sumfee + "元");
                tvJiesuanjine.setText(jiesuanjine + "元");
            } catch (JSONException e) {
                // On a parse failure the text views keep their layout defaults.
                e.printStackTrace();
            }


        }

        protected void onPreExecute() {
            startProgressDialog();
        }
    }

    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            return Common.submitPostData(param, "utf-8", SERVICE_URL2);
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");

                String errmsg = jsonObject.getString("errmsg");
                // "0" means a password exists, so the screen is built and the dialog stays up
                // until the summary task finishes.
                if (iserror.equals("0")) {
                    initView();
                    initSettleData();
                } else {
                    stopProgressDialog();
                    // The "set" flag in SET_OR_RE is written before the dialog shows, so it is
                    // stored whether or not the user taps the button.
                    SharedPreferences pref=SettleActivity.this.getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=pref.edit();
                    editor.putString("set_or_re", "set");
                    // commit writes synchronously, so the flag is on disk before CheckPhone can
                    // start.
                    editor.commit();

                    new AlertDialog.Builder(SettleActivity.this)
                            .setTitle("温馨提示")
                            .setMessage(errmsg+"，请先设置支付密码")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startActivity(new Intent(SettleActivity.this, CheckPhone.class));
                                    finish();
                                }
                            })
                            .show();
                }
            } catch (JSONException e) {
                // An unparseable check reply dismisses the dialog, shows a notice and closes the
                // screen, because no view has been initialised.
                stopProgressDialog();
                e.printStackTrace();
                ToastUtils.showMessage("网络异常，请稍后重试");
                finish();
            }
        }
        protected void onPreExecute() {
            startProgressDialog();
        }
    }
}
