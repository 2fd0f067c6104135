/*
 * Lets a logged-in merchant pick one of four scan-pay channels, and opens that channel's screen
 * only when the server reports it as enabled. Each channel tile shows the shared progress dialog
 * and runs its own AsyncTask with the M_ID read from the "login" preferences. The task posts M_ID
 * to getChannel, then on the UI thread scans the returned JSON array for one C_ID and records a
 * flag in the "CHA" preferences. It then dismisses the dialog and either passes the C_ID to the
 * channel activity through toNextIntent or shows a not-open toast. The four tasks differ only in
 * the C_ID, the flag key, the target class and the message.
 */
package com.zenrimex.yixinkuaifu.code;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.config;
import com.zenrimex.yixinkuaifu.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Code extends Activity implements View.OnClickListener {
    /**
     * Single endpoint shared by all four channel tasks; each posts only the M_ID form field to it,
     * and onPostExecute expects the reply to be a JSON array of objects carrying C_ID.
     */
    static final String SERVICE_URL = "http://" + config.domain
            + "/mclient/services.asmx/getChannel";
    /**
     * Merchant id read once in onCreate; when nothing is stored under "login" it is an empty
     * string, and that empty value is still sent to the server as is.
     */
    private String M_ID;
    private Button back;
    private RelativeLayout relativeLayout;
    private Button mShenQingMoney;
    /**
     * Shared loading dialog; null means none exists, and stopProgressDialog resets it to null so
     * the next startdialog builds a fresh one.
     */
    private MyProgressDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code);
        setTitle();
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // Written elsewhere under the "login" preferences; this screen only reads it.
        M_ID = sharedPreferences.getString("M_ID", "");
        back = (Button) this.findViewById(R.id.home_head_back);
        back.setOnClickListener(this);
        //从布局文件中找到控件
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        //给控件设置监听
        relativeLayout.setOnClickListener(this);
        // The same field is reassigned for each tile, so after onCreate it refers only to the last
        // view found; the listeners stay attached to all four views.
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        //给控件设置监听
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_baidu);
        //给控件设置监听
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_suning);
        //给控件设置监听
        relativeLayout.setOnClickListener(this);
        mShenQingMoney = (Button) findViewById(R.id.shen_qing_money);
        mShenQingMoney.setOnClickListener(this);

    }

    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.home_head_title);
        textView.setText(R.string.scan_pay);
    }

    @Override
    public void onClick(View v) {
        // Each channel tile shows the dialog before starting its task, because the task's
        // onPostExecute is what dismisses it. A new task object is created per click, since an
        // AsyncTask instance can be executed only once.
        switch (v.getId()) {
            case R.id.home_head_back:
                finish();
                break;
            case R.id.rl_weixin:
                startdialog();
                ProgressBarAsyncTask1 progressBarAsyncTask1 = new ProgressBarAsyncTask1();
                progressBarAsyncTask1.execute(M_ID);
                break;
            case R.id.rl_baidu:
                startdialog();
                ProgressBarAsyncTask2 progressBarAsyncTask2 = new ProgressBarAsyncTask2();
                progressBarAsyncTask2.execute(M_ID);
                break;
            case R.id.rl_suning:
                startdialog();
                ProgressBarAsyncTask3 progressBarAsyncTask3 = new ProgressBarAsyncTask3();
                progressBarAsyncTask3.execute(M_ID);
                break;
            case R.id.rl_alipay:
                startdialog();
                ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
                progressBarAsyncTask.execute(M_ID);
                break;
            // The settle button opens SettleActivity directly, with no network check and no
            // extras.
            case R.id.shen_qing_money:
                startActivity(new Intent(this, SettleActivity.class));
                break;
            default:

                break;
        }
    }

    // 传参跳转到下一个页面
    private void toNextIntent(String cID, Context context, Class act) {
        // Puts the channel id under key c_id so the target activity can read it from its extras;
        // context and act decide which screen opens.
        Bundle b = new Bundle();
        b.putString("c_id", cID);
        Intent intent = new Intent(context, act);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * 开始加载进度条
     */
    public void startdialog() {
        // Reuses the existing dialog when one is already present, so repeated clicks call show
        // again on the same instance instead of stacking dialogs.
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }

    /**
     * 停止进度条加载
     */
    private void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }



    /**
     * 支付宝返回的通道数据
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; params[0] is the M_ID passed to execute, and the raw reply
            // text goes unchanged to onPostExecute.
            Map<String, String> data = new HashMap<String, String>();
            data.put("M_ID", params[0]);
            String json = null;
            json = Common.submitPostData(data, "utf-8", SERVICE_URL);
            return json;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            //解析json字符串
            JSONArray jsonArray = null;
            // A reply that does not parse as a JSON array is only logged; jsonArray stays null,
            // the length below becomes 0, the loop is skipped and the not-open toast follows.
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int length = jsonArray != null ? jsonArray.length() : 0;
            String cIdS = null;
            // Scans every entry; only a C_ID of exactly 1010 counts. On a match the alipay flag is
            // committed to the CHA preferences and the id is kept for the next screen. Example:
            // [{"C_ID":"1009"},{"C_ID":"1010"}] ends with cIdS set to 1010.
            for (int i = 0; i < length; i++) {
                SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor cha_edit = cha.edit();
                try {
                    JSONObject temp = jsonArray.optJSONObject(i);
                    String c_ID = temp.getString("C_ID").toString();
                    if (c_ID.equals("1010")) {
                        cha_edit.putBoolean("alipay", true);
                        cha_edit.commit();
                        cIdS = c_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The flag is read back from storage, and a true value saved by an earlier run stays
            // set, so the branch below also needs cIdS, which only a match in this reply can fill.
            SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
            Boolean alipay = cha.getBoolean("alipay", false);
            // Dismissed before either branch, so the dialog is gone whether navigation or the
            // toast follows.
            stopProgressDialog();
            if (alipay && cIdS != null){
                toNextIntent(cIdS,Code.this,Alipay.class);
            }else {
                Common.normalToast(Code.this,"支付宝通道尚未开通");
            }
        }
    }

    /**
     * 微信返回的通道数据
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("M_ID", params[0]);
            String json = null;
            json = Common.submitPostData(data, "utf-8", SERVICE_URL);
            return json;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Same flow as the Alipay task, but matching a different C_ID, flag and target activity.
         */
        @Override
        protected void onPostExecute(String result) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Log.v("result=", result);
            //解析json字符串
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int length = jsonArray != null ? jsonArray.length() : 0;
            String cIdS = null;
            for (int i = 0; i < length; i++) {
                SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor cha_edit = cha.edit();
                try {
                    JSONObject temp = jsonArray.optJSONObject(i);
                    String c_ID = temp.getString("C_ID").toString();
                    // Only C_ID 1009 enables this channel; it sets the wechat flag, and any other
                    // ids in the array are ignored.
                    if (c_ID.equals("1009")) {
                        cha_edit.putBoolean("wechat", true);
                        cha_edit.commit();
                        cIdS = c_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
            Boolean wechat = cha.getBoolean("wechat", false);
            stopProgressDialog();
            // Opens WeChat with 1009 only when this reply contained it; otherwise the toast says
            // the channel is not open.
            if (wechat && cIdS != null){
                toNextIntent(cIdS,Code.this,WeChat.class);
            }else {
                Common.normalToast(Code.this,"微信支付通道未开通");
            }
        }
    }

    /**
     * 百度钱包返回的通道数据
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("M_ID", params[0]);
            String json = Common.submitPostData(data, "utf-8", SERVICE_URL);
            return json;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Same parsing steps as the other tasks, applied to this channel's C_ID.
         */
        @Override
        protected void onPostExecute(String result) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Log.e("百度钱包支付==", result);
            //解析json字符串
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int length = jsonArray != null ? jsonArray.length() : 0;
            String cIdS = null;
            for (int i = 0; i < length; i++) {
                SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor cha_edit = cha.edit();
                try {
                    JSONObject temp = jsonArray.optJSONObject(i);
                    String c_ID = temp.getString("C_ID").toString();
                    // Only C_ID 1011 counts here; it commits the baidu flag and keeps the id for
                    // Baidu.
                    if (c_ID.equals("1011")) {
                        cha_edit.putBoolean("baidu", true);
                        cha_edit.commit();
                        cIdS = c_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
            Boolean baidu = cha.getBoolean("baidu", false);
            stopProgressDialog();
            // Both the stored flag and a match in this reply are required before Baidu opens.
            if (baidu && cIdS != null){
                toNextIntent(cIdS,Code.this,Baidu.class);
            }else{
                Common.normalToast(Code.this,"百度钱包支付通道未开通");
            }
        }
    }

    /**
     * 苏宁易付宝返回的通道数据
     */
    public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("M_ID", params[0]);
            String json = null;
            json = Common.submitPostData(data, "utf-8", SERVICE_URL);
            return json;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Same scan as the other tasks, for this channel's C_ID.
         */
        @Override
        protected void onPostExecute(String result) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            //解析json字符串
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int length = jsonArray != null ? jsonArray.length() : 0;
            String cIdS = null;
            for (int i = 0; i < length; i++) {
                SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor cha_edit = cha.edit();
                try {
                    JSONObject temp = jsonArray.optJSONObject(i);
                    String c_ID = temp.getString("C_ID").toString();
                    // Only C_ID 1012 counts here; it commits the suning flag, and Suning later
                    // receives that id through toNextIntent.
                    if (c_ID.equals("1012")) {
                        cha_edit.putBoolean("suning", true);
                        cha_edit.commit();
                        cIdS = c_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences cha = getSharedPreferences("CHA", MODE_PRIVATE);
            Boolean suning = cha.getBoolean("suning", false);
            stopProgressDialog();
            // With no match in this reply the toast is shown, even if the suning flag was stored
            // by an earlier run.
            if (suning && cIdS != null){
                toNextIntent(cIdS,Code.this,Suning.class);
            }else {
                Common.normalToast(Code.this,"苏宁易付宝支付通道未开通");
            }
        }
    }

}
