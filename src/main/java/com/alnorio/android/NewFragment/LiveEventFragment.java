/*
 * Shows the live event screen by inflating its layout, with no behaviour of its own.
 */
package com.alnorio.android.NewFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alnorio.android.R;

public class LiveEventFragment extends Fragment {
    public LiveEventFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_event, container, false);
    }
}
