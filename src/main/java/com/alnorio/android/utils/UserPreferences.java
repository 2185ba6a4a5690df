package com.alnorio.android.utils;

import android.content.Context;

/**
 * Declared by Profile_edit and never read.
 */
public class UserPreferences {
    public UserPreferences(Context context) {
    }
}
