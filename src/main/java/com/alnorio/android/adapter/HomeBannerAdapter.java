/*
 * Shows each element of a JSON array as one banner image in a RecyclerView. onCreateViewHolder
 * inflates banner_item into a ViewHolder0. onBindViewHolder then takes the element's "image"
 * string, puts Constants.URL_Image before it, and has Glide load the result into that holder's
 * ImageView. The array is kept by reference, and getItemCount reads its length on every call.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alnorio.android.R;
import com.alnorio.android.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The home page banners (objects with "image") in a horizontal list.
 */
public class HomeBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Glide is bound to this context for every load; the parent's context is used only to inflate
     * rows.
     */
    Context cs;
    JSONArray data;

    public HomeBannerAdapter(Context context, JSONArray data) {
        cs = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false);
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // A missing element or "image" key throws JSONException, which is only printed, so a
            // recycled ImageView keeps whatever it last showed.
            Glide.with(cs).load(Constants.URL_Image + data.getJSONObject(position).getString("image"))
                    .into(((ViewHolder0) holder).iv_banner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    public class ViewHolder0 extends RecyclerView.ViewHolder {
        ImageView iv_banner;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.iv_banner);
        }
    }
}
