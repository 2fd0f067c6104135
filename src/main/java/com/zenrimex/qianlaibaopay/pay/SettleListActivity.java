/*
 * Shows a merchant's settlement records from a web service as a paged list, with a start/end date
 * filter. initView fills both date labels with today, then loads the first 10 rows at offset 0
 * with an empty filter. Pull-to-refresh, load-more and the query button all start a
 * ProgressBarAsyncTask; its onPostExecute appends parsed rows to the shared items list and
 * rebuilds the adapter. The field i (paging offset), flag (which gesture to finish) and strWhere
 * (filter sent to the server) are shared between the listeners and the task, so the listeners set
 * them before starting it.
 */
package com.zenrimex.qianlaibaopay.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrimex.qianlaibaopay.Common;
import com.zenrimex.qianlaibaopay.MyProgressDialog;
import com.zenrimex.qianlaibaopay.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.qianlaibaopay.PullToRefreshAndLoad.PullToRefreshLayout.OnRefreshListener;
import com.zenrimex.qianlaibaopay.R;
import com.zenrimex.qianlaibaopay.SysApplication;
import com.zenrimex.qianlaibaopay.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class SettleListActivity extends Activity {
	/**
	 * Today's year, month and day as zero-padded strings, so they concatenate into a yyyyMMdd
	 * number for the end-date limit and compare equal to the parsed label digits in showDate.
	 */
	private String mYearNow;//获取当前年
	private String mMonthNow;//获取当前月
	private String mDayNow;//获取当前日
	
	private ListView lvList;
	private NewAdapter adapter;
	private MyProgressDialog progressDialog = null;
	
	TextView txtStart = null;
	TextView txtEnd = null;
	
	/**
	 * Start-date parts cut from the txtStart label by selectTradeRecord and reused by showDate to
	 * build the filter.
	 */
	private String s_d = "";
	private String s_m = "";
	private String s_y = "";
	
	private String e_d = "";
	private String e_m = "";
	private String e_y = "";
	
	/**
	 * Tells the shared date dialog which label it edits: true writes txtEnd, false writes
	 * txtStart.
	 */
	private boolean isEndTimeFlag = false;
	/**
	 * Filter fragment passed as the _strWhere parameter on every request; it stays empty until a
	 * query succeeds.
	 */
	private String strWhere = "";
	
	/**
	 * Row offset sent as the start parameter; it moves in steps of 10 to match the page size "10".
	 */
	private int i = 0;
	/**
	 * 0 on first load, 1 after a pull-to-refresh and 2 after load-more; onPostExecute reads it to
	 * pick refreshFinish or loadmoreFinish, and nothing resets it to 0.
	 */
	private int flag = 0;
	
	String M_ID;
	
	private int mYear;
    private int mMonth;
    private int mDay;
    
    TextView tvDate;
    private TextView txtTradeAllMoneyName; // 总交易金额字符串
    /**
     * Endpoint for every fetch; all three task classes post to it.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getSettleRecords";
	static final int DATE_DIALOG_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_settle_list);
		initView();
	}
	
	private void initView() {
		View headView = LayoutInflater.from(SettleListActivity.this).inflate(R.layout.listview_head_layout, null);
		
		lvList = (ListView) findViewById(R.id.trade_all_pay_list);
		lvList.addHeaderView(headView);
		
		tvDate = (TextView) findViewById(R.id.trade_txt_date);
		// Initial caption is today as yyyy-MM-dd; showDate replaces it after a successful query.
		tvDate.setText(getDate());
		
		txtTradeAllMoneyName = (TextView)findViewById(R.id.trade_txt_tradeAllMonenyName);
		
		Button btnBack = (Button)findViewById(R.id.search_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		Button btnSerach = (Button)findViewById(R.id.search_head_search);
		btnSerach.setOnClickListener(new btnSerachClickListener());
		
		txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
		txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
		
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mYearNow = String.valueOf(mYear);
		// Calendar months are zero-based, so 1 is added for display.
		mMonthNow = String.valueOf(mMonth+1);
		mDayNow = String.valueOf(mDay);
		if (mMonth+1 < 10) {
			mMonthNow = "0" + mMonthNow;
		}
		if (mDay < 10) {
			mDayNow = "0" + mDayNow;
		}
		// isEndTimeFlag is still false here, so only the start label is written; setting it to
		// true then lets the same values fill the end label, and both show today.
		updateStartDateDisplay();
		isEndTimeFlag = true;
		updateEndDateDisplay();
		

		//点击开始时间
		RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
		//点击结束时间
		RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
		
		rStartDate.setOnClickListener(new rStartClickLister());
		rEndDate.setOnClickListener(new rEndClickLister());
		
		//点击查询
		Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
		
		btnQuery.setOnClickListener(new btnQueryClickListener());
		
		//刚进入列表页面时
		SharedPreferences userSP = getSharedPreferences("login", Context.MODE_PRIVATE);
		// An empty merchant id is sent as-is when no login entry was stored.
		M_ID = userSP.getString("M_ID", "");
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		// Parameter order is id, page size, filter, offset, which doInBackground maps to M_ID,
		// num, _strWhere and start.
		asyncTask.execute(new String[]{M_ID, "10", strWhere, "0"});
		
		// 刷新、加载更多
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				i = 0;
				// Clearing items and rebuilding the adapter blanks the list before the first page
				// is fetched again.
				items.clear();
				initAdapter();
				flag = 1;
				ProgressBarAsyncTask refreshTask = new ProgressBarAsyncTask();
				refreshTask.execute(new String[]{M_ID,"10", strWhere, String.valueOf(i)});
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				String temp = String.valueOf(i);
				// The offset moves forward before the request, so the first load-more asks for
				// rows 10 to 19; a failed parse moves it back in onPostExecute.
				i = i + 10;
				flag = 2;
				ProgressBarAsyncTask loadMoreTask = new ProgressBarAsyncTask();
				loadMoreTask.execute(new String[]{M_ID, "10", strWhere, String.valueOf(i)});
			}
		});
	}
	
	/**
	 * Shows or hides the date-filter panel each time it is pressed.
	 */
	private class btnSerachClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
			if(queryLayout.getVisibility() == View.VISIBLE) {
				queryLayout.setVisibility(View.GONE);
			} else {
				queryLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	private class btnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			SettleListActivity.this.finish();
		}
	}
	
	/**
	 * Both date rows open the same dialog; the flag set first decides which label the chosen date
	 * goes to.
	 */
	private class rEndClickLister implements OnClickListener {
		@Override
		public void onClick(View v) {
			isEndTimeFlag = true;
			showDialog(DATE_DIALOG_ID);
		}
	}
	
	private class rStartClickLister implements OnClickListener {
		@Override
		public void onClick(View v) {
			isEndTimeFlag = false;
			showDialog(DATE_DIALOG_ID);
		}
	}
	
	private class btnQueryClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The request is sent only when the range is valid; otherwise selectTradeRecord has
			// already shown a toast.
			boolean flag = selectTradeRecord();
			if(flag) {
				showDate();
				i = 0;
				items.clear();
				initAdapter();
				ListView lvList = (ListView) findViewById(R.id.trade_all_pay_list);
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(new String[]{M_ID, "10", strWhere, String.valueOf(i)});
			}
		}
		
	}
	
	/**
	 * Labels have the form yyyy年MM月dd日, so characters 0-3 are the year, 5-6 the month and 8-9 the
	 * day. The two-digit padding from the update methods keeps these positions fixed. The end date
	 * is turned into a yyyyMMdd integer and checked against today, because zero-padding makes
	 * numeric order match date order.
	 */
	private boolean selectTradeRecord() {
		boolean flag = true;
		String strStart = txtStart.getText().toString();
		String strEnd = txtEnd.getText().toString();
		
		s_y = strStart.substring(0, 4);
		s_m = strStart.substring(5, 7);
		s_d = strStart.substring(8, 10);
		
		
		e_y = strEnd.substring(0, 4);
		e_m = strEnd.substring(5, 7);
		e_d = strEnd.substring(8, 10);
		
		// 按年月日整体比较
		if(Integer.parseInt(e_y + e_m + e_d) > Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
			Common.normalToast(SettleListActivity.this, "结束日期不能大于当天日期");
			return false;
		}
		// Runs exactly once: every path breaks, so this works as a chain of year, month and day
		// checks. A start equal to the end is accepted.
		while (true) {
			if(Integer.parseInt(e_y) > Integer.parseInt(s_y)) {
				break;
			}
			if(Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
				if(Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
					break;
				}
				if(Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
					// Same year and month, so only the day decides; an end day before the start
					// day is rejected.
					if(Integer.parseInt(e_d) < Integer.parseInt(s_d)) {
						Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
						flag = false;
					}
					break;
				} else if(Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
					Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
					flag = false;
					break;
				}
			} else {
				Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
				flag = false;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Parses the labels again so the date fields are current before the caption and filter are
	 * built.
	 */
	private void showDate() {
		boolean flag = selectTradeRecord();
		// The end date has already been checked to lie between the start and today, so a start of
		// today means the range is that single day; only a lower bound on S_time is sent.
		if(s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)) {
			tvDate.setText(e_y + "-" + e_m + "-" + e_d);
			txtTradeAllMoneyName.setText(R.string.settle_total_money);
			strWhere = " and S_time>='" + e_y + "-" + e_m + "-" +e_d + "' ";
		} else {
			tvDate.setText(s_y + "-" + s_m + "-" +s_d + "至" + e_y + "-" + e_m + "-" +e_d);
			// Any other range is sent as inclusive lower and upper bounds on S_time, with the
			// dates in yyyy-MM-dd form.
			strWhere = " and S_time>='" + s_y + "-" + s_m + "-" +s_d + "' and S_time<='" + e_y + "-" + e_m + "-" +e_d + "' ";
			txtTradeAllMoneyName.setText(R.string.settle_total);
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) { 
        // Only DATE_DIALOG_ID is handled; the picker opens on the current mYear, mMonth and mDay
        // values.
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,mDay);
        }
        return null;
    }
	
	/**
	 * Stores the picked date in the shared fields, then calls both update methods; isEndTimeFlag
	 * lets only one of them write.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDateDisplay();
			updateEndDateDisplay();
			
		}
	};
	
	// 更新开始日期
	private void updateStartDateDisplay() {  
		// Runs only for the start label; the month is shifted to one-based and month and day are
		// padded so selectTradeRecord's fixed substring positions still match.
		if (!isEndTimeFlag) {
			String strStartMonth = String.valueOf(mMonth + 1);
			String strStartDay = String.valueOf(mDay);
			if (mMonth + 1 < 10) strStartMonth = "0" + strStartMonth;
			if (mDay < 10) strStartDay = "0" + strStartDay;
			txtStart.setText(new StringBuilder()  
	                .append(mYear) .append("年")
	                .append(strStartMonth) .append("月")  
	                .append(strStartDay) .append("日"));
		}
	}
	
	// 更新结束日期
	private void updateEndDateDisplay() {  
		// Mirror of the start update for the end label, used when isEndTimeFlag is true.
		if (isEndTimeFlag) {
			String strEndMonth = String.valueOf(mMonth + 1);
			String strEndDay = String.valueOf(mDay);
			if (mMonth + 1 < 10) strEndMonth = "0" + strEndMonth;
			if (mDay < 10) strEndDay = "0" + strEndDay;
			txtEnd.setText(new StringBuilder() .append(mYear) .append("年") 
					.append(strEndMonth) .append("月") 
	                .append(strEndDay) .append("日")); 
		}
	}
	//获取当前时间
	public static String getDate() {
		// Uses the device clock and default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
	    String str = formatter.format(curDate);
	    return str;
	}
	
	private void initAdapter(){

		// The adapter wraps the shared items list itself, so rows added later show after
		// notifyDataSetChanged or after another rebuild.
		adapter = new NewAdapter(this, items,R.layout.listview_item,
				new String[] { "c1", "c2", "c3", "c4", "c5" },
				new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money,R.id.trade_list_item_date,
							R.id.trade_list_item_state,R.id.trade_list_item_time });
		lvList.setAdapter(adapter);
	}
	/**
	 * Picks row backgrounds from each row's place in the list: a single row gets bg[0]; otherwise
	 * the first row gets the head drawable, inner rows bg[1] and the last row the foot drawable.
	 * With count 3, positions 0, 1 and 2 get head, middle and foot; with count 2 there is no
	 * middle row.
	 */
	class NewAdapter extends SimpleAdapter {
		/**
		 * Row total taken once in the constructor, which is why the list is given a new adapter
		 * after rows are added.
		 */
		int count = 0;
		private int[] bg = new int[] { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
	    public NewAdapter(Context context, List<? extends Map<String, ?>> data,
	    		int resource, String[] from, int[] to) {
	    	super(context, data, resource, from, to);
	    	count = data.size();
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View view = super.getView(position, convertView, parent);
	    	if(count == 1){
	    		view.setBackgroundResource(bg[0]);
	    	}else{
	    		if(position == 0){
		    		view.setBackgroundResource(R.drawable.btn_list_head_selector);
		    	}
	    		
		    	if(count>2 && position>0 && position<count-1){
		    		view.setBackgroundResource(bg[1]);
	    		}
		    	if(position == count-1){
	    			view.setBackgroundResource(R.drawable.btn_list_foot_selector);
	    		}
	    	}
	    	return view;
	    }
	}
	@SuppressLint("ShowToast")
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... param) {
			// Runs off the main thread; the service's reply string is passed unchanged to
			// onPostExecute.
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", param[0]);
			params.put("num", param[1]);
			params.put("_strWhere", param[2]);
			params.put("start", param[3]);
			return Common.submitPostData(params, "utf-8",SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			//设置进度条可以用
			startProgressDialog();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The spinner is closed and the pull gesture finished before parsing, so both end even
			// when the reply is not a JSON array.
			stopProgressDialog();
			if(flag == 1){
				PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				pullToRefreshLayout.refreshFinish(0);
			}else if(flag == 2){
				PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				pullToRefreshLayout.loadmoreFinish(0);
			}
			Map<String,Object> map = new HashMap<String, Object>(); 
			JSONArray json = null;
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A failed load-more moves the offset back by 10, so the next pull asks for the
				// same page again.
				if (flag == 2 && i > 0) i = i - 10;
				return;
			}
			int count = json.length();
			// This loop's i is local and hides the offset field, which stays unchanged.
			for(int i =0;i<count;i++){
				map = new HashMap<String, Object>(); 
				// If a key is missing, the map keeps only the columns filled before it and is
				// still added as a row.
				try {
					map.put("c1", json.optJSONObject(i).getString("M_tongdao"));
					map.put("c2", json.optJSONObject(i).getString("S_paymoney")+"元");
					map.put("c3", json.optJSONObject(i).getString("S_paytime"));
					map.put("c4", json.optJSONObject(i).getString("S_state"));
					map.put("c5", json.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(map);
				// 初始化适配器
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Variant that fetches 30 rows, builds its own local list and puts a fresh adapter on the
	 * ListView passed in, ending a refresh gesture.
	 */
	@SuppressLint("ShowToast")
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private ListView listView;
		public ProgressBarAsyncTask1(ListView list) {
			listView = list;
		}
		@Override
		protected String doInBackground(String... param) {
			// Here the parameters are id, filter, offset; the page size is fixed inside.
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", param[0]);
			params.put("num", "30");
			params.put("_strWhere", param[1]);
			params.put("start", param[2]);
			return Common.submitPostData(params, "utf-8",SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pullToRefreshLayout.refreshFinish(0);
			// The list is local, so each reply replaces the rows shown instead of adding to the
			// shared items.
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>(); 
			JSONArray json = null;
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int count = json.length();
			for(int i =0;i<count;i++){
				map = new HashMap<String, Object>(); 
				try {
					map.put("c1", json.optJSONObject(i).getString("M_tongdao"));
					map.put("c2", json.optJSONObject(i).getString("S_paymoney")+"元");
					map.put("c3", json.optJSONObject(i).getString("S_paytime"));
					map.put("c4", json.optJSONObject(i).getString("S_state"));
					map.put("c5", json.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(map);
			}
			NewAdapter adapter = new NewAdapter(SettleListActivity.this, items,R.layout.listview_item,
					new String[] { "c1", "c2", "c3", "c4", "c5" },
					new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money,R.id.trade_list_item_date,
								R.id.trade_list_item_state,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	/**
	 * Same as ProgressBarAsyncTask1 but with a page size of 100, and it ends a load-more gesture
	 * instead of a refresh.
	 */
	@SuppressLint("ShowToast")
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		private ListView listView;
		public ProgressBarAsyncTask2(ListView list) {
			listView = list;
		}
		@Override
		protected String doInBackground(String... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("M_ID", param[0]);
			params.put("num", "100");
			params.put("_strWhere", param[1]);
			params.put("start", param[2]);
			return Common.submitPostData(params, "utf-8",SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pullToRefreshLayout.loadmoreFinish(0);
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>(); 
			JSONArray json = null;
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int count = json.length();
			for(int i =0;i<count;i++){
				map = new HashMap<String, Object>(); 
				try {
					map.put("c1", json.optJSONObject(i).getString("M_tongdao"));
					map.put("c2", json.optJSONObject(i).getString("S_paymoney")+"元");
					map.put("c3", json.optJSONObject(i).getString("S_paytime"));
					map.put("c4", json.optJSONObject(i).getString("S_state"));
					map.put("c5", json.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(map);
			}
			NewAdapter adapter = new NewAdapter(SettleListActivity.this, items,R.layout.listview_item,
					new String[] { "c1", "c2", "c3", "c4", "c5" },
					new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money,R.id.trade_list_item_date,
								R.id.trade_list_item_state,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	/**
	 * Backing rows shared by the adapter and the fetch task; the query and refresh handlers clear
	 * it and the task appends to it.
	 */
	private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
	public void startProgressDialog() {
        // Created only when none exists; stopProgressDialog sets it to null, so each new load gets
        // a new dialog.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
	}
	
	private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Setting it to null lets the next startProgressDialog build a new dialog rather than
            // reuse the dismissed one.
            progressDialog = null;
        }
    }
	
}
