/*
 * Static helpers for activities: error-level logging, a check that all given runtime permissions
 * are granted, and setting a bundled asset font on a toolbar's title.
 */
package com.alnorio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class Utility {

    public static void Logg(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; with no permissions passed the loop never
        // runs and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the app font on the toolbar's title view, the TextView child that shows the title.
     */
    public static void applyFontForToolbarTitle(Toolbar toolbar, Activity activity) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            // The title view is found by matching its text to the current title, so a title
            // changed after this call keeps its old font.
            if (view instanceof TextView && ((TextView) view).getText().equals(toolbar.getTitle())) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(activity.getAssets(), "avenirnextdemibold.ttf"));
            }
        }
    }
}
