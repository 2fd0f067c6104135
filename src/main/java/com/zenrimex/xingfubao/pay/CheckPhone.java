/*
 * Checks the user with a code sent by SMS to the number stored as M_tel in the "login"
 * preferences, then opens the screen that sets or resets the payment password. The get-code button
 * builds the code with Common.getNumr(4) and keeps it in vCode. It sends the code through
 * ProgressBarAsyncTask to the sendsms service and starts a 120-second TimeCount that relabels the
 * button. The confirm button compares the typed code with vCode and picks SetPayPwd or RePayPwd
 * from "set_or_re" in the "SET_OR_RE" preferences.
 */
package com.zenrimex.xingfubao.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MainActivity;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhone extends Activity {
    private Button btnGetcode;
    private TimeCount time;
    /**
     * Null until a code is requested; a typed string never equals null, so confirming before
     * requesting always shows the error toast.
     */
    private String vCode;

    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/sendsms";

    /**
     * Set to the most recently created instance in onCreate.
     */
    public static CheckPhone instance=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkphone);
        instance = this;

        // 120000 ms total with a 1000 ms step gives one tick per second for two minutes.
        time = new TimeCount(120000, 1000);
        btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
        // 获取验证码点击事件
        btnGetcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean cancel = false;
                String errMsg = null;
                String tel = getSharedPreferences("login", 0).getString("M_tel", "");

                // Rejects an empty number or one for which Common.hanZi returns true.
                if (TextUtils.isEmpty(tel)
                        || Common.hanZi(tel)) {
                    errMsg = "手机号码错误";
                    cancel = true;
                }
                // 判断手机号码
                if (cancel) {
                    Common.normalToast(CheckPhone.this,
                            errMsg);
                } else {
                    // 随机生成4位数字验证码
                    vCode = Common.getNumr(4);
                    // 判断网络是否可用
                    if (Common.CheckNetworkState(
                            CheckPhone.this, true)) {
                            String content = vCode + "为您的验证码，您正在进行设置支付密码操作。";
                            // The three arguments become params[0..2] and are posted as tel,
                            // content and sendpwd.
                            ProgressBarAsyncTask ayncTask = new ProgressBarAsyncTask();
                        //tel--content--sendpwd
                        ayncTask.execute(tel, content, "SMS_SEND_PASSWORD");
                    }
                    // Starts whether or not the network check passed, so the button locks even
                    // when no SMS was sent.
                    time.start();// 开始计时
                }
            }
        });
        // 返回上一页监听
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckPhone.this.finish();
            }
        });
        // 跳转到主页面监听
        findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        CheckPhone.this,
                        MainActivity.class);
                startActivity(intent);
                CheckPhone.this.finish();
            }
        });
        findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取输入的验证码
                EditText et_authcode = (EditText) findViewById(R.id.reg_edtxt_authcode);
                // Compared below as an exact string with vCode, so surrounding spaces or a missing
                // leading zero make it differ.
                String authcode = et_authcode.getText().toString();

                //set or re
                String setorre = CheckPhone.this.getSharedPreferences("SET_OR_RE", 0).getString("set_or_re","");
                // 判断验证码和获取的验证码是否相等，相等跳转到设置或重置支付密码页面
                if (authcode.equals(vCode) ) {
                    // A correct code opens neither screen when the stored value is neither "set"
                    // nor "re", including the empty default.
                    if(setorre.equals("set")){
                        Intent intent = new Intent(
                                CheckPhone.this,
                                SetPayPwd.class);
                        startActivity(intent);
                    }else if(setorre.equals("re")){
                        Intent intent = new Intent(
                                CheckPhone.this,
                                RePayPwd.class);
                        startActivity(intent);
                    }
                } else {
                    Common.normalToast(
                            CheckPhone.this, "验证码错误");
                }
            }
        });
    }

    /**
     * Sends the SMS request off the UI thread; onPostExecute only reports a failure.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> param=new HashMap<String, String>();
            param.put("tel",params[0]);
            param.put("content",params[1]);
            param.put("sendpwd",params[2]);

            String response = Common.submitPostData(param,"utf-8", SERVICE_URL);
            return response;//返回第一个大的字符串信息
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Both fields must be present; if either is missing, the JSONException is caught
                // and nothing is shown.
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");

                // Only an iserror of "1" shows the server's errmsg; any other value stays silent.
                if(iserror.equals("1")){
                    Common.normalToast(CheckPhone.this, errmsg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locks the get-code button while counting down and unlocks it when time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGetcode.setText("重新获取验证码");
            // Restores the clickability that onTick removed.
            btnGetcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division shows whole seconds; for example, 119500 ms left gives "119".
            btnGetcode.setClickable(false);
            btnGetcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }
}
