/*
 * Lets the user pick a payment channel and see its fees, then move on to payment or settlement. On
 * creation it runs ProgressBarAsyncTask with the M_ID from the "login" preferences to load the
 * channel list into the spinner. Each selection runs SpinnerChangeAsyncTask for that channel's
 * fees and saves the channel's id and name as C_ID and C_Name in the "channel" preferences, which
 * EbPay reads later. Only the fee lookup shows the progress dialog, opening it in onPreExecute and
 * closing it in onPostExecute.
 */
package com.zenrimex.xingfubao.pay;

import android.app.Activity;
import android.content.Context;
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

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前通道类
 **/
public class ChannelActivity extends Activity {
    /**
     * Lazily created by startProgressDialog; null means no dialog is showing.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * Its reply is parsed as a JSON array of channels, each with C_ID and C_Name.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannel";
    /**
     * Its reply carries one channel's fees inside a "data" field, the same service path WeChat
     * posts to.
     */
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";

    /**
     * Read from the "login" preferences in onCreate and sent as username by pay.
     */
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_channel);
        initView();
        //得到个人的M_ID
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        username = preferences.getString("user","");
        String M_ID = preferences.getString("M_ID", "");

        final Spinner spinner = (Spinner) findViewById(R.id.spiner_channel);
        // 通过控件的id获取对应的TextView(状态栏中的TextView),用于显示用户选择的是哪一个通道
        final TextView tvFeilv = (TextView) findViewById(R.id.tvJiaoyifeilv);
        final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);
        final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx);


        // The spinner is handed to the task because the task fills it from onPostExecute.
        ProgressBarAsyncTask ayncTask = new ProgressBarAsyncTask(spinner);
        ayncTask.execute(M_ID);

        //添加事件Spinner事件监听

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Setting a non-empty adapter normally fires this for position 0, so the first
            // channel's fees load and its id is saved without a tap.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {

                //加载所选通道的费率信息
                SpinnerChangeAsyncTask ayncTask = new SpinnerChangeAsyncTask(tvFeilv, tvJiesuanfee, tvJiesuansx);
                // The cast to Dict holds because the adapter is built only from Dict objects.
                ayncTask.execute(M_ID, ((Dict)spinner.getSelectedItem()).getId().toString());

                //注意，字父类向下转型为子类
                //保存数据，下个页面再用
                SharedPreferences sp = getSharedPreferences("channel", 0);
                SharedPreferences.Editor editor = sp.edit();
                // Rewritten on every selection, so the stored channel is the last one selected.
                editor.putString("C_ID", ((Dict)spinner.getSelectedItem()).getId().toString());
                editor.putString("C_Name", ((Dict)spinner.getSelectedItem()).getText());
                // commit saves synchronously, so a screen started afterwards reads the new
                // channel.
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    //初始化控件
    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_channel));

        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());   // 返回上一页
    }

    //返回上一页监听事件
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ChannelActivity.this.finish();
        }
    }

    //跳转扫码页面
    public void pay(View view) {
        // 上传位置信息
        final Map<String, String> param = new HashMap<String, String>();

        // The location report goes out with empty coordinates and address, and its reply is
        // ignored.
        param.put("act", "location");
        param.put("pd", "shanglian");
        param.put("username", username);
        param.put("op", "3");
        param.put("latitude", "");
        param.put("lontitude", "");
        param.put("addr", "");

        // Runs on a plain thread so the blocking request stays off the UI thread; PayActivity
        // starts at once without waiting for it.
        new Thread() {
            @Override
            public void run() {
                Common.submitPostData(param, "utf-8", "http://m.pay-service.example/mclient/info.aspx");
            }
        }.start();
        Intent intent = new Intent(ChannelActivity.this, PayActivity.class);
        startActivity(intent);
    }

    //跳转申请页面
    public void apply(View view) {
        // The settlement screen replaces this one, while pay leaves this screen on the back stack.
        Intent intent = new Intent(ChannelActivity.this,
                SettleActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Fetches the channel list for one M_ID and turns it into spinner entries.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        private Spinner spinner;

        public ProgressBarAsyncTask(Spinner sp) {
            this.spinner = sp;
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> param=new HashMap<String, String>();
            param.put("M_ID",params[0]);

            String response = Common.submitPostData(param,"utf-8", SERVICE_URL);
            return response;//返回第一个大的字符串信息
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            List<Dict> dicts=new ArrayList<Dict>();
            JSONArray jsonArray = null;
            // If the reply is not a JSON array, the spinner is left without an adapter, so no
            // selection fires and no fees load.
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            int length=jsonArray.length();

            for (int i=0;i<length;i++){
                String C_ID=null;
                String C_Name=null;
                try {
                    // Example: an element {"C_ID":"1002","C_Name":"..."} becomes a Dict with id
                    // 1002 and that name.
                    C_ID = jsonArray.optJSONObject(i).getString("C_ID").toString();
                    C_Name = jsonArray.optJSONObject(i).getString("C_Name").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Integer.parseInt needs C_ID to hold only digits; any other text throws
                // NumberFormatException here.
                dicts.add(new Dict(Integer.parseInt(C_ID), C_Name));

            }
            //  把数组源，放入Spinner适配器中
            ArrayAdapter<Dict> LTRadapter=new ArrayAdapter<Dict>
                    (ChannelActivity.this, android.R.layout.simple_spinner_item,dicts);
            // ArrayAdapter shows each Dict through its toString(), and the drop-down rows use a
            // single-choice layout.
            LTRadapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            spinner.setAdapter(LTRadapter);

        }

        @Override
        protected void onPreExecute() {

        }

    }

    /**
     * Loads one channel's fees into the three views passed to the constructor.
     */
    public class SpinnerChangeAsyncTask extends AsyncTask<String, Integer, String> {
        private TextView tvFeilv;
        private TextView tvJiesuanfee;
        private TextView tvJiesuansx;
        public SpinnerChangeAsyncTask(TextView tvFeilv, TextView tvJiesuanfee, TextView tvJiesuansx) {
            this.tvFeilv = tvFeilv;
            this.tvJiesuanfee = tvJiesuanfee;
            this.tvJiesuansx = tvJiesuansx;
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("C_ID", params[1]);


            String response = Common.submitPostData(param, "utf-8", SERVICE_URL1);
            return response;//返回第一个大的字符串信息
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String result) {
            // Closed before parsing, so a reply that fails to parse still dismisses the dialog.
            stopProgressDialog();

            String Feilv=null;
            String Jiesuanfee=null;
            String Jiesuansx=null;
            try {
                JSONObject jsonObject = new JSONObject(result);

                String data = jsonObject.getString("data");
                // The "data" field is itself a JSON string and is parsed a second time.
                JSONObject jsonObject1 = new JSONObject(data);

                Feilv = jsonObject1.getString("Feilv")+"元";
                Jiesuanfee = jsonObject1.getString("Jiesuanfee")+"元/笔";
                Jiesuansx = jsonObject1.getString("Jiesuansx")+"元/笔";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After a failed parse these are null and the views show empty text.
            tvFeilv.setText(Feilv);
            tvJiesuanfee.setText(Jiesuanfee);
            tvJiesuansx.setText(Jiesuansx);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. Overlapping selections share one
            // dialog: the second call reuses it, the first reply dismisses it, and the later reply
            // finds it null and does nothing.
            startProgressDialog();
        }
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
}
