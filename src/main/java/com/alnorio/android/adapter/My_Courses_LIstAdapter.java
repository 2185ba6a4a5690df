package com.alnorio.android.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * The user's bought courses, as the same cells as HomeSchoolAdapter.
 */
public class My_Courses_LIstAdapter extends HomeSchoolAdapter {

    public My_Courses_LIstAdapter(Context context, JSONArray data) {
        super(context, data, "", "");
    }
}
