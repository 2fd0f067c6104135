/*
 * Shows a merchant's settlement records in a paged list fetched from a web service, filtered by a
 * start and end date. On creation it reads the merchant id from the "login" preferences and
 * requests the first ten records. Pull-to-refresh, load-more and the query button each start a
 * ProgressBarAsyncTask with the merchant id, a page size, a where fragment and a start offset.
 * Both date fields share one date picker dialog, and isEndTimeFlag decides which field a picked
 * date goes to. Each JSON response becomes maps keyed c1 to c5 in the shared items list, which
 * NewAdapter binds to row views; the offset i and flag link each request to how the list and pull
 * layout are updated.
 */
package com.zenrimex.liandongxunfu.pay;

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

import com.zenrimex.liandongxunfu.Common;
import com.zenrimex.liandongxunfu.MyProgressDialog;
import com.zenrimex.liandongxunfu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.liandongxunfu.PullToRefreshAndLoad.PullToRefreshLayout.OnRefreshListener;
import com.zenrimex.liandongxunfu.R;
import com.zenrimex.liandongxunfu.SysApplication;
import com.zenrimex.liandongxunfu.config;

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
	  * Created on first use by startProgressDialog and set back to null by stopProgressDialog, so
	  * each load after a stop builds a new dialog.
	  */
	 private MyProgressDialog progressDialog = null;
	private ListView lvList;
	private TextView txtTradeAllMoneyName;
	/**
	 * Built once, when the class loads, from config.domain.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getSettleRecords";

	/**
	 * Read from the "login" preferences in initView; it is an empty string if no id was stored and
	 * is sent unchanged.
	 */
	String M_ID;
	private NewAdapter adapter;
	static final int DATE_DIALOG_ID = 0;

	TextView tvDate;
	TextView txtStart = null;
	TextView txtEnd = null;
	/**
	 * Today's date as zero-padded strings, used as the upper limit in selectTradeRecord and to
	 * test whether the start date is today in showDate.
	 */
	private String mYearNow;
	private String mMonthNow;
	private String mDayNow;
	/**
	 * Date the picker currently holds; mMonth is zero-based, as Calendar gives it, so it is shown
	 * as mMonth + 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Start and end date parts, cut from the displayed field text by selectTradeRecord and read
	 * afterwards by showDate.
	 */
	private String s_d = "";
	private String s_m = "";
	private String s_y = "";
	private String e_d = "";
	private String e_m = "";
	private String e_y = "";
	/**
	 * False sends a picked date to the start field and true sends it to the end field; each update
	 * method acts only on its own value.
	 */
	private boolean isEndTimeFlag = false;
	/**
	 * Sent as _strWhere; it stays empty on the first load, so that request carries no date filter.
	 */
	private String strWhere = "";
	/**
	 * Offset of the first record in the next request; it is reset to 0 by refresh and query and
	 * grows by 10 for each load-more.
	 */
	private int i=0;
	/**
	 * Set to 1 by refresh and to 2 by load-more, and stays 0 until either runs; onPostExecute uses
	 * it to choose which pull gesture to finish.
	 */
	private int flag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_settle_list);
		initView();
	}

   private void initView()
   {
	   
		// The header is added before any adapter is set; older ListView versions only accept
		// header views before setAdapter.
		View headView = LayoutInflater.from(this).inflate(R.layout.listview_head_layout, null);
		lvList = (ListView) this.findViewById(R.id.trade_all_pay_list);
		lvList.addHeaderView(headView);
		tvDate = (TextView) this.findViewById(R.id.trade_txt_date);
		tvDate.setText(getDate());
		txtTradeAllMoneyName = (TextView) this
				.findViewById(R.id.trade_txt_tradeAllMonenyName);
		Button btnBack = (Button) this.findViewById(R.id.search_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		Button btnSerach = (Button) this.findViewById(R.id.search_head_search);
		btnSerach.setOnClickListener(new btnSerachClickListener());

		txtStart = (TextView) this
				.findViewById(R.id.trade_mgr_listview_item_head_txt_startdate);
		txtEnd = (TextView) this
				.findViewById(R.id.trade_mgr_listview_item_head_txt_enddate);

		// Today's date seeds both the picker fields and the padded *Now strings; for example, the
		// fifth day of the third month gives mMonth 2, mMonthNow "03" and mDayNow "05".
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mYearNow = String.valueOf(mYear);
		mMonthNow = String.valueOf(mMonth + 1);
		mDayNow = String.valueOf(mDay);
		if ((mMonth + 1) < 10) {
			mMonthNow = "0" + mMonthNow;
		}
		if (mDay < 10) {
			mDayNow = "0" + mDayNow;
		}
		// The flag is false here, so only the start field is written; flipping it to true lets the
		// end field show today as well, and it stays true afterwards.
		updateStartDateDisplay();
		isEndTimeFlag = true;
		updateEndDateDisplay();
		RelativeLayout rStartDate = (RelativeLayout) this
				.findViewById(R.id.trade_list_head_startdate);
		RelativeLayout rEndDate = (RelativeLayout) this
				.findViewById(R.id.trade_list_head_enddate);
		rStartDate.setOnClickListener(new rStartClickLister());
		rEndDate.setOnClickListener(new rEndClickLister());
		Button btnQuery = (Button) this
				.findViewById(R.id.trade_mgr_listview_item_head_btn_query);
		btnQuery.setOnClickListener(new btnQueryClickListener());
		SharedPreferences getSharedPre = getSharedPreferences("login",
				MODE_PRIVATE);
		M_ID = getSharedPre.getString("M_ID", "");
		// First load: ten records from offset "0" with an empty filter.
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute(M_ID, "10", strWhere,"0");
		PullToRefreshLayout pullToRefreshLayout =(PullToRefreshLayout) findViewById(R.id.refresh_view); 
		pullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh starts again at offset 0 and binds an empty adapter before fetching, so
				// old rows disappear while the new page loads.
				i=0;
				items.clear();
				initAdapter();
				flag=1;
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID, "10", strWhere,i+"");
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more moves the offset up by 10 before the request, so successive pages
				// start at 10, 20 and so on; onPostExecute moves it back by 10 if the response
				// does not parse.
				String n=String.valueOf(i);
				i=i+10;
				flag=2;
				ProgressBarAsyncTask asyncTask2 = new ProgressBarAsyncTask();
				asyncTask2.execute(M_ID, "10",strWhere , i+"");
			}
		}); 

   }
   /**
    * Slices the displayed text by fixed positions: year from 0 to 4, month from 5 to 7 and day
    * from 8 to 10, skipping the unit characters at positions 4 and 7. This depends on the zero
    * padding written by the update methods.
    */
   private boolean selectTradeRecord() {

		// Returns true when the end date is not after today and the start is not after the end;
		// otherwise it shows a toast and returns false. Either way it leaves the parsed parts in
		// s_* and e_*.
		boolean flag = true;
		String strStartDate = txtStart.getText().toString();
		String strEndDate = txtEnd.getText().toString();
		s_y = strStartDate.substring(0, 4);
		s_m = strStartDate.substring(5, 7);
		s_d = strStartDate.substring(8, 10);
		e_y = strEndDate.substring(0, 4);
		e_m = strEndDate.substring(5, 7);
		e_d = strEndDate.substring(8, 10);
		// zero-padded yyyyMMdd strings compare in date order
		if ((e_y + e_m + e_d).compareTo(mYearNow + mMonthNow + mDayNow) <= 0) {
			// An end year after the start year is accepted at once; equal years fall through to
			// the month and then the day comparison; an earlier end year is rejected.
			if (Integer.parseInt(e_y) <= Integer.parseInt(s_y)) {
				if (Integer.parseInt(e_y) == Integer.parseInt(s_y)) {
					if (Integer.parseInt(e_m) > Integer.parseInt(s_m)) {
						return flag;
					} else if (Integer.parseInt(e_m) == Integer.parseInt(s_m)) {
						if (Integer.parseInt(e_d) < Integer.parseInt(s_d)) {
							flag = false;
							Common.normalToast(this, "开始日期不能大于结束日期");
						}
						return flag;
					} else if (Integer.parseInt(e_m) < Integer.parseInt(s_m)) {
						flag = false;
						Common.normalToast(this, "开始日期不能大于结束日期");
						return flag;
					}
				} else {
					flag = false;
					Common.normalToast(this, "开始日期不能大于结束日期");
					return flag;
				}
			} else {
				return flag;
			}
		} else {
			flag = false;
			Common.normalToast(this, "结束日期不能大于当天日期");
			return flag;
		}
		return flag;
	}
   /**
    * Calls selectTradeRecord again so that s_* and e_* hold the current field values, then sets
    * the date caption, the total label and strWhere.
    */
   private void showDate() {
		selectTradeRecord();
		// This branch runs when the start date is today; since validation has passed, the end date
		// is then today as well, so only a lower bound is sent.
		if (s_y.equals(mYearNow) && s_m.equals(mMonthNow)
				&& s_d.equals(mDayNow)) {
			tvDate.setText(e_y + "-" + e_m + "-" + e_d);
			txtTradeAllMoneyName.setText(R.string.settle_total_money);
			strWhere = " and S_time>='" + e_y + "-" + e_m + "-" + e_d + "' ";
		} else {
			tvDate.setText(s_y + "-" + s_m + "-" + s_d + "至" + e_y + "-"
					+ e_m + "-" + e_d);
			// Both bounds are inclusive and written as yyyy-MM-dd, so a range of a single day
			// gives matching lower and upper dates.
			strWhere = " and S_time>='" + s_y + "-" + s_m + "-" + s_d
					+ "' and S_time<='" + e_y + "-" + e_m + "-" + e_d
					+ "' ";
			txtTradeAllMoneyName.setText(R.string.settle_total);
		}
	}

	private class btnQueryClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Nothing is fetched when validation fails; on success, the offset and list are reset
			// as a refresh does before the filtered first page is requested.
			if (selectTradeRecord()) {
				showDate();
				ListView listView = (ListView) findViewById(R.id.trade_all_pay_list);
				i=0;
				items.clear();
				initAdapter();
				ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask();
				asyncTask.execute(M_ID, "10", strWhere,i+"");
			}
		}

	}

	/**
	 * Both update methods are called, but only the one that isEndTimeFlag selects writes its
	 * field.
	 */
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateStartDateDisplay();
			updateEndDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	/**
	 * Writes the date as year年MM月dd日 with a two-digit month and day; for example, mMonth 0 and
	 * mDay 7 give "01" and "07". The fixed width is what selectTradeRecord relies on.
	 */
	private void updateStartDateDisplay() {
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
   private class btnBackClickListener implements OnClickListener
   {
	   @Override
	   public void onClick(View v) {  
	   finish();
	   }
   }
   private class btnSerachClickListener implements OnClickListener
   {
       @Override
       public void onClick(View v) {     
    	
      // Toggles the date query panel between visible and gone.
      LinearLayout queryLayout=(LinearLayout)SettleListActivity.this.findViewById(R.id.trade_llayout_query_parent);
        if (queryLayout.getVisibility()==View.VISIBLE)
           queryLayout.setVisibility(View.GONE);
        else
        	queryLayout.setVisibility(View.VISIBLE);
       }  
   }
 
   /**
    * Rows shared by initAdapter and ProgressBarAsyncTask: load-more appends to it, while refresh
    * and query clear it.
    */
   private List<Map<String, Object>> items=new ArrayList<Map<String, Object>>();
   /**
    * Today's date as yyyy-MM-dd, used as the first caption in tvDate.
    */
   public static String getDate() {
       SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
       Date curDate = new Date(System.currentTimeMillis());
       String str = formatter.format(curDate);
       return str;
     }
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
   /**
    * Takes its parameters in the order merchant id, page size, where fragment and start offset;
    * the result is the response body returned by Common.submitPostData.
    */
   public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		

		/**
		 * Runs on the UI thread before the request, so the progress dialog covers the whole load.
		 */
		protected void onPreExecute() {
			startProgressDialog();
		}


		@Override
		protected String doInBackground(String... url) {

			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", url[0]);
			param.put("num", url[1]);
			param.put("_strWhere", url[2]);
			param.put("start", url[3]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

	

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {

			stopProgressDialog();
			// Tells the pull layout that the gesture which started this load has ended; for a
			// query or the first load (flag 0) neither call is made.
			if(flag==1)
			{
				PullToRefreshLayout pullToRefreshLayout =(PullToRefreshLayout) findViewById(R.id.refresh_view); 
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}else if (flag==2)
			{
				PullToRefreshLayout pullToRefreshLayout =(PullToRefreshLayout) findViewById(R.id.refresh_view); 
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
           Map<String, Object> item=new HashMap<String, Object>();
           JSONArray jsonObjs = null;
			// If the response is not a JSON array, a load-more offset is moved back by 10 so the
			// next attempt asks for the same page, and the existing rows are kept.
			try {
				jsonObjs = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				if (flag == 2 && i > 0) i = i - 10;
				return;
			}
			// Each record maps M_tongdao, S_paymoney followed by 元, S_paytime, S_state and
			// S_paytime2 to c1 through c5. If a field is missing, the catch leaves the map with
			// only the keys put before it, and the row is still added.
			for (int j = 0; j <jsonObjs.length(); j++) {
				String str="";
				String str2="";
				item=new HashMap<String, Object>();
				try {

					item.put("c1", jsonObjs.optJSONObject(j).getString("M_tongdao"));
					str=jsonObjs.optJSONObject(j).getString("S_paymoney");
					item.put("c2", str+"元");
					item.put("c3", jsonObjs.optJSONObject(j).getString("S_paytime"));
					str2=jsonObjs.optJSONObject(j).getString("S_state");

					item.put("c4",str2);
					item.put("c5", jsonObjs.optJSONObject(j).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
				// A new adapter is built after each added row because NewAdapter stores the row
				// count when it is constructed.
				initAdapter();
				adapter.notifyDataSetChanged();
			}
		}

	}
   /**
    * Binds keys c1 to c5 to the five text views of listview_item; each call records the current
    * size of items in the new adapter's count.
    */
   private void initAdapter() {

		adapter = new NewAdapter(this, items, R.layout.listview_item,
				new String[] { "c1", "c2", "c3", "c4", "c5" }, new int[] {
						R.id.trade_list_item_cardnum,
						R.id.trade_list_item_money, R.id.trade_list_item_date,
						R.id.trade_list_item_state, R.id.trade_list_item_time });
		lvList.setAdapter(adapter);
	}
   /**
    * Reuses an existing dialog and only shows it again.
    */
   public void startProgressDialog(){   
       if (progressDialog == null){   
           progressDialog = MyProgressDialog.createDialog(this);   
           progressDialog.setMessage("正在加载中...");   
       }   
      
           progressDialog.show();   
       }   
   private void stopProgressDialog(){   
    if (progressDialog != null){   
           progressDialog.dismiss();   
           progressDialog = null;   
       }   
   } 
   /**
    * Gives each row a background by its position: one style for a single row, and head, middle and
    * foot styles otherwise.
    */
   class NewAdapter extends SimpleAdapter { 
	    
	    int count;//ListView的数据个数 
	    private int[] bg={R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};//交替背景 
	    
	    public NewAdapter(Context context, 
	            List<? extends Map<String, ?>> data, int resource, 
	            String[] from, int[] to){ 
	        super(context,data,resource,from,to); 
	        count=data.size(); 
	    } 
	    
	    /**
	     * With count 3, position 0 gets the head style, 1 the middle style and 2 the foot style;
	     * with count 2 there is no middle row. The count is the one stored at construction.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) { 
	        View view=super.getView(position, convertView, parent); 
	        if(count==1)
	        	view.setBackgroundResource(R.drawable.btn_update_selector);
	        else
	        {
	        	if(position == 0)
		           view.setBackgroundResource(R.drawable.btn_list_head_selector);
		        if(count > 2 && position > 0 && position < count-1)
		           view.setBackgroundResource(R.drawable.btn_list_middle_selector);
		        if(position == count - 1)
		           view.setBackgroundResource(R.drawable.btn_list_foot_selector);
	        }
	       
	        return view; 
	    } 
	    
	} 	
   /**
    * Fetches thirty records with the arguments merchant id, where fragment and start offset; it
    * finishes a refresh and replaces the given list's adapter with the new results only.
    */
   public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

		private ListView listView ;

		public ProgressBarAsyncTask1(ListView lvList) {
			
			listView = lvList;
		}

		@Override
		protected String doInBackground(String... url) {

			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", url[0]);
			param.put("num", "30");
			param.put("_strWhere", url[1]);
			param.put("start", url[2]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout =(PullToRefreshLayout) findViewById(R.id.refresh_view); 
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			// A local list, separate from the activity's items field, so earlier rows are not
			// kept.
			List<Map<String, Object>> items=new ArrayList<Map<String, Object>>();
			Map<String, Object> item=new HashMap<String, Object>();
			JSONArray jsonObjs = null;
			try {
				jsonObjs = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			for (int j = 0; j <jsonObjs.length(); j++) {
				String str="";
				String str2="";
				item=new HashMap<String, Object>();
				try {
					item.put("c1", jsonObjs.optJSONObject(j).getString("M_tongdao"));
					str=jsonObjs.optJSONObject(j).getString("S_paymoney");
					item.put("c2", str+"元");
					item.put("c3", jsonObjs.optJSONObject(j).getString("S_paytime"));
					str2=jsonObjs.optJSONObject(j).getString("S_state");
					item.put("c4",str2);
					item.put("c5", jsonObjs.optJSONObject(j).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				items.add(item);
			}
			NewAdapter adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item,
					new String[] { "c1","c2","c3","c4","c5"},
					new int[] { R.id.trade_list_item_cardnum,
							R.id.trade_list_item_money,R.id.trade_list_item_date, 
							R.id.trade_list_item_state,R.id.trade_list_item_time });
		    listView.setAdapter(adapter);
		}

	}
   /**
    * Same as ProgressBarAsyncTask1, but it asks for one hundred records and finishes a load-more
    * instead of a refresh.
    */
   public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

		private ListView listView ;

		public ProgressBarAsyncTask2(ListView lvList) {
			
			listView = lvList;
		}

		@Override
		protected String doInBackground(String... url) {

			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", url[0]);
			param.put("num", "100");
			param.put("_strWhere", url[1]);
			param.put("start", url[2]);
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout =(PullToRefreshLayout) findViewById(R.id.refresh_view); 
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			// The list is built fresh here, so the adapter set below shows only this response
			// rather than appending to the rows already shown.
			List<Map<String, Object>> items=new ArrayList<Map<String, Object>>();
			Map<String, Object> item=new HashMap<String, Object>();
			JSONArray jsonObjs = null;
			try {
				jsonObjs = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			for (int j = 0; j <jsonObjs.length(); j++) {
				String str="";
				String str2="";
				item=new HashMap<String, Object>();
				try {
					item.put("c1", jsonObjs.optJSONObject(j).getString("M_tongdao"));
					str=jsonObjs.optJSONObject(j).getString("S_paymoney");
					item.put("c2", str+"元");
					item.put("c3", jsonObjs.optJSONObject(j).getString("S_paytime"));
					str2=jsonObjs.optJSONObject(j).getString("S_state");
					item.put("c4",str2);
					item.put("c5", jsonObjs.optJSONObject(j).getString("S_paytime2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				items.add(item);
			}
			NewAdapter adapter = new NewAdapter(SettleListActivity.this, items, R.layout.listview_item,
					new String[] { "c1","c2","c3","c4","c5"},
					new int[] { R.id.trade_list_item_cardnum,
							R.id.trade_list_item_money,R.id.trade_list_item_date, 
							R.id.trade_list_item_state,R.id.trade_list_item_time });
		    listView.setAdapter(adapter);
		}

	}
}
