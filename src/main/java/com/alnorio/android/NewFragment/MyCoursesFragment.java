/*
 * Loads the user's course list from the server and shows it in a two-column grid, or shows a
 * no-data view. A form POST carrying the user id and mobile number goes through the shared Volley
 * queue once when the view is created and again on each swipe refresh. The response is parsed as
 * JSON, and on success its "data" array becomes a new adapter. The context captured in
 * onCreateView is used by both the request and the adapter, so it has to be set before Courselist
 * runs.
 */
package com.alnorio.android.NewFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.alnorio.android.R;
import com.alnorio.android.adapter.My_Courses_LIstAdapter;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCoursesFragment extends Fragment {

    My_Courses_LIstAdapter courseLIstAdapter;
    RecyclerView courselist;
    Context activity;
    SwipeRefreshLayout swipeRefreshLayout;
    UserSharedPreferences user;
    RelativeLayout tv_nodata;

    public MyCoursesFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored here because onViewCreated, which runs after this method, calls Courselist, and
        // Courselist needs this context.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_my_courses, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        courselist = view.findViewById(R.id.recyclerView);
        tv_nodata = view.findViewById(R.id.tv_nodata);
        // The second argument sets a span count of two, so courses appear two per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        courselist.setLayoutManager(mLayoutManager);
        user = new UserSharedPreferences(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Each pull sends a fresh request, and both the success listener and the error listener
        // stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Courselist();
            }
        });
        Courselist();
    }

    /**
     * POSTs user_id and mobile. If status equals "success" in any case, the "data" array is bound;
     * any other status shows the no-data view.
     */
    private void Courselist() {
            RequestQueue queue = ParseApplication.getRequestQueue(activity);
            // Any spaces in the URL are encoded, so a base of "a b/" would give "a%20b/my_orders".
            String url = (Constants.URL_new + "my_orders").replace(" ", "%20");
            Log.e("url ", url);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("responseeeeee", response);
                            // The spinner is stopped before parsing, so it also stops when parsing
                            // throws.
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                // A body that is not JSON, or that has no "status" key or no
                                // "data" array, throws here. The catch below only stops the
                                // spinner, which leaves the previous list and visibility as they
                                // were.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    // Each success builds a new adapter from the returned array
                                    // rather than updating the old one.
                                    courseLIstAdapter = new My_Courses_LIstAdapter(activity, jsonObject.getJSONArray("data"));
                                    courselist.setAdapter(courseLIstAdapter);
                                    courselist.setVisibility(View.VISIBLE);
                                    tv_nodata.setVisibility(View.GONE);
                                } else {
                                    courselist.setVisibility(View.GONE);
                                    tv_nodata.setVisibility(View.VISIBLE);
                                }
                                swipeRefreshLayout.setRefreshing(false);
                            } catch (Exception e) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            swipeRefreshLayout.setRefreshing(false);
                            Log.e("imagevolley_error", error.toString());
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", user.getuserId());
                    params.put("mobile", user.getMobile());
                    Log.e("submit params", "" + params);
                    return params;
                }
            };
            // Each attempt times out after 20 seconds, and one retry is allowed after the first
            // attempt fails.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20 * 1000,
                    1,
                    1.0f));
            // The request runs asynchronously, and Volley delivers both listeners on the main
            // thread, so they can update views directly.
            queue.add(stringRequest);

    }
}
