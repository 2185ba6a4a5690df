/*
 * Loads the school home screen: a horizontal strip of banners and a two-column grid of courses,
 * both filled from one POST to "get_course". The host must be a HomeActivity, which onAttach
 * stores before onCreateView uses it. onCreateView wires the lists, runs Courselist right away and
 * hooks the same call to pull-to-refresh. Each successful response replaces both adapters rather
 * than adding to them.
 */
package com.alnorio.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.alnorio.android.HomeActivity;
import com.alnorio.android.R;
import com.alnorio.android.adapter.HomeBannerAdapter;
import com.alnorio.android.adapter.HomeSchoolAdapter;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomePageSchool extends Fragment {
    RecyclerView bannerlist, courselist;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Cast in onAttach. Used as the Context for preferences, the layout managers, the request
     * queue and both adapters.
     */
    HomeActivity activity;
    UserSharedPreferences user;

    HomeBannerAdapter HomeBannerAdapter;
    HomeSchoolAdapter courseListAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_fragment, container, false);
        user = new UserSharedPreferences(activity);
        bannerlist = view.findViewById(R.id.recyclerView);
        courselist = view.findViewById(R.id.courselist);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Banners scroll sideways in one row. Courses fill a grid two columns wide.
        final LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 2);
        bannerlist.setLayoutManager(manager);
        courselist.setLayoutManager(layoutManager);

        // Pull-to-refresh refetches everything. Both lists are rebuilt from the new response.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Courselist();
            }
        });

        // Runs on every view creation, including when the fragment comes back from the back stack.
        Courselist();

        return view;
    }


    /**
     * Posts ref_code and user_id to "get_course" on the app's request queue. The refresh
     * spinner is stopped on every outcome: response, parse failure or network error.
     */
    private void Courselist() {
        RequestQueue requestQueue = ParseApplication.getRequestQueue(activity);
        String url = Constants.URL_new + "get_course";
        String encodedUrl = url.replace(" ", "%20");
        Log.e("url ", encodedUrl);
        StringRequest postRequest = new StringRequest(Request.Method.POST, encodedUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response school recored", response);
                        // Stopped as soon as any response arrives, so an empty body, which skips
                        // every branch below, still ends the spinner.
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            if (response.length() > 0) {
                                JSONObject jObj = new JSONObject(response);
                                String status = jObj.getString("status");
                                // Any status other than "success", compared ignoring case, leaves
                                // both adapters holding their previous content.
                                if (status.equalsIgnoreCase("success")) {
                                    // The banner array is read first. If "banner" is missing, the
                                    // exception comes before either list changes. If only "data"
                                    // is missing, the banners update while the course grid keeps
                                    // its old items.
                                    HomeBannerAdapter = new HomeBannerAdapter(activity, jObj.getJSONArray("banner"));
                                    bannerlist.setAdapter(HomeBannerAdapter);
                                    courseListAdapter = new HomeSchoolAdapter(activity, jObj.getJSONArray("data"), "", "");
                                    courselist.setAdapter(courseListAdapter);
                                }
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        } catch (Exception e) {
                            Log.e("get_course", "" + e);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure changes nothing on screen apart from stopping the
                        // spinner.
                        swipeRefreshLayout.setRefreshing(false);
                        Log.e("imagevolley_error", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley reads these when it builds the body, so the values come from
                // UserSharedPreferences at send time.
                Map<String, String> params = new HashMap<>();
                params.put("ref_code", user.getcode());
                params.put("user_id", user.getuserId());
                Log.e("submit params", params + "");
                return params;
            }
        };
        // Timeout 20000 ms with one retry. With multiplier 1.0 the retry's timeout becomes 40000
        // ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        requestQueue.add(postRequest);
    }
}
