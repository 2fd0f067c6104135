/*
 * Runs a simple registration screen. The get-code button saves the entered phone number, generates
 * a code locally, sends it by SMS through the sendsms service and starts a 120-second countdown on
 * the button. The register button checks the form fields in a fixed order and posts the account to
 * the simpleReg service only when the typed code and phone match the last ones sent. Both network
 * calls run in AsyncTasks whose onPostExecute parses a JSON reply with iserror and errmsg fields.
 * The fields vCode and codePhone carry state from the get-code click to the register click.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

public class SimpleReg extends Activity {
    private Button btnGetcode;
    private String phonenum;
    private EditText editText;
    private TimeCount time;
    /**
     * Code generated on the last get-code click; stays null until that button is pressed with a
     * non-empty number.
     */
    private String vCode;
    /**
     * Phone number the current vCode was generated for, so a code cannot be reused after the phone
     * field is edited.
     */
    private String codePhone;
    private String username;
    private String logpwd;
    private String relogpwd;
    /**
     * Code typed by the user, compared against vCode, which differs only in letter case.
     */
    private String vcode;

    //获取验证码服务器地址
    static final String SERVICE_URL= "http://"+config.domain+"/mclient/services.asmx/sendsms";
    //简单注册服务器地址
    static final String SERVICE_URL1= "http://"+config.domain+"/mclient/services.asmx/simpleReg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplereg);

        findViewById(R.id.home_head_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        // Counts down 120000 ms in 1000 ms steps; TimeCount relabels btnGetcode on each tick and
        // re-enables it at the end.
        time=new TimeCount(1000*120,1000);
        btnGetcode=(Button)findViewById(R.id.reg_btn_authcode);

        btnGetcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    editText=(EditText)findViewById(R.id.reg_edtxt_phone_num);
                    phonenum=editText.getText().toString();

                    // The number is written to the "login" preferences under "M_tel" before the
                    // empty check, so an empty string is stored too.
                    SharedPreferences sp = getSharedPreferences("login",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("M_tel", phonenum);
                    editor.commit();

                    if(TextUtils.isEmpty(phonenum))
                    {
                        Common.normalToast(SimpleReg.this, "请入手机号");
                    }
                    else
                    {
                        // Both values are replaced on every accepted click, so only the most
                        // recent code passes the register check.
                        vCode = Common.getNumr(4);
                        codePhone = phonenum;
                        if (Common.CheckNetworkState(SimpleReg.this, true)) {

                            String message = vCode
                                    + "为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
                            SimpleReg.ProgressBarAsyncTask task = new SimpleReg.ProgressBarAsyncTask();
                            task.execute(phonenum, message, "SMS_SEND_PASSWORD");
                        }
                        // The countdown starts even when the network check fails and no SMS task
                        // was run.
                        time.start();
                    }
                }

        });

        findViewById(R.id.reg_btn_reg).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //取得程序名称
                PackageManager pm = getPackageManager();
                // The app's display label is sent as the _AppName parameter.
                String appName = getApplicationInfo().loadLabel(pm).toString();

                editText=(EditText)findViewById(R.id.username);
                username=editText.getText().toString();
                editText=(EditText)findViewById(R.id.logpwd);
                logpwd=editText.getText().toString();
                editText=(EditText)findViewById(R.id.relogpwd);
                relogpwd=editText.getText().toString();
                editText=(EditText)findViewById(R.id.reg_edtxt_phone_num);
                phonenum=editText.getText().toString();
                editText=(EditText)findViewById(R.id.reg_edtxt_authcode);
                vcode=editText.getText().toString();

                // Checks run in order and only the first failing one shows a toast, so the user
                // fixes one field at a time.
                if(TextUtils.isEmpty(username))
                {
                    Common.normalToast(SimpleReg.this, "账号不能为空");
                }
                else if(TextUtils.isEmpty(logpwd))
                {
                    Common.normalToast(SimpleReg.this, "密码不能为空");
                }
                else if(TextUtils.isEmpty(relogpwd))
                {
                    Common.normalToast(SimpleReg.this, "重复密码不能为空");
                }
                else if (!logpwd.equals(relogpwd)) {
                    Common.normalToast(SimpleReg.this,"两次密码不一致，请重新输入");
                }
                else if(TextUtils.isEmpty(phonenum))
                {
                    Common.normalToast(SimpleReg.this, "手机号不能为空");
                }
                else if(TextUtils.isEmpty(vcode))
                {
                    Common.normalToast(SimpleReg.this, "验证码不能为空");
                }
                else if(!vcode.equals(vCode) || !phonenum.equals(codePhone)){
                        Common.normalToast(SimpleReg.this,"验证码错误");
                  }
                else {
                    SimpleReg.ProgressBarAsyncTask1 regtask = new SimpleReg.ProgressBarAsyncTask1();
                    // Argument order must match the url[0]..url[4] indexes read in
                    // ProgressBarAsyncTask1.doInBackground.
                    regtask.execute(username,logpwd,phonenum,appName,"android");
                }
        }
        });
    }

    /**
     * 显示进度对话框
     */
    private MyProgressDialog progressDialog = null;
    public void startProgressDialog() {
        if (progressDialog == null){
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    // 关闭进度条对话框
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next startProgressDialog build a new dialog.
            progressDialog = null;
        }
    }

    //简单注册
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... url) {
            // 请求服务器数据
            Map<String,String> param1 = new HashMap<String,String>();
            // Maps positional execute arguments to the form fields expected by the simpleReg
            // service.
            param1.put("_username", url[0]);
            param1.put("_password", url[1]);
            param1.put("_tel", url[2]);
            param1.put("_AppName", url[3]);
            param1.put("_platform", url[4]);

            String string= Common.submitPostData(param1, "utf-8",SimpleReg.SERVICE_URL1);
            return string;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes even when the reply is not
            // valid JSON.
            stopProgressDialog();

            try {


                JSONObject jsonObject1 = new JSONObject(result);

                String iserror =jsonObject1.getString("iserror");
                String errmsg=jsonObject1.getString("errmsg");

                // Only "0" counts as success and closes the screen; any other value shows the
                // server's errmsg and keeps the form open.
                if(iserror.equals("0")){
                    //注册信息已提交
                    Common.normalToast(SimpleReg.this, "注册信息已提交");
                    finish();
                }
                else{

                    Common.normalToast(SimpleReg.this, errmsg);
                }


            } catch (JSONException e) {
                // A JSON parse failure is only logged, so the user sees no message.
                e.printStackTrace();
            }


        }
    }

    //获取验证码
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... url) {
            // 请求服务器数据
            Map<String,String> param1 = new HashMap<String,String>();
            // Arguments arrive as phone number, SMS text containing the code, and the
            // "SMS_SEND_PASSWORD" flag.
            param1.put("tel", url[0]);
            param1.put("content", url[1]);
            param1.put("sendpwd", url[2]);

            String string= Common.submitPostData(param1, "utf-8",SERVICE_URL);
            return string;
        }

        @Override
        protected void onPostExecute(String result) {
            try {


                JSONObject jsonObject1 = new JSONObject(result);

                String iserror = jsonObject1.getString("iserror");
                String errmsg = jsonObject1.getString("errmsg");

                // Only "1" is reported; any other iserror value is treated as a successful send
                // without a message.
                if(iserror.equals("1")){
                    //发送失败，提示错误信息
                    Common.normalToast(SimpleReg.this,errmsg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class TimeCount extends CountDownTimer{

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetcode.setClickable(false);
            // Integer division drops the fraction, e.g. 45999 ms left shows 45 seconds.
            btnGetcode.setText(millisUntilFinished/1000+"秒后重新获取");
        }

        @Override
        public void onFinish() {
            // Once the 120 seconds elapse, a new code can be requested, which replaces vCode and
            // codePhone.
            btnGetcode.setText("重新获取验证码");
            btnGetcode.setClickable(true);
        }
    }
}
