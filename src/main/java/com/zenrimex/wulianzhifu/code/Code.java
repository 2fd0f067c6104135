/*
 * Shows four payment-channel rows and a settlement button, and decides which follow-up screen to
 * open. Tapping a row shows a loading dialog and starts one of four nearly identical AsyncTasks.
 * Each task posts the stored M_ID to the same getChannel service, parses the reply as a JSON array
 * of objects with a C_ID field, and looks for its own fixed C_ID. On a match it records a boolean
 * in the "CHA" preferences and opens the matching activity with that id in the "c_id" extra;
 * otherwise it shows a toast. All tasks share one dialog field, opened by startdialog and closed
 * by stopProgressDialog.
 */
package com.zenrimex.wulianzhifu.code;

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

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;
import com.zenrimex.wulianzhifu.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Code extends Activity implements View.OnClickListener{
	/**
	 * All four channel tasks post the same M_ID form field to this one endpoint; they differ only
	 * in which C_ID they look for in the reply.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getChannel";

    /**
     * Shared by every task: startdialog creates it lazily and stopProgressDialog nulls it, so taps
     * on several rows still show one dialog.
     */
    private MyProgressDialog dialog = null;
    /**
     * Read once in onCreate from the "login" preferences; it is an empty string when absent and is
     * sent as is.
     */
    private String M_ID;
    private Button back;
    /**
     * Reused for each row lookup in onCreate; only the listener registration matters, so
     * afterwards it refers to the last row found.
     */
    private RelativeLayout relativeLayout;
	private Button mShenQingMoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);
		
		//设置标题栏
		setTitle();
		
		SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        M_ID = preferences.getString("M_ID", "");
        
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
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
	//设置标题栏
	private void setTitle() {
		TextView tv = (TextView) findViewById(R.id.home_head_title);
		tv.setText(R.string.scan_pay);
	}
	@Override
	public void onClick(View v) {
		// Each channel row shows the dialog before starting its task; the task's result handler is
		// what dismisses it.
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_alipay:
			startdialog();
            ProgressBarAsyncTask task = new ProgressBarAsyncTask();
            task.execute(M_ID);
			break;
		case R.id.rl_weixin:
			startdialog();
			ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1();
            task1.execute(M_ID);
			break;
		case R.id.rl_baidu:
			startdialog();
			ProgressBarAsyncTask2 task2 = new ProgressBarAsyncTask2();
            task2.execute(M_ID);
			break;
		case R.id.rl_suning:
			startdialog();
			ProgressBarAsyncTask3 task3 = new ProgressBarAsyncTask3();
            task3.execute(M_ID);
			break;
		// Opens SettleActivity directly, with no channel query.
		case R.id.shen_qing_money:
			Intent mIntent = new Intent(Code.this, SettleActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * The matched channel id travels under the "c_id" extra; context is used only to build the
	 * Intent, which this activity then starts.
	 */
	private void toNextIntent(String C_ID, Context context, Class<?> toClass) {
		Bundle bundle = new Bundle();
		bundle.putString("c_id", C_ID);
		Intent intent = new Intent(context, toClass);
		intent.putExtras(bundle);
		startActivity(intent);
	}


    /**
     * Builds the dialog only when none exists, so a second tap while loading re-shows the same
     * one.
     */
    public void startdialog(){
        if (dialog == null) {
            dialog = MyProgressDialog.createDialog(Code.this);
            dialog.setMessage("正在加载中...");
        }
        dialog.show();
    }

    /**
     * Nulling the field makes the next startdialog build a fresh dialog; when two tasks overlap,
     * the second call finds null and does nothing.
     */
    private void stopProgressDialog(){
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
	//支付宝
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
        }
        /**
         * Runs off the UI thread; posts M_ID as a UTF-8 form to SERVICE_URL and returns the raw
         * reply unparsed.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> map = new HashMap<String, String>();
            map.put("M_ID",params[0]);
            String result = Common.submitPostData(map,"utf-8",SERVICE_URL);

            return result;
        }
        /**
         * Runs on the UI thread, which is why the reply is handled here, where views, preferences
         * and the dialog can be touched.
         */
        @Override
        protected void onPostExecute(String result) {
            acceptQueryResult(result);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Example: the reply [{"C_ID":"1009"},{"C_ID":"1010"}] skips index 0, matches at index 1,
         * sets the "alipay" flag and mCID to "1010", and so opens Alipay with c_id "1010".
         */
        private void acceptQueryResult(String result){
            List<JSONObject> items = new ArrayList<JSONObject>();// 定义List集合中存放JSONObject
            JSONArray array = null;
            try {
                // A reply that is not a JSON array leaves array null, so length is 0 and control
                // falls through to the toast.
                array = new JSONArray(result); // 将json字符串转换成JSONArray
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int length = array == null ? 0 : array.length();// json数组长度
            String mCID = null;
            for (int i = 0; i < length; i++) {
                // The "CHA" file holds one boolean per channel; commit writes synchronously, so
                // the read after the loop sees the new value.
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                try {
                    String C_ID = (array.optJSONObject(i).getString("C_ID")).toString(); // 取出通道ID
                    if(C_ID.equals("1010")){
                        editor.putBoolean("alipay", true);
                        editor.commit();
                        mCID = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Nothing here clears the flag, so a true left by an earlier query is not enough;
            // mCID, set only from this reply, must also be non-null.
            Boolean b = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("alipay", false);
            // Dismissed before either branch so the dialog does not stay over the next activity or
            // the toast.
            stopProgressDialog();
            if(b==true && mCID != null){
                toNextIntent(mCID,Code.this,Alipay.class);
            } else {
                Common.normalToast(Code.this,"支付宝通道尚未开通");
            }
        }
    }
    //微信
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
        }
        /**
         * Sends the same request as the first task; only the C_ID matched in the reply differs.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> map = new HashMap<String, String>();
            map.put("M_ID",params[0]);
            String result = Common.submitPostData(map,"utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            acceptQueryResult(result);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        private void acceptQueryResult(String result){
            List<JSONObject> items = new ArrayList<JSONObject>();// 定义List集合中存放JSONObject
            JSONArray array = null;
            // Logs the raw reply before parsing it.
            Log.v("result=",result);
            try {
                array = new JSONArray(result); // 将json字符串转换成JSONArray
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int length = array == null ? 0 : array.length();// json数组长度
            String mCID = null;
            for (int i = 0; i < length; i++) {
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                try {
                    String C_ID = (array.optJSONObject(i).getString("C_ID")).toString(); // 取出通道ID
                    // A match sets the "wechat" flag and leads to WeChat; the rest of the flow
                    // matches the first task.
                    if(C_ID.equals("1009")){
                        editor.putBoolean("wechat", true);
                        editor.commit();
                        mCID = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Boolean b = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("wechat", false);
            stopProgressDialog();
            if(b==true && mCID != null){
                toNextIntent(mCID,Code.this,WeChat.class);
            } else {
                Common.normalToast(Code.this,"微信支付通道未开通");
            }
        }
    }
    //百度
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
        }
        /**
         * Same request again; this task matches a third C_ID against the reply.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> map = new HashMap<String, String>();
            map.put("M_ID",params[0]);
            String result = Common.submitPostData(map,"utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            acceptQueryResult(result);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }
        private void acceptQueryResult(String result){
            List<JSONObject> items = new ArrayList<JSONObject>();// 定义List集合中存放JSONObject
            JSONArray array = null;
            // Logs the raw reply at error level before parsing it.
            Log.e("百度钱包支付==",result);
            try {
                array = new JSONArray(result); // 将json字符串转换成JSONArray
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int length = array == null ? 0 : array.length();// json数组长度
            String mCID = null;
            for (int i = 0; i < length; i++) {
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                try {
                    String C_ID = (array.optJSONObject(i).getString("C_ID")).toString(); // 取出通道ID
                    // A match sets the "baidu" flag and opens Baidu with this id.
                    if(C_ID.equals("1011")){
                        editor.putBoolean("baidu", true);
                        editor.commit();
                        mCID = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Boolean b = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("baidu", false);
            stopProgressDialog();
            if(b==true && mCID != null){
                toNextIntent(mCID,Code.this,Baidu.class);
            } else {
                Common.normalToast(Code.this,"百度钱包支付通道未开通");
            }
        }
    }

    public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
        }
        /**
         * Same request again; this task checks for the fourth channel id.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> map = new HashMap<String, String>();
            map.put("M_ID",params[0]);
            String result = Common.submitPostData(map,"utf-8",SERVICE_URL);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            acceptQueryResult(result);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }
        private void acceptQueryResult(String result){
            List<JSONObject> items = new ArrayList<JSONObject>();// 定义List集合中存放JSONObject
            JSONArray array = null;
            try {
                array = new JSONArray(result); // 将json字符串转换成JSONArray
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            int length = array == null ? 0 : array.length();// json数组长度
            String mCID = null;
            for (int i = 0; i < length; i++) {
                SharedPreferences sp = getSharedPreferences("CHA", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                try {
                    String C_ID = (array.optJSONObject(i).getString("C_ID")).toString(); // 取出通道ID
                    // A match sets the "suning" flag; both it and mCID are needed before Suning is
                    // opened.
                    if(C_ID.equals("1012")){
                        editor.putBoolean("suning", true);
                        editor.commit();
                        mCID = C_ID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Boolean b = getSharedPreferences("CHA", MODE_PRIVATE).getBoolean("suning", false);
            stopProgressDialog();
            if(b==true && mCID != null){
                toNextIntent(mCID,Code.this,Suning.class);
            } else {
                Common.normalToast(Code.this,"苏宁易付宝支付通道未开通");
            }
        }
    }

}
