/*
 * Lists topics fetched in batches from the server's get_new_topic2 endpoint in a vertical
 * RecyclerView backed by TopicAdapter. getData posts form fields built from intent extras, stored
 * preferences and the current index, then appends the returned "data" array to jsonArray, or
 * starts it afresh when index is 0. A swipe refresh resets index to 0; tapping the footer sets
 * index to the id of the last loaded topic and fetches again. Without a connection, getData sends
 * nothing and opens a dialog whose refresh button retries.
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
import com.alnorio.android.adapter.TopicAdapter;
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

public class TopicClass extends Base_Activity {
    /**
     * Holds every topic loaded so far; replaced by a new array when a reply arrives with index 0,
     * otherwise grown by each batch.
     */
    JSONArray jsonArray;
    TopicAdapter adapter;
    TextView loadmore, tv_nodata;
    RecyclerView recyclerView;
    String subjectName;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layout, group_layid;
    NetworkConnection nw;
    UserSharedPreferences user;
    RelativeLayout footerlayout;
    ProgressWheel wheelbar;
    /**
     * 0 asks for the first batch; any other value is the id of the last loaded topic, sent as the
     * index form field.
     */
    int index = 0;
    String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        nw   = new NetworkConnection(getApplicationContext());
        subjectName = getIntent().getStringExtra("subjectName");
        user = new UserSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = findViewById(R.id.headertextid);
        textView.setText(subjectName);

        Utility.applyFontForToolbarTitle(toolbar, this);
        ImageView backbtn = findViewById(R.id.backArrowBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        id = getIntent().getStringExtra("id");

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.scrollToPositionWithOffset(0,0);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        footerlayout = (RelativeLayout) findViewById(R.id.footer_layout);
        loadmore = (TextView) findViewById(R.id.moreButton);
        wheelbar = (ProgressWheel) findViewById(R.id.progress_wheel);
        // The intent's title is saved as the subject before the first request; getParams also
        // sends the same extra directly as subject_name.
        user.setsubject(getIntent().getStringExtra("title"));

        getData();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting index first makes the reply replace jsonArray instead of appending to
                // it.
                index = 0;
                getData();
            }
        });

        footerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With 20 topics loaded, the 20th topic's id becomes the next index. An empty
                    // array makes getJSONObject(-1) throw, as does a missing "id"; both are caught
                    // with index unchanged and no request sent.
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
                    index = jsonObject.getInt("id");
                    // getData only queues the request; Volley delivers the reply on the main
                    // thread after this handler returns, so the label and wheel change first.
                    getData();
                    loadmore.setText("");
                    wheelbar.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // A message with what == 1 reloads with the current index; returning false passes it
            // on to the Handler's own handleMessage, which does nothing for a plain Handler.
            if (message.what == 1) {
                getData();
            }
            return false;
        }
    });

    @Override
    public void onResume() {

        super.onResume();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    public void getData() {
        if (!nw.isConnectingToInternet()) {
            swipeRefreshLayout.setRefreshing(false);
            internetconnection();
            return;
        }
        RequestQueue queue = ParseApplication.getRequestQueue(getApplicationContext());
        String url = Constants.URL_new+"get_new_topic2";
        Utility.Logg("url",url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("get_new_topic2",response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Hidden once the reply parses as JSON, and shown again below only when status
                    // is not success or "data" is absent.
                    tv_nodata.setVisibility(View.GONE);

                    // Compared ignoring case; a missing "status" key throws JSONException and
                    // lands in the catch below.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {



                        if (jsonObject.has("data")) {
                            JSONArray courseArray = jsonObject.getJSONArray("data");

                            // A batch of fewer than 20 hides the load-more footer; 20 or more
                            // shows it with its label restored and the wheel hidden.
                            if (courseArray.length() < 20) {
                                footerlayout.setVisibility(View.GONE);
                            } else {
                                footerlayout.setVisibility(View.VISIBLE);
                                loadmore.setText("Load Previous..");
                                wheelbar.setVisibility(View.GONE);
                            }

                            // Read when the reply arrives: 0 starts a new list, anything else
                            // appends, so a first batch of 20 plus a later 7 gives 27 items.
                            if (index == 0) {
                                jsonArray = new JSONArray();
                            }
                            for (int i = 0; i < courseArray.length(); i++) {
                                jsonArray.put(courseArray.get(i));
                            }

                            // A new adapter over the whole accumulated array is attached on every
                            // successful reply.
                            adapter = new TopicAdapter(TopicClass.this, jsonArray,TopicClass.this);
                            recyclerView.setAdapter(adapter);




                        } else {
                            tv_nodata.setVisibility(View.VISIBLE);
                            footerlayout.setVisibility(View.GONE);
                        }
                    } else {
                        tv_nodata.setVisibility(View.VISIBLE);
                        footerlayout.setVisibility(View.GONE);
                    }

                    swipeRefreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    footerlayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // An error removes the load-more footer; a swipe refresh, which restarts at index
                // 0, is then the way to load again.
                footerlayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so every field, index included,
                // is read at send time.
                Map<String, String> params = new HashMap<String, String>();

                params.put("course_id", id);
                params.put("course_name", user.getcourseid());
                params.put("subject_name", getIntent().getStringExtra("title"));
                params.put("ref_code", user.getcode());
                params.put("subject_id", user.getsub_id());
                params.put("topic_id", user.gettopicid());
                params.put("index", "" + index);
                Log.e("code params",""+params);
                return params;
            }

        };
        // 30 s timeout, default retry count, and a backoff multiplier of 1.0, so the retry waits
        // 60 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(strReq);
    }

    public void internetconnection() {

        // A dialog needs an activity window token; the application context has none
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_alert);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView cancel = dialog.findViewById(R.id.iv_cancel);
        TextView refresh = dialog.findViewById(R.id.tv_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the spinner on before retrying; if still offline, getData switches it off
                // and opens a new dialog.
                swipeRefreshLayout.setRefreshing(true);
                dialog.dismiss();
                getData();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; no retry is made and the list keeps its content.
                dialog.dismiss();
            }
        });
    }


}
