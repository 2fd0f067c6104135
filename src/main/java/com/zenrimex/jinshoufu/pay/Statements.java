/*
 * Shows a paged list of transaction records fetched from a web service. onCreate starts a first
 * request with GetTranslog, and the pull-to-refresh and load-more listeners start new GetTranslog
 * tasks. The fields flag and offset are shared by the listeners and the task: flag records which
 * gesture started the request, and offset is the start index sent to the server. Each returned
 * JSON row becomes a map keyed c1 to c5. NewAdapter draws these maps with head, middle and foot
 * backgrounds. GetTranslog1 and GetTranslog2 are separate tasks that always request start 0 and
 * fill their own fresh list.
 */
package com.zenrimex.jinshoufu.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.PullToRefreshAndLoad.PullToRefreshLayout;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 交易记录
 */

public class Statements extends Activity {
	private MyProgressDialog progressDialog = null;
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/mdaybook";
	private ListView listView;
	private NewAdapter adapter;

	/**
	 * Start index sent as the "start" parameter. Load-more adds 10 before each request, so two
	 * load-mores send 10 and then 20. Refresh resets it to 0.
	 */
	private int offset = 0;
	/**
	 * Which request is in flight: 0 for the first load, 1 for refresh, 2 for load-more.
	 * onPostExecute reads it to choose which indicator to finish and whether to clear the list.
	 */
	private int flag=0;
	/**
	 * Backing list for the adapter built by initAdapter. Refresh results replace its contents; all
	 * other results are appended.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);
		listView = (ListView) findViewById(R.id.trade_all_list);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		
		
		// 下拉刷新，上拉加载
		startProgressDialog();
		// Captured as final so both listeners send the same member id as the first load.
		final String M_ID = this.getSharedPreferences("login", MODE_PRIVATE).getString("M_ID", "");
		GetTranslog gettranslog = new GetTranslog();
		// The parameters are positional: member id, page size, filter, start index. doInBackground
		// maps them by index to M_ID, num, _strWhere and start.
		gettranslog.execute(new String[] { M_ID, "10", "", "0" });
		
		
		((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

						offset=0;
						flag=1;
						GetTranslog getTranslog = new GetTranslog();
						getTranslog.execute(new String[] { M_ID, "10", "", offset+"" });
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

						String lastid=String.valueOf(offset);
						// The offset is advanced before the request, so the next page is asked for
						// (0 becomes 10). If parsing fails, onPostExecute rolls it back.
						offset=offset+10;
						flag=2;
						GetTranslog getTranslog = new GetTranslog();
						getTranslog.execute(new String[] { M_ID, "10", "",offset+"" });

					}
				});

	}

	
	/**
	 * Creates a new adapter over the shared items list, binding keys c1..c5 to the type, amount,
	 * balance, date and time views. It is rebuilt rather than reused because NewAdapter fixes its
	 * row count when it is constructed.
	 */
	private void initAdapter() {
		adapter = new NewAdapter(this, items, R.layout.statement_item,
				new String[] { "c1", "c2", "c3", "c4", "c5" }, new int[] {
						R.id.trade_list_item_type,
						R.id.trade_list_item_money, R.id.yue,R.id.trade_list_item_date,
						R.id.trade_list_item_time });

		listView.setAdapter(adapter);
	}

	/**
	 * Creates the dialog lazily. stopProgressDialog nulls the field, so the next call after a
	 * dismiss builds a fresh dialog.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {

			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Gives list rows position-dependent backgrounds. count is a snapshot of the data size taken
	 * at construction, so the adapter must be recreated whenever the list grows.
	 */
	class NewAdapter extends SimpleAdapter {
		private int[] backgrounds = new int[] {
				R.drawable.btn_update_selector,
				R.drawable.btn_list_middle_selector };

		int count;

		public NewAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			count = data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// A single row gets backgrounds[0]. Otherwise the first row gets the head style, the
			// last row gets the foot style, and rows in between get backgrounds[1]. With 3 rows,
			// positions 0, 1 and 2 get head, middle and foot; with 2 rows they get only head and
			// foot.
			if (count == 1) {
				view.setBackgroundResource(backgrounds[0]);
			} else {
				if (position == 0)
					view.setBackgroundResource(R.drawable.btn_list_head_selector);

				if (count > 2 && position > 0 && position < count - 1) {
					view.setBackgroundResource(backgrounds[1]);

				}
				if (position == count - 1)
					view.setBackgroundResource(R.drawable.btn_list_foot_selector);
			}
			return view;
		}
	}
	
	/**
	 * Posts one page request off the UI thread, then turns the JSON array reply into row maps and
	 * updates the list according to flag.
	 */
	public class GetTranslog extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("num", params[1]);
			param.put("_strWhere", params[2]);
			param.put("start", params[3]);
			// The raw reply text is returned as is; a null result is treated in onPostExecute as
			// "nothing to show".
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// Only the gesture that started this request has its spinner closed; the first load
			// (flag 0) closes only the progress dialog.
			if(flag==1){
				((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(PullToRefreshLayout.SUCCEED);
			}else if (flag==2) {
				((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonarray = null;
			Log.e("result=", String.valueOf(result));
			if (result == null) {
				return;
			}
			try {
				jsonarray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Undoes the offset step from onLoadMore, so the next load-more asks for the same
				// page again.
				if (flag == 2) offset = offset - 10;
				return;
			}
			// For a refresh, the old rows are dropped and a fresh adapter is bound before the new
			// page is appended.
			if (flag == 1) {
				items.clear();
				initAdapter();
			}
			int count = jsonarray.length();
			for (int i = 0; i < count; i++) {
				item = new HashMap<String, Object>();
				try {
					// uptime is split on a space: the part before it fills the date view (c4) and
					// the part after it fills the time view (c5). If a field is missing, the map
					// is still added, holding only the keys put before the exception.
					String uptime=jsonarray.optJSONObject(i).getString("uptime");
					String [] date=uptime.split(" ");
					String type=jsonarray.optJSONObject(i).getString("type");
					String jine=jsonarray.optJSONObject(i).getString("jine");
					String yue=jsonarray.optJSONObject(i).getString("yue");	
					item.put("c1", type+":");
					item.put("c2", jine+"元");
					item.put("c3", yue+"元");
					item.put("c4", date[0]);
					item.put("c5", date[1]);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
				// The adapter is rebuilt after every added row, so its cached count always equals
				// items.size().
				initAdapter();
				adapter.notifyDataSetChanged();
				
			}
		}
	}

	

	/**
	 * Fetches the first page (start is always "0") into a local list and binds a new adapter to
	 * it. It leaves the items field, offset and the progress dialog untouched, and closes only the
	 * refresh indicator.
	 */
	public class GetTranslog1 extends AsyncTask<String, Integer, String> {   //下拉刷新方法

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("num", params[1]);
			param.put("_strWhere", params[2]);
			param.put("start", "0");
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view)).refreshFinish(PullToRefreshLayout.SUCCEED);
			// This local list shadows the items field, so the field-backed adapter keeps its old
			// rows.
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonarray = null;

			try {
				jsonarray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int count = jsonarray.length();
			for (int i = 0; i < count; i++) {
				item = new HashMap<String, Object>();
				try {
					String uptime=jsonarray.optJSONObject(i).getString("uptime");
					String [] date=uptime.split(" ");
					String type=jsonarray.optJSONObject(i).getString("type");
					String jine=jsonarray.optJSONObject(i).getString("jine");
					String yue=jsonarray.optJSONObject(i).getString("yue");	
					item.put("c1", type+":");
					item.put("c2", jine+"元");
					item.put("c3", yue+"元");
					item.put("c4", date[0]);
					item.put("c5", date[1]);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
				
			}
			NewAdapter adapter = new NewAdapter(Statements.this, items,R.layout.statement_item,
					new String[] { "c1", "c2", "c3","c4", "c5" }, new int[] {
							R.id.trade_list_item_type,
							R.id.trade_list_item_money,R.id.yue, R.id.trade_list_item_date,
							R.id.trade_list_item_time });

			listView.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Same as GetTranslog1, but on completion it closes the load-more indicator instead of the
	 * refresh indicator.
	 */
	public class GetTranslog2 extends AsyncTask<String, Integer, String> {  //上拉加载方法

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("num", params[1]);
			param.put("_strWhere", params[2]);
			// start is fixed at "0" whatever params[3] holds, so this task always returns the
			// first page.
			param.put("start", "0");
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}                                

		@Override
		protected void onPostExecute(String result) {
			((PullToRefreshLayout) findViewById(R.id.refresh_view)).loadmoreFinish(PullToRefreshLayout.SUCCEED);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonarray = null;

			try {
				jsonarray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int count = jsonarray.length();
			for (int i = 0; i < count; i++) {
				item = new HashMap<String, Object>();
				try {
					String uptime=jsonarray.optJSONObject(i).getString("uptime");
					String [] date=uptime.split(" ");
					String type=jsonarray.optJSONObject(i).getString("type");
					String jine=jsonarray.optJSONObject(i).getString("jine");
					String yue=jsonarray.optJSONObject(i).getString("yue");	
					item.put("c1", type+":");
					item.put("c2", jine+"元");
					item.put("c3", yue+"元");
					item.put("c4", date[0]);
					item.put("c5", date[1]);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
				
			}
			NewAdapter adapter = new NewAdapter(Statements.this, items,R.layout.statement_item,
					new String[] { "c1", "c2", "c3","c4", "c5" }, new int[] {
							R.id.trade_list_item_type,
							R.id.trade_list_item_money,R.id.yue, R.id.trade_list_item_date,
							R.id.trade_list_item_time });

			listView.setAdapter(adapter);
		}
	}

}
