/*
 * Shows a paged list of rows with type, amount, balance, date and time, fetched from a web
 * service, and supports pull-down to reload and pull-up to load the next page. Each fetch runs in
 * a GetTranslog task. The task posts the stored M_ID, a page size of 10, an empty filter and a
 * start index, then parses the returned JSON array into row maps. Rows build up in the shared
 * items list, and the adapter is rebuilt after each added row so that its stored row count stays
 * current. The pull listener sets refreshMode and offset before a task starts; the task reads them
 * when it finishes, to close the matching gesture and to step the page back if the reply cannot be
 * parsed.
 */
package com.zenrimex.wulianzhifu.pay;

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

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.MyProgressDialog;
import com.zenrimex.wulianzhifu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Statements extends Activity {

	private ListView listView;
	private NewAdapter adapter;
	/**
	 * Stays 0 until the first pull gesture, so the initial load from onCreate closes neither the
	 * refresh nor the load-more indicator.
	 */
	private int refreshMode;//刷新模式 1:下拉，2：上拉
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/mdaybook";
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so null
	 * means the next start builds a new dialog.
	 */
	private MyProgressDialog progressDialog = null;
	/**
	 * Start index of the most recently requested page. It grows by 10 per load-more, which matches
	 * the page size of 10 sent with each request.
	 */
	private int offset=0;
	/**
	 * Backing list shared by every adapter built in initAdapter. A refresh clears it and each
	 * finished GetTranslog appends to it, all on the UI thread.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);
		listView = (ListView) findViewById(R.id.trade_all_list);
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shown before the first request. GetTranslog.onPreExecute calls show again on this same
		// dialog, and onPostExecute dismisses it.
		this.startProgressDialog();
		SharedPreferences sp = getSharedPreferences("login", 0);
		// Falls back to an empty string when nothing is stored under M_ID, and the request is
		// still sent with that value.
		String M_ID = sp.getString("M_ID", "");
		
		GetTranslog asyncTask = new GetTranslog();
   	 	// Arguments are M_ID, page size, filter and start index, in the order doInBackground reads
   	 	// params.
   	 	asyncTask.execute(M_ID,"10","","0");
		((PullToRefreshLayout) findViewById(R.id.refresh_view))
        .setOnRefreshListener(new MyListener());
	}

	private void initAdapter() {
		
		 // A new adapter is needed whenever items changes size, because NewAdapter takes its row
		 // count only once, in its constructor.
		 adapter= new NewAdapter(
				Statements.this, 
				items, 
				R.layout.statement_item,
				new String[] {"c1","c2","c3","c4","c5"}, 
				new int[] {R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time}
				);
		listView.setAdapter(adapter);
	}
	private class MyListener implements PullToRefreshLayout.OnRefreshListener {
		
		
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Resetting offset and clearing items makes the reloaded first page replace the list
			// rather than extend it. Calling initAdapter here shows the empty list at once.
			offset = 0;
			items.clear();
			initAdapter();
			refreshMode = 1;
			SharedPreferences sp = getSharedPreferences("login", 0);
			String M_ID = sp.getString("M_ID", "");
			
			GetTranslog asyncTask = new GetTranslog();
	   	 	asyncTask.execute(M_ID,"10","",offset+"");
			}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			String code = String.valueOf(offset);
			// Advances before the request, so from a fresh list the first load-more asks for start
			// 10 and the next for 20. onPostExecute steps it back by 10 if the reply is not a JSON
			// array.
			offset +=10;
			refreshMode = 2;
			SharedPreferences sp = getSharedPreferences("login", 0);
			String M_ID = sp.getString("M_ID", "");
			
			GetTranslog asyncTask = new GetTranslog();
	   	 	asyncTask.execute(M_ID,"10","",offset+"");
		}
	}
	
	
	/**
	 * 异步任务
	 * 
	 *
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			data.put("num", params[1]);
			data.put("_strWhere", params[2]);
			data.put("start", params[3]);
			// Runs off the UI thread and returns the raw response body, which onPostExecute
			// parses.
			return Common.submitPostData(data, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissing first means the dialog closes even when the response is then discarded.
			stopProgressDialog();
			// refreshMode tells which pull gesture started this task. With 0, from the initial
			// load, no indicator is closed.
			if(refreshMode==1){
				((PullToRefreshLayout) findViewById(R.id.refresh_view))
                .refreshFinish(0);
			}else if(refreshMode==2){
				((PullToRefreshLayout) findViewById(R.id.refresh_view))
                .loadmoreFinish(0);
			}
			
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			Log.e("result=", result);
				try {
					jsonArray = new JSONArray(result);
				} catch (JSONException e2) {
					e2.printStackTrace();
					// Undoes the advance made in onLoadMore, so the next load-more asks for the
					// same page again.
					if (refreshMode == 2) offset = offset - 10;
				}
				// Nothing is added when parsing failed, so after a failed refresh the list stays
				// empty.
				if (jsonArray == null) {
					return;
				}
				int total = jsonArray.length();
				for (int i = 0; i < total; i++) {
					item = new HashMap<String, Object>();
					try {
						String uptime = jsonArray.optJSONObject(i).getString("uptime");
						// uptime is split on a space: the part before it goes to c4 and the part
						// after it to c5.
						String[] timeArry = uptime.split(" ");
						String type = jsonArray.optJSONObject(i).getString("type");
						String jine = jsonArray.optJSONObject(i).getString("jine");
						String yue = jsonArray.optJSONObject(i).getString("yue");
						// Keys c1 to c5 map, in order, to the five row views listed in
						// initAdapter. The amount and balance get the 元 suffix.
						item.put("c1", type + ":");
						item.put("c2", jine + "元");
						item.put("c3", yue + "元");
						item.put("c4", timeArry[0]);
						item.put("c5", timeArry[1]);
						
					} catch (JSONException e) {
	
						e.printStackTrace();
					}
					// An item whose fields could not all be read is still appended, holding only
					// the keys put before the failure.
					items.add(item);
					// Rebuilding per row keeps NewAdapter.count equal to items.size(). With an
					// empty array the loop never runs and the adapter is left as it was.
					Statements.this.initAdapter();
					adapter.notifyDataSetChanged();
				}

			
		}

		@Override
		protected void onPreExecute() {
			// Shows the dialog from onCreate again if it is still held. After a dismiss, it builds
			// a new one for pull requests.
			Statements.this.startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	
	
	/**
	 * Fetch task that always asks for the first page and closes the refresh indicator. It shows
	 * rows through a fresh local list and adapter instead of the shared items list, so the list is
	 * replaced, not extended.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			data.put("num", params[1]);
			data.put("_strWhere", params[2]);
			// start is fixed at 0, and params[3] is never read.
			data.put("start", "0");
			return Common.submitPostData(data, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view))
            .refreshFinish(0);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(result);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (jsonArray == null) {
					return;
				}
				int total = jsonArray.length();
				for (int i = 0; i < total; i++) {
					item = new HashMap<String, Object>();
					try {
						String uptime = jsonArray.optJSONObject(i).getString("uptime");
						String[] timeArry = uptime.split(" ");
						String type = jsonArray.optJSONObject(i).getString("type");
						String jine = jsonArray.optJSONObject(i).getString("jine");
						String yue = jsonArray.optJSONObject(i).getString("yue");
						item.put("c1", type + ":");
						item.put("c2", jine + "元");
						item.put("c3", yue + "元");
						item.put("c4", timeArry[0]);
						item.put("c5", timeArry[1]);
						
					} catch (JSONException e) {
	
						e.printStackTrace();
					}
					items.add(item);
				}
				
				// Uses the nested NewAdapter, which shadows the activity-level class of the same
				// name and follows the same background rules.
				NewAdapter adapter = new NewAdapter(Statements.this, items, R.layout.statement_item, new String[]{"c1","c2","c3","c4","c5"},
							new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
				listView.setAdapter(adapter);
			
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		
		 class NewAdapter extends SimpleAdapter {
		        private int[] bg = { R.drawable.btn_update_selector,
		        		R.drawable.btn_list_middle_selector};

		        int count;

		        public NewAdapter(Context context, List<? extends Map<String, ?>> data,
		                int resource, String[] from, int[] to) {
		            super(context, data, resource, from, to);
		            count = data.size();
		        }

		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            View view = super.getView(position, convertView, parent);

		            if (count == 1) {
		                view.setBackgroundResource(bg[0]);
		            } else {
		                if (position == 0) {
		                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
		                }
		                if (count > 2 && position > 0 && position < count - 1) {
		                    view.setBackgroundResource(bg[1]);
		                }
		                if (position == count - 1) {
		                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
		                }
		            }
		            return view;
		        }

		    }
	}
	
	
	/**
	 * 异步任务
	 * 
	 *
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {

		/**
		 * Sends the same request as GetTranslog1, with start fixed at 0, but its result closes the
		 * load-more indicator. The list is still replaced by the first page.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			data.put("num", params[1]);
			data.put("_strWhere", params[2]);
			data.put("start", "0");
			return Common.submitPostData(data, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view))
            .loadmoreFinish(0);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(result);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if (jsonArray == null) {
					return;
				}
				int total = jsonArray.length();
				for (int i = 0; i < total; i++) {
					item = new HashMap<String, Object>();
					try {
						String uptime = jsonArray.optJSONObject(i).getString("uptime");
						String[] timeArry = uptime.split(" ");
						String type = jsonArray.optJSONObject(i).getString("type");
						String jine = jsonArray.optJSONObject(i).getString("jine");
						String yue = jsonArray.optJSONObject(i).getString("yue");
						item.put("c1", type + ":");
						item.put("c2", jine + "元");
						item.put("c3", yue + "元");
						item.put("c4", timeArry[0]);
						item.put("c5", timeArry[1]);
						
					} catch (JSONException e) {
	
						e.printStackTrace();
					}
					items.add(item);
				}
				
				NewAdapter adapter = new NewAdapter(Statements.this, items, R.layout.statement_item, new String[]{"c1","c2","c3","c4","c5"},
							new int[]{R.id.trade_list_item_type,R.id.trade_list_item_money,R.id.yue,R.id.trade_list_item_date,R.id.trade_list_item_time});
				listView.setAdapter(adapter);
			
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
		
		 class NewAdapter extends SimpleAdapter {
		        private int[] bg = { R.drawable.btn_update_selector,
		        		R.drawable.btn_list_middle_selector};

		        int count;

		        public NewAdapter(Context context, List<? extends Map<String, ?>> data,
		                int resource, String[] from, int[] to) {
		            super(context, data, resource, from, to);
		            count = data.size();
		        }

		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            View view = super.getView(position, convertView, parent);

		            if (count == 1) {
		                view.setBackgroundResource(bg[0]);
		            } else {
		                if (position == 0) {
		                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
		                }
		                if (count > 2 && position > 0 && position < count - 1) {
		                    view.setBackgroundResource(bg[1]);
		                }
		                if (position == count - 1) {
		                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
		                }
		            }
		            return view;
		        }

		    }
	}
	
	// 显示进度条
	public void startProgressDialog() {
		// The dialog is built only while the field is null. Repeated calls while it is held just
		// show it again.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	// 停止进度条
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog create a new dialog rather than
			// reuse the dismissed one.
			progressDialog = null;
		}
	}
	

	
	 /**
	  * Chooses each row's background by position so the list reads as one grouped block. A single
	  * row gets bg[0]; otherwise the first row gets the head drawable, the last row the foot
	  * drawable, and rows between them bg[1].
	  */
	 class NewAdapter extends SimpleAdapter {
	        private int[] bg = { R.drawable.btn_update_selector,
	        		R.drawable.btn_list_middle_selector};

	        int count;

	        public NewAdapter(Context context, List<? extends Map<String, ?>> data,
	                int resource, String[] from, int[] to) {
	            super(context, data, resource, from, to);
	            // Snapshot of the list size. Later changes to the list are not reflected until a
	            // new adapter is built.
	            count = data.size();
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);

	            // Example with count 3: position 0 gets the head, position 1 the middle bg[1], and
	            // position 2 the foot. With count 2 there is no middle row. Every position gets a
	            // background set each time, which matters because convertView may still carry the
	            // background of another row.
	            if (count == 1) {
	                view.setBackgroundResource(bg[0]);
	            } else {
	                if (position == 0) {
	                    view.setBackgroundResource(R.drawable.btn_list_head_selector);
	                }
	                if (count > 2 && position > 0 && position < count - 1) {
	                    view.setBackgroundResource(bg[1]);
	                }
	                if (position == count - 1) {
	                    view.setBackgroundResource(R.drawable.btn_list_foot_selector);
	                }
	            }
	            return view;
	        }

	    }
}
