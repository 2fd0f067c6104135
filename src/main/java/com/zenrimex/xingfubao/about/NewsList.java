/*
 * Lists messages fetched from the getMessage service and opens a detail screen for the one tapped.
 * initView starts ProgressBarAsyncTask with a count of 10 and an empty filter. The task shows a
 * progress dialog and posts the request off the main thread. It then dismisses the dialog, builds
 * one map per JSON object and binds titles and times to the list. Each map also carries the
 * message id, which the item click listener passes to NewsShow as the MessageID extra.
 */
package com.zenrimex.xingfubao.about;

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

import com.zenrimex.xingfubao.Common;
import com.zenrimex.xingfubao.MainActivity;
import com.zenrimex.xingfubao.MyProgressDialog;
import com.zenrimex.xingfubao.R;
import com.zenrimex.xingfubao.SysApplication;
import com.zenrimex.xingfubao.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList extends Activity {

	private MyProgressDialog progressDialog = null;
	/**
	 * NewsShow uses this same endpoint and narrows it to one message through the _strWhere filter.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getMessage";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_list);
		initView();	
	}

	private void initView() {
		TextView tvTitle = (TextView) this.findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_news_list));

		Button btnHistory = (Button) this.findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());

		Button btnBack = (Button) this.findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());
		
		ListView lvList = (ListView) this.findViewById(R.id.all_news_list);

		// 传入参数
		String num = "10";
		// The filter is empty here, while NewsShow sends a condition on M_ID through the same
		// parameter.
		String strWhere = "";

		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(lvList);

		asyncTask.execute(new String[] { num,strWhere });
	}	

	/**
	 * Creates the dialog lazily and reuses it while it exists. stopProgressDialog sets it to null,
	 * so each load after a stop builds a new dialog.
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

	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {	
		private ListView listView;
		

		public ProgressBarAsyncTask(ListView lvList) {
			listView = lvList;

		}

		/**
		 * Runs on the main thread before doInBackground, so the dialog is visible for the whole
		 * request.
		 */
		@Override
		protected void onPreExecute() {
			//when start init dailog
			startProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected String doInBackground(String... params) {

			// 准备POST数据
			Map<String, String> param = new HashMap<String, String>();
			param.put("num", params[0]);
			param.put("_strWhere", params[1]);
			return Common.submitPostData(param, "utf-8",
					SERVICE_URL);
		}

		/**
		 * The dialog is dismissed first, so it closes even when the response is empty or fails to
		 * parse.
		 */
		@Override
		protected void onPostExecute(String result) {
			//when finish dailog destory
			stopProgressDialog();

			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();

			// 将字符串转换为JSON数组
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Null or invalid JSON gives count 0, so the list gets an empty adapter and there is
			// no row to click.
			int count = jsonArray == null ? 0 : jsonArray.length();
			for (int n123 = 0; n123 < count; n123++) {
				item = new HashMap<String, Object>();
				try {
					item.put("c1", jsonArray.optJSONObject(n123).getString(
							"M_Title"));
					item.put("c2", jsonArray.optJSONObject(n123).getString(
							"M_time"));
					// c3 holds M_ID and is not bound to any view. It stays in the row map so the
					// click listener can read it.
					item.put("c3", jsonArray.optJSONObject(n123).getString(
							"M_ID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);

				
			}

			// 实例化自定义适配器对象
			NewAdapter adapter = new NewAdapter(NewsList.this, items,
					R.layout.newslist_item, new String[] { "c1", "c2" },
					new int[] { R.id.trade_list_item_state, R.id.trade_list_item_time });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener( clickListener );
		}

		/**
		 * The row count is fixed when the adapter is built. With 4 rows, position 0 gets the head
		 * drawable, 1 and 2 the middle one and 3 the foot, while a single row gets bg[0].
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

		/**
		 * Created with each task instance and attached in onPostExecute after the adapter, so
		 * clicks only work once data has loaded.
		 */
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 打开所选消息的详情页
				String MessageID=(String)((Map<String,Object>)parent.getItemAtPosition((int)position)).get("c3");
				Intent intent = new Intent(NewsList.this, NewsShow.class);
				intent.putExtra("MessageID", MessageID);
				NewsList.this.startActivity(intent);			
			}
		};
	}

	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsList.this, MainActivity.class);
			NewsList.this.startActivity(intent);
			NewsList.this.finish();
		}
	}
	
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsList.this.finish();
		}
	}

}
