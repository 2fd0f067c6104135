/*
 * Shows pay records for the M_ID stored in the "login" preferences, in a pull-to-refresh list that
 * can be filtered by a start and an end date. initView reads today's date, fills both date labels
 * and sends a first request at offset 0 with no date filter. The query button checks the two
 * dates, turns them into the strWhere fragment, clears the shared items list and requests offset 0
 * again. A pull resets the offset i to 0, and load-more raises it by 10. ProgressBarAsyncTask
 * posts M_ID, page size, strWhere and offset to SERVICE_URL on a worker thread, then appends each
 * returned record as a c1–c5 map to items on the UI thread. All callbacks share the fields i,
 * flag, strWhere and items, and they only touch them on the UI thread.
 */
package com.zenrimex.yixinkuaifu.pay;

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

import com.zenrimex.yixinkuaifu.Common;
import com.zenrimex.yixinkuaifu.MyProgressDialog;
import com.zenrimex.yixinkuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.yixinkuaifu.R;
import com.zenrimex.yixinkuaifu.SysApplication;
import com.zenrimex.yixinkuaifu.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PayListActivity extends Activity{
	/**
	 * Id passed to showDialog and matched in onCreateDialog; this activity defines only this one
	 * dialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	private TextView txtTradeAllMoneyName;// 总的消费机额度或总消费
	/**
	 * Date the picker opens with and last reported; mMonth is zero-based as in Calendar and
	 * DatePicker, so 0 means January and labels print mMonth + 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Today's year, month and day as two-digit strings, fixed once in initView; selectTradeRecord
	 * compares the chosen end date with them.
	 */
	private String mYearNow;
	private String mMonthNow;
	private String mDayNow;
	private MyProgressDialog progressDialog = null;
	TextView tvDate;
	TextView txtStart = null;// 选择开始时间
	TextView txtEnd = null;// 选择结束时间
	private ListView lvList;
	/**
	 * Parts of the chosen dates cut from the label text by selectTradeRecord; showDate reads them
	 * afterwards to build strWhere.
	 */
	private String s_d = "";// 开始日期
	private String s_m = "";// 开始月份
	private String s_y = "";// 开始年份
	private String e_d = "";// 结束日期
	private String e_m = "";// 结束月份
	private String e_y = "";// 结束年份
	/**
	 * Picks which label a date-set event rewrites: false writes the start label, true writes the
	 * end label.
	 */
	private boolean isEndTimeFlag = false;
	/**
	 * Extra filter text sent as _strWhere; it stays empty until a query succeeds, and pulls and
	 * load-more reuse the last value.
	 */
	private String strWhere = "";
	/**
	 * Record offset sent as "start", moved in steps of 10 to match the page size of 10 that
	 * ProgressBarAsyncTask requests.
	 */
	private int i= 0;
	String M_ID;
	/**
	 * Tells onPostExecute which pull gesture to finish: 1 for refresh, 2 for load-more; neither is
	 * finished for 0, the initial value.
	 */
	private int flag =0;
	private TextView refreshStateTextView; 
	private NewAdapter adapter;
	/**
	 * Endpoint shared by all three tasks, built from config.domain when the class loads.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getPayRecords";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application object so that it can track open activities.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_list);
		initView();	
	}
	
	private void initView(){
		View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
		lvList = (ListView) findViewById(R.id.trade_all_pay_list);
		// The header view is added before any adapter is set, so it scrolls with the records.
		lvList.addHeaderView(headView);
		tvDate = (TextView) findViewById(R.id.trade_txt_date);
		tvDate.setText(getDate());
		txtTradeAllMoneyName = (TextView)findViewById(R.id.trade_txt_tradeAllMonenyName);
		//返回按钮
		Button btnBack = (Button)findViewById(R.id.search_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		//查询按钮
		Button btnSerach = (Button)findViewById(R.id.search_head_search);
		btnSerach.setOnClickListener(new btnSerachClickListener());
		
		//开始时间和结束时间
		txtStart = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
		txtEnd = (TextView) findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);
		
		// 获取当前的年、月、日
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		
		// Month is zero-based here, hence the +1 and zero padding below; for example mMonth 2
		// gives "03" and mDay 7 gives "07".
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		//获取当前日期
		mYearNow = String.valueOf(mYear);
		mMonthNow = String.valueOf(mMonth+1);
		mDayNow = String.valueOf(mDay);
		if((mMonth+1) < 10){
			mMonthNow = "0" + mMonthNow;
		}
		if(mDay < 10 ){
			mDayNow = "0" + mDayNow;
		}
		
		// 显示当前的年、月、日
		updateStartDateDisplay();
		isEndTimeFlag = true;
		updateEndDateDisplay();
		
		RelativeLayout rStartDate = (RelativeLayout)findViewById(R.id.trade_list_head_startdate);
		RelativeLayout rEndDate = (RelativeLayout)findViewById(R.id.trade_list_head_enddate);
		rStartDate.setOnClickListener(new rStartClickLister());
		rEndDate.setOnClickListener(new rEndClickLister());
		
		//查询
		Button btnQuery = (Button)findViewById(R.id.trade_mgr_listview_item_head_btn_query);
		btnQuery.setOnClickListener(new btnQueryClickListener());
		
		// Reads the id saved under "login"; it is "" if none was stored, and that value is still
		// sent.
		SharedPreferences sp = getSharedPreferences("login", 0);
		M_ID = sp.getString("M_ID","");
	
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		// First load: 10 records from offset 0 with an empty filter; flag is still 0, so no pull
		// gesture is finished afterwards.
		asyncTask.execute(M_ID,"10",strWhere,"0");
		
		
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {  
            @Override  
           public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {  
            	// A refresh throws away the loaded rows and rebuilds the adapter over the empty
            	// list before fetching offset 0 again.
            	i = 0;
            	items.clear();
            	initAdapter();
            	flag = 1;
            	ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        		asyncTask.execute(M_ID,"10",strWhere,i+"");
            }  
       
            @Override  
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {  
            	String.valueOf(i);
            	// Advances to the next page; onPostExecute moves i back by 10 if the reply cannot
            	// be parsed, so a retry asks for the same page.
            	i = i +10; 
            	flag = 2;
            	ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
        		asyncTask.execute(M_ID,"10",strWhere,i+"");
            }  
        });  
	}
	/**
	 * 校验开始日期和结束日期
	 */
	private boolean selectTradeRecord(){
		boolean result = true;
		String startText = txtStart.getText().toString();
		String endText = txtEnd.getText().toString();

		
		// The fixed offsets rely on updateStartDateDisplay and updateEndDateDisplay padding to two
		// digits: chars 0-3 are the year, 5-6 the month and 8-9 the day, and the unit characters
		// sit at 4 and 7.
		s_y = startText.substring(0, 4);
		s_m = startText.substring(5, 7);
		 
		 
		s_d = startText.substring(8, 10);
		 
		 
		e_y = endText.substring(0, 4);
		  
		  
		e_m = endText.substring(5, 7);
		  
		  
		e_d = endText.substring(8, 10);
		  // Checks the end date against today field by field: a later year, or the same year with
		  // a later month, or the same month with a later day, is refused.
		  if(Integer.parseInt(e_y) == Integer.parseInt(mYearNow)){						  
			  if(Integer.parseInt(e_m) == Integer.parseInt(mMonthNow)){			
					if(Integer.parseInt(e_d) > Integer.parseInt(mDayNow)){
						Common.normalToast(this, "结束日期不能大于当天日期");	
						result = false;
					}
			  }else if(Integer.parseInt(e_m) > Integer.parseInt(mMonthNow)){
				  Common.normalToast(this, "结束日期不能大于当天日期");
				  result = false;
			  }
		  }else if(Integer.parseInt(e_y) > Integer.parseInt(mYearNow)){
			  Common.normalToast(this, "结束日期不能大于当天日期");
			  result = false;
		  }
		  if(!result){
			  return false;
		  }
		  
		  // Every branch inside ends in break, so the loop body runs once; it only compares end
		  // with start year by year, then month by month, then day by day.
		  while(true){	
			if(Integer.parseInt(e_y) <= Integer.parseInt(s_y)){
				if(Integer.parseInt(e_y) == Integer.parseInt(s_y)){
					if(Integer.parseInt(e_m) > Integer.parseInt(s_m)){
						break;
					}else if(Integer.parseInt(e_m) == Integer.parseInt(s_m)){
						if(Integer.parseInt(e_d) < Integer.parseInt(s_d)){
							Common.normalToast(this, "开始日期不能大于结束日期");
							result = false;
						}
						break;
					}else if(Integer.parseInt(e_m) < Integer.parseInt(s_m)){
						Common.normalToast(this, "开始日期不能大于结束日期");
						result = false;
						break;
					}
				}else{
					Common.normalToast(this, "开始日期不能大于结束日期");
					result = false;
					break;
				}
				
			}else{
				break;
			}
		  }
		  return result;
	}
	/**
	 * 显示查询出日期和查询结果的文字
	 */
	private void showDate(){
		// Called again only to refill s_* and e_* from the labels; the query button has already
		// checked the dates, so no toast shows here.
		selectTradeRecord();
		// When the start is today, validation has forced the end to today as well, so only a lower
		// bound on M_time is sent and a single date is shown.
		if(s_y.equals(mYearNow) && s_m.equals(mMonthNow) && s_d.equals(mDayNow)){
			tvDate.setText(e_y + "-" + e_m + "-" + e_d);
			txtTradeAllMoneyName.setText(R.string.trade_total_money);
			strWhere = " and M_time>='"+ e_y + "-" + e_m + "-" + e_d + "' ";
		}else{
			// Otherwise both bounds are inclusive, using the zero-padded yyyy-MM-dd parts taken
			// from the labels.
			tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-" + e_m + "-" + e_d);
			strWhere = " and M_time>='"+ s_y + "-" + s_m + "-" + s_d + "' and M_time<='"
					+ e_y + "-" + e_m + "-" + e_d +"' ";
			txtTradeAllMoneyName.setText(R.string.trade_total);
			
		} 
	}
	/**
	 * 日期设置的事件处理类
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Stores the picked date and calls both updaters; isEndTimeFlag lets only one of them
			// change its label.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDateDisplay();
			updateEndDateDisplay();
			
		}
	};

	/**
	 * 创建时间对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time it is given this id and then reuses the
		// dialog, so the picker opens at the date held in mYear, mMonth and mDay when it was first
		// shown.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:// 日期
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}
	
	/**
	 * 更新开始日期显示
	 */
	private void updateStartDateDisplay() {
		// Skipped while the end label is the target, so one shared listener can serve both labels.
		if(!isEndTimeFlag){
			String strStartMonth = String.valueOf(mMonth + 1);
			String strStartDay = String.valueOf(mDay);
			if((mMonth+1) < 10){
				strStartMonth = "0" + strStartMonth;
			}
			if(mDay < 10 ){
				strStartDay = "0" + strStartDay;
			}
			// Writes yyyy年MM月dd日 with two-digit month and day, the layout that selectTradeRecord
			// slices by fixed offsets.
			txtStart.setText(new StringBuilder().append(mYear)
					.append("年").append(strStartMonth).append("月")
					.append(strStartDay).append("日"));
		}

	}

	private void updateEndDateDisplay() {
		// Mirror of updateStartDateDisplay, which only writes when the end label is the target.
		if(isEndTimeFlag){
			String strEndMonth = String.valueOf(mMonth + 1);
			String strEndDay = String.valueOf(mDay);
			if((mMonth+1) < 10){
				strEndMonth = "0" + strEndMonth;
			}
			if(mDay < 10 ){
				strEndDay = "0" + strEndDay;
			}
			txtEnd.setText(new StringBuilder().append(mYear)
					.append("年").append(strEndMonth).append("月")
					.append(strEndDay).append("日"));
		}
		
	}
	/**
	 * 取得当天日期(格式：yyyy-MM-dd)
	 * @return
	 */
	public static String getDate(){  
        // Today as yyyy-MM-dd in the device's default time zone; initView shows it as the first
        // caption.
        Date date = new Date();  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
        String str=formatter.format(date);  
        return str;  
    } 
	
	/**
	 * Rows shared by the adapter and ProgressBarAsyncTask; refresh and query clear it, and each
	 * reply appends to it.
	 */
	private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
	private void initAdapter(){
        // A new adapter is built each time because NewAdapter records the list size when
        // constructed; keys c1 to c5 fill the five item TextViews in that order.
        adapter = new NewAdapter(this, items, R.layout.listview_item, 
        		new String[] { "c1", "c2","c3","c4","c5"
                },new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
                		R.id.trade_list_item_state, R.id.trade_list_item_time
        });
		lvList.setAdapter(adapter);
	}
	/**
	 * 开始时间点击器
	 */
	private class rStartClickLister implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Marks the start label as the target before the shared dialog opens.
			isEndTimeFlag = false;
			showDialog(DATE_DIALOG_ID);
		}
		
	}
	/**
	 * 结束时间点击器
	 */
	private class rEndClickLister implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Marks the end label as the target before the shared dialog opens.
			isEndTimeFlag = true;
			showDialog(DATE_DIALOG_ID);
		}
		
	}
	/**
	 * 返回按钮监听事件
	 */
	private class btnBackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	/**
	 * 查询按钮监听事件
	 */
	private class btnSerachClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Shows or hides the date query panel on each tap.
			LinearLayout llltrade_llayout_query_parentayout = (LinearLayout)findViewById(R.id.trade_llayout_query_parent);
			if(llltrade_llayout_query_parentayout.getVisibility() == LinearLayout.VISIBLE){
				llltrade_llayout_query_parentayout.setVisibility(LinearLayout.GONE);
			}else{
				llltrade_llayout_query_parentayout.setVisibility(LinearLayout.VISIBLE);
			}
		}
		
	}
	
	private class btnQueryClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {	
			// 选择开始时间和结束时间不能大于今天		
			if(selectTradeRecord()){
				//日期、消费、消费机额度
				showDate();
				
				ListView listView = (ListView)findViewById(R.id.trade_all_pay_list);
				// A new query starts over: offset 0, an empty list and a fresh adapter, then the
				// first page for the new strWhere.
				i = 0;
				items.clear();
				initAdapter();
				
				// 执行网络线程，根据参数取得相关消费记录
				// M_id:商家id，num：每次查询出来的记录的总条数,_strWhere：开始时间和结束时间，start：起始位置
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID,"10",strWhere,"0");
			}
			
		}
		
	}

	
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// 执行前显示提示
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Arguments arrive in the order M_ID, page size, strWhere, offset, and are posted as
			// UTF-8 form fields.
			Map<String, String> para = new HashMap<String, String>();

			para.put("M_ID", params[0]);
			para.put("num", params[1]);
			para.put("_strWhere", params[2]);
			para.put("start", params[3]);
			return Common.submitPostData(para, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();		
			// Ends whichever pull gesture started this request, before the reply is parsed, so the
			// indicator stops even when parsing fails.
			if(flag == 1){
				PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view); 
				pullToRefreshLayout.refreshFinish(0);	
			}else if(flag == 2){
				PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view); 
            	pullToRefreshLayout.loadmoreFinish(0);
			}
			
			
			
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray JsArr = null;
			try {
				JsArr = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A reply that is not a JSON array adds no rows; after a load-more it takes back
				// the +10 step, but it never goes below 0.
				if (flag == 2 && i > 0) i = i - 10;
				return;
			}
			int count = JsArr.length();
			// This loop counter is local and hides the offset field i, so the paging offset is not
			// changed here.
			for (int i = 0; i < count; i++) {
				 map = new HashMap<String, Object>();	
				try {
					
					// If one of these keys is missing, getString throws; the keys read before it
					// stay in the map, and the partly filled row is still added.
					map.put("c1", JsArr.optJSONObject(i).getString("M_tongdao"));
					map.put("c2", JsArr.optJSONObject(i).getString("P_jine") + "元");
					map.put("c3", JsArr.optJSONObject(i).getString("M_time"));
					map.put("c4", JsArr.optJSONObject(i).getString("S_ID"));
					map.put("c5", JsArr.optJSONObject(i).getString("M_time2"));				
								
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(map);
				// Rebuilding the adapter after each row keeps its count equal to the list size, so
				// the first, middle and last backgrounds follow the latest size.
				initAdapter();
				adapter.notifyDataSetChanged();
			}	
			
		}

	}
	/**
	 * Picks a row background from its place in the list, using the size captured in the
	 * constructor rather than the live list size.
	 */
	class NewAdapter extends SimpleAdapter{
		private int[] bg ={R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
		int count;
		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			 count = data.size();	 
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
		
			// A single row gets one style; otherwise position 0 gets the head style and position
			// count-1 gets the foot style. For 3 rows that gives head, middle, foot, and for 2
			// rows head, foot.
			if(count ==1){
				view.setBackgroundResource(R.drawable.btn_update_selector);		
			}else{
				if(position == 0){
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				if(count>2){
					if(position>0&&position<count-1){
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

	
	/**
	 * Variant that asks for 30 records per call, finishes a refresh gesture, and replaces the
	 * given list's adapter with one built only from this reply.
	 */
	public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {
		private ListView listView;
		public ProgressBarAsyncTask1(ListView lvList){
			listView = lvList;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> para = new HashMap<String, String>();

			para.put("M_ID", params[0]);
			para.put("num", "30");
			para.put("_strWhere", params[1]);
			para.put("start", params[2]);
			return Common.submitPostData(para, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view); 
            pullToRefreshLayout.refreshFinish(0);			
			// Builds a local list, so the activity's items field and its adapter are left as they
			// are.
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray JsArr = null;
			try {
				JsArr = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int count = JsArr.length();
			for (int i = 0; i < count; i++) {
				 map = new HashMap<String, Object>();	
				try {
					map.put("c1", JsArr.optJSONObject(i).getString("M_tongdao"));
					map.put("c2", JsArr.optJSONObject(i).getString("P_jine") + "元");
					map.put("c3", JsArr.optJSONObject(i).getString("M_time"));
					map.put("c4", JsArr.optJSONObject(i).getString("S_ID"));
					map.put("c5", JsArr.optJSONObject(i).getString("M_time2"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				items.add(map);
			}
			NewAdapter simpleAdapter = new NewAdapter(PayListActivity.this, items, R.layout.listview_item, 
	        		new String[] { "c1", "c2","c3","c4","c5"
	                },new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
	                		R.id.trade_list_item_state, R.id.trade_list_item_time
	                });
			listView.setAdapter(simpleAdapter);
			
		}

		/**
		 * Same row background rules as the outer NewAdapter, applied to the rows of this task's
		 * reply.
		 */
		class NewAdapter extends SimpleAdapter{
			private int[] bg ={R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
			int count;
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				 count = data.size();	 
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
			
				if(count ==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);		
				}else{
					if(position == 0){
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count>2){
						if(position>0&&position<count-1){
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
	 * Variant that asks for 100 records per call, finishes a load-more gesture, and replaces the
	 * given list's adapter with one built from this reply only.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		private ListView listView;
		public ProgressBarAsyncTask2(ListView lvList){
			listView = lvList;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> para = new HashMap<String, String>();

			para.put("M_ID", params[0]);
			para.put("num", "100");
			para.put("_strWhere", params[1]);
			para.put("start", params[2]);
			return Common.submitPostData(para, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view); 
        	pullToRefreshLayout.loadmoreFinish(0);
			// A local list again, so earlier pages disappear from the view instead of being
			// appended to.
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray JsArr = null;
			try {
				JsArr = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int count = JsArr.length();
			for (int i = 0; i < count; i++) {
				 map = new HashMap<String, Object>();	
				try {
					map.put("c1", JsArr.optJSONObject(i).getString("M_tongdao"));
					map.put("c2", JsArr.optJSONObject(i).getString("P_jine") + "元");
					map.put("c3", JsArr.optJSONObject(i).getString("M_time"));
					map.put("c4", JsArr.optJSONObject(i).getString("S_ID"));
					map.put("c5", JsArr.optJSONObject(i).getString("M_time2"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				items.add(map);
			}
			NewAdapter simpleAdapter = new NewAdapter(PayListActivity.this, items, R.layout.listview_item, 
	        		new String[] { "c1", "c2","c3","c4","c5"
	                },new int[] { R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,
	                		R.id.trade_list_item_state, R.id.trade_list_item_time
	                });
			listView.setAdapter(simpleAdapter);
			
		}

		/**
		 * Same first, middle and last background rules, applied to this task's rows.
		 */
		class NewAdapter extends SimpleAdapter{
			private int[] bg ={R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};
			int count;
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				 count = data.size();	 
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
			
				if(count ==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);		
				}else{
					if(position == 0){
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if(count>2){
						if(position>0&&position<count-1){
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
	 * 显示加载提示信息
	 */
	public void startProgressDialog() {
		// The dialog is created only when none exists; stopProgressDialog clears the reference, so
		// each request after that gets a new dialog.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}
	/**
	 * 隐藏提示信息
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			// Clearing the reference after dismiss makes a second stop do nothing and lets the
			// next start build a new dialog.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
