/*
 * Lets a user confirm a phone number by SMS code before opening NewLoginPwd. Pressing the get-code
 * button saves the number to the "REPWD" preferences and draws a four-digit code with
 * Common.getNumr. It then posts that code inside an SMS text through ProgressBarAsyncTask and
 * starts a two-minute TimeCount that locks the button. Pressing the confirm button compares the
 * typed code with the vCode field, so the check works only in the same activity instance that
 * generated the code.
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

public class ReLoginPwd extends Activity {
    /**
     * Replaced by a new timer on each valid press; the field keeps only the latest one.
     */
    private TimeCount time;
    private Button btnGetcode;
    private EditText editText;
    private String telnumber;
    /**
     * Null until the first valid get-code press, so a non-empty code typed before then never
     * matches, because equals(null) is false.
     */
    private String vCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reloginpwd);


        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
                telnumber = editText.getText().toString();
                //保存手机号
                SharedPreferences sh = getSharedPreferences("REPWD", MODE_PRIVATE);
                SharedPreferences.Editor editor = sh.edit();
                editor.putString("telnumber", telnumber);
                editor.commit();
                // 120000 ms in total with 1000 ms ticks gives a 120-second countdown.
                time = new TimeCount(120000, 1000);
                boolean cancel = false;
                if (TextUtils.isEmpty(telnumber)) {
                    cancel = true;
                }
                if (cancel) {
                    Common.normalToast(ReLoginPwd.this,"请输入手机号");
                } else {
                    //开始执行获取验证码操作
                    vCode = Common.getNumr(4);
                    //判断是否开启网络

                    if (Common.CheckNetworkState(ReLoginPwd.this, true)) {
                        /** 获取手机验证码服务
                         * 提交Post请求
                         */
                        String content = vCode + "为您的验证码，您正在进行找回密码操作。";
                        // The task runs only when a network is available, but the timer below
                        // starts in either case.
                        ProgressBarAsyncTask progressBarAsyncTask = new ReLoginPwd.ProgressBarAsyncTask();
                        // Arguments are positional: phone number, SMS text, and the value sent as
                        // "sendpwd".
                        progressBarAsyncTask.execute(new String[]{telnumber, content, "SMS_SEND_PASSWORD"});

                    }
                    time.start();
                }

            }
        });

        findViewById(R.id.reg_btn_reg1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
                String etCode = editText.getText().toString();
                // An empty entry shows the same toast as a mismatch.
                if (TextUtils.isEmpty(etCode)) {
                    Common.normalToast(ReLoginPwd.this, "验证码错误");
                } else if (etCode.equals(vCode)) {
                    // This screen is not finished, so Back from NewLoginPwd returns here.
                    startActivity(new Intent(ReLoginPwd.this, NewLoginPwd.class));
                }else {
                    Common.normalToast(ReLoginPwd.this, "验证码错误");
                }
            }

        });

    }

    /**
     * 短信发送接口
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";

    /**
     * Sends the SMS request off the UI thread and tells the user only about failures the server
     * reports.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {//任务执行之前的准备
        }
        @Override
        protected String doInBackground(String... strings) {//正在执行任务，可以更新进度
            Map<String, String> param = new HashMap<String, String>();
            param.put("tel", strings[0]);
            param.put("content", strings[1]);
            param.put("sendpwd", strings[2]);
            // Parameters are encoded as UTF-8, and the response body is handed to onPostExecute
            // unchanged.
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {//任务完成，更新UI界面
            String iserror;
            String errmsg;
            try {
                // Expects a JSON object with "iserror" and "errmsg" fields; a missing field or a
                // body that is not JSON goes to the catch, and the user sees nothing.
                JSONObject jsonObject = new JSONObject(result);
                iserror = jsonObject.getString("iserror");
                errmsg = jsonObject.getString("errmsg");
                // Only "1" counts as failure; any other value passes silently.
                if (iserror.equals("1")) {
                    Common.normalToast(ReLoginPwd.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //倒计时功能
    class TimeCount extends CountDownTimer {


        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the button stays disabled for the whole countdown.
            btnGetcode.setClickable(false);
            // Integer division truncates; for example, 119500 ms shows 119.
            btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // Re-enables the button so a new request can replace vCode.
            btnGetcode.setText("重新获取验证码");
            btnGetcode.setClickable(true);
        }

    }

}
