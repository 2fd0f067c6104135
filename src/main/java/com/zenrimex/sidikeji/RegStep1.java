/*
 * Runs the first registration screen, where the user enters card, account, merchant, QQ, phone and
 * ID details. The code button makes a code with Common.getNumr(4) and remembers the phone number.
 * It then posts both to the SMS service through ProgressBarAsyncTask and starts a 120-second
 * countdown that locks the button. The next button checks every field and that the typed code and
 * phone match the saved pair. It then posts the details through RegFrameTask, and on success
 * stores them in the "reg" preferences and opens RegStep2. Both tasks share one progress dialog
 * field.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegStep1 extends Activity {
    private EditText txtKeyID;//激活卡卡号
    private EditText txtKeyPwd;//激活卡密码
    private EditText txtUserName;//用户名
    private EditText txtPassword;//密码
    private EditText txtMname;//商户名称
    private EditText txtQQ;//QQ
    private EditText txtTel;//手机号
    private EditText txtIDcard;//ID
    /**
     * Copied from the text boxes when the next button is clicked, and written to preferences only
     * after the server accepts them.
     */
    private String keyID;//激活卡卡号
    private String keyPwd;//激活卡密码
    private String mUserName;//用户名
    private String mPassword;//密码
    private String M_name;//商户名称
    private String QQ;//QQ
    private String tel;//手机号
    private String IDcard;//ID
    private String M_ID;//用户id
    private RegFrameTask regFrameTask = null;
    private MyProgressDialog progressDialog = null;
    /**
     * Set by RegFrameTask.onPostExecute from the server reply, or by its JSON error path.
     */
    private String iserror;
    private String errmsg;
    /**
     * The code that was sent and the number it went to. Both stay null until the first code
     * request, so registration cannot pass the code check before then.
     */
    private String vCode;
    private String codePhone;
    public static String TAG = "msg";
    private TimeCount time;
    private Button btnGetcode;

    /**
     * 注册服务
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/regStep1";

    /**
     * 短信发送接口
     */
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/sendsms";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the application-wide list kept by SysApplication.
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_reg_step1);
        initView();
    }


    private void initView() {
        txtUserName = (EditText) findViewById(R.id.UserName);
        txtPassword = (EditText) findViewById(R.id.UserPwd);
        txtKeyID = (EditText) findViewById(R.id.CardNumber);
        txtKeyPwd = (EditText) findViewById(R.id.CardPass);
        txtMname = (EditText) findViewById(R.id.Name);
        txtQQ = (EditText) findViewById(R.id.regQQ);
        txtTel = (EditText) findViewById(R.id.reg_edtxt_phone_num);
        txtIDcard = (EditText) findViewById(R.id.reg_edtxt_icard_num);

        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        Button btnNext = (Button) findViewById(R.id.reg_btn_reg1);
        btnNext.setOnClickListener(new btnNextClickListener());

        btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
        // 120000 ms in 1000 ms steps gives about 120 ticks, each of which rewrites the button
        // text.
        time = new TimeCount(120000, 1000);
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tel = txtTel.getText().toString();

                String errMsg = null;
                boolean cancel = false;

                // Only emptiness is checked here; the number's format is not.
                if (TextUtils.isEmpty(tel)) {
                    errMsg = "请输入手机号码";
                    cancel = true;
                }

                if (cancel) {//如果有错误返回错误信息
                    Common.normalToast(RegStep1.this,errMsg);
                } else {

                    //开始执行获取验证码操作
                    vCode = Common.getNumr(4);
                    // Saved with the code so a later change to the phone box makes the code check
                    // at registration fail.
                    codePhone = tel;
                    //判断是否开启网络

                    if (Common.CheckNetworkState(RegStep1.this, true)) {
                        /** 获取手机验证码服务
                         * 提交Post请求
                         */
                        String content = vCode + "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
                        ProgressBarAsyncTask progressBarAsyncTask = new RegStep1.ProgressBarAsyncTask();
                        // The array order is tel, content, sendpwd flag, and doInBackground reads
                        // it by index 0 to 2.
                        progressBarAsyncTask.execute(new String[]{tel, content, "SMS_SEND_PASSWORD"});
                    }
                    // Runs whether or not the network check passed, so the button locks for the
                    // full countdown either way.
                    time.start();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog before the activity goes away.
        stopProgressDialog();

        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no preferences
        // are written and RegStep2 is not started after this screen is gone.
        if (regFrameTask != null && !regFrameTask.isCancelled())
            regFrameTask.cancel(true);

        super.onDestroy();
    }


    /**
     * 提交注册信息
     */
    public class RegFrameTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Indexes 0 to 7 must match the array order built in btnNextClickListener.
            Map<String, String> param = new HashMap<String, String>();
            param.put("_username", strings[0]);
            param.put("_password", strings[1]);
            param.put("_keyID", strings[2]);
            param.put("_keyPwd", strings[3]);
            param.put("_M_name", strings[4]);
            param.put("_QQ", strings[5]);
            param.put("_tel", strings[6]);
            param.put("_IDcard", strings[7]);

            // Runs off the UI thread; whatever string comes back is parsed in onPostExecute.
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onCancelled() {
            stopProgressDialog();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            try {
                // Both keys must be present; if either is missing or the reply is not JSON, the
                // catch block handles it.
                JSONObject jsonObject = new JSONObject(result);
                iserror = jsonObject.getString("iserror");
                errmsg = jsonObject.getString("errmsg");
            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing iserror makes the success check fail, so the generic failure message is
                // shown.
                iserror = null;
                errmsg = "注册失败，请稍后重试";
            }
            // Only the string "0" counts as success; any other value shows the server's errmsg.
            if ("0".equals(iserror)) {
                //存储注册信息
                SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Marks that step 1 finished, next to the saved fields.
                editor.putString("regstep", "1");
                editor.putString("keyID",keyID);
                editor.putString("keyPwd",keyPwd);
                editor.putString("mUserName",mUserName);
                editor.putString("mPassword", mPassword);
                editor.putString("M_name",M_name);
                editor.putString("QQ",QQ);
                editor.putString("tel",tel);
                editor.putString("IDcard",IDcard);
                // commit writes synchronously, so the values are stored before RegStep2 is
                // launched.
                editor.commit();
                Intent i = new Intent(RegStep1.this, RegStep2.class);
                startActivity(i);
            }else {
                Common.showToast(RegStep1.this, false, errmsg);
            }

        }
    }



    public void startProgressDialog() {
        // Built lazily and reused until stopProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    /**
     * progress效果消除
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next start build a fresh dialog. Because both tasks
            // share it, whichever task finishes first dismisses it.
            progressDialog = null;
        }
    }


    //获取短信验证码功能实现
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {//任务执行之前的准备

            //显示加载框
            startProgressDialog();

        }
        @Override
        protected String doInBackground(String... strings) {//正在执行任务，可以更新进度
            Map<String, String> param = new HashMap<String, String>();
            param.put("tel", strings[0]);
            param.put("content", strings[1]);
            param.put("sendpwd", strings[2]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {//任务完成，更新UI界面

            //隐藏窗口
            stopProgressDialog();
            String iserror;
            String errmsg;
            try {
                JSONObject jsonObject = new JSONObject(result);
                iserror = jsonObject.getString("iserror");
                errmsg = jsonObject.getString("errmsg");
                // Only "1" shows the server message; other values, and replies that fail to parse,
                // give the user no feedback.
                if (iserror.equals("1")) {
                    Common.normalToast(RegStep1.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class btnNextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Returns before reading any fields when there is no network, so nothing changes.
            if (!Common.CheckNetworkState(RegStep1.this, true)) return;
                //获取文本框输入内容
                keyID = txtKeyID.getText().toString();//激活卡卡号
                keyPwd = txtKeyPwd.getText().toString();//激活卡密码
                mUserName = txtUserName.getText().toString();//用户名
                mPassword = txtPassword.getText().toString();//密码
                M_name = txtMname.getText().toString();//商户名称
                QQ = txtQQ.getText().toString();//QQ
                tel = txtTel.getText().toString();//手机号
                IDcard = txtIDcard.getText().toString();//ID
                EditText txtAuthcode = (EditText) findViewById(R.id.reg_edtxt_authcode);
                String authcode = txtAuthcode.getText().toString();
                String errMsg = null;
                boolean cancel = false;

                // Each failed check overwrites errMsg, and the checks run from the bottom field
                // up, so the message names the topmost empty field. For example, with both
                // username and card number empty, the card number prompt is shown.
                if (TextUtils.isEmpty(authcode)) {
                    errMsg = "请输入短信验证码";
                    cancel = true;
                }
            if (TextUtils.isEmpty(IDcard)) {
                errMsg = "请输入身份证号码";
                cancel = true;
            }
            if (TextUtils.isEmpty(tel)) {
                errMsg = "请输入手机号码";
                cancel = true;
            }
            if (TextUtils.isEmpty(QQ)) {
                errMsg = "请输入QQ号码";
                cancel = true;
            }
            if (TextUtils.isEmpty(M_name)) {
                errMsg = "请输入商户名称";
                cancel = true;
            }
            if (TextUtils.isEmpty(mPassword)) {
                errMsg = "请输入密码";
                cancel = true;
            }
            if (TextUtils.isEmpty(mUserName)) {
                errMsg = "请输入用户名";
                cancel = true;
            }
            if (TextUtils.isEmpty(keyPwd)) {
                errMsg = "请输入激活卡密码";
                cancel = true;
            }
            if (TextUtils.isEmpty(keyID)) {
                errMsg = "请输入激活卡卡号";
                cancel = true;
            }

            // Runs last, so a code mismatch replaces any empty-field message. Before any code was
            // requested vCode is null, equals returns false, and the code error is shown.
            if (!authcode.equals(vCode) || !tel.equals(codePhone)){
                errMsg = "验证码错误，请重新输入";
                cancel = true;
            }

                if (cancel) {//如果有错误返回错误信息并不让执行注册提交事件
                    Common.normalToast(RegStep1.this,errMsg);
                } else {

                    regFrameTask = new RegFrameTask();
                    // The order here fixes the parameter names chosen by index in
                    // RegFrameTask.doInBackground.
                    regFrameTask.execute(new String[]{mUserName, mPassword, keyID, keyPwd, M_name, QQ, tel, IDcard});
                }



        }

    }

    /**
     * Locks the code button while counting down and unlocks it when finished.
     */
    class TimeCount extends CountDownTimer {


        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the button stays unclickable for the whole countdown.
            btnGetcode.setClickable(false);
            // Integer division drops the remainder; for example, 95400 ms left shows 95.
            btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // Restores a clickable button so the user can ask for a new code.
            btnGetcode.setText("重新获取验证码");
            btnGetcode.setClickable(true);
        }

    }
}
