/*
 * Shows the signed-in member's financing figures: total amount, cumulative interest, yesterday's
 * interest and the per-ten-thousand rate. onCreate attaches one shared click listener to the
 * buttons and tappable rows, which opens the related screens. onResume reads the member ID from
 * the "login" preferences and starts four AsyncTasks. Each task posts to its own service URL
 * through Common.submitPostData in the background, then writes the "data" field of the JSON reply
 * into its TextView on the UI thread. The total-amount task also stores that value in mTotalMoney,
 * which the roll-out button passes on as the "totalMoney" extra.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.Context;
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

//理财
public class Financial extends Activity {
	/**
	 * Each of the four endpoints shares config.domain, and each task class below posts to exactly
	 * one of them.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getYesterdayInterest";// 昨日收益
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getFinancing";// 总金额
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/getInterestSum";// 累计收益
	static final String SERVICE_URL3 = "http://" + config.domain + "/mclient/services.asmx/getRate";// 万份收益
 
	private TextView interest;
	private LinearLayout linearLayout;
	private Button button;
	//转出的余额
	private String mTotalMoney;
	// 转入和转出
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Views are told apart only by id, so both the shouyi and leiji rows open the same
			// Earn screen.
			switch (view.getId()) {
			case R.id.bt_rollin:
				startActivity(new Intent(Financial.this, Rollin.class));

				break;
			case R.id.bt_rollout:
				Bundle bundle = new Bundle();
				// mTotalMoney is still null if the total-amount reply has not been parsed yet, so
				// Rollout can receive a null extra.
				bundle.putString("totalMoney", mTotalMoney);
				Intent in = new Intent(Financial.this, Rollout.class);
				in.putExtras(bundle);
				startActivity(in);

				break;
			case R.id.home_head_back:
				finish();
				break;
			case R.id.shouyi:
				startActivity(new Intent(Financial.this, Earn.class));
				break;
			case R.id.list:
				startActivity(new Intent(Financial.this, Rollist.class));
				break;
			case R.id.leiji:
				startActivity(new Intent(Financial.this, Earn.class));
				break;

				
			

			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial);

		// The button and linearLayout fields are reused as scratch references; only the listener
		// registration on each view lasts.
		button = (Button) findViewById(R.id.bt_rollin);
		button.setOnClickListener(onclickListener);
		button = (Button) findViewById(R.id.bt_rollout);
		button.setOnClickListener(onclickListener);
		button = (Button) findViewById(R.id.home_head_back);
		button.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout) findViewById(R.id.shouyi);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout) findViewById(R.id.leiji);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout) findViewById(R.id.list);
		linearLayout.setOnClickListener(onclickListener);
		 
	}

	// 刷新各项金额和收益
	protected void onResume() {
		super.onResume();
		SharedPreferences getShared = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// If no login has been saved, an empty string is sent as M_ID.
		String user = getShared.getString("M_ID", "");

		//总金额
		TextView jine = (TextView) findViewById(R.id.tv_jine);
		// Because the tasks start in onResume, the figures are fetched again each time the screen
		// comes back, for example after returning from Rollin or Rollout.
		ProgressBarAsyncTask2 task2 = new ProgressBarAsyncTask2(jine);
		task2.execute(new String[] { user });

		// 累计收益
		interest = (TextView) findViewById(R.id.tv_cumulative);
		Interest interest1 = new Interest(interest);
		// Interest reads two parameters, the member ID and a strWhere filter; an empty filter is
		// sent here.
		interest1.execute(new String[] { user, "" });

		// 昨日收益
		String startstr;
		startstr = " addtime>Convert(varchar(10),Getdate()-1,111) and addtime<Convert(varchar(10),Getdate(),111) ";
		TextView zuori = (TextView) findViewById(R.id.tv_earnings);
		ProgressBarAsyncTask task = new ProgressBarAsyncTask(zuori);
		task.execute(new String[] { user, startstr });

		// 万份收益
		TextView wanfen = (TextView) findViewById(R.id.tv_wanfen);
		ProgressBarAsyncTask1 task1 = new ProgressBarAsyncTask1(wanfen);
		// The rate request needs no member, so the task gets no parameters and posts an empty
		// form.
		task1.execute(new String[] {});
		
	}

	// 总金额 异步类
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask2(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			// This runs off the UI thread; the returned string is handed to onPostExecute on the
			// UI thread.
			String transResult = Common.submitPostData(param, "utf-8",
					SERVICE_URL1);

			return transResult;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// For a reply such as {"data":"120.50"}, the view shows "120.50元" and mTotalMoney
				// becomes "120.50". If the reply is not JSON or has no "data", the exception is
				// printed and both are left unchanged.
				JSONObject mainJson = new JSONObject(result);
				String value = mainJson.getString("data");
				//有金额
				textView.setText(value+"元");
				mTotalMoney = value;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 昨日收益 异步类
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String transResult = Common.submitPostData(param, "utf-8",
					SERVICE_URL);

			return transResult;
		}

		protected void onPostExecute(String result) {

			// A reply of exactly "0" leaves the yesterday figure as it was; any other reply is
			// parsed as JSON.
			if (!result.equals("0")) {
				try {
					JSONObject mainJson = new JSONObject(result);
					String value = mainJson.getString("data");
					textView.setText(value);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 累计收益 异步类
	public class Interest extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public Interest(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// The strWhere value is forwarded unchanged from the caller's second parameter.
			param.put("strWhere", params[1]);

			String transResult = Common.submitPostData(param, "utf-8",
					SERVICE_URL2);
			return transResult;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(String result) {

			try {
				JSONObject mainJson = new JSONObject(result);
				String value = mainJson.getString("data");

				textView.setText(value);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 万份收益 异步类
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		protected String doInBackground(String... params) {
			// The map stays empty because the rate service is called without a member ID.
			Map<String, String> param = new HashMap<String, String>();

			String transResult = Common.submitPostData(param, "utf-8",
					SERVICE_URL3);
			return transResult;

		}

		protected void onPostExecute(String result) {
			try {
				JSONObject mainJson = new JSONObject(result);
				String value = mainJson.getString("data");
				textView.setText(value);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
}
