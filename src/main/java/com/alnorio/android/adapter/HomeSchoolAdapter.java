/*
 * Binds each JSON course object to a home_school_adapter row. The object's "name" goes into the
 * title, its "image" (after Constants.URL_Image) is loaded through Glide, and a click listener is
 * set on the row layout. The listener keeps that object and, on tap, copies its string fields into
 * a CourseActivity intent and starts it from the adapter's context. The array and title are kept
 * by reference and read again on each bind.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alnorio.android.NewActivity.CourseActivity;
import com.alnorio.android.R;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course cells (the course's image and name). A tap opens CourseActivity with the extras
 * CourseListAdapter puts, the given title as "title2".
 */
public class HomeSchoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context cs;
    JSONArray data;
    /**
     * Sent unchanged with every opened course, so it is the same for all rows.
     */
    String title;

    public HomeSchoolAdapter(Context context, JSONArray data, String image, String title) {
        cs = context;
        this.data = data;
        this.title = title;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_school_adapter, parent, false);
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder0 viewHolder0 = (ViewHolder0) holder;
        try {
            // Final so the listener below captures this row's object; each bind sets a new
            // listener, so a recycled row opens its current course, not the previous one.
            final JSONObject object = data.getJSONObject(position);
            // Each getString throws if its key is absent, so a missing "name" or "image" skips the
            // rest of this bind, listener included, and the row keeps any listener from an earlier
            // bind.
            viewHolder0.tv_title.setText(object.getString("name"));
            Glide.with(cs).load(Constants.URL_Image + object.getString("image")).into(viewHolder0.iv_banner);
            viewHolder0.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keys are read again at tap time; one missing key aborts the whole launch
                    // with only a log line, rather than sending a partial intent.
                    try {
                        Intent i = new Intent(cs, CourseActivity.class);
                        i.putExtra("school_detail", object.getString("school_detail"));
                        i.putExtra("title", object.getString("name"));
                        i.putExtra("title2", title);
                        i.putExtra("id", object.getString("id"));
                        i.putExtra("image", object.getString("image"));
                        i.putExtra("access", object.getString("access"));
                        // The "discount" value travels under the key "price", so the opened screen
                        // receives the discounted figure as its price.
                        i.putExtra("price", object.getString("discount"));
                        i.putExtra("name", object.getString("name"));
                        cs.startActivity(i);
                    } catch (JSONException e) {
                        Utility.Logg("ee adapter", "" + e);
                    }
                }
            });
        } catch (JSONException e) {
            Utility.Logg("school ad error", "" + e);
        }
    }

    @Override
    public int getItemCount() {
        return data.length();
    }

    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView tv_title;
        ImageView iv_banner;
        RelativeLayout layout;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
