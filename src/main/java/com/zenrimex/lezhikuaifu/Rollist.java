/*
 * Shows the member's wealth-account transfer history in a list, and a spinner switches between
 * transfers in and transfers out. Each spinner selection loads the first 30 records and installs
 * pull-to-refresh and load-more handlers that reload those 30 or append the next 100. The three
 * AsyncTask classes send the same POST to getTranslog with M_ID, Top, strWhere and start; they
 * differ only in how they use the reply: GetTranslog replaces the list, GetTranslog1 replaces it
 * and ends the refresh animation, and GetTranslog2 appends to the current rows and ends load-more.
 * The field i, shared by the handlers and GetTranslog2, holds the offset for the next load-more.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.lezhikuaifu.PullToRefreshAndLoad.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Rollist extends Activity {
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getTranslog";

    private Spinner mySpinner;
    private ArrayAdapter<String> adapter;
    /**
     * The spinner entries are "transfer in" at position 0 and "transfer out" at position 1;
     * onItemSelected relies on this order.
     */
    private List<String> list = new ArrayList<String>();

    /**
     * Offset for the next load-more. It starts at 30 because the first page holds 30 rows. Each
     * load-more asks for 100 rows from i and then adds 100, so successive requests start at 30,
     * 130, 230. Selection and refresh reset it to 30, and GetTranslog2 takes 100 back off when a
     * reply cannot be parsed, so the same page is requested again.
     */
    private int i = 30;
    private String back;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rollist);

        SharedPreferences sharedPreferencesLogin = getSharedPreferences("login", MODE_PRIVATE);
        // Declared final so the anonymous listeners below can capture it; it is read once, so
        // these listeners keep this id even if the login preferences change later.
        final String m_id = sharedPreferencesLogin.getString("M_ID", "");

        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list.add("转入");
        list.add("转出");

        mySpinner= (Spinner) findViewById(R.id.spiner_roll);

        // Framework layouts style both the closed spinner and its drop-down rows.
        adapter = new ArrayAdapter<String>(this, android.R.layout.browser_link_context_header, list);

        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);

        mySpinner.setAdapter(adapter);

        // These three views are looked up in the activity layout and passed to every task, which
        // stores them.
        final TextView money = (TextView) findViewById(R.id.trade_list_item_money);
        final TextView data = (TextView) findViewById(R.id.trade_list_item_date);
        final TextView time = (TextView) findViewById(R.id.trade_list_item_time);

        // A Spinner reports its initial selection through this callback too, which is what
        // triggers the first load when the screen opens.
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                //0是转入，1是转出
                i = 30;
                // Position 0 filters on types '0' or '3', and any other position on type '1'. The
                // filter text goes to the server as strWhere, and the same text is repeated in
                // this branch's refresh and load-more calls.
                if (arg2 == 0) {
                    GetTranslog asyncTask = new GetTranslog(money,data,time);
                    asyncTask.execute(m_id,"30","and (type='0' or type = '3')","0");
                    final PullToRefreshLayout pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                    // Setting the listener replaces the one installed by an earlier selection, so
                    // refresh and load-more always use the filter of the current selection.
                    pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                            GetTranslog1 asyncTask1 = new GetTranslog1(money,data,time);
                            asyncTask1.execute(m_id,"30","and (type='0' or type = '3')","0");

                            i = 30;
                        }

                        @Override
                        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                            // The start offset is taken before i is increased, so the first
                            // load-more asks for rows from 30.
                            String start = String.valueOf(i);

                            GetTranslog2 asyncTask2 = new GetTranslog2(money,data,time);
                            asyncTask2.execute(m_id,"100","and (type='0' or type = '3')",start);

                            // The offset advances as soon as the request is sent, not when it
                            // answers; a failed parse in GetTranslog2 undoes this step.
                            i += 100;
                        }
                    });
                }else {
                    GetTranslog asyncTask = new GetTranslog(money,data,time);
                    asyncTask.execute(m_id,"30","and type='1'","0");
                    final PullToRefreshLayout pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
                    pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                            GetTranslog1 asyncTask1 = new GetTranslog1(money,data,time);
                            asyncTask1.execute(m_id,"30","and type='1'","0");

                            i = 30;

                        }

                        @Override
                        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                            String start = String.valueOf(i);

                            GetTranslog2 asyncTask2 = new GetTranslog2(money,data,time);
                            asyncTask2.execute(m_id,"100","and type='1'",start);

                            i += 100;
                        }
                    });
                }


                // The spinner is made visible again after every selection, and also when nothing
                // is selected.
                arg0.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                arg0.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Appends the next page to the rows already shown. listView is looked up when the task is
     * constructed, so the task must be created on the UI thread after setContentView.
     */
    public class GetTranslog2 extends AsyncTask<String, Integer, String> {
        private ListView listView = (ListView) Rollist.this.findViewById(R.id.all_news_list);
        private TextView money;
        private TextView data;
        private TextView time;

        public GetTranslog2(TextView money,TextView data,TextView time){
            this.money = money;
            this.data = data;
            this.time = time;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("Top", params[1]);
            param.put("strWhere", params[2]);
            param.put("start", params[3]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Load-more is ended before the reply is parsed, so the footer is released even when
            // the reply is unusable and the method returns early.
            PullToRefreshLayout pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            pullToRefreshLayout.loadmoreFinish(0);

            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            // Rows are copied from the current adapter. Each one is cast back to a Map, which
            // holds because every adapter set on this list is a SimpleAdapter built from such
            // maps.
            ListAdapter oldAdapter = listView.getAdapter();
            if (oldAdapter != null) {
                for (int j = 0; j < oldAdapter.getCount(); j++) {
                    items.add((Map<String, Object>) oldAdapter.getItem(j));
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);

            } catch (JSONException e) {
                e.printStackTrace();
                // Here i is the activity's paging offset, because the loop variable of the same
                // name is declared further down. Taking 100 back lets the next load-more ask for
                // the same page again.
                i = i - 100;
            }
            // When the reply cannot be parsed, the list is left exactly as it was.
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();
            // This loop variable shadows the offset field, so nothing inside the loop changes the
            // paging offset.
            for (int i = 0; i < count; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                try {
                    // addtime is split on a space into a date part (c2) and a time part (c3). The
                    // amount is shown as an absolute value with 元 appended, so "-25.5" becomes
                    // "25.5元"; the direction is already given by the spinner.
                    String s = jsonArray.optJSONObject(i).getString("addtime");

                    String[] datetime = s.split(" ");

                    String amount = jsonArray.optJSONObject(i).getString("amount");
                    float i1 = Float.parseFloat(amount);
                    float v = Math.abs(i1);
                    amount = String.valueOf(v);
                    item.put("c1", amount+"元");
                    item.put("c2", datetime[0]);
                    item.put("c3", datetime[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items.add(item);
            }
            // A new adapter holds the old rows followed by the new ones, so the list grows without
            // losing what was already loaded.
            NewAdapter adapter = new NewAdapter(Rollist.this, items, R.layout.rollist_item,
                    new String[]{"c1", "c2", "c3"},
                    new int[]{R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_time});

            listView.setAdapter(adapter);
        }


        /**
         * Chooses each row's background from its position. A single row gets bg[0]. Otherwise the
         * first row gets the head style, the last row the foot style, and any row between them the
         * middle style. For example, with 3 rows: 0 head, 1 middle, 2 foot; with 2 rows: head and
         * foot, with no middle.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                // The row count is fixed when the adapter is built; every task builds a new
                // adapter instead of changing an existing one, so the count stays correct.
                this.count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //判断自定义的背景
                if (count == 1) {
                    view.setBackgroundResource(bg[0]);
                } else {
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
    }

    /**
     * Pull-to-refresh version: it sends the same request as GetTranslog but ends the refresh
     * animation, and on an unparsable reply it keeps the current list instead of clearing it.
     */
    public class GetTranslog1 extends AsyncTask<String, Integer, String> {
        private ListView listView = (ListView) Rollist.this.findViewById(R.id.all_news_list);
        private TextView money;
        private TextView data;
        private TextView time;

        public GetTranslog1(TextView money,TextView data,TextView time){
            this.money = money;
            this.data = data;
            this.time = time;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("Top", params[1]);
            param.put("strWhere", params[2]);
            param.put("start", params[3]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            PullToRefreshLayout pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
            // Refresh is ended before parsing, so the indicator is released even on an early
            // return.
            pullToRefreshLayout.refreshFinish(0);

            // The list starts empty here, so a successful reply replaces the rows instead of
            // appending to them.
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                return;
            }
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                try {
                    String s = jsonArray.optJSONObject(i).getString("addtime");

                    String[] datetime = s.split(" ");

                    String amount = jsonArray.optJSONObject(i).getString("amount");
                    float i1 = Float.parseFloat(amount);
                    float v = Math.abs(i1);
                    amount = String.valueOf(v);
                    item.put("c1", amount+"元");
                    item.put("c2", datetime[0]);
                    item.put("c3", datetime[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items.add(item);
            }
            NewAdapter adapter = new NewAdapter(Rollist.this, items, R.layout.rollist_item,
                    new String[]{"c1", "c2", "c3"},
                    new int[]{R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_time});

            listView.setAdapter(adapter);
        }


        /**
         * Same background rules as the adapter in GetTranslog2: the single-row style, or head,
         * middle and foot by position.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                this.count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //判断自定义的背景
                if (count == 1) {
                    view.setBackgroundResource(bg[0]);
                } else {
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
    }



    /**
     * Loads the first page for a spinner selection and replaces whatever the list showed before.
     */
    public class GetTranslog extends AsyncTask<String, Integer, String> {
        private ListView listView = (ListView) Rollist.this.findViewById(R.id.all_news_list);
        private TextView money;
        private TextView data;
        private TextView time;

        public GetTranslog(TextView money,TextView data,TextView time){
            this.money = money;
            this.data = data;
            this.time = time;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", params[0]);
            param.put("Top", params[1]);
            param.put("strWhere", params[2]);
            param.put("start", params[3]);
            String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray == null) {
                // Clearing the adapter on an unparsable reply keeps rows of the previous direction
                // from staying visible after the spinner changes.
                listView.setAdapter(null);
                return;
            }
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                try {
                    String s = jsonArray.optJSONObject(i).getString("addtime");

                    String[] datetime = s.split(" ");


                    String amount = jsonArray.optJSONObject(i).getString("amount");
                    float i1 = Float.parseFloat(amount);
                    float v = Math.abs(i1);
                    amount = String.valueOf(v);
                    item.put("c1", amount+"元");
                    item.put("c2", datetime[0]);
                    item.put("c3", datetime[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                items.add(item);
            }
            // The adapter is rebuilt from this page only, so rows from earlier load-more calls are
            // dropped; this matches i being reset to 30 on selection.
            NewAdapter adapter = new NewAdapter(Rollist.this, items, R.layout.rollist_item,
                    new String[]{"c1", "c2", "c3"},
                    new int[]{R.id.trade_list_item_money, R.id.trade_list_item_date, R.id.trade_list_item_time});

            listView.setAdapter(adapter);
        }


        /**
         * Same background rules as the other two adapters: the single-row style, or head, middle
         * and foot by position.
         */
        class NewAdapter extends SimpleAdapter {
            private int[] bg = new int[]{R.drawable.btn_update_selector, R.drawable.btn_list_middle_selector};
            int count;

            public NewAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
                this.count = data.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                //判断自定义的背景
                if (count == 1) {
                    view.setBackgroundResource(bg[0]);
                } else {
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
    }



}
