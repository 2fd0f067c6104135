/*
 * Shows the merchant's personal-center screen and routes each menu row to another screen. It reads
 * the login name and merchant id saved in the "login" preferences, then starts two background
 * POSTs keyed by that id to fill in the merchant name and the balance. Most rows first call
 * state(), which checks the stored account state and sets stateOk only when the account is active.
 * Some rows write a URL or a set/reset flag into shared preferences just before launching their
 * activity. Once resumed, the view also takes over the back key so that two quick presses end the
 * process.
 */
package com.zenrimex.liandongxunfu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.liandongxunfu.about.AboutMeActivity;
import com.zenrimex.liandongxunfu.about.NewsList;
import com.zenrimex.liandongxunfu.about.UserAdviceActivity;
import com.zenrimex.liandongxunfu.pay.CheckPhone;
import com.zenrimex.liandongxunfu.pay.PayListActivity;
import com.zenrimex.liandongxunfu.pay.SettleActivity;
import com.zenrimex.liandongxunfu.pay.SettleListActivity;
import com.zenrimex.liandongxunfu.pay.Statements;
import com.zenrimex.liandongxunfu.update.VersionUpdate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Person 个人中心
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Person extends Fragment {

	/**
	 * Each endpoint takes a single form field, M_ID, and answers with JSON that the matching inner
	 * task parses: user info, balance, whether a payment password exists, and whether all profile
	 * files are present.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getUserInfo";
	static final String SERVICE_URL1 = "http://" + config.domain
			+ "/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/payPwdIsInit";
	static final String SERVICE_URL3 = "http://" + config.domain
			+ "/mclient/services.asmx/hasAllFiles";
	private TextView name;
	private TextView account;
	private TextView yue;
	private LinearLayout ly_yue;
	private LinearLayout ly_bank;
	private Intent intent;
	/**
	 * Written only by state(), which sets it to true when the stored account state is "1"; every
	 * gated click handler reads it right after calling state().
	 */
	private boolean stateOk;
	private RelativeLayout relativeLayout;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * is always more than 1000 ms after it.
	 */
	long firstTime = 0L;
	String msg = "很抱歉，该功能尚在开发中";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取到个人中心布局
		View view = inflater.inflate(R.layout.person, container, false);
		// 获取得到商户名
		name = (TextView) view.findViewById(R.id.tv_name);
		// 获取登陆账号
		account = (TextView) view.findViewById(R.id.tv_admin);
		// 获取得到余额
		yue = (TextView) view.findViewById(R.id.tv_yue);
		// 获取余额布局
		ly_yue = (LinearLayout) view.findViewById(R.id.ly_yue);
		// 余额布局绑定
		ly_yue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), Statements.class));
			}
		});
		// 获取绑定银行卡布局
		ly_bank = (LinearLayout) view.findViewById(R.id.ly_bank);
		// 绑定银行卡绑定
		ly_bank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BankInfo.class));
			}
		});
		// Declared final because the click handlers below read it; M_ID falls back to "" when no
		// login has been saved, and that empty id is still sent to the server.
		final SharedPreferences sp2 = getActivity().getSharedPreferences("login",
				0);
		final String M_ID = sp2.getString("M_ID", "");
		String user = sp2.getString("user", "");
		account.setText("登录名称：" + user);
		// 异步请求商户名
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(name);
		// The task runs its POST off the main thread, and its onPostExecute writes the merchant
		// name into the name view when the reply arrives.
		asyncTask.execute(M_ID);

		SharedPreferences sp1 = getActivity().getSharedPreferences("channel",
				0);
		String C_ID = sp1.getString("C_ID", "");
		// 异步请求余额
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(yue);
		// The balance request also sends only M_ID; with a reply whose data is "12.50", the view
		// shows "12.50元".
		asyncTask1.execute(M_ID);

		relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_person);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// state() must run before stateOk is tested, because it is what reads the current
				// account state from preferences and sets the flag.
				state();
				if (stateOk) {
					startActivity(new Intent(getActivity()
							.getApplicationContext(), UserCenterActivity.class));
				}
			}
		});

		// 完善资料
		relativeLayout = (RelativeLayout) view.findViewById(R.id.wanshan);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is read when the row is clicked, not when the view is built, so any
				// change saved after login is seen here.
				String M_State = sp2.getString("M_State", "");
				if (M_State.equals("3")) {
					Common.normalToast(getActivity()
							.getApplicationContext(), "账户待审核，请稍后重试");
				} else {
					// Instead of a local check, the server decides through hasAllFiles whether the
					// profile is complete; see ProgressBarAsyncTask3.
					ProgressBarAsyncTask3 asyncTask3 = new ProgressBarAsyncTask3();
					asyncTask3.execute(M_ID);
				}
			}
		});
		// 理财
		relativeLayout = (RelativeLayout) view.findViewById(R.id.licai);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					startActivity(new Intent(getActivity()
							.getApplicationContext(), Financial.class));
				}
			}
		});
		// 消费记录
		relativeLayout = (RelativeLayout) view.findViewById(R.id.paylist);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					intent = new Intent(getActivity().getApplicationContext(),
							PayListActivity.class);
					startActivity(intent);
				}
			}
		});
		// 清算记录
		relativeLayout = (RelativeLayout) view.findViewById(R.id.settlelist);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					intent = new Intent(getActivity().getApplicationContext(),
							SettleListActivity.class);
					startActivity(intent);
				}
			}
		});
		// 提现
		relativeLayout = (RelativeLayout) view.findViewById(R.id.tixian);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					startActivity(new Intent(getActivity()
							.getApplicationContext(), SettleActivity.class));
				}
			}
		});

		// 账单查询
		relativeLayout = (RelativeLayout) view.findViewById(R.id.query);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					startActivity(new Intent(getActivity()
							.getApplicationContext(), Statements.class));
				}
			}
		});

		// 便民
		relativeLayout = (RelativeLayout) view.findViewById(R.id.bianmin);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					// 加载网页
					SharedPreferences sp = getActivity()
							.getSharedPreferences("LOAD_URL",
									getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// The page address carries the merchant id, so M_ID "1001" gives
					// ".../mclient/more.aspx?m=1001"; commit() writes it before the web screen
					// starts.
					editor.putString("loadurl", "http://" + config.updateDomain
							+ "/mclient/more.aspx?m=" + M_ID);
					editor.commit();
					startActivity(new Intent(getActivity()
							.getApplicationContext(), LoadWeb.class));
				}
			}
		});

		// 公告
		relativeLayout = (RelativeLayout) view.findViewById(R.id.gonggao);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					intent = new Intent(getActivity().getApplicationContext(),
							NewsList.class);
					startActivity(intent);
				}
			}
		});
		// 意见反馈
		relativeLayout = (RelativeLayout) view.findViewById(R.id.feedback);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					intent = new Intent(getActivity().getApplicationContext(),
							UserAdviceActivity.class);
					startActivity(intent);
				}
			}
		});
		// 在线帮助
		relativeLayout = (RelativeLayout) view.findViewById(R.id.help);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					// 在线帮助加载网页
					SharedPreferences sp = getActivity()
							.getSharedPreferences("LOAD_URL",
									getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// The help page uses config.domain, while the convenience page above uses
					// config.updateDomain.
					editor.putString("loadurl", "http://" + config.domain
							+ "/mclient/help.aspx?");
					editor.commit();
					startActivity(new Intent(getActivity()
							.getApplicationContext(), LoadWeb.class));
				}
			}
		});
		// 关于我们
		relativeLayout = (RelativeLayout) view.findViewById(R.id.aboutme);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					intent = new Intent(getActivity().getApplicationContext(),
							AboutMeActivity.class);
					startActivity(intent);
				}
			}
		});
		// 版本更新
		relativeLayout = (RelativeLayout) view.findViewById(R.id.update);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update row skips state(), so it works in every account state.
				update();
			}
		});
		// 修改密码
		relativeLayout = (RelativeLayout) view.findViewById(R.id.changepwd);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					intent = new Intent(getActivity().getApplicationContext(),
							ChangePwdActivity.class);
					startActivity(intent);
				}
			}
		});
		// 修改支付密码
		relativeLayout = (RelativeLayout) view.findViewById(R.id.changepaypwd);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					// The server check decides whether this screen opens CheckPhone in "set" or
					// "re" mode; see ProgressBarAsyncTask2.
					ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
					asyncTask2.execute(M_ID);
				}
			}
		});
		// 忘记支付密码
		relativeLayout = (RelativeLayout) view.findViewById(R.id.forgetpaypwd);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					SharedPreferences sp = getActivity()
							.getSharedPreferences("SET_OR_RE",
									getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// A forgotten password always goes through the "set" flow, whatever the server
					// says about an existing payment password.
					editor.putString("set_or_re", "set");
					editor.commit();
					startActivity(new Intent(getActivity()
							.getApplicationContext(), CheckPhone.class));
				}
			}
		});

		return view;
	}


	// 版本更新方法
	private void update() {
		// Reads update details that some other code stored in the "update" preferences; an empty
		// updateFlag means no update was recorded.
		SharedPreferences sp = getActivity().getSharedPreferences("update", 0);
		String updateFlag = sp.getString("updateFlag", "");
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://" + config.domain + "/" + apkname;
			VersionUpdate doUpdate = new VersionUpdate(getActivity());
			doUpdate.doNewVersionUpdate(nowVerName, newVerName, verInfo,
					downloadUrl, mustUpdate);// 调用软件更新升级
		} else {
			Common.normalToast(getActivity()
					.getApplicationContext(), "当前已是最新版本，无需更新");
		}
	}

	// 判断账户状态的方法
	private void state() {
		// State "3" only shows the pending-review toast, "4" opens a dialog whose button goes to
		// CompleteInfo, and "1" sets stateOk; any other value, including the empty default, does
		// none of these.
		String M_State = getActivity().getSharedPreferences("login", 0).getString(
				"M_State", "");
		if (M_State.equals("3")) {
			Common.normalToast(getActivity().getApplicationContext(),
					"账户待审核，请稍后重试");
		} else if (M_State.equals("4")) {
			new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示")
					.setMessage("请完善资料")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											CompleteInfo.class));
								}
							}).show();
		} else if (M_State.equals("1")) {
			stateOk = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment's root view has to be focusable in touch mode and hold focus, or its key
		// listener would never get the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes the key-up half of the back press, so the timing logic below runs only
				// on key-down and a press is not counted twice.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					long secondTime = System.currentTimeMillis();
					// Worked case: a press at 5000 ms with firstTime 0 shows the toast and stores
					// 5000; a second press at 5600 ms is 600 ms later, so the process exits.
					if (secondTime - firstTime > 1000) {
						Toast.makeText(getActivity().getApplicationContext(), "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						firstTime = secondTime;
						return true;
					} else {
						System.exit(0);
					}
				}
				// Keys other than back are passed on for normal handling.
				return false;
			}
		});
	}

	/**
	 * 获取商户名
	 * 
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		protected String doInBackground(final String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// Runs on a worker thread; its result string goes to onPostExecute on the main thread.
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The "data" field holds a JSON object, read here as a string and parsed a second
				// time to get M_name. A missing field raises JSONException, which is only printed,
				// so the view keeps its old text.
				String data = jsonObject.getString("data");
				JSONObject dataObject = new JSONObject(data);
				String M_name = dataObject.getString("M_name");
				name.setText("商户名称：" + M_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取余额
	 * 
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL1);

		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Here "data" is shown as-is with the currency suffix, without any second parse.
				String data = jsonObject.getString("data");
				textView.setText(data + "元");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 是否设置支付密码
	 * 
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL2);
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// errmsg is read in both branches, so a reply without it throws JSONException and
				// nothing opens. The activity check then prevents a crash when the fragment was
				// detached while the request ran.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if (getActivity() == null) {
					return;
				}
				// iserror "1" means no payment password yet: the flag is set to "set" and a dialog
				// sends the user to CheckPhone. Any other value stores "re" and opens CheckPhone
				// at once.
				if (iserror.equals("1")) {
					SharedPreferences sp = getActivity()
							.getSharedPreferences("SET_OR_RE",
									getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("set_or_re", "set");
					editor.commit();
					new AlertDialog.Builder(getActivity())
							.setTitle("温馨提示")
							.setMessage(errmsg + "，请先设置支付密码")
							.setPositiveButton("去设置",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													getActivity()
															.getApplicationContext(),
													CheckPhone.class));
										}
									}).show();
				} else {
					SharedPreferences sp = getActivity()
							.getSharedPreferences("SET_OR_RE",
									getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("set_or_re", "re");
					editor.commit();
					intent = new Intent(getActivity().getApplicationContext(),
							CheckPhone.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断是否完善了资料
	 * 
	 */
	public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL3);
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				// Only iserror is used: "0" shows the profile-complete toast, and any other value
				// opens CompleteInfo.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				if (getActivity() == null) {
					return;
				}
				if (iserror.equals("0")) {
					Common.normalToast(getActivity()
							.getApplicationContext(), "资料已完善");
				} else {
					startActivity(new Intent(getActivity()
							.getApplicationContext(), CompleteInfo.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
