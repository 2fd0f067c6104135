/*
 * Lets the merchant pick a scan-to-pay channel (Alipay, WeChat, Baidu wallet or Suning) and checks
 * with the server whether that channel is open before opening its screen. Tapping a channel row
 * shows the shared loading dialog and starts that channel's task, which posts the stored M_ID to
 * the getChannel service. The task reads the reply as a JSON array of channel entries and looks
 * for one fixed C_ID. On a match it writes a flag into the "CHA" preferences and opens the
 * channel's activity with that C_ID. Otherwise it shows a "channel not open" toast; either way it
 * dismisses the dialog first.
 */
package com.zenrimex.sidikeji.code;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.config;
import com.zenrimex.sidikeji.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码付款界面
 */
public class Code extends Activity implements View.OnClickListener{

	/**
	 * Shared by all four channel tasks: a channel tap creates or shows it, and the task's
	 * onPostExecute dismisses it and sets it back to null.
	 */
	private MyProgressDialog dialog = null;
	/**
	 * Every channel task posts to this one endpoint; the tasks differ only in the C_ID they look
	 * for, the preference key they set and the activity they open.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getChannel";
	private Button back,mShenQingMoney;
	/**
	 * Read from the "login" preferences in onCreate and sent unchanged with each channel request.
	 */
	private String M_ID;
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);
		setTitle();
		//获取M_ID
		SharedPreferences   sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE); 
		// The empty default means a missing login still sends a request, with an empty M_ID.
		M_ID = sharedPreferences.getString("M_ID", ""); 
		
		back = (Button)findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		// One field is reused for all four channel rows, because only the listener registration
		// matters; after onCreate it holds the Suning row.
		relativeLayout = (RelativeLayout)findViewById(R.id.rl_alipay);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout)findViewById(R.id.rl_weixin);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout)findViewById(R.id.rl_baidu);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout)findViewById(R.id.rl_suning);
		relativeLayout.setOnClickListener(this);
		mShenQingMoney = (Button)findViewById(R.id.shen_qing_money);
		mShenQingMoney.setOnClickListener(this);
		
	}
	
	// 设置标题
	private void setTitle(){
		TextView topTextView = (TextView) findViewById(R.id.home_head_title);
		topTextView.setText(R.string.scan_pay);
	}
	@Override
	public void onClick(View v) {
		ProgressBarAsyncTask asyncTask;
		// Each channel case calls startdialog before execute, and only the task's onPostExecute
		// dismisses the dialog, so the two steps must stay paired.
		switch(v.getId()){
		case R.id.home_head_back:
			Code.this.finish();
			break;
		case R.id.rl_weixin:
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
		case R.id.rl_alipay:  //调到支付宝界面
			startdialog();
			asyncTask = new ProgressBarAsyncTask();
			asyncTask.execute(M_ID);
			break;
		case R.id.shen_qing_money:
			// The settle button opens its screen directly, with no dialog and no network call.
			startActivity(new Intent(this, SettleActivity.class));
			break;

		}
	}
	/**
	 * Puts the matched C_ID into a Bundle under the "c_id" key and starts the target activity with
	 * it. For example, the Alipay task passes "1010" to Alipay.
	 */
	private void toNextIntent(String c_ID, Context context, Class cls){
		Bundle bundle = new Bundle();
		bundle.putString("c_id", c_ID);
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * The Alipay check: doInBackground posts M_ID off the UI thread, and onPostExecute parses the
	 * reply on the UI thread and either navigates or shows a toast.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params ) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			// Returns the raw reply text from Common.submitPostData. All parsing waits until
			// onPostExecute.
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			//JSON数据解析
			new ArrayList<>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int length = jsonArray == null ? 0 : jsonArray.length();
			String alipayMethodCod = null;
			for (int i = 0; i < length; i++) {
				SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				try {
					// getString throws when an entry has no C_ID. The catch skips only that entry,
					// and the loop goes on to the next one.
					String C_ID = jsonObject.getString("C_ID").toString();
					// Only an exact string match counts. For example, the reply
					// [{"C_ID":"1009"},{"C_ID":"1010"}] sets the flag at index 1 and leaves
					// alipayMethodCod as "1010".
					if(C_ID.equals("1010")){
						editor.putBoolean("alipay", true);
						editor.commit();
						alipayMethodCod = C_ID;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
			// Navigation needs both the stored flag and a match in this reply. The flag stays in
			// "CHA" across calls, so the local code is what ties the decision to the current
			// response.
			Boolean alipay = pref.getBoolean("alipay", false);
			// Dismissed before either branch, so the dialog never stays over the next screen or
			// the toast.
			stopProgressDialog();
			if(alipay && alipayMethodCod != null){
				//支付宝界面
				toNextIntent(alipayMethodCod, Code.this, Alipay.class);
			}else{
				Common.normalToast(Code.this, "支付宝通道尚未开通");
			}
		}

	}
	/**
	 * The WeChat variant: same request, but it matches C_ID "1009", sets the "wechat" flag and
	 * opens WeChat.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			//JSON数据解析
			new ArrayList<>();
			JSONArray jsonArray = null;
			Log.v("result=", result);
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int length = jsonArray == null ? 0 : jsonArray.length();
			String weChatMethodCode = null; //微信方法代码
			for (int i = 0; i < length; i++) {
				SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				try {
					String C_ID = jsonObject.getString("C_ID").toString();
					if(C_ID.equals("1009")){
						editor.putBoolean("wechat", true);
						editor.commit();
						weChatMethodCode = C_ID;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
			// Reads the "wechat" flag written in the loop above. Any earlier commit also counts
			// here.
			Boolean alipay = pref.getBoolean("wechat", false);
			stopProgressDialog();
			if(alipay && weChatMethodCode != null){
				//微信界面
				toNextIntent(weChatMethodCode, Code.this, WeChat.class);
			}else{
				Common.normalToast(Code.this, "微信支付通道未开通");
			}

		}


	}
	/**
	 * The Baidu wallet variant: it matches C_ID "1011", sets the "baidu" flag and opens Baidu.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			//JSON数据解析
			new ArrayList<>();
			JSONArray jsonArray = null;
			Log.e("百度钱包支付==", result);
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int length = jsonArray == null ? 0 : jsonArray.length();
			String baiduMethodCode = null; //百度钱包方法代码
			for (int i = 0; i < length; i++) {
				SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				try {
					String C_ID = jsonObject.getString("C_ID").toString();
					if(C_ID.equals("1011")){
						editor.putBoolean("baidu", true);
						editor.commit();
						baiduMethodCode = C_ID;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
			Boolean alipay = pref.getBoolean("baidu", false);
			stopProgressDialog();
			if(alipay && baiduMethodCode != null){
				//百度钱包
				toNextIntent(baiduMethodCode, Code.this, Baidu.class);
			}else{
				Common.normalToast(Code.this, "百度钱包支付通道未开通");
			}

		}


	}
	/**
	 * The Suning variant: it matches C_ID "1012", sets the "suning" flag and opens Suning.
	 */
	public class ProgressBarAsyncTask3 extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			//JSON数据解析
			new ArrayList<>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int length = jsonArray == null ? 0 : jsonArray.length();
			String suningMethodCode = null; //苏宁易付宝方法代码
			for (int i = 0; i < length; i++) {
				SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				try {
					String C_ID = jsonObject.getString("C_ID").toString();
					if(C_ID.equals("1012")){
						editor.putBoolean("suning", true);
						editor.commit();
						suningMethodCode = C_ID;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			SharedPreferences pref = getSharedPreferences("CHA", Activity.MODE_PRIVATE);
			Boolean alipay = pref.getBoolean("suning", false);
			stopProgressDialog();
			if(alipay && suningMethodCode != null){
				//苏宁易付宝
				
				toNextIntent(suningMethodCode, Code.this, Suning.class);
			}else{
				Common.normalToast(Code.this, "苏宁易付宝支付通道未开通");
			}

		}

	}
	/**
	 * Creates the dialog with its loading message only when none exists. A second call before a
	 * stop just shows the same instance again.
	 */
	public void startdialog() {
		if (this.dialog == null) {
			this.dialog = MyProgressDialog.createDialog(this);
					this.dialog.setMessage("正在加载中...");
		}
		this.dialog.show();
	}
	/**
	 * Dismisses the dialog and drops the reference, so the next startdialog builds a fresh one. It
	 * does nothing when no dialog exists.
	 */
	private void stopProgressDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}
}
