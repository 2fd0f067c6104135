/*
 * Lists system messages and opens one in NewsShow when it is tapped. initView wires the header
 * buttons and starts ProgressBarAsyncTask with a count of 10 and an empty filter. The task shows a
 * progress dialog and posts both values to the getMessage service on a worker thread. It then
 * closes the dialog, parses the JSON array reply and binds title and time rows through NewAdapter.
 * Each row map also carries the message ID under c3, which is not displayed but is read back by
 * the item click listener.
 */
package com.zenrimex.kuaifu.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MainActivity;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList  extends Activity {
	//获取系统信息列表数据，调用WebService
			static final String SERVICE_URL=("http://"+config.domain+"/mclient/services.asmx/getMessage"); 
		//定义界面中网络查询进度对话框
		private MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_list);
		initView();
	}
	// 返回主界面
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsList.this, MainActivity.class);
			NewsList.this.startActivity(intent);
			NewsList.this.finish();
		}
	}
	// 返回上层
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsList.this.finish();
		}
	}
		private void initView() {
			// 更改Title显示
			TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
			tvTitle.setText(getString(R.string.title_activity_news_list));

			// 返回主界面
			Button btnHistory = (Button) findViewById(R.id.home_head_home);
			btnHistory.setOnClickListener(new btnHistoryClickListener());

			// 返回上层
			Button btnBack = (Button) findViewById(R.id.home_head_back);
			btnBack.setOnClickListener(new btnBackClickListener());

			ListView lvList = (ListView)findViewById(R.id.all_news_list);
			String num = "10";
			String _strWhere="";
			 // Started as the last step of onCreate; the two strings become the num and _strWhere
			 // parameters, in that order.
			 ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(lvList);
		        asyncTask.execute(new String[]{num,_strWhere});// 直接开始执行任务
		}
		
		
	    //自定义显示进度条
		public void startProgressDialog(){
			if (progressDialog == null){
				progressDialog = MyProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中...");
			}
			progressDialog.show();
		}
		private void stopProgressDialog(){
			if (progressDialog != null){
				progressDialog.dismiss();
				// Clearing the field makes the next startProgressDialog build a new dialog instead
				// of reusing the dismissed one.
				progressDialog  = null;
			}
		}
		
		
		//启动异步线程，获取系统信息列表，及点击列表进入详情页面
		  public class ProgressBarAsyncTask extends AsyncTask<String,Integer,String>{
		        //获取点击项中的消息ID
			  AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view, int position,
			                long id) {
			        	// getItemAtPosition returns the row map given to the adapter, so c3 holds
			        	// that row's M_ID string. For example, a row parsed from M_ID "17" opens
			        	// NewsShow with MessageID "17". A row whose parsing stopped before M_ID
			        	// gives null here, and NewsShow stops when it tries to parse it.
			        	String MessageID = (String)((Map) parent.getItemAtPosition(position)).get("c3");
			        	Intent intent = new Intent(NewsList.this,NewsShow.class);
			        	intent.putExtra("MessageID", MessageID);
			            startActivity(intent);
			        }
			    };
		        private ListView listView;
		        public ProgressBarAsyncTask(ListView lvList)
		        {
		        	listView = lvList;
		        }
				@Override
				protected String doInBackground(String... arg0) {
					
					Map<String, String> param = new HashMap<String, String>();
		            param.put("num",arg0[0]);
		            param.put("_strWhere",arg0[1]);
		            String result = Common.submitPostData(param,"utf-8",
		                    SERVICE_URL);
					return result;
				}
				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before doInBackground, so the dialog is up for the
					// whole request.
					startProgressDialog();
				}
				@Override
				protected void onProgressUpdate(Integer... values) {
				}
				@Override
				protected void onPostExecute(String result){
					// Dismissed before parsing, so the dialog closes even when the reply cannot be
					// parsed.
					stopProgressDialog();
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		            Map<String, Object> item = new HashMap<String, Object>();
		            JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An unparseable reply leaves jsonArray null and gives zero rows, bound as an
					// empty list.
					int cNum = jsonArray == null ? 0 : jsonArray.length();
					for (int i = 0; i < cNum; i++)
					{
						item = new HashMap<String, Object>();
						// Fields are read in order, and a missing one throws while the earlier
						// keys stay. The partial row is still shown, e.g. a missing M_time yields
						// a row with only a title and no c3.
						try {
							item.put("c1",jsonArray.optJSONObject(i).getString("M_Title"));
							item.put("c2", jsonArray.optJSONObject(i).getString("M_time"));
							item.put("c3",jsonArray.optJSONObject(i).getString("M_ID"));
							} catch (JSONException e) {
							e.printStackTrace();
						}
						items.add(item);
					}

		           //设置listview显示项
		            SimpleAdapter adapter = new NewAdapter(
		            		NewsList.this,
		                    items,
		                    R.layout.newslist_item,
		                    new String[] {"c1","c2"},
		                    new int[] {
		            		R.id.trade_list_item_state,
		            		R.id.trade_list_item_time});
		            // The click listener is attached only after the data is bound, so no taps are
		            // handled before the reply arrives.
		            listView.setAdapter(adapter);
		            //点击列表事件
		            listView.setOnItemClickListener(clickListener);
		            
		            
				}
				 //这里是对listview设置
		        class NewAdapter extends SimpleAdapter
		        {
		                /**
		                 * Fixed from the data size at construction; the data must not change
		                 * length afterwards.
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
		                		// With count 3, position 0 gets the head, 1 the middle and 2 the
		                		// foot. A single row is checked first because both the head and
		                		// foot tests would match it.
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
