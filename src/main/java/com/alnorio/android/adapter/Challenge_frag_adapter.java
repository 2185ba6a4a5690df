/*
 * Backs a RecyclerView with a JSONArray that grows in place. addItem appends each object of a
 * later response to that same array. Each bind reads one object and loads its image through Glide
 * from Constants.URL_Image plus the image name. It sets the name and renders the description as
 * HTML. The row's click listener rereads the array at the bound position when tapped. It then
 * starts the video screen with the item's link, name and description, and a "live" extra.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alnorio.android.NewActivity.NewVideoActivity;
import com.alnorio.android.R;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a JSONArray of objects that carry "image", "name", "description" and "link". Tapping a row
 * opens NewVideoActivity for that item.
 */
public class Challenge_frag_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    Context c;
    ImageLoader imageLoader;
    JSONArray data;
    JSONObject object;
    SharedPreferences pref;
    Constants cons;
    DisplayImageOptions options;


    /**
     * Holds the passed array itself, not a copy, so items appended by addItem become part of the
     * caller's array as well. The constructor also reads the "pref" preferences and builds the
     * avatar display options.
     */
    public Challenge_frag_adapter(Context context, JSONArray object) {
        this.c = context;
        this.data = object;
        this.cons = new Constants();
        pref = c.getSharedPreferences("pref",Context.MODE_PRIVATE);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default)
                .showImageForEmptyUri(R.drawable.user_default).showImageOnFail(R.drawable.user_default).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Appends elements in order. An element that is not a JSON object raises JSONException, which
     * is printed, and that element is skipped while the loop carries on. This method calls no
     * notify method, so RecyclerView draws the new rows only after a notify call.
     */
    public void addItem(JSONArray response) {
        for (int i=0;i<response.length();i++){
            try {
                data.put(response.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_play_challenges_item, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 viewHolder1 = (ViewHolder1) holder;
        try {
            // The shared object field is overwritten on each bind, so it always holds the most
            // recently bound item, not the one for this holder.
            object = data.getJSONObject(position);
            // The image URL is the fixed image base plus the item's "image" value. For example,
            // "a.png" is loaded from Constants.URL_Image followed by "a.png".
            Glide.with(c).load(Constants.URL_Image+ object.getString("image")).into(viewHolder1.imageview1);
            viewHolder1.tv_challengername.setText(
                    object.getString("name"));


            // Html.fromHtml turns markup in the description, such as bold tags, into styled text.
            viewHolder1.tv_description.setText(Html.fromHtml(object.getString("description")));

            viewHolder1.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Reads from data at the captured position rather than from the object
                        // field, which may since have been replaced by another row's bind.
                        Utility.Logg("url_live " , data.getJSONObject(position).getString("link"));
                        Intent i = new Intent(c, NewVideoActivity.class);
                        i.putExtra("link" , data.getJSONObject(position).getString("link"));
                        i.putExtra("name" , data.getJSONObject(position).getString("name"));
                        i.putExtra("description" , data.getJSONObject(position).getString("description"));

                        // A constant "live" extra goes along with every launch from this list.
                        i.putExtra("live","live");


                        c.startActivity(i);
                    } catch (JSONException e) {
                        Log.e("eee click" , ""+e);
                        e.printStackTrace();
                    }
                }
            });
        }catch (JSONException e) {
            // A missing key stops the bind at that getString call, so views set before it keep the
            // new values and the rest keep old ones.
            Log.e("course ad error", "" + e);
            // A recycled row must not open the item it showed before.
            viewHolder1.layout.setOnClickListener(null);
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One row per array element, including any appended by addItem.
        return data.length();
    }


    /**
     * Finds the row's views once. Only the image, name, description and row layout are set during
     * binding.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {

      ImageView imageview1;
      TextView tv_challengername,tv_description,tv_accept,tv_ignore,tv_reject,tv_time;
      CircleImageView imageView;
      LinearLayout layout;

        public ViewHolder1(@NonNull View itemView) {
            super(itemView);

            tv_accept = itemView.findViewById(R.id.tv_accept);
            tv_reject = itemView.findViewById(R.id.tv_reject);
            tv_ignore = itemView.findViewById(R.id.tv_change);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_challengername = itemView.findViewById(R.id.tv_challengername);
            imageview1 = itemView.findViewById(R.id.imageview);
            layout = itemView.findViewById(R.id.layout);



        }
    }
}
