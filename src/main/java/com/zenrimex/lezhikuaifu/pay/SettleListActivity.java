/*
 * Shows a paged list of settlement records for the merchant id stored in the "login" preferences,
 * fetched from a web service that returns a JSON array. One shared DatePickerDialog fills either
 * the start or the end label, and isEndTimeFlag decides which one. The query button checks the
 * range and turns it into the filter string sent as _strWhere. ProgressBarAsyncTask posts the
 * merchant id, page size, filter and start offset on a background thread, then on the UI thread
 * appends the rows to the shared items list and rebinds NewAdapter. Pull-to-refresh resets the
 * offset i and clears items, load-more moves i forward by 10, and flag tells onPostExecute which
 * gesture to finish.
 */
package com.zenrimex.lezhikuaifu.pay;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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

import com.zenrimex.lezhikuaifu.Common;
import com.zenrimex.lezhikuaifu.MyProgressDialog;
import com.zenrimex.lezhikuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.lezhikuaifu.PullToRefreshAndLoad.PullToRefreshLayout.OnRefreshListener;
import com.zenrimex.lezhikuaifu.R;
import com.zenrimex.lezhikuaifu.SysApplication;
import com.zenrimex.lezhikuaifu.config;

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
	 * Endpoint for every request in this activity; the host part comes from config.domain.
	 */
	static final String SERVICE_URL = "http://" + config.domain +"/mclient/services.asmx/getSettleRecords";
	/**
	 * Read once in initView from the "login" preferences and defaulting to "" when absent; every
	 * request sends it as the M_ID parameter.
	 */
	String M_ID;
	private NewAdapter adapter;
	
	static final int DATE_DIALOG_ID = 0;
	private ListView lvList;
	private TextView txtTradeAllMoneyName;//合计或小计
	
	private MyProgressDialog progressDialog = null;	
	
	TextView txtStart = null;
	TextView txtEnd = null;

	/**
	 * Year, month and day parts cut from the start and end labels by selectTradeRecord; months and
	 * days are two-digit strings because the labels are zero-padded.
	 */
	private String s_d = "";
	private String s_m = "";
	private String s_y = "";
	private String e_d = "";
	private String e_m = "";
	private String e_y = "";
	private boolean isEndTimeFlag=false;	//是否点击了结束日期
	
	/**
	 * Last picked date, or today before any pick; mMonth is zero-based as in Calendar, so display
	 * code adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Filter text sent as _strWhere; it stays empty, so no date condition is sent, until the query
	 * button builds it in showDate.
	 */
	private String strWhere = "";
	/**
	 * Start offset of the next page, moving in steps of 10 to match the page size "10" that
	 * ProgressBarAsyncTask sends; flag is 0 before any pull gesture, 1 after pull-to-refresh and 2
	 * after load-more.
	 */
	private int i = 0;
	private int flag = 0; //以此来判断下拉刷新还是加载更多
	
	/**
	 * Today as zero-padded strings, so mYearNow + mMonthNow + mDayNow forms a yyyyMMdd number for
	 * comparisons.
	 */
	private String mYearNow;
	private String mMonthNow;
	private String mDayNow;
	
	TextView tvDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_settle_list);
		initView();
	}
	
	/**
	 * Wires the views, sets both date labels to today and fires the first unfiltered query; lvList
	 * must be found here before initAdapter or any task result can use it.
	 */
	private void initView(){
		View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
		lvList = (ListView) findViewById(R.id.trade_all_pay_list);
		lvList.addHeaderView(headView);
		tvDate = (TextView) findViewById(R.id.trade_txt_date);
		// Header text starts as today's date in yyyy-MM-dd form until a query replaces it.
		tvDate.setText(getDate());
		txtTradeAllMoneyName = (TextView)findViewById(R.id.trade_txt_tradeAllMonenyName);
        
		//返回
        Button btnBack = (Button)findViewById(R.id.search_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
		
        //查询按钮
        Button btnSerach = (Button) findViewById(R.id.search_head_search);
        btnSerach.setOnClickListener(new btnSerachClickListener());
        
        //开始日期
        txtStart = (TextView)findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
        txtEnd = (TextView)findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
        
        // 用当前日期、时间初始化日期显示控件; 
        final Calendar c = Calendar.getInstance();
        // These fields also seed the date picker, so the first dialog opens on today.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        mYearNow = String.valueOf(mYear);
        mMonthNow = String.valueOf(mMonth + 1);
        mDayNow = String.valueOf(mDay);
        
        // Padding keeps the concatenated number eight digits long; an unpadded month 3 would turn
        // yyyy03dd into a shorter and smaller number.
        if (mMonth + 1 < 10) {
        	mMonthNow = "0" + mMonthNow;
		}
        if (mDay < 10) {
        	mDayNow = "0" + mDayNow;
		}
        
        // Order matters: with isEndTimeFlag still false only the start label is written, and then
        // setting the flag lets the second call write the end label, so both show today.
        updateStartDateDisplay();
        isEndTimeFlag = true;
        updateEndDateDisplay();
        
        RelativeLayout rStartDate = (RelativeLayout)findViewById(R.id.trade_list_head_startdate);
        RelativeLayout rEndDate = (RelativeLayout)findViewById(R.id.trade_list_head_enddate);
        rStartDate.setOnClickListener(new rStartClickLister());
        rEndDate.setOnClickListener(new rEndClickLister());
        
        Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
        btnQuery.setOnClickListener(new btnQueryClickListener());
        
		// 自动查询一次
		SharedPreferences preferences = getSharedPreferences("login", 0);
        // Mode 0 is MODE_PRIVATE.
        M_ID = preferences.getString("M_ID","");
        ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask();
        // First load uses offset "0" and the empty strWhere; flag is still 0, so onPostExecute
        // finishes no pull gesture.
        asyncTask.execute(M_ID,"10",strWhere,"0");
		
		
		PullToRefreshLayout refreshView = (PullToRefreshLayout)findViewById(R.id.refresh_view);
	       refreshView.setOnRefreshListener(new OnRefreshListener() {
				
				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					// Refresh starts again from offset 0 and clears the shared items before the
					// request, so the rows that come back replace the old list instead of being
					// appended to it.
					i = 0;
					flag = 1;
					items.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask();
					asyncTask.execute(M_ID,"10",strWhere,String.valueOf(i));
				}
				
				@Override
				public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					// Example: after the first page i is 0, so this request asks for start 10; a
					// later load-more asks for 20. If the reply fails to parse, onPostExecute
					// moves i back by 10.
					String h = String.valueOf(i);
					i = i + 10;
					flag = 2;
					ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask();
					asyncTask.execute(M_ID,"10",strWhere,String.valueOf(i));
				}
		 });
	}
	
	private class rStartClickLister implements OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Tells onDateSet which label the next picked date belongs to; both listeners open the
			// same dialog id.
			isEndTimeFlag=false;
			showDialog(DATE_DIALOG_ID);
		}
	}
	
	private class rEndClickLister implements OnClickListener{

		@Override
		public void onClick(View v) {
			isEndTimeFlag=true;
			showDialog(DATE_DIALOG_ID);
		}
	}
	
	private class btnQueryClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Runs only when the range is valid; showDate rebuilds strWhere first, then the list
			// is cleared and reloaded from offset 0 with the new filter.
			if (selectTradeRecord()) {
				showDate();
				ListView view = (ListView)findViewById(R.id.trade_all_pay_list);
				i = 0;
				items.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				ProgressBarAsyncTask asyncTask=new ProgressBarAsyncTask();
				asyncTask.execute(M_ID,"10",strWhere,String.valueOf(i));
			}
		}
	}
	private class btnBackClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private class btnSerachClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Toggles the date query panel between visible and gone.
			LinearLayout queryLayout = (LinearLayout)findViewById(R.id.trade_llayout_query_parent);
			if (queryLayout.getVisibility() == View.VISIBLE) {
				queryLayout.setVisibility(View.GONE);
			}else {
				queryLayout.setVisibility(View.VISIBLE);
			}		
			
		}
		
	}
	
	/**
	 * Returns false and shows a toast when the end date is after today or before the start date;
	 * as a side effect it fills the s_ and e_ fields that showDate reads.
	 */
	private boolean selectTradeRecord() {
		boolean flag = true;
		// 获取当前使用的日期并取出年月日
		String strStartDate = txtStart.getText().toString();
		String strEndDate = txtEnd.getText().toString();

		// Labels have the form yyyy年MM月dd日, so the year is chars 0-3, the month chars 5-6 and the
		// day chars 8-9; the 年 and 月 characters sit at indexes 4 and 7.
		s_y = strStartDate.substring(0, 4);
		s_m = strStartDate.substring(5, 7);
		s_d = strStartDate.substring(8, 10);

		e_y = strEndDate.substring(0, 4);
		e_m = strEndDate.substring(5, 7);
		e_d = strEndDate.substring(8, 10);

		// Both sides are eight-digit yyyyMMdd numbers, so integer order is calendar order.
		if (Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow)) {
			// Every branch inside ends in break, so the body runs at most once; when the end year
			// is greater than the start year the loop is skipped and the range counts as valid.
			while (Integer.parseInt(e_y) <= Integer.parseInt(s_y)) {
				if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
					if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
						break;
					} else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
						if (Integer.parseInt(e_d) >= Integer.parseInt(s_d)) {
							break;
						} else {
							Common.normalToast(SettleListActivity.this,
									"开始日期不能大于结束日期");
							flag = false;
							break;
						}

					} else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
						Common.normalToast(SettleListActivity.this,
								"开始日期不能大于结束日期");
						flag = false;
						break;
					}
					
				} else {
					Common.normalToast(SettleListActivity.this,
							"开始日期不能大于结束日期");
					flag = false;
					break;
				}

			}
		} else {
			Common.normalToast(SettleListActivity.this, "结束日期不能大于当天日期");
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Calls selectTradeRecord again only to refresh the s_ and e_ fields; the caller has already
	 * checked the range, so no toast appears here.
	 */
	private void showDate(){
		//合并条件显示条件  年月日合并
		selectTradeRecord();
		// When the start date is today, the header shows only the end date and the filter keeps
		// just a lower bound on S_time at that date. Any other start gives a closed range from
		// start to end.
		if (s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)) {
			tvDate.setText(e_y+"-"+e_m +"-"+e_d);
			txtTradeAllMoneyName.setText(R.string.settle_total_money);
			strWhere = " and S_time>='" + e_y+"-"+e_m +"-"+e_d + "' ";
		}else {
			tvDate.setText(s_y+"-"+s_m +"-"+s_d + "至" + e_y+"-"+e_m +"-"+e_d);
			strWhere = " and S_time>='" + s_y+"-"+s_m +"-"+s_d + "' and S_time<='" + e_y+"-"+e_m +"-"+e_d + "' ";
			txtTradeAllMoneyName.setText(R.string.settle_total);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity keeps the dialog it builds for an id and reuses it on later showDialog calls,
		// so the date passed here only sets the dialog's first display.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(SettleListActivity.this, mDateSetListener,
					mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	/** 得到用户选择的日期 */
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the pick and calls both update methods; isEndTimeFlag lets only one of them
			// write, so the other label keeps its value.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDateDisplay();
			updateEndDateDisplay();
		}
	};
	
	private void updateStartDateDisplay() {
		
		// Writes mYear/mMonth/mDay to the start label in the yyyy年MM月dd日 form that
		// selectTradeRecord's substring indexes rely on.
		if (!isEndTimeFlag) {
			
			String strStartMonth = String.valueOf(mMonth + 1);  
			String strStartDay = String.valueOf(mDay);
			if (mMonth + 1 < 10) {
				strStartMonth = "0" + strStartMonth;
			}
			if (mDay < 10) {
				strStartDay = "0" + strStartDay;
			}
			txtStart.setText(new StringBuilder().append(mYear).append("年").append(strStartMonth).append("月")
					.append(strStartDay).append("日"));
		}
		
	}
	
	private void updateEndDateDisplay() {
		
		if (isEndTimeFlag) {
			
			String strEndMonth = String.valueOf(mMonth + 1);  
			String strEndDay = String.valueOf(mDay);
			if (mMonth + 1 < 10) {
				strEndMonth = "0" + strEndMonth;
			}
			if (mDay < 10) {
				strEndDay = "0" + strEndDay;
			}
			txtEnd.setText(new StringBuilder().append(mYear).append("年").append(strEndMonth).append("月")
					.append(strEndDay).append("日"));
		}
		
	}
	/**
	 * 系统时间
	 * @return
	 */
	public static String getDate(){
		// Used in initView for the first tvDate text.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");     
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		String str = formatter.format(curDate);    
		return str;
	}
	
	//listView
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	
	// 初始化表格
	private void initAdapter() {
		// Binds keys c1 to c5 of each row map to the five text views of listview_item, in that
		// order.
		adapter = new NewAdapter(this,
				items,
				R.layout.listview_item, 
				new String[] { "c1", "c2", "c3", "c4", "c5"},
				new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
						R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
		lvList.setAdapter(adapter);
	}
	
	// 设置dialog
	public void startProgressDialog() {
		// The dialog is built lazily and kept; stopProgressDialog drops it, so each request builds
		// a new one. Only one is held, so when two requests overlap the first to finish dismisses
		// it for both.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	// 取消dialog
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Expects params in the order M_ID, page size, filter, start offset; results are added to the
	 * activity's shared items list.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			//进度条  窗口
			startProgressDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Form fields posted to SERVICE_URL with the charset name "utf-8"; the raw response
			// string goes to onPostExecute.
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			param.put("num", params[1]);
			param.put("_strWhere", params[2]);
			param.put("start", params[3]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			
			// 取消Loading对话框
			stopProgressDialog();
			
			// Ends the pull gesture that started this request so the layout leaves its refreshing
			// or loading state.
			if (flag == 1) {
				PullToRefreshLayout refreshView = (PullToRefreshLayout)findViewById(R.id.refresh_view);
				refreshView.refreshFinish(0);
			} else if (flag == 2) {
				PullToRefreshLayout refreshView = (PullToRefreshLayout)findViewById(R.id.refresh_view);
				refreshView.loadmoreFinish(0);
			}
			
			//listview数据
			Map<String, Object> m;
			
			JSONArray jsonArray = new JSONArray();
			
			//转化json数据
			try {
			// If the reply is not a JSON array, the empty array created above stays in place and
			// no rows are added.
			jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Undoes the offset step made by onLoadMore, so the next load-more asks for the
				// same page again; example: i goes from 10 back to 0.
				if (flag == 2 && i > 0) i = i - 10;
			}
			
			// The loop's i below is local and hides the paging offset field; the rollback above
			// uses the field.
			int count = jsonArray.length();
			//装数数据到items
			for (int i = 0; i < count; i++) {
				m = new HashMap<String, Object>();
				// A missing key makes getString throw; the map keeps the keys put before it and is
				// still added as a row, so that row's later columns are left blank.
				try {
					//放入资金来源
					m.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					//放入打款金额
					m.put("c2", jsonArray.optJSONObject(i).getString("S_paymoney")+"元");
					//放入打款时间
					m.put("c3", jsonArray.optJSONObject(i).getString("S_paytime"));
					//放入状态
					m.put("c4", jsonArray.optJSONObject(i).getString("S_state"));
					//放入入账时间
					m.put("c5", jsonArray.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// initAdapter runs once per appended row, each time building a new NewAdapter over
				// the whole items list. The last one matches the full size, which its row
				// backgrounds depend on.
				items.add(m);
				
				//绑定数据
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Variant that takes the target ListView, fixes the page size at 30, and shows the reply as a
	 * new list instead of appending to items.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String>{

		private ListView listView;
		
		public ProgressBarAsyncTask1(ListView lvList) {
			this.listView = lvList;
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			// Params here are M_ID, filter, start; there is no page-size slot as in
			// ProgressBarAsyncTask.
			param.put("num", "30");
			param.put("_strWhere", params[1]);
			param.put("start", params[2]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			
			PullToRefreshLayout refreshView = (PullToRefreshLayout)findViewById(R.id.refresh_view);
			// Always finishes a refresh gesture, whatever flag holds.
			refreshView.refreshFinish(0);
			
			//listview数据
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> m = new HashMap<String, Object>();
			
			JSONArray jsonArray = null;
			
			//转化json数据
			try {
			jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			int count = jsonArray.length();
			//装数数据到items
			for (int i = 0; i < count; i++) {
				m = new HashMap<String, Object>();
				try {
					//放入资金来源
					m.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					//放入打款金额
					m.put("c2", jsonArray.optJSONObject(i).getString("S_paymoney")+"元");
					//放入打款时间
					m.put("c3", jsonArray.optJSONObject(i).getString("S_paytime"));
					//放入状态
					m.put("c4", jsonArray.optJSONObject(i).getString("S_state"));
					//放入入账时间
					m.put("c5", jsonArray.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(m);
			}

			//绑定数据
			NewAdapter adapter = new NewAdapter(SettleListActivity.this,
					items,
					R.layout.listview_item, 
					new String[] { "c1", "c2", "c3", "c4", "c5"},
					new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});
			 
			listView.setAdapter(adapter);
		}
		
		/**
		 * Same row-background rule as the activity-level NewAdapter.
		 */
		class NewAdapter extends SimpleAdapter {	
			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count;
			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View view = super.getView(position, convertView, parent);
				if(count == 1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if(position == 0){
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count > 2){
						if(position > 0 && position < count-1){
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}			
					}	
					if(position == count-1){				
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}	
				return view;
			}
		}
		
	}
	
	/**
	 * Like ProgressBarAsyncTask1 but with page size 100, and it finishes a load-more gesture
	 * instead of a refresh.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String>{

		private ListView listView;
		
		public ProgressBarAsyncTask2(ListView lvList) {
			this.listView = lvList;
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID", params[0]);
			param.put("num", "100");
			param.put("_strWhere", params[1]);
			param.put("start", params[2]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			
			PullToRefreshLayout refreshView = (PullToRefreshLayout)findViewById(R.id.refresh_view);
			refreshView.loadmoreFinish(0);
			
			//listview数据
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> m = new HashMap<String, Object>();
			
			JSONArray jsonArray = null;
			
			//转化json数据
			try {
			jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			int count = jsonArray.length();
			//装数数据到items
			for (int i = 0; i < count; i++) {
				m = new HashMap<String, Object>();
				try {
					//放入资金来源
					m.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					//放入打款金额
					m.put("c2", jsonArray.optJSONObject(i).getString("S_paymoney")+"元");
					//放入打款时间
					m.put("c3", jsonArray.optJSONObject(i).getString("S_paytime"));
					//放入状态
					m.put("c4", jsonArray.optJSONObject(i).getString("S_state"));
					//放入入账时间
					m.put("c5", jsonArray.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(m);
			}

			//绑定数据
			NewAdapter adapter = new NewAdapter(SettleListActivity.this,
					items,
					R.layout.listview_item, 
					new String[] { "c1", "c2", "c3", "c4", "c5"},
					new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money,
							R.id.trade_list_item_date, R.id.trade_list_item_state, R.id.trade_list_item_time});

			listView.setAdapter(adapter);
		}
		
		class NewAdapter extends SimpleAdapter {	
			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			int count;
			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View view = super.getView(position, convertView, parent);
				if(count == 1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if(position == 0){
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count > 2){
						if(position > 0 && position < count-1){
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}			
					}	
					if(position == count-1){				
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}	
				return view;
			}
		}
		
	}
	
/**
 * SimpleAdapter that gives rows grouped-list backgrounds by position: head, middle and foot
 * selectors, or one single-row selector when there is only one row.
 */
class NewAdapter extends SimpleAdapter {	
	private int[] bg = new int[] { R.drawable.btn_update_selector,
			R.drawable.btn_list_middle_selector };
	int count;
	public NewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		// Taken once from data.size() at construction, so backgrounds follow that size even if the
		// list grows later.
		count = data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
		// Example with count 3: position 0 gets head, 1 gets middle, 2 gets foot. With count 2
		// there is no middle row, and position 1 gets foot.
		if(count == 1){
			view.setBackgroundResource(R.drawable.btn_update_selector);
		}else{
			if(position == 0){
				view.setBackgroundResource(R.drawable.btn_list_head_selector);
			}
			if(count > 2){
				if(position > 0 && position < count-1){
					view.setBackgroundResource(R.drawable.btn_list_middle_selector);
				}			
			}	
			if(position == count-1){				
				view.setBackgroundResource(R.drawable.btn_list_foot_selector);
			}
		}	
		return view;
	}
}

}
