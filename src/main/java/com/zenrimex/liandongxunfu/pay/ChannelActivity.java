/*
 * Lets the merchant pick a payment channel from a spinner, see its fee rate, settlement fee and
 * settlement cap, and then go on to pay or to apply. onCreate starts ProgressBarAsyncTask, which
 * posts M_ID to the channel-list service and fills the spinner with Dict items. Each selection
 * starts a SpinnerChangeAsyncTask for the chosen channel and saves C_ID and C_Name to the
 * "channel" preferences, where EbPay later reads C_ID. SpinnerChangeAsyncTask opens progressDialog
 * before its request and closes it afterwards. pay fires a location post on a bare thread and
 * opens PayActivity without waiting, while apply opens SettleActivity and finishes.
 */
package com.zenrimex.liandongxunfu.pay;

import android.app.Activity;
import android.content.Context;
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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends Activity{
	/**
	 * Channel-list endpoint; it answers with a JSON array of objects that carry C_ID and C_Name.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getChannel";
	
	/**
	 * Channel-info endpoint; it answers with the same nested "data" format that WeChat parses.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/getChannelInfo";
	
	/**
	 * Read from the "user" key in onCreate and used only by pay.
	 */
	String username ;
	private MyProgressDialog progressDialog = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);
		
		initView();
		
		// 取出商户号
		username = getSharedPreferences("login",
				Context.MODE_PRIVATE).getString("user", "");
		
		// 取出M_ID
		final String M_ID = getSharedPreferences("login",
				Context.MODE_PRIVATE).getString("M_ID", "");

		// 得到下拉框控件
		final Spinner spinner = (Spinner) findViewById(R.id.spiner_channel);
		
		final TextView tvFeilv = (TextView) findViewById(R.id.tvJiaoyifeilv); 
		final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee); 
		final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx); 
		
		//渠道轮询
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(spinner);
		// The spinner is passed in so that onPostExecute, on the UI thread, can attach the
		// adapter.
		asyncTask.execute(M_ID);
		
		// 第一个下拉列表设置监听选择事件
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) { 
				
				// A new task is created for every selection, because an AsyncTask instance can
				// only be executed once.
				SpinnerChangeAsyncTask asyncTask = new SpinnerChangeAsyncTask(tvFeilv,tvJiesuanfee,tvJiesuansx);
				asyncTask.execute(M_ID,((Dict) spinner.getSelectedItem()).getId().toString());
				
				//设置到配置文件中
				SharedPreferences sp = getSharedPreferences("channel",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The selected item's id and text are saved with commit, so later screens see the
				// current channel.
				editor.putString("C_ID", ((Dict) spinner.getSelectedItem()).getId().toString());
				editor.putString("C_Name", ((Dict) spinner.getSelectedItem()).getText());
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

	// 提交到定位接口
	public void pay(View view) {
		// 使用HTTP的POST方法提交自动定位
		final Map<String, String> param = new HashMap<String, String>();
		// Fixed fields with empty latitude, longitude and address. Only username varies.
		param.put("act", "location");
		param.put("pd", "acmepay");
		param.put("username", username);
		param.put("op", "3");
		param.put("latitude", "");
		param.put("lontitude", "");
		param.put("addr", "");
		
		// Fire-and-forget: the response is ignored, and PayActivity starts at once without waiting
		// for this post.
		new Thread() {
			public void run() {
				Common
						.submitPostData(param, "utf-8",
								"http://m.pay-portal.example/mclient/info.aspx");
			}
		}.start();

		// 付款
		Intent intent = new Intent(ChannelActivity.this, PayActivity.class);
		startActivity(intent);
	}
	
	// 申请
	public void apply(View view) {
		
		Intent intent = new Intent(ChannelActivity.this, SettleActivity.class);
		startActivity(intent);
		// Finishing here means Back from SettleActivity does not return to the channel list.
		finish();
		
	}
	
	/**
	 * 开启提示框
	 */
	public void startProgressDialog() {
		// Same lazy pattern as stopProgressDialog below: reuse while open, rebuild after a stop.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");

		}
		progressDialog.show();
	}

	/**
	 * 关闭提示框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 加载渠道列表到下拉框
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		private Spinner spinner;

		public ProgressBarAsyncTask(Spinner sp) {
			this.spinner= sp;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// 调用Common方法与服务器进行连接
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;

		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			List<Dict> dicts = new ArrayList<Dict>();
			JSONArray jsonArray = null;

			try {
				// If parsing fails, jsonArray stays null, count becomes 0 and the spinner gets an
				// empty adapter.
				jsonArray = new JSONArray(result);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			int count = jsonArray == null ? 0 : jsonArray.length();

			for (int index = 0; index < count; index++) {
				String C_ID = null;
				String C_Name = null;

				try {
					// getString throws JSONException when the key is missing; the exception is
					// caught and the value stays null.
					C_ID = jsonArray.optJSONObject(index).getString("C_ID")
							.toString();
					C_Name = jsonArray.optJSONObject(index).getString("C_Name")
							.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// C_ID must be a numeric string because it is parsed to int; for example, "1002"
				// gives Dict(1002, name).
				dicts.add(new Dict(Integer.parseInt(C_ID), C_Name));
			}

			// ArrayAdapter displays each Dict through its toString.
			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(ChannelActivity.this,
					android.R.layout.simple_spinner_item, dicts);
			LTRadapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner.setAdapter(LTRadapter);
		}

	}

	public class SpinnerChangeAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView tvFeilv;
		private TextView tvJiesuanfee;
		private TextView tvJiesuansx;
		
		
		public SpinnerChangeAsyncTask(TextView tvFeilv,TextView tvJiesuanfee,TextView tvJiesuansx) {
			this.tvFeilv = tvFeilv;
			this.tvJiesuanfee = tvJiesuanfee;
			this.tvJiesuansx = tvJiesuansx;
		}

		/**
		 * onPreExecute runs on the UI thread before doInBackground, so the dialog is up before the
		 * request starts.
		 */
		@Override
		protected void onPreExecute() {
			// 开启提示框
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);

			// 调用Common方法与服务器进行连接
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭加载框
			stopProgressDialog();
			// 费率，结算，及结算上限
			String Feilv = null, Jiesuanfee = null, Jiesuansx = null;

			try {
				// 取出json中的data
				JSONObject jsonObject0 = new JSONObject(result);
				// The "data" string is parsed again. Fields not reached before a JSONException
				// stay null, and their views show empty text.
				String data0 = jsonObject0.getString("data");

				// 取出data中的费率、结算费及结算上限
				JSONObject jsonObject1 = new JSONObject(data0);
				Feilv = jsonObject1.getString("Feilv") + "元";
				Jiesuanfee = jsonObject1.getString("Jiesuanfee") + "元/笔";
				Jiesuansx = jsonObject1.getString("Jiesuansx") + "元/笔";

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 设置到界面上
			tvFeilv.setText(Feilv);
			tvJiesuanfee.setText(Jiesuanfee);
			tvJiesuansx.setText(Jiesuansx);
			
		}
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			ChannelActivity.this.finish();
		}
	}
}
