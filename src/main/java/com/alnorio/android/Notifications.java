/*
 * Shows a paged list of notifications that the server returns for the user's referral code.
 * onCreate wires the views and loads the first page. Pull-to-refresh resets index to 0 and
 * reloads, while a tap on the footer sets index to the id of the last loaded item and asks for the
 * next page. getData posts ref_code and index, and its response handler either starts a new
 * jsonArray (index 0) or appends to it, then rebuilds the adapter over the whole array. When
 * offline, getData opens a dialog whose refresh button calls getData again.
 */
package com.alnorio.android;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.adapter.Notification_Adapter;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.NetworkConnection;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends Base_Activity {
    RecyclerView recyclerView;
    UserSharedPreferences user;
    NetworkConnection nw;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_nodata;
    /**
     * Every item loaded so far, across all pages; it is replaced only when a response arrives
     * while index is 0, otherwise each page is appended to it.
     */
    JSONArray jsonArray;
    Notification_Adapter adapter;
    /**
     * 0 asks for the newest page; any other value is the id of the last item already shown, sent
     * to the server as the point to continue from.
     */
    int index = 0;
    RelativeLayout footerlayout;
    TextView loadmore;
    ProgressWheel wheelbar;
    LinearLayout group_layid;
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        nw = new NetworkConnection(getApplicationContext());
        user = new UserSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("Notifications");
        Utility.applyFontForToolbarTitle(toolbar, this);
        ImageView backArrowBtn = findViewById(R.id.backArrowBtn);
        backArrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headertextid = (TextView)findViewById(R.id.headertextid);
        headertextid.setText("Notifications");

        swipeRefreshLayout =(SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        recyclerView =(RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.scrollToPositionWithOffset(0, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        tv_nodata=(TextView) findViewById(R.id.tv_nodata);
        footerlayout=(RelativeLayout)findViewById(R.id.footer_layout);
        loadmore = (TextView) findViewById(R.id.moreButton);
        wheelbar = (ProgressWheel) findViewById(R.id.progress_wheel);
        // The first load is queued before the listeners are set; its response arrives later on the
        // main thread, after onCreate has finished wiring the footer.
        getData();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting index back to 0 makes the response handler discard the old jsonArray
                // instead of appending a duplicate copy of the newest page.
                index=0;
                getData();
            }
        });
        footerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The last item in jsonArray is the oldest one shown; if its id is 512, the
                    // next request posts index=512 and the reply is appended below the current
                    // list.
                    JSONObject jsonObject=jsonArray.getJSONObject(jsonArray.length()-1);
                    index=jsonObject.getInt("id");
                    getData();
                    // The label is blanked and the wheel shown until a reply arrives; a full page
                    // restores the label and hides the wheel, while a short page, error or bad
                    // JSON hides the footer.
                    loadmore.setText("");
                    wheelbar.setVisibility( View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                   finish();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getData(){
        // With no connection no request is sent: the refresh spinner is stopped here, since
        // nothing else would stop it.
        if (!nw.isConnectingToInternet()) {
            swipeRefreshLayout.setRefreshing(false);
            internetconnection();
            return;
        }
        // Uses the application-wide queue from ParseApplication, so repeated loads share one set
        // of dispatcher threads.
        RequestQueue requestQueue= ParseApplication.getRequestQueue(getApplicationContext());
        String urls = Constants.URL_new+"get_notify";
        StringRequest request=new StringRequest(Request.Method.POST, urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The empty-state text is hidden first and shown again only on the "no data"
                    // or non-success branches below.
                    tv_nodata.setVisibility(View.GONE);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        if (jsonObject.has("data")){
                            JSONArray pageArray=jsonObject.getJSONArray("data");
                            // A page of 20 or more keeps "Load Previous.." visible; a page of,
                            // say, 7 is taken as the last one and the footer is hidden.
                            if (pageArray.length()<20) {
                                footerlayout.setVisibility(View.GONE);
                            }else {
                                footerlayout.setVisibility(View.VISIBLE);
                                loadmore.setText("Load Previous..");
                                wheelbar.setVisibility( View.GONE);
                            }
                            // index is the field's value when the reply arrives, so a reply to a
                            // refresh replaces the list and a reply to a load-more extends it.
                            if (index==0)
                                jsonArray=new JSONArray();
                            for (int i = 0; i <pageArray.length(); i++) {
                                jsonArray.put(pageArray.get(i));
                                }
                            // A new adapter is built over the whole combined array each time, so
                            // the list shows every page loaded so far, not only the latest one.
                            adapter=new Notification_Adapter(getApplicationContext(),jsonArray);
                            recyclerView.setAdapter(adapter);
                        }else {
                            // A success reply without a "data" key counts as empty: the
                            // empty-state text shows and paging stops.
                            tv_nodata.setVisibility(View.VISIBLE);
                            footerlayout.setVisibility(View.GONE);
                        }
                    }
                    else{
                        // Any status other than "success" (compared ignoring case) is treated the
                        // same as an empty result.
                        tv_nodata.setVisibility(View.VISIBLE);
                        footerlayout.setVisibility(View.GONE);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    // Unparseable replies hide the footer and stop the spinner, so neither the
                    // wheel nor the refresh indicator stays on.
                    e.printStackTrace();
                    footerlayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors end the load the same way as bad JSON, leaving the
                // current list as it is.
                footerlayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the POST body from this map when it sends the request, so index is
                // read at that moment, after the click or refresh handler has set it.
                Map<String, String> params = new HashMap<>();
                        params.put("ref_code", user.getcode() );
                        params.put("index", "" + index);

                Log.e("code_params",""+params);
                return params;
            }
        };
        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);


    }
    public void internetconnection() {
        // Dialog for the offline case; it is created anew on each failed getData call.
        final Dialog dialog = new Dialog(Notifications.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_alert);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView close = (ImageView) dialog.findViewById(R.id.iv_cancel);
        TextView refresh=(TextView)dialog.findViewById(R.id.tv_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is turned on before retrying so that getData's offline, success and
                // failure paths each have one to turn off.
                swipeRefreshLayout.setRefreshing(true);
                dialog.dismiss();
                getData();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
     Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages whose what is 1 trigger a reload; returning false leaves the message
            // unhandled for the Handler's own handleMessage.
            if(msg.what==1) {
               getData();
            }
            return false;
        }
    });
}
