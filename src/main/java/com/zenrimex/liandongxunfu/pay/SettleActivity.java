/*
 * Settlement screen that first posts M_ID to the payPwdIsInit service through
 * ProgressBarAsyncTask1. An iserror of "0" wires the views and starts ViewAsyncTask, which loads
 * amounts from getJiesuanNew into four text views. Any other value stores "set" in the SET_OR_RE
 * preferences and shows a dialog leading to CheckPhone. The confirm button checks the pay
 * password, and ProgressBarAsyncTask posts M_ID and the password to JiesuanNew, finishing on
 * iserror "0". All three tasks share one progressDialog through startProgressDialog and
 * stopProgressDialog.
 */
package com.zenrimex.liandongxunfu.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;
import com.zenrimex.liandongxunfu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettleActivity extends Activity implements OnClickListener {
	/**
	 * Settlement submit endpoint; it receives the form fields M_ID and payPwd.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/JiesuanNew";
	/**
	 * Returns the settlement figures inside a "data" field that is itself a JSON string.
	 */
	static final String SERVICE_URL1 = "http://" + config.domain
				+ "/mclient/services.asmx/getJiesuanNew";
	/**
	 * Queried first with M_ID; its iserror decides whether the screen is filled or the user is
	 * sent to CheckPhone.
	 */
	static final String SERVICE_URL2 = "http://"
				+ config.domain + "/mclient/services.asmx/payPwdIsInit"; 
	private Button mMakeOrderBtn;
	/**
	 * Written by checkPwdIsNull and read by pay right after it, so the check must run before the
	 * task is started.
	 */
	private  String paypwd;

	public static String TAG = "msg";
	/**
	 * One dialog shared by all three tasks; start reuses it while it exists, and stop drops it.
	 */
	private MyProgressDialog progressDialog = null;
	private  String s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_settle);
		
		//获取会员M_ID
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		final String M_ID = sharedPreferences.getString("M_ID", "");
		// No listeners are attached yet; the buttons get them only in onPostExecute after iserror
		// is "0", so until then they do nothing.
		ProgressBarAsyncTask1 asyncTask = new ProgressBarAsyncTask1();
		asyncTask.execute(M_ID);
		
	}
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
        	Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String responeJson = Common.submitPostData(param, "utf-8", SERVICE_URL2);
        	return responeJson;
        }

        @Override
        protected void onPostExecute(String result) {
        	try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {	
					// The dialog from onPreExecute is left open here; ViewAsyncTask's onPreExecute
					// shows the same instance, and its onPostExecute dismisses it.
					initView();
					initSettleData();
				} else {
					stopProgressDialog();
					// Stores "set" under key set_or_re before leaving for CheckPhone; commit
					// writes synchronously.
					SharedPreferences sharedPreferences =getSharedPreferences("SET_OR_RE", MODE_PRIVATE); 
					Editor editor = sharedPreferences.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					// The message is the server's errmsg plus a prompt to set the pay password;
					// the only button opens CheckPhone and finishes this screen.
					new AlertDialog.Builder(SettleActivity.this).setTitle("温馨提示").setMessage(errmsg+"，请先设置支付密码")
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(SettleActivity.this,CheckPhone.class));
							SettleActivity.this.finish();
						}
					}).show();
				}
			} catch (JSONException e) {
				// A response that is not valid JSON, or that lacks iserror or errmsg, shows a
				// network-error toast and closes the screen.
				stopProgressDialog();
				e.printStackTrace();
				ToastUtils.showMessage("网络异常，请稍后重试");
				SettleActivity.this.finish();
			}
        }

        @Override
        protected void onPreExecute() {
        	startProgressDialog();
        }
	}
	
	/**
	 * 初始化界面视图
	 */
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_settle));
		Button btnBack = (Button) findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		mMakeOrderBtn = (Button) findViewById(R.id.make_order_btn);
		// Routes taps on the confirm button to this activity's onClick, which dispatches by view
		// id.
		mMakeOrderBtn.setOnClickListener(this);
	}

	/**
	 * 从后台请求结算页面数据且用从后台获取到的数据填充结算页面的收款、单笔费用、交易总费、结算金额
	 */
	
	private void initSettleData() {
		// 获取页面显示控件
		TextView tvShoukuan = (TextView) findViewById(R.id.txt_shoukuan);
		TextView tvJiesuanjine = (TextView) findViewById(R.id.txt_jiesuanjine);
		TextView tvDanfee = (TextView) findViewById(R.id.txt_danfee);
		TextView tvSumfee = (TextView) findViewById(R.id.txt_sumfee);

		// 获取通道C_ID，会员M_ID
		SharedPreferences sharedPreferences = getSharedPreferences("channel", Context.MODE_PRIVATE);
		final String C_ID = sharedPreferences.getString("C_ID", "");
		sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		final String M_ID = sharedPreferences.getString("M_ID", "");

		// 由于从后台获取数据是网络操作，需开辟子线程方式
		ViewAsyncTask asyncTask = new ViewAsyncTask(tvShoukuan, tvDanfee,tvSumfee, tvJiesuanjine);
		asyncTask.execute(M_ID);

	}
	/**
	 * 点击确定调用订单支付接口完成该订单支付
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_order_btn:
			pay();
			break;
		default:
			break;
		}
	}

	
	 /**
	 * 获取支付密码进行支付
	 */
	public void pay(){
		//根据会员M_ID点击确定，获取支付密码进行支付
		EditText text =(EditText)findViewById(R.id.reg_edtxt_authcode);
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		final String M_ID = sharedPreferences.getString("M_ID", "");
		EditText editText =(EditText)findViewById(R.id.et_paypwd);
		// A task starts only for a non-empty password; the check also stores the text in paypwd.
		if(!checkPwdIsNull(editText)){				
			  ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
			  asyncTask.execute(M_ID, paypwd);
			}
		}
	
	/**
	 * 检查支付密码是否为空
	 * @return 支付密码为空返回true，否则返回false
	 */
	private boolean checkPwdIsNull(EditText editText) {
		boolean payPasswordIsNull = false;
		paypwd = editText.getText().toString();
		// Only the exact empty string counts as empty; a password of " " passes.
		if (paypwd.equals("")) {
				payPasswordIsNull = true;
				ToastUtils.showMessage(R.string.pay_pwd);
			}
		return payPasswordIsNull;
	}

	/**
	 * 设置确定按钮不可点击，并启动线程定时恢复可点击
	 */
	private void setMakeOrderBtnClickable() {
		// Blocks repeated taps; ThreadShow re-enables the button about 3 seconds later through
		// handler message what == 1.
		mMakeOrderBtn.setClickable(false);
		new Thread(new ThreadShow()).start();
	}

	// 收到子线程消息后让该按钮可点
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is acted on; any other message is ignored.
			if (msg.what == 1) {
				SettleActivity.this.mMakeOrderBtn.setClickable(true);
			}
		}
	};

	class ThreadShow implements Runnable {
		@Override
		public void run() {
			// If anything in the block throws, it is logged and the loop runs again, so the
			// message goes out only after one full 3-second sleep.
			while (true) {
				try {
					// 子线程3秒后通知主线程恢复按钮可点
					Thread.sleep(3000);
					Message msg = new Message();
					msg.what = 1;
					SettleActivity.this.handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("payPwd", params[1]);

			String responeJson = Common.submitPostData(param, "utf-8", SERVICE_URL);
			// Called after the network call returns, so the 3-second lock starts when the response
			// arrives, not when the button was tapped.
			setMakeOrderBtnClickable();
			return responeJson;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" toasts the data field and closes the screen; "1" toasts errmsg; any other
				// value leaves the screen open with no message.
				if (iserror.equals("0")) {
					String data = jsonObject.getString("data");
					Common.normalToast(SettleActivity.this, data);
					SettleActivity.this.finish();
				} else if(iserror.equals("1")) {
					ToastUtils.showMessage(errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or malformed response gives an unknown-result toast, and the screen
				// stays open.
				ToastUtils.showMessage("支付结果未知，请查询订单状态");
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}

	public class ViewAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView tvShoukuan;
		private TextView tvDanfee;
		private TextView tvSumfee;
		private TextView tvJiesuanjine;

		public ViewAsyncTask(TextView tvShoukuan, TextView tvDanfee,
				TextView tvSumfee, TextView tvJiesuanjine) {
			super();
			this.tvShoukuan = tvShoukuan;
			this.tvDanfee = tvDanfee;
			this.tvSumfee = tvSumfee;
			this.tvJiesuanjine = tvJiesuanjine;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String responeJson = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return responeJson;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				// data is a JSON-encoded string, so it is parsed a second time to reach the
				// amounts.
				JSONObject jsonObject1 = new JSONObject(data);
				String shoukuan = jsonObject1.getString("shoukuan");
				String jiesuanjine = jsonObject1.getString("jiesuanjine");
				String danfee = jsonObject1.getString("danfee");
				String sumfee = jsonObject1.getString("sumfee");
				// Values are shown as received with a unit suffix; for example, danfee "0.5"
				// displays as "0.5元/笔".
				tvShoukuan.setText(shoukuan + "元");
				tvDanfee.setText(danfee + "元/笔");
				tvSumfee.setText(sumfee + "元");
				tvJiesuanjine.setText(jiesuanjine + "元");
			} catch (JSONException e) {
				// All four getString calls run before any setText, so one missing key leaves all
				// four views unchanged.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}

	/**
	 * 返回键实现
	 */
	private class btnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			SettleActivity.this.finish();

		}
	}
	public void startProgressDialog() {
		// Reuses an open dialog, which is how ViewAsyncTask shows the one ProgressBarAsyncTask1
		// left open.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(SettleActivity.this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}
	
	//结束后台进度显示
	private void stopProgressDialog() {
		// The null check makes repeated calls harmless; clearing the field makes the next start
		// build a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
