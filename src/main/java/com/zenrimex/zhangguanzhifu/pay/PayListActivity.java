/*
 * Shows a paged list of the logged-in merchant's payment records, which it fetches as a JSON array
 * from a web service and filters by a start and end date picked in a date dialog. initView sets up
 * the views, sets both dates to today and wires the listeners, then starts ProgressBarAsyncTask
 * for the first ten records. Pull-to-refresh either resets the list or fetches the next page. The
 * query button checks the dates with selectTradeRecord, builds strWhere in showDate, clears the
 * shared items list and fetches again from offset 0. Each result row is appended to items, and
 * initAdapter rebinds a NewAdapter, which styles rows as head, middle, foot or single. The offset
 * i, the pending pull action flag and strWhere are shared between the listeners and the task
 * callbacks.
 */
package com.zenrimex.zhangguanzhifu.pay;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrimex.zhangguanzhifu.Common;
import com.zenrimex.zhangguanzhifu.MyProgressDialog;
import com.zenrimex.zhangguanzhifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.zhangguanzhifu.R;
import com.zenrimex.zhangguanzhifu.SysApplication;
import com.zenrimex.zhangguanzhifu.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PayListActivity extends Activity {
	/**
	 * Single dialog id; the same DatePickerDialog serves both the start and the end date, and
	 * isEndTimeFlag decides which field a chosen date goes to.
	 */
	static final int DATE_DIALOG_ID = 0;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Today's year, month and day as strings, with month and day padded to two digits so that they
	 * match the substrings cut from the start and end text views.
	 */
	private String mYearNow;
	private String mMonthNow;
	private String mDayNow;
	// 定义变量
	TextView tvDate;
	private ListView lvList;
	private TextView txtTradeAllMoneyName;
	private NewAdapter adapter;
	private TextView refreshStateTextView;
	private MyProgressDialog progressDialog = null;

	TextView txtStart = null;
	TextView txtEnd = null;

	String M_ID;
	private String s_d = "";
	private String s_m = "";
	private String s_y = "";
	private String e_d = "";
	private String e_m = "";
	private String e_y = "";
	/**
	 * True while the date dialog edits the end date, false while it edits the start date; the two
	 * update methods read it to choose the field they write.
	 */
	private boolean isEndTimeFlag = false;
	/**
	 * SQL-style condition fragment sent to the service as _strWhere; it stays empty until the
	 * query button succeeds, and refresh and load more reuse the last value.
	 */
	private String strWhere = "";
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getPayRecords";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object, which keeps a collection of open
		// activities.
		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_pay_list);

		initView();
	}

	private void initView() {
		// 添加一个 头部
		LayoutInflater lf = LayoutInflater.from(PayListActivity.this);
		View mFoot = lf.inflate(R.layout.listview_head_layout, null);

		lvList = (ListView) findViewById(R.id.trade_all_pay_list);
		// The inflated header layout holds the date range controls and scrolls with the list,
		// above the record rows.
		lvList.addHeaderView(mFoot);

		tvDate = (TextView) findViewById(R.id.trade_txt_date);
		tvDate.setText(getDate());// 当前时间
		txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);

		// 返回
		Button btnBack = (Button) findViewById(R.id.search_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		// 查询
		Button btnSerach = (Button) findViewById(R.id.search_head_search);
		btnSerach.setOnClickListener(new btnSerachClickListener());
		// 开始时间控件
		txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
		// 结束时间控件
		txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
		// 日期时间默认值
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mYearNow = String.valueOf(mYear);
		mMonthNow = String.valueOf(mMonth + 1);
		mDayNow = String.valueOf(mDay);
		// Calendar.MONTH is zero-based, so 1 is added before padding; for example month index 4
		// becomes "5" and then "05".
		if ((mMonth + 1) < 10) {
			mMonthNow = "0" + mMonthNow;
		}
		if (mDay < 10) {
			mDayNow = "0" + mDayNow;
		}

		// While isEndTimeFlag is false only the start field is written; after the flag is set only
		// the end field is, so both start at today. The flag stays true until a start click clears
		// it.
		updateStartDateDisplay();
		isEndTimeFlag = true;
		updateEndDateDisplay();

		// 开始日期
		RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
		// 结束日期
		RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
		rStartDate.setOnClickListener(new rStartClickLister());
		rEndDate.setOnClickListener(new rEndClickLister());

		// 查询按钮响应事件
		Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
		btnQuery.setOnClickListener(new btnQueryClickListener());

		// 从登录信息中读取 M_ID
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		// Merchant id saved at login; if it is absent the requests send an empty M_ID.
		M_ID = sp.getString("M_ID", "");

		// 网络请求
		ProgressBarAsyncTask task = new ProgressBarAsyncTask();
		// Parameters are positional: merchant id, page size 10, where fragment (still empty here)
		// and start offset 0. doInBackground reads them in that order.
		task.execute(M_ID, "10", strWhere, "0");

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				i = 0;
				items.clear();
				initAdapter();
				flag = 1;
				ProgressBarAsyncTask task = new ProgressBarAsyncTask();
				task.execute(M_ID, "10", strWhere, i + "");

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				String a = String.valueOf(i);
				// Load more moves the offset one page of 10 ahead, for example from 10 to 20;
				// onPostExecute moves it back if the reply does not parse, and flag 2 selects
				// loadmoreFinish.
				i = i + 10;
				flag = 2;
				ProgressBarAsyncTask task = new ProgressBarAsyncTask();
				task.execute(M_ID, "10", strWhere, i + "");

			}

		});

	}

	// 时间判断
	private boolean selectTradeRecord() {
		// Checks the chosen dates: the end date may not be after today, and the start date may not
		// be after the end date. A failed check shows a toast and returns false. As side effects,
		// the six s_/e_ fields are set, and showDate relies on them.
		boolean flag = true;
		String startTimeString = txtStart.getText().toString();
		String endTimeString = txtEnd.getText().toString();
		// The display text has the form yyyy年MM月dd日, so indices 0-4 give the year, 5-7 the
		// two-digit month and 8-10 the two-digit day.
		s_y = startTimeString.substring(0, 4);
		s_m = startTimeString.substring(5, 7);
		s_d = startTimeString.substring(8, 10);
		e_y = endTimeString.substring(0, 4);
		e_m = endTimeString.substring(5, 7);
		e_d = endTimeString.substring(8, 10);

		// Checked field by field from year to month to day, so an end date in a later month of the
		// current year is rejected even if its day number is small.
		if (Integer.parseInt(e_y) > Integer.parseInt(mYearNow)) {
			Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
			return false;
		} else if (Integer.parseInt(e_m) > Integer.parseInt(mMonthNow)
				&& Integer.parseInt(e_y) == Integer.parseInt(mYearNow)) {
			Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
			return false;
		} else if (Integer.parseInt(e_d) > Integer.parseInt(mDayNow)
				&& Integer.parseInt(e_m) == Integer.parseInt(mMonthNow)
				&& Integer.parseInt(e_y) == Integer.parseInt(mYearNow)) {
			Common.normalToast(PayListActivity.this, "结束日期不能大于当天日期");
			return false;
		}

		// 时间限制
		while (Integer.parseInt(e_y) <= Integer.parseInt(s_y)) {
			if (Integer.parseInt(e_y) < Integer.parseInt(s_y)) {
				Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
				return false;
			} else if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
				if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
					return flag;
				} else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
					if (Integer.parseInt(e_d) < Integer.parseInt(s_d)) {
						Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
						flag = false;
						return flag;
					} else {
						return flag;
					}
				} else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
					Common.normalToast(PayListActivity.this, "开始日期不能大于结束日期");
					return false;
				}
			}
		}
		return flag;
	}

	// 根据所选日期设置显示文本和查询条件
	private void showDate() {
		// Called again only to refresh the s_/e_ fields from the text views; the result is ignored
		// because the caller has already checked it.
		selectTradeRecord();
		// String equality works because the substrings and the today strings are both two-digit
		// padded.
		if (s_y.equals(mYearNow) && s_m.equals(mMonthNow)
				&& s_d.equals(mDayNow)) {
			// When the start date is today, only the end date is shown and used, as a single lower
			// bound on M_time, with the total-money caption. Otherwise both bounds are used, with
			// the range caption.
			tvDate.setText(e_y + "-" + e_m + "-" + e_d);
			txtTradeAllMoneyName.setText(R.string.trade_total_money);
			strWhere = " and M_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
		} else {
			tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m
					+ "-" + e_d);
			strWhere = " and M_time>='" + s_y + "-" + s_m + "-" + s_d
					+ "' and M_time<='" + e_y + "-" + e_m + "-" + e_d + "' ";
			txtTradeAllMoneyName.setText(R.string.trade_total);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	// 日期设置
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date in the shared mYear/mMonth/mDay fields. Only one of the two
			// update calls below writes anything, depending on isEndTimeFlag.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDateDisplay();
			updateEndDateDisplay();
		}
	};

	// 设置开始时间
	private void updateStartDateDisplay() {
		// Formats the picked date as yyyy年MM月dd日 with zero padding; selectTradeRecord depends on
		// that fixed width when it cuts the text.
		if (!isEndTimeFlag) {
			String strStartMonth = String.valueOf(mMonth + 1);
			String strStartDay = String.valueOf(mDay);
			if ((mMonth + 1) < 10) {
				strStartMonth = "0" + strStartMonth;
			}
			if (mDay < 10) {
				strStartDay = "0" + strStartDay;
			}
			txtStart.setText(new StringBuilder().append(mYear).append("年")
					.append(strStartMonth).append("月").append(strStartDay)
					.append("日"));
		}

	}

	// 设置结束时间
	private void updateEndDateDisplay() {
		if (isEndTimeFlag) {
			String strEndMonth = String.valueOf(mMonth + 1);
			String strEndDay = String.valueOf(mDay);
			if ((mMonth + 1) < 10) {
				strEndMonth = "0" + strEndMonth;
			}
			if (mDay < 10) {
				strEndDay = "0" + strEndDay;
			}
			txtEnd.setText(new StringBuilder().append(mYear).append("年")
					.append(strEndMonth).append("月").append(strEndDay)
					.append("日"));
		}
	}

	// 开始日期控件
	private class rStartClickLister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Set before the dialog opens so that onDateSet routes the chosen date to the start
			// field.
			isEndTimeFlag = false;
			showDialog(DATE_DIALOG_ID);
		}
	}

	// 结束日期控件
	private class rEndClickLister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			isEndTimeFlag = true;
			showDialog(DATE_DIALOG_ID);
		}
	}

	// 返回按钮
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PayListActivity.this.finish();
		}
	}

	// 查询头部收起/展示按钮
	private class btnSerachClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles the query panel between visible and gone; GONE also frees its layout space.
			LinearLayout llayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
			if (llayout.getVisibility() == View.VISIBLE) {
				llayout.setVisibility(View.GONE);
			} else {
				llayout.setVisibility(View.VISIBLE);
			}
		}
	}

	// 查询按钮
	private class btnQueryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Nothing is reset or fetched when the dates fail the check; the toast from
			// selectTradeRecord is the only feedback.
			if (selectTradeRecord()) {
				showDate();
				ListView lv = (ListView) findViewById(R.id.trade_all_pay_list);
				// A new query restarts from offset 0 with an empty list. flag is left as it is, so
				// a later onPostExecute may still call refreshFinish or loadmoreFinish.
				i = 0;
				items.clear();
				initAdapter();
				ProgressBarAsyncTask progressBarAsyncTask = new ProgressBarAsyncTask();
				progressBarAsyncTask.execute(M_ID, "10", strWhere, "0");

			}
		}
	}

	// 转换日期格式
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String day = formatter.format(curDate);
		return day;
	}

	/**
	 * Start offset of the next page, counted in records; it is shared by the refresh, load-more
	 * and query handlers and the task callback.
	 */
	private int i = 0;// 翻页用到的起始位置
	/**
	 * 0 means a plain or query load, 1 a pending pull-to-refresh and 2 a pending load more;
	 * onPostExecute uses it to end the right pull animation.
	 */
	private int flag = 0;

	// 根据参数查询数据
	public class ProgressBarAsyncTask extends
			AsyncTask<String, Integer, String> {
		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			// 将不变的数据绑定在map对象中
			Map<String, String> rawParams = new HashMap<String, String>();
			// These keys are the form fields posted to the getPayRecords service, with UTF-8
			// encoding.
			rawParams.put("M_ID", params[0]);// 用户名
			rawParams.put("num", params[1]);// 指定返回多少条(总记录数)
			rawParams.put("_strWhere", params[2]); // 查询条件
			rawParams.put("start", params[3]); // 起始位置
			String json = Common.submitPostData(rawParams, "utf-8",
					SERVICE_URL);
			return json;
		}

		// 这里是开始前的准备工作，比如界面的一些初始化等
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		// 完成后一些UI操作
		@Override
		protected void onPostExecute(String result) {
			// Dismissing here, before parsing, means the dialog closes even when the reply cannot
			// be parsed.
			stopProgressDialog();

			if (flag == 1) {

				PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
				ptrl.refreshFinish(0);
			} else if (flag == 2) {

				PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
				ptrl.loadmoreFinish(0);
			}

			Map<String, Object> m = new HashMap<String, Object>();
			JSONArray jsonObj = null;
			try {
				// A reply that is not a JSON array, such as an error text, ends the update here
				// and leaves the current rows as they are.
				jsonObj = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Undoes the offset step taken in onLoadMore, for example from 20 back to 10, so
				// the next load more asks for the same page again.
				if (flag == 2 && i > 0) i = i - 10;
				return;
			}

			// This loop index hides the paging field i, so the offset is not changed by the loop.
			// A row whose fields throw is still added, holding the keys set before the failure.
			for (int i = 0, count = jsonObj.length(); i < count; i++) {
				Map<String, Object> item = new HashMap<String, Object>();

				try {
					item.put("c1", jsonObj.optJSONObject(i).getString(
							"M_tongdao"));
					item.put("c2", jsonObj.optJSONObject(i).getString("P_jine")
							+ "元");
					item.put("c3", jsonObj.optJSONObject(i).getString("M_time"));
					item.put("c4", jsonObj.optJSONObject(i).getString("S_ID"));
					item.put("c5", jsonObj.optJSONObject(i).getString("M_time2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				items.add(item);

				// NewAdapter records the row count when it is built, so it is rebuilt after each
				// appended row to keep that count equal to items.size() for the head, middle and
				// foot styling.
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Maps keys c1 to c5 of each row map to the five text views of listview_item. Binding a new
	 * adapter also resets the list to the new row set.
	 */
	private void initAdapter() {
		adapter = new NewAdapter(PayListActivity.this, items,
				R.layout.listview_item, new String[] { "c1", "c2", "c3", "c4",
						"c5" }, new int[] { R.id.trade_list_item_cardnum,
						R.id.trade_list_item_money, R.id.trade_list_item_date,
						R.id.trade_list_item_state, R.id.trade_list_item_time });

		lvList.setAdapter(adapter);
	}

	/**
	 * Rows shown by the main list. Requests append to it, and refresh and query clear it. The
	 * adapters hold this same list rather than a copy.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/**
	 * Chooses a background for each row by its place in the list: a single row gets the standalone
	 * style, the first row the head style, rows in between the middle style and the last row the
	 * foot style.
	 */
	class NewAdapter extends SimpleAdapter {
		int count;
		private int[] bg = { R.drawable.btn_update_selector,
				R.drawable.btn_list_middle_selector };

		public NewAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Snapshot of the row count; later changes to the list do not update it.
			count = data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// For count 3, position 0 gets head, 1 middle and 2 foot; for count 2 there is no
			// middle row, so it is head and then foot.
			if (count == 1) {
				// 只有是一条数据的情况
				view.setBackgroundResource(R.drawable.btn_update_selector);
			} else {
				if (position == 0) {
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				if (count > 2) {
					if (position > 0 && position < count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
				}
				if (position == count - 1) {
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}
			return view;
		}
	}

	/**
	 * 打开提示框
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(PayListActivity.this);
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
			// Cleared so that the next start builds a new dialog instead of reusing a dismissed
			// one.
			progressDialog = null;
		}
	}

	/**
	 * Other loader that puts its results straight into the ListView it was given: it asks for 30
	 * records, ends a pull-to-refresh and binds a fresh list. Unlike ProgressBarAsyncTask, it
	 * takes three parameters: merchant id, where fragment and offset.
	 */
	public class ProgressBarAsyncTask1 extends
			AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask1(ListView lvList) {
			listView = lvList;
		}

		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			// 将不变的数据绑定在map对象中
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);// 用户名
			rawParams.put("num", "30");// 指定返回多少条(总记录数)
			rawParams.put("_strWhere", params[1]); // 查询条件
			rawParams.put("start", params[2]); // 起始位置
			String json = Common.submitPostData(rawParams, "utf-8",
					SERVICE_URL);
			return json;
		}

		// 这里是开始前的准备工作，比如界面的一些初始化等
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		// 完成后一些UI操作
		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
			ptrl.refreshFinish(0);
			// Local list, apart from the activity's items, so each run replaces the shown rows
			// rather than appending to them.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(); // 初始化
			Map<String, Object> m = new HashMap<String, Object>();
			JSONArray jsonObj = null;
			try {
				jsonObj = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int i = 0, count = jsonObj.length(); i < count; i++) {
				Map<String, Object> item = new HashMap<String, Object>();

				try {
					item.put("c1", jsonObj.optJSONObject(i).getString(
							"M_tongdao"));
					item.put("c2", jsonObj.optJSONObject(i).getString("P_jine")
							+ "元");
					item.put("c3", jsonObj.optJSONObject(i).getString("M_time"));
					item.put("c4", jsonObj.optJSONObject(i).getString("S_ID"));
					item.put("c5", jsonObj.optJSONObject(i).getString("M_time2"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				items.add(item);

			}
			NewAdapter adapter = new NewAdapter(PayListActivity.this, items,
					R.layout.listview_item, new String[] { "c1", "c2", "c3",
							"c4", "c5" }, new int[] {
							R.id.trade_list_item_cardnum,
							R.id.trade_list_item_money,
							R.id.trade_list_item_date,
							R.id.trade_list_item_state,
							R.id.trade_list_item_time });
			// Binds to the ListView given to the constructor, which is not necessarily lvList.
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] bg = { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				if (count == 1) {
					// 只有是一条数据的情况
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}
					}
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;

			}
		}
	}

	/**
	 * Same as ProgressBarAsyncTask1 but asks for 100 records and ends a load-more gesture; it too
	 * replaces the rows of the given ListView instead of appending to them.
	 */
	public class ProgressBarAsyncTask2 extends
			AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask2(ListView lvList) {
			listView = lvList;
		}

		// 后台处理部分
		@Override
		protected String doInBackground(String... params) {
			// 将不变的数据绑定在map对象中
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("M_ID", params[0]);// 用户名
			rawParams.put("num", "100");// 指定返回多少条(总记录数)
			rawParams.put("_strWhere", params[1]); // 查询条件
			rawParams.put("start", params[2]); // 起始位置
			String json = Common.submitPostData(rawParams, "utf-8",
					SERVICE_URL);
			return json;
		}

		// 这里是开始前的准备工作，比如界面的一些初始化等
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		// 完成后一些UI操作
		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
			// Ends the load-more animation before parsing, so the indicator stops whatever the
			// reply holds.
			ptrl.loadmoreFinish(0);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(); // 初始化
			Map<String, Object> m = new HashMap<String, Object>();
			JSONArray jsonObj = null;
			try {
				jsonObj = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int i = 0, count = jsonObj.length(); i < count; i++) {
				Map<String, Object> item = new HashMap<String, Object>();

				try {
					item.put("c1", jsonObj.optJSONObject(i).getString(
							"M_tongdao"));
					item.put("c2", jsonObj.optJSONObject(i).getString("P_jine")
							+ "元");
					item.put("c3", jsonObj.optJSONObject(i).getString("M_time"));
					item.put("c4", jsonObj.optJSONObject(i).getString("S_ID"));
					item.put("c5", jsonObj.optJSONObject(i).getString("M_time2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				items.add(item);

			}
			NewAdapter adapter = new NewAdapter(PayListActivity.this, items,
					R.layout.listview_item, new String[] { "c1", "c2", "c3",
							"c4", "c5" }, new int[] {
							R.id.trade_list_item_cardnum,
							R.id.trade_list_item_money,
							R.id.trade_list_item_date,
							R.id.trade_list_item_state,
							R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] bg = { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				if (count == 1) {
					// 只有是一条数据的情况
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}
					}
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;
			}
		}
	}

}
