/*
 * Shows the signed-in merchant's account page. It reads the merchant id (M_ID) and login name from
 * the "login" preferences and starts two background POST requests that fill in the merchant name
 * and the balance. It also wires each menu row to an action. Most rows first call state(), which
 * sets accountVerified only when the stored M_State is "1", and then open an activity. Some rows
 * first write a URL or a mode flag into shared preferences for the next activity to read. The
 * profile-completion and payment-password rows ask the server first and choose the next screen
 * from its JSON reply. onResume installs a back-key handler that exits the process on a second
 * press within one second.
 */
package com.zenrimex.xingfubao;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.xingfubao.about.AboutMeActivity;
import com.zenrimex.xingfubao.about.NewsList;
import com.zenrimex.xingfubao.about.UserAdviceActivity;
import com.zenrimex.xingfubao.pay.CheckPhone;
import com.zenrimex.xingfubao.pay.PayListActivity;
import com.zenrimex.xingfubao.pay.SettleActivity;
import com.zenrimex.xingfubao.pay.SettleListActivity;
import com.zenrimex.xingfubao.pay.Statements;
import com.zenrimex.xingfubao.update.VersionUpdate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * android.app.Fragment only exists from API 11 (Honeycomb), hence the target level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Person extends Fragment {
	/**
	 * Reused as a scratch holder while each menu row is looked up; after onCreateView it refers to
	 * the last row assigned.
	 */
	private RelativeLayout relativeLayout;
	private LinearLayout ly_bank;
	private LinearLayout ly_yue;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
	 * the first press always show the toast, because the current time minus 0 is far above 1000.
	 */
	long firstTime = 0;
	/**
	 * Each endpoint receives a form POST with the single field M_ID. SERVICE_URL feeds
	 * ProgressBarAsyncTask, SERVICE_URL1 feeds ProgressBarAsyncTask1, SERVICE_URL2 feeds
	 * ProgressBarAsyncTask2 and SERVICE_URL3 feeds ProgressBarAsyncTask3.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getUserInfo";
	static final String SERVICE_URL1 = "http://"+config.domain+"/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/payPwdIsInit";
	static final String SERVICE_URL3 = "http://"+config.domain+"/mclient/services.asmx/hasAllFiles";
	private TextView name;
	private TextView account;
	private TextView yue;
	/**
	 * Only state() writes this field, and only ever to true when M_State is "1". Nothing in this
	 * class sets it back to false, so once true it stays true for this fragment instance.
	 */
	private boolean accountVerified;
	/**
	 * Shared by several click handlers and ProgressBarAsyncTask2; each one assigns it just before
	 * calling startActivity.
	 */
	private Intent intent;
	String msg = "很抱歉，该功能尚在开发中";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.person, container, false);
		//最上方用户信息
		name = (TextView)view.findViewById(R.id.tv_name);
		account = (TextView)view.findViewById(R.id.tv_admin);
		yue = (TextView)view.findViewById(R.id.tv_yue);
		//查看账户余额
		ly_yue = (LinearLayout)view.findViewById(R.id.ly_yue);
		ly_yue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Statements.class));
			}
		});
		//查看银行卡信息
		ly_bank = (LinearLayout)view.findViewById(R.id.ly_bank);
		ly_bank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BankInfo.class));
			}
		});
		
		// Mode 0 is private preferences. M_ID defaults to an empty string and is final so the
		// anonymous listeners below can capture it.
		SharedPreferences sp2 = getActivity().getSharedPreferences("login", 0);
		final String M_ID = sp2.getString("M_ID", "");
		String user = sp2.getString("user", "");
		account.setText("登录名称："+user);
		
		// Posts M_ID to SERVICE_URL and, on a successful parse, shows the merchant name in
		// tv_name.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(name);// 异步task
		asyncTask.execute(M_ID);
		
		SharedPreferences sp3 = getActivity().getSharedPreferences("channel", 0);
		String C_ID = sp3.getString("C_ID", "");
		// Posts M_ID to SERVICE_URL1 and shows the returned balance in tv_yue.
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(yue);// 异步task
		asyncTask1.execute(M_ID);
		
		//更新个人信息
		relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_person);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// accountVerified is read right after state() returns. Because state() only sets
				// it to true, a true value from an earlier click also lets this click through.
				state();//调用验证方法
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), UserCenterActivity.class);
					startActivity(intent);
				}
			}
		});
		
		//完善资料
		relativeLayout = (RelativeLayout)view.findViewById(R.id.wanshan);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row checks M_State itself instead of calling state(). "3" shows the
				// pending-review toast, and any other value, including "4" or empty, asks the
				// server through ProgressBarAsyncTask3.
				SharedPreferences sp = getActivity().getSharedPreferences(
						"login", 0);
				String state = sp.getString("M_State", "");
				if (state.equals("3")) {
					Common.normalToast(getActivity()
							.getApplicationContext(), "账户待审核，请稍后重试");
				} else {
					ProgressBarAsyncTask3 asyncTask = new ProgressBarAsyncTask3();// 异步task
					asyncTask.execute(M_ID);
				}
			}
		});
		//我的理财
		relativeLayout = (RelativeLayout)view.findViewById(R.id.licai);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();//调用验证方法
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), Financial.class);
					startActivity(intent);
				}
			}
		});

		//流水查询
		relativeLayout = (RelativeLayout)view.findViewById(R.id.paylist);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					intent = new Intent(getActivity()
							.getApplicationContext(), PayListActivity.class);
					startActivity(intent);
				}
			}
		});

		//理财查询
		relativeLayout = (RelativeLayout)view.findViewById(R.id.settlelist);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					intent = new Intent(getActivity()
							.getApplicationContext(), SettleListActivity.class);
					startActivity(intent);
				}
			}
		});
		//提现
		relativeLayout = (RelativeLayout)view.findViewById(R.id.tixian);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), SettleActivity.class);
					startActivity(intent);
				}
			}
		});
		//查询
		relativeLayout = (RelativeLayout)view.findViewById(R.id.query);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), Statements.class);
					startActivity(intent);
				}
			}
		});
		//便民服务
		relativeLayout = (RelativeLayout)view.findViewById(R.id.bianmin);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					SharedPreferences urlset = getActivity().getSharedPreferences(
							"LOAD_URL", 0);
					Editor editor = urlset.edit();
					// LoadWeb gets its address through the LOAD_URL preference key loadurl. This
					// page uses config.updateDomain with the merchant id as the m query parameter.
					// commit() writes synchronously, so the value is stored before the activity
					// starts.
					editor.putString("loadurl", "http://"+config.updateDomain+"/mclient/more.aspx?m="+M_ID);
					editor.commit();
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), LoadWeb.class);
					startActivity(intent);
				}
			}
		});

		//平台公告
		relativeLayout = (RelativeLayout)view.findViewById(R.id.gonggao);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					intent = new Intent(getActivity()
							.getApplicationContext(), NewsList.class);
					startActivity(intent);
				}
			}
		});
		//意见反馈
		relativeLayout = (RelativeLayout)view.findViewById(R.id.feedback);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					intent = new Intent(getActivity()
							.getApplicationContext(), UserAdviceActivity.class);
					startActivity(intent);
				}
			}
		});
		//帮助中心
		relativeLayout = (RelativeLayout)view.findViewById(R.id.help);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					SharedPreferences urlset = getActivity().getSharedPreferences(
							"LOAD_URL", 0);
					Editor editor = urlset.edit();
					// Same hand-off through loadurl as the convenience-services row, but pointing
					// at the help page on config.domain.
					editor.putString("loadurl", "http://"+config.domain+"/mclient/help.aspx?");
					editor.commit();
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), LoadWeb.class);
					startActivity(intent);
				}
			}
		});
		//关于我们
		relativeLayout = (RelativeLayout)view.findViewById(R.id.aboutme);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					intent = new Intent(getActivity()
							.getApplicationContext(), AboutMeActivity.class);
					startActivity(intent);
				}
			}
		});
		//检查更新
		relativeLayout = (RelativeLayout)view.findViewById(R.id.update);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Update checking skips state(), so it works whatever the account state is.
				update();
			}
		});
		//修改登录密码
		relativeLayout = (RelativeLayout)view.findViewById(R.id.changepwd);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					intent = new Intent(getActivity()
							.getApplicationContext(), ChangePwdActivity.class);
					startActivity(intent);
				}
			}
		});
		//修改支付密码
		relativeLayout = (RelativeLayout)view.findViewById(R.id.changepaypwd);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					// Opening the change screen depends on the server's answer about whether a
					// payment password exists; ProgressBarAsyncTask2 picks the mode and starts
					// CheckPhone.
					ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();// 异步task
					asyncTask2.execute(M_ID);
				}
			}
		});
		//忘记支付密码
		relativeLayout = (RelativeLayout)view.findViewById(R.id.forgetpaypwd);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (accountVerified) {// 账户已经认证了则跳转到指定页面
					// Writes "set" to SET_OR_RE, the same value ProgressBarAsyncTask2 writes when
					// the server reports no payment password yet.
					SharedPreferences set_or_re = getActivity().getSharedPreferences(
							"SET_OR_RE", 0);
					Editor editor = set_or_re.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					
					startActivity(new Intent(getActivity().getApplicationContext(), CheckPhone.class));
				}
			}
		});
		return view;
	}

	// 检查更新
	private void update() {
		SharedPreferences sp = getActivity().getSharedPreferences("update", 0);
		String updateFlag = sp.getString("updateFlag", "");
		if (updateFlag != null && updateFlag.length() > 0) {

			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://"+config.domain+"/" + apkname;
			new VersionUpdate(getActivity()).doNewVersionUpdate(nowVerName,
					newVerName, verInfo, downloadUrl, mustUpdate);
		} else {
			Common.normalToast(getActivity().getApplicationContext(),
					"当前已是最新版本，无需更新");
		}
	}

	// 判断用户状态
	private void state() {
		// Maps M_State to an action: "3" shows the pending-review toast, "4" shows a dialog
		// leading to CompleteInfo, and "1" sets accountVerified. Any other value, including a
		// missing key (empty string), does nothing.
		SharedPreferences loginSP = getActivity().getSharedPreferences("login",
				0);
		String state = loginSP.getString("M_State", "");
		// 判断账户状态
		if (state.equals("3")) {
			Common.normalToast(getActivity().getApplicationContext(),
					"账户待审核，请稍后重试");
		} else if (state.equals("4")) {
			// The dialog has only a confirm button, which opens CompleteInfo.
			new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
					.setMessage("请完善资料").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳转到完善资料页面
									Intent intent = new Intent(getActivity()
											.getApplicationContext(),
											CompleteInfo.class);
									startActivity(intent);
								}
							}).show();
		} else if (state.equals("1")) {
			accountVerified = true;
		}
	}

	/**
	 * Fetches the balance. The reply must be JSON with a data field, and the text shown is that
	 * value plus "元", so data "12.50" becomes "12.50元". On a parse error the trace is printed and
	 * the view keeps its layout text.
	 */
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			super();
			this.textView = textView;
		}

		// 后台处理
		@Override
		protected String doInBackground(String... params) {
			// M_ID from execute() is the only form field; an empty id is still sent.
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String Result = Common.submitPostData(map, "utf-8", SERVICE_URL1);
			return Result;
		}

		// 更新进度条等操作
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		// 前台处理
		@Override
		protected void onPostExecute(String result) {
			try {
				// 将字符串转换成json对象
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				textView.setText(data+"元");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 异步task开始前的操作
		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Fetches merchant info. The data field is itself a JSON string and is parsed a second time
	 * for M_name. For example, {"data":"{\"M_name\":\"A\"}"} shows "商户名称：A". The name is written
	 * through the fragment's name field, which is the same view passed to the constructor in
	 * onCreateView.
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			super();
			this.textView = textView;
		}

		// 后台处理
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String Result = Common.submitPostData(map, "utf-8", SERVICE_URL);
			return Result;
		}

		// 前台处理
		@Override
		protected void onPostExecute(String result) {
			try {
				// 将字符串转换成json对象
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				JSONObject jsonObject2 = new JSONObject(data);
				String M_name = jsonObject2.getString("M_name");
				name.setText("商户名称：" + M_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 重写back键功能，双击退出程序
	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable and focused to receive key events through its
		// OnKeyListener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new OnKeyListener() {
			// 双击退出程序
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key's ACTION_UP is consumed so that only the key-down event is timed.
				// On key-down, a press more than 1000 ms after firstTime shows the toast and
				// records its time; a closer press calls System.exit(0). Presses at 5000 and 5600
				// ms show the toast and then exit, because 600 is not above 1000.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					long secondTime = System.currentTimeMillis();
					if (secondTime - firstTime > 1000) {

						Toast.makeText(getActivity()
								.getApplicationContext(), "再按一次退出程序",
								Toast.LENGTH_SHORT).show();

						firstTime = secondTime;
						return true;
					} else {
						
						System.exit(0);
					}
				}
				// Keys other than back are not consumed and keep their default handling.
				return false;
			}
		});
	}

	// 检查支付密码是否已设置
	public class ProgressBarAsyncTask2 extends
			AsyncTask<String, Integer, String> {
		// 后台处理
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String Result = Common.submitPostData(map, "utf-8", SERVICE_URL2);
			return Result;
		}

		// 前台处理
		@Override
		protected void onPostExecute(String result) {
			// iserror "1" means no payment password is set yet. In that case "set" is stored in
			// SET_OR_RE and a dialog with the server's errmsg leads to CheckPhone. Otherwise "re"
			// is stored and CheckPhone opens directly. Both iserror and errmsg must be present, or
			// the JSONException path only prints the trace.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// The request can finish after the fragment has detached; getActivity() is then
				// null, and the preferences and dialog calls below need it.
				if (getActivity() == null) return;
				if (iserror.equals("1")) {
					SharedPreferences set_or_re = getActivity().getSharedPreferences(
							"SET_OR_RE", 0);
					Editor editor = set_or_re.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					new AlertDialog.Builder(getActivity())
							.setTitle("温馨提示").setMessage(errmsg+"，请先设置支付密码")
							.setPositiveButton("去设置",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											startActivity(new Intent(getActivity()
													.getApplicationContext(), CheckPhone.class));
										}
									}).show();
				} else {

					SharedPreferences set_or_re = getActivity().getSharedPreferences(
							"SET_OR_RE", 0);
					Editor editor = set_or_re.edit();
					editor.putString("set_or_re", "re");
					editor.commit();
					intent = new Intent(getActivity()
							.getApplicationContext(), CheckPhone.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 异步task开始前的操作
		@Override
		protected void onPreExecute() {
		}
	}

	// 验证有无资料
	public class ProgressBarAsyncTask3 extends
			AsyncTask<String, Integer, String> {

		// 后台处理
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("M_ID", params[0]);
			String Result = Common.submitPostData(map, "utf-8", SERVICE_URL3);
			return Result;
		}

		// 前台处理
		@Override
		protected void onPostExecute(String result) {
			try {
				// iserror "0" means the merchant's files are complete and only a toast is shown.
				// Any other value opens CompleteInfo.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Like ProgressBarAsyncTask2, this skips all UI work when the fragment is no
				// longer attached to an activity.
				if (getActivity() == null) return;

				if (iserror.equals("0")) {
					Common.normalToast(getActivity().getApplicationContext(),
							"资料已完善");
				} else {
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), CompleteInfo.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 异步task开始前的操作
		@Override
		protected void onPreExecute() {
		}
	}
}
