/*
 * Shows a list of sectors, each row with a remote image and a name, and reports the tapped row's
 * "id" to the MyListener supplied by the caller. The adapter reads rows straight from the
 * JSONArray it was given, so getItemCount and every bind follow that array's current contents.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder fills it and attaches the click
 * handler.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alnorio.android.R;
import com.alnorio.android.V2.MyListener;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetocrAdapter_Bottom extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    JSONArray data;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Context cs;
    SharedPreferences pref;
    JSONObject object;
    SharedPreferences prefsignup;
    ImageLoader imageLoader;
    private DisplayImageOptions options;
    public String OrderId="";
    UserSharedPreferences user;
    MyListener myListener;
    /**
     * Starts the shared ImageLoader singleton with its default configuration and builds display
     * options: a blank drawable while loading, another drawable for an empty URI or a failed load,
     * and disk caching only.
     */
    public SetocrAdapter_Bottom(Context cs, JSONArray data, MyListener myListener) {
        this.cs = cs;
        prefsignup = cs.getSharedPreferences("myref", Context.MODE_PRIVATE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(cs));
        this.data = data;
        this.myListener = myListener;
        user = new UserSharedPreferences(cs);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blankimage)
                .showImageForEmptyUri(R.drawable.congrrr)
                .showImageOnFail(R.drawable.congrrr)
                .cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sector_item_layout, parent, false);
        return new ViewHolder0(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Every holder comes from onCreateViewHolder, which only creates ViewHolder0, so this cast
        // holds.
        ViewHolder0 holder0 = (ViewHolder0) holder;

        try {
            // The shared object field is overwritten on each bind and so only ever holds the most
            // recently bound row.
            object = data.getJSONObject(position);
            // If "image" or "name" is missing, getString throws, so the rest of the bind is
            // skipped and the row keeps no new click listener.
            Glide.with(cs).load(Constants.URL_Image + object.getString("image")).into(holder0.iv_banner);
            holder0.tv_title.setText(object.getString("name"));
            holder0.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The id is read again from data at click time using the position captured
                        // at bind. If it is missing, the error is logged and no callback is made.
                        myListener.callback(data.getJSONObject(position).getString("id"));
                    } catch (JSONException e) {
                        Utility.Logg("ee adapter", "" + e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            Log.e("course ad error", "" + e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the rows in data as it is now, so an empty array shows an empty list.
        return data.length();
    }

    public class ViewHolder0 extends RecyclerView.ViewHolder {
        ImageView iv_banner;
        TextView tv_title;

        RelativeLayout layout;
        TextView tv_earnid;
        TextView tv_price;
        TextView tv_buytext;

        /**
         * Looks up the row's views by id; tv_earnid is found but never set in onBindViewHolder.
         */
        public ViewHolder0(View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.center_image);
            layout = itemView.findViewById(R.id.layout);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_earnid = itemView.findViewById(R.id.tv_earnid);
        }
    }

}
