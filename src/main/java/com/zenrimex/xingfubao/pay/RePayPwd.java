/*
 * Lets a logged-in member change the payment password. The confirm button reads three fields and
 * checks them on the device first. Only when all three are filled and the two new entries match
 * does it start ProgressBarAsyncTask, which posts the member id, the old password and the new
 * password to the changePayPwd service off the main thread. The task shows the shared progress
 * dialog before the request and dismisses it when the reply arrives. An iserror of "0" opens
 * SettleActivity and closes this screen; any other value shows the server's errmsg.
 */
package com.zenrimex.xingfubao.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

public class RePayPwd extends Activity{
    private String oldPwd;
    private String newPwd;
    private String reNewPwd;
    private EditText editText;
    /**
     * Built once from config.domain when the class loads, so a later change to the domain does not
     * reach this URL.
     */
    static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/changePayPwd";
    private MyProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repaypwd);
        // M_ID falls back to an empty string when no login value is stored. It is read once here
        // and captured by the click listener below, so a value written later is not seen by this
        // screen.
        SharedPreferences sp= getSharedPreferences("login", Context.MODE_PRIVATE);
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
                // One field is reused for all three inputs, so after this handler runs it refers
                // to the repeat-password box.
                RePayPwd.this.editText = (EditText) findViewById(R.id.reg_edtxt_oldpwd);
                oldPwd = RePayPwd.this.editText.getText().toString();
                RePayPwd.this.editText = (EditText) findViewById(R.id.reg_edtxt_newpwd);
                newPwd = RePayPwd.this.editText.getText().toString();
                RePayPwd.this.editText = (EditText) findViewById(R.id.reg_edtxt_renewpwd);
                reNewPwd = RePayPwd.this.editText.getText().toString();
                // Checks run in order and only the first failing one shows a toast.
                // TextUtils.isEmpty tests only for null or zero length, so input made of spaces
                // passes.
                if (TextUtils.isEmpty(oldPwd)) {
                    Common.normalToast(RePayPwd.this, "原密码不能为空");
                } else if (TextUtils.isEmpty(newPwd)) {
                    Common.normalToast(RePayPwd.this, "新密码不能为空");
                } else if (TextUtils.isEmpty(reNewPwd)) {
                    Common.normalToast(RePayPwd.this, "请再次输入新密码");
                } else {
                    // Exact, case-sensitive comparison. For example, "1234" and "1234 " differ, so
                    // no request is sent.
                    if (newPwd.equals(reNewPwd)){
                        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                        // The argument order must match the params indices read in doInBackground:
                        // 0 is the member id, 1 the old password, 2 the new password.
                        asyncTask.execute(M_ID,oldPwd,newPwd);
                    }else {
                        Common.normalToast(RePayPwd.this,"两次密码输入不一致，请重新输入");
                    }
                }

            }
        });
    }
    public void startProgressDialog() {
        // The dialog is created lazily. stopProgressDialog sets the field back to null, so the
        // next call builds a fresh dialog.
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
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("M_ID", params[0]);
            param.put("oldPayPwd", params[1]);
            param.put("newPayPwd", params[2]);
            String httpUrl = SERVICE_URL;
            // Runs on the worker thread and hands the raw response body to onPostExecute
            // unchanged.
            String data = Common.submitPostData(param, "utf-8", httpUrl);
            return data;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the main thread. getString throws JSONException when iserror or errmsg is
         * missing; that case only prints the stack trace, and the user stays on this screen.
         */
        protected void onPostExecute(String result) {
            stopProgressDialog();
            try {

                JSONObject jsobj = new JSONObject(result);
                String iserror = jsobj.getString("iserror");
                String errmsg = jsobj.getString("errmsg");
                if (iserror.equals("0")) {
                    Common.normalToast(RePayPwd.this, "修改密码成功");
                    Intent intent = new Intent(RePayPwd.this, SettleActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Common.normalToast(RePayPwd.this, errmsg);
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
