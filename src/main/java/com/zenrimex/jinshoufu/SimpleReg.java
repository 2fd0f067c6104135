/*
 * Runs a registration screen where account creation depends on an SMS code. Tapping the code
 * button stores the phone number and makes a code on the device. It posts the code inside an SMS
 * text through ProgressBarAsyncTask and starts TimeCount to lock the button for two minutes.
 * Tapping register checks the form fields in order and posts the account through
 * ProgressBarAsyncTask1 only if the typed code matches vCode for the same phone held in codePhone.
 * Both tasks read a JSON reply carrying iserror and errmsg keys.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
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

    /**
     * Shared scratch reference, reassigned to each input field just before that field is read.
     */
    private EditText editText;
    private String username;
    private String logpwd;
    private String relogpwd;
    private String phonenum;
    private String enteredCode;
    private Button btnGetcode;
    /**
     * Code made by the last code-button press; it stays null until that button is pressed with a
     * non-empty phone, so register fails the code check until then.
     */
    private String vCode;
    /**
     * Phone number the current vCode was sent to; register also requires the phone field to still
     * equal this, so changing the number after requesting a code is rejected.
     */
    private String codePhone;
    private TimeCount time;
    /**
     * Registration endpoint, used by ProgressBarAsyncTask1; SERVICE_URL below is the SMS endpoint
     * used by ProgressBarAsyncTask.
     */
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/simpleReg";
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/sendsms";


    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplereg);
        //返回上页按钮
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener()
        { @Override public void onClick(View v) { SimpleReg.this.finish(); }
        });
        //获取短信验证码
        time = new TimeCount(120000, 1000);
        btnGetcode = (Button) findViewById(R.id.reg_btn_authcode);
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editText=(EditText) findViewById(R.id.reg_edtxt_phone_num);
                phonenum=editText.getText().toString();
                // The number is saved under M_tel in the private "login" preferences before the
                // empty check, so an empty field also overwrites the stored value.
                SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("M_tel", phonenum);
                editor.commit();
                if (TextUtils.isEmpty(phonenum)){
                    Common.normalToast(SimpleReg.this, "请入手机号");
                }else {
                    // Each press replaces vCode and records its target number in codePhone; the
                    // SMS body is the code followed by the fixed text.
                    vCode= Common.getNumr(4);
                    codePhone = phonenum;
                    String contentModel="为您的注册验证码，请在20分钟内完成注册。如非本人操作，请忽略。";
                    String content =vCode+contentModel;
                    // If the network check fails, no SMS is posted, yet the timer below still
                    // starts.
                    if (Common.CheckNetworkState(SimpleReg.this, true)) {
                        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                        asyncTask.execute(phonenum,content,"SMS_SEND_PASSWORD");
                    }
                    // Starts the 120000 ms countdown with 1000 ms ticks; onTick makes the button
                    // unclickable until onFinish.
                    time.start();
                }


            }
        });

        findViewById(R.id.reg_btn_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                // The app's label from the package manager is sent as _AppName.
                String appName = SimpleReg.this.getApplicationInfo().loadLabel(pm).toString();
                editText=(EditText) findViewById(R.id.username);
                username=editText.getText().toString();
                editText=(EditText) findViewById(R.id.logpwd);
                logpwd=editText.getText().toString();
                editText=(EditText) findViewById(R.id.relogpwd);
                relogpwd=editText.getText().toString();
                editText=(EditText) findViewById(R.id.reg_edtxt_phone_num);
                phonenum=editText.getText().toString();
                editText=(EditText) findViewById(R.id.reg_edtxt_authcode);
                enteredCode=editText.getText().toString();
                // Checks run in this order and only the first failing one shows a toast; an empty
                // password with a different repeat reports only the empty password.
                if (TextUtils.isEmpty(username)){
                    Common.normalToast(SimpleReg.this, "账号不能为空");
                }else if (TextUtils.isEmpty(logpwd)){
                    Common.normalToast(SimpleReg.this, "密码不能为空");
                }else if (TextUtils.isEmpty(relogpwd)){
                    Common.normalToast(SimpleReg.this, "重复密码不能为空");
                }else if (!(logpwd).equals(relogpwd)){
                    Common.normalToast(SimpleReg.this, "两次密码不一致，请重新输入");
                }else if (TextUtils.isEmpty(phonenum)){
                    Common.normalToast(SimpleReg.this, "手机号不能为空");
                }else if (TextUtils.isEmpty(enteredCode)){
                    Common.normalToast(SimpleReg.this, "验证码不能为空");
                }else if (!(enteredCode).equals(vCode) || !phonenum.equals(codePhone)){
                    Common.normalToast(SimpleReg.this, "验证码错误");
                }else {
                    ProgressBarAsyncTask1 asyncTask1= new ProgressBarAsyncTask1();
                    // Argument order must match the params indexes in
                    // ProgressBarAsyncTask1.doInBackground: username, password, phone, app name,
                    // platform.
                    asyncTask1.execute(username,logpwd,phonenum,appName,"android");
                }


            }
        });
    }

    /**
     * Reshows the held dialog if there is one, otherwise builds a new one; called from
     * ProgressBarAsyncTask1.onPreExecute.
     */
    public void startProgressDialog() {
        //处理ProgressDialog
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(SimpleReg.this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next startProgressDialog build a fresh dialog instead
            // of reshowing a dismissed one.
            progressDialog = null;
        }
    }

    /**
     * Posts the registration form to SERVICE_URL1 off the UI thread, with the progress dialog
     * shown from onPreExecute until onPostExecute.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            //加入需要POST的数据
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("_username", params[0]);
            postMap.put("_password", params[1]);
            postMap.put("_tel", params[2]);
            postMap.put("_AppName", params[3]);
            postMap.put("_platform", params[4]);
            //执行请求，返回服务器响应字符串
            String result = Common.submitPostData(postMap, "utf-8", SERVICE_URL1);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
            stopProgressDialog();

            try {
                //解析提交结果，用于添加成功后的处理
                JSONObject jsonObject = new JSONObject(result);
                String iserror=jsonObject.getString("iserror");
                String errmsg=jsonObject.getString("errmsg");
                // iserror "0" toasts success and closes the screen; any other value shows the
                // server's errmsg and keeps the form open.
                if (iserror.equals("0")){
                    Common.normalToast(SimpleReg.this,"注册信息已提交");
                    finish();
                }else {
                    Common.normalToast(SimpleReg.this,errmsg);
                }
            } catch (JSONException e) {
                // A reply that is not JSON or lacks either key only logs the stack trace, and the
                // user sees no message.
                e.printStackTrace();
            }
        }
    }
    /**
     * 异步获取短信验证码
     *
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            //加入需要POST的数据
            Map<String, String> postMap = new HashMap<String, String>();
            // params follow the execute call: phone, message text containing the code, and the
            // fixed sendpwd value.
            postMap.put("tel", params[0]);
            postMap.put("content", params[1]);
            postMap.put("sendpwd", params[2]);
            //执行请求，返回服务器响应字符串
            String result = Common.submitPostData(postMap, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                //解析提交结果，出错时提示
                JSONObject jsonObject = new JSONObject(result);
                String iserror=jsonObject.getString("iserror");
                String errmsg=jsonObject.getString("errmsg");
                // Only iserror "1" shows errmsg; any other value gives no feedback.
                if (iserror.equals("1")){
                    Common.normalToast(SimpleReg.this,errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drives the code button's countdown label and clickability from the timer started in the
     * code-button handler.
     */
    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            btnGetcode.setClickable(false);
            // Shows whole seconds left, truncated by integer division: 119500 ms left displays
            // 119.
            btnGetcode.setText(millisUntilFinished/1000+"秒后重新获取");
        }
        @Override
        public void onFinish() {
            btnGetcode.setText("重新获取验证码");
            // Requests are allowed again only after the full 120 seconds have run.
            btnGetcode.setClickable(true);
        }
    }
}
