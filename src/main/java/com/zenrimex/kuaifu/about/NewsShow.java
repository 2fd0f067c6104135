/*
 * Shows one system message in full. initView reads the MessageID extra set by NewsList and parses
 * it as a long. If that works, it starts ProgressBarAsyncTask with a count of 1 and a filter
 * clause on that ID. The task shows the progress dialog and posts to the same getMessage service
 * as the list. It then closes the dialog and fills the title, time and content views from the
 * first object of the JSON array reply.
 */
package com.zenrimex.kuaifu.about;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.kuaifu.Common;
import com.zenrimex.kuaifu.MainActivity;
import com.zenrimex.kuaifu.MyProgressDialog;
import com.zenrimex.kuaifu.R;
import com.zenrimex.kuaifu.SysApplication;
import com.zenrimex.kuaifu.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsShow extends Activity{
    	//获取消息ＩＤ，进行解析
		String MessageID;
		//获取系统信息列表数据，调用WebService
		static final String SERVICE_URL=("http://"+config.domain+"/mclient/services.asmx/getMessage");
		//定义界面中网络查询进度对话框
		private MyProgressDialog progressDialog = null;
		
		/**
		 * Title and time of the loaded message, shown by onPostExecute; they are overwritten only
		 * when a first reply object exists.
		 */
		String  M_Title,M_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_show);
		initView();
		
		
	}
	// 返回主界面
	private class btnHistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsShow.this, MainActivity.class);
			NewsShow.this.startActivity(intent);
			NewsShow.this.finish();
		}
	}
	// 返回上层
	private class btnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NewsShow.this.finish();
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
			
			Intent intent = getIntent();
			MessageID = intent.getStringExtra("MessageID");
			TextView tvNewsTitle = (TextView)findViewById(R.id.news_txt_title);
			TextView tvNewsTime = (TextView)findViewById(R.id.news_txt_time);
			TextView tvNewsContent = (TextView)findViewById(R.id.news_txt_content);
			
           //提交http请求，返回系统信息内容
			String num = "1";
			long messageId;
			try {
				// Surrounding spaces are trimmed first, e.g. " 42 " parses to 42. A missing extra
				// reaches parseLong as null and throws NumberFormatException like any non-numeric
				// text. Either way initView ends here with no request and no dialog.
				messageId = Long.parseLong(MessageID == null ? null : MessageID.trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			// Built from the parsed long, so the clause only ever carries a number, e.g. ID 42
			// gives " and M_ID=42".
			String _strWhere =" and M_ID="+messageId;
			 ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(tvNewsTitle,tvNewsTime,tvNewsContent);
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
				progressDialog  = null;
			}
		}
		//启动异步线程，获取系统信息内容
		  public class ProgressBarAsyncTask extends AsyncTask<String,Void,String>
		  {
		        /**
		         * Views passed in from initView; the task writes to them only in onPostExecute, on
		         * the UI thread.
		         */
		        private TextView tvNewsTitle;
		        private TextView tvNewsTime;
		        private TextView tvNewsContent;
		       
		        public ProgressBarAsyncTask(TextView tvNewsTitle,TextView tvNewsTime,TextView tvNewsContent)
		        {
		        	this.tvNewsTitle = tvNewsTitle;
		        	this.tvNewsTime = tvNewsTime;
		        	this.tvNewsContent = tvNewsContent;
		        }
		        
		        @Override
		        protected String doInBackground(String... arg0) 
		        {
		        	Map<String, String> param = new HashMap<String, String>();
		            param.put("num",arg0[0]);
		            param.put("_strWhere",arg0[1]);
		            String result = Common.submitPostData(param,"utf-8",
		                    SERVICE_URL);
		        	return result;
		        }
				@Override
				protected void onPostExecute(String result)
				{
					stopProgressDialog();
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String M_Content = null;
					// 返回内容无法解析或为空时不填充
					if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
					 try {
						// getString throws on the first missing key, so a missing M_time leaves
						// the title updated, M_time at its earlier value and M_Content null.
						M_Title = jsonArray.optJSONObject(0).getString("M_Title").toString();
						M_time = jsonArray.optJSONObject(0).getString("M_time").toString();
						M_Content = jsonArray.optJSONObject(0).getString("M_content").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					 
					 tvNewsTitle.setText(M_Title);
					 tvNewsTime.setText(M_time);
					 tvNewsContent.setText(M_Content);
					  }
				//启动进度条弹出
				@Override
				protected void onPreExecute(){
					startProgressDialog();
				}
				//执行中
				@Override
				protected void onProgressUpdate(Void... values) {
					
				}
	
		    }
		    }
