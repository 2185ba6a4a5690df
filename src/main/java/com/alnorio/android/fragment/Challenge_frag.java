/*
 * Shows a list of events for the signed-in user, fetched from the server's "get_event" endpoint,
 * with pull-to-refresh, a scroll listener that can show a progress wheel, and a floating button.
 * The host must be a CourseActivity: onAttach stores it, and onCreateView and every request read
 * it, so onAttach has to run first, as the fragment lifecycle ensures. onResume and the refresh
 * gesture both reset the scroll listener, set index back to 1 and call getData. The response
 * handlers then switch between the list and the no-data layout, and hide the spinner and the
 * wheel.
 */
package com.alnorio.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alnorio.android.NewActivity.CourseActivity;
import com.alnorio.android.R;
import com.alnorio.android.adapter.Challenge_frag_adapter;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.EndlessRecyclerViewScrollListener;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Challenge_frag extends Fragment {
    EndlessRecyclerViewScrollListener endless;
    View v;
    RelativeLayout tv_nodata;
    RecyclerView list;
    UserSharedPreferences user;
    /**
     * Set in onAttach and used as the Context for preferences, the layout manager, the request
     * queue and the adapter.
     */
    CourseActivity activity;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page counter. The refresh listener and onResume both set it back to 1, together with the
     * scroll listener reset.
     */
    int index = 1;
    FloatingActionButton floatingActionMenu;
    Challenge_frag_adapter adapter;
    ProgressWheel wheelbar;
    /**
     * Compared in onLoadMore to decide whether to show the wheel. The parse-failure path and the
     * network-error path reset it to 0.
     */
    int item_count = 0;

    SharedPreferences pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.challenge_frag, container, false);
        // Depends on activity already being set by onAttach. The "usertype" value in this file is
        // read later, when the floating button is clicked.
        pref = activity.getSharedPreferences("myref", Context.MODE_PRIVATE);
        user = new UserSharedPreferences(activity);
        tv_nodata = v.findViewById(R.id.tv_nodata);
        swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        floatingActionMenu = v.findViewById(R.id.menu2);
        wheelbar = v.findViewById(R.id.progress_wheel);
        list = v.findViewById(R.id.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        // Pull-to-refresh repeats the onResume sequence: it resets the scroll listener and the
        // page counter, then runs a full reload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endless.resetState();
                index = 1;
                getData();
            }
        });

        // The wheel appears only when item_count is above 9. For example, 10 shows it and 9 does
        // not. The getData handlers hide it again.
        endless = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Utility.Logg("page", page + "");
                if (item_count > 9) {
                    wheelbar.setVisibility(View.VISIBLE);
                }
            }
        };
        list.addOnScrollListener(endless);

        // Logs the stored user type, then builds a transaction that removes any fragment tagged
        // "dialog" and adds the transaction to the back stack.
        floatingActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.Logg("usertype", pref.getString("usertype", ""));
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
            }
        });


        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (CourseActivity) context;
    }


    @Override
    public void onResume() {
        // Guards the reset in case the view, and with it the listener, has not been created.
        if (endless != null)
            endless.resetState();
        index = 1;
        getData();
        Log.e("challenge_frag", "onResume");
        super.onResume();
    }

    /**
     * Posts user_id and ref_code. Each call replaces the adapter
     * with the returned "data" array, so nothing is appended.
     */
    public void getData() {
        RequestQueue requestQueue = ParseApplication.getRequestQueue(activity);
        String url = Constants.URL_new + "get_event";
        // Only spaces are escaped. No other characters in the URL are encoded.
        String encodedUrl = url.replace(" ", "%20");
        Log.e("name", encodedUrl);
        StringRequest postRequest = new StringRequest(Request.Method.POST, encodedUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response_event ", response);
                        // Stopped before parsing starts, and again in the branches below, so the
                        // spinner ends whatever the body holds.
                        swipeRefreshLayout.setRefreshing(false);

                        try {
                            // Four outcomes. Status "success", in any letter case, shows the list.
                            // Any other status shows the no-data layout. An empty body shows
                            // no-data but leaves the wheel as it was. A parse error goes to the
                            // catch block.
                            if (response.length() > 0) {
                                JSONObject jObj = new JSONObject(response);
                                String status = jObj.getString("status");
                                if (status.equalsIgnoreCase("success")) {
                                    adapter = new Challenge_frag_adapter(activity, jObj.getJSONArray("data"));
                                    list.setAdapter(adapter);
                                    tv_nodata.setVisibility(View.GONE);
                                    list.setVisibility(View.VISIBLE);
                                } else {
                                    tv_nodata.setVisibility(View.VISIBLE);
                                    list.setVisibility(View.GONE);
                                }
                                wheelbar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                tv_nodata.setVisibility(View.VISIBLE);
                                list.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            item_count = 0;
                            Log.e("e", "e", e);
                            wheelbar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            tv_nodata.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network failure hides the spinner and the wheel but leaves the list
                        // and the no-data layout as they were, so earlier results stay visible.
                        swipeRefreshLayout.setRefreshing(false);
                        wheelbar.setVisibility(View.GONE);
                        item_count = 0;
                        Log.e("imagevolley_error", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user.getuserId());
                params.put("ref_code", user.getcode());
                return params;
            }
        };
        // A 20000 ms timeout with one retry. Volley adds timeout × multiplier before retrying, so
        // the second attempt waits 40000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        requestQueue.add(postRequest);
    }
}
