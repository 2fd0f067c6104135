/*
 * Lets the merchant pick a payment channel from a spinner, shows that channel's rate, settlement
 * fee and settlement cap, and moves on to payment or settlement. onCreate reads user and M_ID from
 * the "login" preferences and starts ProgressBarAsyncTask, which posts M_ID to SERVICE_URL and
 * fills the spinner with Dict items built from the returned array. Each selection starts
 * SpinnerChangeAsyncTask against SERVICE_URL1 to fill the three text views, and stores the chosen
 * C_ID and C_Name in the "channel" preferences, which EbPay reads. pay and apply are view click
 * handlers that open PayActivity or SettleActivity.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付通道并查询费率
 *
 *
 */
public class ChannelActivity extends Activity {

    /**
     * Login user name, read in onCreate and sent by pay as the username parameter.
     */
    String username;
    //获取选择所有的通道 URL
    static final String SERVICE_URL = "http://"+ config.domain +"/mclient/services.asmx/getChannel";
    /**
     * Returns rate details for one merchant and channel pair, with the same nested "data" reply
     * that SpinnerChangeAsyncTask parses.
     */
    static final String SERVICE_URL1 = "http://"+ config.domain +"/mclient/services.asmx/getChannelInfo";
    /**
     * Shown around each rate request, and null whenever no dialog is open.
     */
    private MyProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_channel);

        // initView only sets up the title bar, so it does not depend on the preferences read
        // below.
        initView();
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        username = sp.getString("user", "");
        final String M_ID = sp.getString("M_ID", "");

        final Spinner spinner = (Spinner)findViewById(R.id.spiner_channel);
        final TextView tvFeilv = (TextView)findViewById(R.id.tvJiaoyifeilv);
        final TextView tvJiesuanfee = (TextView)findViewById(R.id.tvJiesuanfee);
        final TextView tvJiesuansx = (TextView)findViewById(R.id.tvJiesuansx);

        //初始化spinner的数据
        ProgressBarAsyncTask pba =new ProgressBarAsyncTask(spinner);
        pba.execute(M_ID);

        // Setting the adapter selects the first item, which fires onItemSelected and loads that
        // channel's rates without a user tap.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerChangeAsyncTask sc_pba =new SpinnerChangeAsyncTask(tvFeilv,tvJiesuanfee,tvJiesuansx);
                // Each selection starts its own request, and the chosen id is saved under
                // "channel" so EbPay can build its page URL from C_ID; commit() writes it
                // synchronously.
                sc_pba.execute(M_ID,((Dict)spinner.getSelectedItem()).getId().toString());
                SharedPreferences sp=getSharedPreferences("channel", MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putString("C_ID", ((Dict)spinner.getSelectedItem()).getId().toString());
                editor.putString("C_Name", ((Dict)spinner.getSelectedItem()).getText());
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private void initView(){

        //设置标题栏
        TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_channel));
        Button btnBack = (Button)findViewById(R.id.home_head_back);
        //设置返回按钮的点击事件监听器
        btnBack.setOnClickListener(new btnBackClickListener());
    }

    private class btnBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //关闭当前Activity
            finish();
        }
    }

    /*
    *上报定位信息后进入支付页面
     */
    public void pay(View v){
        // Posts a location report with empty coordinates and op "3" on a separate thread, then
        // starts PayActivity without waiting for the post or reading its reply.
        final Map<String,String> params = new HashMap<String,String>();
        params.put("act", "location");
        params.put("pd", "acmepay");
        params.put("username", username);
        params.put("op", "3");
        params.put("latitude", "");
        params.put("lontitude", "");
        params.put("addr","");
        // The post runs on a plain thread and its return value is dropped, so the next screen
        // opens at once.
        new Thread(){
            @Override
            public void run() {
                Common.submitPostData(params, "utf-8",
                        "http://m.payhost.example/mclient/info.aspx");
            }
        }.start();
        Intent intent = new Intent(this,PayActivity.class);
        startActivity(intent);
    }

    public void apply(View v){
        // Unlike pay, this closes the channel screen after starting SettleActivity, so back from
        // there does not return here.
        Intent intent = new Intent(this, SettleActivity.class);
        startActivity(intent);
        //关闭当前Activity
        finish();
    }

    //异步任务   获取所有通道
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Spinner to fill, passed in because onCreate keeps it only as a local.
         */
        private Spinner spinner;
        public ProgressBarAsyncTask(Spinner sp) {
            spinner = sp;
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {

            //将参数封装入Map集合中
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID", params[0]);
            //访问网络，获取返回的数据
            String result = Common.submitPostData(paramsMap, "utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
        @Override
        protected void onPostExecute(String result) {
            List<Dict> dicts = new ArrayList<Dict>();
            JSONArray jsonarray = null;
            try {
                // A reply that is not a JSON array ends the task and leaves the spinner without an
                // adapter, so no selection event follows.
                jsonarray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            int length = jsonarray.length();
            for (int i = 0; i < length; i++) {
                String C_ID = null;
                String C_Name = null;
                try {
                    // Each element needs C_ID and C_Name, and C_ID must parse as an int; e.g.
                    // {"C_ID":"12","C_Name":"x"} becomes Dict(12, "x").
                    C_ID = jsonarray.optJSONObject(i).getString("C_ID").toString();
                    C_Name = jsonarray.optJSONObject(i).getString("C_Name").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dicts.add(new Dict(Integer.parseInt(C_ID), C_Name));
            }

            // The closed spinner uses simple_spinner_item and the drop-down uses a single-choice
            // row; ArrayAdapter shows each Dict through its toString.
            ArrayAdapter<Dict> LTRadapter=new ArrayAdapter<Dict>(ChannelActivity.this,
                    android.R.layout.simple_spinner_item, dicts);
            LTRadapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            spinner.setAdapter(LTRadapter);
        }
    }

    public class SpinnerChangeAsyncTask extends AsyncTask<String, Integer, String> {
        private TextView tvFeilv;
        private TextView tvJiesuanfee;
        private TextView tvJiesuansx;
        public SpinnerChangeAsyncTask(TextView feilv,TextView jiesuanfee,TextView jiesuansx) {
            tvFeilv = feilv;
            tvJiesuanfee = jiesuanfee;
            tvJiesuansx = jiesuansx;
        }

        @Override
        protected void onPreExecute() {
            // Only the rate lookup shows the dialog; the initial channel load runs without one.
            startProgressDialog();
        }
        @Override
        protected String doInBackground(String... params) {

            //将参数封装入Map集合中
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("M_ID", params[0]);
            paramsMap.put("C_ID", params[1]);
            //访问网络，获取返回的数据
            String result = Common.submitPostData(paramsMap, "utf-8",SERVICE_URL1);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so a JSON error does not leave the dialog showing.
            stopProgressDialog();
            String Feilv = null;
            String Jiesuanfee = null;
            String Jiesuansx = null;
            JSONObject jsonObject1= null;
            try {
                // "data" is a JSON string nested inside the reply; e.g. Jiesuansx "5000" displays
                // as "5000元/笔", and any field not reached before a parse error is set as null.
                String data = new JSONObject(result).getString("data");
                jsonObject1 = new JSONObject(data);
                Feilv = jsonObject1.getString("Feilv") + "元";
                Jiesuanfee = jsonObject1.getString("Jiesuanfee")+"元/笔";
                Jiesuansx = jsonObject1.getString("Jiesuansx")+"元/笔";
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tvFeilv.setText(Feilv);
            tvJiesuanfee.setText(Jiesuanfee);
            tvJiesuansx.setText(Jiesuansx);
        }
    }


    /**
     * Creates a dialog only when none is held, then shows it; stopProgressDialog drops the
     * reference, so each request gets a fresh dialog.
     */
    public void startProgressDialog(){
        if (progressDialog == null){
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }

        progressDialog.show();
    }
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
