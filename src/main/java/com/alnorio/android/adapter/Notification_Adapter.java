/*
 * Fills notification_item rows from a JSON array of notice objects, one row per element. Each bind
 * reads the element's "title", "message" and "date" strings into three TextViews, in that order.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorio.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice rows: title, message and date.
 */
public class Notification_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context cs;
    JSONArray data;

    public Notification_Adapter(Context context, JSONArray data) {
        cs = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder0 viewHolder0 = (ViewHolder0) holder;
        try {
            // getString throws on a missing key, so a notice lacking "message" gets its title set
            // but keeps the message and date a recycled row last showed; the error is only
            // printed.
            JSONObject object = data.getJSONObject(position);
            viewHolder0.tv_title.setText(object.getString("title"));
            viewHolder0.tv_description.setText(object.getString("message"));
            // The date string is shown exactly as received; nothing here parses or formats it.
            viewHolder0.timeid.setText(object.getString("date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // An empty array gives zero rows, so onBindViewHolder is never called.
        return data.length();
    }

    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView tv_title, tv_description, timeid;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            timeid = itemView.findViewById(R.id.timeid);
        }
    }
}
