/*
 * Shows a list of AdminReply items, one row per reply, all built from the admin_reply layout. The
 * constructor reads the stored "useremail" value from the "myref" preferences. It initialises the
 * shared Universal Image Loader singleton with a default configuration and prepares two image
 * display option sets: a general one and a user avatar one. Binding applies two asset fonts to the
 * row's text views and fills only the comment view from the reply at that position. There is a
 * single view type, so every holder is a ViewHolder0.
 */
package com.alnorio.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorio.android.R;
import com.alnorio.android.getset.AdminReply;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.NetworkConnection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class Admin_Reply_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Context c;
    ArrayList<AdminReply> adminReplies;
    SharedPreferences.Editor prefedit;
    SharedPreferences pref;
    String email;
    ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsuser;
    NetworkConnection nw;
    JSONObject jsonfield;
    JSONObject jsonobj;
    String URL;

    /**
     * Keeps the caller's list by reference, so the caller's later changes to that list show up on
     * the next bind, once RecyclerView is told of them.
     */
    public Admin_Reply_Adapter(Context c, ArrayList<AdminReply> adminReplies){
        this.c = c;
        this.adminReplies = adminReplies;
        pref = c.getSharedPreferences("myref", Context.MODE_PRIVATE);
        email = pref.getString("useremail","");

        imageLoader = ImageLoader.getInstance();
        // Configures the process-wide ImageLoader returned by getInstance, using defaults derived
        // from this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(c));
        nw = new NetworkConnection(c);

        // General images show blankimage while loading and congrrr for an empty URI or a failed
        // load. They are not cached in memory or on disk, and are scaled to exactly fill the
        // target.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.blankimage)
                .showImageForEmptyUri(R.drawable.congrrr).showImageOnFail(R.drawable.congrrr).cacheInMemory(false)
                .cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).build();

        // Avatar images use user_default for the loading, empty-URI and failure states, with no
        // caching.
        optionsuser = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default)
                .showImageForEmptyUri(R.drawable.user_default).showImageOnFail(R.drawable.user_default).cacheInMemory(false)
                .cacheOnDisk(false).considerExifParams(true).build();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; attaching
        // here would add it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_reply, parent, false);
        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder0 viewHolder0 = (ViewHolder0) holder;

        // Both typefaces are loaded from assets on every bind. The demibold face is used only for
        // the user name, and the medium condensed face for every other text view.
        Typeface tfprimary = Typeface.createFromAsset(c.getAssets(), "avenirnextdemibold.ttf");
        Typeface tfsecondary = Typeface.createFromAsset(c.getAssets(), "avenirnextmediumCn.ttf");
        viewHolder0.tv_time.setTypeface(tfsecondary);
        viewHolder0.tv_collage.setTypeface(tfsecondary);
        viewHolder0.tv_uname.setTypeface(tfprimary);
        viewHolder0.tv_reward.setTypeface(tfsecondary);
        viewHolder0.tv_comment.setTypeface(tfsecondary);
        viewHolder0.tv_rewardtext.setTypeface(tfsecondary);
        viewHolder0.text.setTypeface(tfsecondary);


        // Only the comment text comes from the data; the other views keep whatever the layout or
        // an earlier bind put in them.
        viewHolder0.tv_comment.setText(adminReplies.get(position).getReply());
    }

    @Override
    public int getItemCount() {
        return adminReplies.size();
    }

    /**
     * Looks up every row view once, so binds do not repeat the findViewById calls.
     */
    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView tv_uname,tv_comment,tv_time,tv_collage,tv_reward,tv_rewardtext,text;
        ImageView rew_image,cimage;
        CircleImageView userimg;
        LinearLayout rewarlay,reply_lay;

        public ViewHolder0(@NonNull View itemView) {
            super(itemView);
            tv_uname = itemView.findViewById(R.id.nameid);
            tv_comment = itemView.findViewById(R.id.commentid);
            userimg = itemView.findViewById(R.id.userimageid);
            rew_image = itemView.findViewById(R.id.rewardimageid);
            rewarlay = itemView.findViewById(R.id.rewardlayid);
            cimage = itemView.findViewById(R.id.iv_com_image_id);
            reply_lay = itemView.findViewById(R.id.reply_layid);
            tv_collage =  itemView.findViewById(R.id.collageid);
            tv_time = itemView.findViewById(R.id.timeid);
            tv_reward =  itemView.findViewById(R.id.rewcountid);
            tv_rewardtext =  itemView.findViewById(R.id.rewardtextid);
            text =  itemView.findViewById(R.id.replytextid);

        }
    }

}
