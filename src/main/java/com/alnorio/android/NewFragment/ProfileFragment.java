/*
 * Shows the signed-in user's stored details and opens Profile_edit. The inflated view is kept in a
 * field so that onResume, which runs on first display and again after returning from the editor,
 * can refill the texts and photo from UserSharedPreferences.
 */
package com.alnorio.android.NewFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.alnorio.android.Profile_edit;
import com.alnorio.android.R;
import com.alnorio.android.utils.UserSharedPreferences;

/**
 * The profile tab: the stored photo, name, e-mail, phone and state (reloaded on resume), an
 * "Edit Profile" control, and the downloaded videos below.
 */
public class ProfileFragment extends Fragment {
    /**
     * Kept from onCreateView so onResume can find the widgets.
     */
    View view;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment, container, false);
        view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from this screen triggers onResume, which picks up any saved edits.
                startActivity(new Intent(getActivity(), Profile_edit.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new reader on each resume, so the values are current.
        UserSharedPreferences user = new UserSharedPreferences(getActivity());
        ((TextView) view.findViewById(R.id.dr_nameid)).setText(user.getname());
        ((TextView) view.findViewById(R.id.dr_collegeid)).setText(user.getuseremail().equals("null") ? "" : user.getuseremail());
        ((TextView) view.findViewById(R.id.dr_phoneid)).setText(user.getMobile());
        ((TextView) view.findViewById(R.id.dr_stateid)).setText(user.getstate());
        // The default image is shown as the placeholder while the stored image loads.
        Glide.with(this).load(user.getimage()).placeholder(R.drawable.user_default)
                .into((ImageView) view.findViewById(R.id.profile));
    }
}
