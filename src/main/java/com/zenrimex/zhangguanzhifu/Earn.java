/*
 * Shows a member's interest log in a list. On creation it reads the stored member id and posts a
 * request for the first 30 entries. A pull-to-refresh layout then starts either a fresh reload or
 * a paged load of 100 more. Each of the three AsyncTask classes posts the same four form fields to
 * the getInterestlog service off the UI thread, then, back on the UI thread, turns the JSON array
 * into amount and date rows and sets a new adapter on the shared listView. Earn1 and Earn2 replace
 * the list, while Earn3 first copies the current rows and then appends; the field i holds the next
 * load-more offset and is shared with Earn3.
 */
package com.zenrimex.zhangguanzhifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.zhangguanzhifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity {
	/**
	 * The same endpoint serves the first load, refresh and load-more; only the form fields differ.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/" + "getInterestlog";

	private ListView listView;

	private String string;
	/**
	 * Offset for the next load-more request. It starts at 30 because the first load and every
	 * refresh fetch 30 rows from offset 0.
	 */
	private int i = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);
		listView = (ListView) findViewById(R.id.all_news_list);

		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Earn.this.finish();
					}
				});
		findViewById(R.id.home_head_home).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(Earn.this, MainActivity.class));
						Earn.this.finish();
					}
				});

		
		SharedPreferences preferences = getSharedPreferences("login",MODE_PRIVATE);
		// An empty id is sent as-is when no login value has been stored.
		final String M_ID = preferences.getString("M_ID", "");   //final修饰String才会有效
		Earn1 earn = new Earn1(string);
		// The arguments are, in order, M_ID, Top (row count), strWhere (always empty here) and
		// start (offset), matching params[0..3] in doInBackground.
		earn.execute(M_ID,"30","","0");
		
		//刷新加载
		final PullToRefreshLayout refreshView = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		refreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						
						Earn2 earn2 = new Earn2(string);
						earn2.execute(M_ID,"30","","0");
						
						// A refresh restores the first page of 30 rows, so paging must restart at
						// offset 30.
						i = 30;
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						
						// Example: after the first load i is 30, so this requests 100 rows from
						// offset 30 and i becomes 130; the next pull asks from offset 130.
						String start = String.valueOf(i);
						Earn3 earn3 = new Earn3(string);
						earn3.execute(M_ID,"100","",start);
						
						// i is advanced as soon as the task starts, before the response arrives;
						// Earn3 subtracts 100 again if the reply is not a JSON array.
						i = i+100;
						
						
					}
				});

	}

	/**
	 * Load-more task: it appends the fetched rows to those already shown and ends the layout's
	 * load-more state.
	 */
	public class Earn3 extends AsyncTask<String, Integer, String> {

		private String string;

		public Earn3(String string) {
			this.string = string;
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
		
			// Runs on the background thread; the raw response text is handed unchanged to
			// onPostExecute.
			String string = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return string;

		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			// 进度条结束时，调用该函数UI变化

			((PullToRefreshLayout) findViewById(R.id.refresh_view))
			.loadmoreFinish(0);

			List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
			// The adapter is rebuilt from scratch, so the existing rows must be copied out first
			// or the earlier pages would vanish from the list.
			if (listView.getAdapter() != null) {
				for (int k = 0; k < listView.getAdapter().getCount(); k++) {
					data1.add((Map<String, Object>) listView.getAdapter().getItem(k));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			

			JSONArray array = new JSONArray();
			try {
				array = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Undoes the offset advance made in onLoadMore, so the next pull asks for the same
				// page again.
				i = i - 100;
			}
			// If parsing failed, array stays the empty one made above, len is 0, and the list is
			// re-set with only the old rows.
			int len = array.length();

			for (int i = 0; i < len; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				try {
					// Both keys are read before anything is put into item, so a missing key leaves
					// item empty; it is still added, as a blank row.
					String date = array.optJSONObject(i).getString("addtime");

					// Only the text before the first space is shown as the date.
					String[] dates = date.split(" ");
					
					item.put("c1", array.optJSONObject(i).getString("interest")+ "元");
					item.put("c2", dates[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data1.add(item);
			}

				NewAdapter adapter = new NewAdapter(Earn.this, data1,
						R.layout.earn_item, new String[] { "c1", "c2" },
						new int[] { R.id.interest,
								R.id.trade_list_item_date });

		       // Replacing the adapter also resets the row count that NewAdapter uses for its
		       // backgrounds.
		       listView.setAdapter(adapter);
			}
		  
			/**
			 * Gives rows position-based backgrounds: head for the first, foot for the last, middle
			 * for the rest, and one distinct background when there is a single row.
			 */
			class NewAdapter extends SimpleAdapter{
				
				private int[] bg = {R.drawable.btn_update_selector,
						R.drawable.btn_list_middle_selector};
				
				int count;

				public NewAdapter(Context context,
						List<? extends Map<String, ?>> data, int resource,
						String[] from, int[] to) {
					super(context, data, resource, from, to);
				
					// count is fixed when the adapter is built; every new list gets a new adapter,
					// so it stays equal to the row count.
					count = data.size();
				}
				
				
					public View getView(int position, View convertView, ViewGroup parent){
						View view = super.getView(position, convertView, parent);

						// A single row is both first and last, so it gets bg[0] instead of head or
						// foot.
						if(count == 1){
							view.setBackgroundResource(bg[0]);
						}else{
						if(position==0){
							view.setBackgroundResource(R.drawable.btn_list_head_selector);
						}
					     // Example with count 3: position 0 gets head, 1 gets middle, 2 gets foot;
					     // with count 2 there is no middle row.
					     if(count > 2){
						     if(position >  0 && position < count-1){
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
	 * Refresh task: it replaces the list with the newly fetched first page and ends the layout's
	 * refresh state.
	 */
	public class Earn2 extends AsyncTask<String, Integer, String> {

		private String string;

		public Earn2(String string) {
			this.string = string;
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
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			// 进度条结束时，调用该函数UI变化

			((PullToRefreshLayout) findViewById(R.id.refresh_view))
			.refreshFinish(0);

			// The list starts empty, so a refresh discards all rows loaded earlier, including
			// pages added by load-more.
			List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			

			JSONArray array = new JSONArray();
			try {
				array = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int len = array.length();

			for (int i = 0; i < len; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				try {
					String date = array.optJSONObject(i).getString("addtime");

					String[] dates = date.split(" ");
					
					item.put("c1", array.optJSONObject(i).getString("interest")+ "元");
					item.put("c2", dates[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data1.add(item);
			}

				NewAdapter adapter = new NewAdapter(Earn.this, data1,
						R.layout.earn_item, new String[] { "c1", "c2" },
						new int[] { R.id.interest,
								R.id.trade_list_item_date });

		       // If the response was not a JSON array, this sets an empty list.
		       listView.setAdapter(adapter);
			}
		  
			class NewAdapter extends SimpleAdapter{
				
				private int[] bg = {R.drawable.btn_update_selector,
						R.drawable.btn_list_middle_selector};
				
				int count;

				public NewAdapter(Context context,
						List<? extends Map<String, ?>> data, int resource,
						String[] from, int[] to) {
					super(context, data, resource, from, to);
				
					count = data.size();
				}
				
				
					public View getView(int position, View convertView, ViewGroup parent){
						View view = super.getView(position, convertView, parent);

						if(count == 1){
							view.setBackgroundResource(bg[0]);
						}else{
						if(position==0){
							view.setBackgroundResource(R.drawable.btn_list_head_selector);
						}
					     if(count > 2){
						     if(position >  0 && position < count-1){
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
	 * Initial-load task started from onCreate; unlike Earn2 and Earn3, it signals no state to the
	 * pull-to-refresh layout.
	 */
	public class Earn1 extends AsyncTask<String, Integer, String> {

		private String string;

		public Earn1(String string) {
			this.string = string;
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
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			// 进度条结束时，调用该函数UI变化

			List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
			// Built from the response alone, so it does the same row conversion as Earn2 without
			// touching any refresh state.
			Map<String, Object> map = new HashMap<String, Object>();
			

			JSONArray array = new JSONArray();
			try {
				array = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int len = array.length();

			for (int i = 0; i < len; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				try {
					String date = array.optJSONObject(i).getString("addtime");

					String[] dates = date.split(" ");
					
					item.put("c1", array.optJSONObject(i).getString("interest")+ "元");
					item.put("c2", dates[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data1.add(item);
			}

				// Columns c1 (amount with the 元 suffix) and c2 (date) are bound to the interest
				// and date views of earn_item.
				NewAdapter adapter = new NewAdapter(Earn.this, data1,
						R.layout.earn_item, new String[] { "c1", "c2" },
						new int[] { R.id.interest,
								R.id.trade_list_item_date });

		       listView.setAdapter(adapter);
			}
		  
			/**
			 * Same background rules as the other tasks' adapters, so rows look the same whichever
			 * task filled the list.
			 */
			class NewAdapter extends SimpleAdapter{
				
				private int[] bg = {R.drawable.btn_update_selector,
						R.drawable.btn_list_middle_selector};
				
				int count;

				public NewAdapter(Context context,
						List<? extends Map<String, ?>> data, int resource,
						String[] from, int[] to) {
					super(context, data, resource, from, to);
				
					count = data.size();
				}
				
				
					/**
					 * Backgrounds are set on every call because super.getView may hand back a
					 * recycled view still holding another position's background.
					 */
					public View getView(int position, View convertView, ViewGroup parent){
						View view = super.getView(position, convertView, parent);

						if(count == 1){
							view.setBackgroundResource(bg[0]);
						}else{
						if(position==0){
							view.setBackgroundResource(R.drawable.btn_list_head_selector);
						}
					     if(count > 2){
						     if(position >  0 && position < count-1){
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
	
}
