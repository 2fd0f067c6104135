/*
 * Lets the merchant pick a payment channel and shows that channel's fees. onCreate reads the user
 * name and M_ID from the "login" preferences and starts ProgressBarAsyncTask, which fetches the
 * channel list from getChannel and fills the spinner. Each selection starts SpinnerChangeAsyncTask
 * with M_ID and the chosen C_ID to fetch fees from getChannelInfo, and saves C_ID and C_Name to
 * the "channel" preferences, where EbPay reads C_ID. pay sends a location report and opens
 * PayActivity; apply opens SettleActivity and closes this screen.
 */
package com.zenrimex.sidikeji.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends Activity {
	/**
	 * Read in onCreate and used only by pay.
	 */
	String username;
	final static String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannel";
	final static String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";

	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);

		initView();

		SharedPreferences sp = this.getSharedPreferences("login", MODE_PRIVATE);
		username = sp.getString("user", "");
		String M_ID = sp.getString("M_ID", "");

		Spinner spinner = (Spinner) findViewById(R.id.spiner_channel);
		TextView tvFeilv = (TextView) findViewById(R.id.tvJiaoyifeilv);
		TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);
		TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx);

		// The task holds the spinner so onPostExecute can set its adapter once the list arrives.
		ProgressBarAsyncTask progressBarAsyncTask = this.new ProgressBarAsyncTask(
				spinner);
		progressBarAsyncTask.execute(M_ID);

		// Once the adapter is set, the spinner reports its first item as selected, so the first
		// channel's fees load without user action.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinnerChangeAsyncTask spinnerChangeAsyncTask = new SpinnerChangeAsyncTask(
						tvFeilv, tvJiesuanfee, tvJiesuansx);
				// The selected item is a Dict and its id goes as text, so id 1002 is sent as
				// "1002".
				spinnerChangeAsyncTask.execute(M_ID,
						((Dict) spinner.getSelectedItem()).getId().toString());

				// Overwritten on every selection, so the preferences always hold the latest
				// choice.
				SharedPreferences preferences = getSharedPreferences("channel",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("C_ID",
						((Dict) spinner.getSelectedItem()).getId().toString());
				editor.putString("C_Name",
						((Dict) spinner.getSelectedItem()).getText());
				editor.commit();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_channel));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}

	public void pay(View view) {
		// The report sends empty coordinates and address, with op fixed at "3".
		final Map<String, String> param = new HashMap<String, String>();
		param.put("act", "location");
		param.put("pd", "acme");
		param.put("username", username);
		param.put("op", "3");
		param.put("latitude", "");
		param.put("lontitude", "");
		param.put("addr", "");
		// The post runs on a plain thread and its reply is ignored; PayActivity opens at once
		// without waiting for it.
		new Thread() {
			public void run() {
				Common.submitPostData(param, "utf-8",
						"http://m.acme.example/mclient/info.aspx");
			};
		}.start();

		Intent intent = new Intent(this, PayActivity.class);
		startActivity(intent);
	}

	public void apply(View view) {
		Intent intent = new Intent(this, SettleActivity.class);
		startActivity(intent);
		// Unlike pay, apply closes this screen after starting the next one.
		finish();
	}

	/**
	 * Used only by SpinnerChangeAsyncTask; loading the channel list shows no dialog.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private Spinner spinner;

		public ProgressBarAsyncTask(Spinner sp) {
			super();
			spinner = sp;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			List<Dict> dadapterList = new ArrayList<Dict>();

			JSONArray jsonArray = null;
			try {
				// The reply must be a JSON array; if it does not parse, the method returns and the
				// spinner keeps no adapter.
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				String C_ID = null, C_Name = null;
				try {
					C_ID = jsonArray.optJSONObject(i).getString("C_ID")
							.toString();
					C_Name = jsonArray.optJSONObject(i).getString("C_Name")
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// C_ID must be a decimal integer string: {"C_ID":"1002","C_Name":"..."} becomes
				// Dict(1002, "...").
				int itemId = Integer.parseInt(C_ID);
				String itemText = C_Name;
				dadapterList.add(new Dict(itemId, itemText));
			}

			// 建立适配器
			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(
					ChannelActivity.this,
					android.R.layout.simple_spinner_item, dadapterList);
			// ArrayAdapter shows each Dict through its toString(), with a single-choice row in the
			// drop-down.
			LTRadapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner.setAdapter(LTRadapter);

		}
	}

	public class SpinnerChangeAsyncTask extends
			AsyncTask<String, Integer, String> {

		private TextView tvFeilv;
		private TextView tvJiesuanfee;
		private TextView tvJiesuansx;

		public SpinnerChangeAsyncTask(TextView tvFeilv, TextView tvJiesuanfee,
				TextView tvJiesuansx) {
			super();
			this.tvFeilv = tvFeilv;
			this.tvJiesuanfee = tvJiesuanfee;
			this.tvJiesuansx = tvJiesuansx;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String str = Common.submitPostData(param, "utf-8", SERVICE_URL1);

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing so it closes even if the reply is malformed.
			stopProgressDialog();

			JSONObject jsonObject_des = null;
			String Feilv = null, Jiesuanfee = null, Jiesuansx = null;

			try {
				// Same nested format as getChannelInfo elsewhere: "data" holds JSON text that is
				// parsed again.
				jsonObject_des = new JSONObject(result);
				String data = jsonObject_des.getString("data");

				JSONObject jsonObject1 = new JSONObject(data);

				Feilv = jsonObject1.getString("Feilv") + "元";
				Jiesuanfee = jsonObject1.getString("Jiesuanfee") + "元/笔";
				Jiesuansx = jsonObject1.getString("Jiesuansx") + "元/笔";

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A label whose field was not reached before a parse error is set with null.
			tvFeilv.setText(Feilv);
			tvJiesuanfee.setText(Jiesuanfee);
			tvJiesuansx.setText(Jiesuansx);
		}
	}

	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ChannelActivity.this.finish();
		}
	}
}
