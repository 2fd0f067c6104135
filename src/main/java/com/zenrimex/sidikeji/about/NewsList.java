/*
 * Lists messages from the getMessage service and opens one in NewsShow when tapped. initView wires
 * the header buttons and starts a ProgressBarAsyncTask that asks for 10 messages with an empty
 * where-clause. The task shows a loading dialog before the request and posts in the background.
 * Back on the UI thread, it dismisses the dialog, turns the JSON array into row maps, and installs
 * an adapter and an item click listener on the list. The click listener reads each row's hidden
 * message ID and passes it to NewsShow as the MessageID extra.
 */
package com.zenrimex.sidikeji.about;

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

import com.zenrimex.sidikeji.Common;
import com.zenrimex.sidikeji.MainActivity;
import com.zenrimex.sidikeji.MyProgressDialog;
import com.zenrimex.sidikeji.R;
import com.zenrimex.sidikeji.SysApplication;
import com.zenrimex.sidikeji.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList extends Activity {


    /**
     * Same endpoint NewsShow uses; here it is asked for a list, there for one message through an
     * M_ID where-clause.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getMessage";


    private MyProgressDialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_list);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.home_head_title);
        tvTitle.setText(getString(R.string.title_activity_news_list));
        Button btnHistory = (Button) findViewById(R.id.home_head_home);
        btnHistory.setOnClickListener(new btnHistoryClickListener());
        Button btnBack = (Button) findViewById(R.id.home_head_back);
        btnBack.setOnClickListener(new btnBackClickListener());
        ListView lvList = (ListView) findViewById(R.id.all_news_list);
        // Both values are sent as strings; the where-clause is empty here, while NewsShow sends an
        // M_ID condition.
        String num = "10";
        String _strWhere = "";
        ProgressBarAsyncTask asynctask = new ProgressBarAsyncTask(lvList);
        asynctask.execute(num, _strWhere);
    }

    /**
     * 弹出加载提示*
     */
    public void startProgressDialog() {
        // The dialog is created lazily and reused while it exists; stopProgressDialog clears the
        // field, so the next start builds a fresh dialog.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");

        }
        progressDialog.show();
    }

    /**
     * 取消加载提示*
     */
    private void stopProgressDialog() {
        // The null check lets this run even if no dialog was shown, and nulling the field
        // afterwards forces a new dialog on the next start.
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

        @Override
        protected String doInBackground(String... value) {
            // Argument 0 is the row count and argument 1 the where-clause, matching the execute
            // call in initView.
            Map<String, String> param = new HashMap<String, String>();
            param.put("num", value[0]);
            param.put("_strWhere", value[1]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String _result) {

            // The dialog is dismissed first, so it closes even when the response fails to parse
            // and the method returns early.
            stopProgressDialog();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(_result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                return;
            }
            int ptest = jsonArray.length();
            String S1;
            for (int i = 0; i < ptest; i++) {
                map = new HashMap<String, Object>();
                // A row missing a key keeps only the keys read before it; for example, without
                // M_time it has only c1, and tapping it passes a null MessageID.
                try {
                    S1 = jsonArray.optJSONObject(i).getString("M_Title");
                    map.put("c1", S1);
                    S1 = jsonArray.optJSONObject(i).getString("M_time");
                    map.put("c2", S1);
                    // c3 is not bound to any view but stays in the row map for the click listener.
                    S1 = jsonArray.optJSONObject(i).getString("M_ID");
                    map.put("c3", S1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(map);
            }

            // Only c1 and c2 are shown: the title goes to trade_list_item_state and the time to
            // trade_list_item_time.
            NewAdapter adapter = new NewAdapter(NewsList.this, list,
                    R.layout.newslist_item, new String[]{"c1", "c2"},
                    new int[]{R.id.trade_list_item_state, R.id.trade_list_item_time});
            listView.setAdapter(adapter);
            // The listener is attached only after data arrives; if parsing failed, the list gets
            // neither an adapter nor a listener.
            listView.setOnItemClickListener(clickListener);

        }

        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter returns the element of its data list, so the cast recovers the map
                // built in onPostExecute.
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                String MessageID = (String) item.get("c3");
                Intent intent = new Intent(NewsList.this, NewsShow.class);
                intent.putExtra("MessageID", MessageID);
                startActivity(intent);
            }
        };

        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{R.drawable.btn_update_selector,
                    R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // With one row the update selector is used; with 4 rows, position 0 is head,
                // positions 1 and 2 are middle and position 3 is foot.
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2) {
                        if (position > 0 && position < count - 1)
                            view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    }
                    if (position == count - 1)
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
                return view;
            }
        }
    }


    /**
     * 回到主页*
     */
    private class btnHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewsList.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    ;

    /**
     * 回退*
     */
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NewsList.this.finish();
        }

    }

}
