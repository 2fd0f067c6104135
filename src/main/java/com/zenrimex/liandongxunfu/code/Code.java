/*
 * Lets a merchant pick one of four payment channels and opens that channel's screen only if the
 * server reports it as enabled. Each channel row starts its own AsyncTask, which posts the stored
 * M_ID to the getChannel service on a background thread. Back on the UI thread, the task parses
 * the reply as a JSON array and looks for one specific C_ID. It then records a per-channel boolean
 * in the "CHA" preferences, closes the progress dialog, and either launches the matching activity
 * with the c_id or shows a toast. The dialog field is shared by every click: startdialog creates
 * it lazily, and stopProgressDialog dismisses it and nulls it.
 */
package com.zenrimex.liandongxunfu.code;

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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.config;
import com.zenrimex.liandongxunfu.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Code extends Activity implements View.OnClickListener{
	private Button back;
	private RelativeLayout relativeLayout;
	private String M_ID;
	private MyProgressDialog dialog=null;
	/**
	 * Built once, when the class loads, from config.domain. All four tasks post to this one
	 * endpoint and differ only in the C_ID they look for.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getChannel";
	private Button mShenQingMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);
		setTitle();
		SharedPreferences test=getSharedPreferences("login", MODE_PRIVATE);
		// Defaults to an empty string if no login has stored an M_ID. The value is passed
		// unchanged as each task's only parameter.
		M_ID=test.getString("M_ID", "");
		back=(Button) findViewById(R.id.home_head_back);
		back.setOnClickListener(this);
		// The same field is reassigned for four rows. Each listener is registered before the next
		// reassignment, so all four rows still reach onClick.
		relativeLayout=(RelativeLayout) findViewById(R.id.rl_alipay);
		relativeLayout.setOnClickListener(this);
		relativeLayout=(RelativeLayout) findViewById(R.id.rl_weixin);
		relativeLayout.setOnClickListener(this);
		relativeLayout=(RelativeLayout) findViewById(R.id.rl_baidu);
		relativeLayout.setOnClickListener(this);
		relativeLayout=(RelativeLayout) findViewById(R.id.rl_suning);
		relativeLayout.setOnClickListener(this);
		mShenQingMoney = (Button) findViewById(R.id.shen_qing_money);
		mShenQingMoney.setOnClickListener(this);
	}


	private void setTitle() {
		((TextView) findViewById(R.id.home_head_title)).setText(R.string.scan_pay);
	}


	@Override
	public void onClick(View v) {
		// Each channel case shows the dialog before starting a task, so that task's onPostExecute
		// is what closes it. A fresh task object is built on every click because an AsyncTask
		// instance can be executed only once.
		switch (v.getId()) {
		case R.id.home_head_back:
			finish();
			break;
		case R.id.rl_weixin:
			// 判断是否开通微信支付
			startdialog();
			ProgressBarAsyncTask1 pg1 = new ProgressBarAsyncTask1();
			pg1.execute(M_ID);
			break;
		case R.id.rl_alipay:
			// 判断是否开通支付宝支付
			startdialog();
			ProgressBarAsyncTask pg = new ProgressBarAsyncTask();
			pg.execute(M_ID);
			break;
		case R.id.rl_baidu:
			startdialog();
			ProgressBarAsyncTask2 pg2 = new ProgressBarAsyncTask2();
			pg2.execute(M_ID);
			break;
		case R.id.rl_suning:
			startdialog();
			ProgressBarAsyncTask3 pg3 = new ProgressBarAsyncTask3();
			pg3.execute(M_ID);
			break;
		case R.id.shen_qing_money:
			startActivity(new Intent(Code.this,SettleActivity.class));
		default:
			break;
		}
	}
	/**
	 * 跳转到下一页
	 * @param cId
	 * @param code
	 * @param class1
	 */
	private void toNextIntent(String cId, Context code, Class class1) {
		// The target activity receives the channel id in its extras under the key "c_id". code
		// only serves as the Context for the Intent.
		Bundle bundle=new Bundle();
		bundle.putString("c_id", cId);
		Intent i=new Intent(code,class1);
		i.putExtras(bundle);
		startActivity(i);
		
	}

	/**
	 * 开启dialog
	 */
	public void startdialog() {
		// A second click before the first reply arrives reuses and re-shows the same dialog. A new
		// one is built only after stopProgressDialog has cleared the field.
		if (dialog == null) {
				dialog = MyProgressDialog.createDialog(this);
				dialog.setMessage("正在加载中...");
			}
		dialog.show();
	}
	/**
	 * 关闭dialog
	 */
	private void stopProgressDialog() {
		// Nulling the field makes repeated calls do nothing and forces the next startdialog to
		// create a new dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 微信支付判定
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute(){
			
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Sends M_ID as the only form field, encoded as utf-8. The raw response text is handed
			// to onPostExecute on the UI thread.
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", arg0[0]);
			String ans = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return ans;
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList arrayList = new ArrayList();
			JSONArray jsonArray = null;
			Log.v("result=",result);
			// If the reply is not a JSON array, the exception is printed and jsonArray stays null.
			// size is then 0, the loop is skipped, and the code falls to the not-enabled toast.
			try {
				jsonArray = new JSONArray(result);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int size = jsonArray == null ? 0 : jsonArray.length();
			String c_id = null;
			// Every entry is scanned, and only matching entries write anything. Example: for
			// [{"C_ID":"1010"},{"C_ID":"1009"}], index 0 is ignored and index 1 sets the flag to
			// true and c_id to "1009".
			for (int i = 0; i < size; i++) {
				SharedPreferences getCha = getSharedPreferences("CHA", MODE_PRIVATE);
				SharedPreferences.Editor editor = getCha.edit();
				try {
					String cid = jsonArray.optJSONObject(i).getString("C_ID").toString();
					if (cid.equals("1009")) {
						editor.putBoolean("wechat", true);
						editor.commit();
						c_id = cid;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SharedPreferences creatTest=getSharedPreferences("CHA", MODE_PRIVATE);
			// When no entry matched, the flag is written false, so the stored value follows this
			// reply rather than an earlier one.
			if (c_id == null) {
				creatTest.edit().putBoolean("wechat", false).commit();
			}
			// commit() writes synchronously, so this read sees the value written just above.
			Boolean wechat=creatTest.getBoolean("wechat", false);
			// The dialog is closed on both branches, before navigating or toasting.
			stopProgressDialog();
			if(wechat){
				toNextIntent(c_id, Code.this, WeChat.class);
			}else{
				Common.normalToast(Code.this, "微信支付通道未开通");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	// 支付宝判定
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute(){
		}
		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", arg0[0]);
			String ans = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return ans;
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList arrayList = new ArrayList();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int size = jsonArray == null ? 0 : jsonArray.length();
			String c_id = null;
			for (int i = 0; i < size; i++) {
				SharedPreferences getCha = getSharedPreferences("CHA", MODE_PRIVATE);
				SharedPreferences.Editor editor = getCha.edit();
				try {
					String cid = jsonArray.optJSONObject(i).getString("C_ID").toString();
					if (cid.equals("1010")) {
						editor.putBoolean("alipay", true);
						editor.commit();
						c_id = cid;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SharedPreferences getMon=getSharedPreferences("CHA", MODE_PRIVATE);
			Boolean alipay=getMon.getBoolean("alipay", false);
			stopProgressDialog();
			// This task never writes false, so the stored flag can still be true from an earlier
			// reply. Requiring a non-null c_id means only a match in this reply opens the next
			// screen.
			if(alipay && c_id != null){
				toNextIntent(c_id, Code.this, Alipay.class);
			}else{
				Common.normalToast(Code.this, "支付宝通道尚未开通");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	// 百度钱包判定
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute(){
		}
		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", arg0[0]);
			String ans = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return ans;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			ArrayList arrayList = new ArrayList();
			JSONArray jsonArray = null;
			// Logs the raw reply before it is parsed.
			Log.e("百度钱包支付==", result);
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int size = jsonArray == null ? 0 : jsonArray.length();
			String c_id = null;
			for (int i = 0; i < size; i++) {
				SharedPreferences getCha = getSharedPreferences("CHA", MODE_PRIVATE);
				SharedPreferences.Editor editor = getCha.edit();
				try {
					String cid = jsonArray.optJSONObject(i).getString("C_ID").toString();
					if (cid.equals("1011")) {
						editor.putBoolean("baidu", true);
						editor.commit();
						c_id = cid;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SharedPreferences getMon=getSharedPreferences("CHA", MODE_PRIVATE);
			Boolean alipay=getMon.getBoolean("baidu", false);
			stopProgressDialog();
			// As in the task above, the stored flag alone is not enough; this reply must also have
			// contained the matching C_ID.
			if(alipay && c_id != null){
				toNextIntent(c_id, Code.this, Baidu.class);
			}else{
				Common.normalToast(Code.this, "百度钱包支付通道未开通");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	// 苏宁易付宝判定
	public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute(){
		}
		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", arg0[0]);
			String ans = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return ans;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			ArrayList arrayList = new ArrayList();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int size = jsonArray == null ? 0 : jsonArray.length();
			String c_id = null;
			for (int i = 0; i < size; i++) {
				SharedPreferences getCha = getSharedPreferences("CHA", MODE_PRIVATE);
				SharedPreferences.Editor editor = getCha.edit();
				try {
					String cid = jsonArray.optJSONObject(i).getString("C_ID").toString();
					if (cid.equals("1012")) {
						editor.putBoolean("suning", true);
						editor.commit();
						c_id = cid;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SharedPreferences getMon=getSharedPreferences("CHA", MODE_PRIVATE);
			Boolean alipay=getMon.getBoolean("suning", false);
			stopProgressDialog();
			// The screen opens only if the flag is set and c_id was found in this reply; otherwise
			// a toast is shown.
			if(alipay && c_id != null){
				toNextIntent(c_id, Code.this, Suning.class);
			}else{
				Common.normalToast(Code.this, "苏宁易付宝支付通道未开通");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

}
