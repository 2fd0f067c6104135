/*
 * Lets the user pick a payment channel: tapping one of four channel areas posts the stored M_ID to
 * getChannel on a background task, looks for one channel ID in the returned JSON array, records a
 * flag in the "CHA" preferences, then opens that channel's page or shows a toast. All four tasks
 * share the one progress dialog in `dialog`, shown by startdialog before a task starts and closed
 * by stopProgressDialog in its onPostExecute. The withdrawal button opens SettleActivity straight
 * away without any request.
 */
package com.zenrimex.zhangguanzhifu.code;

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

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.config;
import com.zenrimex.zhangguanzhifu.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 支付类型选择页类
public class Code extends Activity implements View.OnClickListener {
    // 网络请求地址（用户获取支持的支付类型）
    static final String SERVICE_URL = "http://" + config.domain
            + "/mclient/services.asmx/getChannel";

    /**
     * Header back button; its click finishes this activity.
     */
    private Button back;
    // 设置加载对话框
    private MyProgressDialog dialog = null;
    // 余额边上申请提现button
    private Button mShenQingMoney;
    // 各支付方式的点击区域
    private RelativeLayout relativeLayout;

    // 自己的ID
    private String M_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because setTitle and every findViewById below look up
        // views inside it.
        setContentView(R.layout.code);
        setTitle();
        // 获取shareperference里的自己的ID
        SharedPreferences user = getSharedPreferences("login",
                MODE_PRIVATE);
        // Falls back to an empty string when no login was saved, and the tasks then post that
        // empty M_ID.
        M_ID = user.getString("M_ID", "");
        back = (Button) findViewById(R.id.home_head_back);
        back.setOnClickListener(this);

        // 判断是微信、支付宝、百度、苏宁
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        relativeLayout.setOnClickListener(this);
        // The same field is overwritten for each area, so it ends up holding the last one; only
        // the listener registrations matter, since onClick tells the areas apart by view ID.
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_baidu);
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_suning);
        relativeLayout.setOnClickListener(this);
        // 申请提现按钮设置监听
        mShenQingMoney = (Button) findViewById(R.id.shen_qing_money);
        mShenQingMoney.setOnClickListener(this);
    }

    // 设置页面标题
    private void setTitle() {
        TextView titleTxtv = (TextView) findViewById(R.id.home_head_title);
        titleTxtv.setText(R.string.scan_pay);
    }

    // 页面点击事件
    @Override
    public void onClick(View v) {
        // The four channel cases follow one pattern: show the dialog, then run the task for that
        // channel with M_ID as its only parameter.
        switch (v.getId()) {
            // 返回按钮触发事件
            case R.id.home_head_back:
                finish();
                break;
            // 微信支付触发事件
            case R.id.rl_weixin:
                // The dialog goes up before the task runs and is closed in that task's
                // onPostExecute, on both the success and the toast path.
                startdialog();
                ProgressBarAsyncTask1 task = new ProgressBarAsyncTask1();
                task.execute(M_ID);
                break;
            // 百度支付触发事件
            case R.id.rl_baidu:
                startdialog();
                ProgressBarAsyncTask2 task2 = new ProgressBarAsyncTask2();
                task2.execute(M_ID);
                break;
            // 苏宁支付触发事件
            case R.id.rl_suning:
                startdialog();
                ProgressBarAsyncTask3 task3 = new ProgressBarAsyncTask3();
                task3.execute(M_ID);
                break;
            // 支付宝支付触发事件
            case R.id.rl_alipay:
                startdialog();
                ProgressBarAsyncTask task1 = new ProgressBarAsyncTask();
                task1.execute(M_ID);
                break;
            // 申请提现按钮触发事件
            case R.id.shen_qing_money:
                // Withdrawal needs no channel check, so SettleActivity opens with no extras and no
                // network call.
                Intent settleIntent = new Intent(Code.this, SettleActivity.class);
                startActivity(settleIntent);
                break;
            default:
                break;
        }
    }

    // 跳转到别的界面试调该方法
    private void toNextIntent(String c_ID, Context context, Class intentName) {
        // The chosen channel ID travels to the target page as the string extra "c_id".
        Bundle data = new Bundle();
        data.putString("c_id", c_ID);
        Intent intent = new Intent(context, intentName);
        intent.putExtras(data);
        startActivity(intent);
    }

    // 打开加载对话框
    public void startdialog() {
        // An existing dialog is reused; after two quick taps both tasks run, the first to finish
        // dismisses the dialog and clears the field, and the second one's stopProgressDialog then
        // does nothing.
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }

    // 关闭加载对话框
    private void stopProgressDialog() {
        // The null check lets repeated calls do no harm, and clearing the field makes the next
        // startdialog build a new dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //提交到后台的 苏宁支付方式开启时候的方法
    public class ProgressBarAsyncTask3 extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; only M_ID is posted, and the raw response text goes to
            // onPostExecute.
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("M_ID", params[0]);
            return Common.submitPostData(pairs, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            ArrayList<HashMap<String, Object>> mWaterList1 = new ArrayList<HashMap<String, Object>>();
            JSONArray mJSONArray = null;
            try {
                // If the response is not a JSON array, mJSONArray stays null, len becomes 0, the
                // loop is skipped and the toast path follows unless an earlier flag and c_id say
                // otherwise.
                mJSONArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int len = mJSONArray == null ? 0 : mJSONArray.length();// 拿到json的长度，一条数据就是一条长度
            String c_id = null;
            // Every element is checked, so if the channel ID appears more than once, c_id simply
            // ends as that same value.
            for (int index = 0; index < len; index++) {
                SharedPreferences suningPay = getSharedPreferences("CHA",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = suningPay.edit();
                JSONObject suningObject;
                try {
                    // If an element has no "C_ID", getString throws JSONException; that element is
                    // skipped and the loop goes on.
                    suningObject = mJSONArray.optJSONObject(index);
                    String C_ID = suningObject.getString("C_ID").toString();
                    if (C_ID.equals("1012")) {// 1012代表苏宁支付
                        // The flag is only ever set to true here, and commit writes it before the
                        // read below.
                        editor.putBoolean("suning", true);
                        editor.commit();
                        c_id = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // The flag is never cleared in this class, so it may still be true from an earlier
            // response; the c_id check is what requires the current response to list the channel.
            // For example, a response of [{"C_ID":"1010"}] on this tap leaves c_id null and gives
            // the toast.
            Boolean booleanValue = getSharedPreferences("CHA", MODE_PRIVATE)
                    .getBoolean("suning", false);
            // The dialog is closed before either navigation or the toast.
            stopProgressDialog();
            if (booleanValue && c_id != null) {
                // 苏宁易付宝通道已开通时调用该页面
                toNextIntent(c_id, Code.this, Suning.class);
            } else {
                Common.normalToast(Code.this, "苏宁易付宝支付通道未开通");
            }
        }
    }

    //提交到后台的 百度支付方式的方法
    public class ProgressBarAsyncTask2 extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("M_ID", params[0]);
            // Same request as the other tasks; only the ID and flag key checked in onPostExecute
            // differ.
            return Common.submitPostData(pairs, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            ArrayList<HashMap<String, Object>> mWaterList1 = new ArrayList<HashMap<String, Object>>();
            JSONArray mJSONArray = null;
            // Logs the raw response before it is parsed.
            Log.e("百度钱包支付==", result);
            try {
                mJSONArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();

            }

            int len = mJSONArray == null ? 0 : mJSONArray.length();// 拿到json的长度，一条数据就是一条长度
            String c_id = null;
            for (int index = 0; index < len; index++) {
                SharedPreferences suningPay = getSharedPreferences("CHA",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = suningPay.edit();
                JSONObject suningObject;
                try {
                    suningObject = mJSONArray.optJSONObject(index);
                    String C_ID = suningObject.getString("C_ID").toString();
                    // Sets the "baidu" flag and keeps the ID, which is passed on to Baidu below.
                    if (C_ID.equals("1011")) {// 1011代表百度支付
                        editor.putBoolean("baidu", true);
                        editor.commit();
                        c_id = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // As in the Suning task, a stale true flag alone does not open the page; c_id must
            // also be set by this response.
            Boolean booleanValue = getSharedPreferences("CHA", MODE_PRIVATE)
                    .getBoolean("baidu", false);
            stopProgressDialog();
            if (booleanValue && c_id != null) {
                // 百度钱包通道已开通时调用该页面
                toNextIntent(c_id, Code.this, Baidu.class);
            } else {
                Common.normalToast(Code.this, "百度钱包支付通道未开通");
            }
        }
    }

    //提交到后台的 微信支付方式的方法
    public class ProgressBarAsyncTask1 extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("M_ID", params[0]);
            // Same getChannel request; the WeChat case differs only in the ID it looks for and the
            // "wechat" key.
            return Common.submitPostData(pairs, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            ArrayList<HashMap<String, Object>> mWaterList1 = new ArrayList<HashMap<String, Object>>();
            JSONArray mJSONArray = null;
            // Logs the raw response at verbose level before parsing.
            Log.v("result=", result);
            try {
                mJSONArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int len = mJSONArray == null ? 0 : mJSONArray.length();// 拿到json的长度，一条数据就是一条长度
            String c_id = null;
            for (int index = 0; index < len; index++) {
                SharedPreferences weChatPay = getSharedPreferences("CHA",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = weChatPay.edit();
                JSONObject suningObject;
                try {
                    suningObject = mJSONArray.optJSONObject(index);
                    String C_ID = suningObject.getString("C_ID").toString();
                    // A match sets the "wechat" flag and keeps the ID for WeChat.
                    if (C_ID.equals("1009")) {// 1009代表微信支付
                        editor.putBoolean("wechat", true);
                        editor.commit();
                        c_id = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Both the stored flag and a non-null c_id from this response are needed to open
            // WeChat.
            Boolean booleanValue = getSharedPreferences("CHA", MODE_PRIVATE)
                    .getBoolean("wechat", false);
            stopProgressDialog();
            if (booleanValue && c_id != null) {
                // 微信支付通道已开通时调用该页面
                toNextIntent(c_id, Code.this, WeChat.class);
            } else {
                Common.normalToast(Code.this, "微信支付通道未开通");
            }
        }
    }


    //提交到后台的 支付宝支付方式的方法
    public class ProgressBarAsyncTask extends
            AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("M_ID", params[0]);
            // Same getChannel request as the other three tasks.
            return Common.submitPostData(pairs, "utf-8", SERVICE_URL);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            ArrayList<HashMap<String, Object>> mWaterList1 = new ArrayList<HashMap<String, Object>>();
            JSONArray mJSONArray = null;
            try {
                mJSONArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int len = mJSONArray == null ? 0 : mJSONArray.length();// 拿到json的长度，一条数据就是一条长度
            String c_id = null;
            for (int index = 0; index < len; index++) {
                SharedPreferences alipay = getSharedPreferences("CHA",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = alipay.edit();
                JSONObject suningObject;
                try {
                    suningObject = mJSONArray.optJSONObject(index);
                    String C_ID = suningObject.getString("C_ID").toString();

                    // A match sets the "alipay" flag and keeps the ID that is passed on to Alipay.
                    if (C_ID.equals("1010")) {// 1010代表支付宝支付
                        editor.putBoolean("alipay", true);
                        editor.commit();
                        c_id = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Alipay opens only when the flag is true and this response supplied c_id; otherwise
            // the toast is shown.
            Boolean booleanValue = getSharedPreferences("CHA", MODE_PRIVATE)
                    .getBoolean("alipay", false);
            stopProgressDialog();
            if (booleanValue && c_id != null) {
                // 支付宝通道已开通时调用该页面
                toNextIntent(c_id, Code.this, Alipay.class);
            } else {
                Common.normalToast(Code.this, "支付宝通道尚未开通");
            }
        }
    }
}
