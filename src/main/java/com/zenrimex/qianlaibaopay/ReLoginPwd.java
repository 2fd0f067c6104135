/*
 * Runs the password-recovery screen, where an SMS code is sent to a phone number and checked
 * before the new-password screen opens. The get-code click saves the number in the "REPWD"
 * preferences, makes a code, sends it through ProgressBarAsyncTask as a POST to SERVICE_URL, and
 * starts a TimeCount that locks the button. The next-step click compares the typed code with the
 * code kept in vCode. vCode lives only in this Activity instance, so a code must be requested on
 * this instance before next-step can succeed.
 */
package com.zenrimex.qianlaibaopay;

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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reloginpwd);
// 返回按钮
        findViewById(R.id.home_head_back)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();// 关闭当前Activity
                    }
                });

// 点击获取验证码
        btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                editText = (EditText) findViewById(R.id.reg_edtxt_phone_num);
                telnumber = editText.getText().toString();
                // The number is stored before the empty check, so an empty string is also written
                // under "telnumber".
                SharedPreferences settings = getSharedPreferences("REPWD",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("telnumber", telnumber);
                editor.commit();
                // A new two-minute timer with one-second ticks is built on each click, and the
                // field then points to the newest one.
                time = new TimeCount(120000, 1000);// 构造CountDownTimer对象

                if (TextUtils.isEmpty(telnumber)) {
                    Common.normalToast(ReLoginPwd.this, "请输入手机号");
                } else {

                    // The code is kept in vCode and matched later by the next-step handler.
                    vCode = Common.getNumr(4);

                    // With no network the SMS is not sent, but the countdown below still starts
                    // and vCode is still replaced.
                    if (Common.CheckNetworkState(ReLoginPwd.this, true)) {
                        String content = vCode
                                + "为您的验证码，您正在进行找回密码操作。";
                        ProgressBarAsyncTask test = new ProgressBarAsyncTask();
                        // The arguments are read by position in doInBackground as tel, content and
                        // sendpwd.
                        test.execute(telnumber, content,
                                "SMS_SEND_PASSWORD");
                    }

//------------------------------开始执行计时器------------------------------//

                    time.start();
                }

            }
        });

//点击下一步
        findViewById(R.id.reg_btn_reg1).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        editText = (EditText) findViewById(R.id.reg_edtxt_authcode);
                        String etCode = editText.getText().toString();
                        if (TextUtils.isEmpty(etCode)) {
                            Common.normalToast(ReLoginPwd.this, "验证码错误");
                        } else {

                            // If no code was ever requested, vCode is null, equals returns false,
                            // and the error toast is shown.
                            if (etCode.equals(vCode)) {
                                Intent intent = new Intent(ReLoginPwd.this,
                                        NewLoginPwd.class);
                                startActivity(intent);
                            } else {
                                Common.normalToast(ReLoginPwd.this, "验证码错误");// 验证码错误
                            }
                        }
                    }
                });

    }

    /**
     * Endpoint used by ProgressBarAsyncTask for the POST that sends the SMS.
     */
    static final String SERVICE_URL = "http://" + config.domain
            + "/mclient/services.asmx/sendsms";
    private EditText editText;
    private Button btnGetcode;
    /**
     * Holds the latest code, which is replaced on each get-code click that has a non-empty number.
     */
    private String vCode;
    private TimeCount time;
    private String telnumber;

    /**
     * Disables the get-code button while counting down and enables it again when the count ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGetcode.setText("重新获取验证码");
            btnGetcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnGetcode.setClickable(false);
            // Integer division rounds down, so 119500 ms left shows as 119 seconds.
            btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }


    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // 任务启动，可以在这里显示一个对话框，这里简单处理
        }

        @Override
        protected String doInBackground(String... params) {
            // 封装参数
            Map<String, String> param = new HashMap<String, String>();
            // 手机号
            param.put("tel", params[0]);
            // 短信内容
            param.put("content", params[1]);
            // 短信密码
            param.put("sendpwd", params[2]);
            // The reply text goes to onPostExecute on the UI thread.
            return Common.submitPostData(param, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsona = new JSONObject(result);
                String iserror = jsona.getString("iserror");
                String errmsg = jsona.getString("errmsg");

                // Only an "iserror" value of "1" shows a message, and success gives no toast. If
                // either key is missing, getString throws, and the exception is only printed.
                if (iserror.equals("1")) {
                    Common.normalToast(ReLoginPwd.this, errmsg);// 弹出错误提示
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
