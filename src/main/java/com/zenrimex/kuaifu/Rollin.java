/*
 * Shows a transfer-in screen for the member whose M_ID is saved in the "login" preferences. On
 * open it starts two background POSTs: one writes the returned balance into the balance TextView,
 * and the other checks whether a payment password exists and, if not, offers a dialog leading to
 * CheckPhone. The confirm button validates the typed amount and password locally and only then
 * starts TransToTemp. TransToTemp closes the activity on success or shows the server's error text.
 * Each reply is parsed as a JSON object on the UI thread in onPostExecute.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.kuaifu.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity {
    /**
     * Endpoints on the host from config.domain: SERVICE_URL is posted by TransToTemp, SERVICE_URL1
     * by the balance task and SERVICE_URL2 by the password-initialised check.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToTemp";
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getYue";
    static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";



    private Button button;
    private EditText editText;
    /**
     * Filled asynchronously with the server balance text; the click handler reads it back as the
     * balance.
     */
    private TextView jine;
    private EditText paypwd;
    private String ye;
    private String pwd;
    private double numye;
    private String result;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rollin);

        button =  (Button)findViewById(R.id.bt_sure);
        editText =  (EditText)findViewById(R.id.et_rollin);



        // 两天后产生收益
        Calendar calendar = Calendar.getInstance();
        // Moves the calendar two days ahead, so rollover across a month end is left to Calendar;
        // on the 30th of a 31-day month this gives the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 2);

        SimpleDateFormat df = new SimpleDateFormat("MM");//设置日期格式

        // syear holds the two-digit month, e.g. "02", with its leading zero kept.
        String syear  = df.format(calendar.getTime());

        SimpleDateFormat da = new SimpleDateFormat("dd");//设置日期格式

        String day  = da.format(calendar.getTime());

        // Parsing the day back to int drops the leading zero, so "01" is shown as 1 while the
        // month stays "02".
        int  days = Integer.parseInt(day);



        TextView tv = (TextView)findViewById(R.id.tv_prompt);
        tv.setText("\u9884\u8ba1" + syear  + "\u6708" + days + "\u65e5\u4ea7\u751f\u6536\u76ca\uff0c\u7406\u8d22\u4f59\u989d\u53ef\u968f\u65f6\u8f6c\u51fa");





        SharedPreferences shares = getSharedPreferences("channel",Context.MODE_PRIVATE);
        String version = shares.getString("C_ID","");
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Member id sent by both startup requests; an empty string when nothing is stored, and it
        // is sent as is.
        String id = prefs.getString("M_ID", "");


        //查询余额
        jine = (TextView)findViewById(R.id.ye);
        paypwd = (EditText)findViewById(R.id.et_rollin_pwd);

        // The balance arrives later in jine, so a tap on confirm before the reply reads whatever
        // text jine holds at that moment.
        final ProgressBarAsyncTask1 task1 = new Rollin.ProgressBarAsyncTask1(jine);
        task1.execute(id);


        // Runs independently of the balance query and may replace this screen with CheckPhone.
        final ProgressBarAsyncTask task = new ProgressBarAsyncTask();
        task.execute(id);




        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();// 需要返回的页面
            }
        });






        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inName = editText.getText().toString();         // 转账金额
                ye = jine.getText().toString();     // 余额
                pwd = paypwd.getText().toString();                   //密码


                try {
                    numye = Double.valueOf(ye);
                } catch (NumberFormatException e) {
                    numye = 0;
                }



                // Checks run in order: empty amount, non-numeric amount, zero, negative, empty
                // password; the first failure shows a toast and nothing is sent.
                if(inName.equals("")){
                    Common.normalToast(Rollin.this, "\u8bf7\u8f93\u5165\u8f6c\u8d26\u91d1\u989d");
                } else {
                    double numj;
                    try {
                        numj = Double.valueOf(inName);         //金额的字符串转double
                    } catch (NumberFormatException e) {
                        Common.normalToast(Rollin.this, "\u8bf7\u8f93\u5165\u8f6c\u8d26\u91d1\u989d");
                        // A non-numeric amount such as "abc" stops here with the same toast as an
                        // empty field.
                        return;
                    }

                    if(numj == 0){
                        Common.normalToast(Rollin.this, "\u91d1\u989d\u4e0d\u80fd\u4e3a0");

                    }else if(numj <= 0){
                        Common.normalToast(Rollin.this, "\u91d1\u989d\u4e0d\u80fd\u4e3a\u8d1f");

                    }else if(pwd.equals("")){
                        Common.normalToast(Rollin.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");

                    }else{
                        // The member id is read again from preferences at click time rather than
                        // reused from onCreate.
                        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
                        String userId = prefs.getString("M_ID", "");
                        TransToTemp task = new Rollin.TransToTemp(result);
                        // Arguments map by position to M_ID, payamount, strWhere and payPwd; the
                        // typed text is sent as the amount, so "10.50" goes out unchanged rather
                        // than as the parsed double. A new task is built per tap because an
                        // AsyncTask runs only once.
                        task.execute(userId, inName,"",pwd);

                    }

                }




            }
        });



    }


    public class TransToTemp extends AsyncTask<String, Integer, String> {

        private String string;

        public TransToTemp(String string){
            this.string = string;

        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... params) {
            // 设置访问参数
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID", params[0]);
            paramsMap.put("payamount", params[1]);
            paramsMap.put("strWhere",params[2]);
            paramsMap.put("payPwd",params[3]);

            // 请求地址
            String recv = Common.submitPostData(paramsMap, "utf-8", SERVICE_URL);
            return recv;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {


            // iserror "0" means success: toast and close the screen; any other value shows the
            // server's errmsg. A reply that is not a JSON object, or lacks either key, throws
            // JSONException from the constructor or getString and ends in the fixed toast below.
            try {
                JSONObject jsonObject1 = new JSONObject(result);

                String iserror  = jsonObject1.getString("iserror");
                String errmsg   = jsonObject1.getString("errmsg");

                if(iserror.equals("0")){
                    Common.normalToast(Rollin.this, "\u8f6c\u8d26\u6210\u529f");
                    finish();




                }else{
                    Common.normalToast(Rollin.this, errmsg);

                }


            } catch (JSONException e) {
                e.printStackTrace();
                Common.normalToast(Rollin.this, "\u8f6c\u8d26\u7ed3\u679c\u672a\u77e5\uff0c\u8bf7\u67e5\u770b\u8d26\u6237\u4f59\u989d");
            }


        }

    }


    /**
     *查询余额
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {


        private TextView textView;


        public ProgressBarAsyncTask1(TextView textView) {

            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // 设置访问参数
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID",params[0]);

            // 请求地址
            String recv = Common.submitPostData(paramsMap, "utf-8", SERVICE_URL1);


            return recv;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        //这里很明显，返回的server会显示在这里
        protected void onPostExecute(String result) {


            try {
                 // The data field is shown verbatim; a malformed reply only logs the stack trace
                 // and leaves the previous text.
                 JSONObject jsonObject1 = new JSONObject(result);

                 String ljsy  = jsonObject1.getString("data"); //余额

                 textView.setText(ljsy);


            } catch (JSONException e) {
                e.printStackTrace();
            }





        }

    }

    /**
     *判断支付密码是否已设置
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {


        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // 设置访问参数
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID",params[0]);

            // 请求地址
            String recv = Common.submitPostData(paramsMap, "utf-8", SERVICE_URL2);


            return recv;
        }





        @Override
        //这里很明显，返回的server会显示在这里
        protected void onPostExecute(String result) {



            try {
                JSONObject jsonObject1 = new JSONObject(result);


                String iserror  = jsonObject1.getString("iserror");
                String errmsg   = jsonObject1.getString("errmsg");




                // Only iserror "1" is acted on; any other value leaves the screen as it is.
                if(iserror.equals("1")){
                    SharedPreferences sharedPreferences = Rollin.this.getSharedPreferences("SET_OR_RE",
                            Context.MODE_PRIVATE);
                    // commit writes synchronously, so the "set" flag is stored before the dialog
                    // appears and before CheckPhone can be started.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("set_or_re", "set"); // 标志状态为设置
                    editor.commit();
                    new AlertDialog.Builder(Rollin.this).setTitle("\u6e29\u99a8\u63d0\u793a").setMessage(errmsg+"\uff0c\u8bf7\u5148\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801")
                            .setPositiveButton("\u53bb\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishing right after starting CheckPhone removes this
                                    // screen from the back stack.
                                    Rollin.this.startActivity(new Intent(Rollin.this, CheckPhone.class));
                                    Rollin.this.finish();
                                }
                            }).show();


                }




            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }






}
