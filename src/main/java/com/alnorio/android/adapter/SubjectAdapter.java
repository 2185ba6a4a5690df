/*
 * Lists subjects as rows with a name and an image, and opens the next screen when a row is tapped.
 * The constructor takes a course id, a course title and an extra id. On a tap, the course id, the
 * row's subject id and an empty topic id are saved to UserSharedPreferences. The course title then
 * decides whether TopicClass or VideoPdfTab starts. Rows come straight from the given JSONArray,
 * so each bind and the item count follow its current contents.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.alnorio.android.TopicClass;
import com.alnorio.android.VideoPdfTab;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    JSONArray data;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Context cs;
    SharedPreferences pref;
    JSONObject object;
    SharedPreferences prefsignup;
    ImageLoader imageLoader;
    private DisplayImageOptions options;
    UserSharedPreferences user;
    String course_id = "";
    String title2 = "";
    String id = "";
    /**
     * course_id is saved to preferences on every tap, course_title chooses the destination screen,
     * and id is passed on only to TopicClass.
     */
    public SubjectAdapter(Context cs, JSONArray data, String course_id, String course_title, String id) {
        this.cs = cs;
        prefsignup = cs.getSharedPreferences("myref", Context.MODE_PRIVATE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(cs));
        this.data = data;
        this.course_id = course_id;
        this.title2 = course_title;
        this.id = id;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blankimage)
                .showImageForEmptyUri(R.drawable.congrrr)
                .showImageOnFail(R.drawable.congrrr)
                .cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
        user = new UserSharedPreferences(cs);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_school_adapter, parent, false);
        return new ViewHolder0(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Declared final so the click listener can read class_name when the row is tapped.
        final ViewHolder0 holder0 = (ViewHolder0) holder;

        try {
            object = data.getJSONObject(position);
            Log.e("course_id",""+title2);
            // "name" is required: if it is missing, getString throws before the image and the
            // click listener are set, and the error is logged.
            holder0.class_name.setText(object.getString("name"));
            // An absent "image" reads back as "", so it reaches the default image as an empty value
            // or a JSON null ("null") does.
            String image = object.optString("image");
            if (!image.isEmpty() && !image.equals("null")) {
                Glide.with(cs).load(Constants.URL_Image+image).into(holder0.iv_banner);
            }
            else {
                // Rows without a usable image load a fixed default picture instead of the base URL
                // with nothing after it.
                Glide.with(cs).load("https://images.example/img/default.jpg").into(holder0.iv_banner);
            }
            holder0.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The saves run in this order, and the topic id is reset to empty, so the
                        // next screen starts from the newly chosen subject with no leftover topic.
                        // If "id" is missing, the course id has already been saved when the
                        // exception stops the rest.
                        user.setcourseid(course_id);
                        user.setsub_id(data.getJSONObject(position).getString("id"));
                        user.settopicid("");
                        // The compare ignores case, so any casing of that exact title opens
                        // TopicClass; every other title opens VideoPdfTab.
                        if (title2.equalsIgnoreCase("Defencee")){
                            Log.e("abc","abc1");
                            Intent intent =new Intent(cs, TopicClass.class);
                            intent.putExtra("title",data.getJSONObject(position).getString("name"));
                            intent.putExtra("id",id);
                            // The subject name is taken from the TextView, which holds the "name"
                            // set during bind.
                            intent.putExtra("subjectName",holder0.class_name.getText().toString());
                            cs.startActivity(intent);
                        }
                       else {
                            Log.e("abc","abc2");
                            // This branch also saves the subject name to preferences and opens
                            // VideoPdfTab at index 0.
                            Intent intent = new Intent(cs, VideoPdfTab.class);
                            user.setsubject(data.getJSONObject(position).getString("name"));
                            intent.putExtra("title",data.getJSONObject(position).getString("name"));
                            intent.putExtra("index", 0);
                            cs.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // A JSONException here ends the tap with no screen started, but any
                        // preference already written stays saved.
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            Log.e("banner error", "" + e);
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
        TextView class_name;
        RelativeLayout layout;


        /**
         * Looks up the name, image and clickable layout that onBindViewHolder fills in.
         */
        public ViewHolder0(View itemView) {
            super(itemView);
            class_name = itemView.findViewById(R.id.tv_title);
            layout = itemView.findViewById(R.id.layout);
            iv_banner = itemView.findViewById(R.id.iv_banner);

        }
    }

}
