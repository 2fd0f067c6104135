/*
 * Builds the merchant "personal center" screen: it shows the login name from stored preferences,
 * fetches the merchant name and balance from the server, and wires each menu row to a screen. Most
 * rows first call state(), which reads the stored account state M_State and sets stateVerified
 * only for state "1", and then navigate only if stateVerified is true. The inner AsyncTask classes
 * each post the stored M_ID to one service endpoint on a background thread and act on the JSON
 * reply on the UI thread. onResume installs a back-key handler that exits the process on a second
 * press within one second.
 */
package com.zenrimex.wulianzhifu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.wulianzhifu.about.AboutMeActivity;
import com.zenrimex.wulianzhifu.about.NewsList;
import com.zenrimex.wulianzhifu.about.UserAdviceActivity;
import com.zenrimex.wulianzhifu.pay.CheckPhone;
import com.zenrimex.wulianzhifu.pay.PayListActivity;
import com.zenrimex.wulianzhifu.pay.SettleActivity;
import com.zenrimex.wulianzhifu.pay.SettleListActivity;
import com.zenrimex.wulianzhifu.pay.Statements;
import com.zenrimex.wulianzhifu.update.VersionUpdate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Person extends Fragment {

	/**
	 * Service endpoints, one per inner task; each task posts a single form field M_ID to its
	 * endpoint through Common.submitPostData with UTF-8 encoding.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getUserInfo";
	static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getYue";
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/payPwdIsInit";
	static final String SERVICE_URL3 = "http://" + config.domain + "/mclient/services.asmx/hasAllFiles";

	private TextView name;
	private TextView account;
	private TextView yue;
	private Intent intent;
	private LinearLayout ly_yue;
	private LinearLayout ly_bank;
	private RelativeLayout relativeLayout;

	/**
	 * Written only by state(), which only ever assigns true; nothing here sets it back to false,
	 * so once one check passes it stays true for this fragment instance.
	 */
	private boolean stateVerified;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person, container, false);
		name = (TextView) view.findViewById(R.id.tv_name);
		account = (TextView) view.findViewById(R.id.tv_admin);
		yue = (TextView) view.findViewById(R.id.tv_yue);

		ly_yue = (LinearLayout) view.findViewById(R.id.ly_yue);
		ly_yue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Statements.class));

			}
		});
		ly_bank = (LinearLayout) view.findViewById(R.id.ly_bank);
		ly_bank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BankInfo.class));

			}
		});
		// The "login" preferences hold M_ID, user and M_State; absent keys come back as empty
		// strings, so an empty M_ID is still sent to the server.
		final SharedPreferences sp2 = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		final String M_ID = sp2.getString("M_ID", "");
		String user = sp2.getString("user", "");
		account.setText("登录名称：" + user);

		// Both lookups start as soon as the view is created; each fills its TextView in
		// onPostExecute on the UI thread, in whatever order the replies arrive.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(name);
		asyncTask.execute(M_ID);

		getActivity().getSharedPreferences("channel", Context.MODE_PRIVATE).getString("C_ID", "");

		ProgressBarAsyncTask1 asyncTask1 = new ProgressBarAsyncTask1(yue);

		asyncTask1.execute(M_ID);

		relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_person);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					startActivity(new Intent(getActivity().getApplicationContext(), UserCenterActivity.class));

				}
			}
		});
		// The relativeLayout field is reused for every row; each listener is bound to the view
		// found just before it, so the reassignment does not affect listeners already set.
		relativeLayout = (RelativeLayout) view.findViewById(R.id.wanshan);

		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This row checks only for the pending-review state "3" instead of calling
				// state(), so it also runs for unverified states such as "4" and asks the server
				// whether the documents are complete.
				if (sp2.getString("M_State", "").equals("3")) {
					Common.normalToast(getActivity().getApplicationContext(), "账户待审核，请稍后重试");

				} else {
					ProgressBarAsyncTask3 asyncTask3 = new ProgressBarAsyncTask3();
					asyncTask3.execute(M_ID);
				}

			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.licai);

		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					startActivity(new Intent(getActivity().getApplicationContext(), Financial.class));
				}

			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.paylist);

		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					intent = new Intent(getActivity().getApplicationContext(), PayListActivity.class);
					startActivity(intent);
				}

			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.settlelist);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					intent = new Intent(getActivity().getApplicationContext(), SettleListActivity.class);
					startActivity(intent);
				}
				// 结算清单

			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.tixian);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					startActivity(new Intent(getActivity().getApplicationContext(), SettleActivity.class));

				}
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.query);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					startActivity(new Intent(getActivity().getApplicationContext(), Statements.class));
				}

			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.bianmin);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				state();
				if (stateVerified) {

					// The target URL is passed to LoadWeb through the LOAD_URL preferences;
					// commit() writes synchronously, so the value is stored before the activity is
					// started.
					SharedPreferences sp = getActivity().getSharedPreferences("LOAD_URL", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					// The merchant id is appended as the m query parameter, so the page is
					// specific to the logged-in merchant.
					editor.putString("loadurl", "http://" + config.updateDomain + "/mclient/more.aspx?m=" + M_ID);
					editor.commit();
					startActivity(new Intent(getActivity().getApplicationContext(), LoadWeb.class));
				}
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.gonggao);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					intent = new Intent(getActivity().getApplicationContext(), NewsList.class);
					startActivity(intent);
				}
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.feedback);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state();
				if (stateVerified) {

					intent = new Intent(getActivity().getApplicationContext(), UserAdviceActivity.class);
					startActivity(intent);
				}
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.help);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				state();
				if (stateVerified) {

					SharedPreferences sp = getActivity().getSharedPreferences("LOAD_URL", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("loadurl", "http://" + config.domain + "/mclient/help.aspx?");
					editor.commit();
					startActivity(new Intent(getActivity().getApplicationContext(), LoadWeb.class));
				}
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.aboutme);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				state();
				if (stateVerified) {

					intent = new Intent(getActivity().getApplicationContext(), AboutMeActivity.class);
					startActivity(intent);
				}
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.update);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Update is the only row here besides the documents row that skips the state()
				// check, so it works for any account state.
				update();
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.changepwd);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				state();
				if (stateVerified) {

					intent = new Intent(getActivity().getApplicationContext(), ChangePwdActivity.class);
					startActivity(intent);
				}
			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.changepaypwd);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				state();
				if (stateVerified) {

					// Whether the flow is "set" or "re" (reset) is decided by the server reply in
					// ProgressBarAsyncTask2, not here.
					ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
					asyncTask2.execute(M_ID);
				}

			}
		});
		relativeLayout = (RelativeLayout) view.findViewById(R.id.forgetpaypwd);
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				state();
				if (stateVerified) {

					// Unlike the change-pay-password row, this row does not ask the server: it
					// always stores "set" before opening CheckPhone.
					SharedPreferences sp3 = getActivity().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
					Editor editor3 = sp3.edit();
					editor3.putString("set_or_re", "set");
					editor3.commit();
					startActivity(new Intent(getActivity().getApplicationContext(), CheckPhone.class));
				}
			}
		});

		return view;
	}

	private void update() {
		final SharedPreferences sp = getActivity().getSharedPreferences("update", Context.MODE_PRIVATE);
		String updateFlag = sp.getString("updateFlag", "");
		if (updateFlag != null && updateFlag.length() > 0) {
			String nowVerName = sp.getString("nowVerName", "");
			String newVerName = sp.getString("newVerName", "");
			String verInfo = sp.getString("verInfo", "");
			String apkname = sp.getString("apkname", "");
			String mustUpdate = sp.getString("mustUpdate", "");
			String downloadUrl = "http://" + config.domain + "/" + apkname;
			new VersionUpdate(getActivity()).doNewVersionUpdate(nowVerName, newVerName, verInfo, downloadUrl, mustUpdate);
		} else {
			Common.normalToast(getActivity().getApplicationContext(), "当前已是最新版本，无需更新");
		}
	}

	/**
	 * Maps the stored M_State: "3" shows a pending-review toast, "4" shows a dialog whose OK
	 * button opens CompleteInfo, "1" sets stateVerified. Any other value, including an empty one,
	 * does nothing, so stateVerified keeps its previous value.
	 */
	private void state() {
		String state = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("M_State", "");
		if (state.equals("3")) {
			Common.normalToast(getActivity().getApplicationContext(), "账户待审核，请稍后重试");

		} else if (state.equals("4")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提示").setMessage("请完善资料").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					startActivity(new Intent(getActivity().getApplicationContext(), CompleteInfo.class));

				}
			}).show();
		} else if (state.equals("1")) {
			stateVerified = true;
		}
	}

	/**
	 * Fetches merchant info for the M_ID passed to execute() and shows its M_name.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private TextView textView;

		public ProgressBarAsyncTask(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			// Runs on the background thread; the raw reply string is handed to onPostExecute
			// unchanged.
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The reply's "data" member is itself a JSON string that is parsed a second time
				// to read M_name; a missing key or malformed text throws JSONException, which is
				// only printed, leaving the label unchanged.
				String data = jsonObject.getString("data");
				String M_name = new JSONObject(data).getString("M_name");
				name.setText("商户名称：" + M_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches the balance for the M_ID passed to execute() and writes it, with the yuan suffix,
	 * into the TextView given to the constructor.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		private TextView textView;

		public ProgressBarAsyncTask1(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String result = Common.submitPostData(param, "utf-8", SERVICE_URL1);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The balance is shown exactly as the server sends it in "data", with no number
				// formatting; if the key is missing the exception is printed and the label keeps
				// its layout text.
				String data = jsonObject.getString("data");
				textView.setText(data + "元");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
	 * press.
	 */
	long firstTime = 0;

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable in touch mode and hold focus, otherwise its key listener
		// would not receive the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// The UP event of a back press is consumed without action, so each physical press
				// is counted once, on its DOWN event.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					result = true;
				} else {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						long secondTime = System.currentTimeMillis();
						// 如截获Back，并且两次时间之差大于1秒时，Toast提示
						if (secondTime - firstTime > 1000) {

							Toast.makeText(getActivity().getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
							firstTime = secondTime;
						} else {
							System.exit(0);
						}
						result = true;
					}

				}
				return result;
			}
		});

	}

	String msg = "很抱歉，该功能尚在开发中";

	/**
	 * Asks the server whether the payment password has been initialised, then routes to CheckPhone
	 * in "set" or "re" mode.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// The reply can arrive after the fragment is detached, when getActivity() returns
				// null; returning here avoids using a null activity for preferences, dialogs or
				// intents.
				if (getActivity() == null) return;

				// iserror "1" means no payment password exists yet: the mode is stored as "set"
				// and a dialog with the server's errmsg offers to open CheckPhone. Any other value
				// stores "re" and opens CheckPhone at once.
				if (iserror.equals("1")) {
					SharedPreferences sp = getActivity().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("set_or_re", "set");
					editor.commit();

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("温馨提示").setMessage(errmsg + "，请先设置支付密码").setPositiveButton("去设置", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(getActivity().getApplicationContext(), CheckPhone.class));
						}
					}).show();

				} else {
					SharedPreferences sp = getActivity().getSharedPreferences("SET_OR_RE", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("set_or_re", "re");
					editor.commit();
					intent = new Intent(getActivity().getApplicationContext(), CheckPhone.class);
					startActivity(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Asks the server whether all required documents are on file; iserror "0" shows a "documents
	 * complete" toast, any other value opens CompleteInfo.
	 */
	public class ProgressBarAsyncTask3 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);

			String result = Common.submitPostData(param, "utf-8", SERVICE_URL3);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Checked after parsing, so a detached fragment still parses the reply but then
				// does nothing; a JSONException is printed before this check is reached.
				if (getActivity() == null) return;

				if (iserror.equals("0")) {

					Common.normalToast(getActivity().getApplicationContext(), "资料已完善");
				} else {
					startActivity(new Intent(getActivity().getApplicationContext(), CompleteInfo.class));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
