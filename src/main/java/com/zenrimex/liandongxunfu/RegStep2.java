/*
 * Collects a user's bank account details as the second registration screen and checks them with a
 * remote service before moving on. Tapping Next reads the spinner and text fields into fields of
 * the activity, validates them locally, then starts an AsyncTask that posts only the account
 * number. When the JSON reply has iserror "0", the task saves the collected values to the "reg"
 * preferences and opens RegStep3; otherwise it shows the server's message. A progress dialog is
 * shown for the length of the request, and onDestroy dismisses it and cancels any running task.
 */
package com.zenrimex.liandongxunfu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegStep2 extends Activity {
    /**
     * Built once when the class loads, so it uses whatever config.domain holds at that moment.
     */
    static final String SERVICE_URL = "http://" + config.domain+ "/mclient/services.asmx/regStep2";
    private EditText txtProvince;
    private EditText txtCity;
    private EditText txtFenhang;
    private EditText txtHuming;
    private EditText txtZhanghao;
    private EditText txtZhanghao2;

    /**
     * Filled from the inputs each time Next is tapped and read later by onPostExecute, so a second
     * tap before the reply arrives overwrites what gets saved.
     */
    private String bank;
    private String province;
    private String city;
    private String fenhang;
    private String huming;
    private String zhanghao;
    private String zhanghao2;
    /**
     * Both are set only from the server reply; the validation in btnNextClickListener uses its own
     * local errmsg, which hides this field.
     */
    private String iserror;
    private String errmsg;

    private RegFrameTask regFrameTask = null;
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_reg_step2);
        initSpinner();
        initView();
    }

    private void initSpinner()
    {
        Spinner spinner = (Spinner)findViewById(R.id.Bank);
        String[] cates = {"请选择银行", "中国建设银行", "中国农业银行", "工商银行","兴业银行"};// 这里是显示的数据
        //创建ArrayAdapter对象
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,cates);
        //设置下拉时的选项样式
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        //给spinner添加适配器
        spinner.setAdapter(adapter);
    }
    private void initView() {
        //返回按钮
        Button btnBack = (Button)findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());

        //下一步按钮
        Button btnNext = (Button)findViewById(R.id.reg_btn_reg2);
        btnNext.setOnClickListener(new btnNextClickListener());

        //输入框
        txtProvince = (EditText)findViewById(R.id.BankProvince);
        txtCity = (EditText)findViewById(R.id.BankCity);
        txtFenhang = (EditText)findViewById(R.id.BankFenhang);
        txtHuming = (EditText)findViewById(R.id.BankHuming);
        txtZhanghao = (EditText)findViewById(R.id.BankZhanghao);
        txtZhanghao2 = (EditText)findViewById(R.id.BankZhanghao2);
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the reply never
        // tries to start RegStep3 from a destroyed activity.
        stopProgressDialog();
        if (regFrameTask != null && !regFrameTask.isCancelled()) {
            regFrameTask.cancel(true);
        }
        super.onDestroy();
    }

    public void startProgressDialog() {
        // The dialog is created lazily and reused while shown; stopProgressDialog clears the
        // reference, so the next start builds a fresh one.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(RegStep2.this);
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

    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class btnNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
            String M_ID = sp.getString("M_ID", "");

            //获取银行名称
            Spinner spinner = (Spinner)findViewById(R.id.Bank);
            bank = spinner.getSelectedItem().toString();

            // The network check runs before any field is read, so with no connection nothing is
            // validated or sent.
            if(!Common.CheckNetworkState(RegStep2.this,true)){
                return;
            }
            province = txtProvince.getText().toString();
            city = txtCity.getText().toString();
            fenhang = txtFenhang.getText().toString();
            huming = txtHuming.getText().toString();
            zhanghao = txtZhanghao.getText().toString();
            zhanghao2 = txtZhanghao2.getText().toString();

            // Every check runs and each failure overwrites errmsg, so the message shown belongs to
            // the last failing check, which is the field nearest the top of the form. For example,
            // an empty province with mismatched account numbers shows the province message, and an
            // unchosen bank overrides both.
            boolean cancel = false;
            String errmsg = null;
            // An empty pair counts as equal here; the emptiness checks below then replace this
            // message.
            if(!zhanghao2.equals(zhanghao)){
                cancel = true;
                errmsg = "重复银行账号和银行账号不一致，请检查";
            }

            if(TextUtils.isEmpty(zhanghao2)){
                cancel = true;
                errmsg = "请输入重复银行账号";
            }
            if (TextUtils.isEmpty(zhanghao)) {
                cancel = true;
                errmsg = "请输入银行账号";
            }

            if(TextUtils.isEmpty(huming)){
                cancel = true;
                errmsg = "请输入银行户名";
            }

            if(TextUtils.isEmpty(fenhang)){
                cancel = true;
                errmsg = "请输入开户行分行名称";
            }

            if(TextUtils.isEmpty(city)){
                cancel = true;
                errmsg = "请输入开户行所在市";
            }
            if(TextUtils.isEmpty(province)){
                cancel = true;
                errmsg = "请输入开户行所在省";
            }
            if(bank.equals("请选择银行")){
                cancel = true;
                errmsg = "请选择开户行名称";
            }
            if (cancel) {
                Common.normalToast(RegStep2.this, errmsg);
            } else {
                regFrameTask = new RegFrameTask();
                // Only the account number is passed to the task; the remaining fields stay in the
                // activity fields until the reply is handled.
                regFrameTask.execute(new String[]{zhanghao});
            }

        }
    }

    /**
     * Runs on the standard AsyncTask flow: onPreExecute shows the dialog, doInBackground posts the
     * form, and onPostExecute or onCancelled hides it.
     */
    public class RegFrameTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            stopProgressDialog();
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("_zhanghao", params[0]);
            // The returned string is handed unchanged to onPostExecute for JSON parsing.
            return Common.submitPostData(param, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            stopProgressDialog();
            try {
                // The reply must be a JSON object with string members "iserror" and "errmsg"; if
                // either is missing, getString throws and the catch below only logs it.
                JSONObject jsonObject = new JSONObject(result);
                iserror = jsonObject.getString("iserror");
                errmsg = jsonObject.getString("errmsg");
                if (iserror.equals("0")) {
                    SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();

                    // Marks step 2 as done in the same preferences file that step 1 used for M_ID.
                    editor.putString("regstep","2");

                    editor.putString("bank",bank);
                    editor.putString("province",province);
                    editor.putString("city",city);
                    editor.putString("fenhang",fenhang);
                    editor.putString("huming",huming);
                    editor.putString("zhanghao",zhanghao);
                    // The confirmation field zhanghao2 is not saved, and commit writes to disk
                    // before RegStep3 is started, so that screen can read these values.
                    editor.commit();
                    Intent intent = new Intent(RegStep2.this, RegStep3.class);
                    startActivity(intent);
                }else{
                    // This screen stays open, so the user can correct the fields and tap Next
                    // again.
                    Common.showToast(RegStep2.this, false, errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
