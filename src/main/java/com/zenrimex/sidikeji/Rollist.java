/*
 * Shows the user's transfer records in a list, switching between two record kinds with a spinner.
 * Each selection runs GetTranslog for the first 30 records, with a strWhere fragment for types 0
 * or 3 on the first entry and type 1 on the second. It also installs pull handlers for that kind:
 * pulling down runs GetTranslog1, which reloads the first 30 and resets the offset field i, and
 * pulling up runs GetTranslog2, which fetches 100 more from offset i and appends them. All three
 * tasks turn the JSON array reply into rows of amount, date and time, then bind them through an
 * adapter that styles rows by position.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.sidikeji.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 转入转出明细
 */
public class Rollist extends Activity {
	private Spinner mySpinner; // 下拉列表框
	private List<String> list = new ArrayList<String>(); // 存放列表内的数据
	private ArrayAdapter<String> adapter;
	private String back;
	/**
	 * Offset of the next load-more page. It starts at 30 because the first page holds 30 records,
	 * and each load-more sends the current value and then adds 100, so requests ask for start 30,
	 * 130, 230 and so on.
	 */
	private int i=30;
	static final String SERVICE_URL = 
			"http://"+config.domain+"/mclient/services.asmx/getTranslog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rollist);
		
		SharedPreferences M_ID = 
        		getSharedPreferences("login", Context.MODE_PRIVATE);
	    // Read once and captured by all listeners below; an empty string is sent when no login is
	    // stored.
	    final String M_IDd = M_ID.getString("M_ID", "");// 当前用户id
		
		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 添加可选项
		list.add("转入");
		// onItemSelected relies on this order: position 0 selects the type 0 or 3 filter and
		// position 1 selects type 1.
		list.add("转出");
		
		mySpinner = (Spinner) findViewById(R.id.spiner_roll); // 获取布局文件中的Spinner控件 设置监听

		adapter = new ArrayAdapter<String>(Rollist.this,
				android.R.layout.browser_link_context_header, list);// 创建ArrayAdapter对象

		// 下拉框中列表项的布局
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		mySpinner.setAdapter(adapter);
		final TextView money = (TextView) findViewById(R.id.trade_list_item_money);
		final TextView data = (TextView) findViewById(R.id.trade_list_item_date);
		final TextView time = (TextView) findViewById(R.id.trade_list_item_time);

		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// 向 MySpinner 类注册监听器OnItemSelectedListener用setOnItemSelectedListener()方法
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Resets the offset on every selection, because switching kind restarts the list
				// at its first 30 records.
				i=30;
				//相当于点击事件
				if(position==0){
					//转入
					GetTranslog gettranslog = new GetTranslog(money, data, time);
					// Parameters in order are user id, Top (page size), the strWhere filter
					// fragment and the start offset, matching the keys set in doInBackground.
					gettranslog.execute(M_IDd,"30","and (type='0' or type = '3')","0");
					
					//下拉刷新
					PullToRefreshLayout ptrl = (PullToRefreshLayout)findViewById(R.id.refresh_view);
					// The listener is replaced on each selection, so refresh and load-more always
					// use the filter of the kind currently shown.
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					    @Override
					    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					        // 下拉刷新操作
					    	
					    	GetTranslog1 gettranslog1 = new GetTranslog1(money, data, time);
					    	gettranslog1.execute(M_IDd,"30","and (type='0' or type = '3')","0");
					    	
					    	i=30;
					    	
					    }

					    @Override
					    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					        // 加载操作
					    	
					    	String j = String.valueOf(i);
					    	GetTranslog2 gettranslog2 = new GetTranslog2(money, data, time);
					    	// The request uses the offset before it is advanced, so the first
					    	// load-more asks for 100 records starting at 30.
					    	gettranslog2.execute(M_IDd,"100","and (type='0' or type = '3')",j);
					    	// Advanced at once, before the reply arrives; GetTranslog2 subtracts
					    	// 100 again if its reply is not a JSON array, so that page is
					    	// requested again next time.
					    	i=i+100;
					    }
					});
					
				}
				else{
					//转出
					GetTranslog gettranslog1 = new GetTranslog(money, data, time);
					gettranslog1.execute(M_IDd,"30","and type='1'","0");
					
					//下拉刷新
					PullToRefreshLayout ptrl = (PullToRefreshLayout)findViewById(R.id.refresh_view);
					ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					    @Override
					    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					        // 下拉刷新操作
					    	GetTranslog1 gettranslog1 = new GetTranslog1(money, data, time);
					    	gettranslog1.execute(M_IDd,"30","and type='1'","0");
					    	i=30;
					    }

					    @Override
					    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					        // 加载操作
					    	String j = String.valueOf(i);
					    	GetTranslog2 gettranslog2 = new GetTranslog2(money, data, time);
					    	gettranslog2.execute(M_IDd,"100","and type='1'",j);
					    	i=i+100;
					    }
					});
				}
				
				
				parent.setVisibility(View.VISIBLE); // 设置mySpinner可见
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

	}

	// 网络请求
	public class GetTranslog extends AsyncTask<String, Integer, String> {
		private TextView money;
		private TextView data;
		private TextView time;
		/**
		 * Looked up in the activity layout when the task is constructed; all three task types bind
		 * their rows to this same ListView.
		 */
		private ListView listView = (ListView) findViewById(R.id.all_news_list);

		public GetTranslog(TextView money, TextView data, TextView time) {
			this.money = money;
			this.data = data;
			this.time = time;
		}
		
		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("M_ID", params[0]);
			data.put("Top", params[1]);
			data.put("strWhere", params[2]);
			data.put("start", params[3]);

			String result = Common.submitPostData(data, "utf-8", SERVICE_URL);

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> listItem = new HashMap<String, Object>();

			JSONArray array = null;
			try {
				array = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A reply that is not a JSON array clears the list here. GetTranslog1 and GetTranslog2
			// instead return early and keep the rows already shown.
			if (array == null) {
				listView.setAdapter(null);
				return;
			}
			int count = array.length();

			for (int i = 0; i < count; i++) {

				listItem = new HashMap<String, Object>();
				try {
					String addtime = array.optJSONObject(i).getString("addtime");
					// A value holding a date and a time separated by one space yields the date at
					// index 0 and the time at index 1, which become columns c2 and c3.
					String[] datetime = addtime.split(" ");
					String amount = array.optJSONObject(i).getString("amount");
					//转出为负数 转成绝对值
					float amountValue=Float.parseFloat(amount);
					float abs = Math.abs(amountValue);
					// Amounts are shown as absolute values, so outgoing records with negative
					// amounts look like incoming ones. For example, "-50" becomes "50.0", because
					// String.valueOf on a float keeps one decimal.
					amount = String.valueOf(abs);
					listItem.put("c1", amount + "元");
					listItem.put("c2", datetime[0]);
					listItem.put("c3", datetime[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The map is added even after a JSONException, so that record still takes a row
				// containing whatever keys were put before the failure.
				listItems.add(listItem);
			}
			NewAdapter adapter = new NewAdapter(Rollist.this, listItems, R.layout.rollist_item, new String[] { "c1",
					"c2", "c3" }, new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date,
					R.id.trade_list_item_time });
			listView.setAdapter(adapter);
		}
		
		/**
		 * 重写SimpleAdapter给ListView设置背景
		 */
		class NewAdapter extends SimpleAdapter {
			private int[] bg = new int[] { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
			int count;
			public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);
				count = data.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// For count 3, position 0 gets the head selector, 1 the middle selector and 2 the
				// foot selector. With count 2 only head and foot are used, and a single row gets
				// btn_update_selector.
				if (count == 1) {
					view.setBackgroundResource(R.drawable.btn_update_selector);
				} else {

					if (position == 0)
						view.setBackgroundResource(R.drawable.btn_list_head_selector);
					if (count > 2) {
						if (position > 0 && position < count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_middle_selector);
						}
					}
					if (position == count - 1) {
						view.setBackgroundResource(R.drawable.btn_list_foot_selector);
					}
				}
				return view;
			}
		}
	}
	
	// 网络请求
		public class GetTranslog1 extends AsyncTask<String, Integer, String> {
			private TextView money;
			private TextView data;
			private TextView time;
			private ListView listView = (ListView) findViewById(R.id.all_news_list);

			public GetTranslog1(TextView money, TextView data, TextView time) {
				this.money = money;
				this.data = data;
				this.time = time;
			}
			
			@Override
			protected void onPreExecute() {
			
			}

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("M_ID", params[0]);
				data.put("Top", params[1]);
				data.put("strWhere", params[2]);
				data.put("start", params[3]);

				String result = Common.submitPostData(data, "utf-8", SERVICE_URL);

				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onPostExecute(String result) {
				//停止刷新 参数为刷新成功或失败
				PullToRefreshLayout ptrl = (PullToRefreshLayout)findViewById(R.id.refresh_view);
				// Finishing happens before parsing, so the refresh indicator stops even when the
				// reply is bad. The argument is 0 whatever the reply.
				ptrl.refreshFinish(0);
				
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				Map<String, Object> listItem = new HashMap<String, Object>();

				JSONArray array = null;
				try {
					array = new JSONArray(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (array == null) {
					// An unparsable reply keeps the current list rather than clearing it.
					return;
				}
				int count = array.length();

				for (int i = 0; i < count; i++) {

					listItem = new HashMap<String, Object>();
					try {
						String addtime = array.optJSONObject(i).getString("addtime");
						String[] datetime = addtime.split(" ");
						String amount = array.optJSONObject(i).getString("amount");
						//转负数为绝对值
						float amountValue=Float.parseFloat(amount);
						float abs = Math.abs(amountValue);
						amount = String.valueOf(abs);
						listItem.put("c1", amount + "元");
						listItem.put("c2", datetime[0]);
						listItem.put("c3", datetime[1]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listItems.add(listItem);
				}
				
				NewAdapter adapter = new NewAdapter(Rollist.this, listItems, R.layout.rollist_item, new String[] { "c1",
						"c2", "c3" }, new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date,
						R.id.trade_list_item_time });
				listView.setAdapter(adapter);
			}
			
			/**
			 * 重写SimpleAdapter给ListView设置背景
			 */
			class NewAdapter extends SimpleAdapter {
				private int[] bg = new int[] { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
				int count;
				public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
						int[] to) {
					super(context, data, resource, from, to);
					count = data.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if (count == 1) {
						view.setBackgroundResource(R.drawable.btn_update_selector);
					} else {

						if (position == 0)
							view.setBackgroundResource(R.drawable.btn_list_head_selector);
						if (count > 2) {
							if (position > 0 && position < count - 1) {
								view.setBackgroundResource(R.drawable.btn_list_middle_selector);
							}
						}
						if (position == count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_foot_selector);
						}
					}
					return view;
				}
			}
		}
	
		// 网络请求 加载更多
		public class GetTranslog2 extends AsyncTask<String, Integer, String> {
			private TextView money;
			private TextView data;
			private TextView time;
			private ListView listView = (ListView) findViewById(R.id.all_news_list);

			public GetTranslog2(TextView money, TextView data, TextView time) {
				this.money = money;
				this.data = data;
				this.time = time;
			}
			
			@Override
			protected void onPreExecute() {
			
			}

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("M_ID", params[0]);
				data.put("Top", params[1]);
				data.put("strWhere", params[2]);
				data.put("start", params[3]);

				String result = Common.submitPostData(data, "utf-8", SERVICE_URL);

				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onPostExecute(String result) {
				//停止加载更多 参数为成功或失败
				PullToRefreshLayout ptrl = (PullToRefreshLayout)findViewById(R.id.refresh_view);
				// Like refreshFinish in GetTranslog1, this is called before parsing so the
				// load-more indicator always stops.
				ptrl.loadmoreFinish(0);
				
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				// Copies the rows currently bound to the ListView. SimpleAdapter.getItem returns
				// the row map, so the existing rows stay in order ahead of the new page.
				if (listView.getAdapter() != null) {
					for (int k = 0; k < listView.getAdapter().getCount(); k++) {
						listItems.add((Map<String, Object>) listView.getAdapter().getItem(k));
					}
				}
				Map<String, Object> listItem = new HashMap<String, Object>();

				JSONArray array = null;
				try {
					array = new JSONArray(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Here i is the activity's offset field, because the loop variable of the same
					// name is declared only further down. Subtracting 100 undoes the advance made
					// in onLoadMore.
					i = i - 100;
				}
				if (array == null) {
					return;
				}
				int count = array.length();

				// Inside this loop i is the array index; it hides the offset field only within the
				// loop.
				for (int i = 0; i < count; i++) {

					listItem = new HashMap<String, Object>();
					try {
						String addtime = array.optJSONObject(i).getString("addtime");
						String[] datetime = addtime.split(" ");
						String amount = array.optJSONObject(i).getString("amount");
						//转负数为绝对值
						float amountValue=Float.parseFloat(amount);
						float abs = Math.abs(amountValue);
						amount = String.valueOf(abs);
						listItem.put("c1", amount + "元");
						listItem.put("c2", datetime[0]);
						listItem.put("c3", datetime[1]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listItems.add(listItem);
				}
				// A new adapter is built over the combined list, so the head, middle and foot
				// backgrounds are worked out again for the new total count.
				NewAdapter adapter = new NewAdapter(Rollist.this, listItems, R.layout.rollist_item, new String[] { "c1",
						"c2", "c3" }, new int[] { R.id.trade_list_item_money, R.id.trade_list_item_date,
						R.id.trade_list_item_time });
				listView.setAdapter(adapter);
			}
			
			/**
			 * 重写SimpleAdapter给ListView设置背景
			 */
			class NewAdapter extends SimpleAdapter {
				private int[] bg = new int[] { R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector };
				int count;
				public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
						int[] to) {
					super(context, data, resource, from, to);
					count = data.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					if (count == 1) {
						view.setBackgroundResource(R.drawable.btn_update_selector);
					} else {

						if (position == 0)
							view.setBackgroundResource(R.drawable.btn_list_head_selector);
						if (count > 2) {
							if (position > 0 && position < count - 1) {
								view.setBackgroundResource(R.drawable.btn_list_middle_selector);
							}
						}
						if (position == count - 1) {
							view.setBackgroundResource(R.drawable.btn_list_foot_selector);
						}
					}
					return view;
				}
			}
		}
}
