/*
 * Shows a member's financing summary and links to the related screens. On each resume it reads the
 * stored member id and starts four background requests: balance, cumulative interest, yesterday's
 * interest and rate. Each request posts form data to its own web-service endpoint and writes the
 * reply's data field into one TextView. The balance task also keeps the balance in mTotalMoney so
 * the roll-out screen can receive it. Taps on the header back button, the two action buttons and
 * three summary rows either open another screen or close this one.
 */
package com.zenrimex.sidikeji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财
 */
public class Financial extends Activity {

    /**
     * Each endpoint is posted to by exactly one task below: SERVICE_URL by ProgressBarAsyncTask,
     * SERVICE_URL1 by ProgressBarAsyncTask2, SERVICE_URL2 by Interest and SERVICE_URL3 by
     * ProgressBarAsyncTask1, all on the host from config.domain.
     */
    static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/getYesterdayInterest";
    static final String SERVICE_URL1 = "http://" + config.domain + "/mclient/services.asmx/getFinancing";
    static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/getInterestSum";
    static final String SERVICE_URL3 = "http://" + config.domain + "/mclient/services.asmx/getRate";


    /**
     * button and linearLayout are reused as scratch references while listeners are wired in
     * onCreate, so afterwards each holds only the last view found.
     */
    private Button button;
    private LinearLayout linearLayout;
    private TextView interest; //累计收益
    /**
     * Set only by the balance task's onPostExecute, so it stays null until that reply parses, and
     * a roll-out tap before then passes a null totalMoney extra.
     */
    private String mTotalMoney; //理财总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financial);

        button = (Button) this.findViewById(R.id.bt_rollin);
        button.setOnClickListener(onclickListener);

        button = (Button) this.findViewById(R.id.bt_rollout);
        button.setOnClickListener(onclickListener);

        button = (Button) this.findViewById(R.id.home_head_back);
        button.setOnClickListener(onclickListener);

        linearLayout = (LinearLayout) this.findViewById(R.id.shouyi);
        linearLayout.setOnClickListener(onclickListener);

        linearLayout = (LinearLayout) this.findViewById(R.id.leiji);
        linearLayout.setOnClickListener(onclickListener);

        linearLayout = (LinearLayout) this.findViewById(R.id.list);
        linearLayout.setOnClickListener(onclickListener);
    }

    /**
     * One listener serves all six views and dispatches by id; the shouyi and leiji rows both open
     * Earn, and any other id is ignored.
     */
    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle;
            Intent intent;
            switch (v.getId()) {
                case R.id.home_head_back:
                    finish();
                    break;
                case R.id.shouyi:
                    intent = new Intent(Financial.this, Earn.class);
                    startActivity(intent);
                    break;
                case R.id.list:
                    intent = new Intent(Financial.this, Rollist.class);
                    startActivity(intent);
                    break;
                case R.id.leiji:
                    intent = new Intent(Financial.this, Earn.class);
                    startActivity(intent);
                    break;
                case R.id.bt_rollout: //转出
                    bundle = new Bundle();
                    // Passes the last loaded balance to Rollout under the key totalMoney.
                    bundle.putString("totalMoney", mTotalMoney);
                    intent = new Intent(Financial.this, Rollout.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.bt_rollin://转入
                    intent = new Intent(Financial.this, Rollin.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * The requests run on every resume, not once in onCreate, so the figures are fetched again
     * after returning from any screen opened here.
     */
    @Override
    protected void onResume() {
        super.onResume();


        SharedPreferences settings = getSharedPreferences("login", Context.MODE_PRIVATE);
        // M_ID is written to the login preferences by LoginActivity after a successful login; if
        // it is absent, the empty string is posted instead.
        String M_ID = settings.getString("M_ID", "");

        /* 理财余额 */
        TextView jine = (TextView) findViewById(R.id.tv_jine);
        ProgressBarAsyncTask2 Task = new ProgressBarAsyncTask2(jine);
        Task.execute(M_ID);

        /* 累积收益 */
        interest = (TextView) findViewById(R.id.tv_cumulative); //累计收益
        Interest t = new Interest(interest);
        // The empty second argument becomes the strWhere form field of the Interest request.
        t.execute(M_ID, "");

        /* 昨日收益 */
        TextView earnings = (TextView) findViewById(R.id.tv_earnings); //昨日收益
        ProgressBarAsyncTask Task1 = new ProgressBarAsyncTask(earnings);
        Task1.execute(M_ID, " addtime>Convert(varchar(10),Getdate()-1,111) and addtime<Convert(varchar(10),Getdate(),111) ");

        /* 收益率 */
        TextView wanfen = (TextView) findViewById(R.id.tv_wanfen);
        ProgressBarAsyncTask1 Task2 = new ProgressBarAsyncTask1(wanfen);
        // The rate task takes no arguments and posts an empty parameter map.
        Task2.execute();
    }

    /* 理财余额 */
    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

        private TextView textView;

        public ProgressBarAsyncTask2(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the UI thread and returns the raw response body from Common.submitPostData,
         * which onPostExecute parses.
         */
        protected String doInBackground(String... uid) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", uid[0]);
            String data = Common.submitPostData(param, "utf-8", SERVICE_URL1);
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            // Expects a JSON object whose data field is the balance; for example, data 1000.00 is
            // shown as 1000.00元. A parse failure is only logged, leaving both the view and
            // mTotalMoney unchanged.
            try {
                JSONObject jb = new JSONObject(result);
                String data = jb.getString("data");
                textView.setText(data + "元");

                mTotalMoney = data;//理财总金额
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /* 昨日收益 */
    public class ProgressBarAsyncTask extends AsyncTask<String, Integer, String> {

        private TextView textView;

        public ProgressBarAsyncTask(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... uid) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", uid[0]);
            // Only the member id is posted to this endpoint.
            String data = Common.submitPostData(param, "utf-8", SERVICE_URL);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply of exactly "0" is skipped, leaving the view with its layout text; any other
            // reply is parsed and its data is shown without a unit.
            if (!result.equals("0")) {
                try {
                    JSONObject jb = new JSONObject(result);
                    String data = jb.getString("data");
                    textView.setText(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /* 收益率 */
    public class ProgressBarAsyncTask1 extends AsyncTask<String, Integer, String> {

        private TextView textView;

        public ProgressBarAsyncTask1(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected String doInBackground(String... uid) {

            // No member id is sent, so every user makes the same rate request.
            Map<String, String> param = new HashMap<String, String>();
            String data = Common.submitPostData(param, "utf-8", SERVICE_URL3);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject jb = new JSONObject(result);
                String data = jb.getString("data");
                textView.setText(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /* 累积收益 */
    public class Interest extends AsyncTask<String, Integer, String> {

        private TextView textView;

        public Interest(TextView textView) {
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... uid) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("M_ID", uid[0]);
            // strWhere comes from the second execute argument, which onResume passes as an empty
            // string.
            param.put("strWhere", uid[1]);
            String data = Common.submitPostData(param, "utf-8", SERVICE_URL2);
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // A parse failure is logged, and the view keeps its previous text.
            try {
                JSONObject jb = new JSONObject(result);
                String data = jb.getString("data");
                textView.setText(data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
