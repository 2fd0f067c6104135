/*
 * Shows a member's settlement figures and submits a settlement request protected by the payment
 * password. onCreate first asks payPwdIsInit whether a payment password exists. Only on iserror
 * "0" are the header and button wired and getJiesuanNew fetched to fill four amount fields.
 * Otherwise the screen stores "set" in the SET_OR_RE preferences and offers a dialog leading to
 * CheckPhone. The confirm button checks the password field and posts it with the member id to
 * JiesuanNew. All three tasks share one progress dialog through startProgressDialog and
 * stopProgressDialog.
 */
package com.zenrimex.xingfubao.pay;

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

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;
import com.zenrimex.xingfubao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleActivity extends Activity implements View.OnClickListener{

    public static String TAG = "msg";
    /**
     * Shared state: checkPwdIsNull writes the field text here, and pay then passes this value to
     * the settlement task.
     */
    private String paypwd;
    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/JiesuanNew";
    static final String SERVICE_URL1 = "http://"+ config.domain+"/mclient/services.asmx/getJiesuanNew";
    static final String SERVICE_URL2 = "http://"+ config.domain+"/mclient/services.asmx/payPwdIsInit";

    private String s;
    private Button mMakeOrderBtn;
    private MyProgressDialog progressDialog = null;
    /**
     * Created as a field of the activity, so it handles messages on the main thread. Message code
     * 1 makes the confirm button clickable again; other codes are ignored.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    mMakeOrderBtn.setClickable(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_settle);
        SharedPreferences sp= getSharedPreferences("login", Context.MODE_PRIVATE);
        String M_ID = sp.getString("M_ID", "");
        // initView is not called here. The back and confirm buttons get their listeners only after
        // the payPwdIsInit reply reports "0".
        ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
        asyncTask1.execute(M_ID);
    }

    private void initView() {
        TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_settle));
        Button btnBack = (Button)findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);
        mMakeOrderBtn.setOnClickListener(this);

    }

    private void initSettleData() {
        TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
        TextView tvJiesuanjine = (TextView)findViewById(R.id.txt_jiesuanjine);
        TextView tvDanfee  = (TextView)findViewById(R.id.txt_danfee);
        TextView tvSumfee = (TextView)findViewById(R.id.txt_sumfee);

        SharedPreferences sharedPreferencesCard = getSharedPreferences("channel", Context.MODE_PRIVATE);
        String C_ID = sharedPreferencesCard.getString("C_ID","");

        SharedPreferences sp= getSharedPreferences("login", Context.MODE_PRIVATE);
        String M_ID = sp.getString("M_ID", "");
        // The four views are handed over in the constructor's order: received amount,
        // per-transaction fee, total fee, settlement amount. Passing them in a different order
        // would fill the wrong labels.
        ViewAsyncTask asyncTask = new ViewAsyncTask(tvShoukuan,tvDanfee,tvSumfee,tvJiesuanjine);
        asyncTask.execute(M_ID);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.make_order_btn:
                pay();
                break;
            default:
                break;
        }
    }

    public void pay() {
        EditText editText = (EditText) SettleActivity.this.findViewById(R.id.reg_edtxt_authcode);
        SharedPreferences sp= getSharedPreferences("login", Context.MODE_PRIVATE);
        String M_ID = sp.getString("M_ID", "");
        final EditText et_paypwd = (EditText)SettleActivity.this.findViewById(R.id.et_paypwd);
        // Besides returning the result, this call stores the field text in paypwd, which the next
        // line depends on.
        boolean blchecknull = SettleActivity.this.checkPwdIsNull(et_paypwd);
        if(!blchecknull){
            ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
            asyncTask.execute(M_ID,paypwd);
        }


    }

    /**
     * Returns true when the field is empty and shows the "enter payment password" string resource;
     * any non-empty text returns false.
     */
    private boolean checkPwdIsNull(EditText ettxt){
        boolean blNull = false;

        paypwd = ettxt.getText().toString();
        if (paypwd.equals("")){
            ToastUtils.showMessage(R.string.pay_pwd);
            blNull = true;
        }



        return blNull;
    }



    /**
     * Disables the button, then a background thread sleeps three seconds and sends message 1 so
     * the handler re-enables it.
     */
    private void setMakeOrderBtnClickable() {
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
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Asks the server whether this member's payment password has been initialised. The answer
     * decides whether the settlement screen is set up or the user is sent to set a password.
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("M_ID", params[0]);
            String httpUrl = SettleActivity.SERVICE_URL2;
            String data = Common.submitPostData(param, "utf-8", httpUrl);
            return data;
        }

        protected void onPostExecute(String result) {
            try {
                JSONObject jsobj = new JSONObject(result);
                String iserror = jsobj.getString("iserror");
                String errmsg = jsobj.getString("errmsg");
                if (iserror.equals("0")) {
                    // On this path the dialog stays up. ViewAsyncTask.onPreExecute finds it
                    // non-null and shows it again, and ViewAsyncTask.onPostExecute dismisses it.
                    initView();
                    initSettleData();
                } else {
                    stopProgressDialog();
                    // commit writes synchronously, so the "set" flag is stored before the dialog
                    // appears.
                    SharedPreferences sharedPreferences = getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("set_or_re", "set");
                    editor.commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettleActivity.this);
                     // The dialog has only a positive button. It opens CheckPhone and finishes
                     // this activity.
                     builder.setTitle("温馨提示")
                            .setMessage(errmsg+"，请先设置支付密码")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SettleActivity.this,CheckPhone.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();

                }
            } catch (JSONException e) {
                // Also reached when the reply is not JSON or lacks iserror or errmsg. The user
                // gets a network-error toast and the screen closes.
                e.printStackTrace();
                stopProgressDialog();
                ToastUtils.showMessage("网络异常，请稍后重试");
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }
    }
    class ThreadShow implements Runnable{
        @Override
        public void run() {
            // If the sleep is interrupted, the exception is caught and the loop starts a new full
            // three-second wait. A completed sleep sends message 1 once and returns.
            while (true){
                try {
                    Thread.sleep(3000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("M_ID", params[0]);
            param.put("payPwd", params[1]);
            String httpUrl = SERVICE_URL;
            String data = Common.submitPostData(param, "utf-8", httpUrl);
            // Called after the response arrives and before onPostExecute. The button therefore
            // stays disabled for about three seconds after each settlement reply.
            setMakeOrderBtnClickable();
            return data;
        }

        protected void onPostExecute(String result) {
            stopProgressDialog();

            try {
                JSONObject jsobj = new JSONObject(result);
                String iserror = jsobj.getString("iserror");
                String errmsg = jsobj.getString("errmsg");
                // Only codes "0" and "1" produce a message. On "0" the server's data string is
                // shown and the screen closes; on "1" errmsg is shown. Any other code only
                // dismisses the dialog.
                if (iserror.equals("0")) {
                    String data = jsobj.getString("data");
                    Common.normalToast(SettleActivity.this, data);
                    finish();
                } else if (iserror.equals("1")) {
                    ToastUtils.showMessage(errmsg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The toast tells the user the settlement outcome is unknown and asks them to
                // check the account balance, because the request was already sent.
                ToastUtils.showMessage("结算结果未知，请查看账户余额");
            }
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }
    }
    /**
     * Fetches the settlement summary and writes it into the four TextViews handed over by
     * initSettleData.
     */
    public class ViewAsyncTask extends AsyncTask<String, Integer, String> {
        private TextView tvShoukuan;
        private TextView tvDanfee;
        private TextView tvSumfee;
        private TextView tvJiesuanjine;

        public ViewAsyncTask(TextView tvShoukuan,TextView tvDanfee,TextView tvSumfee,TextView tvJiesuanjine) {
            this.tvShoukuan = tvShoukuan;
            this.tvDanfee  = tvDanfee;
            this.tvSumfee = tvSumfee;
            this.tvJiesuanjine = tvJiesuanjine;
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> param = new HashMap<>();
            param.put("M_ID", params[0]);
            String httpUrl = SettleActivity.SERVICE_URL1;
            String data = Common.submitPostData(param, "utf-8", httpUrl);
            return data;
        }

        protected void onPostExecute(String result) {
            stopProgressDialog();
            try {
                JSONObject jsobj = new JSONObject(result);
                // The data field holds JSON text that is parsed a second time. For example,
                // {"data":"{\"shoukuan\":\"100\",...}"} gives shoukuan "100". A missing key
                // throws, leaving the labels unchanged.
                String data = jsobj.getString("data");
                JSONObject jsdata = new JSONObject(data);
                String shoukuan = jsdata.getString("shoukuan");
                String jiesuanjine = jsdata.getString("jiesuanjine");
                String danfee = jsdata.getString("danfee");
                String sumfee = jsdata.getString("sumfee");

                // Unit suffixes are added here: yuan for the amounts and yuan per transaction for
                // the single fee. For example, "100" is shown as "100元".
                tvShoukuan.setText(shoukuan +"元");
                tvDanfee.setText(danfee +"元/笔");
                tvSumfee.setText(sumfee +"元");
                tvJiesuanjine.setText(jiesuanjine +"元");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }
    }


    /**
     * Listener for the header back button; it closes the screen without further action.
     */
    private class btnBackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            finish();
        }
    }

}
