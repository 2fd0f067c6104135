/*
 * Shows a merchant's settlement records in a paged list, filtered by a start and end date chosen
 * in a date picker. When the screen is built, both date labels are set to today and the first page
 * loads at once. The query button, pull-to-refresh and load-more each set the shared fields i (row
 * offset), flag (which action started the request) and strWhere (filter text), then start a
 * ProgressBarAsyncTask. That task posts the merchant id, page size, filter and offset to the
 * settle-records service, parses the JSON array reply and appends one map per record to items,
 * which NewAdapter binds to the list. Dates are validated by re-parsing the label text, so the
 * label format and the parsing must stay in step.
 */
package com.zenrimex.kuaifu.pay;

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

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SettleListActivity extends Activity {
	/**
	 * Endpoint that every task in this class posts to; the host comes from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getSettleRecords";
	private ListView lvList;
	private MyProgressDialog progressDialog = null;
	TextView tvDate;
	/**
	 * Merchant id read from the "login" preferences in initView; it is an empty string when none
	 * is stored.
	 */
	String M_ID;
	/**
	 * Only id passed to showDialog; onCreateDialog builds a dialog for this value and returns null
	 * for any other.
	 */
	static final int DATE_DIALOG_ID = 0;
	TextView txtStart = null;
	TextView txtEnd = null;
	private TextView txtTradeAllMoneyName;
	/**
	 * Start (s_) and end (e_) date parts as zero-padded strings, cut from the label text by
	 * selectTradeRecord and reused by showDate to build strWhere.
	 */
	private String s_d = "";
	private String s_m = "";
	private String s_y = "";
	private String e_d = "";
	private String e_m = "";
	private String e_y = "";
	/**
	 * Holds the last picked date, or today's date; mMonth is 0-based like Calendar.MONTH, so
	 * display code adds 1.
	 */
	private int mYear;
	private int mMonth;
	/**
	 * Today's date as zero-padded strings, fixed when the screen is built and used as the upper
	 * limit for the end date.
	 */
	private String mYearNow;
	private String mMonthNow;
	private String mDayNow;
	private int mDay;
	private NewAdapter adapter;
	/**
	 * Chooses which label receives the picker result: true for the end label, false for the start
	 * label.
	 */
	private boolean isEndTimeFlag = false;
	/**
	 * Filter text sent as _strWhere; it stays empty until a query passes validation, so the first
	 * load and any refresh before that send an empty filter.
	 */
	private String strWhere = "";
	/**
	 * Offset of the first row to request; it moves in steps of 10, matching the page size sent
	 * with each request.
	 */
	private int i = 0;
	/**
	 * Records which action started the current request: 0 for the query button or first load, 1
	 * for pull-to-refresh, 2 for load-more. onPostExecute reads it to end the matching pull state.
	 */
	private int flag = 0;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// 更新显示开始日期
			updateStartDateDisplay();

			// Both update methods run, but each checks isEndTimeFlag, so only the label the user
			// tapped changes.
			updateEndDateDisplay();
		}
	};
	/**
	 * Rows shown in the main list, each a map keyed c1 to c5; ProgressBarAsyncTask appends to it,
	 * and it is cleared before a new query or refresh.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_settle_list);

		initView();

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// The header is added before the first setAdapter call, which older Android versions
		// require for header views; NewAdapter does not draw it.
		View v = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
		lvList = (ListView) findViewById(R.id.trade_all_pay_list);
		lvList.addHeaderView(v);

		tvDate = (TextView) findViewById(R.id.trade_txt_date);
		tvDate.setText(getDate());

		txtTradeAllMoneyName = (TextView) findViewById(R.id.trade_txt_tradeAllMonenyName);
		// 返回按钮
		Button btnBack = (Button) findViewById(R.id.search_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		// 查询Button
		Button btnSerach = (Button) findViewById(R.id.search_head_search);
		btnSerach.setOnClickListener(new btnSerachClickListener());
		// 开始时间
		txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
		// 结束时间
		txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
		// 获取当前时间和日期
		Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Zero-pads today's month and day so they line up with the label parts in
		// selectTradeRecord; for example, mMonth 2 becomes "03".
		mYearNow = String.valueOf(mYear);
		mMonthNow = String.valueOf(mMonth + 1);
		mDayNow = String.valueOf(mDay);
		if (mMonth + 1 < 10) {
			mMonthNow = "0" + mMonthNow;
		}
		if (mDay < 10) {
			mDayNow = "0" + mDayNow;
		}
		// 显示Start Date
		updateStartDateDisplay();
		// 显示End Date
		isEndTimeFlag = true;
		// The flag was false during the call above, so that call filled the start label; setting
		// it true lets this call fill the end label, so both start as today.
		updateEndDateDisplay();

		RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
		RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
		rStartDate.setOnClickListener(new rStartClickLister());
		rEndDate.setOnClickListener(new rEndClickLister());
		Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
		btnQuery.setOnClickListener(new btnQueryClickListener());
		SharedPreferences shared = getSharedPreferences("login", 0);
		M_ID = shared.getString("M_ID", "");

		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		// Initial load of 10 rows from offset 0 with an empty filter; flag is still 0, so no pull
		// state is closed when the load completes.
		asyncTask.execute(M_ID, "10", strWhere, i+"");

		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh restarts from offset 0 and empties the list first, keeping any filter
				// set by an earlier query.
				i = 0;
				flag = 1;
				items.clear();
				// Rebinding the emptied list clears the screen while the request runs.
				initAdapter();
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID, "10", strWhere, i+"");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				String sc = String.valueOf(i);
				// The offset advances before the request, so the first load-more asks for rows
				// starting at 10; onPostExecute steps it back if the reply can't be parsed.
				i += 10;
				flag = 2;
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID, "10", strWhere, i+"");
			}
		});

	}

	/**
	 * Labels have the form yyyy年MM月dd日, so characters 0–3 are the year, 5–6 the month and 8–9 the
	 * day. The method returns false and shows a toast when the end date is after today or before
	 * the start date; equal dates pass.
	 */
	private boolean selectTradeRecord() {
		boolean result = true;
		String s = txtStart.getText().toString();
		String e = txtEnd.getText().toString();

		s_y = s.substring(0, 4);
		s_m = s.substring(5, 7);
		s_d = s.substring(8, 10);
		e_y = e.substring(0, 4);
		e_m = e.substring(5, 7);
		e_d = e.substring(8, 10);

		// 年月日均已补零，按 yyyyMMdd 整体比较
		if (Integer.parseInt(e_y + e_m + e_d) > Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
			// 比当前时间大
			Common.normalToast(this, "结束日期不能大于当天日期");

			result = false;
		} else if (Integer.parseInt(e_y) > Integer.parseInt(s_y)) {
			// 结束年 大于 开始年
			result = true;
		} else if (Integer.parseInt(e_y) < Integer.parseInt(s_y)) {
			// 结束年小于开始年
			Common.normalToast(this, "开始日期不能大于结束日期");
			result = false;
		} else if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
			// In the same year the month decides, and only equal months fall through to the day
			// check.
			if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
				result = true;
			} else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
				if (Integer.parseInt(e_d) >= Integer.parseInt(s_d)) {
					result = true;
				} else {
					Common.normalToast(this, "开始日期不能大于结束日期");
					result = false;
				}
			} else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
				Common.normalToast(this, "开始日期不能大于结束日期");
				result = false;
			}
		}
		return result;
	}

	/**
	 * Re-reads the labels through selectTradeRecord to refresh the s_/e_ fields, then sets the
	 * summary date, the total label and strWhere. It is called only after validation has passed,
	 * so this re-check shows no toast.
	 */
	private void showDate() {
		selectTradeRecord();
		// A start date of today forces the end date to be today as well, since it can't be before
		// the start or after today, so only a lower bound on S_time is written.
		if (s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)) {
			tvDate.setText(e_y + "-" + e_m + "-" + e_d);
			txtTradeAllMoneyName.setText(R.string.settle_total_money);

			strWhere = " and S_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
		} else {
			tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);

			// Both bounds are inclusive in the filter text, written in yyyy-MM-dd form.
			strWhere = " and S_time>='" + s_y + "-" + s_m + "-" + s_d + "' and S_time<='" + e_y + "-" + e_m + "-" + e_d
					+ "' ";

			txtTradeAllMoneyName.setText(R.string.settle_total);

		}
	}

	/**
	 * Activity keeps the dialog built here for later showDialog calls, so these fields set the
	 * picker's date only when it is first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dp = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dp = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dp;
	}

	/**
	 * Toggles the query panel between visible and gone.
	 */
	private class btnSerachClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
			if (queryLayout.getVisibility() == View.VISIBLE) {
				queryLayout.setVisibility(View.GONE);
			} else {
				queryLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Marks the end label as the target before the shared picker opens.
	 */
	private class rEndClickLister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			isEndTimeFlag = true;
			showDialog(DATE_DIALOG_ID);
		}
	}

	/**
	 * Marks the start label as the target before the shared picker opens.
	 */
	private class rStartClickLister implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			isEndTimeFlag = false;
			showDialog(DATE_DIALOG_ID);
		}
	}

	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * With valid dates, rebuilds strWhere, resets the offset and flag to 0, clears the list and
	 * fetches the first page. With invalid dates nothing changes, and the toast from
	 * selectTradeRecord is the only feedback.
	 */
	private class btnQueryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (selectTradeRecord()) {
				showDate();
				i = 0;
				flag = 0;
				items.clear();
				initAdapter();
				ListView songListView = (ListView) findViewById(R.id.trade_all_pay_list);
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID, "10", strWhere, i+"");
			}

		}
	}

	/**
	 * Writes mYear/mMonth/mDay as yyyy年MM月dd日 into the start label only while isEndTimeFlag is
	 * false; selectTradeRecord parses this exact format.
	 */
	private void updateStartDateDisplay() {
		if (!isEndTimeFlag) {
			String monTxtStart = String.valueOf(mMonth + 1);
			String dayTxtStart = String.valueOf(mDay);

			if ((mMonth + 1) < 10) {
				monTxtStart = "0" + monTxtStart;
			}
			if (mDay < 10) {
				dayTxtStart = "0" + dayTxtStart;
			}

			txtStart.setText(new StringBuilder().append(mYear).append("年").append(monTxtStart).append("月")
					.append(dayTxtStart).append("日"));
		}
	}

	/**
	 * Same formatting for the end label, applied only while isEndTimeFlag is true.
	 */
	private void updateEndDateDisplay() {
		if (isEndTimeFlag) {
			String monTxtEnd = String.valueOf(mMonth + 1);
			String dayTxtEnd = String.valueOf(mDay);

			if ((mMonth + 1) < 10) {
				monTxtEnd = "0" + monTxtEnd;
			}
			if (mDay < 10) {
				dayTxtEnd = "0" + dayTxtEnd;
			}

			txtEnd.setText(new StringBuilder().append(mYear).append("年").append(monTxtEnd).append("月")
					.append(dayTxtEnd).append("日"));
		}
	}

	/**
	 * Returns today in yyyy-MM-dd form in the device's default time zone; it is shown in the
	 * summary before any query.
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);

		return str;
	}

	/**
	 * Fetches one page of records and appends it to items. Its parameters are, in order, the
	 * merchant id, row count, filter text and start offset, all as strings.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// I 商户号
			// II 请求记录多少条
			// III 筛选条件
			// IIII 从第i条开始

			Map<String, String> para = new HashMap<String, String>();
			para.put("M_ID", params[0]);
			para.put("num", params[1]);
			para.put("_strWhere", params[2]);
			para.put("start", params[3]);
			// Runs on a background thread; the returned string reaches onPostExecute on the UI
			// thread.
			return Common.submitPostData(para, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The pull state that started this request is closed before parsing, so it ends even
			// when the reply is empty or unreadable.
			stopProgressDialog();
			if (flag == 1) {
				PullToRefreshLayout pll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				pll.refreshFinish(0);
			} else if (flag == 2) {
				PullToRefreshLayout pll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				pll.loadmoreFinish(0);
			}
			JSONArray arr = null;
			Map<String, Object> item;
			String xmlStr = result;
			arr = null;
			// 解析成JsonArray
			try {
				arr = new JSONArray(xmlStr);
			} catch (JSONException e) {
				e.printStackTrace();
				// A failed load-more gives back its offset, so the next load-more asks for the
				// same rows; query and refresh leave i at 0.
				if (flag == 2 && i > 0) i = i - 10;
			}
			// An unreadable reply counts as zero rows and leaves the list as it was.
			int count = arr == null ? 0 : arr.length();
			for (int index = 0; index < count; index++) {
				item = new HashMap<String, Object>();
				try {
						// Fields are copied in order; if one is missing, getString throws, and the
						// row is still added with only the fields read before it.
						item.put("c1", arr.optJSONObject(index).getString("M_tongdao"));
						item.put("c2", arr.optJSONObject(index).getString("S_paymoney") + "元");
						item.put("c3", arr.optJSONObject(index).getString("S_paytime"));
						item.put("c4", arr.optJSONObject(index).getString("S_state"));
						item.put("c5", arr.optJSONObject(index).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
				// A new adapter is built for each appended row because NewAdapter fixes its row
				// count at construction, and that count decides which rows get the head, middle
				// and foot backgrounds.
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches 30 rows and sets a fresh list on the given ListView instead of appending to items.
	 * Its parameters are the merchant id, filter text and start offset, and it closes the refresh
	 * state.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask1(ListView lvList) {
			listView = lvList;
		}

		@Override
		protected String doInBackground(String... params) {

			// I 商户号
			// II 请求30
			// III 筛选条件
			// IIII 从第i条开始

			Map<String, String> para = new HashMap<String, String>();
			para.put("M_ID", params[0]);
			para.put("num", "30");
			para.put("_strWhere", params[1]);
			para.put("start", params[2]);
			return Common.submitPostData(para, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pll.refreshFinish(0);
			JSONArray arr = null;
			Map<String, Object> item;
			String xmlStr = result;
			// 创建List对象
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			// 解析成JsonArray
			try {
				arr = new JSONArray(xmlStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int count = arr == null ? 0 : arr.length();
			for (int index = 0; index < count; index++) {
				item = new HashMap<String, Object>();
				try {
					item.put("c1", arr.optJSONObject(index).getString("M_tongdao"));
					item.put("c2", arr.optJSONObject(index).getString("S_paymoney") + "元");
					item.put("c3", arr.optJSONObject(index).getString("S_paytime"));
					item.put("c4", arr.optJSONObject(index).getString("S_state"));
					item.put("c5", arr.optJSONObject(index).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.add(item);

			}

			// Refers to this task's own NewAdapter, which shadows the activity's class of the same
			// name.
			NewAdapter adapter = new NewAdapter(SettleListActivity.this, data, R.layout.listview_item,
					new String[] { "c1", "c2", "c3", "c4", "c5" },
					new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
							R.id.trade_list_item_state, R.id.trade_list_item_time });
			// 绑定Adapter
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0)
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					if (count > 2 && (position > 0 && position < count - 1)) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if (position == count - 1)
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				return view;
			}
		}
	}

	/**
	 * Works like ProgressBarAsyncTask1, but it requests 100 rows and closes the load-more state;
	 * it also replaces the list rather than appending.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask2(ListView lvList) {
			listView = lvList;
		}

		@Override
		protected String doInBackground(String... params) {

			// I 商户号
			// II 请求多少条
			// III 筛选条件
			// IIII 从第i条开始

			Map<String, String> para = new HashMap<String, String>();
			para.put("M_ID", params[0]);
			para.put("num", "100");
			para.put("_strWhere", params[1]);
			para.put("start", params[2]);
			return Common.submitPostData(para, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pll.loadmoreFinish(0);
			JSONArray arr = null;
			Map<String, Object> item;
			String xmlStr = result;
			// 创建List对象
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			// 解析成JsonArray
			try {
				arr = new JSONArray(xmlStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int count = arr == null ? 0 : arr.length();
			for (int index = 0; index < count; index++) {
				item = new HashMap<String, Object>();
				try {
					item.put("c1", arr.optJSONObject(index).getString("M_tongdao"));
					item.put("c2", arr.optJSONObject(index).getString("S_paymoney") + "元");
					item.put("c3", arr.optJSONObject(index).getString("S_paytime"));
					item.put("c4", arr.optJSONObject(index).getString("S_state"));
					item.put("c5", arr.optJSONObject(index).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.add(item);

			}
			NewAdapter adapter = new NewAdapter(SettleListActivity.this, data, R.layout.listview_item,
					new String[] { "c1", "c2", "c3", "c4", "c5" },
					new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
							R.id.trade_list_item_state, R.id.trade_list_item_time });
			// 绑定Adapter
			listView.setAdapter(adapter);
		}

		class NewAdapter extends SimpleAdapter {
			private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
			int count;

			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					if (position == 0)
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					if (count > 2 && (position > 0 && position < count - 1)) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if (position == count - 1)
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
				return view;
			}
		}
	}

	/**
	 * Binds items to the main list through a new NewAdapter, so the adapter's stored row count
	 * matches the current number of items.
	 */
	private void initAdapter() {
		adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item,
				new String[] { "c1", "c2", "c3", "c4", "c5" },
				new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
						R.id.trade_list_item_state, R.id.trade_list_item_time });
		lvList.setAdapter(adapter);
	}

	/**
	 * Creates the dialog on first use and shows it; stopProgressDialog discards it, so a start
	 * after a stop builds a new one.
	 */
	public void startProgressDialog() {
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

	/**
	 * Picks each row's background by position: a single row gets its own background; otherwise the
	 * first row gets the head background, the last the foot and any rows between the middle. With
	 * count 3, positions 0, 1 and 2 get head, middle and foot; with count 2 there is no middle
	 * row.
	 */
	class NewAdapter extends SimpleAdapter {
		private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			// The row count is fixed here, so the adapter must be rebuilt when its data list
			// grows, as initAdapter does.
			count = data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (count == 1) {
				view.setBackgroundResource(R.drawable.btn_update_selector);
			} else {
				if (position == 0)
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				if (count > 2 && (position > 0 && position < count - 1)) {
					view.setBackgroundResource(R.drawable.btn_list_middle_selector);
				}
				if (position == count - 1)
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
			}
			return view;
		}
	}
}
