/*
 * Lists PDF posts from a JSON array in the same row layout as the local video list, with the
 * download icon hidden. Each post carries its title inside a nested JSON string under "jsondata",
 * which every bind parses anew. A tap reads the post's "access" and "id" with opt getters. It then
 * either passes the id as the int extra "postid" to Pdf_view_Webview_with_like or shows the shared
 * no-access alert.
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

import com.alnorio.android.Pdf_view_Webview_with_like;
import com.alnorio.android.R;
import com.alnorio.android.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PDF post rows by title. A tap opens the post when access is "true", else the no-access alert.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context c;
    JSONArray data;

    public PostAdapter(Context c, JSONArray data) {
        this.c = c;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_single_subject_video_layout, parent, false);
        view.findViewById(R.id.downloadPic).setVisibility(View.GONE);
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder0 viewHolder0 = (ViewHolder0) holder;
        try {
            final JSONObject post = data.getJSONObject(position);
            // jsondata is a JSON document held in a string, e.g. {"title":"Unit 1"} shows "Unit
            // 1"; malformed text or a missing title throws, is logged, and leaves the listener
            // below unset.
            viewHolder0.videoTitle.setText(new JSONObject(post.getString("jsondata")).getString("title"));
            viewHolder0.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // optString yields "" for a missing key, so a post without "access" shows the
                    // alert instead of failing.
                    if (post.optString("access").equalsIgnoreCase("true")) {
                        c.startActivity(new Intent(c, Pdf_view_Webview_with_like.class)
                                .putExtra("postid", post.optInt("id")));
                    } else {
                        Video_list_adapter.AlertOpen(c);
                    }
                }
            });
        } catch (JSONException e) {
            Utility.Logg("post", "" + e);
        }
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView videoTitle;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            videoTitle = itemView.findViewById(R.id.videoTitle);
        }
    }
}
