/*
 * Signs a member in. The form is prefilled from the login preferences, and a tap on the login
 * button validates both fields before MainFrameTask posts them to the chk service behind a
 * progress dialog. On a reply whose iserror is 0, the member's id, phone and state from the nested
 * data JSON are saved to the login preferences, where Financial reads M_ID, and MainActivity
 * replaces this screen. onCreate also checks the update preferences left by IndexActivity,
 * starting a version update prompt when a flag is present, and wires registration, password
 * recovery and a dial-the-number link.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.sidikeji.update.VersionUpdate;
import com.zenrimex.sidikeji.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    public static String TAG = "msg";
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/chk";
    private static final int MSG_SUCCESS = 0;

    private Thread mThread;
    private MainFrameTask mMainFrameTask = null;
    private String mUserName;
    private String mPassword;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private String back;
    private MyProgressDialog progressDialog = null;
    private String data;
    private String M_ID;
    private String M_State;
    private String M_tel;
    String transResult;
    Boolean readSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        SharedPreferences spcon = getSharedPreferences("readcontacts",
                Context.MODE_PRIVATE);
        readSuccess = spcon.getBoolean("success", false);

        mUsernameView = (EditText) findViewById(R.id.login_account);
        mPasswordView = (EditText) findViewById(R.id.login_pwd);

        SharedPreferences sp = getSharedPreferences("login",
                Context.MODE_PRIVATE);
        // Prefill uses the username entry, which is blanked when remember is unchecked; chk
        // defaults to true, so on the first run the box is shown checked.
        mUsernameView.setText(sp.getString("username", ""));
        CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
        cb.setChecked(sp.getBoolean("chk", true));
        Button button = (Button) this.findViewById(R.id.login_bt);
        button.setOnClickListener(this.myOnClickListener);
        update();

        Button buttonReg = (Button) this.findViewById(R.id.reg_bt);
        buttonReg.setOnClickListener(new reg());

        TextView tvTel = (TextView) findViewById(R.id.tel); // 拨打电话
        tvTel.setOnClickListener(new rTelClickListener());

        findViewById(R.id.find_pwd_text).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ReLoginPwd.class);
                startActivity(i);
            }
        });

    }

    /**
     * Any non-empty updateFlag, which IndexActivity only writes as 1, triggers the prompt; the
     * download URL joins config.updateDomain and the stored apkname with a slash.
     */
    private void update() {
        SharedPreferences sp = getSharedPreferences("update",
                MODE_PRIVATE);

        String updateFlag = sp.getString("updateFlag", "");
        if (updateFlag != null && updateFlag.length() > 0) {
            String nowVerName = sp.getString("nowVerName", "");
            String newVerName = sp.getString("newVerName", "");
            String verInfo = sp.getString("verInfo", "");
            String apkname = sp.getString("apkname", "");
            String mustUpdate = sp.getString("mustUpdate", "");
            String downloadUrl = "http://" + config.updateDomain + "/" + apkname;
            VersionUpdate updateTask = new VersionUpdate(this);
            updateTask.doNewVersionUpdate(nowVerName, newVerName, verInfo,
                    downloadUrl, mustUpdate);
        }
    }

    private class reg implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent localIntent = new Intent(LoginActivity.this,
                    SimpleReg.class);
            startActivity(localIntent);
        }

    }

    private class rTelClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            TextView mTxtSix = (TextView) findViewById(R.id.tel);
            // Dials the number shown in the tel view directly with ACTION_CALL, which requires the
            // CALL_PHONE permission.
            Intent localIntent = new Intent("android.intent.action.CALL",
                    Uri.parse("tel:" + mTxtSix.getText().toString()));
            startActivity(localIntent);
        }
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation and the request run only when the network check passes.
            if (Common.CheckNetworkState(LoginActivity.this, true)) {
                mUserName = mUsernameView.getText().toString();
                mPassword = mPasswordView.getText().toString();
                String errMsg = null;
                boolean cancel = false;

                if (TextUtils.isEmpty(mPassword)) {
                    errMsg = "请输入密码";
                    cancel = true;
                }
                // The username is checked after the password, so when both fields are empty errMsg
                // ends as the account prompt and only one toast is shown.
                if (TextUtils.isEmpty(mUserName)) {
                    errMsg = "请输入账号";
                    cancel = true;
                }
                if (cancel) {
                    Common.normalToast(LoginActivity.this, errMsg);
                } else {
                    mMainFrameTask = new MainFrameTask();
                    mMainFrameTask.execute(mUserName,mPassword);

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // After cancel(true) the task gets onCancelled instead of onPostExecute, so it cannot
        // start MainActivity or touch the views of the destroyed screen.
        if (mMainFrameTask != null && !mMainFrameTask.isCancelled()) {
            mMainFrameTask.cancel(true);
        }
        super.onDestroy();
    }

    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(LoginActivity.this);
            progressDialog.setMessage("登录中,请稍后...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public class MainFrameTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            stopProgressDialog();

            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... uid) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("username", uid[0]);
            // The credentials are sent as the form fields username and password in the POST body.
            param.put("password", uid[1]);

            String data = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return data;
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }


        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            // A null or empty body means the request returned nothing; a toast is shown and no
            // preference is changed.
            if (result == null || result.equals("")) {
                ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The reply is expected to have an iserror field and a data field; data is itself
                // a JSON string holding M_ID, M_tel and M_State, which is parsed in a second step
                // below.
                back = jsonObject.getString("iserror");
                data = jsonObject.getString("data");


            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showMessage("登陆失败,请检查服务器是否正常.");
                return;
            }
            // iserror 0 means success and 1 means a rejected login; any other value only dismisses
            // the dialog.
            if (back.equals("0")) {

                try {
                    // If this inner parse fails, the fields keep their earlier values (null on the
                    // first attempt), and those values are still saved below.
                    JSONObject jsonObjectdate = new JSONObject(data);
                    M_ID = jsonObjectdate.getString("M_ID");
                    M_tel = jsonObjectdate.getString("M_tel");
                    M_State = jsonObjectdate.getString("M_State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharedPreferences sp = getSharedPreferences("login",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                CheckBox cb = (CheckBox) findViewById(R.id.remind_account);
                // Both branches store user, M_ID, M_tel and M_State; the checkbox only decides
                // whether username is kept for the prefill and which chk state is saved.
                if (cb.isChecked()) {
                    editor = sp.edit();
                    editor.putString("username", mUserName);
                    editor.putString("user", mUserName);

                    editor.putString("M_ID", M_ID);
                    editor.putString("M_tel", M_tel);
                    editor.putString("M_State", M_State);
                    editor.putBoolean("chk", true);
                    editor.commit();
                } else {
                    editor = sp.edit();
                    editor.putString("username", "");
                    editor.putString("user", mUserName);
                    editor.putString("M_ID", M_ID);
                    editor.putString("M_tel", M_tel);
                    editor.putString("M_State", M_State);
                    editor.putBoolean("chk", false);
                    editor.commit();
                }
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing takes the login screen off the back stack, so pressing back in
                // MainActivity does not return here.
                finish();

            } else if (back.equals("1")) {
                Common.showToast(LoginActivity.this, false, "用户名或密码错误，或账户已冻结");
            }

        }

    }

}
