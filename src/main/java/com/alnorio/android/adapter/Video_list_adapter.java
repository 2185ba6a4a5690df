/*
 * Displays a list of videos with each title, decoded from HTML, and its duration. A tap on the
 * thumbnail or on the detail area checks the item's access flag. It then either starts
 * NewVideoActivity with the item's fields as extras or shows a no-access alert through AlertOpen.
 * The download icon first makes sure storage permissions are granted. It then passes an HLS
 * manifest URL built from the video id to startDownload, which queues it with the system
 * DownloadManager under the public Downloads directory.
 */
package com.alnorio.android.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvanix.android.Dialog.Quality_selection_BottomSheetDialog;
import com.alnorio.android.NewActivity.NewVideoActivity;
import com.alnorio.android.R;
import com.alnorio.android.getset.Home_getset;
import com.alnorio.android.getset.video_get_set;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for a list of videos. Tapping the thumbnail or the detail area opens NewVideoActivity
 * when access is granted, and otherwise shows a no-access alert.
 */
public class Video_list_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context c;
    DisplayImageOptions options;
    SharedPreferences pref;
    ArrayList<video_get_set> data;
    Constants cons;
    Activity activity;
    ArrayList<Home_getset> homedata;
    Quality_selection_BottomSheetDialog myRoundedBottomSheet;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Holds the id returned by the most recent enqueue call, and stays -1 until the first
     * download. mgr is set on the first startDownload call.
     */
    private long lastDownload = -1L;
    private DownloadManager mgr = null;
    ImageLoader imageLoader;

    public Video_list_adapter(Context c, ArrayList<video_get_set> data, ArrayList<Home_getset> homedata, Activity activity) {
        this.activity = activity;
        this.c = c;
        this.data = data;
        this.homedata = homedata;
        cons = new Constants();
        pref = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Avatar-style placeholders are used in all loading states, with disk caching on and
        // memory caching off.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_default)
                .showImageForEmptyUri(R.drawable.user_default)
                .showImageOnFail(R.drawable.user_default)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.new_single_subject_video_layout, parent, false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 viewHolder1 = (ViewHolder1) holder;

        Log.e("position:--", position + "");
        // Names may contain HTML markup or entities, which Html.fromHtml decodes before they are
        // shown.
        viewHolder1.videoTitle.setText(Html.fromHtml(data.get(position).getName()));
        viewHolder1.videoDuraton.setText(data.get(position).getDuration());
        viewHolder1.videoPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Access is granted only when the value equals "true" ignoring case, and any other
                // value shows the alert. If getAccess returns null, calling equalsIgnoreCase on it
                // throws.
                if(data.get(position).getAccess().equalsIgnoreCase("true")) {
                    Intent i = new Intent(c, NewVideoActivity.class);
                    i.putExtra("id", data.get(position).getId());
                    i.putExtra("name", data.get(position).getName());
                    i.putExtra("type", data.get(position).getType());
                    i.putExtra("vimeo", data.get(position).getVimeo());
                    i.putExtra("video", data.get(position).getVideo());
                    i.putExtra("thumbnail", data.get(position).getThumbnail());
                    // Videos opened from this list always pass "notlive" and an empty description
                    // to NewVideoActivity.
                    i.putExtra("live", "notlive");
                    i.putExtra("description", "");
                    c.startActivity(i);

                }
                else {
                    AlertOpen(c);
                }
            }
        });


        // Repeats the thumbnail handler exactly, so a change to the extras or the access check has
        // to be made in both places.
        viewHolder1.videoDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data.get(position).getAccess().equalsIgnoreCase("true")) {
                    Intent i = new Intent(c, NewVideoActivity.class);
                    i.putExtra("id", data.get(position).getId());
                    i.putExtra("name", data.get(position).getName());
                    i.putExtra("type", data.get(position).getType());
                    i.putExtra("vimeo", data.get(position).getVimeo());
                    i.putExtra("video", data.get(position).getVideo());
                    i.putExtra("thumbnail", data.get(position).getThumbnail());
                    i.putExtra("live", "notlive");
                    i.putExtra("description", "");
                    c.startActivity(i);

                }
                else {
                    AlertOpen(c);
                }
            }
        });


        viewHolder1.downloadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] PERMISSIONS = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // When permission is missing, only the request is made, with request code 1 for
                // the activity's result callback. The download does not start after the grant, so
                // the user has to tap again.
                if (!Utility.hasPermissions(c, PERMISSIONS)) {
                    Log.e("checking", "checking");
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                } else {
                    // The item's video id fills the manifest URL, and its name is used both as the
                    // download title and as the file name.
                    startDownload("https://cdn.jwplayer.com/manifests/" + data.get(position).getVideo() + ".m3u8", data.get(position).getName());

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView videoTitle;
        TextView videoDuraton;
        ImageView videoPic;
        ImageView downloadPic;
        LinearLayout videoDetailLayout;

        public ViewHolder1(View view) {
            super(view);
            videoTitle = view.findViewById(R.id.videoTitle);
            videoDuraton = view.findViewById(R.id.videoDuration);
            videoPic = view.findViewById(R.id.videoPic);
            downloadPic = view.findViewById(R.id.downloadPic);
            videoDetailLayout = view.findViewById(R.id.videodetaillayout);

        }
    }


    public void startDownload(final String file_address, String title) {
        mgr = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(file_address);
        // Creates the public Downloads directory if it is absent, before the request below targets
        // it.
        Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).mkdirs();


        // Creates a Video folder under the app's cache directory if it is absent; mkdir creates
        // only that single level.
        File folder = new File(c.getCacheDir().getAbsolutePath() + "/Video");
        Log.e("startDownload: ", folder.exists() + "");
        if (!folder.exists()) {
            folder.mkdir();//If there is no folder it will be created.
        }

        Log.e("startDownload1: ", folder.exists() + "");
        // Allows Wi-Fi or mobile data but not roaming. The file is saved as the title plus ".mp4"
        // inside a dot-prefixed folder under Downloads. The returned id is kept in lastDownload.
        lastDownload = mgr.enqueue(new DownloadManager.Request(uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
                .setTitle(title)

                //Setting a specific destination folder
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ".DefenceVideo/" + title + ".mp4"));
        Log.e("file_address", folder.toString());
        Log.e("file_address1", Environment.DIRECTORY_DOWNLOADS);
        Toast.makeText(c, "Downloading......", Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so it needs only a Context. It builds the dialog with the yourDialog style, and the
     * single OK button simply dismisses it.
     */
    public static void AlertOpen(Context c){
        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.yourDialog).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Sorry, you do not have access to this Course");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
