/*
 * Shows the logged-in member's interest records as a list of amount and date rows, fetched page by
 * page by POSTing to a web service. onCreate reads M_ID from the "login" preferences and runs
 * Earn1 for the first 30 rows. Pull-to-refresh runs Earn2, which replaces the list and resets the
 * offset. Load-more runs Earn3 with the current offset and appends up to 100 rows. All three tasks
 * send the same four parameters and parse the JSON reply the same way, and each has an adapter
 * that gives rows head, middle or foot backgrounds. The offset field i is shared by the UI
 * callbacks and Earn3.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenrimex.wulianzhifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Earn extends Activity {
    /**
     * Built once from config.domain; all three tasks post to this same endpoint.
     */
    static final String SERVICE_URL = "http://"+ config.domain+"/mclient/services.asmx/getInterestlog";
    private ListView listView;
    /**
     * Row offset for the next load-more. It starts at 30 because the first page asks for 30 rows,
     * and after one load-more it is 130.
     */
    private int i = 30;
    private String string;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earn);
        listView = (ListView) findViewById(R.id.all_news_list);
        // The back button just closes this screen.
        findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        // The home button opens MainActivity and then finishes this activity, so it is not left
        // under the new screen.
        findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Earn.this, MainActivity.class));
                Earn.this.finish();
            }

        });
        final SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Falls back to an empty string when no login was stored, and that empty id is still sent.
        final String M_ID = sharedPreferences.getString("M_ID", "");
        Earn1 earn1 = new Earn1(string);
        // The parameters are positional (M_ID, Top, strWhere, start), and doInBackground reads
        // them by index in this order. Here that means 30 rows from offset 0.
        earn1.execute(new String[]{M_ID, "30", "", "0"});
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh asks for the same first page as onCreate.
                Earn2 earn2 = new Earn2(string);
                earn2.execute(new String[]{M_ID, "30", "", "0"});
                // Resetting to 30 makes the next load-more continue right after the refreshed
                // first page instead of after older pages.
                i = 30;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The current offset is read before it is advanced, so the first load-more asks
                // for start=30 and leaves i at 130.
                String start = String.valueOf(i);
                Earn3 earn3 = new Earn3(string);
                earn3.execute(new String[]{M_ID, "100", "", start});
                // The offset moves forward as soon as the request starts, not when it returns.
                // Earn3 undoes this step if the reply cannot be parsed.
                i += 100;
            }
        });
    }


    /**
     * Appends each newly fetched page to the rows already shown.
     */
    public class Earn3 extends AsyncTask<String, Integer, String> {
        private String string;

        public Earn3(String string) {
            this.string = string;
        }

        @Override
        protected String doInBackground(String... params) {
            // The keys are the request field names the service reads, and the values come from
            // params in the order set by the caller.
            Map<String, String> post = new HashMap<String, String>();
            post.put("M_ID", params[0]);
            post.put("Top", params[1]);
            post.put("strWhere", params[2]);
            post.put("start", params[3]);
            // This runs on the background thread. The reply body goes unchanged to onPostExecute
            // on the UI thread.
            String entity = Common.submitPostData(post, "utf-8", SERVICE_URL);
            return entity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            // Ends the load-more indicator before parsing, so it stops even when the reply yields
            // no rows.
            refreshLayout.loadmoreFinish(0);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            // Copies the maps already held by the current adapter, so the new adapter gets old
            // rows followed by new ones. Without this, load-more would replace the list.
            if (listView.getAdapter() != null) {
                for (int k = 0; k < listView.getAdapter().getCount(); k++) {
                    items.add((Map<String, Object>) listView.getAdapter().getItem(k));
                }
            }
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // Takes back the 100 added in onLoadMore. For example, after a request with start
                // 30 left i at 130, this sets i back to 30, so the next pull asks for the same
                // page again.
                i = i - 100;
            }
            // A reply that did not parse counts as zero rows, so only the existing rows are
            // rebound.
            int l = jsonArray == null ? 0 : jsonArray.length();
            // This loop index hides the field i, so the offset is not touched here.
            for (int i = 0; i < l; i++) {
                item = new HashMap<String, Object>();
                try {
                    // Only the text before the first space of addtime is kept, as the date column.
                    String string = jsonArray.optJSONObject(i).getString("addtime");
                    String[] sourceStrArray = string.split(" ");
                    // Shows the interest value with the yuan character appended.
                    item.put("c1", jsonArray.optJSONObject(i).getString("interest") + "元");
                    item.put("c2", sourceStrArray[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
            }

            // Binds c1 to the interest view and c2 to the date view of each earn_item row.
            NewAdapter listAdapter = new NewAdapter(Earn.this, items, R.layout.earn_item, new String[]{"c1", "c2"},
                    new int[]{R.id.interest, R.id.trade_list_item_date});


            listView.setAdapter(listAdapter);


        }

        class NewAdapter extends SimpleAdapter {

            private int[] bg = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            /**
             * The row count is fixed when the adapter is built, which is fine because every task
             * builds a new adapter for each reply.
             */
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            /*
              position  第几个
              convertView  已加载项的View
              parent  最上层对象
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // SimpleAdapter first fills the c1 and c2 text, then only the background is
                // adjusted.
                View view = super.getView(position, convertView, parent);


                // Every position gets a background, so recycled views never keep an old one. With
                // one row it gets the single-item drawable. With count 2 it gets head then foot.
                // With count 3 it gets head, middle, foot.
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2 && (position > 0 && position < (count - 1)))
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    if (position == (count - 1))
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
                return view;
            }
        }
    }


    /**
     * Handles pull-to-refresh by building a new list from the reply alone, without keeping the
     * earlier rows.
     */
    public class Earn2 extends AsyncTask<String, Integer, String> {
        private String string;

        public Earn2(String string) {
            this.string = string;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> post = new HashMap<String, String>();
            post.put("M_ID", params[0]);
            post.put("Top", params[1]);
            post.put("strWhere", params[2]);
            post.put("start", params[3]);
            String entity = Common.submitPostData(post, "utf-8", SERVICE_URL);
            return entity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
            // Stops the refresh indicator before parsing, so a failed reply still ends the
            // gesture.
            refreshLayout.refreshFinish(0);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                // If parsing fails, the loop adds nothing and the list below is replaced with an
                // empty one.
                e.printStackTrace();
            }
            int l = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < l; i++) {
                item = new HashMap<String, Object>();
                try {
                    // As in Earn3, only the part of addtime before the first space is kept.
                    String string =jsonArray.optJSONObject(i).getString("addtime");
                    String[] sourceStrArray = string.split(" ");
                    item.put("c1", jsonArray.optJSONObject(i).getString("interest")+ "元");
                    item.put("c2", sourceStrArray[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
            }

                // The new adapter replaces the old one, which drops any pages that load-more had
                // appended.
                NewAdapter listAdapter = new NewAdapter(Earn.this, items, R.layout.earn_item, new String[]{"c1", "c2"},
                        new int[]{R.id.interest, R.id.trade_list_item_date});


                listView.setAdapter(listAdapter);


        }


        /**
         * Has the same head, middle and foot background rule as the adapter in Earn3.
         */
        class NewAdapter extends SimpleAdapter {

            private int[] bg = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            /*
              position  第几个
              convertView  已加载项的View
              parent  最上层对象
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);


                // With two rows the middle branch never applies, so the rows are just head and
                // foot.
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2 && (position > 0 && position < (count - 1)))
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    if (position == (count - 1))
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
                return view;
            }
        }
    }

    /**
     * Runs once from onCreate for the first 30 rows. It does not touch the refresh layout because
     * no pull gesture is running then.
     */
    public class Earn1 extends AsyncTask<String, Integer, String> {
        private String string;

        public Earn1(String string) {
            this.string = string;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> post = new HashMap<String, String>();
            post.put("M_ID", params[0]);
            post.put("Top", params[1]);
            post.put("strWhere", params[2]);
            post.put("start", params[3]);
            String entity = Common.submitPostData(post, "utf-8", SERVICE_URL);
            return entity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Starts from an empty list, since no adapter has been set yet on first load.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> item = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On a parse failure this is zero, so the list is set with no rows.
            int l = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < l; i++) {
                item = new HashMap<String, Object>();
                try {
                    // The date column is again the text of addtime before its first space.
                    String string0 = jsonArray.optJSONObject(i).getString("addtime");
                    String[] sourceStrArray = string0.split(" ");
                    item.put("c1", jsonArray.optJSONObject(i).getString("interest")+ "元");
                    item.put("c2", sourceStrArray[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.add(item);
            }

                // Uses the same c1 and c2 mapping to the interest and date views as the other two
                // tasks.
                NewAdapter listAdapter = new NewAdapter(Earn.this, items, R.layout.earn_item, new String[]{"c1", "c2"},
                        new int[]{R.id.interest, R.id.trade_list_item_date});


                listView.setAdapter(listAdapter);


        }


        /**
         * Has the same background rule as the other two adapters, based on the row count at
         * construction.
         */
        class NewAdapter extends SimpleAdapter {

            private int[] bg = {R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
                super(context, data, resource, from, to);
                count = data.size();
            }

            /*
              position  第几个
              convertView  已加载项的View
              parent  最上层对象
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);


                // A single row gets the single-item drawable. Otherwise the first row is the head,
                // the last is the foot, and rows between are middle.
                if (count == 1) {
                    view.setBackgroundResource(R.drawable.btn_update_selector);
                } else {
                    if (position == 0)
                        view.setBackgroundResource(R.drawable.btn_list_head_selector);
                    if (count > 2 && (position > 0 && position < (count - 1)))
                        view.setBackgroundResource(R.drawable.btn_list_middle_selector);
                    if (position == (count - 1))
                        view.setBackgroundResource(R.drawable.btn_list_foot_selector);
                }
                return view;
            }
        }
    }
}
