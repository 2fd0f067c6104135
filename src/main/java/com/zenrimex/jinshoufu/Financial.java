/*
 * Shows a member's available balance, cumulative interest, yesterday's earnings and a
 * per-ten-thousand rate. Each value is fetched by its own AsyncTask, and all four tasks start
 * again on every onResume. Three of the tasks send the M_ID stored in the "login" preferences.
 * Each task posts a form to a web service through Common.submitPostData on a background thread,
 * then writes the reply's JSON "data" field into the TextView it was built with. The balance task
 * also keeps the value in mTotalMoney, which the roll-out button passes on to Rollout.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Financial extends Activity {

	/**
	 * Each endpoint is used by one task: this one by ProgressBarAsyncTask, URL1 by
	 * ProgressBarAsyncTask2, URL2 by Interest and URL3 by ProgressBarAsyncTask1.
	 */
	static final String SERVICE_URL = "http://" + config.domain +  "/mclient/services.asmx/getYesterdayInterest";
	
	static final String SERVICE_URL1 = "http://" + config.domain +  "/mclient/services.asmx/getFinancing";
	static final String SERVICE_URL2 = "http://" + config.domain +  "/mclient/services.asmx/getInterestSum";
	static final String SERVICE_URL3 = "http://" + config.domain +  "/mclient/services.asmx/getRate";
	
	/**
	 * button and linearLayout are reused as scratch references in onCreate, so after it runs each
	 * field holds only the last view assigned to it.
	 */
	private Button button ;
	private LinearLayout linearLayout;
	/**
	 * Raw "data" string of the balance reply. It stays null until that task parses a reply, so a
	 * roll-out tap before then puts a null "totalMoney" extra.
	 */
	private String mTotalMoney;
	private TextView interest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial);
		// All six clickable views share one listener, which dispatches on the view id.
		button = (Button)findViewById(R.id.bt_rollin);
		button.setOnClickListener(onclickListener);
		button = (Button)findViewById(R.id.bt_rollout);
		button.setOnClickListener(onclickListener);
		button = (Button)findViewById(R.id.home_head_back);
		button.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout)findViewById(R.id.shouyi);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout)findViewById(R.id.leiji);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout)findViewById(R.id.list);
		linearLayout.setOnClickListener(onclickListener);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// M_ID falls back to an empty string when no login has been saved, and that empty value is
		// still sent.
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
		String M_ID= sp.getString("M_ID",""); 
		TextView jine = (TextView) this.findViewById(R.id.tv_jine);
		// The tasks start here rather than in onCreate, so the figures refresh each time this
		// screen comes back to the front, for example after Rollin or Rollout.
		ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2(jine);
		asyncTask2.execute(M_ID);
		
		interest = (TextView) this.findViewById(R.id.tv_cumulative);
		Interest inter = new Interest(interest);
		// Interest reads two parameters; the second becomes the "strWhere" form field, sent here
		// as an empty string.
		inter.execute(M_ID,"");
		
		TextView zuori = (TextView) this.findViewById(R.id.tv_earnings);
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(zuori);
		asyncTask.execute(M_ID, " addtime>Convert(varchar(10),Getdate()-1,111) and addtime<Convert(varchar(10),Getdate(),111) ");
		
		TextView wanfen = (TextView) this.findViewById(R.id.tv_wanfen);
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(wanfen);
		// The rate request takes no parameters and posts an empty form.
		asyncTask1.execute();
	}
	
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_head_back:
				finish();
				break;
			// The "shouyi" and "leiji" panels both open Earn.
			case R.id.shouyi:
				startActivity(new Intent(Financial.this,Earn.class));
				break;
			case R.id.list:
				startActivity(new Intent(Financial.this,Rollist.class));
				break;
			case R.id.leiji:
				startActivity(new Intent(Financial.this,Earn.class));
				break;
			case R.id.bt_rollout:
				Bundle bundle = new Bundle();
				bundle.putString("totalMoney", mTotalMoney);
				Intent intent = new Intent(Financial.this, Rollout.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.bt_rollin:
				startActivity(new Intent(Financial.this,Rollin.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 昨日过万份
	 * 
	 *
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView textView;
		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			// No member id is needed here, so the posted map stays empty.
			String result = "";
			Map<String, String> param = new HashMap<String, String>();
			result = Common.submitPostData(param, "utf-8", SERVICE_URL3);
			return result;
		}
			
		@Override
		protected void onPostExecute(String result) {
			try {
				// A reply that is not a JSON object, or that has no "data" key, is caught, and the
				// text is left as it was.
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				textView.setText(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *可用余额
	 * 
	 *
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		private TextView textView;
		public ProgressBarAsyncTask2(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				// Adds the yuan sign for display, while mTotalMoney keeps the bare figure.
				textView.setText(data+"元");
				// Set only after a successful parse, so a failed reply leaves any earlier value in
				// place.
				mTotalMoney = data;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 昨日收益
	 * 
	 *
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView textView;
		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// A reply of exactly "0" is skipped without parsing, and the view keeps its layout
			// text.
			if(!result.equals("0")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("data");
				
					textView.setText(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 累积收益
	 * 
	 *
	 */
	public class Interest extends AsyncTask<String, Integer, String> {
		private TextView textView;
		public Interest(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// Forwarded as the service's "strWhere" field alongside the member id.
			param.put("strWhere", params[1]);
			result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				textView.setText(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
