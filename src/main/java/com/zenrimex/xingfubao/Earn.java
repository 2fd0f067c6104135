/*
 * Shows a paged list of interest records for the logged-in member, each row holding an amount and
 * a date fetched from a web service. onCreate reads the member id from the "login" preferences and
 * starts Earn1 to load the first 30 rows. Pulling down starts Earn2 to reload those rows, and
 * pulling up starts Earn3 to fetch 100 more from the offset in nextStart and append them. All
 * three tasks post the same four form fields to SERVICE_URL on a background thread, then on the UI
 * thread turn the JSON array reply into row maps keyed c1 and c2 for a position-styled
 * SimpleAdapter. nextStart is the only state the refresh and load-more handlers share.
 */
package com.zenrimex.xingfubao;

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

import com.zenrimex.xingfubao.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.xingfubao.PullToRefreshAndLoad.PullToRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity {
	
	/**
	 * Built once from config.domain when the class loads; every task posts to this same endpoint.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getInterestlog";
	private ListView listView;
	/**
	 * Offset sent as "start" by the next load-more. It begins at 30 because the first page asks
	 * for Top=30 from offset 0, and each load-more adds 100, so successive starts are 30, 130,
	 * 230; a pull-down refresh resets it to 30.
	 */
	private int nextStart=30;
	private String text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn);
		
		// All three tasks replace this list's adapter when their reply arrives.
		listView = (ListView)findViewById(R.id.all_news_list);
			
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts MainActivity and finishes this screen so it is not left behind on the
				// back stack.
				startActivity(new Intent(Earn.this,MainActivity.class));
				finish();
			}
		});
		// Yields "" when no id is stored; the request is still sent with that value.
		SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		final String M_ID = sharedPreferences.getString("M_ID", "");
		// The argument order must match doInBackground: member id, Top=30 rows, empty strWhere,
		// start offset 0.
		Earn1 task = new Earn1(text);
		task.execute(M_ID,"30","","0");
		
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		// 设置下拉刷新监听器
		ptrl.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
					// Reloads the first page and replaces the list. nextStart is reset to 30 right
					// after the request is queued, not when the reply arrives, so the next
					// load-more continues after the first 30 rows.
					Earn2 task = new Earn2(text);
					task.execute(M_ID,"30","","0");
					nextStart = 30;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
					// nextStart is advanced before the reply is known: with nextStart 30, the
					// request uses start=30 and Top=100, and nextStart becomes 130. Earn3 steps it
					// back by 100 if the reply cannot be parsed.
					String nextStartStr = String.valueOf(nextStart);
					Earn3 task = new Earn3(text);
					task.execute(M_ID,"100","",nextStartStr);
					nextStart = nextStart+100;
			}
		});
	}
	
	/**
	 * Initial load; its result replaces whatever adapter the list holds.
	 */
	public class Earn1 extends AsyncTask<String, Integer, String>{
		private String text;
		
        public Earn1(String text) {
			super();
			this.text = text;
		}

		protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... value) {
        	Map<String,String> valuess = new HashMap<String,String>();
        	valuess.put("M_ID", value[0]);
        	valuess.put("Top",value[1]);
        	valuess.put("strWhere", value[2]);
        	valuess.put("start",value[3]);
        	
			String result = Common.submitPostData(valuess, "utf-8", SERVICE_URL);
			return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(String result) {
            
             List<Map<String,Object>> lists = new ArrayList<Map<String,Object>>();
             Map<String,Object> map = new HashMap<String,Object>();
             JSONArray jsonArray = null;
             // If the reply is not a JSON array, the exception is printed and jsonArray stays
             // null, so count is 0 and the list is shown with an empty adapter.
             try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
             int count = jsonArray == null ? 0 : jsonArray.length();
             for (int j = 0; j < count; j++) {
            	 Map<String,Object> maps = new HashMap<String,Object>();
            		try {
            			// Only the part of addtime before the first space is shown, so "A B"
            			// displays as "A". The amount gets "元" appended. If either field is
            			// missing, getString throws before c1 or c2 is stored, and the row is
            			// still added with no values, showing as a blank row.
            			String date = jsonArray.optJSONObject(j).getString("addtime");
            			 String[] tags = date.split(" ");
            			maps.put("c1", jsonArray.optJSONObject(j).getString("interest")+"元");
            			maps.put("c2", tags[0]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
            		lists.add(maps);
             }
             // The from/to arrays pair c1 with R.id.interest and c2 with
             // R.id.trade_list_item_date.
             NewAdapter simpleAdapter = new NewAdapter(Earn.this, lists, R.layout.earn_item,
                     new String[]{"c1","c2"}, new int[] { R.id.interest,R.id.trade_list_item_date});
             listView.setAdapter(simpleAdapter);
    	
        }
         /**
          * Picks a background for each row by its position, so the rows look like one grouped
          * block with a head, middles and a foot.
          */
         class NewAdapter extends SimpleAdapter{
        	private int[] bg = { R.drawable.btn_update_selector,
        			R.drawable.btn_list_middle_selector };
        	int count;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				// The row count is captured once here. Each task builds a fresh adapter for every
				// reply, so the count matches the rows it shows.
				count = data.size();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				// With 3 rows, position 0 gets the head, 1 the middle and 2 the foot. With 2 rows
				// there is a head and a foot and no middle. A single row uses btn_update_selector
				// alone.
				if(count==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if(position==0){
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}

					if (count>2&&position > 0 && position < count-1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}

					if (position == count-1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}

				return view;
			}
         }
    }

	
	/**
	 * Pull-down refresh: sends the same first-page request as Earn1 and replaces the list with the
	 * reply.
	 */
	public class Earn2 extends AsyncTask<String, Integer, String>{
		private String text;
		
        public Earn2(String text) {
			super();
			this.text = text;
		}

		protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... value) {
        	Map<String,String> valuess = new HashMap<String,String>();
        	valuess.put("M_ID", value[0]);
        	valuess.put("Top",value[1]);
        	valuess.put("strWhere", value[2]);
        	valuess.put("start",value[3]);
        	
			String result = Common.submitPostData(valuess, "utf-8", SERVICE_URL);
			return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(String result) {
            
        ((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(0);
            
            // The refresh indicator is closed before parsing, so it closes whether or not the
            // reply parses.
            List<Map<String,Object>> lists = new ArrayList<Map<String,Object>>();
            Map<String,Object> map = new HashMap<String,Object>();
            JSONArray jsonArray = null;
            try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // Same handling as Earn1: an unparseable reply gives an empty list.
            int count = jsonArray == null ? 0 : jsonArray.length();
            for (int j = 0; j < count; j++) {
           	 Map<String,Object> maps = new HashMap<String,Object>();
           		try {
           			String date = jsonArray.optJSONObject(j).getString("addtime");
           			 String[] tags = date.split(" ");
           			maps.put("c1", jsonArray.optJSONObject(j).getString("interest")+"元");
           			maps.put("c2", tags[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
           		lists.add(maps);
            }
            NewAdapter simpleAdapter = new NewAdapter(Earn.this, lists, R.layout.earn_item,
                    new String[]{"c1","c2"}, new int[] { R.id.interest,R.id.trade_list_item_date});
            listView.setAdapter(simpleAdapter);
        }
        /**
         * Same position-based backgrounds as Earn1's adapter.
         */
        class NewAdapter extends SimpleAdapter{
       	private int[] bg = { R.drawable.btn_update_selector,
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
				
				if(count==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if(position==0){
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}

					if (count>2&&position > 0 && position < count-1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}

					if (position == count-1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}

				return view;
			}
        }
   }

	
	/**
	 * Pull-up load-more: fetches the next 100 rows and appends them to the rows already shown.
	 */
	public class Earn3 extends AsyncTask<String, Integer, String>{
		private String text;
		
        public Earn3(String text) {
			super();
			this.text = text;
		}

		protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... value) {
        	
        	Map<String,String> valuess = new HashMap<String,String>();
        	valuess.put("M_ID", value[0]);
        	valuess.put("Top",value[1]);
        	valuess.put("strWhere", value[2]);
        	valuess.put("start",value[3]);
        	
			String result = Common.submitPostData(valuess, "utf-8", SERVICE_URL);
			return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void onPostExecute(String result) {
        	
        	((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(0);
            
            
            // Copies the row maps held by the current adapter so the new adapter shows the old
            // rows first and the new rows after them. loadmoreFinish above closes the indicator
            // before any parsing.
            List<Map<String,Object>> lists = new ArrayList<Map<String,Object>>();
            if (listView.getAdapter() != null) {
                for (int k = 0; k < listView.getAdapter().getCount(); k++) {
                    lists.add((Map<String,Object>) listView.getAdapter().getItem(k));
                }
            }
            Map<String,Object> map = new HashMap<String,Object>();
            JSONArray jsonArray = null;
            try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				// Undoes the +100 made in onLoadMore, so the next pull-up asks for the same offset
				// again; for example, 130 goes back to 30.
				nextStart = nextStart - 100;
			}
            // An empty or failed reply still rebuilds the adapter, holding only the old rows.
            int count = jsonArray == null ? 0 : jsonArray.length();
            for (int j = 0; j < count; j++) {
           	 Map<String,Object> maps = new HashMap<String,Object>();
           		try {
           			String date = jsonArray.optJSONObject(j).getString("addtime");
           			 String[] tags = date.split(" ");
           			maps.put("c1", jsonArray.optJSONObject(j).getString("interest")+"元");
           			maps.put("c2", tags[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
           		lists.add(maps);
            }
            NewAdapter simpleAdapter = new NewAdapter(Earn.this, lists, R.layout.earn_item,
                    new String[]{"c1","c2"}, new int[] { R.id.interest,R.id.trade_list_item_date});
            // The fresh adapter recounts every row, so the previous last row now gets a middle
            // background and the new last row gets the foot.
            listView.setAdapter(simpleAdapter);
        }
        /**
         * Same position-based backgrounds as Earn1's adapter.
         */
        class NewAdapter extends SimpleAdapter{
       	private int[] bg = { R.drawable.btn_update_selector,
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
				
				if(count==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else{
					if(position==0){
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}

					if (count>2&&position > 0 && position < count-1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}

					if (position == count-1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}

				return view;
			}
        }
   }

}
