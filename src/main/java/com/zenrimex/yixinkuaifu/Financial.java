/*
 * Shows a member's balance, cumulative interest, yesterday's earnings and a rate figure. Each
 * figure comes from its own AsyncTask, which posts to one web-service endpoint and writes the
 * "data" field of the JSON reply into one TextView. onCreate wires the buttons and rows to one
 * shared click listener. onResume reads M_ID from the "login" preferences and starts all four
 * tasks, so the figures refresh each time the screen returns to the front. The balance task also
 * stores its value in mTotalMoney, which the roll-out click passes on to Rollout.
 */
package com.zenrimex.yixinkuaifu;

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
	 * Each URL is built once, when the class loads, from config.domain; each of the four tasks
	 * posts to its own endpoint.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getYesterdayInterest";
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/getFinancing";
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/getInterestSum";
	static final String SERVICE_URL3 = "http://" + config.domain
			+ "/mclient/services.asmx/getRate";
	private LinearLayout linearLayout;

	private TextView interest;
	private Button button;
    /**
     * Set only when the balance reply parses. It stays null until then, and null is what Rollout
     * receives if roll-out is tapped earlier.
     */
    private String mTotalMoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financial);

		// 转入转出
		button = (Button) findViewById(R.id.bt_rollin);
		button.setOnClickListener(onclickListener);
		button = (Button) findViewById(R.id.bt_rollout);
		button.setOnClickListener(onclickListener);

		button = (Button) findViewById(R.id.home_head_back);
		button.setOnClickListener(onclickListener);

		// The three rows share the click listener, which tells them apart by view id.
		linearLayout = (LinearLayout) findViewById(R.id.shouyi);
		linearLayout.setOnClickListener(onclickListener);// 昨日收益
		linearLayout = (LinearLayout) findViewById(R.id.leiji);
		linearLayout.setOnClickListener(onclickListener);
		linearLayout = (LinearLayout) findViewById(R.id.list);
		linearLayout.setOnClickListener(onclickListener);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// M_ID is written by LoginActivity after a successful login; if the key is missing, an
		// empty string is sent.
		SharedPreferences sp = getSharedPreferences("login", 0);
		String M_ID = sp.getString("M_ID", "");
		TextView jine = (TextView) findViewById(R.id.tv_jine);
		// The four tasks run independently and may finish in any order; each writes only to the
		// TextView it was given.
		ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2(jine);
		asyncTask2.execute(M_ID);
		interest = (TextView) findViewById(R.id.tv_cumulative);
		Interest interest1 = new Interest(interest);
		// An empty strWhere is sent alongside M_ID.
		interest1.execute(M_ID, "");

		TextView zuori = (TextView) findViewById(R.id.tv_earnings);
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(zuori);
		asyncTask
				.execute(
						M_ID,
						" addtime>Convert(varchar(10),Getdate()-1,111) and addtime<Convert(varchar(10),Getdate(),111) ");
		TextView wanfen = (TextView) findViewById(R.id.tv_wanfen);
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(wanfen);
		// Takes no parameters; the rate endpoint is posted with an empty map.
		asyncTask1.execute();

	}

	// 会员账户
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
			// Runs on a worker thread; the result is the raw response body, which onPostExecute
			// parses on the UI thread.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		// 当后台任务执行完毕并通过Return语句进行返回时，这个函数就回被执行。由于doBackground已经执行完了，因此我们可以下载的数据展示的用户界面上
		@Override
		protected void onPostExecute(String result) {
			// A reply such as {"data":"100.00"} shows "100.00元" and sets mTotalMoney to "100.00".
			// On a JSON error both keep their previous values.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				this.textView.setText(data + "元");
				mTotalMoney = data;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 万份收益
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL3);
			return result;
		}

		// 当后台任务执行完毕并通过Return语句进行返回时，这个函数就回被执行。由于doBackground已经执行完了，因此我们可以下载的数据展示的用户界面上
		@Override
		protected void onPostExecute(String result) {
			// Shows "data" unchanged, with no unit appended.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				this.textView.setText(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 昨日收益
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply of exactly "0" leaves the TextView as it was; any other reply is parsed as
			// JSON.
			if (!result.equals("0")) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("data");
					this.textView.setText(data);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	// 累计收益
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
			param.put("strWhere", params[1]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		// 当后台任务执行完毕并通过Return语句进行返回时，这个函数就回被执行。由于doBackground已经执行完了，因此我们可以下载的数据展示的用户界面上
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				this.textView.setText(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The shouyi and leiji rows both open Earn; ids not listed in the switch do nothing.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 转入
			case R.id.bt_rollin:
				Intent intent1 = new Intent(Financial.this, Rollin.class);
				startActivity(intent1);
				break;

			// 转出
			case R.id.bt_rollout:
                // Passes the balance from the last successful reply under "totalMoney".
                Bundle bundle = new Bundle();
                bundle.putString("totalMoney", mTotalMoney);
				Intent intent = new Intent(Financial.this, Rollout.class);
                intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.home_head_back:
				// Closes this screen and returns to whatever started it.
				finish();
				break;
			case R.id.shouyi:
				Intent intent2 = new Intent(Financial.this, Earn.class);
				startActivity(intent2);
				break;
			case R.id.list:
				Intent intent3 = new Intent(Financial.this, Rollist.class);
				startActivity(intent3);
				break;
			case R.id.leiji:
				Intent intent4 = new Intent(Financial.this, Earn.class);
				startActivity(intent4);
				break;

			}

		}

	};

}
