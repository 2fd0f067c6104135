/*
 * Shows the payment-channel screen: a back button, four channel rows and a settlement button.
 * Tapping a channel row shows the shared progress dialog and starts one of four AsyncTask
 * subclasses. Each task posts the saved M_ID to the getChannel service and, back on the UI thread,
 * scans the returned JSON array for one fixed C_ID. The match result is written as a boolean into
 * the "CHA" preferences file and read back. That flag decides between opening the matching
 * activity with the id in a "c_id" extra or showing a toast. The myProgressDialog field is shared
 * by startdialog, stopProgressDialog and all four tasks.
 */
package com.zenrimex.lezhikuaifu.code;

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

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.config;
import com.zenrimex.lezhikuaifu.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码首页
 */
public class Code extends Activity implements View.OnClickListener {
    /**
     * Built once when the class loads from config.domain; all four tasks post to this same
     * endpoint and differ only in the C_ID they look for and the preference key they set.
     */
    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/getChannel";
    private Button back,mShenQingMoney;
    private RelativeLayout relativeLayout;
    /**
     * Read once in onCreate and then passed to every task; a login saved later is not seen until
     * this activity is created again.
     */
    private String M_ID;
    // 进度对话框
    private MyProgressDialog myProgressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code);
        setTitle();
        // 登录账号
        SharedPreferences isLogin = getSharedPreferences("login",MODE_PRIVATE);
        // Falls back to "" when no login has been stored, and that empty value is still posted by
        // the tasks.
        M_ID = isLogin.getString("M_ID","");

        back = (Button) findViewById(R.id.home_head_back);
        back.setOnClickListener(this);

        // One field is reused for all four rows because only the listener registration matters;
        // after these lines it refers to the last row looked up.
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_baidu);
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_suning);
        relativeLayout.setOnClickListener(this);

        // 我要提现
        mShenQingMoney=(Button)findViewById(R.id.shen_qing_money);
        mShenQingMoney.setOnClickListener(this);



    }
    // 设置标题
    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.scan_pay);
    }
    @Override
    public void onClick(View v) { // 单击事件
        // Each channel case opens the dialog before starting its task, and that task's
        // onPostExecute is what dismisses it.
        switch (v.getId()) {
            case R.id.home_head_back: // 返回
                finish();
                break;
            case R.id.rl_alipay: // 支付宝
                //  跳转支付宝二维码
                startdialog();
                // A fresh task object is created on every click, since an AsyncTask instance can
                // be executed only once.
                ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
                // 执行线程
                asyncTask.execute(M_ID);

                break;
            case R.id.rl_weixin: // 微信
                // 跳转微信二维码
                startdialog();
                ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1();
                asyncTask1.execute(M_ID);
                break;
            case R.id.rl_baidu: // 百度
                // 跳转百度二维码
                startdialog();
                ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
                asyncTask2.execute(M_ID);
                break;
            case R.id.rl_suning: // 苏宁易付
                // 跳转苏宁二维码
                startdialog();
                ProgressBarAsyncTask3 asyncTask3 = new ProgressBarAsyncTask3();
                asyncTask3.execute(M_ID);
                break;
            case R.id.shen_qing_money: // 申请结算
                // Settlement needs no channel lookup, so it opens SettleActivity directly without
                // the dialog.
                startActivity(new Intent(this, SettleActivity.class));
                break;
            default:
                break;
        }
    }
    // 携带当前选中通道 编号跳转
    private void toNextIntent(String id,Context context,Class cls){
        Bundle bundle = new Bundle();
        bundle.putString("c_id",id);
        Intent intent = new Intent(context,cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Channel check for the row handled by the Alipay screen. It posts M_ID, then looks for an
     * element whose C_ID equals "1010" and stores the result under the "alipay" key. onPreExecute
     * and onProgressUpdate are empty, and publishProgress is not called.
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread. params[0] is the M_ID given to execute, and the raw response
            // text from Common.submitPostData is returned unchanged to onPostExecute.
            Map<String,String> dataMap = new HashMap<String, String>();
            dataMap.put("M_ID", params[0]);
            String result = Common.submitPostData(dataMap,"utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) { //这里的progress值是对应上面的参数progress
        }
        @Override
        protected void onPostExecute(String data) {
            List<String> idList = new ArrayList<>();
            JSONArray array = null;
            try {
                // The response must be a JSON array at its top level. Anything else, including a
                // null result, lands in the catch, which closes the dialog and returns without a
                // toast.
                array = new JSONArray(data);
            } catch (Exception e) {
                e.printStackTrace();
                stopProgressDialog();
                return;
            }
            String cID = null;
            int length = array.length();
            // The flag is cleared before the scan, so a true value saved by an earlier run does
            // not survive when the channel is no longer in the response.
            getSharedPreferences("CHA",MODE_PRIVATE).edit().putBoolean("alipay",false).commit();
            // An element without a C_ID makes getString throw JSONException; the exception is
            // logged and the loop moves on to the next element.
            for(int i=0;i<length;i++){
                SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
                SharedPreferences.Editor editor = alipay.edit();
                try {
                    JSONObject object = array.optJSONObject(i);
                    String id = object.getString("C_ID").toString();
                    String tradeWay = "1010";
                    // For example, with [{"C_ID":"1009"},{"C_ID":"1010"}], the first element is
                    // skipped and the second sets the flag to true and cID to "1010". A repeated
                    // match only writes the same values again.
                    if(id.equals(tradeWay)){
                        editor.putBoolean("alipay",true);
                        editor.commit();
                        cID = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The flag is read back from preferences, not kept in a local variable. commit()
            // writes synchronously, so a true written inside the loop is already visible here.
            SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
            Boolean flag = alipay.getBoolean("alipay",false);
            // The dialog is closed before either branch, so it is gone whether the code navigates
            // or toasts.
            stopProgressDialog();
            // A true flag means an element matched in this run, so cID holds that id and is passed
            // on as the "c_id" extra.
            if(flag){
                //  跳转支付宝二维码
                toNextIntent(cID,Code.this,Alipay.class);
            }else{
                Common.normalToast(Code.this,"支付宝通道尚未开通");
            }
        }
    }
    // 微信
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {

            Map<String,String> dataMap = new HashMap<String, String>();
            dataMap.put("M_ID", params[0]);
            String result = Common.submitPostData(dataMap,"utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) { //这里的progress值是对应上面的参数progress
        }
        @Override
        protected void onPostExecute(String data) {
            List<String> idList = new ArrayList<>();
            JSONArray array = null;
            // Logs the raw response at verbose level under the tag "result=" before parsing.
            Log.v("result=", data);
            try {
                array = new JSONArray(data);
            } catch (Exception e) {
                e.printStackTrace();
                stopProgressDialog();
                return;
            }

            String cID = null;
            int length = array.length();
            // Resets "wechat" before the scan, so only a match in this response can turn it back
            // on.
            getSharedPreferences("CHA",MODE_PRIVATE).edit().putBoolean("wechat",false).commit();
            for(int i=0;i<length;i++){
                SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
                SharedPreferences.Editor editor = alipay.edit();
                try {
                    JSONObject object = array.optJSONObject(i);
                    String id = object.getString("C_ID").toString();
                    // The only value besides the preference key that separates this task's scan
                    // from the other three.
                    String tradeWay = "1009";
                    if(id.equals(tradeWay)){
                        editor.putBoolean("wechat",true);
                        editor.commit();
                        cID = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
            Boolean flag = alipay.getBoolean("wechat",false);
            stopProgressDialog();
            if(flag){
                //  跳转微信二维码
                toNextIntent(cID,Code.this,WeChat.class);
            }else{
                Common.normalToast(Code.this,"微信支付通道未开通");
            }
        }
    }
    // 百度
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {

            Map<String,String> dataMap = new HashMap<String, String>();
            dataMap.put("M_ID", params[0]);
            String result = Common.submitPostData(dataMap,"utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) { //这里的progress值是对应上面的参数progress
        }
        @Override
        protected void onPostExecute(String data) {
            List<String> idList = new ArrayList<>();
            JSONArray array = null;
            Log.e("百度钱包支付==",data);
            try {
                array = new JSONArray(data);
            } catch (Exception e) {
                e.printStackTrace();
                stopProgressDialog();
                return;
            }

            String cID = null;
            int length = array.length();
            // Clears "baidu" first; an empty array or a response with no match leaves it false and
            // leads to the toast.
            getSharedPreferences("CHA",MODE_PRIVATE).edit().putBoolean("baidu",false).commit();
            for(int i=0;i<length;i++){
                SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
                SharedPreferences.Editor editor = alipay.edit();
                try {
                    JSONObject object = array.optJSONObject(i);
                    String id = object.getString("C_ID").toString();
                    // Only an exact string match counts; a numeric 1011 in the JSON is read back
                    // by getString as the text "1011" and still matches.
                    String tradeWay = "1011";
                    if(id.equals(tradeWay)){
                        editor.putBoolean("baidu",true);
                        editor.commit();
                        cID = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
            Boolean flag = alipay.getBoolean("baidu",false);
            stopProgressDialog();
            if(flag){
                //  跳转百度二维码
                toNextIntent(cID,Code.this,Baidu.class);
            }else{
                Common.normalToast(Code.this,"百度钱包支付通道未开通");
            }
        }
    }
    // 苏宁易付
    public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> dataMap = new HashMap<String, String>();
            dataMap.put("M_ID", params[0]);
            String result = Common.submitPostData(dataMap,"utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) { //这里的progress值是对应上面的参数progress
        }
        @Override
        protected void onPostExecute(String data) {
            List<String> idList = new ArrayList<>();
            JSONArray array = null;
            try {
                array = new JSONArray(data);
            } catch (Exception e) {
                e.printStackTrace();
                stopProgressDialog();
                return;
            }

            String cID = null;
            int length = array.length();
            // Clears "suning" before the loop, for the same reason as in the other three tasks.
            getSharedPreferences("CHA",MODE_PRIVATE).edit().putBoolean("suning",false).commit();
            for(int i=0;i<length;i++){
                SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
                SharedPreferences.Editor editor = alipay.edit();
                try {
                    JSONObject object = array.optJSONObject(i);
                    String id = object.getString("C_ID").toString();
                    String tradeWay = "1012";
                    if(id.equals(tradeWay)){
                        editor.putBoolean("suning",true);
                        editor.commit();
                        cID = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences alipay = getSharedPreferences("CHA",MODE_PRIVATE);
            Boolean flag = alipay.getBoolean("suning",false);
            stopProgressDialog();
            if(flag){
                //  跳转苏宁二维码
                toNextIntent(cID,Code.this,Suning.class);
            }else{
                Common.normalToast(Code.this,"苏宁易付宝支付通道未开通");
            }
        }
    }

    /**
     * Does nothing when no dialog exists. It sets the field to null so the next startdialog call
     * builds a new dialog rather than reusing a dismissed one.
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }
    // 显示进度条
    public void startdialog() {
        if (myProgressDialog == null) {
            // 初始化进度条
            myProgressDialog = MyProgressDialog
                    .createDialog(this);
            myProgressDialog.setMessage("正在加载中...");
        }
        myProgressDialog.show();
    }

}
