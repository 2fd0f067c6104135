/*
 * Answers pull-down and pull-up gestures from a PullToRefreshLayout by waiting five seconds and
 * then reporting success, without loading anything itself. Its inner task separately posts a query
 * to the pay-records service on a worker thread and, back on the main thread, turns the returned
 * JSON array into ListView rows. Each row's background depends on its position, so a list gets a
 * distinct head, middle and foot look.
 */
package com.zenrimex.jinshoufu.PullToRefreshAndLoad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyListener extends Activity implements PullToRefreshLayout.OnRefreshListener {
	// 请求后台服务器URL
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getPayRecords";

	private ListView listView;

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler binds to the looper of the thread that calls onRefresh, so refreshFinish
		// runs on that same thread once the 5000 ms delay has passed.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	// 异步处理数据
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask(ListView lvList) {
			listView =lvList;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// The request asks for 15 records from offset 0. params[0] is sent as M_ID and
			// params[1] as _strWhere, so execute must be given at least two strings.
			Map<String,String> param = new HashMap<String,String>();
			param.put("M_ID",params[0]);
			param.put("num", "15");
			param.put("_strWhere", params[1]);
			param.put("start","0");
			String strReturn = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return strReturn;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray = new JSONArray();
			try {
				// A null result or unparsable text leaves the empty array in place, so the list
				// ends up with zero rows instead of failing.
				if (result != null) jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int length = jsonArray.length();

			for(int i = 0;i < length ;i++){
				// Each row gets a fresh map. If a field is missing, getString throws, the keys put
				// before it remain, and the partial map is still added.
				item =new HashMap<String, Object>();
				try {
					item.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					item.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
					item.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
					item.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
					item.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}

			// Keys c1 to c5 map, in order, to the card number, money, date, state and time views
			// of listview_item.
			NewAdapter adapter = new NewAdapter(MyListener.this,
					items,
					R.layout.listview_item,
					new String[]{ "c1", "c2", "c3", "c4","c5"},
					new int[]{R.id.trade_list_item_cardnum, R.id.trade_list_item_money, R.id.trade_list_item_date,R.id.trade_list_item_state, R.id.trade_list_item_time});

			listView.setAdapter(adapter);
		}
		 class NewAdapter extends SimpleAdapter{

			private int[] bg = new int[]{R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
			int count;
			public NewAdapter(Context context, List<? extends Map<String, ?>> data,
							  int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}
			 @Override
			 public View getView(int position, View convertView, ViewGroup parent) {

				 View view = super.getView(position, convertView, parent);

				 // A single row gets bg[0]. Otherwise row 0 gets the head drawable, the last row
				 // gets the foot drawable, and rows in between get bg[1]. With count 3: position 0
				 // is head, 1 is middle and 2 is foot. With count 2, only head and foot are used.
				 if(count == 1){
					 view.setBackgroundResource(bg[0]);
				 }else{
					 if(position == 0) view.setBackgroundResource(R.drawable.btn_list_head_selector);
					 if(count > 2 && position > 0 && position < count - 1)view.setBackgroundResource(bg[1]);
					 if(position == count - 1)view.setBackgroundResource(R.drawable.btn_list_foot_selector);
				 }
			 return view;
			 }
		}

	}
}
