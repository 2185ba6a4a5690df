package com.alnorio.android.NewActivity;

import android.os.Bundle;

import com.alnorio.android.R;
import com.alnorio.android.SubjectClass;
import com.alnorio.android.fragment.Challenge_frag;

/**
 * A course's page: its subjects (SubjectClass, from the same extras) with the events below.
 */
public class CourseActivity extends SubjectClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.course_events, new Challenge_frag()).commit();
        }
    }
}
