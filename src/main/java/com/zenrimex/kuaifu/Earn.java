/*
 * Shows a member's interest log as a pull-to-refresh list, with each row holding an amount and a
 * date. The activity reads the stored member id, then runs Earn1 for the first page, Earn2 on
 * pull-down and Earn3 on load-more. All three tasks post the same four fields to one web service
 * and turn the returned JSON array into row maps. Each task then sets a fresh NewAdapter on the
 * shared ListView. The field i is shared between the load-more listener and Earn3, and holds the
 * start offset of the next page.
 */
package com.zenrimex.kuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.kuaifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Earn extends Activity {
	
	/**
	 * Every task posts to this endpoint, so a change here affects first load, refresh and
	 * load-more alike.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getInterestlog";
	private String cache;
	
	private ListView listView;
	/**
	 * Start offset for the next load-more request. It begins at 30 because the first load and each
	 * refresh fetch the first 30 rows.
	 */
	private int i = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earn);

        listView = (ListView) findViewById(R.id.all_news_list);
        
        //返回
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        //主页
        findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Earn.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        // The member id is stored under "login". If it is missing, an empty string is still sent
        // as M_ID.
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        final String M_ID = sharedPreferences.getString("M_ID", "");
        
        Earn1 earn = new Earn1(cache);
        // The arguments go in the order M_ID, Top, strWhere, start, which doInBackground reads by
        // index 0 to 3. Here that means 30 rows from offset 0 with no filter.
        earn.execute(M_ID, "30", "", "0");
        
        ((PullToRefreshLayout)findViewById(R.id.refresh_view)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
    	    @Override
    	    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
    	    	new Earn2(cache).execute(M_ID, "30", "", "0");
    	    	// A refresh reloads only the first 30 rows, so paging starts over from offset 30.
    	    	i = 30;
    	    }
    	    @Override
    	    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
    	    	
    	    	// For example, the first load-more sends start "30" and leaves i at 130. The next
    	    	// one sends "130" and leaves i at 230.
    	    	String j = String.valueOf(i);
    	    	new Earn3(cache).execute(M_ID, "100", "", j);
    	    	i = i + 100;
    	    }
    	});

    }
    
    /**
     * Loads the first page once from onCreate and replaces the list's adapter with the result.
     */
    public class Earn1 extends AsyncTask<String, Integer, String> {
		private String cache;

		public Earn1(String cache) {
			this.cache = cache;
			}

			@Override
			protected String doInBackground(String... arg0) {
				// 进行异步处理
				Map<String, String> param = new HashMap<String, String>();
				param.put("M_ID", arg0[0]);
				param.put("Top", arg0[1]);
				param.put("strWhere", arg0[2]);
				param.put("start", arg0[3]);
				// The raw response string goes to onPostExecute on the UI thread, which parses it
				// as a JSON array.
				String mag = Common.submitPostData(param, "utf-8", SERVICE_URL);
				return mag;
		}


		@Override
		protected void onPostExecute(String result) {
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    		Map<String, Object> map = new HashMap<String, Object>();
    		JSONArray jsonArray = null;
        	try {
    			jsonArray = new JSONArray(result);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        	// If the response is not a JSON array, the task returns and the current list stays as
        	// it is.
        	if (jsonArray == null) {
        		return;
        	}
        	int length = jsonArray.length();
        	for(int i=0; i<length; i++) {
        		map = new HashMap<String, Object>();
				try {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String addtime = jsonObject.getString("addtime");
					// Only the part of addtime before the first space is shown. If there is no
					// space, split[0] is the whole string.
					String[] split = addtime.split(" ");
					map.put("c1", jsonObject.getString("interest") + "元");
					map.put("c2", split[0]);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		// The map is added even when a field was missing and threw, so such a row shows
        		// whatever was put before the failure.
        		list.add(map);
        	}
        	
        	NewAdapter sAdapter = new NewAdapter(Earn.this, 
        			list,//数据来源    
    				R.layout.earn_item,//ListItem的XML布局
                    
                    new String[] {"c1","c2"},//数据对应的键        
                    new int[] {R.id.interest, R.id.trade_list_item_date});//显示数据的两个TextView ID
        	// Setting a new adapter replaces all rows, so the first page never mixes with older
        	// data.
        	listView.setAdapter(sAdapter);

		}

		/**
		 * Gives rows a head, middle or foot background by position, so the list looks like one
		 * grouped block. count is fixed when the adapter is built and matches the data size.
		 */
		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// With a single row, that row gets the standalone background. With count 3,
				// position 0 gets head, 1 gets middle and 2 gets foot. With count 2 there is no
				// middle row.
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(bg[1]);
						}
					}
					
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPreExecute() {

		}
	}
    
    /**
     * Runs on each pull-down refresh. It loads the same first page as Earn1 and also ends the
     * refresh animation.
     */
    public class Earn2 extends AsyncTask<String, Integer, String> {
		private String cache;

		public Earn2(String cache) {
			this.cache = cache;
			}

			@Override
			protected String doInBackground(String... arg0) {
				// 进行异步处理
				Map<String, String> param = new HashMap<String, String>();
				param.put("M_ID", arg0[0]);
				param.put("Top", arg0[1]);
				param.put("strWhere", arg0[2]);
				param.put("start", arg0[3]);
				String mag = Common.submitPostData(param, "utf-8", SERVICE_URL);
				return mag;
		}


		/**
		 * The refresh indicator is finished before parsing, so it stops even when the response
		 * cannot be parsed.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			((PullToRefreshLayout)findViewById(R.id.refresh_view)).refreshFinish(0);
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    		Map<String, Object> map = new HashMap<String, Object>();
    		JSONArray jsonArray = null;
        	try {
    			jsonArray = new JSONArray(result);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        	if (jsonArray == null) {
        		return;
        	}
        	int length = jsonArray.length();
        	for(int i=0; i<length; i++) {
        		map = new HashMap<String, Object>();
				try {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String addtime = jsonObject.getString("addtime");
					String[] split = addtime.split(" ");
					map.put("c1", jsonObject.getString("interest") + "元");
					map.put("c2", split[0]);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		list.add(map);
        	}
        	
        	NewAdapter sAdapter = new NewAdapter(Earn.this, 
        			list,//数据来源    
    				R.layout.earn_item,//ListItem的XML布局
                    
                    new String[] {"c1","c2"},//数据对应的键        
                    new int[] {R.id.interest, R.id.trade_list_item_date});//显示数据的两个TextView ID
        	// The adapter is replaced, not appended to, so rows from earlier load-more pages are
        	// dropped.
        	listView.setAdapter(sAdapter);

		}

		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(bg[1]);
						}
					}
					
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPreExecute() {

		}
	}
    
    /**
     * Runs on each load-more. It appends up to 100 rows, fetched from the offset given, to the
     * rows already shown, and ends the load-more animation.
     */
    public class Earn3 extends AsyncTask<String, Integer, String> {
		private String cache;

		public Earn3(String cache) {
			this.cache = cache;
			}

			@Override
			protected String doInBackground(String... arg0) {
				// 进行异步处理
				Map<String, String> param = new HashMap<String, String>();
				param.put("M_ID", arg0[0]);
				param.put("Top", arg0[1]);
				param.put("strWhere", arg0[2]);
				param.put("start", arg0[3]);
				String mag = Common.submitPostData(param, "utf-8", SERVICE_URL);
				return mag;
		}


		@Override
		protected void onPostExecute(String result) {
			
			((PullToRefreshLayout)findViewById(R.id.refresh_view)).loadmoreFinish(0);
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Existing rows are copied out of the current adapter first. SimpleAdapter.getItem
			// returns the row map at that position, which is why the cast to Map works.
			ListAdapter oldAdapter = listView.getAdapter();
			if (oldAdapter != null) {
				for (int k = 0; k < oldAdapter.getCount(); k++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> item = (Map<String, Object>) oldAdapter.getItem(k);
					list.add(item);
				}
			}
    		Map<String, Object> map = new HashMap<String, Object>();
    		JSONArray jsonArray = null;
        	try {
    			jsonArray = new JSONArray(result);
    		} catch (JSONException e) {
    			e.printStackTrace();
    			// This i is the activity's offset field, since the loop variable is declared
    			// later. Subtracting 100 undoes the advance made in onLoadMore, so the same offset
    			// is requested again next time.
    			i = i - 100;
    		}
        	if (jsonArray == null) {
        		return;
        	}
        	int length = jsonArray.length();
        	// This loop's i shadows the activity field, so changes here do not touch the paging
        	// offset.
        	for(int i=0; i<length; i++) {
        		map = new HashMap<String, Object>();
				try {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String addtime = jsonObject.getString("addtime");
					String[] split = addtime.split(" ");
					map.put("c1", jsonObject.getString("interest") + "元");
					map.put("c2", split[0]);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		list.add(map);
        	}
        	
        	NewAdapter sAdapter = new NewAdapter(Earn.this, 
        			list,//数据来源    
    				R.layout.earn_item,//ListItem的XML布局
                    
                    new String[] {"c1","c2"},//数据对应的键        
                    new int[] {R.id.interest, R.id.trade_list_item_date});//显示数据的两个TextView ID
        	// The new adapter holds old and new rows together. Its count is recomputed, so the
        	// foot background moves to the new last row and the former last row becomes a middle
        	// row.
        	listView.setAdapter(sAdapter);

		}

		/**
		 * This is the same positional background logic as in Earn1, applied to the combined list.
		 */
		class NewAdapter extends SimpleAdapter {
			int count;
			private int[] bg = new int[] { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {
					
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(bg[1]);
						}
					}
					
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;
			}
		}

		/**
		 * onProgressUpdate is empty because publishProgress is never called in these tasks.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * onPreExecute is empty, so nothing changes on screen before the request is sent.
		 */
		@Override
		protected void onPreExecute() {

		}
	}
    
}
