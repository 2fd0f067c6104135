/*
 * Handles the pull-to-refresh and load-more callbacks of a PullToRefreshLayout, and holds a task
 * that loads payment records into a list. Both callbacks only wait five seconds on a Handler and
 * then report completion, without fetching any data. ProgressBarAsyncTask posts a member id and a
 * filter to getPayRecords off the main thread. It turns the JSON array it gets back into row maps
 * and binds them through an adapter that styles each row by its position.
 */
package com.zenrimex.xingfubao.PullToRefreshAndLoad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyListener extends Activity implements
		PullToRefreshLayout.OnRefreshListener {

	private ListView listView;
	
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getPayRecords";

	/**
	 * The no-argument Handler binds to the calling thread's Looper. handleMessage therefore runs
	 * on that thread after 5000 ms and calls refreshFinish, with no data loaded in between.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Uses the same five-second delay as onRefresh, but ends in loadmoreFinish instead.
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * execute needs two strings: the member id, then the _strWhere filter. With fewer,
	 * doInBackground fails on the array index.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask(ListView lvList) {
			listView = lvList;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected String doInBackground(String... params) {

			// 准备POST数据
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// num 15 and start 0 are fixed, so every call sends the same paging values.
			param.put("num", "15");
			param.put("_strWhere", params[1]);
			param.put("start","0");

			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPostExecute(String result) {

			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();

			// 将字符串转换为JSON数组
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A null or unparsable response leaves jsonArray null, which gives count 0 and an
			// empty adapter rather than an error.
			int count = jsonArray == null ? 0 : jsonArray.length();
			for (int n123 = 0; n123 < count; n123++) {
				item = new HashMap<String, Object>();
				// A missing key makes getString throw, so the map keeps only the columns set
				// before it, and that partial map is still added as a row.
				try {
					item.put("c1", jsonArray.optJSONObject(n123).getString(
							"M_tongdao"));
					// The amount gets 元 appended, so a value of 25.00 shows as 25.00元.
					item.put("c2", jsonArray.optJSONObject(n123).getString(
							"P_jine")
							+ "元");
					item.put("c3", jsonArray.optJSONObject(n123).getString(
							"M_time"));
					item.put("c4", jsonArray.optJSONObject(n123).getString(
							"S_ID"));
					item.put("c5", jsonArray.optJSONObject(n123).getString(
							"M_time2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}

			// 实例化自定义适配器对象
			NewAdapter adapter = new NewAdapter(MyListener.this, items,
					R.layout.listview_item, new String[] { "c1", "c2", "c3",
							"c4", "c5" }, new int[] { R.id.trade_list_item_cardnum,
							R.id.trade_list_item_money, R.id.trade_list_item_date,
							R.id.trade_list_item_state,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
			
		}

		/**
		 * Caches the row count when it is built. With 3 rows, position 0 gets the head drawable, 1
		 * the middle and 2 the foot. With 2 rows there is only a head and a foot, and a single row
		 * gets bg[0].
		 */
		class NewAdapter extends SimpleAdapter {
			private int[] bg = { R.drawable.btn_update_selector,
					R.drawable.btn_list_middle_selector };
			
			int count=0;

			public NewAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				count=data.size();
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if(count==1){
					view.setBackgroundResource(bg[0]);
				}else{
					if (position == 0)
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					if (count>2 && position > 0 && position < count - 1)
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					if (position == count - 1)
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					
				}
				
				return view;
			}
		}
	}

}
