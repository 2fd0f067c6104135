/*
 * Lets a merchant pick a payment channel and see that channel's fee terms. On creation,
 * ProgressBarAsyncTask fetches the channel list for the stored merchant ID and fills the spinner
 * with Dict items. Each spinner selection starts a SpinnerChangeAsyncTask, which shows the
 * progress dialog while the channel's details load. The same selection also saves the channel's
 * C_ID and C_Name into the "channel" preferences, which EbPay reads. apply and pay take a View
 * argument, which fits handlers bound from the layout. They move on to the settlement or payment
 * screen.
 */
package com.zenrimex.qianlaibaopay.pay;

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

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.SysApplication;
import com.zenrimex.qianlaibaopay.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends Activity {
	/**
	 * Read from the "login" preferences in onCreate and sent by pay.
	 */
	String username;
	final static String SERVICE_URL = "http://" + config.domain+"/mclient/services.asmx/getChannel";
	final static String SERVICE_URL1 = "http://" + config.domain+"/mclient/services.asmx/getChannelInfo";
	/**
	 * Shared by both dialog methods; stays null whenever no dialog is open.
	 */
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加入Activity管理
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);
		initView();

		// 从保存用户信息的xml中获取数据
		SharedPreferences spEntrance = getSharedPreferences("login", 0);
		username = spEntrance.getString("user", "");
		String M_ID = spEntrance.getString("M_ID", "");

		// 通道类型Spinner
		final Spinner spinner = (Spinner) findViewById(R.id.spiner_channel);

		final TextView tvFeilv = (TextView) findViewById(R.id.tvJiaoyifeilv);
		final TextView tvJiesuanfee = (TextView) findViewById(R.id.tvJiesuanfee);
		final TextView tvJiesuansx = (TextView) findViewById(R.id.tvJiesuansx);

		// 获取通道信息（ID和名字）
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(spinner);
		// The adapter is set later, in onPostExecute. Once it is in place, the spinner's initial
		// selection fires onItemSelected, so the first channel's details load without a tap.
		asyncTask.execute(M_ID);

		// Spinner切换时做出的动作
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取所选通道的详细信息（费率，结算费用，结算上限），并把通道id和名字存入xml
				SpinnerChangeAsyncTask asyncTask = new SpinnerChangeAsyncTask(
						tvFeilv, tvJiesuanfee, tvJiesuansx);
				// A new task is created on every selection because an AsyncTask instance can only
				// be executed once.
				asyncTask.execute(M_ID, ((Dict) spinner.getSelectedItem()).getId()
						.toString());

				// Overwritten on every selection, so the "channel" preferences always hold the
				// channel picked last; commit writes synchronously.
				SharedPreferences sp = getSharedPreferences("channel", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("C_ID", ((Dict) spinner.getSelectedItem()).getId()
						.toString());
				editor.putString("C_Name", ((Dict) spinner.getSelectedItem()).getText());
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// 初始化标题栏
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_channel));

		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
	}

	/** 后台异步获取数据.获取通道信息（ID和名字） */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private Spinner spinner;

		public ProgressBarAsyncTask(Spinner sp) {
			spinner = sp;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String json = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {

			List<Dict> dicts = new ArrayList<Dict>();

			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// If the response is not a JSON array, the spinner never gets an adapter and no
				// details are loaded.
				return;
			}

			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				String CID = null;
				String CName = null;

				try {
					// Each array element must carry C_ID and C_Name, and C_ID must parse as an
					// integer. For example, {"C_ID":"1002","C_Name":"X"} becomes Dict(1002, "X").
					CID = jsonArray.optJSONObject(i).getString("C_ID")
							.toString();
					CName = jsonArray.optJSONObject(i).getString("C_Name")
							.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				dicts.add(new Dict(Integer.parseInt(CID), CName));
			}

			// ArrayAdapter renders each Dict through its toString.
			ArrayAdapter<Dict> LTRadapter = new ArrayAdapter<Dict>(
					ChannelActivity.this,
					android.R.layout.simple_spinner_item, dicts);

			LTRadapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

			spinner.setAdapter(LTRadapter);
		}

		@Override
		protected void onPreExecute() {// 在开始执行后台任务前执行

		}
	}

	/** 后台异步获取数据.获取所选通道的具体信息:费率，结算费用，结算上限 **/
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

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("C_ID", params[1]);

			String json = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before parsing, so it disappears even when the reply cannot be
			// read.
			stopProgressDialog();

			String JH = null;
			String fy = null;
			String sx = null;

			try {
				JSONObject jsonObject = new JSONObject(result);
				// As in getChannelInfo elsewhere, "data" is read as text and parsed again to reach
				// Feilv, Jiesuanfee and Jiesuansx.
				result = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(result);

				JH = jsonObject1.getString("Feilv") + "元";
				fy = jsonObject1.getString("Jiesuanfee") + "元/笔";
				sx = jsonObject1.getString("Jiesuansx") + "元/笔";

			} catch (JSONException e) {
				e.printStackTrace();
			}

			tvFeilv.setText(JH);
			tvJiesuanfee.setText(fy);
			tvJiesuansx.setText(sx);
		}

		@Override
		protected void onPreExecute() {// 在开始执行后台任务前执行
			// Runs on the UI thread before the request. If a dialog from an earlier selection is
			// still open, it is reused rather than stacked.
			startProgressDialog();
		}
	}

	// 点击返回按钮，返回入口
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	// 切换成费率结算Activity
	public void apply(View view) {
		// Opens SettleActivity and closes the channel picker.
		Intent intent = new Intent(this, SettleActivity.class);
		startActivity(intent);
		finish();
	}

	// 切换成开始支付Activity
	public void pay(View view) {
		// Declared final so the anonymous thread below can read it.
		final Map<String, String> param = new HashMap<String, String>();
		param.put("act", "location");
		param.put("pd", "shanglian");
		param.put("username", username);
		param.put("op", "3");
		// The location fields are sent as empty strings.
		param.put("latitude", "");
		param.put("lontitude", "");
		param.put("addr", "");
		// The post runs on its own thread because network calls are not allowed on the main
		// thread. Its response is ignored and not awaited, so PayActivity starts at once.
		new Thread() {
			@Override
			public void run() {
				Common.submitPostData(param, "utf-8",
						"http://m.paysite.example/mclient/info.aspx");
			}
		}.start();
		Intent intent = new Intent(this, PayActivity.class);
		startActivity(intent);
	}

	// 开启Dialog对话框
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(ChannelActivity.this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 关闭Dialog对话框
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next startProgressDialog call builds a new dialog.
			progressDialog = null;
		}
	}

}
