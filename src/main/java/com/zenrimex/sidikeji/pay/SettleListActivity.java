/*
 * Loads the current merchant's settle records from a web service and lists them, ten at a time,
 * with an optional date-range filter. initView reads M_ID from the "login" preferences and starts
 * the first ProgressBarAsyncTask with an empty filter. Pull-to-refresh, load-more and the query
 * button all go through the same task. The shared fields pageOffset, flag, strWhere and items
 * carry the paging state between the gesture callbacks and onPostExecute. Validated start and end
 * dates are turned into strWhere by showDate. Each JSON reply is mapped into rows keyed c1 to c5
 * and shown through NewAdapter.
 */
package com.zenrimex.sidikeji.pay;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 结算记录查询页面
 *	使用异步加载
 *	支持按日期筛选
 */

public class SettleListActivity extends Activity {

	/**
	 * Every task posts to this one endpoint, sending the form fields M_ID, num, _strWhere and
	 * start.
	 */
	final static String SERVICE_URL = "http://"+ config.domain +"/mclient/services.asmx/getSettleRecords";
	TextView tvDate;
	private ListView lvList;
	/**
	 * Replaced by initAdapter each time items change, because NewAdapter records the row count
	 * only once, in its constructor.
	 */
	private NewAdapter adapter;//定义一个适配器
	private MyProgressDialog progressDialog = null;
	/**
	 * Read in initView from the "login" preferences, or "" if the key is absent, and sent as the
	 * first task argument on every load.
	 */
	String M_ID;
	
	private TextView txtTradeAllMoneyName;
	
	TextView txtStart = null;
	TextView txtEnd = null;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * mYear, mMonth and mDay are the picker state shared by the start and end pickers. mMonth is
	 * zero-based like Calendar.MONTH, so every display adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * The s_ and e_ strings are filled by selectTradeRecord from the two date labels, as a
	 * four-digit year and two-digit month and day.
	 */
	private String s_d = "";
	private String s_m = "";
	private String s_y = "";
	private String e_d = "";
	private String e_m = "";
	private String e_y = "";
	/**
	 * Today's date as zero-padded strings. selectTradeRecord uses them as the upper bound and
	 * showDate compares the start date against them.
	 */
	private String mYearNow;
	private String mMonthNow;
	private String mDayNow;
	
	/**
	 * Picks which label the shared picker callback updates. It must be set before showDialog is
	 * called.
	 */
	private boolean isEndTimeFlag = false;
	
	/**
	 * Sent as _strWhere. It is empty until a query passes validation, so the first load carries no
	 * date filter.
	 */
	private String strWhere = "";
	/**
	 * Start index sent with each request. It moves in steps of 10 to match the page size "10"
	 * passed as num.
	 */
	private int pageOffset = 0;
	/**
	 * Tells onPostExecute which gesture to finish: 1 after a refresh, 2 after load-more, and the
	 * initial 0 for neither.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_settle_list);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView()
	{	
		View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
		lvList = (ListView) findViewById(R.id.trade_all_pay_list);
		// The header is added before any adapter is set, which older Android versions require for
		// addHeaderView.
		lvList.addHeaderView(headView);
		
		tvDate = (TextView)findViewById(R.id.trade_txt_date);
		// Shows today in yyyy-MM-dd form until a valid query replaces it with the chosen date or
		// range.
		tvDate.setText(getDate());
		
		txtTradeAllMoneyName = (TextView)findViewById(R.id.trade_txt_tradeAllMonenyName);
		
		//后退按钮事件
		Button btnBack = (Button)findViewById(R.id.search_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		//展开条件查询事件
		Button btnSerach = (Button)findViewById(R.id.search_head_search);
		btnSerach.setOnClickListener(new btnSerachClickListener());
		
		txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
		txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
		//初始化日期
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		//获取当天日期
		mYearNow = String.valueOf(mYear);
		mMonthNow = String.valueOf(mMonth + 1);
		mDayNow = String.valueOf(mDay);
		// Zero-padding makes yyyyMMdd concatenations compare correctly as integers; for example,
		// month index 2 becomes "3" and then "03".
		if (mMonth + 1 < 10) {
			mMonthNow = "0" + mMonthNow;
		}
		if (mDay < 10) {
			mDayNow = "0" + mDayNow;
		}
		
		//初始化开始时间
		updateStartDateDisplay();
		//初始化结束时间
		isEndTimeFlag = true;
		updateEndDateDisplay();
		
		
		RelativeLayout rStartDate = (RelativeLayout) findViewById(R.id.trade_list_head_startdate);
		RelativeLayout rEndDate = (RelativeLayout) findViewById(R.id.trade_list_head_enddate);
		rStartDate.setOnClickListener(new rStartClickLister());
		rEndDate.setOnClickListener(new rEndClickLister());
		
		Button btnQuery = (Button) findViewById(R.id.trade_mgr_listview_item_head_btn_query);
		btnQuery.setOnClickListener(new btnQueryClickListener());
		
		//获取M_ID值
		SharedPreferences settings = getSharedPreferences("login", 0);
		M_ID = settings.getString("M_ID", "");
		
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();//开启异步加载数据
		// Argument order is M_ID, page size, where clause and start offset; the first page starts
		// at 0.
		asyncTask.execute(M_ID, "10", strWhere, "0");
		
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The offset is reset and items cleared with an empty adapter bound before the
				// reload, so the list refills from the first page instead of appending.
				pageOffset = 0;
				flag = 1;
				items.clear();
				initAdapter();
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID, "10", strWhere, pageOffset + "");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				String previousOffset = pageOffset + "";
				// The offset is advanced before the request and items are kept, so the new page is
				// appended. onPostExecute steps the offset back by 10 if the reply is not a JSON
				// array.
				pageOffset = pageOffset + 10;
				flag = 2;
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID, "10", strWhere, pageOffset+"");
			}
		});
	}
	
	private class btnBackClickListener implements OnClickListener
	{
		public void onClick(View v) {
			SettleListActivity.this.finish();
		}	
	}
	
	private class btnSerachClickListener implements OnClickListener
	{
		public void onClick(View v) {
			LinearLayout queryLayout = (LinearLayout) findViewById(R.id.trade_llayout_query_parent);
			// Toggles the query panel between shown and gone.
			if(queryLayout.getVisibility() == View.VISIBLE)
				queryLayout.setVisibility(View.GONE);
			else
				queryLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private class rStartClickLister implements OnClickListener
	{
		public void onClick(View v) {
			// Marks the start label as the target, so the picker callback rewrites only txtStart.
			// 0 here is DATE_DIALOG_ID.
			isEndTimeFlag = false;
			showDialog(0);
		}
	}
	
	private class rEndClickLister implements OnClickListener
	{
		public void onClick(View v) {
			isEndTimeFlag = true;
			showDialog(0);
		}
	}
	
	private class btnQueryClickListener implements OnClickListener
	{
		public void onClick(View v) {
			// Runs only when the dates pass validation. showDate rebuilds strWhere, then paging
			// restarts at offset 0 with an emptied list.
			if(selectTradeRecord())
			{
				showDate();
				ListView view = (ListView) findViewById(R.id.trade_all_pay_list);
				pageOffset = 0;
				items.clear();
				initAdapter();
				
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();//开启异步加载数据
				asyncTask.execute(M_ID, "10", strWhere, pageOffset+"");
			}
		}
	}
	
	//判断日期是否符合要求，符合要求为true
	private boolean selectTradeRecord()
	{
		// Reads both labels in the "yyyy年MM月dd日" form written by the update methods.
		// substring(5,7) skips the 年 at index 4 and substring(8,10) skips 月 at index 7. It returns
		// false after a toast on any failed check.
		boolean flag = true;
		String strStartTime = txtStart.getText().toString();
		String strEndTime = txtEnd.getText().toString();
		
		//开始时间
		s_y = strStartTime.substring(0, 4);
		s_m = strStartTime.substring(5, 7);
		s_d = strStartTime.substring(8, 10);
			
		//结束时间
		e_y = strEndTime.substring(0, 4);
		e_m = strEndTime.substring(5, 7);
		e_d = strEndTime.substring(8, 10);
		
		//日期错误处理
		//1.结束日期不能大于当天日期
		if(Integer.parseInt(e_y + e_m + e_d) <= Integer.parseInt(mYearNow + mMonthNow + mDayNow))
		{
			//2.开始时间不能大于结束时间
			while(Integer.parseInt(e_y) > Integer.parseInt(s_y))
			{
				flag = true;
				return flag;
			}
			// With equal years the months are compared, and with equal months the days; the same
			// start and end day is allowed by >=.
			if(Integer.parseInt(e_y) == Integer.parseInt(s_y))
			{
				while(Integer.parseInt(e_m) > Integer.parseInt(s_m))
				{
					flag = true;
					return flag;
				}
				if(Integer.parseInt(e_m) == Integer.parseInt(s_m))
				{
					if(Integer.parseInt(e_d) >= Integer.parseInt(s_d))
					{
						flag = true;
					}
					else
					{
						flag = false;
						Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
						return flag;
					}
				}
				else if(Integer.parseInt(e_m) < Integer.parseInt(s_m))
				{
					flag = false;
					Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
					return flag;
				}
			}
			else
			{
				// The start year is later than the end year.
				flag = false;
				Common.normalToast(SettleListActivity.this, "开始日期不能大于结束日期");
				return flag;
			}
		}
		else
		{
			Common.normalToast(SettleListActivity.this, "结束日期不能大于当天日期");
			flag = false;
			return flag;
		}
		return flag;
	}
	
	private void showDate()
	{
		// Re-reads both labels so the s_ and e_ fields match the current text before the filter is
		// built.
		selectTradeRecord();
		// A start of today passes validation only if the end is also today, so this branch filters
		// from that one day onward and switches the total label.
		if(s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow))
		{
			tvDate.setText(""+e_y+"-"+e_m+"-"+e_d);
			txtTradeAllMoneyName.setText(R.string.settle_total_money);
			strWhere = " and S_time>='"+e_y+"-"+e_m+"-"+e_d+"' ";
		}
		else
		{
			tvDate.setText(""+s_y+"-"+s_m+"-"+s_d+"至"+e_y+"-"+e_m+"-"+e_d+"");
			// Otherwise both date strings, in yyyy-MM-dd form, bound S_time on each side, and
			// tvDate shows the range joined by 至.
			strWhere = " and S_time>='"+s_y+"-"+s_m+"-"+s_d+"' and S_time<='"+e_y+"-"+e_m+"-"+e_d+"' ";
			txtTradeAllMoneyName.setText(R.string.settle_total);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the one date picker, seeded with the current mYear, mMonth and mDay; any other id
		// yields null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}
	// 日期选择回调
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {

		// Stores the picked date, then calls both updaters; only the one matching isEndTimeFlag
		// writes its label.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDateDisplay();
			updateEndDateDisplay();
		}
	};
	//更新起始日期
	private void updateStartDateDisplay() {
		// Both updaters pad month and day to two digits so selectTradeRecord's fixed substring
		// positions line up; for example, day 5 becomes "05".
		if (!isEndTimeFlag) {
			String strStartMonth = String.valueOf(mMonth + 1);
			String strStartDay = String.valueOf(mDay);

			if (mMonth + 1 < 10) {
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
	//更新结束日期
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
			txtEnd.setText(new StringBuilder().append(mYear).append("年")
					.append(strEndMonth).append("月").append(strEndDay)
					.append("日"));
		}
	}
	
	public static String getDate() {
		// Today's date in yyyy-MM-dd form, using the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}
	
	/**
	 * Rows gathered across pages, each a map with keys c1 to c5. Refresh and query clear it;
	 * load-more appends to it.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	//填充适配器
	private void initAdapter()
	{
		// Binds a new NewAdapter over items, mapping c1 to c5 onto the five TextViews of
		// listview_item in the same order.
		adapter= new NewAdapter(
		this,
		items,
		R.layout.listview_item,
		new String[] {"c1","c2","c3","c4","c5"},
		new int[] {R.id.trade_list_item_cardnum,R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_state, R.id.trade_list_item_time});
		lvList.setAdapter(adapter);
	}
	
	/**
	 * Chooses each row's background from the row count captured at construction. With one row it
	 * uses bg[0]. Otherwise the first row gets the head drawable, the last the foot drawable and
	 * those between the middle drawable. For example, count 3 gives head, middle and foot, and
	 * count 2 gives head and foot.
	 */
	class NewAdapter extends SimpleAdapter //按首、中、尾位置设置背景
	{
		private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
		int count;
		public NewAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			count = data.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			
			if(count == 1)
			{
				view.setBackgroundResource(bg[0]);
			}
			else
			{
				if(position == 0)
				{
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				else if(count > 2 && position > 0 && position < count-1 )
				{
					view.setBackgroundResource(R.drawable.btn_list_middle_selector);
				}
				if(position == count-1)
				{
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}
			
			return view;
		}
	}
	
	/**
	 * 异步加载类
	 *
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {


		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading dialog on the UI thread before the request starts.
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... m_id) {
			// Runs on the worker thread and builds the form from arguments in the order M_ID, num,
			// where clause and start offset.
			Map<String, String> param = new HashMap<String, String>();//参数
			param.put("M_ID", m_id[0]);
			param.put("num", m_id[1]);
			param.put("_strWhere", m_id[2]);
			param.put("start", m_id[3]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return result;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			// Dismisses the dialog, then ends whichever pull gesture started this load, as chosen
			// by flag.
			stopProgressDialog();
			if(flag == 1)
			{
				PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				pullToRefreshLayout.refreshFinish(0);
			}
			else if(flag == 2)
			{
				PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
				pullToRefreshLayout.loadmoreFinish(0);
			}
			Map<String, Object> itemMap = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(str);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A reply that is not a JSON array leaves the list unchanged. After load-more the
				// offset is stepped back, so the next load-more asks for the same page again.
				if (flag == 2 && pageOffset > 0) pageOffset = pageOffset - 10;
				return;
			}
			int len = jsonArray.length();
			for(int i = 0; i < len; i++)
			{
				itemMap = new HashMap<String, Object>();
				try {
					// getString throws when a key is missing. The later keys of that record are
					// then skipped, but the partly filled map is still added.
					itemMap.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					// The 元 suffix is added to the money value here, in the row data itself.
					itemMap.put("c2", jsonArray.optJSONObject(i).getString("S_paymoney") + "元");
					itemMap.put("c3", jsonArray.optJSONObject(i).getString("S_paytime"));
					itemMap.put("c4", jsonArray.optJSONObject(i).getString("S_state"));
					itemMap.put("c5", jsonArray.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(itemMap);
				
				// The adapter is rebuilt after each row, so the last one built sees the full count
				// and the head and foot backgrounds land on the true first and last rows.
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	
	/**
	 * Unlike ProgressBarAsyncTask, this task takes the ListView in its constructor and fixes num
	 * at "30". Its arguments are M_ID, where clause and start offset. It ends the refresh gesture
	 * and shows no dialog.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private ListView listView;
		
		public ProgressBarAsyncTask1(ListView lvList) {
			listView = lvList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... m_id) {
			Map<String, String> param = new HashMap<String, String>();//参数
			param.put("M_ID", m_id[0]);
			param.put("num", "30");
			param.put("_strWhere", m_id[1]);
			param.put("start", m_id[2]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return result;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pullToRefreshLayout.refreshFinish(0);
			
			Map<String, Object> itemMap = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			// This local list hides the items field, so the results replace the adapter's rows and
			// the activity's items stay untouched.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			try {
				jsonArray = new JSONArray(str);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int len = jsonArray.length();
			for(int i = 0; i < len; i++)
			{
				itemMap = new HashMap<String, Object>();
				try {
					itemMap.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					itemMap.put("c2", jsonArray.optJSONObject(i).getString("S_paymoney") + "元");
					itemMap.put("c3", jsonArray.optJSONObject(i).getString("S_paytime"));
					itemMap.put("c4", jsonArray.optJSONObject(i).getString("S_state"));
					itemMap.put("c5", jsonArray.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(itemMap);
			}

			NewAdapter adapter= new NewAdapter(SettleListActivity.this,items,R.layout.listview_item,new String[] {"c1","c2","c3","c4","c5"},
			new int[] {R.id.trade_list_item_cardnum,R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_state, R.id.trade_list_item_time});
			listView.setAdapter(adapter);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		/**
		 * Gives the same backgrounds as the outer NewAdapter; the middle test is a separate if,
		 * but position > 0 already keeps it off the first row.
		 */
		class NewAdapter extends SimpleAdapter //按首、中、尾位置设置背景
		{
			private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
			int count;
			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				
				if(count == 1)
				{
					view.setBackgroundResource(bg[0]);
				}
				else
				{
					if(position == 0)
					{
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count > 2 && position > 0 && position < count-1 )
					{
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if(position == count-1)
					{
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				
				return view;
			}
		}
	}
	
	/**
	 * Works like ProgressBarAsyncTask1, but with num fixed at "100", and it ends the load-more
	 * gesture instead of the refresh.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		private ListView listView;
		
		public ProgressBarAsyncTask2(ListView lvList) {
			listView = lvList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... m_id) {
			Map<String, String> param = new HashMap<String, String>();//参数
			param.put("M_ID", m_id[0]);
			param.put("num", "100");
			param.put("_strWhere", m_id[1]);
			param.put("start", m_id[2]);
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			
			return result;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			pullToRefreshLayout.loadmoreFinish(0);
			
			Map<String, Object> itemMap = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			try {
				jsonArray = new JSONArray(str);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int len = jsonArray.length();
			for(int i = 0; i < len; i++)
			{
				itemMap = new HashMap<String, Object>();
				try {
					itemMap.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					itemMap.put("c2", jsonArray.optJSONObject(i).getString("S_paymoney") + "元");
					itemMap.put("c3", jsonArray.optJSONObject(i).getString("S_paytime"));
					itemMap.put("c4", jsonArray.optJSONObject(i).getString("S_state"));
					itemMap.put("c5", jsonArray.optJSONObject(i).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(itemMap);
			}

			NewAdapter adapter= new NewAdapter(SettleListActivity.this,items,R.layout.listview_item,new String[] {"c1","c2","c3","c4","c5"},
			new int[] {R.id.trade_list_item_cardnum,R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_state, R.id.trade_list_item_time});
			listView.setAdapter(adapter);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		class NewAdapter extends SimpleAdapter //按首、中、尾位置设置背景
		{
			private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
			int count;
			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				if(count == 1)
				{
					view.setBackgroundResource(bg[0]);
				}
				else
				{
					if(position == 0)
					{
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count > 2 && position > 0 && position < count-1 )
					{
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if(position == count-1)
					{
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}	
				return view;
			}
		}
	}
	
	/**
	 * 显示加载进度框
	 */
	public void startProgressDialog(){
		// The dialog is created lazily. stopProgressDialog sets the field to null, so each load
		// builds a fresh one.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(SettleListActivity.this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	//关闭进度条
	private void stopProgressDialog(){
		// The null check lets this be called when no dialog is showing.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
