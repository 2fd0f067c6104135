/*
 * Lets a signed-in member move money into the wealth-management balance and check whether a
 * payment password exists first. On creation it shows the expected earnings date and starts two
 * independent background POSTs: one writes the member's balance into the balance label, and the
 * other offers to open CheckPhone when no payment password is set. The confirm button validates
 * the typed amount and password, then posts the transfer, and the activity closes when the server
 * reports success. The member id always comes from the "login" preferences under M_ID, and every
 * request goes through Common.submitPostData as UTF-8 form fields.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.pay.CheckPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rollin extends Activity{

    /**
     * All three URLs are built once, when the class loads, from config.domain: SERVICE_URL1
     * returns the balance, SERVICE_URL performs the transfer and SERVICE_URL2 reports whether a
     * payment password is set.
     */
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getYue";
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/TransToTemp";
    static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";

    private Button button;
    private EditText editText;
    /**
     * ye and numye are refreshed from the balance label on each button press; numye becomes 0 when
     * the label text is not a number, for example before the balance request has answered.
     */
    private String ye;
    private double numye;
    private String pwd;
    private TextView jine;
    private String result;
    private EditText paypwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rollin);

        button = (Button) findViewById(R.id.bt_sure);
        editText = (EditText) findViewById(R.id.et_rollin);

        // The earnings date is two days ahead, and adding to DAY_OF_MONTH rolls into the next
        // month. For example, the 30th of January gives month "02" and day 1; the month keeps its
        // leading zero while the day is parsed to an int and loses it, so the prompt reads 02月1日.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM");
        String month = simpleDateFormat.format(calendar.getTime());

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd");
        String sday = simpleDateFormat1.format(calendar.getTime());
        int day = Integer.parseInt(sday);


        TextView prompt = (TextView) findViewById(R.id.tv_prompt);
        prompt.setText("预计"+month+"月"+day+"日产生收益，理财余额可随时转出");


        SharedPreferences sharedPreferencesChannel = getSharedPreferences("channel", MODE_PRIVATE);
        String c_id = sharedPreferencesChannel.getString("C_ID", "");

        SharedPreferences sharedPreferencesLogin = getSharedPreferences("login", MODE_PRIVATE);
        String m_id = sharedPreferencesLogin.getString("M_ID", "");

        jine = (TextView) findViewById(R.id.ye);
        paypwd = (EditText) findViewById(R.id.et_rollin_pwd);

        // The balance task and the password check are started back to back, and neither waits for
        // the other, so their results can arrive in either order.
        ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(jine);
        asyncTask1.execute(m_id);

        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        asyncTask.execute(m_id);

        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = editText.getText().toString();
                // The balance is read from the label at click time, so it is whatever the balance
                // task wrote there, or the layout's initial text if that task has not finished or
                // failed.
                ye = jine.getText().toString();
                pwd = paypwd.getText().toString();
                try {
                    numye = Double.valueOf(ye);
                } catch (NumberFormatException e) {
                    numye = 0;
                }
                // Checks run in this order: empty amount, non-numeric amount, zero, negative,
                // empty password. Because zero is caught first, the "<= 0" branch only ever sees
                // negative amounts.
                if (number.equals("")){
                    Common.normalToast(Rollin.this,"请输入转账金额");
                }else {
                    double num;
                    try {
                        num = Double.valueOf(number);
                    } catch (NumberFormatException e) {
                        Common.normalToast(Rollin.this,"请输入转账金额");
                        return;
                    }
                    if (num == 0){
                        Common.normalToast(Rollin.this,"金额不能为0");
                    }else if (num <= 0){
                        Common.normalToast(Rollin.this,"金额不能为负");
                    }else if (pwd.equals("")){
                        Common.normalToast(Rollin.this,"密码不能为空");
                    }else {

                        // The member id is read again from preferences at click time instead of
                        // reusing the one read in onCreate.
                        SharedPreferences sharedPreferencesLogin = getSharedPreferences("login", MODE_PRIVATE);
                        String m_id = sharedPreferencesLogin.getString("M_ID", "");

                        TransToTemp transToTemp = new TransToTemp(result);
                        // The amount is sent as the raw typed text, not as the parsed double, so
                        // "10.50" reaches the server as "10.50". Parameters go in the order member
                        // id, amount, filter and password, which doInBackground maps by index.
                        transToTemp.execute(m_id,number,"",pwd);
                    }
                }

            }
        });
    }
    // TransToTemp理财账户转入
    public class TransToTemp extends AsyncTask<String, Integer, String>{
        private String string;
        public TransToTemp(String string) {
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
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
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
                if (iserror.equals("0")) {
                    Common.normalToast(Rollin.this, "转账成功");
                    finish();
                } else {
                    Common.normalToast(Rollin.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Common.normalToast(Rollin.this, "转账结果未知，请查看账户记录后再操作");
            }
        }
    }

    /**
     * Fetches the balance for the member id in params[0] and writes the response's "data" string
     * into the given TextView. If the response cannot be parsed, the label keeps its previous
     * text.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        private TextView textView;
        public ProgressBarAsyncTask1(TextView textView){
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);


            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String data = jsonObject.getString("data");
                textView.setText(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether the member's payment password is set. Only an "iserror" of "1" acts; any other
     * value, or an unparsable body, leaves the screen as it is.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String iserror = jsonObject.getString("iserror");
                String errmsg = jsonObject.getString("errmsg");
                if (iserror.equals("1")){
                    // The "set" flag is committed synchronously before the dialog appears, so it
                    // is stored even if the user never taps the button.
                    SharedPreferences sharedPreferences = getSharedPreferences("SET_OR_RE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("set_or_re", "set");
                    editor.commit();
                    new AlertDialog.Builder(Rollin.this).setTitle("温馨提示").setMessage(errmsg+"，请先设置支付密码").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CheckPhone is started and this activity finishes, so returning from
                            // the password flow does not land on this transfer form again. The
                            // dialog offers only this button.
                            startActivity(new Intent(Rollin.this, CheckPhone.class));
                            finish();
                        }
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
