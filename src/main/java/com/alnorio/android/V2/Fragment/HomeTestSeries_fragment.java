/*
 * Shows a paged, filterable list of test series and handles the payment results that return to
 * this fragment. loadTestSeries posts the referral code, user id, mobile number, the current
 * sector filter and a page index, and appends each returned item to testSeriesArrayList before
 * rebuilding the adapter over the whole list. The fields sector_id, index and testSeriesArrayList
 * are shared by the endless-scroll listener, swipe refresh, the category bottom sheet callback and
 * checkout. Every path except scrolling clears the list and resets index to 0 before loading.
 * Payment results are matched against the adapter's order id and then confirmed through
 * order_response or cancelled through cancel_payment, as on the course screen.
 */
package com.alnorio.android.V2.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.cashfree.pg.CFPaymentService;
import com.github.clans.fab.FloatingActionButton;
import com.alnorio.android.R;
import com.alnorio.android.V2.Adapter.HomeTestSeries_ListAdapter;
import com.alnorio.android.V2.Dialog.Category_BottomSheetDialog;
import com.alnorio.android.V2.MyListener;
import com.alnorio.android.adapter.HomeSchoolAdapter;
import com.alnorio.android.getset.TestSeries;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.EndlessRecyclerViewScrollListener;
import com.alnorio.android.utils.UserSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bottom sheet is built with this fragment as its MyListener, so its sector choice arrives
 * through callback.
 */
public class HomeTestSeries_fragment extends Fragment implements MyListener {
    UserSharedPreferences user;
    View view;
    JSONArray school;
    RecyclerView bannerlist, courselist;
    SwipeRefreshLayout swipeRefreshLayout;
    String data = "", title = "";
    HomeSchoolAdapter schoolAdapter;
    /**
     * Rebuilt after every successful page; onActivityResult reads its OrderId to match payment
     * results.
     */
    HomeTestSeries_ListAdapter courseListAdapter;
    RelativeLayout tv_nodata;
    TextView tv_empty;
    FloatingActionButton fab_bt;
    Category_BottomSheetDialog myRoundedBottomSheet;
    LinearLayoutManager layoutManager;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Category filter sent as sector_id; "all" is the default and the value restored by swipe
     * refresh.
     */
    String sector_id = "all";
    String image = "";
    /**
     * Zero-based page number sent to the server; it is advanced only by the scroll listener and
     * reset to 0 on refresh, on a new filter, or after checkout.
     */
    int index = 0;
    /**
     * Holds the items from every page loaded since the last reset; loadTestSeries appends to it
     * and never removes items itself.
     */
    ArrayList<TestSeries> testSeriesArrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cource_fragment, container, false);
        user = new UserSharedPreferences(getActivity());
        // Each new view starts unfiltered, even if a category was chosen before the view was
        // destroyed.
        sector_id = "all";
        courselist = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        fab_bt = view.findViewById(R.id.fab);
        tv_nodata = view.findViewById(R.id.tv_nodata);
        tv_empty = view.findViewById(R.id.tv_empty);
        tv_empty.setText("No Test Found");
        // A single sheet instance is reused for every FAB tap and dismissed in callback.
        myRoundedBottomSheet = new Category_BottomSheetDialog(this);
        fab_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myRoundedBottomSheet.show(getFragmentManager(), myRoundedBottomSheet.getTag());
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Order matters: the list, filter and page are all reset before the request is
                // built, so the reload fetches the first unfiltered page.
                testSeriesArrayList.clear();
                sector_id = "all";
                index = 0;
                loadTestSeries();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // only a full page of 10 items means more may follow
                if (testSeriesArrayList.size() % 10 == 0) {
                    // For example, 20 loaded items give 20 % 10 == 0, so index goes from 1 to 2
                    // and another page is requested, while 23 items stop further requests. An
                    // empty list also passes the check, because 0 % 10 == 0.
                    index = index + 1;

                    loadTestSeries();
                }
            }
        };
        // The layoutManager passed to the scroll listener is set on the RecyclerView only when a
        // successful response arrives.
        courselist.addOnScrollListener(endlessRecyclerViewScrollListener);
        loadTestSeries();
        return view;
    }


    /**
     * Unlike the course screen, no progress dialog is shown; sector_id and index are read in
     * getParams, which Volley calls when it builds the request body.
     */
    private void loadTestSeries() {
        RequestQueue requestQueue = ParseApplication.getRequestQueue(getActivity());
        String url = (Constants.URL_new + "get_test_series").replace(" ", "%20");
        Log.e("url ", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("get_test_series", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        courselist.setLayoutManager(layoutManager);
                        for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {
                            JSONObject c = jsonObject.getJSONArray("data").getJSONObject(i);
                            // Every listed key must be present; a missing key throws
                            // JSONException, leaving the items parsed so far in the list, but the
                            // adapter is not rebuilt for that page.
                            TestSeries testSeries = new TestSeries(c.getString("id"),
                                    c.getString("name"),
                                    c.getString("sector_id"),
                                    c.getString("test_id"),
                                    c.getString("course_id"),
                                    c.getString("image"),
                                    c.getString("price"),
                                    c.getString("payment"),
                                    c.getString("status"),
                                    c.getString("delete_status"),
                                    c.getString("school_id"),
                                    c.getString("ref_code"),
                                    c.getString("access"));
                            testSeriesArrayList.add(testSeries);
                        }
                        // The adapter receives both the raw "data" array of the latest page and
                        // the full accumulated list, together with this fragment.
                        courseListAdapter = new HomeTestSeries_ListAdapter(getActivity(), jsonObject.getJSONArray("data"), title, HomeTestSeries_fragment.this, testSeriesArrayList);
                        courselist.setAdapter(courseListAdapter);
                        courselist.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                    } else if (testSeriesArrayList.isEmpty()) {
                        courselist.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("get_test_series", "" + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; index is not rolled back.
                Log.e("imagevolley_error", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ref_code", user.getcode());
                params.put("user_id", user.getuserId());
                params.put("mobile", user.getMobile());
                params.put("sector_id", sector_id);
                // Sent as a decimal string, for example "2" for the third page.
                params.put("index", index + "");

                Log.e("submit_params", "" + params);
                return params;
            }
        };
        int socketTimeout = 20000;
        // One retry with multiplier 1, so the retry allows 20000 + 20000 = 40000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("request_frag", "ReqCode : " + CFPaymentService.REQ_CODE);

        Log.e("frag: ", "frag 1");
        // Same matching rule as the course screen: the test series adapter must exist and its
        // OrderId must equal the result's "orderId" extra. The request code is only logged.
        if (data != null && courseListAdapter != null && courseListAdapter.OrderId.equals(data.getStringExtra("orderId"))) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Log.e("API", "API Response : " + bundle);
                for (String key : bundle.keySet()) {
                    if (bundle.getString(key) != null) {
                        Log.e("rs", key + " : " + bundle.getString(key));
                    }
                }

                // Any txStatus other than "SUCCESS" (ignoring case) is reported as a cancellation.
                if (bundle.getString("txStatus").equalsIgnoreCase("SUCCESS")) {
                    checkoutMethod(bundle.getString("orderId"), bundle.getString("referenceId"));
                    Log.e("key ", bundle.getString("orderId") + " : " + bundle.getString("referenceId"));
                } else {

                    CancelPayment();
                }
            }
        }
    }

    /**
     * Reports the stored pending order as CANCELLED and toasts the server's message when it
     * replies with success.
     */
    private void CancelPayment() {

        RequestQueue requestQueue = ParseApplication.getRequestQueue(getActivity());
        String url = Constants.URL_new + "cancel_payment";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(" checkoutcancel ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("onResponse:cancel ", "" + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The first instanceof branch that matches chooses the text; any other error type
                // passes a null message to the toast.
                String message_error = null;
                if (volleyError instanceof NetworkError) {
                    message_error = "Cannot connect to Internet...Please check your connection!";

                } else if (volleyError instanceof ServerError) {
                    message_error = "The server could not be found. Please try again after some time!!";

                } else if (volleyError instanceof AuthFailureError) {
                    message_error = "Cannot connect to Internet...Please check your connection!";

                } else if (volleyError instanceof ParseError) {
                    message_error = "Parsing error! Please try again after some time!!";

                } else if (volleyError instanceof NoConnectionError) {
                    message_error = "Cannot connect to Internet...Please check your connection!";

                } else if (volleyError instanceof TimeoutError) {
                    message_error = "Connection TimeOut! Please check your internet connection.";

                }
                Toast.makeText(getActivity(), message_error, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The id sent here comes from preferences, not from the result bundle.
                params.put("order_id", user.getorder_id());
                params.put("status", "CANCELLED");
                Log.e("getParams:checkout ", "" + params);
                return params;
            }
        };
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    private void checkoutMethod(String trx_id, String reff_id) {
        // Cleared up front, so the stored order id is empty afterwards even if this request fails.
        user.setorder_id("");
        RequestQueue requestQueue = ParseApplication.getRequestQueue(getActivity());
        String url = Constants.URL_new + "order_response";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("onResponse : checkout  ", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        // Reloads from the first page but keeps the current sector_id, unlike
                        // swipe refresh, which restores "all".
                        testSeriesArrayList.clear();
                        index = 0;
                        loadTestSeries();
                    }
                } catch (JSONException e) {
                    Log.e("onResponse: ", "" + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String message_error = null;
                if (volleyError instanceof NetworkError) {
                    message_error = "Cannot connect to Internet...Please check your connection!";

                } else if (volleyError instanceof ServerError) {
                    message_error = "The server could not be found. Please try again after some time!!";

                } else if (volleyError instanceof AuthFailureError) {
                    message_error = "Cannot connect to Internet...Please check your connection!";

                } else if (volleyError instanceof ParseError) {
                    message_error = "Parsing error! Please try again after some time!!";

                } else if (volleyError instanceof NoConnectionError) {
                    message_error = "Cannot connect to Internet...Please check your connection!";

                } else if (volleyError instanceof TimeoutError) {
                    message_error = "Connection TimeOut! Please check your internet connection.";

                }
                Toast.makeText(getActivity(), message_error, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The gateway order id is sent as both order_id and transaction_id; referenceId is
                // sent as referral_id.
                params.put("order_id", trx_id);
                params.put("transaction_id", trx_id);
                params.put("referral_id", reff_id);
                params.put("status", "SUCCESS");
                Log.e("getParams:checkout ", "" + params);
                return params;
            }
        };
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    @Override
    public void callback(String id) {
        // Sets the chosen sector and clears the paging state before loading, so the first page of
        // the new category replaces the previous results.
        sector_id = id;
        index = 0;
        testSeriesArrayList.clear();
        myRoundedBottomSheet.dismiss();
        loadTestSeries();
    }
}
