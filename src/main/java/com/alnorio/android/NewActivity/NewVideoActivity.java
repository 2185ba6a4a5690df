/*
 * Plays one video and counts the time spent watching it. onCreate picks the source: a "link" extra
 * plays directly as "Live", a type of "vimeo" fetches the host's file list and plays the first
 * file, and otherwise a JW manifest URL is built from the "video" extra. Every path ends in
 * setvideo_quality, which marks the matching entry in qualities and restarts playback at the
 * current position; tv_change opens a sheet over those same entries. The seconds between onResume
 * and onPause are added to the stored video_dur while qualities is non-empty.
 */
package com.alnorio.android.NewActivity;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.alnorio.android.R;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.getset.Quality;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.elvanix.android.Dialog.Quality_selection_BottomSheetDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video player. It plays the "link" extra when given (events, live pushes); a "vimeo" video
 * plays the first of the files the video host lists for its id; any other video plays the JW
 * manifest of its id. The time spent playing is added to the watch time HomeActivity reports.
 */
public class NewVideoActivity extends Base_Activity {
    VideoView videoView;
    /**
     * Also serves as "something is playable": the quality sheet and the watch-time count both skip
     * when this list is empty, and notAvailable empties it.
     */
    ArrayList<Quality> qualities = new ArrayList<>();
    Quality_selection_BottomSheetDialog sheet;
    UserSharedPreferences user;
    /**
     * elapsedRealtime at the last resume; it is not affected by changes to the wall clock.
     */
    long startedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_video_activity);
        user = new UserSharedPreferences(this);
        videoView = findViewById(R.id.videoviewlink);
        videoView.setMediaController(new MediaController(this));
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.videoTitle)).setText(name != null ? name : getIntent().getStringExtra("title"));
        findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can be chosen before a source is known or after notAvailable.
                if (!qualities.isEmpty()) {
                    sheet = new Quality_selection_BottomSheetDialog(qualities);
                    sheet.show(getSupportFragmentManager(), sheet.getTag());
                }
            }
        });
        String link = getIntent().getStringExtra("link");
        // link is checked first, so it wins over any type extra.
        if (link != null) {
            play(new Quality("Live", link));
        } else if ("vimeo".equalsIgnoreCase(getIntent().getStringExtra("type"))) {
            getVimeoFiles(getIntent().getStringExtra("vimeo"));
        } else {
            play(new Quality("Auto", "https://cdn.jwplayer.com/manifests/" + getIntent().getStringExtra("video") + ".m3u8"));
        }
    }

    private void play(Quality quality) {
        // Added before playing so setvideo_quality finds it and marks it selected.
        qualities.add(quality);
        setvideo_quality(quality.getUrl());
    }

    /**
     * Asks the video host for the files of a vimeo id: a list of quality labels and URLs.
     */
    private void getVimeoFiles(String vimeo) {
        StringRequest request = new StringRequest(Request.Method.GET, Constants.URL_Vimeo + vimeo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response without a files key throws JSONException and ends in
                            // notAvailable.
                            JSONArray files = new JSONObject(response).getJSONArray("files");
                            for (int i = 0; i < files.length(); i++) {
                                qualities.add(new Quality(files.getJSONObject(i).getString("quality"),
                                        files.getJSONObject(i).getString("url")));
                            }
                            // An empty files array makes get(0) throw IndexOutOfBoundsException,
                            // which the catch turns into notAvailable.
                            setvideo_quality(qualities.get(0).getUrl());
                        } catch (JSONException | IndexOutOfBoundsException e) {
                            notAvailable();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.Logg("vimeo", error.toString());
                notAvailable();
            }
        });
        RequestQueue requestQueue = ParseApplication.getRequestQueue(this);
        requestQueue.add(request);
    }

    private void notAvailable() {
        // Clearing the list stops the watch-time count and the quality sheet, and it drops any
        // entries added before a bad row.
        qualities.clear();
        Toast.makeText(this, "This video is not available", Toast.LENGTH_LONG).show();
    }

    /**
     * Plays the given URL from the current position, marks it as the chosen quality and closes
     * the quality sheet.
     */
    public void setvideo_quality(String url) {
        // Read before the new URI is set, so changing quality resumes at the same point.
        int position = videoView.getCurrentPosition();
        for (Quality quality : qualities) {
            // Every entry whose URL equals url is selected and all the others are cleared, so two
            // entries with the same URL are both marked.
            quality.setSelected(quality.getUrl().equals(url));
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.seekTo(position);
        videoView.start();
        // sheet stays null until the first open, and dismiss runs only while the sheet is
        // attached.
        if (sheet != null && sheet.isAdded()) {
            sheet.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so only foreground time is counted.
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!qualities.isEmpty()) {
            // Example: resumed at 10000 ms and paused at 75500 ms gives 65500 / 1000 = 65 s added;
            // integer division drops the 500 ms.
            user.setvideo_dur(user.getvideo_dur() + (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000));
        }
    }
}
