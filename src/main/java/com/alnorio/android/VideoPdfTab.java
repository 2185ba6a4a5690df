/*
 * Shows a subject's videos and PDF posts in two pager tabs. The activity sets the title from the
 * intent, builds both Page fragments and opens the tab given by "index". Each Page creates a bare
 * RecyclerView and posts to vimeo_video_get_2 or get_pdf2 with the course, subject, topic and user
 * values stored in UserSharedPreferences, so the content follows those stored values rather than
 * this intent. PDF rows go straight to a PostAdapter; video rows become video_get_set objects for
 * Video_list_adapter.
 */
package com.alnorio.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.V2.Fragment.Book_Tabs;
import com.alnorio.android.adapter.PostAdapter;
import com.alnorio.android.adapter.Video_list_adapter;
import com.alnorio.android.getset.Home_getset;
import com.alnorio.android.getset.video_get_set;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The videos and the PDF posts of the subject chosen in SubjectAdapter, in two tabs. The "index"
 * extra picks the tab shown first.
 */
public class VideoPdfTab extends Base_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_pdf_tab);
        ((TextView) findViewById(R.id.headertextid)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backArrowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ViewPager viewPager = findViewById(R.id.viewPager);
        // Uses the activity's manager because the pages belong directly to this activity.
        Book_Tabs.PagerAdapter1 adapter = new Book_Tabs.PagerAdapter1(getSupportFragmentManager());
        // Order matters: position 0 is Videos and position 1 is PDF, which is what "index"
        // selects.
        adapter.addFragment(Page.of(false), "Videos");
        adapter.addFragment(Page.of(true), "PDF");
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        // The default 0 opens Videos; 1 opens PDF.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    /**
     * One tab: the subject's videos (vimeo_video_get_2) or its PDF posts (get_pdf2).
     */
    public static class Page extends Fragment {
        /**
         * The page's whole view. An adapter is attached only when a response arrives, so the page
         * stays blank until then, or after a failure.
         */
        RecyclerView list;

        /**
         * The flag goes into the arguments rather than a field, so a page re-created by the
         * framework keeps its kind.
         */
        static Page of(boolean pdf) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putBoolean("pdf", pdf);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A new list is built on every onCreateView, and each one starts its own request.
            list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            getData(getArguments().getBoolean("pdf"));
            return list;
        }

        private void getData(final boolean pdf) {
            final UserSharedPreferences user = new UserSharedPreferences(getActivity());
            StringRequest request = new StringRequest(Request.Method.POST,
                    Constants.URL_new + (pdf ? "get_pdf2" : "vimeo_video_get_2"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A non-success status leaves the page blank with no message.
                        if (!jsonObject.getString("status").equalsIgnoreCase("success")) {
                            return;
                        }
                        JSONArray jr = jsonObject.getJSONArray("data");
                        if (pdf) {
                            // PDF rows are passed to PostAdapter as the raw JSON array.
                            list.setAdapter(new PostAdapter(getActivity(), jr));
                            return;
                        }
                        ArrayList<video_get_set> videos = new ArrayList<>();
                        for (int k = 0; k < jr.length(); k++) {
                            JSONObject c = jr.getJSONObject(k);
                            // All eight keys are read with getString; one missing key throws
                            // before the adapter is set, so the video tab shows nothing.
                            videos.add(new video_get_set(c.getString("id"), c.getString("name"), c.getString("video"),
                                    c.getString("vimeo"), c.getString("thumbnail"), c.getString("type"),
                                    c.getString("access"), c.getString("duration")));
                        }
                        // The hosting activity is passed in two arguments, with an empty
                        // Home_getset list.
                        list.setAdapter(new Video_list_adapter(getActivity(), videos, new ArrayList<Home_getset>(), getActivity()));
                    } catch (JSONException e) {
                        Utility.Logg("video_pdf", "" + e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utility.Logg("error", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The course, subject and topic come from preferences that earlier screens
                    // stored, not from this page's arguments.
                    params.put("course_id", user.getcourseid());
                    params.put("subject_id", user.getsubject());
                    params.put("ref_code", user.getcode());
                    params.put("user_id", user.getuserId());
                    // The index parameter is always "0".
                    params.put("index", "0");
                    params.put("topic_id", user.gettopicid());
                    // Only the PDF request adds the user's email.
                    if (pdf) {
                        params.put("email", user.getuseremail());
                    }
                    return params;
                }
            };
            RequestQueue requestQueue = ParseApplication.getRequestQueue(getActivity());
            requestQueue.add(request);
        }
    }
}
