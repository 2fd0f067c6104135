/*
 * Shows a paged list of account transactions from a web service, ten rows at a time, for the
 * member ID stored in the "login" preferences. onCreate starts the first request, and the
 * pull-to-refresh callbacks start more GetTranslog tasks. Each task posts M_ID, page size, an
 * empty filter and a start offset. GetTranslog turns the returned JSON array into row maps,
 * appends them to the shared items list and rebinds the list through NewAdapter, which picks head,
 * middle, foot or single-row backgrounds. The fields i and flag carry the current offset and the
 * kind of load from the callbacks to the task's result handler.
 */
package com.zenrimex.kuaifu.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Statements extends Activity 
{	
	private ListView listView;
	private NewAdapter adapter;
	private MyProgressDialog progressDialog=null;
	/**
	 * Start offset of the last requested page: refresh resets it to 0 and each load-more adds 10,
	 * so the second page asks for start=10.
	 */
	private int i=0;
	/**
	 * Read in onPostExecute to pick which finish call the pull layout gets; it is not reset after
	 * a load, so a later result is handled by the last value set.
	 */
	private int flag=0;//0 初始加载，1刷新加载，2上拉加载
	final static String SERVICE_URL = "http://"+config.domain +"/mclient/services.asmx/mdaybook";
	/**
	 * Rows shared by every GetTranslog result: load-more appends to it and refresh clears it. Each
	 * map holds keys c1 to c5, which initAdapter matches to the row views.
	 */
	private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);	
	
		listView = (ListView)findViewById(R.id.trade_all_list);			
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Statements.this.finish();			
			}
		});
		startProgressDialog();		
		// Mode 0 is private. M_ID defaults to an empty string when no login value is stored, and
		// that empty value is still sent.
		SharedPreferences sp = getSharedPreferences("login", 0);
		final String M_ID = sp.getString("M_ID", "");
		GetTranslog gt = new GetTranslog();
		// First page: ten rows from offset 0 with an empty filter. flag stays 0, so no pull-layout
		// finish call is made for it.
		gt.execute(M_ID,"10","",0+"");
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {				
				// Refresh drops all rows and binds an empty adapter before the request, so the
				// list stays blank until the new first page arrives.
				i=0;
				items.clear();
				initAdapter();
		    	flag=1;//刷新
		    	GetTranslog gt = new GetTranslog();
		    	gt.execute(M_ID,"10","",i+"");//num=10		   
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {			
				String a=i+"";
				// The offset advances before the request: after the first page, i goes from 0 to
				// 10 and start=10 is sent. onPostExecute takes this step back when the reply can't
				// be parsed.
				i=i+10;//每次刷新增加10个数据
		    	flag=2;//上拉
		    	GetTranslog gt = new GetTranslog();
		    	gt.execute(M_ID,"10","",i+"");//num=10			    	
			}
		});
	}		
	
	/**
	 * Builds a new adapter over the shared items list each time, so NewAdapter's row count, taken
	 * in its constructor, matches the current size.
	 */
	private void initAdapter()
    {
    	adapter = new NewAdapter(this,items,
   	            R.layout.statement_item, 
   	            new String[]{"c1","c2","c3","c4","c5"}, 
   	            new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
    	listView.setAdapter(adapter);  	
    }
	
	/**
	 * Params are, in order, M_ID, page size, filter string and start offset; the result is the raw
	 * response body.
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{
			startProgressDialog();	
		}

		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> rawParams = new HashMap<String, String>();
	   	    rawParams.put("M_ID",params[0]);
	   	    rawParams.put("num", params[1]);
	   	    rawParams.put("_strWhere", params[2]);   	  
	   	    rawParams.put("start", params[3]);
	   	    // Blocking network call on the worker thread; the four params become the service's
	   	    // form fields.
	   	    String returnData = Common.submitPostData(rawParams, "utf-8",SERVICE_URL);
	   	    return returnData;
		}		

		@Override
		protected void onProgressUpdate(Integer... progress)
		{					
		}

		@Override
		protected void onPostExecute(String result)
		{				
			// The finish call tells the pull layout its gesture is done; flag 0, the first load,
			// needs none.
			stopProgressDialog();	
			if(flag == 1){						
				((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(0);				
			}else if(flag == 2){
				((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(0);					
			}
			HashMap<String, String> map = new HashMap<String, String>();
			//返回的json数据			 
			JSONArray jsonArray = null;		
			Log.e("result=", result);
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A failed parse on load-more takes back the offset step, so the next pull asks
				// for the same page again.
				if (flag == 2) i = i - 10;
				return;
			}						
			int arrLen =jsonArray.length();
			// This loop's i is a local that shadows the offset field, which stays unchanged here.
			for (int i = 0; i < arrLen; i++) 
			{			
				 Map<String, Object> item = new HashMap<String, Object>();		
				try 
				{	
					String date = jsonArray.optJSONObject(i).getString("uptime");
					// uptime is split on spaces; the first two parts become the date and time
					// columns.
					String date1[] = date.split(" ");
					String type_str = jsonArray.optJSONObject(i).getString("type");
					String jine_str = jsonArray.optJSONObject(i).getString("jine");
     				String yue_str = jsonArray.optJSONObject(i).getString("yue");
     				// If any getString throws, the item keeps only the keys put so far and is
     				// still added, so its row has blank cells.
     				item.put("c1", type_str+":");					
     				item.put("c2", jine_str+"元");
     				item.put("c3", yue_str+"元");
     				item.put("c4", date1[0]);
     				item.put("c5", date1[1]);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}	
				items.add(item);
				// Rebinding inside the loop builds one adapter per row; only the last one, built
				// after every row is in, has the final count.
				initAdapter();
		        adapter.notifyDataSetChanged();
			}	  
		}		
	}
	 
	/**
	 * Creates the dialog once and reuses it until stopProgressDialog clears it. onCreate and
	 * onPreExecute both call this, so the first load shows the same dialog twice.
	 */
	public void startProgressDialog()
	{
        if (progressDialog == null)
        {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");                   
        }        
        progressDialog.show();
    }
	
	private void stopProgressDialog() 
	{
        if (progressDialog != null) 
        {
        	progressDialog.dismiss();
        	// Clearing the reference makes the next start create a new dialog rather than show the
        	// dismissed one.
        	progressDialog = null;
        }
    }
	
	/**
	 * SimpleAdapter that sets row backgrounds so the rows read as one grouped block.
	 */
	class NewAdapter extends SimpleAdapter
	{
		/**
		 * Row count when the adapter was built; getView uses it rather than the list's later size.
		 */
		int count;
		private int[] bg = new int[]{     	    
	    		R.drawable.btn_update_selector,
	    		R.drawable.btn_list_middle_selector
	    };	    
		
		public NewAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) 
		{
			super(context, data, resource, from, to);
			count = data.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = super.getView(position, convertView, parent);		
					
			// Worked example: with count 3, row 0 gets the head background, row 1 the middle and
			// row 2 the foot. With count 2 there is no middle row. Count 1 uses the single-row
			// selector and returns early.
			if(count == 1)
			{
				view.setBackgroundResource(R.drawable.btn_update_selector);
				return view;
			}
			if(position==0)
			{
				view.setBackgroundResource(R.drawable.btn_list_head_selector);
			}			  
			if(count>2)
			{
				if(position>0 && position<count-1)
				{
					view.setBackgroundResource(R.drawable.btn_list_middle_selector);
				}							
			}
			if(position == count-1)
			{
				view.setBackgroundResource(R.drawable.btn_list_foot_selector);
			}	
			
    	    return view;  
	   }
	}
	
	/**
	 * Variant that takes no offset and asks for start 0 every time. It shows the result through a
	 * new adapter over its own local list, leaves items, i and flag alone, and closes the refresh
	 * gesture.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{				
		}

		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> rawParams = new HashMap<String, String>();
	   	    rawParams.put("M_ID",params[0]);
	   	    rawParams.put("num", params[1]);
	   	    rawParams.put("_strWhere", params[2]);   	  
	   	    rawParams.put("start", "0");
	   	    String returnData = Common.submitPostData(rawParams, "utf-8",SERVICE_URL);
	   	    return returnData;
		}		

		@Override
		protected void onProgressUpdate(Integer... progress)
		{					
		}

		@Override
		protected void onPostExecute(String result)
		{				
			((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(0);
			// This local list shadows the items field, so these rows replace the shown ones
			// instead of being appended.
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();	
			HashMap<String, String> map = new HashMap<String, String>();
			//返回的json数据			 
			JSONArray jsonArray = null;		
			
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}						
			int arrLen =jsonArray.length();
			for (int i = 0; i < arrLen; i++) 
			{			
				 Map<String, Object> item = new HashMap<String, Object>();		
				try 
				{	
					String date = jsonArray.optJSONObject(i).getString("uptime");
					String date1[] = date.split(" ");
					String type_str = jsonArray.optJSONObject(i).getString("type");
					String jine_str = jsonArray.optJSONObject(i).getString("jine");
     				String yue_str = jsonArray.optJSONObject(i).getString("yue");
     				item.put("c1", type_str+":");					
     				item.put("c2", jine_str+"元");
     				item.put("c3", yue_str+"元");
     				item.put("c4", date1[0]);
     				item.put("c5", date1[1]);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}	
				items.add(item);
			}	  
			NewAdapter adapter = new NewAdapter(Statements.this, items,
	    				R.layout.statement_item, 
	    				new String[]{"c1","c2","c3","c4","c5"}, 
	    				new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
			
	    	listView.setAdapter(adapter);  
		}		
	}

	/**
	 * Same request and parsing as GetTranslog1, also from start 0, but it closes the load-more
	 * gesture instead of the refresh one.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{				
		}

		@Override
		protected String doInBackground(String... params)
		{
			Map<String, String> rawParams = new HashMap<String, String>();
	   	    rawParams.put("M_ID",params[0]);
	   	    rawParams.put("num", params[1]);
	   	    rawParams.put("_strWhere", params[2]);   	  
	   	    rawParams.put("start", "0");
	   	    String returnData = Common.submitPostData(rawParams, "utf-8",SERVICE_URL);
	   	    return returnData;
		}		

		@Override
		protected void onProgressUpdate(Integer... progress)
		{					
		}

		@Override
		protected void onPostExecute(String result)
		{				
			((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(0);			
			List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();	
			HashMap<String, String> map = new HashMap<String, String>();
			//返回的json数据			 
			JSONArray jsonArray = null;		
			
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}						
			int arrLen =jsonArray.length();
			for (int i = 0; i < arrLen; i++) 
			{			
				 Map<String, Object> item = new HashMap<String, Object>();		
				try 
				{	
					String date = jsonArray.optJSONObject(i).getString("uptime");
					String date1[] = date.split(" ");
					String type_str = jsonArray.optJSONObject(i).getString("type");
					String jine_str = jsonArray.optJSONObject(i).getString("jine");
     				String yue_str = jsonArray.optJSONObject(i).getString("yue");
     				item.put("c1", type_str+":");					
     				item.put("c2", jine_str+"元");
     				item.put("c3", yue_str+"元");
     				item.put("c4", date1[0]);
     				item.put("c5", date1[1]);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}	
				items.add(item);
			}	  
			NewAdapter adapter = new NewAdapter(Statements.this, items,
	    				R.layout.statement_item, 
	    				new String[]{"c1","c2","c3","c4","c5"}, 
	    				new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
			
	    	listView.setAdapter(adapter); 
		}		
	}
}
