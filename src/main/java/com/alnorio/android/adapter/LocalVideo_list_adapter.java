/*
 * Lists file paths as new_single_subject_video_layout rows with the download icon hidden. Each
 * bind shows only the file name of the path and sets a click listener. The listener passes the
 * full path string as "link" to VideoViewActivity. The list is the caller's own ArrayList, so
 * later changes appear once the caller notifies the adapter.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorio.android.R;
import com.alnorio.android.VideoViewActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloaded videos by file name. A tap plays the file in VideoViewActivity.
 */
public class LocalVideo_list_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context cs;
    ArrayList<String> data;

    public LocalVideo_list_adapter(Context context, ArrayList<String> data) {
        cs = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_single_subject_video_layout, parent, false);
        // Hidden once at creation; every holder is made here, so recycled rows never show the
        // icon.
        view.findViewById(R.id.downloadPic).setVisibility(View.GONE);
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder0 viewHolder0 = (ViewHolder0) holder;
        // File.getName keeps only the part after the last separator, e.g.
        // "/storage/videos/lesson1.mp4" shows as "lesson1.mp4"; the file itself is not opened.
        viewHolder0.videoTitle.setText(new File(data.get(position)).getName());
        viewHolder0.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(cs, VideoViewActivity.class);
                // Reads the list at the position captured when this row was bound, at the moment
                // of the tap.
                i.putExtra("link", data.get(position));
                cs.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView videoTitle;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            videoTitle = itemView.findViewById(R.id.videoTitle);
        }
    }
}
