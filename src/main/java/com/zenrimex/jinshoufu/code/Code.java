/*
 * Shows the scan-to-pay entry screen, with four payment-channel rows, a back button and a
 * settlement button. Tapping a channel row shows a loading dialog and starts an AsyncTask. The
 * task posts the merchant ID from the "login" preferences to the getChannel service. On the UI
 * thread it parses the JSON array, looks for one specific C_ID, records a boolean in the "CHA"
 * preferences and dismisses the dialog. It then either opens the matching channel activity with
 * that ID under "c_id" or shows a toast. The four task classes differ only in the C_ID literal,
 * preference key, target activity and toast text.
 */
package com.zenrimex.jinshoufu.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;
import com.zenrimex.jinshoufu.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 二维码入口界面
 */
public class Code extends Activity implements View.OnClickListener{
    /**
     * Endpoint shared by all four channel tasks; the host comes from config.domain and each
     * request carries only the M_ID form field.
     */
    static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getChannel";
    private RelativeLayout relativeLayout;
    private Button back;
    /**
     * Loaded once in onCreate; it is an empty string when nothing is stored under "login", and
     * that empty value is still sent to the service.
     */
    private String M_ID;
    /**
     * One dialog is shared by every channel tap; startdialog creates it lazily and
     * stopProgressDialog dismisses and clears it.
     */
    private MyProgressDialog dialog = null;
    private Button mShenQingMoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code);
        setTitle();
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        M_ID = sp.getString("M_ID","");
        back = (Button) findViewById(R.id.home_head_back);
        back.setOnClickListener(this);
        //支付宝
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        // The same field is reassigned for each row because only the listener registration
        // matters; after onCreate it refers to the rl_suning row.
        relativeLayout.setOnClickListener(this);
        //微信
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        relativeLayout.setOnClickListener(this);
        //百付宝
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_baidu);
        relativeLayout.setOnClickListener(this);
        //苏宁易付宝
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_suning);
        relativeLayout.setOnClickListener(this);
        //申请资金
        mShenQingMoney = (Button) findViewById(R.id.shen_qing_money);
        mShenQingMoney.setOnClickListener(this);
    }
    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.scan_pay);
    }
    @Override
    public void onClick(View v) {
        // Each channel case builds a new task instance because an AsyncTask object can be executed
        // only once.
        switch (v.getId()) {
            case R.id.home_head_back:
                finish();
                break;
            case R.id.rl_weixin:
                // The dialog is shown before the task starts so it stays visible during the
                // network call; the task's onPostExecute closes it on every path.
                startdialog();
                ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
                asyncTask1.execute(M_ID);
                break;
            case R.id.rl_baidu:
                startdialog();
                ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
                asyncTask2.execute(M_ID);
                break;
            case R.id.rl_suning:
                startdialog();
                ProgressBarAsyncTask3 asyncTask3 = new ProgressBarAsyncTask3();
                asyncTask3.execute(M_ID);
                break;
            case R.id.rl_alipay:
                startdialog();
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                asyncTask.execute(M_ID);
                break;
            case R.id.shen_qing_money:
                //申请资金
                startActivity(new Intent(Code.this, SettleActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the channel ID in a Bundle under "c_id" and starts Clz; context is used only to build
     * the Intent, while startActivity runs on this activity.
     */
    private void toNextIntent(String c_ID, Context context, Class Clz) {
        Bundle bundle = new Bundle();
        bundle.putString("c_id", c_ID);
        Intent intent = new Intent(context, Clz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Reuses an existing dialog, so several taps before a response show the same dialog instead of
     * stacking new ones.
     */
    public void startdialog() {
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }
    /**
     * Clearing the field after dismissal makes the next startdialog build a new dialog; when no
     * dialog exists the call does nothing.
     */
    private void stopProgressDialog(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * 支付宝
     */
    public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        /**
         * Runs on the background thread and hands the raw response text unchanged to
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("M_ID", params[0]);
            result = Common.submitPostData(map, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            new ArrayList<HashMap<String,Object>>();
            JSONArray jsonArray = null;
            // A body that is not a JSON array leaves jsonArray null, which the next line turns
            // into zero iterations and therefore the not-open toast.
            try {
                jsonArray = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int len = jsonArray != null ? jsonArray.length() : 0;
            String c_Id = null;
            // Scans every entry; if the wanted ID appears more than once, c_Id keeps the last
            // match, and each match commits alipay=true to "CHA".
            for(int i = 0; i < len; i++){
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                try {
                    // getString converts a numeric C_ID to text, so both "1010" and 1010 in the
                    // JSON match the comparison below.
                    final String id = jsonArray.optJSONObject(i).getString("C_ID").toString();
                    if(id.equals("1010")){
                        ed.putBoolean("alipay",true);
                        ed.commit();
                        c_Id = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The stored flag is never reset to false here, so c_Id != null is what ties the
            // decision to the current response.
            Boolean zhi = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("alipay",false);
            // The dialog is dismissed before either navigation or the toast, so both outcomes
            // close it.
            stopProgressDialog();
            // Example: [{"C_ID":"1009"},{"C_ID":"1010"}] matches the second entry, sets c_Id to
            // "1010" and opens Alipay with c_id "1010"; an empty array or invalid JSON leaves c_Id
            // null and shows the toast.
            if(zhi && c_Id != null){
                toNextIntent(c_Id, Code.this, Alipay.class);
            } else {
                Common.normalToast(Code.this, "支付宝通道尚未开通");
            }
        }
    }
    /**
     * 微信
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("M_ID", params[0]);
            result = Common.submitPostData(map, "utf-8", SERVICE_URL);
            return result;
        }

        /**
         * Same flow as the alipay task, but it matches "1009", stores the "wechat" key and opens
         * WeChat.
         */
        @Override
        protected void onPostExecute(String s) {
            new ArrayList<HashMap<String,Object>>();
            JSONArray jsonArray = null;
            // Logs the raw response at verbose level before parsing.
            Log.v("result=",s);
            try {
                jsonArray = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int len = jsonArray != null ? jsonArray.length() : 0;
            String c_Id = null;
            for(int i = 0; i < len; i++){
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                try {
                    final String id = jsonArray.optJSONObject(i).getString("C_ID").toString();
                    if(id.equals("1009")){
                        ed.putBoolean("wechat",true);
                        ed.commit();
                        c_Id = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Boolean zhi = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("wechat",false);
            stopProgressDialog();
            // Both the stored flag and a match in this response are required before WeChat opens.
            if(zhi && c_Id != null){
                toNextIntent(c_Id, Code.this, WeChat.class);
            } else {
                Common.normalToast(Code.this, "微信支付通道未开通");
            }
        }
    }
    /**
     * 百付宝
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("M_ID", params[0]);
            result = Common.submitPostData(map, "utf-8", SERVICE_URL);
            return result;
        }

        /**
         * Same flow as the alipay task, but it matches "1011", stores the "baidu" key and opens
         * Baidu.
         */
        @Override
        protected void onPostExecute(String s) {
            new ArrayList<HashMap<String,Object>>();
            JSONArray jsonArray = null;
            // Logs the raw response at error level before parsing.
            Log.e("百度钱包支付==", s);
            try {
                jsonArray = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int len = jsonArray != null ? jsonArray.length() : 0;
            String c_Id = null;
            for(int i = 0; i < len; i++){
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                try {
                    final String id = jsonArray.optJSONObject(i).getString("C_ID").toString();
                    if(id.equals("1011")){
                        ed.putBoolean("baidu",true);
                        ed.commit();
                        c_Id = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Boolean zhi = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("baidu",false);
            stopProgressDialog();
            // Opens Baidu with c_id set to the matched "1011"; otherwise the not-open toast is
            // shown.
            if(zhi && c_Id != null){
                toNextIntent(c_Id, Code.this, Baidu.class);
            } else {
                Common.normalToast(Code.this, "百度钱包支付通道未开通");
            }
        }
    }
    /**
     * 苏宁易付宝
     */
    public class ProgressBarAsyncTask3 extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Map<String, String> map = new HashMap<String, String>();
            map.put("M_ID", params[0]);
            result = Common.submitPostData(map, "utf-8", SERVICE_URL);
            return result;
        }

        /**
         * Same flow as the alipay task, but it matches "1012", stores the "suning" key and opens
         * Suning.
         */
        @Override
        protected void onPostExecute(String s) {
            new ArrayList<HashMap<String,Object>>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int len = jsonArray != null ? jsonArray.length() : 0;
            String c_Id = null;
            for(int i = 0; i < len; i++){
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                try {
                    final String id = jsonArray.optJSONObject(i).getString("C_ID").toString();
                    if(id.equals("1012")){
                        ed.putBoolean("suning",true);
                        ed.commit();
                        c_Id = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Boolean zhi = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("suning",false);
            stopProgressDialog();
            // Opens Suning with c_id set to the matched "1012"; otherwise the not-open toast is
            // shown.
            if(zhi && c_Id != null){
                toNextIntent(c_Id, Code.this, Suning.class);
            } else {
                Common.normalToast(Code.this, "苏宁易付宝支付通道未开通");
            }
        }
    }


}
