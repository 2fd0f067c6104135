/*
 * Lists the member's account records, switching between transfers in (type 0 or 3) and transfers
 * out (type 1) with a two-item spinner. Each selection loads the first 30 records and installs a
 * pull-to-refresh listener. Its refresh reloads those 30, and its load-more fetches 100 more from
 * the offset held in i. GetTranslog replaces the list, GetTranslog1 replaces it after a refresh,
 * and GetTranslog2 appends to the rows already shown; all three post the same parameters to one
 * endpoint and turn the JSON array into rows. Each builds a fresh NewAdapter whose row backgrounds
 * mark the first, middle and last rows.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.xingfubao.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Rollist extends Activity {
	private String back;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private Spinner mySpinner;
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/getTranslog";
	/**
	 * Start offset for the next load-more page. It begins at 30 because the first page holds 30
	 * rows, goes up by 100 on each load-more, and is reset to 30 whenever the spinner selection
	 * changes or a refresh runs.
	 */
	private int i=30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollist);
		
		SharedPreferences sha = this.getSharedPreferences("login", 0);
		// Declared final so the spinner and refresh listeners can capture it; empty when no login
		// is stored.
		final String M_ID = sha.getString("M_ID", "");
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Rollist.this.finish();
				
			}
			
		});
		//下拉框添加数据
		list.add("转入");
		// Entry order is relied on: onItemSelected sends position 0 to the type 0/3 filter and
		// every other position to the type 1 filter.
		list.add("转出");
		mySpinner = (Spinner) findViewById(R.id.spiner_roll);

		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,android.R.layout.browser_link_context_header, list);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);

		// 将adapter 添加到spinner中
		mySpinner.setAdapter(adapter);
		final TextView money=(TextView) findViewById(R.id.trade_list_item_money);
		final TextView data=(TextView) findViewById(R.id.trade_list_item_date);
		final TextView time=(TextView) findViewById(R.id.trade_list_item_time);
		//下拉框的点击事件
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// A Spinner reports its initial selection after layout, so this branch also loads
				// the first page when the screen opens; resetting i here keeps load-more from
				// continuing the other filter's offset.
				i=30;
				if(arg2==0){
					GetTranslog task = new GetTranslog(money, data, time);
					// Params are member id, page size (Top), the filter clause sent as strWhere,
					// and the start offset.
					task.execute(M_ID, "30", "and (type='0' or type = '3')", "0");
					//刷新控件
					PullToRefreshLayout	refreshLayout1 = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					refreshLayout1.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
						
						@Override
						public void onRefresh(PullToRefreshLayout refreshView) {
							GetTranslog1 task = new GetTranslog1(money, data, time);
							task.execute(M_ID, "30", "and (type='0' or type = '3')", "0");
							i=30;
							
						}
						
						@Override
						public void onLoadMore(PullToRefreshLayout refreshView) {
							// i is advanced before the request returns: after a selection the
							// first load-more asks for start 30 and sets i to 130, and the next
							// asks for 130 and sets 230. GetTranslog2 takes the 100 back if its
							// reply is not a JSON array.
							String start = String.valueOf(i);
							GetTranslog2 task = new GetTranslog2(money, data, time);
							task.execute(M_ID, "100", "and (type='0' or type = '3')", start);
							i= i+100;
						}

						
					});
				
				
				}else{
					
					// Same flow for transfers out, filtered on type 1 only.
					GetTranslog task = new GetTranslog(money, data, time);
					task.execute(M_ID, "30", "and type='1'","0");
					PullToRefreshLayout	refreshLayout1 = (PullToRefreshLayout) findViewById(R.id.refresh_view);
					refreshLayout1.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
						
						@Override
						public void onLoadMore(PullToRefreshLayout refreshView) {
							String start = String.valueOf(i);
							GetTranslog2 task = new GetTranslog2(money, data, time);
							task.execute(M_ID, "100", "and type='1'", start);
						
							i=i+100;
						}
						
						@Override
						public void onRefresh(PullToRefreshLayout refreshView) {
							GetTranslog1 task = new GetTranslog1(money, data, time);
							task.execute(M_ID, "30", "and type='1'", "0");
							i=30;
						}
					});
					
					
					
				}
				// Keeps the spinner shown after any selection, and also when nothing is selected.
				arg0.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setVisibility(View.VISIBLE);
				
			}
				
				
		});
		
	}					
						
						
	// 获取用户账户明细信息
	public class GetTranslog extends AsyncTask<String, Integer, String> {

		private TextView money;
		private TextView data;
		private TextView time;
		/**
		 * The list view is looked up when the task object is created, which happens on the UI
		 * thread inside the listeners.
		 */
		private ListView listView =(ListView) findViewById(R.id.all_news_list);
		public GetTranslog(TextView money,TextView data,TextView time) {
			this.money=money;
			this.data=data;
			this.time=time;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Every task sends these same four keys; only the values passed to execute differ.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String string = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return string;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// Builds a new row list from this reply alone; an unparsable reply removes the
			// adapter, so the list shows nothing.
			List<Map<String, Object>>  mData= new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String,Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				listView.setAdapter(null);
				return;
			}

			int length2=jsonArray.length();
			for (int i = 0; i < length2; i++) {
				Map<String, Object> hashMap = new HashMap<String, Object>();
				try {
					// addtime must hold a date and a time separated by a space; the first token
					// becomes c2 and the second becomes c3.
					String time = jsonArray.optJSONObject(i).getString("addtime");
					String[] split = time.split(" ");
					
					
					String amount= jsonArray.optJSONObject(i).getString("amount");
					// Only the magnitude is shown: "-50" parses to -50.0f, abs gives 50.0f, and
					// String.valueOf yields "50.0", displayed as "50.0元".
					float f = Float.parseFloat(amount);
					float je = Math.abs(f);//去绝对值
					amount = String.valueOf(je);
					
					hashMap.put("c1",amount+"元");
					hashMap.put("c2",split[0]);
					hashMap.put("c3",split[1]);
				} catch (JSONException e) {
					// A record missing addtime or amount still adds its empty map, so
					// SimpleAdapter shows it as a row with blank text fields.
					e.printStackTrace();
				}
				mData.add(hashMap);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this,mData, R.layout.rollist_item,
	                new String[] { "c1","c2","c3"},
	                new int[] { R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
			
		}
		/**
		 * Picks each row's background from its position, so the list reads as one grouped block:
		 * one row uses bg[0]; two rows get head and foot; five rows get head, three middles and
		 * foot. count is fixed at construction, so the adapter must be rebuilt when the data
		 * changes, which every task does.
		 */
		class NewAdapter extends SimpleAdapter{
			int count;  
			private int[] bg = new int[] { R.drawable.btn_update_selector,
		    		R.drawable.btn_list_middle_selector};
		public NewAdapter(
	    		Context context,
	    		List<? extends Map<String, ?>> data,
	    		int resource,
	    		String[] from,
	    		int[] to){
	    		super(context, data, resource, from, to);
	    		count=data.size();
	    	}
	    	@Override
	    	public View getView(int position, View convertView,ViewGroup parent) {
	    		// Every position gets a background on each call, so a recycled convertView never
	    		// keeps the background from its earlier position.
	    		View view=super.getView(position, convertView, parent);
	    		if(count==1){
	    			view.setBackgroundResource(bg[0]);
	    		}else{
	    			if(position==0){
	    				view.setBackgroundResource(R.drawable.btn_list_head_selector);
	    			}
	    			if(count>2&&position>0&&position<count-1){
	    				view.setBackgroundResource(bg[1]);
	    				
	    			}
	    			if(position==count-1){
	    				view.setBackgroundResource(R.drawable.btn_list_foot_selector);
	    			}
	    		
	    	
	    		}
	         return view;
	      }
		}
	}
	/**
	 * Fetches the next page for load-more and appends it below the rows already shown.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {

		private TextView money;
		private TextView data;
		private TextView time;
		private ListView listView =(ListView) findViewById(R.id.all_news_list);
		public GetTranslog2(TextView money,TextView data,TextView time) {
			this.money=money;
			this.data=data;
			this.time=time;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String string = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return string;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// The load-more indicator is stopped before parsing, so it also stops when the reply
			// is bad.
			refreshLayout.loadmoreFinish(0);
			List<Map<String, Object>>  mData= new ArrayList<Map<String,Object>>();
			// Copies the current rows out of the existing adapter, relying on
			// SimpleAdapter.getItem returning the row map. It then adds the new page after them
			// and binds a new adapter, so count and the foot row update.
			ListAdapter old = listView.getAdapter();
			for (int k = 0; old != null && k < old.getCount(); k++) {
				mData.add((Map<String, Object>) old.getItem(k));
			}
			Map<String, Object> map = new HashMap<String,Object>();
			
			JSONArray jsonArray = null;
			
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// This is the activity's i, not the loop variable declared below; it undoes the
				// 100 added by onLoadMore, so the same page is requested next time.
				i = i - 100;
				return;
			}
			int length2=jsonArray.length();
			for (int i = 0; i < length2; i++) {
				Map<String, Object> hashMap = new HashMap<String, Object>();
				try {
					String time = jsonArray.optJSONObject(i).getString("addtime");
					String[] split = time.split(" ");
					
					
					String amount= jsonArray.optJSONObject(i).getString("amount");
					float f = Float.parseFloat(amount);
					float je = Math.abs(f);//去绝对值
					amount = String.valueOf(je);
					
					
					hashMap.put("c1",amount+"元");
					hashMap.put("c2",split[0]);
					hashMap.put("c3",split[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mData.add(hashMap);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this,mData, R.layout.rollist_item,
	                new String[] { "c1","c2","c3"},
	                new int[] { R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
			
		}
		/**
		 * Same styling as GetTranslog.NewAdapter; here count includes the earlier rows copied in,
		 * so only the new last row gets the foot background.
		 */
		class NewAdapter extends SimpleAdapter{
			int count; 
			private int[] bg = new int[] { R.drawable.btn_update_selector,
		    		R.drawable.btn_list_middle_selector};
		public NewAdapter(
	    		Context context,
	    		List<? extends Map<String, ?>> data,
	    		int resource,
	    		String[] from,
	    		int[] to){
	    		super(context, data, resource, from, to);
	    		count=data.size();
	    	}
	    	@Override
	    	public View getView(int position, View convertView,ViewGroup parent) {
	    		View view=super.getView(position, convertView, parent);
	    		if(count==1){
	    			view.setBackgroundResource(bg[0]);
	    		}else{
	    			if(position==0){
	    				view.setBackgroundResource(R.drawable.btn_list_head_selector);
	    			}
	    			if(count>2&&position>0&&position<count-1){
	    				view.setBackgroundResource(bg[1]);
	    				
	    			}
	    			if(position==count-1){
	    				view.setBackgroundResource(R.drawable.btn_list_foot_selector);
	    			}
	    		
	    	
	    		}
	         return view;
	      }
		}
		
	}
	/**
	 * Reloads the first page after a pull-to-refresh and replaces the list with it.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {

		private TextView money;
		private TextView data;
		private TextView time;
		private ListView listView =(ListView) findViewById(R.id.all_news_list);
		public GetTranslog1(TextView money,TextView data,TextView time) {
			this.money=money;
			this.data=data;
			this.time=time;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("Top", params[1]);
			param.put("strWhere", params[2]);
			param.put("start", params[3]);
			String string = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return string;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			// Stops the refresh indicator first, so it ends even when the reply cannot be parsed.
			refreshLayout.refreshFinish(0);
			
			
			List<Map<String, Object>>  mData= new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String,Object>();
			
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Unlike GetTranslog, a bad reply here keeps the rows already shown instead of
				// clearing the list.
				return;
			}

			int length2=jsonArray.length();
			for (int i = 0; i < length2; i++) {
				Map<String, Object> hashMap = new HashMap<String, Object>();
				try {
					String time = jsonArray.optJSONObject(i).getString("addtime");
					String[] split = time.split(" ");
					
					
					String amount= jsonArray.optJSONObject(i).getString("amount");
					float f = Float.parseFloat(amount);
					float je = Math.abs(f);//去绝对值
					amount = String.valueOf(je);
					
					
					hashMap.put("c1",amount+"元");
					hashMap.put("c2",split[0]);
					hashMap.put("c3",split[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mData.add(hashMap);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this,mData, R.layout.rollist_item,
	                new String[] { "c1","c2","c3"},
	                new int[] { R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_time});
			listView.setAdapter(adapter);
			
		}
		/**
		 * Same position-based backgrounds as the other two NewAdapter classes; a change to the row
		 * styling has to be made in all three.
		 */
		class NewAdapter extends SimpleAdapter{ 
			int count;
			private int[] bg = new int[] { R.drawable.btn_update_selector,
		    		R.drawable.btn_list_middle_selector};
		public NewAdapter(
	    		Context context,
	    		List<? extends Map<String, ?>> data,
	    		int resource,
	    		String[] from,
	    		int[] to){
	    		super(context, data, resource, from, to);
	    		count=data.size();
	    	}
	    	@Override
	    	public View getView(int position, View convertView,ViewGroup parent) {
	    		View view=super.getView(position, convertView, parent);
	    		if(count==1){
	    			view.setBackgroundResource(bg[0]);
	    		}else{
	    			if(position==0){
	    				view.setBackgroundResource(R.drawable.btn_list_head_selector);
	    			}
	    			if(count>2&&position>0&&position<count-1){
	    				view.setBackgroundResource(bg[1]);
	    				
	    			}
	    			if(position==count-1){
	    				view.setBackgroundResource(R.drawable.btn_list_foot_selector);
	    			}
	    		
	    	
	    		}
	         return view;
	      }
		}
		
		
	}	
}
