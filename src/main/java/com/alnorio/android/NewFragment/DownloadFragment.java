/*
 * Lists the .mp4 files in a fixed hidden folder under the shared Downloads directory and shows a
 * message when there are none. Building the view scans the folder once, fills the adapter from the
 * found paths and asks for storage permissions. A swipe refresh rescans and swaps in a new
 * adapter, and onResume rescans to toggle which of the list and the empty messages is visible. All
 * three paths use getLstPathImage, which reads the folder synchronously on the calling thread.
 */
package com.alnorio.android.NewFragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alnorio.android.R;
import com.alnorio.android.adapter.LocalVideo_list_adapter;
import com.alnorio.android.utils.EndlessRecyclerViewScrollListener;
import com.alnorio.android.utils.UserSharedPreferences;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends Fragment {
    SharedPreferences pref;
    UserSharedPreferences user;
    int index = 1;
    Typeface font_demi;

    TextView tv_empty,noVideoFound;
    RelativeLayout tv_nodata;
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView list;

    /**
     * Replaced with a new instance on every swipe refresh, not updated in place.
     */
    LocalVideo_list_adapter adapter;

    EndlessRecyclerViewScrollListener endless;
    FloatingActionButton floatingActionMenu;
    int item_count = 0;
    /**
     * Set once in onCreateView, then read by the refresh listener and onResume.
     */
    String folder_path = "";
    View v;

    public DownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_download, container, false);

        font_demi = Typeface.createFromAsset(getActivity().getAssets(),
                "avenirnextdemibold.ttf");
        pref = getActivity().getSharedPreferences("myref", Context.MODE_PRIVATE);
        user = new UserSharedPreferences(getActivity());
        noVideoFound = v.findViewById(R.id.noVideoFound);
        tv_empty = v.findViewById(R.id.tv_empty);
        tv_nodata = v.findViewById(R.id.tv_nodata);
        swipeRefreshLayout = v.findViewById(R.id.swipe_container);
        floatingActionMenu = v.findViewById(R.id.menu2);

        // The path is the external storage root, then the standard Downloads folder name, then a
        // folder whose name starts with a dot.
        folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + ".DefenceVideo";

        tv_empty.setTypeface(font_demi);
        tv_empty.setText("No video available");

        list = (RecyclerView) v.findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);

        // The first scan happens here, before the permission request below is sent.
        adapter = new LocalVideo_list_adapter(getActivity(),
                getLstPathImage(folder_path));

        list.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                index = 1;
                // The spinner can stop before the rescan because the rescan below runs
                // synchronously and finishes within this callback.
                swipeRefreshLayout.setRefreshing(false);
                adapter = new LocalVideo_list_adapter(getActivity(), getLstPathImage(folder_path));
                list.setAdapter(adapter);
                // The list and noVideoFound are toggled from the same count, so exactly one of
                // them is visible after a refresh.
                list.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                noVideoFound.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });

        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Request code 4 is the value the host activity receives with the permission result.
        ActivityCompat.requestPermissions(getActivity(), permissions, 4);

        return v;
    }


    @Override
    public void onResume() {
        if (endless != null) {
            endless.resetState();
        }
        index = 1;
        // A folder with at least one .mp4 file shows the list, and an empty or missing folder
        // hides both the list and tv_empty.
        if (getLstPathImage(folder_path).size() > 0) {
            tv_empty.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            noVideoFound.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            tv_empty.setVisibility(View.GONE);
        }
        // This rescans the folder, and when it is empty noVideoFound becomes the only visible
        // message.
        if ((getLstPathImage(folder_path)).size() == 0) {
            noVideoFound.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Returns absolute paths of the folder's direct entries whose path ends in ".mp4", in
     * listFiles order. The match is case-sensitive: with a.mp4, b.MP4 and c.txt, only the path of
     * a.mp4 is returned. A missing folder or a null listing gives an empty list rather than null.
     */
    public ArrayList<String> getLstPathImage(String folderPath) {
        Log.e("getLstPathImage: ", folderPath);
        ArrayList<String> videoPaths = new ArrayList<>();
        File file = new File(folderPath);
        if (file.exists()) {
            Log.e("getLstPathImage:1", "" + file.listFiles());
            // listFiles returns null when the path is not a directory or cannot be read, and this
            // check avoids iterating null.
            if (file.listFiles() != null) {
                for (File f : file.listFiles()) {
                    try {
                        if (f.getAbsolutePath().endsWith(".mp4")) {
                            videoPaths.add(f.getAbsolutePath());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("getLstPathImage: ", "error", ex);
                    }
                }
            }
        }
        return videoPaths;
    }
}
