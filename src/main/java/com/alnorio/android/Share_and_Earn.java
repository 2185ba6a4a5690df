/*
 * Reuses the About_US text page to show the user's code and share it. After the parent sets the
 * title and text, it makes shareBtn visible and sends a plain-text invite that holds the code and
 * a store link built from this package name.
 */
package com.alnorio.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnorio.android.utils.UserSharedPreferences;

/**
 * Shows the user's code and shares it with the app's store link.
 */
public class Share_and_Earn extends About_US {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View shareBtn = findViewById(R.id.shareBtn);
        // The shared layout's share button is made visible only here.
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Defence");
                // The link ends with getPackageName, so it always points to the running app's own
                // listing.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nSign up with my code " + code()
                        + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
                startActivity(Intent.createChooser(sharingIntent, "choose one"));
            }
        });
    }

    /**
     * Read from preferences on each call, so the page text and the share text both use the current
     * stored code.
     */
    private String code() {
        return new UserSharedPreferences(this).getcode();
    }

    @Override
    protected String pageTitle() {
        return "Share and Earn";
    }

    @Override
    protected String pageText() {
        // Called from About_US.onCreate, before the rest of this class's onCreate runs.
        return "Your code: " + code();
    }
}
