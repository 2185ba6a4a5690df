/*
 * Shows a list of topics as numbered rows, each of which expands on tap into an inner list of
 * videos fetched from the server. Tapping a closed row saves the topic's id in
 * UserSharedPreferences. get_Post then posts that id with course, subject, user and ref code
 * values, and fills the row's inner RecyclerView with a Video_list_adapter built from the reply. A
 * progress dialog, held in one shared field, covers each get_Post request and is dismissed on
 * every callback path. getDataPDF posts similar ids to another endpoint and appends published
 * posts to homedata, the list every Video_list_adapter is handed.
 */
package com.alnorio.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.alnorio.android.R;
import com.alnorio.android.getset.Home_getset;
import com.alnorio.android.getset.video_get_set;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.NetworkConnection;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.jsibbold.zoomage.ZoomageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context c;
    /**
     * Array of topic objects; each needs "name" for display and "id" for the fetch, and its length
     * is the row count.
     */
    JSONArray data;
    SharedPreferences pref;
    UserSharedPreferences user;
    NetworkConnection nw;
    String sub_id, course_id;
    String title = "";
    /**
     * Replaced by a new list on each successful get_Post reply, so an adapter already built keeps
     * the list it was given.
     */
    ArrayList<video_get_set> VideoList;
    Video_list_adapter adapter;
    /**
     * Starts empty and grows only through getDataPDF.
     */
    ArrayList<Home_getset> homedata;
    Activity activity;
    /**
     * Only one dialog reference is kept; a later request overwrites it, and callbacks dismiss
     * whichever dialog it points to when they run.
     */
    ProgressDialog progress;
    /**
     * prg is never set false here, so getDataPDF's dialog depends on index alone.
     */
    boolean prg = true;
    /**
     * Sent as the "index" request parameter and tested to decide whether results replace or clear
     * older data.
     */
    int index = 0;
    /**
     * object is overwritten on every bind, so the click handler reads data again instead of
     * relying on it.
     */
    JSONObject object, jsondata;
    SharedPreferences.Editor prefedit;

    private DisplayImageOptions options, optionsuser;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    ImageLoader imageLoader;


    public TopicAdapter(Context c, JSONArray data, Activity activity) {
        this.activity = activity;
        this.c = c;
        this.data = data;
        pref = c.getSharedPreferences("myref", Context.MODE_PRIVATE);
        user = new UserSharedPreferences(c);
        // course_id is read once here and sent by get_Post, while the subject and topic are read
        // from user each time a request is built.
        sub_id = user.getsub_id();
        course_id = user.getcourseid();
        VideoList = new ArrayList<>();
        nw = new NetworkConnection(c);

        // Loading shows blankimage and empty or failed URIs show congrrr; images are cached on
        // disk but not in memory and decoded down to the target size.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.blankimage)
                .showImageForEmptyUri(R.drawable.congrrr)
                .showImageOnFail(R.drawable.congrrr)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Same caching as options, but every state shows user_default and no scale type is set.
        optionsuser = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default)
                .showImageForEmptyUri(R.drawable.user_default)
                .showImageOnFail(R.drawable.user_default)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // ImageLoader is a process-wide singleton, initialised here with the default
        // configuration; Zoom_Image displays through it.
        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(c);

        imageLoader.init(config);

        homedata = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_single_subject_layout, parent, false);
        // Only one layout and one holder type exist, which is what makes the cast in
        // onBindViewHolder hold.
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mainHolder, int position) {

        setTopic((ViewHolder0) mainHolder, position);

    }

    @Override
    public int getItemCount() {
        return data.length();
    }


    /**
     * Binds one topic row: its 1-based number, its name, a closed inner list and a click handler
     * that opens it and fetches its videos. If the object lacks "name", the JSONException is
     * logged and no new click handler is attached in this bind.
     */
    private void setTopic(final ViewHolder0 vh0, final int p) {
        try {
            object = data.getJSONObject(p);
            nw = new NetworkConnection(c);
            // A fresh layout manager is set on every bind, replacing the one from any earlier bind
            // of this recycled holder.
            LinearLayoutManager VideoManager = new LinearLayoutManager(c);
            vh0.recyclerView.setLayoutManager(VideoManager);
            // Each bind starts its row closed.
            vh0.recyclerView.setVisibility(View.GONE);
            vh0.topicNameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);

            // Position 0 shows "1" and position 4 shows "5".
            vh0.countNumber.setText("" + (p + 1));
            vh0.topicNameTV.setText(object.getString("name"));

            vh0.topicNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row opens or closes from its own inner list's visibility.
                    if (vh0.recyclerView.getVisibility() != View.VISIBLE) {
                        vh0.recyclerView.setVisibility(View.VISIBLE);
                        try {
                            // The id must be saved before get_Post, because its getParams reads
                            // the topic id back from user when the request body is built.
                            user.settopicid(data.getJSONObject(p).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The inner list is already visible here, so if the fetch fails or there
                        // is no connection the row stays open with whatever adapter it had.
                        get_Post(vh0, p);
                        vh0.topicNameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);

                    } else {
                        vh0.recyclerView.setVisibility(View.GONE);
                        vh0.topicNameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    }
                }
            });
        } catch (JSONException e) {

            Utility.Logg("ee", "" + e);
            e.printStackTrace();
        }
    }

    /**
     * Posts the current topic to vimeo_video_get_2 and, on a success reply, sets a fresh
     * Video_list_adapter on vh0's inner list. The position i is only passed to the no-connection
     * dialog, so a retry targets the same row.
     */
    public void get_Post(final ViewHolder0 vh0, final int i) {

        if (nw.isConnectingToInternet()) {
            Utility.Logg("id id ", sub_id + "  course_id " + course_id);
            // The dialog cannot be cancelled by touch or back, so only a callback dismisses it.
            progress = ProgressDialog.show(c, null, null, true);
            progress.setContentView(R.layout.progressdialog);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);

            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progress.show();
            RequestQueue queue = ParseApplication.getRequestQueue(c);

            // Spaces in the URL are encoded as %20 before the request is made.
            String url = (Constants.URL_new + "vimeo_video_get_2").replace(" ", "%20");
            Log.e("url ", url);
            StringRequest post = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("vimeo_video_get_2", response);
                            try {
                                // An empty body skips parsing and only dismisses the dialog,
                                // leaving the row open with its previous content.
                                if (response.length() > 0) {
                                    // This local data shadows the adapter's topic array only
                                    // inside this callback.
                                    JSONObject data = new JSONObject(response);
                                    progress.dismiss();

                                    // A missing status or data key throws, and the catch below
                                    // logs it and closes the dialog.
                                    if (data.getString("status").equalsIgnoreCase("success")) {
                                        JSONArray jr = data.getJSONArray("data");
                                        Log.e("jr ", "" + jr.length());
                                        // index is never changed in this class, so each response
                                        // gets a new list of its own rather than appending.
                                        if (index == 0) {
                                            VideoList = new ArrayList<>();
                                        }

                                        for (int k = 0; k < jr.length(); k++) {
                                            // This c is a JSON object scoped to the loop; after
                                            // the loop, the name c means the Context field again,
                                            // which is what the adapter below receives.
                                            JSONObject c = jr.getJSONObject(k);

                                            // Each video needs all eight keys as strings; one
                                            // missing key sends the whole reply to the catch, so
                                            // no adapter is set.
                                            VideoList.add(new video_get_set(
                                                    c.getString("id"),
                                                    c.getString("name"), c.getString("video"), c.getString("vimeo"), c.getString("thumbnail"),
                                                    c.getString("type"), c.getString("access"), c.getString("duration")));

                                        }//end of for

                                        // homedata is shared by all rows; each expanded row's
                                        // adapter has its own VideoList.
                                        adapter = new Video_list_adapter(c, VideoList, homedata, activity);
                                        vh0.recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        vh0.recyclerView.setVisibility(View.VISIBLE);
                                    } else if (index == 0) {
                                        vh0.recyclerView.setVisibility(View.VISIBLE);
                                    }
                                }//end of length check
                                // This dismiss covers the empty-body case, where the earlier
                                // dismiss is skipped.
                                progress.dismiss();
                            } catch (Exception ex) {
                                Utility.Logg("eee", "" + ex);
                                progress.dismiss();
                            }//end of catch
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("imagevolley_error", error.toString());
                    progress.dismiss();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("course_id", course_id);
                    params.put("subject_id", user.getsubject());
                    params.put("ref_code", user.getcode());
                    params.put("user_id", user.getuserId());
                    params.put("index", "" + index);
                    params.put("topic_id", user.gettopicid());
                    Log.e("submitparams", "" + params);
                    return params;
                }
            };

            // The timeout is 20 000 ms with 1 retry and a backoff multiplier of 1.0, so the second
            // attempt waits 40 s, up to about 60 s in total.
            post.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            // Caching is off, so each expand fetches the current list from the server.
            post.setShouldCache(false);

            queue.add(post);

        } else {

            internetconnection(vh0, i);

        }
    }

    /**
     * Fetches posts for the current course, subject and topic from get_pdf2 and appends the
     * published ones to homedata. Unlike get_Post, it does not check connectivity; a network error
     * only dismisses the dialog.
     */
    public void getDataPDF() {


        // The single & evaluates both sides; with index at 0 and prg true, the dialog is shown on
        // every call.
        if (index == 0 & prg) {
            progress = ProgressDialog.show(activity, null, null, true);
            progress.setContentView(R.layout.progressdialog);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progress.show();
        }
        // The queue and dialog use the Activity rather than the adapter's Context.
        RequestQueue queue = ParseApplication.getRequestQueue(activity);
        String url = Constants.URL_new + "get_pdf2";
        Utility.Logg("get_pdf", url);

        StringRequest post = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Utility.Logg("pdf_data_res", "" + response);
                            JSONObject data = new JSONObject(response);
                            if (data.getString("status").equalsIgnoreCase("success")) {

                                if (progress.isShowing()) {
                                    progress.dismiss();
                                }


                                JSONArray jr = data.getJSONArray("data");
                                Log.e("jr ", "" + jr.length());
                                for (int k = 0; k < jr.length(); k++) {
                                    JSONObject c = jr.getJSONObject(k);
                                    // Only items whose status is exactly "published" are kept;
                                    // this check is case-sensitive, unlike the outer status check.
                                    if (c.getString("status").equals("published")) {
                                        Home_getset getset = new Home_getset();

                                        // id, likes, comment and view are read as ints. A missing
                                        // or non-numeric value throws and stops the loop, keeping
                                        // the items added before it.
                                        getset.setId(c.getInt("id"));
                                        getset.setTimestamp(c.getString("timestamp"));
                                        getset.setLikecount(c.getInt("likes"));
                                        getset.setCommentcount(c.getInt("comment"));
                                        getset.setViewcount(c.getInt("view"));
                                        getset.setUid(c.getString("uid"));
                                        getset.setPosttype(c.getString("posttype"));
                                        getset.setGroupid(c.getString("groupid"));
                                        getset.setFieldtype(c.getString("field_type"));
                                        getset.setJsonfield(c.getString("jsondata"));
                                        getset.setLikestatus(c.getString("likestatus"));
                                        getset.setPosturl(c.getString("posturl"));
                                        getset.setPostdescription(c.getString("post_description"));
                                        getset.setAccess(c.getString("access"));
                                        // AppVersion is optional; without it, the setter is not
                                        // called.
                                        if (c.has("AppVersion")) {
                                            getset.setAppVersion(c.getString("AppVersion"));
                                        }

                                        // Items are appended without clearing first, so two
                                        // successful calls leave both batches in homedata.
                                        homedata.add(getset);
                                    }
                                }//end of for
                                Utility.Logg("data.size", "" + homedata.size());


                            } else//end of status check
                            {
                                // Only a non-success status clears homedata, and only when index
                                // is 0.
                                if (index == 0) {
                                    homedata.clear();
                                }
                            }
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Utility.Logg("getjob exp", ex.getMessage());
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Unlike get_Post, course_id is read from user at request time, and the user's
                // email is sent too.
                params.put("course_id", user.getcourseid());
                params.put("ref_code", user.getcode());
                params.put("email", user.getuseremail());
                params.put("index", "" + index);
                params.put("subject_id", user.getsubject());
                params.put("user_id", user.getuserId());
                params.put("topic_id", user.gettopicid());

                Log.e("pdfparams", "" + params);
                return params;
            }
        };

        queue.add(post);

    }

    /**
     * Shows a no-network dialog for the row. Refresh dismisses it and calls get_Post again, which
     * rechecks the connection and may show this dialog once more. Cancel only closes it, leaving
     * the row open without new data.
     */
    public void internetconnection(final ViewHolder0 vh0, final int p) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_alert);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
        TextView tv_refresh = (TextView) dialog.findViewById(R.id.tv_refresh);

        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                get_Post(vh0, p);
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Holds the views of one new_single_subject_layout row: topicNameLayout takes the taps and
     * recyclerView is the inner video list.
     */
    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView topicNameTV, countNumber;
        RecyclerView recyclerView;
        LinearLayout topicNameLayout;

        public ViewHolder0(View vh0) {
            super(vh0);

            countNumber = (TextView) vh0.findViewById(R.id.countNumber);
            topicNameTV = (TextView) vh0.findViewById(R.id.topicNameTV);
            recyclerView = (RecyclerView) vh0.findViewById(R.id.recyclerView);
            topicNameLayout = (LinearLayout) vh0.findViewById(R.id.topicNameLayout);

        }
    }

    /**
     * Opens a full-screen dialog showing the image at path in a ZoomageView. It rebuilds the
     * options field without a scale type, so later users of options get these settings rather than
     * the constructor's.
     */
    public void Zoom_Image(Context con, String path) {
        final Dialog dialog = new Dialog(con, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zoom_image);

        ZoomageView myZoomageView = (ZoomageView) dialog.findViewById(R.id.myZoomageView);


        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.blankimage)
                .showImageForEmptyUri(R.drawable.congrrr)
                .showImageOnFail(R.drawable.congrrr)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The image loads through the shared ImageLoader initialised in the constructor, with the
        // first-display animation listener.
        ImageLoader.getInstance().displayImage(path, myZoomageView, options, animateFirstListener);
        dialog.show();

    }
}
