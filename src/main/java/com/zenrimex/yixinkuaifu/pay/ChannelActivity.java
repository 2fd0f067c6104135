/*
 * Lets the merchant pick a payment channel and see its fees before paying or applying for
 * settlement. On creation one background task posts the merchant id to getChannel and fills the
 * spinner with the returned channels. Each selection starts a second task that posts merchant and
 * channel ids to getChannelInfo and fills the three fee labels, and it saves the chosen channel id
 * and name in the "channel" preferences. The loading dialog is shown only around the fee request.
 */
package com.zenrimex.yixinkuaifu.pay;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends Activity {
	/**
	 * User name from the "login" preferences, sent with the location report in pay.
	 */
	String username;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getChannel";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getChannelInfo";
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);
		initView();
		SharedPreferences sp = getSharedPreferences("login", 0);
		username = sp.getString("user", "");
		String M_ID = sp.getString("M_ID", "");
		Spinner spinner = (Spinner) this.findViewById(R.id.spiner_channel);
		final TextView tvFeilv = (TextView) this.findViewById(R.id.tvJiaoyifeilv);
		final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);
		final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx);

		ProgressBarAsyncTask mTask = new ProgressBarAsyncTask(spinner);
		mTask.execute(M_ID);
		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinnerChangeAsyncTask mTask = new SpinnerChangeAsyncTask(tvFeilv,
						tvJiesuanfee, tvJiesuansx);
				// Each selection starts a fresh task, because an AsyncTask instance can run only
				// once. Both ids come from the currently selected Dict.
				mTask.execute(M_ID,((Dict) spinner.getSelectedItem()).getId().toString());
				// Saved on every selection, so the stored C_ID and C_Name belong to the last
				// channel chosen; EbPay reads this C_ID.
				SharedPreferences sp = getSharedPreferences("channel", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("C_ID", ((Dict) spinner.getSelectedItem()).getId().toString());
				editor.putString("C_Name", ((Dict) spinner.getSelectedItem()).getText());
				editor.commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	private void initView() {
		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_channel));
		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}

	public void pay(View view) {
		// The location fields are sent empty, and act, pd and op carry fixed values.
		Map<String, String> param = new HashMap<String, String>();
		param.put("act", "location");
		param.put("pd", "acmepay");
		param.put("username", username);
		param.put("op", "3");
		param.put("latitude", "");
		param.put("lontitude", "");
		param.put("addr", "");
		// The report runs on its own thread and its response is ignored; the payment screen opens
		// without waiting for it.
		new Thread() {
			public void run() {
				Common.submitPostData(param, "utf-8",
						"http://m.paygate.example/mclient/info.aspx");
			};
		}.start();
		Intent intent = new Intent(this, PayActivity.class);
		startActivity(intent);
	}

	public void apply(View view) {
		Intent intent = new Intent(this, SettleActivity.class);
		startActivity(intent);
		// This screen is closed, so going back from the settlement screen does not return here.
		this.finish();
	}

	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			ChannelActivity.this.finish();
		}

	}
	/**
	 * 异步执行类 获取通道名称
	 **/
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {

		private Spinner spinner;

		public ProgressBarAsyncTask(Spinner sp) {
			spinner = sp;
		}

		protected String doInBackground(String... params) {
			String results = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			results = Common.submitPostData(param, "utf-8", SERVICE_URL);// 带数据提交
			return results;
		}

		@Override
		protected void onPostExecute(String results) {
			List<Dict> dicts = new ArrayList<Dict>();
			JSONArray jsonArray = null;

			try {
				// A response that is not a JSON array ends here, and the spinner is left without
				// an adapter.
				jsonArray = new JSONArray(results);
			} catch (JSONException e2) {
				e2.printStackTrace();
				return;
			}
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				String C_ID = null;
				String C_Name = null;
				try {
					// Each element supplies C_ID, parsed as an integer id (for example "1002"
					// becomes 1002), and C_Name as the entry's text.
					C_ID = jsonArray.optJSONObject(i).getString("C_ID")
							.toString();
					C_Name = jsonArray.optJSONObject(i).getString("C_Name")
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dicts.add(new Dict(Integer.parseInt(C_ID), C_Name));
			}

			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(
					ChannelActivity.this, android.R.layout.simple_spinner_item,
					dicts);
			// Drop-down rows use the single-choice dialog layout, which puts a radio mark beside
			// each channel.
			LTRadapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			// Setting the adapter selects the first channel, which fires onItemSelected, so that
			// channel's fees load and it is saved without any user action.
			spinner.setAdapter(LTRadapter);

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

	}

	/**
	 * 异步执行类 获取3个价格
	 **/
	public class SpinnerChangeAsyncTask extends
			AsyncTask<String, Integer, String> {
		private TextView tvFeilv;
		private TextView tvJiesuanfee;
		private TextView tvJiesuansx;

		public SpinnerChangeAsyncTask(TextView tvFeilv, TextView tvJiesuanfee,
				TextView tvJiesuansx) {
			this.tvFeilv = tvFeilv;
			this.tvJiesuanfee = tvJiesuanfee;
			this.tvJiesuansx = tvJiesuansx;
		}

		protected String doInBackground(String... params) {
			String results = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);
			results = Common.submitPostData(param, "utf-8", SERVICE_URL1);// 带数据提交
			return results;
		}

		@Override
		protected void onPostExecute(String results) {
			// The dialog opened in onPreExecute is dismissed before parsing, so it closes even
			// when the reply cannot be parsed.
			stopProgressDialog();
			// textview显示获取数据
			String Feilv = null;
			String Jiesuanfee = null;
			String Jiesuansx = null;

			JSONObject jsonObject;
			try {
				// "data" is read as text and parsed again as an object; a Jiesuanfee of "2" shows
				// as "2元/笔". On a parse failure, the labels not yet reached are set to null.
				jsonObject = new JSONObject(results);
				String data = jsonObject.getString("data");
				jsonObject = new JSONObject(data);
				Feilv = jsonObject.getString("Feilv");
				Feilv += "元";
				Jiesuanfee = jsonObject.getString("Jiesuanfee");
				Jiesuanfee += "元/笔";
				Jiesuansx = jsonObject.getString("Jiesuansx");
				Jiesuansx += "元/笔";

			} catch (JSONException e) {
				e.printStackTrace();
			}

			tvFeilv.setText(Feilv);
			tvJiesuanfee.setText(Jiesuanfee);
			tvJiesuansx.setText(Jiesuansx);

		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();

		}

	}
	public void startProgressDialog() {
		// The dialog is created lazily. stopProgressDialog clears the field, so each request after
		// a dismissal gets a new dialog.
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
}
