/*
 * Handles pull-to-refresh callbacks and holds a task that loads pay records into a ListView. The
 * refresh and load-more callbacks each post a delayed message on a new Handler, and five seconds
 * later they tell the same PullToRefreshLayout that the operation has finished.
 * ProgressBarAsyncTask sends a member ID and a filter to the getPayRecords service on a worker
 * thread. Back on the UI thread, it parses the JSON array reply into row maps and binds them
 * through NewAdapter, which picks each row's background by its position.
 */
package com.zenrimex.kuaifu.PullToRefreshAndLoad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyListener extends Activity implements PullToRefreshLayout.OnRefreshListener
{

	//获取列表数据，调用WebService
		static final String SERVICE_URL=("http://"+config.domain+"/mclient/services.asmx/getPayRecords");
		
		private ListView listView; 
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
	{


		// new Handler() binds to the calling thread's looper, so refreshFinish runs on that thread
		// after a fixed 5000 ms, whether or not any data changed.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
	{


		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);

	}
	
	      
    /**
     * Non-static, so it needs an outer MyListener instance, which the adapter also uses as its
     * Context.
     */
    public  class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{
        private ListView listView;
        public ProgressBarAsyncTask(ListView lvList)
        {
        	listView = lvList;
        }
		@Override
		protected String doInBackground(String... arg0) {
			
			// arg0 must hold at least two strings: index 0 is the member ID and index 1 is the
			// filter clause.
			Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID",arg0[0]);
            // Fixed paging: start 0 with num 15 asks for the first 15 records only.
            param.put("num","15");
            param.put("_strWhere",arg0[1]);
            param.put("start","0");
            String result = Common.submitPostData(param,"utf-8",
                    SERVICE_URL);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result){
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A reply that fails to parse leaves jsonArray null, so cNum is 0 and the list is
			// still bound, to an empty adapter.
			int cNum = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < cNum; i++)
			{
				item = new HashMap<String, Object>();
				// Fields are read in order, and a missing one makes getString throw. The keys put
				// before it stay and the partial row is still added, e.g. a missing M_time leaves
				// only c1 and c2.
				try {
					item.put("c1",jsonArray.optJSONObject(i).getString("M_tongdao"));
					// The amount is shown with the yuan sign appended, e.g. "12.50" becomes
					// "12.50元".
					item.put("c2",jsonArray.optJSONObject(i).getString("P_jine")+"元");
					item.put("c3", jsonArray.optJSONObject(i).getString("M_time"));
					item.put("c4", jsonArray.optJSONObject(i).getString("S_ID"));
					item.put("c5", jsonArray.optJSONObject(i).getString("M_time2"));
					} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}

           //设置listview显示项
            SimpleAdapter adapter = new NewAdapter(
            		MyListener.this,
                    items,
                    R.layout.listview_item,
                    new String[] {"c1","c2","c3","c4","c5"},
                    new int[] {
            		R.id.trade_list_item_cardnum,
            		R.id.trade_list_item_money,
            		R.id.trade_list_item_date,
            		R.id.trade_list_item_state,
            		R.id.trade_list_item_time});
            listView.setAdapter(adapter);
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		        //这里是对listview设置
        class NewAdapter extends SimpleAdapter
        {
                /**
                 * Taken from the data size at construction, so the data must not change length
                 * afterwards for the head, middle and foot choice to hold.
                 */
                int count;
                //定义了两种背景
                private int[] bg =
                { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
 
                public NewAdapter(Context context,
                                List<? extends Map<String, ?>> data, int resource,
                                String[] from, int[] to)
                {
                        super(context, data, resource, from, to);
                        //获取listview中的item数量
                        count = data.size();
                }
 
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                	/*
                	 *
                	 * 如果只有一项：背景圆角四边
                	 * 如果有两项：第一项为圆角上边，最后一项为圆角下边
                	 * 如果大于两项：第一项：圆角上边，中间项为无圆角背景，最后一项，圆角下边
                	 * 
                	 * */

                		View view = super.getView(position, convertView, parent);
                		// The single-row case comes first because position 0 is then also count -
                		// 1, and both later tests would match it. With count 2, position 0 gets
                		// the head and position 1 the foot; with count 4, 0 gets the head, 1 and 2
                		// the middle, and 3 the foot.
                		if (count == 1)
                		{ 
                			//只有一项的情况
                			view.setBackgroundResource(R.drawable.btn_update_selector);//圆角四边
                		} else  { 


	                		if (position == 0){ 
	                			//第一项的情况
	                			view.setBackgroundResource(R.drawable.btn_list_head_selector);//第一项的圆角上边背景
	                		}
	                		
	                		if (count > 2 && (position > 0 && position < (count - 1))){
	                			//大于两项，大于第一项，小于最后一项的情况
	                			view.setBackgroundResource(R.drawable.btn_list_middle_selector);//中间项的无圆角背景，灰边白底
	                		}


	                		
	                		if (position == count - 1){ 
	                			//最后一项的情况；
	                			view.setBackgroundResource(R.drawable.btn_list_foot_selector);///最后一项的圆角下边背景
	                		}
                		}
                		return view;

                }
        }
    }
}
