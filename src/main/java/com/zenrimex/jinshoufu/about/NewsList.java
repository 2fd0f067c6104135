/*
 * Lists news messages. On creation it starts a background request to the message service for up to
 * ten entries with an empty filter, and shows a progress dialog until the reply arrives. The JSON
 * reply becomes one row per message with title and time, styled by position. Each row keeps its
 * message id, so a tap can open NewsShow with that id as the MessageID extra. The header buttons
 * return home or close the screen.
 */
package com.zenrimex.jinshoufu.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenrimex.jinshoufu.Common;
import com.zenrimex.jinshoufu.MainActivity;
import com.zenrimex.jinshoufu.MyProgressDialog;
import com.zenrimex.jinshoufu.R;
import com.zenrimex.jinshoufu.SysApplication;
import com.zenrimex.jinshoufu.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList extends Activity {
	// 请求后台服务器URL
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/getMessage";
	// 进度条对话框
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_list);
		initView();
	}

	/**
	 * View初始化
	 */
	private void initView()
	{
		TextView tvTitle = (TextView)findViewById(R.id.home_head_title);
		tvTitle.setText(getString(R.string.title_activity_news_list));
		Button btnHistory = (Button)findViewById(R.id.home_head_home);
		btnHistory.setOnClickListener(new btnHistoryClickListener());
		Button btnBack = (Button)findViewById(R.id.home_head_back);
		btnBack.setOnClickListener(new btnBackClickListener());

		ListView lvList = (ListView)findViewById(R.id.all_news_list);
		// These two strings are passed to execute and read in doInBackground as params[0] and
		// params[1], so their order matters.
		String num = "10";
		String _strWhere = "";
		ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(lvList);
		asyncTask.execute(num,_strWhere);
	}
	public void startProgressDialog(){
		// The dialog is created lazily and reused if still present. stopProgressDialog clears the
		// field, so the next call builds a new one.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private class btnHistoryClickListener implements OnClickListener
	{
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(NewsList.this, MainActivity.class);
		NewsList.this.startActivity(intent);
		NewsList.this.finish();
	}		
	}
	
	private class btnBackClickListener implements OnClickListener
	{
	@Override
	public void onClick(View v) {
		NewsList.this.finish();
	}		
	}	

	// 异步处理数据
	public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {
		private ListView listView;

		public ProgressBarAsyncTask(ListView lvList) {
			listView =lvList;
		}
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground, so the dialog appears
			// before the request starts.
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param = new HashMap<String,String>();
			param.put("num", params[0]);
			param.put("_strWhere", params[1]);
			String strReturn = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return strReturn;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed first, so it closes even when the reply cannot be parsed.
			stopProgressDialog();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, jsonArray stays null and the length falls back to 0, which
			// produces an empty list.
			int length = jsonArray == null ? 0 : jsonArray.length();

			for(int i = 0;i < length ;i++){
				item =new HashMap<String, Object>();
				try {
					item.put("c1", jsonArray.optJSONObject(i).getString("M_Title"));
					item.put("c2", jsonArray.optJSONObject(i).getString("M_time"));
					// c3 holds the message id. It is not bound to any view, but it stays in the
					// row map for the click listener.
					item.put("c3", jsonArray.optJSONObject(i).getString("M_ID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				items.add(item);
			}

			// Only c1 (the title) and c2 (the time) are displayed, in the state and time views of
			// newslist_item.
			NewAdapter adapter = new NewAdapter(NewsList.this,
					items,
					R.layout.newslist_item,
					new String[]{"c1", "c2"},
					new int[]{R.id.trade_list_item_state, R.id.trade_list_item_time});

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(clickListener);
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

				// A lone row gets bg[0]. Otherwise the first row gets the head drawable, middle
				// rows get bg[1] when there are more than two, and the last row gets the foot
				// drawable. Example: with 4 rows, positions 1 and 2 use bg[1].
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

		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){

				// getItemAtPosition returns the row map built in onPostExecute, so the cast holds.
				// The id is forwarded as the MessageID extra that NewsShow reads.
				String MessageID = (String) ((Map<String, Object>)parent.getItemAtPosition(position)).get("c3");
				Intent intent = new Intent(NewsList.this, NewsShow.class);
				intent.putExtra("MessageID", MessageID);
				NewsList.this.startActivity(intent);
			}

		};
	}
}
