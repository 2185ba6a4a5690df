/*
 * Loads the courses for one sector from the server and shows them in a two-column grid, then
 * handles the payment result that comes back to this fragment. Courselist posts the stored
 * referral code, user id and the sector id from the fragment arguments, and picks one of two
 * adapters by whether that referral code is empty. onActivityResult accepts a result only when its
 * orderId matches the order id held by the course list adapter. A successful transaction is
 * reported with checkoutMethod, which reloads the list once the server confirms; any other
 * transaction status goes to CancelPayment.
 */
package com.alnorio.android.V2.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.alnorio.android.R;
import com.alnorio.android.adapter.CourseListAdapter;
import com.alnorio.android.adapter.HomeSchoolAdapter;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course_fragment extends Fragment {
    /**
     * Preference store that supplies the referral code, user id and pending order id sent in every
     * request here.
     */
    UserSharedPreferences user;
    View view;
    JSONArray school;
    RecyclerView bannerlist, courselist;
    SwipeRefreshLayout swipeRefreshLayout;
    String data = "", title = "";
    HomeSchoolAdapter schoolAdapter;
    CourseListAdapter courseListAdapter;
    /**
     * A new blocking dialog is created on each list load and dismissed by either the response
     * listener or the error listener.
     */
    ProgressDialog progress;
    RelativeLayout tv_nodata;
    TextView tv_empty;
    /**
     * Sector id from the fragment arguments, sent as sector_id in the course list request.
     */
    String id;

    String image = "" ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same layout is shared with the test series screen; only the empty-state text set
        // below differs.
        view = inflater.inflate(R.layout.cource_fragment, container, false);
        user = new UserSharedPreferences(getActivity());
        // getArguments() returns null when no Bundle was supplied, so this fragment must be
        // created with arguments holding title, id and image.
        title = getArguments().getString("title");
        id = getArguments().getString("id");
        image = getArguments().getString("image");

        Utility.Logg("title", title+" - "+id+" - "+image);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        courselist = view.findViewById(R.id.recyclerView);
        tv_nodata = view.findViewById(R.id.tv_nodata);
        tv_empty = view.findViewById(R.id.tv_empty);
        tv_empty.setText("No Course Found");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        courselist.setLayoutManager(gridLayoutManager);
        // The swipe spinner is stopped at once because Courselist shows its own blocking progress
        // dialog while the request runs.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Courselist();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        Courselist();
        return view;
    }

    /**
     * Lets the host reload the list with the same parameters as a swipe refresh.
     */
    public void refresh() {
        Courselist();
    }

    private void Courselist() {
        // ProgressDialog.show already displays the dialog; the custom content view and transparent
        // window background leave only the progress layout visible, and the dialog cannot be
        // cancelled while the request is pending.
        progress = ProgressDialog.show(getActivity(), null, null, true);
        progress.setContentView(R.layout.progressdialog);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.show();
        RequestQueue requestQueue = ParseApplication.getRequestQueue(getActivity());
        // Any spaces in the built URL are percent-encoded as %20 before the request is made.
        String url = (Constants.URL_new+"get_course2").replace(" ", "%20");
        Log.e("url ",url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response_course_recordd", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // The status is compared case-insensitively, so "Success" also counts; any
                    // other value hides the grid and shows the empty-state layout.
                    if (status.equalsIgnoreCase("success")) {
                        // users with a referral code get the school course list
                        if(user.getcode().length()>0){
                            // The school adapter also receives the sector image, while the plain
                            // course adapter gets only the title; only the course adapter is kept
                            // for payment matching in onActivityResult.
                            schoolAdapter = new HomeSchoolAdapter(getActivity(), jsonObject.getJSONArray("data") ,image,title);
                            courselist.setAdapter(schoolAdapter);
                        }else {
                            courseListAdapter = new CourseListAdapter(getActivity(), jsonObject.getJSONArray("data") ,title);
                            courselist.setAdapter(courseListAdapter);
                        }
                        courselist.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                    } else {
                        courselist.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A malformed body or a missing "data" array is only logged; the views keep
                    // their previous visibility, and the dialog is still dismissed after this
                    // block.
                    Log.e("get_course2", "" + e);
                }
                progress.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("imagevolley_error", error.toString());
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These fields are sent as the form body of the POST.
                params.put("ref_code", user.getcode());
                params.put("user_id", user.getuserId());
                params.put("sector_id", id);
                Log.e("submit_params", "" + params);
                return params;
            }
        };
        int socketTimeout = 20000;
        // One retry is allowed, with backoff multiplier 1, so the retry waits 20000 + 20000 × 1 =
        // 40000 ms before timing out.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("request", "ReqCode : " + CFPaymentService.REQ_CODE);
        if (data != null && courseListAdapter != null && courseListAdapter.OrderId.equals(data.getStringExtra("orderId"))) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Log.e("API", "API Response : " + bundle);
                // Logs each extra that holds a String value.
                for (String key : bundle.keySet()) {
                    if (bundle.getString(key) != null) {
                        Log.e("rs", key + " : " + bundle.getString(key));
                    }
                }

                // Only a txStatus of "SUCCESS" (any case) leads to confirmation; every other
                // status is treated as a cancellation.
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
     * Tells the server that the stored order was cancelled, and shows the server's message in a
     * toast when it replies with success.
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
                // The first matching instanceof branch chooses the toast text; an error of any
                // other type leaves the message null.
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

                // The order id is taken from preferences, not from the payment result bundle.
                params.put("order_id", user.getorder_id());
                params.put("status", "CANCELLED");
                Log.e("getParams:checkout ", "" + params);
                return params;
            }
        };
        int socketTimeout = 50000;
        // 50 s timeout with one retry at multiplier 1, so the retry allows 100000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    private void checkoutMethod(String trx_id, String reff_id) {
        // The stored order id is cleared before the request is queued, whether or not the request
        // later succeeds.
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
                        // Reloads the grid once the server confirms the order, which shows the
                        // blocking progress dialog again.
                        Courselist();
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
                // The gateway order id is sent as both order_id and transaction_id, and the
                // gateway referenceId goes as referral_id.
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
}
