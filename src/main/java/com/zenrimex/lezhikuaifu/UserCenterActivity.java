/*
 * Shows the signed-in member's account page. initView wires the header buttons, exit and
 * change-password entries, shows the username saved in the "login" preferences at once, then
 * starts ProgressBarAsyncTask with the stored M_ID. That task posts to getUserInfo behind a
 * progress dialog. When the reply parses, it overwrites the labels for account, merchant name,
 * merchant category and superior agent. One field holds the progress dialog: startProgressDialog
 * creates it and stopProgressDialog releases it.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UserCenterActivity extends Activity {

    static final String SERVICE_URL = "http://" + config.domain
            + "/mclient/services.asmx/getUserInfo";
    /**
     * Created lazily and set back to null when stopped, so each load after a stop builds a new
     * dialog.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_user_center);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_user_center));
        Button btnHome = (Button) findViewById(R.id.home_head_home);
        btnHome.setVisibility(View.GONE);
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        Button btnExit = (Button) findViewById(R.id.exit);
        btnExit.setOnClickListener(new btnExitClickListener());
        RelativeLayout rChangePwd = (RelativeLayout) findViewById(R.id.update_pwd_layout);
        rChangePwd.setOnClickListener(new rChangePwdClickListener());

        SharedPreferences sp2 = getSharedPreferences("login", Activity.MODE_PRIVATE);
        // An empty M_ID is sent when none is stored.
        final String M_ID = sp2.getString("M_ID", "");
        String username = sp2.getString("username", "");

        TextView txtUsername = (TextView) findViewById(R.id.user_pos);
        // The locally saved username appears immediately. The task writes the same user_pos view
        // again with the server's M_username once the reply arrives.
        txtUsername.setText("用户账号：" + username);

        TextView textUsername = (TextView) findViewById(R.id.user_pos);
        TextView textMname = (TextView) findViewById(R.id.user_contact);
        TextView textMlevel = (TextView) findViewById(R.id.user_post_name);
        TextView textMshangji = (TextView) findViewById(R.id.user_pos_address);

        // The four views are passed to the task so onPostExecute can fill them on the UI thread
        // without looking them up again.
        ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(textUsername,
                textMname, textMlevel, textMshangji);
        asyncTask.execute(M_ID);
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

    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private TextView textUsername;
        private TextView textMname;
        private TextView textMlevel;
        private TextView textMshangji;

        public ProgressBarAsyncTask(TextView textUsername, TextView textMname,
                TextView textMlevel, TextView textMshangji) {
            super();
            this.textUsername = textUsername;
            this.textMname = textMname;
            this.textMlevel = textMlevel;
            this.textMshangji = textMshangji;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the request, so the dialog stays visible
            // for the whole network call.
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread. params[0] is the M_ID passed to execute, and the raw reply
            // text goes to onPostExecute.
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String cardRechargeRes = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return cardRechargeRes;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes even when the reply is
            // malformed.
            stopProgressDialog();
            try {
                JSONObject jsonobject = new JSONObject(result);
                // The value under "data" is read as text and parsed again into its own object
                // holding the member fields.
                String reString = jsonobject.getString("data");
                JSONObject jsonObject1 = new JSONObject(reString);
                // All four keys are read before any label is set, so a missing key throws
                // JSONException and leaves every label as it was.
                String M_username = jsonObject1.getString("M_username");
                String M_name = jsonObject1.getString("M_name");
                String M_level = jsonObject1.getString("M_level");
                String M_shangji = jsonObject1.getString("M_shangji");

                textUsername.setText("用户账号：" + M_username);
                textMname.setText("商户名称：" + M_name);
                textMlevel.setText("商户类别：" + M_level);
                textMshangji.setText("上级代理：" + M_shangji);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注销按钮监听事件
     */
    private class btnExitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 跳转到登录activity
            Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
            // Opens the login screen and closes this one.
            startActivity(intent);
            finish();
        }
    }

    /**
     * 返回监听事件
     */
    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 修改密码监听事件
     */
    private class rChangePwdClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 跳转到修改密码activity
            Intent intent = new Intent(UserCenterActivity.this, ChangePwdActivity.class);
            // Unlike exit, this keeps the user center on the back stack, so returning from the
            // password screen lands here.
            startActivity(intent);
        }
    }
}
