/*
 * Shows a paged list of interest entries for the logged-in member, fetched from a web service.
 * onCreate reads the member id and starts Earn1 for the first 30 rows. Pulling down starts Earn2,
 * which reloads those 30 rows, and pulling up starts Earn3, which fetches 100 more from offset.
 * Each task posts its four arguments off the UI thread in doInBackground. On the UI thread,
 * onPostExecute turns the JSON array into maps keyed c1 and c2 and installs a new NewAdapter on
 * the shared listView; Earn3 keeps the rows already shown and appends to them, while the others
 * replace them.
 */
package com.zenrimex.jinshoufu;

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

import com.zenrimex.jinshoufu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.jinshoufu.PullToRefreshAndLoad.PullToRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity {
	
	/**
	 * Endpoint shared by all three tasks; the host comes from config.domain, so changing that
	 * field redirects every request here.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getInterestlog";
	private ListView listView;
	private String string;
	/**
	 * Start index for the next load-more request; it begins at 30 because the first page holds
	 * rows 0 to 29.
	 */
	private int offset = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);
		listView = (ListView) this.findViewById(R.id.all_news_list);
		
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				Earn.this.finish();
			}
		});
		
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Earn.this.startActivity(new Intent(Earn.this, MainActivity.class));
						Earn.this.finish();
					}
		});
		
		SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
		// Read from the "login" preferences; if no id was stored, the empty string is sent as
		// M_ID.
		final String M_ID = sharedPreferences.getString("M_ID", "");
		
		Earn1 asyn = new Earn1(string);
		// Arguments in order are M_ID, Top (row count), strWhere and start, matching the keys
		// doInBackground puts in the request map.
		asyn.execute(M_ID,"30","", "0");
		
		final PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				Earn2 refresh = new Earn2(string);
				refresh.execute(M_ID,"30","", "0");
				// A refresh shows only the first 30 rows again, so paging restarts at 30 rather
				// than continuing from where load-more had reached.
				offset = 30;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				Earn3 refresh = new Earn3(string);
				refresh.execute(M_ID,"100","", String.valueOf(offset));
				// The offset moves forward as soon as the task starts, not when its result
				// arrives. Example: the first load-more requests start 30 and sets offset to 130,
				// so the next one requests start 130.
				offset = offset + 100;
			}
		});
		
	}
	
	//异步访问接口--首次加载
		public class Earn1 extends AsyncTask<String, Integer, String> {	
			private String string;
			
			public Earn1(String string) {
				this.string = string;
			}
			
			@Override
			protected void onPreExecute() {			
			}
	
			@Override
			protected void onProgressUpdate(Integer... values) {
			}
	
			@Override
			protected void onPostExecute(String result) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				JSONArray jsonArray = new JSONArray();
				try {
					// If the response is not a JSON array, jsonArray stays empty, so an empty
					// adapter is set and the list is cleared.
					jsonArray = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				int length = jsonArray.length(); // 得到JSONArray的长度
		
				for (int i = 0; i < length; i++) // 将JSONArray转换成ArrayList类型
				{
					Map<String, Object> mapobject = new HashMap<String, Object>();
					try {
						String addtime = jsonArray.optJSONObject(i).getString("addtime");
						// Only the part of addtime before the first space is shown; for a value "A
						// B", c2 becomes "A".
						String[] addtimes = addtime.split(" "); 
						// The interest text is shown with the 元 suffix, so "12.5" appears as
						// "12.5元".
						mapobject.put("c1", jsonArray.optJSONObject(i).getString("interest")+"元");
						mapobject.put("c2", addtimes[0]);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					// If either getString call throws, the map is added with no keys because c1
					// and c2 are only put after both reads succeed, so the row shows blank text.
					list.add(mapobject);
				}
				
				NewAdapter adapter = new NewAdapter(
						Earn.this, // 上下文
						list, // 数据来源
						R.layout.earn_item, // ListItem的XML实现
						// 动态数组与ListItem对应的子项
						new String[] { "c1", "c2" },
						// ListItem的XML文件里面的两个TextView ID
						new int[] { R.id.interest,R.id.trade_list_item_date});
				listView.setAdapter(adapter);
			}
	
			protected String doInBackground(String... params) {
				Map<String,String> param = new HashMap<String,String>();
				param.put("M_ID",params[0]);
				param.put("Top",params[1]);
				param.put("strWhere",params[2]);
				param.put("start",params[3]);
				// AsyncTask hands this return value to onPostExecute on the UI thread, where it is
				// parsed as a JSON array.
				return Common.submitPostData(param , "utf-8",SERVICE_URL);
			}
	
		}
		
	//异步访问接口--下拉刷新
	public class Earn2 extends AsyncTask<String, Integer, String> {	
		private String string;
		
		public Earn2(String string) {
			this.string = string;
		}
		
		@Override
		protected void onPreExecute() {			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) Earn.this.findViewById(R.id.refresh_view);
			// The refresh indicator is told the refresh succeeded before the response is parsed,
			// whether or not parsing succeeds.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			JSONArray jsonArray = new JSONArray();
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			int length = jsonArray.length(); // 得到JSONArray的长度
	
			for (int i = 0; i < length; i++) // 将JSONArray转换成ArrayList类型
			{
				Map<String, Object> mapobject = new HashMap<String, Object>();
				try {
					String addtime = jsonArray.optJSONObject(i).getString("addtime");
					String[] addtimes = addtime.split(" "); 
					mapobject.put("c1", jsonArray.optJSONObject(i).getString("interest")+"元");
					mapobject.put("c2", addtimes[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				list.add(mapobject);
			}
			
			NewAdapter adapter = new NewAdapter(
					Earn.this, // 上下文
					list, // 数据来源
					R.layout.earn_item, // ListItem的XML实现
					// 动态数组与ListItem对应的子项
					new String[] { "c1", "c2" },
					// ListItem的XML文件里面的两个TextView ID
					new int[] { R.id.interest,R.id.trade_list_item_date});
			listView.setAdapter(adapter);
		}

		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID",params[0]);
			param.put("Top",params[1]);
			param.put("strWhere",params[2]);
			param.put("start",params[3]);
			return Common.submitPostData(param , "utf-8",SERVICE_URL);
		}

	}
	
	//异步访问接口--上拉加载
			public class Earn3 extends AsyncTask<String, Integer, String> {	
				private String string;
				
				public Earn3(String string) {
					this.string = string;
				}
				
				@Override
				protected void onPreExecute() {			
				}
		
				@Override
				protected void onProgressUpdate(Integer... values) {
				}
		
				@Override
				protected void onPostExecute(String result) {
					PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) Earn.this.findViewById(R.id.refresh_view);
					// 千万别忘了告诉控件加载完毕了哦！
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// Rows already on screen are copied first, then the new page is appended after
					// them and the whole list goes into a new adapter; the cast holds because
					// every adapter here is built from lists of maps.
					if (listView.getAdapter() != null) {
						for (int k = 0; k < listView.getAdapter().getCount(); k++) {
							list.add((Map<String, Object>) listView.getAdapter().getItem(k));
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					JSONArray jsonArray = new JSONArray();
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						e.printStackTrace();
						// Undoes the advance made in onLoadMore, so the next pull-up asks for the
						// same start again instead of skipping 100 rows.
						offset = offset - 100;
					}
					
					int length = jsonArray.length(); // 得到JSONArray的长度
			
					for (int i = 0; i < length; i++) // 将JSONArray转换成ArrayList类型
					{
						Map<String, Object> mapobject = new HashMap<String, Object>();
						try {
							String addtime = jsonArray.optJSONObject(i).getString("addtime");
							String[] addtimes = addtime.split(" "); 
							mapobject.put("c1", jsonArray.optJSONObject(i).getString("interest")+"元");
							mapobject.put("c2", addtimes[0]);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						list.add(mapobject);
					}
					
					NewAdapter adapter = new NewAdapter(
							Earn.this, // 上下文
							list, // 数据来源
							R.layout.earn_item, // ListItem的XML实现
							// 动态数组与ListItem对应的子项
							new String[] { "c1", "c2" },
							// ListItem的XML文件里面的两个TextView ID
							new int[] { R.id.interest,R.id.trade_list_item_date});
					listView.setAdapter(adapter);
				}
		
				protected String doInBackground(String... params) {
					Map<String,String> param = new HashMap<String,String>();
					param.put("M_ID",params[0]);
					param.put("Top",params[1]);
					param.put("strWhere",params[2]);
					param.put("start",params[3]);
					return Common.submitPostData(param , "utf-8",SERVICE_URL);
				}
		
			}
	
	// 自定义Adapter
	class NewAdapter extends SimpleAdapter {
		/**
		 * Index 0 is the background for a single-row list and index 1 is for middle rows; the head
		 * and foot backgrounds are referenced directly in getView.
		 */
		private int[] bg = { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector }; // 背景
		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Taken once at construction. This matches the data because every task builds a new
			// adapter from a new list.
			count = data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent); 
			
			// A lone row gets a single background; otherwise the first row gets the head
			// background, the last row gets the foot background and any rows between get the
			// middle one.
			if(count==1)
			{
				view.setBackgroundResource(bg[0]);
			}
			else
			{
				if (position == 0)
				{
					view.setBackgroundResource(R.drawable.btn_list_head_selector);
				}
				
				// Example with count 3: position 0 gets the head, position 1 the middle and
				// position 2 the foot; with count 2 there is no middle row.
				if ((count>2) && (position>0 && position<count-1))
				{
					view.setBackgroundResource(bg[1]);
				}
				
				if (position == count-1)
				{
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				}
			}

			return view;
		}
	}
}
