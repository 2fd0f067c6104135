/*
 * Handles pull-to-refresh and load-more gestures by waiting five seconds on a Handler and then
 * telling the layout the operation is over; nothing is fetched during that wait. Separately, the
 * inner task posts a member ID and a where-clause fragment to the pay-records service. It turns
 * the returned JSON array into row maps keyed c1 to c5 and binds them to a ListView through an
 * adapter that gives single, first, middle and last rows different backgrounds. The task must be
 * executed with two strings, and its result is bound on the UI thread in onPostExecute.
 */
package com.zenrimex.wulianzhifu.PullToRefreshAndLoad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.wulianzhifu.Common;
import com.zenrimex.wulianzhifu.R;
import com.zenrimex.wulianzhifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * PullToRefreshLayout的监听器
 */
public class MyListener extends Activity implements PullToRefreshLayout.OnRefreshListener
{
	/**
	 * Being static final, the URL is built once when the class is initialised, from whatever
	 * config.domain holds at that moment.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getPayRecords";
	private ListView listView;
	/**
	 * 下拉刷新
	 * */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			// The anonymous Handler binds to the Looper of the thread that calls onRefresh; the
			// empty message arrives 5000 ms later, and only then is refreshFinish(0) called, so
			// the refresh indicator always stays up for that fixed delay.
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}
	/**
	 * 加载更多
	 * */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			// Same pattern as onRefresh: loadmoreFinish(0) is called only when the delayed message
			// arrives after 5000 ms.
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Expects execute(memberId, whereFragment); params[0] and params[1] are both read, so fewer
	 * than two arguments makes doInBackground index past the array.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

		private ListView listView;
		public ProgressBarAsyncTask(ListView lvList) {
			this.listView = lvList;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Always asks for 15 records from offset 0, so every run fetches the same first page.
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			param.put("num", "15");
			param.put("_strWhere", params[1]);
			param.put("start", "0");
			String url = SERVICE_URL;
			String charset = "utf-8";
			String result = Common.submitPostData(param, charset, url);
			return result;
		}

		/**
		 * 这里的Result参数就是上面方法的返回值
		 */
		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			// Starting from an empty array means a reply that fails to parse leaves count at 0,
			// and the list is bound to an empty adapter.
			JSONArray jsonArray = new JSONArray();
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				// Each row gets a fresh map; if getString throws for a missing key, the fields put
				// before it stay and the row is still added, e.g. no M_time leaves only c1 and c2.
				item = new HashMap<String, Object>();
				try {
					item.put("c1", jsonArray.optJSONObject(i).getString("M_tongdao"));
					// The amount gets the currency suffix appended, e.g. "12.50" is shown as
					// "12.50元".
					item.put("c2", jsonArray.optJSONObject(i).getString("P_jine") + "元");
					item.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
					item.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
					item.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}


			// The from and to arrays pair by index: c1 goes to the card-number view, c2 to money,
			// c3 to date, c4 to state and c5 to time.
			NewAdapter adapter = new NewAdapter(MyListener.this, items,
					R.layout.listview_item
					, new String[] { "c1", "c2", "c3", "c4", "c5" }, new int[] {R.id.trade_list_item_cardnum,R.id.trade_list_item_money,R.id.trade_list_item_date,R.id.trade_list_item_state,R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		}


		class NewAdapter extends SimpleAdapter {
			private int[] bg={R.drawable.btn_update_selector,R.drawable.btn_list_middle_selector};//所有选项的背景
			int count;
			public NewAdapter(Context context,
							  List<? extends Map<String, ?>> data, int resource, String[] from,
							  int[] to) {
				super(context, data, resource, from, to);
				// The row count is captured once here and used by getView; rows added to the list
				// later would not change it.
				count=data.size();
			}
			/**
			 * 加载view时调用此方法，按位置设置首、中、尾项的背景
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				// 调用父类的GetView方法
				View view = super.getView(position, convertView, parent);

				// Worked cases: count 1 uses the single-row style; count 2 gives head at 0 and
				// foot at 1; count 3 gives head, middle, foot.
				if(count==1){
					view.setBackgroundResource(R.drawable.btn_update_selector);
				}else {
					if (position == 0) {
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					}
					if (count > 2 && position > 0 && position < count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_middle_selector);
					}
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}

				return view;
			}

		}

		/**
		 * 这里的Intege参数对应AsyncTask中的第二个参数
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {}
	}
}
