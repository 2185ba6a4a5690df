/*
 * Plays the video whose path or URL comes in the intent's "link" extra in a VideoView, starting
 * playback as soon as onCreate runs, with no controls attached.
 */
package com.alnorio.android;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoViewActivity extends AppCompatActivity {
    String link;
    VideoView videoviewlink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        videoviewlink = (VideoView) findViewById(R.id.videoviewlink);

        link = getIntent().getStringExtra("link");

        videoviewlink.setVideoPath(link);
        videoviewlink.start();
    }
}
