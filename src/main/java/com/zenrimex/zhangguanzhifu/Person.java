/*
 * Builds the merchant account screen: on view creation it reads the logged-in ID from the "login"
 * preferences, shows the login name, and starts two background POSTs that fill in the merchant
 * name and the balance. Most menu rows call state() first, which reads the stored M_State and may
 * set stateOk, and open their activity only when stateOk is true. Some rows write a URL or a
 * set/re flag to shared preferences before starting the next activity. The profile and
 * pay-password checks run as AsyncTasks whose onPostExecute picks the next screen from the reply's
 * "iserror" field, and onResume installs a back-key handler that ends the process on a quick
 * second press.
 */
package com.zenrimex.zhangguanzhifu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.zenrimex.zhangguanzhifu.about.AboutMeActivity;
import com.zenrimex.zhangguanzhifu.about.NewsList;
import com.zenrimex.zhangguanzhifu.about.UserAdviceActivity;
import com.zenrimex.zhangguanzhifu.pay.CheckPhone;
import com.zenrimex.zhangguanzhifu.pay.PayListActivity;
import com.zenrimex.zhangguanzhifu.pay.SettleActivity;
import com.zenrimex.zhangguanzhifu.pay.SettleListActivity;
import com.zenrimex.zhangguanzhifu.pay.Statements;
import com.zenrimex.zhangguanzhifu.update.VersionUpdate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A framework Fragment; every click handler and task callback reaches preferences and intents
 * through getActivity().
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Person extends Fragment {

	/**
	 * Each endpoint receives one form field, M_ID, through Common.submitPostData: SERVICE_URL
	 * feeds the name task, SERVICE_URL1 the balance, SERVICE_URL2 the pay-password check and
	 * SERVICE_URL3 the profile check.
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
	private Intent intent;
	private RelativeLayout relativeLayout;
	private LinearLayout ly_yue,ly_bank;
	/**
	 * Written only by state(), whose M_State "1" branch sets it true; no other line assigns it, so
	 * once set it stays true for this fragment instance.
	 */
	private boolean stateOk;  //用于判断每次状态

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container.
		View view = inflater.inflate(R.layout.person, container, false);

		name = (TextView) view.findViewById(R.id.tv_name);
		account = (TextView) view.findViewById(R.id.tv_admin);
		yue = (TextView) view.findViewById(R.id.tv_yue);
		ly_yue=(LinearLayout) view.findViewById(R.id.ly_yue);
		ly_yue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),Statements.class));
			}
		});
		ly_bank=(LinearLayout) view.findViewById(R.id.ly_bank);
		ly_bank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),BankInfo.class));
			}
		});
		// 账号，name
		SharedPreferences sp2 = getActivity().getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		// Falls back to "" when no login is stored; it is final so the anonymous listeners below
		// can capture it, and every task posts this same value.
		final String M_ID = sp2.getString("M_ID", "");
		String user = sp2.getString("user", "");
		account.setText("登录名称：" + user);

		// The request runs on a background thread; the merchant name label is set only when the
		// reply arrives, so it stays at its layout text until then.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(name);
		asyncTask.execute(M_ID);

		SharedPreferences sp3 = getActivity().getSharedPreferences("channel",
				Context.MODE_PRIVATE);
		String C_ID = sp3.getString("C_ID", "");

		// Runs in parallel with the name task, so the two labels may fill in either order.
		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(yue);
		asyncTask1.execute(M_ID);

		relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_person);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// state() runs synchronously and may show a toast or a dialog itself; stateOk is
				// read right after it returns.
				state();
				if (stateOk ) {
				startActivity(new Intent(getActivity().getApplicationContext(),
						UserCenterActivity.class));
			} 
			}
		});

		// 完善资料
		relativeLayout = (RelativeLayout) view.findViewById(R.id.wanshan);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This row checks M_State itself instead of calling state(), so only "3" is
				// blocked; "4", the incomplete state, still reaches the remote profile check.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
				String M_State = sharedPreferences.getString("M_State", "");
				if (M_State.equals("3")) {
					Common.normalToast(getActivity().getApplicationContext(),
							"账户待审核，请稍后重试");
				}else {
					ProgressBarAsyncTask3 asyncTask3 = new ProgressBarAsyncTask3();
					asyncTask3.execute(M_ID);
				}
					
			}

		});

		// 理财
		relativeLayout = (RelativeLayout) view.findViewById(R.id.licai);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					startActivity(new Intent(getActivity().getApplicationContext(),
							Financial.class));
				}
			}

		});

		// 我的付款
		relativeLayout = (RelativeLayout) view.findViewById(R.id.paylist);
		relativeLayout.setOnClickListener(new OnClickListener() {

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

		// 我的结算
		relativeLayout = (RelativeLayout) view.findViewById(R.id.settlelist);
		relativeLayout.setOnClickListener(new OnClickListener() {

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
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					startActivity(new Intent(getActivity().getApplicationContext(),
							SettleActivity.class));
				}

			}

		});

		// 账单查询
		relativeLayout = (RelativeLayout) view.findViewById(R.id.query);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					startActivity(new Intent(getActivity().getApplicationContext(),
							Statements.class));
				}
			}

		});

		// 便民服务
		relativeLayout = (RelativeLayout) view.findViewById(R.id.bianmin);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOAD_URL", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("loadurl", "http://" + config.updateDomain
							+ "/mclient/more.aspx?m=" + M_ID);
					edit.commit();
					startActivity(new Intent(getActivity().getApplicationContext(),
							LoadWeb.class));
				}

			}

		});

		// 公告
		relativeLayout = (RelativeLayout) view.findViewById(R.id.gonggao);
		relativeLayout.setOnClickListener(new OnClickListener() {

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

		// 建议
		relativeLayout = (RelativeLayout) view.findViewById(R.id.feedback);
		relativeLayout.setOnClickListener(new OnClickListener() {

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

		// 帮助 跳转到webview
		relativeLayout = (RelativeLayout) view.findViewById(R.id.help);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOAD_URL", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					// Unlike the service page, this URL uses config.domain and carries no M_ID.
					edit.putString("loadurl", "http://" + config.domain
							+ "/mclient/help.aspx?");
					edit.commit();
					startActivity(new Intent(getActivity().getApplicationContext(),
							LoadWeb.class));
				}
			}

		});

		// 关于我们
		relativeLayout = (RelativeLayout) view.findViewById(R.id.aboutme);
		relativeLayout.setOnClickListener(new OnClickListener() {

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
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls update() without state(), so the version check works in every account
				// state.
				update();
			}

		});

		// 修改密码
		relativeLayout = (RelativeLayout) view.findViewById(R.id.changepwd);
		relativeLayout.setOnClickListener(new OnClickListener() {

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
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateOk) {
				// The task asks the server whether a pay password exists and then chooses the set
				// or re flow.
				ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
				asyncTask2.execute(M_ID);
				}
			}

		});
		
		// 忘记支付密码
		relativeLayout = (RelativeLayout) view.findViewById(R.id.forgetpaypwd);
		relativeLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						state();
						if (stateOk) {
						// Always stores "set" under SET_OR_RE, the same key and value
						// ProgressBarAsyncTask2 writes when no pay password exists, before opening
						// CheckPhone.
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString("set_or_re", "set");
						edit.commit();
						startActivity(new Intent(getActivity()
								.getApplicationContext(), CheckPhone.class));
						}
					}
				});

		return view;
	}

	// 版本更新
	private void update() {
		// Reads the "update" preferences; any non-empty updateFlag counts as a pending update, and
		// missing or empty means up to date.
		SharedPreferences sp = getActivity().getSharedPreferences("update",
				Context.MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");

		if (updateFlag == null || updateFlag.length() <= 0) {
			Common.normalToast(getActivity().getApplicationContext(),
					"当前已是最新版本，无需更新");
			return;
		}
		String nowVerName = sp.getString("nowVerName", "");
		String newVerName = sp.getString("newVerName", "");
		String verInfo = sp.getString("verInfo", "");
		String apkname = sp.getString("apkname", "");
		String mustUpdate = sp.getString("mustUpdate", "");
		String downloadUrl = "http://" + config.domain + "/" + apkname;

		// The stored strings, mustUpdate included, are passed through unchanged; VersionUpdate
		// decides how to present them.
		VersionUpdate vfu = new VersionUpdate(getActivity());
		vfu.doNewVersionUpdate(nowVerName, newVerName, verInfo, downloadUrl,
				mustUpdate);
	}
	
	// 状态判断
		private void state() {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login",
					Context.MODE_PRIVATE);
			String M_State = sharedPreferences.getString("M_State", "");
			// Branches: "3" shows a pending-review toast, "4" shows a dialog leading to
			// CompleteInfo, "1" sets stateOk; any other value, including "" when nothing is
			// stored, does nothing and leaves stateOk as it was.
			if (M_State.equals("3")) {
				Common.normalToast(getActivity().getApplicationContext(),
						"账户待审核，请稍后重试");
			} else if (M_State.equals("4")) {
				new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
						.setMessage("请完善资料")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										startActivity(new Intent(getActivity()
												.getApplicationContext(), CompleteInfo.class));
									}
								}).show();
					
			}else if (M_State.equals("1")) {
				stateOk=true;
			}
		}
		

	// 点击两次退出程序
	long firstTime = 0;

	/**
	 * The back-key handler measures presses against firstTime, the field above, which starts at 0
	 * and holds the time of the last press that showed the toast.
	 */
	public void onResume() {
		super.onResume();
		// The root view must be focusable in touch mode and hold focus, otherwise its
		// OnKeyListener would receive no key events.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key's ACTION_UP is consumed here, so only the down event counts toward
				// the double press.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					long secondTime = System.currentTimeMillis();
					// Example: a press at 5000 ms with firstTime 0 gives 5000 > 1000, so the toast
					// shows and firstTime becomes 5000; a press at 5600 gives 600, which ends the
					// process; a press at 6200 instead gives 1200 and shows the toast again.
					if (secondTime - firstTime > 1000) {
						Toast.makeText(getActivity().getApplicationContext(),
								"再按一次退出程序", Toast.LENGTH_SHORT).show();
						firstTime = secondTime;
						return true;
					} else {
						// System.exit stops the whole process at once rather than finishing the
						// activity.
						System.exit(0);
					}
				}
				return false;
			}
		});
	}

	String msg = "很抱歉，该功能尚在开发中";

	//完善资料	
	public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {

		/**
		 * Sends the single M_ID passed to execute(); with no stored login that is "".
		 */
		@Override
		protected String doInBackground(String...param) {
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("M_ID", param[0]);
			String responseString = Common.submitPostData(mapParams, "utf-8",
					SERVICE_URL3);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				// A reply that is not JSON, or lacks "iserror", is caught below and only printed,
				// so the click shows nothing.
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// If the fragment was detached while the request ran, getActivity() is null and
				// the result is dropped before any preferences or intents are touched.
				if (getActivity() == null) return;
				// "0" means the files are complete and only a toast is shown; any other value
				// opens CompleteInfo.
				if (iserror.equals("0")) {
					Common.normalToast(getActivity().getApplicationContext(),
							"资料已完善");
				} else {
					startActivity(new Intent(getActivity()
							.getApplicationContext(), CompleteInfo.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Checks whether a pay password has been set for the M_ID and routes to CheckPhone in "set" or
	 * "re" mode.
	 */
	public class ProgressBarAsyncTask2 extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("M_ID", param[0]);
			String responseString = Common.submitPostData(mapParams, "utf-8",
					SERVICE_URL2);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Both fields are read before the detach check, so a reply missing either one
				// falls into the catch below.
				String errmsg = jsonObject.getString("errmsg");
				if (getActivity() == null) return;
				// "1" means no pay password yet: "set" is stored and the user must confirm a
				// dialog; any other value stores "re" and opens CheckPhone at once.
				if (iserror.equals("1")) {
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("set_or_re", "set");
					edit.commit();
					// The server's errmsg is shown as the first part of the dialog text.
					new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
					.setMessage(errmsg + "，请先设置支付密码")
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startActivity(new Intent(getActivity()
												.getApplicationContext(), CheckPhone.class));
									}
								}).show();
					
				} else {
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("set_or_re", "re");
					edit.commit();
					intent = new Intent(getActivity().getApplicationContext(),
							CheckPhone.class);
					startActivity(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Fetches the balance for one M_ID and writes it into the TextView given to its constructor.
	 */
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... param) {
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("M_ID", param[0]);
			String responseString = Common.submitPostData(mapParams, "utf-8",
					SERVICE_URL1);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// "data" is shown as received with the currency unit appended; a reply of "12.50"
				// shows as 12.50元.
				String data = jsonObject.getString("data");
				textView.setText(data + "元");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Fetches the user record for one M_ID and shows the merchant name.
	 */
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... param) {
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("M_ID", param[0]);
			String responseString = Common.submitPostData(mapParams, "utf-8",
					SERVICE_URL);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// getString returns text whether "data" is a nested object or a string holding
				// JSON, so it is parsed a second time to reach M_name.
				String data = jsonObject.getString("data");
				JSONObject jsonObject1 = new JSONObject(data);
				String M_name = jsonObject1.getString("M_name");
				name.setText("商户名称：" + M_name);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
