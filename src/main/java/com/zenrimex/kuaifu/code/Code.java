/*
 * Lets the user pick one of four payment channels and checks with the server whether that channel
 * is open before opening its screen. Each channel row starts its own AsyncTask that posts the
 * merchant id to getChannel, then scans the returned JSON array for one fixed C_ID. On a match it
 * sets a boolean flag in the "CHA" preferences and opens the channel activity with that id as the
 * "c_id" extra; otherwise it shows a toast. All four tasks share one progress dialog: onClick
 * shows it before the request and onPostExecute dismisses it.
 */
package com.zenrimex.kuaifu.code;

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

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;
import com.zenrimex.kuaifu.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Code extends Activity implements View.OnClickListener{
	private RelativeLayout relativeLayout;
	/**
	 * Read once in onCreate from the "login" preferences, with "" as the default when no value is
	 * stored; every channel task posts this value unchanged.
	 */
	private String M_ID;
	private Button back,mShenQingMoney;
	/**
	 * Created lazily by startdialog and set back to null by stopProgressDialog, so null means no
	 * dialog is currently held.
	 */
	private MyProgressDialog dialog = null;
	/**
	 * Built from config.domain when the class is initialised and shared by all four channel tasks,
	 * which differ only in how they read the reply.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannel";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);
		setTitle();
		SharedPreferences preferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
		M_ID = preferences.getString("M_ID", "");
		back = (Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		// The same field is reassigned for each row, so afterwards it holds only the last row;
		// what matters is that every row registers this activity as its click listener.
		relativeLayout= (RelativeLayout) findViewById(R.id.rl_alipay);
		relativeLayout.setOnClickListener(this);
		relativeLayout= (RelativeLayout) findViewById(R.id.rl_weixin);
		relativeLayout.setOnClickListener(this);
		relativeLayout= (RelativeLayout) findViewById(R.id.rl_baidu);
		relativeLayout.setOnClickListener(this);
		relativeLayout= (RelativeLayout) findViewById(R.id.rl_suning);
		relativeLayout.setOnClickListener(this);
		mShenQingMoney = (Button) findViewById(R.id.shen_qing_money);
		mShenQingMoney.setOnClickListener(this);

	}

	private void setTitle(){
		TextView titleView = (TextView) findViewById(R.id.home_head_title);
		titleView.setText(R.string.scan_pay);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id. Each channel case builds a fresh task because an AsyncTask
		// instance can be executed only once.
		switch (v.getId()) {
		case R.id.home_head_back:
			
			finish();
			break;
		case R.id.rl_alipay:
		    // The dialog must be showing before the task starts, because the task's onPostExecute
		    // is what dismisses it.
		    startdialog();
			ProgressBarAsyncTask pro = new ProgressBarAsyncTask();
			pro.execute(M_ID);
			break;
		case R.id.rl_weixin:
			startdialog();
			ProgressBarAsyncTask1 pro1 = new ProgressBarAsyncTask1();
			pro1.execute(M_ID);
			break;
		case R.id.rl_baidu:
			startdialog();
			ProgressBarAsyncTask2 pro2 = new ProgressBarAsyncTask2();
			pro2.execute(M_ID);
			break;
		case R.id.rl_suning:
			startdialog();
			ProgressBarAsyncTask3 pro3 = new ProgressBarAsyncTask3();				    
			pro3.execute(M_ID);				    
			break;

		case R.id.shen_qing_money:
			Intent intent1 = new Intent(Code.this, SettleActivity.class);
			startActivity(intent1);
			break;


		}
	}
	
	
	/**
	 * Checks whether C_ID "1010" is among the channels returned for the merchant and routes to the
	 * Alipay class if it is.
	 */
	public  class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		

		@Override
		protected String doInBackground(String... params) {
			Map<String , String > mapdate = new HashMap<String, String>();
			mapdate.put("M_ID", params[0]);
			String result = Common.submitPostData(mapdate, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... arg0) {

		}

		/**
		 * Runs on the UI thread, which is why it can touch preferences, the dialog and start
		 * activities directly.
		 */
		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(String result) {
			List<String> list = new ArrayList<String>();
			String c_ID = null;

			JSONArray list1 = null;
			// A reply that is not a JSON array falls back to an empty array. For example, a reply
			// of "error" throws here, gives length 0, skips the loop, leaves c_ID null and ends in
			// the toast.
			try {
				list1 = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				list1 = new JSONArray();
			}
			int M = list1.length();
			// Scans every element rather than stopping at the first match. Each match writes true
			// under the channel key and commits at once; this code never writes false.
			for(int i=0;i<M;i++){
				SharedPreferences p = getSharedPreferences("CHA",Context.MODE_PRIVATE);
				SharedPreferences.Editor e = p.edit();
				JSONObject JCheckRList1;			
				try {
					JCheckRList1 = list1.optJSONObject(i);
					// An element without "C_ID" makes getString throw a JSONException, which the
					// catch below logs before moving on to the next element.
					String id = JCheckRList1.getString("C_ID").toString();
					if(id.equals("1010")){//支付宝
						e.putBoolean("alipay",true);
						e.commit();
						c_ID = id;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			SharedPreferences p = getSharedPreferences("CHA", Context.MODE_PRIVATE);
			// True when at least one element matched. Duplicate matches change nothing, because
			// c_ID can only ever hold the one expected id.
			Boolean c = c_ID != null;
			// The dialog is dismissed on both the success and the toast path, before either one
			// runs.
			stopProgressDialog();

			if(c){
				toNextIntent(c_ID, Code.this, Alipay.class);
			}else{
				Common.normalToast(Code.this, "支付宝通道尚未开通");
			}

		}

	}



	/**
	 * Same flow as ProgressBarAsyncTask, but it matches C_ID "1009", sets the "wechat" flag and
	 * opens the WeChat class.
	 */
	public  class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		

		@Override
		protected String doInBackground(String... params) {
			Map<String , String > mapdate = new HashMap<String, String>();
			mapdate.put("M_ID", params[0]);
			String result = Common.submitPostData(mapdate, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... arg0) {

		}

		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(String result) {
			List<String> list = new ArrayList<String>();
			String c_ID = null;

			JSONArray list1 = null;
			// Logs the raw server reply before parsing.
			Log.v("result=",result);
			try {
				list1 = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				list1 = new JSONArray();
			}
			int M = list1.length();
			for(int i=0;i<M;i++){
				SharedPreferences p = getSharedPreferences("CHA",Context.MODE_PRIVATE);
				SharedPreferences.Editor e = p.edit();
				JSONObject JCheckRList1;			
				try {
					JCheckRList1 = list1.optJSONObject(i);
					String id = JCheckRList1.getString("C_ID").toString();
					if(id.equals("1009")){//微信
						e.putBoolean("wechat",true);
						e.commit();
						c_ID = id;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			SharedPreferences p = getSharedPreferences("CHA", Context.MODE_PRIVATE);
			Boolean c = c_ID != null;
			stopProgressDialog();

			if(c){
				toNextIntent(c_ID, Code.this, WeChat.class);
			}else{
				Common.normalToast(Code.this, "微信支付通道未开通");
			}

		}

	}
	
	/**
	 * Same flow, but it matches C_ID "1011", sets the "baidu" flag and opens the Baidu class.
	 */
	public  class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		

		@Override
		protected String doInBackground(String... params) {
			Map<String , String > mapdate = new HashMap<String, String>();
			mapdate.put("M_ID", params[0]);
			String result = Common.submitPostData(mapdate, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... arg0) {

		}

		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(String result) {
			List<String> list = new ArrayList<String>();
			String c_ID = null;

			JSONArray list1 = null;
			Log.e("百度钱包支付==",result);
			try {
				list1 = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				list1 = new JSONArray();
			}
			int M = list1.length();
			for(int i=0;i<M;i++){
				SharedPreferences p = getSharedPreferences("CHA",Context.MODE_PRIVATE);
				SharedPreferences.Editor e = p.edit();
				JSONObject JCheckRList1;			
				try {
					JCheckRList1 = list1.optJSONObject(i);
					String id = JCheckRList1.getString("C_ID").toString();
					if(id.equals("1011")){//百度钱包
						e.putBoolean("baidu",true);
						e.commit();
						c_ID = id;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			SharedPreferences p = getSharedPreferences("CHA", Context.MODE_PRIVATE);
			Boolean c = c_ID != null;
			stopProgressDialog();

			if(c){
				toNextIntent(c_ID, Code.this, Baidu.class);
			}else{
				Common.normalToast(Code.this, "百度钱包支付通道未开通");
			}

		}

	}
	
	/**
	 * Same flow, but it matches C_ID "1012", sets the "suning" flag and opens the Suning class.
	 */
	public  class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {
		

		@Override
		protected String doInBackground(String... params) {
			Map<String , String > mapdate = new HashMap<String, String>();
			mapdate.put("M_ID", params[0]);
			String result = Common.submitPostData(mapdate, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... arg0) {

		}

		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(String result) {
			List<String> list = new ArrayList<String>();
			String c_ID = null;

			JSONArray list1 = null;
			try {
				list1 = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				list1 = new JSONArray();
			}
			int M = list1.length();
			for(int i=0;i<M;i++){
				SharedPreferences p = getSharedPreferences("CHA",Context.MODE_PRIVATE);
				SharedPreferences.Editor e = p.edit();
				JSONObject JCheckRList1;			
				try {
					JCheckRList1 = list1.optJSONObject(i);
					String id = JCheckRList1.getString("C_ID").toString();
					if(id.equals("1012")){//苏宁易付宝
						e.putBoolean("suning",true);
						e.commit();
						c_ID = id;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			SharedPreferences p = getSharedPreferences("CHA", Context.MODE_PRIVATE);
			Boolean c = c_ID != null;
			stopProgressDialog();

			if(c){
				toNextIntent(c_ID, Code.this, Suning.class);
			}else{
				Common.normalToast(Code.this, "苏宁易付宝支付通道未开通");
			}

		}

	}
	
	
	//跳转代码	 	
	private void toNextIntent(String id,Context context,Class<?> cls) {
		// Puts the matched id into a Bundle under "c_id" so the target activity can read it from
		// its extras. The context is used only to build the Intent, and the activity is always
		// started from this one.
		Intent intent;
		Bundle bundle = new Bundle();
		bundle.putString("c_id", id);
		intent = new Intent(context, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reuses the held dialog if one exists, so two quick clicks show the same dialog instead of
	 * stacking two.
	 */
	public void startdialog(){
		if (dialog == null) {
			dialog = MyProgressDialog.createDialog(this);
			dialog.setMessage("正在加载中...");
		}
		dialog.show();
	}
	private void stopProgressDialog() {
		// Safe to call when no dialog exists. Nulling the field makes the next startdialog build a
		// new dialog rather than reshow a dismissed one.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
