/*
 * Lets the user set a payment password by comparing two entered values and posting the new one to
 * the changePayPwd service. The click handler reads the member ID stored under the "login"
 * preferences and runs ProgressBarAsyncTask, passing an empty old password. Both the handler and
 * the task share the progressDialog field. onPostExecute parses the JSON reply: on iserror "0" it
 * closes this screen and any CheckPhone instance, otherwise it shows errmsg.
 */
package com.zenrimex.xingfubao.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwd extends Activity{
    private String password;
    private String repassword;
    private EditText editText;
    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/changePayPwd";
    private MyProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpaypwd);
        SharedPreferences sp= getSharedPreferences("login", Context.MODE_PRIVATE);
        // With no stored login this is an empty string, and it is still sent as M_ID.
        final String M_ID = sp.getString("M_ID", "");
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.make_order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the passwords are compared, so the mismatch branch
                // must dismiss it.
                startProgressDialog();
                SetPayPwd.this.editText = (EditText) findViewById(R.id.reg_edtxt_newpwd);
                password = editText.getText().toString();
                SetPayPwd.this.editText = (EditText) findViewById(R.id.reg_edtxt_repwd);
                repassword = editText.getText().toString();
                if (password.equals(repassword)){
                    ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                    // Argument order is fixed by the indices in doInBackground: params[0] is M_ID,
                    // params[1] is oldPayPwd (empty here) and params[2] is newPayPwd.
                    asyncTask.execute(M_ID,"",password);
                }else {
                    stopProgressDialog();
                    Common.normalToast(SetPayPwd.this, "密码不一致，请重新输入");
                }
            }
        });
    }
    public void startProgressDialog() {
        // The dialog is created lazily. onPreExecute calls this again right after the click
        // handler did, so the second call reuses the same dialog.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next start build a fresh dialog.
            progressDialog = null;
        }
    }
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("M_ID", params[0]);
            param.put("oldPayPwd", params[1]);
            param.put("newPayPwd", params[2]);
            String httpUrl = SERVICE_URL;
            // Runs on a worker thread; the raw response body becomes onPostExecute's result.
            String data = Common.submitPostData(param, "utf-8", httpUrl);
            return data;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so a reply that fails to parse still clears
            // it.
            stopProgressDialog();
            try {

                JSONObject jsobj = new JSONObject(result);
                String iserror = jsobj.getString("iserror");
                String errmsg = jsobj.getString("errmsg");
                if (iserror.equals("0")) {
                    Common.normalToast(SetPayPwd.this, "设置密码成功");
                    // CheckPhone exposes a static instance, which is finished here along with this
                    // activity.
                    if (CheckPhone.instance != null) CheckPhone.instance.finish();
                    finish();

                } else {
                    Common.normalToast(SetPayPwd.this, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }
    }
}
