/*
 * Lets the user pick a payment channel and see that channel's fees. onCreate reads the user name
 * and merchant id from "login" and fetches the channel list from getChannel into a spinner of Dict
 * items. Each selection runs SpinnerChangeAsyncTask, which shows a progress dialog and fetches the
 * fees for that channel into three text views. Each selection also saves C_ID and C_Name in the
 * "channel" preferences, which EbPay reads. pay() fires a background location post and opens
 * PayActivity, while apply() opens SettleActivity and finishes.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends Activity {
	/**
	 * Filled in onCreate and read later by pay().
	 */
	String username;
	private MyProgressDialog progressDialog = null;
	static final String SERVICE_URL = ("http://" + config.domain + "/mclient/services.asmx/getChannel");
	static final String SERVICE_URL1 = ("http://" + config.domain + "/mclient/services.asmx/getChannelInfo");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);
		initView();
		SharedPreferences sharedPreferences = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		username = sharedPreferences.getString("user", "");
		// Declared final so the anonymous listener below can capture it.
		final String M_ID = sharedPreferences.getString("M_ID", "");
		final Spinner spiner = (Spinner) findViewById(R.id.spiner_channel);
		final TextView tvFeilv = (TextView) findViewById(R.id.tvJiaoyifeilv);
		final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);
		final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx);

		// The spinner is handed to the task because the adapter must be set in onPostExecute, on
		// the UI thread.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(spiner);
		asyncTask.execute(new String[] { M_ID });

		// Once the adapter is set the spinner selects its first item, so the first channel's fees
		// are fetched without any user action.
		spiner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinnerChangeAsyncTask asyncTask = new SpinnerChangeAsyncTask(
						tvFeilv, tvJiesuanfee, tvJiesuansx);
				// Parameters are the merchant id, then the selected Dict's id as text.
				asyncTask.execute(new String[] { M_ID, ((Dict) spiner.getSelectedItem()).getId().toString()});
				
				// Mode 0 is MODE_PRIVATE; commit writes synchronously, so a screen opened next
				// reads the new channel.
				SharedPreferences SP = getSharedPreferences("channel", 0);
				SharedPreferences.Editor ed = SP.edit();
				ed.putString("C_ID",((Dict) spiner.getSelectedItem()).getId().toString());
				ed.putString("C_Name", ((Dict) spiner.getSelectedItem()).getText());
				ed.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.home_head_title);
		tv.setText(getString(R.string.title_activity_channel));
		Button btn = (Button) findViewById(R.id.home_head_back);
		btn.setOnClickListener(new btnBackClickListener());
	}

	public void pay(View v) {
		final Map<String, String> param = new HashMap<String, String>();
		param.put("act", "location");
		param.put("pd", "demobrand");
		param.put("username", username);
		param.put("op", "3");
		// Location fields are sent as empty strings.
		param.put("latitude", "");
		param.put("lontitude", "");
		param.put("addr", "");
		// The post runs on a bare thread and its reply is ignored; PayActivity starts without
		// waiting for it.
		new Thread() {
			public void run() {
				Common.submitPostData(param, "utf-8",
						"http://m.paysite.example/mclient/info.aspx");
			}
		}.start();
		Intent intent = new Intent(this, PayActivity.class);
		startActivity(intent);
	}

	public void apply(View v) {
		Intent intent = new Intent(this, SettleActivity.class);
		startActivity(intent);
		// Unlike pay(), this closes the channel screen.
		finish();
	}

	private class btnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Reuses a dialog that has not yet been dismissed, which avoids stacking a second one.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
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
			spinner = sp;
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
			List<Dict> mdicts = new ArrayList<Dict>();
			JSONArray jsonArray = null;
			try {
				// The reply must be a JSON array; if parsing fails the method returns and the
				// spinner gets no adapter.
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				String C_Name = null;
				String C_ID = null;
				try {
					C_ID = jsonArray.optJSONObject(i).getString("C_ID")
							.toString();
					C_Name = jsonArray.optJSONObject(i).getString("C_Name")
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each C_ID must be integer text; for example "1002" becomes Dict(1002, name).
				mdicts.add(new Dict(Integer.parseInt(C_ID), C_Name));
			}
			// ArrayAdapter renders each Dict through its toString.
			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(
					ChannelActivity.this,
					android.R.layout.simple_spinner_item, mdicts);
			LTRadapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner.setAdapter(LTRadapter);

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

	public class SpinnerChangeAsyncTask extends AsyncTask<String, Integer, String> {

		private TextView tvFeilv, tvJiesuanfee, tvJiesuansx;

		public SpinnerChangeAsyncTask(TextView tvFeilv,
				TextView tvJiesuanfee, TextView tvJiesuansx) {
			this.tvFeilv = tvFeilv;
			this.tvJiesuanfee = tvJiesuanfee;
			this.tvJiesuansx = tvJiesuansx;
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes even when the reply is
			// malformed.
			stopProgressDialog();
			String Feilv=null;
			String Jiesuanfee=null;
			String Jiesuansx=null;
			try {
				// Uses the same nested "data" format as the getChannelInfo reply in WeChat; on
				// failure, unassigned fields stay null and clear their views.
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				JSONObject Obj = new JSONObject(data);
				 Feilv = Obj.getString("Feilv")+"\u5143";
				 Jiesuanfee = Obj.getString("Jiesuanfee")+"\u5143/\u7b14";//结算
				 Jiesuansx = Obj.getString("Jiesuansx")+"\u5143/\u7b14";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tvFeilv.setText(Feilv);
			tvJiesuanfee.setText(Jiesuanfee);
			tvJiesuansx.setText(Jiesuansx);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so every selection shows the dialog.
			startProgressDialog();
		}

	}

}
