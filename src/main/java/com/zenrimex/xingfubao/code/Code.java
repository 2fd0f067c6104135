/*
 * Lets a merchant choose one of four payment channels, and opens that channel's page only when the
 * server says the channel is enabled. Each channel row starts its own AsyncTask. The task posts
 * the stored M_ID to the getChannel service and scans the returned JSON array for one fixed C_ID.
 * On a match it sets a flag in the "CHA" preferences and starts the matching activity with that
 * C_ID; otherwise it shows a toast. The four tasks differ only in the C_ID, flag key, target class
 * and message, and all of them share one progress dialog field.
 */
package com.zenrimex.xingfubao.code;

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

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;
import com.zenrimex.xingfubao.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Code extends Activity implements View.OnClickListener {
    /**
     * Created lazily by startdialog and set back to null by stopProgressDialog, so a dismissed
     * dialog is not shown again and the next request builds a new one.
     */
    private MyProgressDialog dialog = null;
    /**
     * One endpoint serves all four channel checks; the tasks post the same request and differ only
     * in how they read the answer.
     */
    final static String SERVICE_URL = "http://" + config.domain
            + "/mclient/services.asmx/getChannel";
    /**
     * Merchant id read once in onCreate from the "login" preferences; it is an empty string when
     * nothing is stored, and that empty value is still sent to the server.
     */
    private String M_ID;
    private Button mShenQingMoney;
    /**
     * Reassigned to each of the four channel rows in turn; each row keeps the listener set on it,
     * so onClick never needs this field.
     */
    private RelativeLayout relativeLayout;

    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code);
        setTitle();
        SharedPreferences sharedPreferences = getSharedPreferences("login",
                Activity.MODE_PRIVATE);
        M_ID = sharedPreferences.getString("M_ID", "");

        back = (Button) findViewById(R.id.home_head_back);
        back.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_alipay);

        // Every clickable view routes to this activity's onClick, which dispatches on the view id.
        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_weixin);

        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_baidu);

        relativeLayout.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_suning);

        relativeLayout.setOnClickListener(this);

        mShenQingMoney = (Button) findViewById(R.id.shen_qing_money);
        mShenQingMoney.setOnClickListener(this);

    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.home_head_title);
        title.setText(R.string.scan_pay);
    }

    @Override
    public void onClick(View v) {
        // Each channel case shows the dialog before starting a fresh task object, because an
        // AsyncTask instance can be executed only once.
        switch (v.getId()) {
        case R.id.home_head_back:
            finish();
            break;
        case R.id.rl_weixin:
            // 向服务器发促,询问是否开通了微信支付.开通的话就跳转
            startdialog();
            ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1();
            task1.execute(M_ID);
            break;
        case R.id.rl_baidu:
            // 向服务器发促,询问是否开通了百度支付.开通的话就跳转
            startdialog();
            ProgressBarAsyncTask2 task2 = new ProgressBarAsyncTask2();
            task2.execute(M_ID);
            break;
        case R.id.rl_suning:
            // 向服务器发促,询问是否开通了苏宁易付宝支付.开通的话就跳转
            startdialog();
            ProgressBarAsyncTask3 task3 = new ProgressBarAsyncTask3();
            task3.execute(M_ID);
            break;
        case R.id.rl_alipay:
            // 向服务器发促,询问是否开通了支付宝支付.开通的话就跳转
            startdialog();
            ProgressBarAsyncTask task = new ProgressBarAsyncTask();
            task.execute(M_ID);
            break;
        // Settlement needs no server check and opens directly.
        case R.id.shen_qing_money:
            Intent intent = new Intent(this, SettleActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /*
     * 已开通的支付中的跳转
     */
    private void toNextIntent(String c_id, Context context, Class<?> cls) {
        // Passes the matched channel id to the target activity chosen by the calling task, under
        // the "c_id" extra.
        Bundle bundle = new Bundle();
        bundle.putString("c_id", c_id);
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*
     * 服务器通知APP开通支付方式的AsyncTask
     */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; the raw response text from Common.submitPostData is handed
            // unchanged to onPostExecute.
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String testString = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return testString;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            List<String> codeTypeList = new ArrayList<String>();
            JSONArray array = null;
            try {
                // The response must be a JSON array of channel objects. If parsing fails, array
                // stays null and len becomes 0, so the loop is skipped and the not-enabled toast
                // is shown.
                array = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int len = array != null ? array.length() : 0;
            String codeString = null;
            // Worked example: for [{"C_ID":"1009"},{"C_ID":"1010"}], the first element does not
            // match. The second sets the alipay flag and codeString to "1010", and Alipay is then
            // started with c_id "1010".
            for (int i = 0; i < len; i++) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "CHA", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    // An element without C_ID throws JSONException; the catch below logs it and
                    // the loop moves on to the next element.
                    String id = array.optJSONObject(i).getString("C_ID")
                            .toString();
                    if (id.equals("1010")) {
                        // commit writes synchronously, so the flag is stored before it is read
                        // back after the loop.
                        editor.putBoolean("alipay", true);
                        editor.commit();
                        codeString = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            final SharedPreferences preferences = getSharedPreferences("CHA",
                    Activity.MODE_PRIVATE);
            // This class only ever sets the flag to true and never clears it. codeString is
            // non-null only when this response listed 1010, so the choice below in effect depends
            // on the current response.
            Boolean b = preferences.getBoolean("alipay", false);
            // The dialog is dismissed before either navigating or toasting, so it does not stay
            // over the next screen.
            stopProgressDialog();
            if (b && codeString != null) {

                toNextIntent(codeString, Code.this, Alipay.class);
            } else {
                Common.normalToast(Code.this, "支付宝通道尚未开通");
            }

        }

    }

    /*
     * 服务器通知APP开通支付方式的AsyncTask --微信支付
     */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String testString = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return testString;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            List<String> codeTypeList = new ArrayList<String>();
            JSONArray array = null;
            // The WeChat task follows the Alipay one, matching C_ID "1009" with the "wechat" flag;
            // it logs the raw response before parsing.
            Log.v("result=", result);
            try {
                array = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int len = array != null ? array.length() : 0;
            String codeString = null;
            // Example: for [{"C_ID":"1009"}], the first element matches, the wechat flag is
            // committed, and codeString becomes "1009".
            for (int i = 0; i < len; i++) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "CHA", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    String id = array.optJSONObject(i).getString("C_ID")
                            .toString();
                    if (id.equals("1009")) {
                        editor.putBoolean("wechat", true);
                        editor.commit();
                        codeString = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            final SharedPreferences preferences = getSharedPreferences("CHA",
                    Activity.MODE_PRIVATE);
            Boolean b = preferences.getBoolean("wechat", false);
            stopProgressDialog();
            // Opens WeChat with c_id "1009" only when the current response contained that id.
            if (b && codeString != null) {
                toNextIntent(codeString, Code.this, WeChat.class);
            }  else {
                Common.normalToast(Code.this, "微信支付通道未开通");
            }
        }

    }

    /*
     * 服务器通知APP开通支付方式的AsyncTask--百度钱包
     */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String testString = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return testString;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            List<String> codeTypeList = new ArrayList<String>();
            JSONArray array = null;

            // Baidu variant: it logs the raw response, matches C_ID "1011", sets the "baidu" flag
            // and opens Baidu.
            Log.e("百度钱包支付==", result);
            try {
                array = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int len = array != null ? array.length() : 0;
            String codeString = null;
            for (int i = 0; i < len; i++) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "CHA", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    String id = array.optJSONObject(i).getString("C_ID")
                            .toString();
                    // A response that lists several channels still sets only this task's flag; the
                    // other channels' flags are left as they were.
                    if (id.equals("1011")) {
                        editor.putBoolean("baidu", true);
                        editor.commit();
                        codeString = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            final SharedPreferences preferences = getSharedPreferences("CHA",
                    Activity.MODE_PRIVATE);
            Boolean b = preferences.getBoolean("baidu", false);
            stopProgressDialog();
            if (b && codeString != null) {
                // Opens Baidu with c_id "1011"; an empty array or a parse failure leads to the
                // toast instead.
                toNextIntent(codeString, Code.this, Baidu.class);
            }  else {
                Common.normalToast(Code.this, "百度钱包支付通道未开通");
            }

        }

    }

    /*
     * 服务器通知APP开通支付方式的AsyncTask--苏宁易付宝
     */
    public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            String testString = Common.submitPostData(param, "utf-8",
                    SERVICE_URL);
            return testString;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            List<String> codeTypeList = new ArrayList<String>();
            JSONArray array = null;
            try {
                // Suning variant: it matches C_ID "1012", sets the "suning" flag and opens Suning,
                // with the same parse-failure fallback of zero iterations.
                array = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int len = array != null ? array.length() : 0;
            String codeString = null;
            for (int i = 0; i < len; i++) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "CHA", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    String id = array.optJSONObject(i).getString("C_ID")
                            .toString();
                    if (id.equals("1012")) {
                        editor.putBoolean("suning", true);
                        editor.commit();
                        codeString = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            final SharedPreferences preferences = getSharedPreferences("CHA",
                    Activity.MODE_PRIVATE);
            Boolean b = preferences.getBoolean("suning", false);

            stopProgressDialog();
            if (b && codeString != null) {
                // Opens Suning with c_id "1012" only when this response listed that id.
                toNextIntent(codeString, Code.this, Suning.class);
            } else {
                Common.normalToast(Code.this, "苏宁易付宝支付通道未开通");
            }

        }

    }

    /**
     * If a dialog already exists it is shown again rather than recreated. Two quick taps therefore
     * share one dialog, which the first task to finish dismisses.
     */
    public void startdialog() {
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }

    /**
     * Does nothing when no dialog exists, so a task that finishes second finds the field already
     * null.
     */
    private void stopProgressDialog() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
