/*
 * Inflates the "fourthview" layout and keeps its imageView9 in a field. The returned view has no
 * listeners or data bound.
 */
package com.alnorio.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnorio.android.R;

public class FourthView extends Fragment {

    boolean b;
    ImageView im;
    TextView skip;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
        View view = inflater.inflate(R.layout.fourthview, container,false);

        // The view is found but not changed.
        im=view.findViewById(R.id.imageView9);


        return view;

    }

}
