/*
 * Replaces the parent's fixed pages with one page per sector. loadPages, called from the parent's
 * onCreateView, posts the user's code and id to get_sector. For each sector returned, it builds a
 * Course_fragment with the sector's name, id and image as arguments and uses the name as the tab
 * title. The adapter then goes to the parent's showPages. The response arrives later, so the pager
 * stays empty until then, and it stays empty after any failure.
 */
package com.alnorio.android.NewFragment;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.alnorio.android.V2.Fragment.Book_Tabs;
import com.alnorio.android.V2.Fragment.Course_fragment;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop tab: one page per sector from get_sector, each listing that sector's courses.
 */
public class ShopingFragment extends PdfTestBookFragment {

    @Override
    protected void loadPages() {
        // final so that getParams can read it when Volley builds the body.
        final UserSharedPreferences user = new UserSharedPreferences(getActivity());
        StringRequest request = new StringRequest(Request.Method.POST, Constants.URL_new + "get_sector",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A non-success status leaves the pager empty and shows no message.
                            if (!jsonObject.getString("status").equalsIgnoreCase("success")) {
                                return;
                            }
                            JSONArray sectors = jsonObject.getJSONArray("data");
                            // Uses the child manager because the pages are nested inside this
                            // fragment.
                            Book_Tabs.PagerAdapter1 adapter = new Book_Tabs.PagerAdapter1(getChildFragmentManager());
                            for (int i = 0; i < sectors.length(); i++) {
                                JSONObject sector = sectors.getJSONObject(i);
                                Bundle args = new Bundle();
                                // Course_fragment receives these three values as arguments.
                                args.putString("title", sector.getString("name"));
                                args.putString("id", sector.getString("id"));
                                args.putString("image", sector.getString("image"));
                                Course_fragment page = new Course_fragment();
                                page.setArguments(args);
                                // The tab title is the same name passed as "title".
                                adapter.addFragment(page, sector.getString("name"));
                            }
                            // Called only after every sector has been parsed, so a malformed row
                            // throws first and no pages are shown.
                            showPages(adapter);
                        } catch (JSONException e) {
                            Log.e("sectors", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("sectors", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the stored code and user id with the sector request.
                params.put("ref_code", user.getcode());
                params.put("user_id", user.getuserId());
                return params;
            }
        };
        RequestQueue requestQueue = ParseApplication.getRequestQueue(getActivity());
        requestQueue.add(request);
    }
}
