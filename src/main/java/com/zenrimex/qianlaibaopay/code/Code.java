/*
 * Lists the merchant's open payment channels and opens the payment screen for the one the user
 * picks. Each of the four payment rows shows the shared progress dialog and starts its own
 * background task, which posts the stored M_ID to the getChannel service and scans the returned
 * JSON array for one channel ID. A match writes a true flag into the "CHA" preferences and
 * remembers the ID; the dialog is then dismissed. The matching screen opens with that ID as
 * "c_id", or a toast says the channel is not open. The settle button opens SettleActivity.
 */
package com.zenrimex.qianlaibaopay.code;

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

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.config;
import com.zenrimex.qianlaibaopay.pay.SettleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Code extends Activity implements View.OnClickListener {
	private Button back;
	/**
	 * Built once from config.domain. All four channel tasks post to this same endpoint with only
	 * M_ID and differ only in how they read the reply.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getChannel";
		private RelativeLayout relativeLayout;
		private Button mShenQingMoney;
		/**
		 * Read once in onCreate from the "login" preferences, defaulting to an empty string, and
		 * passed as the single parameter of every channel task.
		 */
		private String M_ID;
		/**
		 * Shared by all channel tasks. Null means no dialog exists, because stopProgressDialog
		 * drops the reference and the next startdialog then builds a fresh one.
		 */
		private MyProgressDialog dialog = null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.code);
			setTitle();
			SharedPreferences userInfo = getSharedPreferences("login", Activity.MODE_PRIVATE);  
			M_ID = userInfo.getString("M_ID","");
			back = (Button) findViewById(R.id.home_head_back);
			back.setOnClickListener(this);
			// The one field is reused to register the four payment rows, so afterwards it only
			// refers to the last row looked up.
			relativeLayout=(RelativeLayout)findViewById(R.id.rl_alipay);//支付宝付款
			relativeLayout.setOnClickListener(this);
			relativeLayout=(RelativeLayout)findViewById(R.id.rl_weixin);//微信付款
			relativeLayout.setOnClickListener(this);
			relativeLayout=(RelativeLayout)findViewById(R.id.rl_baidu);//百度付款
			relativeLayout.setOnClickListener(this);
			relativeLayout=(RelativeLayout)findViewById(R.id.rl_suning);//苏宁付款
			relativeLayout.setOnClickListener(this);
			mShenQingMoney = (Button) findViewById(R.id.shen_qing_money);
			mShenQingMoney.setOnClickListener(this);
		}
		private void setTitle() {
			((TextView) findViewById(R.id.home_head_title)).setText(R.string.scan_pay);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_head_back:
				this.finish();
				break;
			// A second tap before the first reply arrives reuses the dialog already showing and
			// starts another request. Whichever reply comes back first dismisses the dialog.
			case R.id.rl_alipay://下面调用四种接口
				startdialog();
				ProgressBarAsyncTask p1 = new ProgressBarAsyncTask();
				p1.execute(M_ID);
				break;
			case R.id.rl_weixin:
				startdialog();
				ProgressBarAsyncTask1 p2 = new ProgressBarAsyncTask1();
				p2.execute(M_ID);
				break;
			case R.id.rl_baidu:
				startdialog();
				ProgressBarAsyncTask2 p3 = new ProgressBarAsyncTask2();
				p3.execute(M_ID);
				break;
			case R.id.rl_suning:
				startdialog();
				ProgressBarAsyncTask3 p4 = new ProgressBarAsyncTask3();
				p4.execute(M_ID);
				break;
			case R.id.shen_qing_money:
				startActivity(new Intent(this,SettleActivity.class));
				break;
			default:
				break;
			}
		}
		/**
		 * The caller passes the matched channel ID and the screen class. The ID reaches the next
		 * screen as the string extra "c_id".
		 */
		private void toNextIntent(String c_id,Context context,Class cls){
			/*
			 *  数据传递,将选中的充值渠道ID传递给下个界面
			 */
			Bundle bundle = new Bundle();
			bundle.putString("c_id",c_id);
			Intent intent = new Intent(context, cls);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		/**
		 * Creates the dialog only when none is held, so repeated calls while it is showing just
		 * call show() on the same instance.
		 */
		public void startdialog() {
			if (dialog == null) {
				dialog = MyProgressDialog.createDialog(this);
				dialog.setMessage("正在加载中...");
			}
			dialog.show();
		}
		private void stopProgressDialog() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
		// 下面是四个判断 ，true则进入对应的支付界面
		public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
			}
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				// params[0] is the M_ID passed to execute() in onClick.
				map.put("M_ID", params[0]);
				return Common.submitPostData(map, "utf-8", SERVICE_URL);		
			}
			@Override
			protected void onPostExecute(String result) {
				new ArrayList<>();
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When parsing fails, jsonArray stays null and len is 0. The loop is then skipped,
				// mCID stays null, and the "not open" toast is shown.
				int len = jsonArray == null ? 0 : jsonArray.length();
				String mCID = null;
				for (int i = 0; i < len; i++){
					SharedPreferences userInfo = getSharedPreferences("CHA",  
		            Activity.MODE_PRIVATE);  
					SharedPreferences.Editor editor = userInfo.edit();
					try {
						 // getString throws when an element has no C_ID. The exception is caught
						 // per element, so the remaining elements are still scanned.
						 String C_ID=jsonArray.optJSONObject(i).getString("C_ID").toString(); 
							// Example: for a reply like [{"C_ID":"1009"},{"C_ID":"1010"}], only
							// the second element matches, so mCID becomes "1010" and the flag is
							// committed.
							if (C_ID.equals("1010")) {
							    	editor.putBoolean("alipay", true);
									editor.commit();
							    	mCID = C_ID;
							   }
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				SharedPreferences userInfo = getSharedPreferences("CHA",  
	            Activity.MODE_PRIVATE);  
				// The "CHA" flag persists across runs once written. The check therefore also needs
				// mCID, which is non-null only if this reply contained "1010", so a stale flag
				// alone does not open the screen.
				Boolean alipay = userInfo.getBoolean("alipay", false);
				// The dialog is dismissed before either navigating or showing the toast, so
				// neither path leaves it on screen.
				stopProgressDialog();
				if (alipay && mCID != null) {
					toNextIntent(mCID, Code.this, Alipay.class);			
				} else {
					Common.normalToast(Code.this, "支付宝通道尚未开通");
				}
			}
		}
	/**
	 * Same flow as the first task, but it matches C_ID "1009", sets the "wechat" flag and opens
	 * WeChat.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL);		
		}
		@Override
		protected void onPostExecute(String result) {
			new ArrayList<>();
			JSONArray jsonArray = null;
			
			Log.v("result=", result);
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int len = jsonArray == null ? 0 : jsonArray.length();
			String mCID = null;
			for (int i = 0; i < len; i++){
				SharedPreferences userInfo = getSharedPreferences("CHA",  
	            Activity.MODE_PRIVATE);  
				SharedPreferences.Editor editor = userInfo.edit();
				try {
					 String C_ID=jsonArray.optJSONObject(i).getString("C_ID").toString(); 
						if (C_ID.equals("1009")) {
						    	editor.putBoolean("wechat", true);
								editor.commit();
						    	mCID = C_ID;
						   }
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			SharedPreferences userInfo = getSharedPreferences("CHA",  
            Activity.MODE_PRIVATE);  
			// Despite the variable name, this reads the "wechat" flag written above.
			Boolean alipay = userInfo.getBoolean("wechat", false);
			stopProgressDialog();
			if (alipay && mCID != null) {
				toNextIntent(mCID, Code.this, WeChat.class);			
			} else {
				Common.normalToast(Code.this, "微信支付通道未开通");
			}
		}
	}
	/**
	 * Same flow, but it matches C_ID "1011", sets the "baidu" flag and opens Baidu.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL);		
		}
		@Override
		protected void onPostExecute(String result) {
			new ArrayList<>();
			JSONArray jsonArray = null;
			Log.e("百度钱包支付==", result);
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int len = jsonArray == null ? 0 : jsonArray.length();
			String mCID = null;
			for (int i = 0; i < len; i++){
				SharedPreferences userInfo = getSharedPreferences("CHA",  
	            Activity.MODE_PRIVATE);  
				SharedPreferences.Editor editor = userInfo.edit();
				try {
					 String C_ID=jsonArray.optJSONObject(i).getString("C_ID").toString(); 
						if (C_ID.equals("1011")) {
							 
						    	editor.putBoolean("baidu", true);
								editor.commit();
						    	mCID = C_ID;
						   }
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			SharedPreferences userInfo = getSharedPreferences("CHA",  
            Activity.MODE_PRIVATE);  
			// Reads the "baidu" flag. A match also needs mCID from this reply.
			Boolean alipay = userInfo.getBoolean("baidu", false);
			stopProgressDialog();
			if (alipay && mCID != null) {
				toNextIntent(mCID, Code.this, Baidu.class);
			} else {
				Common.normalToast(Code.this, "百度钱包支付通道未开通");
			}
		}
	}
	/**
	 * Same flow, but it matches C_ID "1012", sets the "suning" flag and opens Suning.
	 */
	public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			return Common.submitPostData(map, "utf-8", SERVICE_URL);		
		}
		@Override
		protected void onPostExecute(String result) {
			new ArrayList<>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int len = jsonArray == null ? 0 : jsonArray.length();
			String mCID = null;
			for (int i = 0; i < len; i++){
				SharedPreferences userInfo = getSharedPreferences("CHA",  
	            Activity.MODE_PRIVATE);  
				SharedPreferences.Editor editor = userInfo.edit();
				try {
					 String C_ID=jsonArray.optJSONObject(i).getString("C_ID").toString(); 
						if (C_ID.equals("1012")) {
						    	editor.putBoolean("suning", true);
								editor.commit();
						    	mCID = C_ID;
						   }
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			SharedPreferences userInfo = getSharedPreferences("CHA",  
            Activity.MODE_PRIVATE);  
			// Reads the "suning" flag. A match also needs mCID from this reply.
			Boolean alipay = userInfo.getBoolean("suning", false);
			stopProgressDialog();
			if (alipay && mCID != null) {
				toNextIntent(mCID, Code.this, Suning.class);			
			} else {
				Common.normalToast(Code.this, "苏宁易付宝支付通道未开通");
			}
		}
	}
}
