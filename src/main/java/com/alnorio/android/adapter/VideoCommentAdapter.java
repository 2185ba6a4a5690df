/*
 * Displays a video's comments, one row per entry of the list passed in, and lets the author of a
 * comment delete it. setComment binds each row: it sets the date, user name and comment text, and
 * builds a nested list of admin replies from a JSON array string. It also shows the delete control
 * only when the stored user id matches the comment's user id. A tap on that control opens a
 * confirmation dialog in deletcomment, and "Yes" sends a Volley POST in volleydeletcomment, which
 * removes the entry and refreshes the list when the server reports success. The remaining private
 * and public helpers format timestamps and show a bitmap in a zoomable dialog.
 */
package com.alnorio.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.alnorio.android.R;
import com.alnorio.android.getset.AdminReply;
import com.alnorio.android.getset.comment_get_set;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.DatabaseHandler;
import com.alnorio.android.utils.TouchImageView;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has a single view type, so every position is bound through ViewHolder0 and setComment. The
 * constructor keeps the caller's list object itself, so a successful delete also removes the entry
 * from the caller's list.
 */
public class VideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context c;
    int cl, id;
    private DisplayImageOptions options, optionsuser;
    String URL, email, postid;
    SharedPreferences pref;
    SharedPreferences.Editor prefedit;
    DatabaseHandler dbh;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    UserSharedPreferences user;
    ArrayList<comment_get_set> data = new ArrayList<comment_get_set>();

    public VideoCommentAdapter(Context c, ArrayList<comment_get_set> data) {
        this.c = c;
        this.data = data;
        // Reads the stored email once, at construction, so later changes to that preference are
        // not seen by this adapter.
        pref = c.getSharedPreferences("myref", Context.MODE_PRIVATE);
        email = pref.getString("useremail", "");

        // The user preferences are used in setComment to compare the signed-in user id with each
        // comment's author.
        user = new UserSharedPreferences(c);
        // Both option sets turn off memory and disk caching, so every load fetches the image
        // again. The comment-image set shows a blank placeholder while loading and another
        // drawable on empty or failed URIs. The avatar set shows the default user drawable in all
        // three cases.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blankimage)
                .showImageForEmptyUri(R.drawable.congrrr)
                .showImageOnFail(R.drawable.congrrr)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        optionsuser = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_default)
                .showImageForEmptyUri(R.drawable.user_default)
                .showImageOnFail(R.drawable.user_default)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_comment_item, parent, false);

        return new ViewHolder0(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a ViewHolder0 for every view type.
        setComment((ViewHolder0) holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per created holder, including the nested adminreply
     * RecyclerView that setComment refills on each binding.
     */
    public class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView tv_uname, tv_collage, tv_time, tv_reward, tv_comment;
        ImageView cimage;
        CircleImageView userimg;
        LinearLayout lay_delete;
        RecyclerView adminreply;

        public ViewHolder0(View view) {
            super(view);

            adminreply = view.findViewById(R.id.adminreply);
            tv_uname = view.findViewById(R.id.usernameid);
            tv_collage = view.findViewById(R.id.collegeid);
            tv_time = view.findViewById(R.id.timeid);
            tv_reward = view.findViewById(R.id.tv_rewardid);
            tv_comment = view.findViewById(R.id.commentid);
            cimage = view.findViewById(R.id.commentimageid);
            userimg = view.findViewById(R.id.userimage_id);
            lay_delete = view.findViewById(R.id.lay_delete);
        }
    }

    /**
     * Holds a message row's text, timestamp, file area and the centred day label that showDate can
     * show or hide.
     */
    class UserViewholder extends RecyclerView.ViewHolder {
        TextView tvmsg;
        TextView timestamp;
        RelativeLayout file_layout;
        TextView center_date;

        public UserViewholder(View itemView) {
            super(itemView);

            tvmsg = itemView.findViewById(R.id.usermsg);
            timestamp = itemView.findViewById(R.id.timestamp);
            file_layout = itemView.findViewById(R.id.file_layout);
            center_date = itemView.findViewById(R.id.center_date);


        }


    }



    /**
     * Holds a message row's views like UserViewholder, but with an avatar image instead of a file
     * area.
     */
    class Otheruser extends RecyclerView.ViewHolder {
        TextView tvmsg;
        TextView timestamp;
        CircleImageView userimg;
        TextView center_date;

        public Otheruser(View itemView) {
            super(itemView);

            tvmsg = itemView.findViewById(R.id.usermsg);
            timestamp = itemView.findViewById(R.id.timestamp);
            userimg = itemView.findViewById(R.id.userimg);
            center_date = itemView.findViewById(R.id.center_date);


        }


    }

    private void setComment(ViewHolder0 holder, int position) {
        // Both typefaces are created from assets again on every bind rather than being kept
        // between rows.
        Typeface typeface = Typeface.createFromAsset(c.getAssets(), "avenirnextdemibold.ttf");
        Typeface typeface1 = Typeface.createFromAsset(c.getAssets(), "avenirnextmediumCn.ttf");
        try {

            // The reply field must be a JSON array string. If it does not parse, the JSONException
            // is caught and the nested list is hidden.
            JSONArray jsonArray = new JSONArray(data.get(position).getReply());
            // An empty array hides the nested list. Otherwise a new layout manager and adapter are
            // set on every bind, because a recycled holder may still show another comment's
            // replies.
            if (jsonArray.length() > 0) {
                holder.adminreply.setVisibility(View.VISIBLE);
                holder.adminreply.setLayoutManager(new LinearLayoutManager(c));
                ArrayList<AdminReply> arrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each reply needs both "id" and "reply". A missing key throws, and the catch
                    // hides the list, so none of this comment's replies are shown.
                    AdminReply adminReply = new AdminReply(jsonObject.getString("id"), jsonObject.getString("reply"));
                    arrayList.add(adminReply);

                }
                Admin_Reply_Adapter adminReplyAdapter = new Admin_Reply_Adapter(c, arrayList);
                holder.adminreply.setAdapter(adminReplyAdapter);

            } else {
                holder.adminreply.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.adminreply.setVisibility(View.GONE);
        }

        // The timestamp string is read as milliseconds, and Long.parseLong throws
        // NumberFormatException on a non-numeric value, which nothing in this method catches.
        String dateString = getDate(Long.parseLong(data.get(position).getTimestamp()));
        holder.tv_time.setTypeface(typeface1);
        holder.tv_comment.setTypeface(typeface);
        holder.tv_time.setText(dateString);
        holder.tv_uname.setText(data.get(position).getUser_name());
        holder.tv_comment.setText(data.get(position).getComment());
        // The else branch is required because holders are recycled: without it, a row reused from
        // the author's own comment would keep its delete control visible.
        if (user.getuserId().equals(data.get(position).getUser_id())) {
            holder.lay_delete.setVisibility(View.VISIBLE);
        } else {
            holder.lay_delete.setVisibility(View.GONE);
        }
        // The listener captures the position at bind time. After a delete, notifyDataSetChanged
        // rebinds every row, which replaces these listeners with current positions.
        holder.lay_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletcomment(position);
                Utility.Logg("commentid", data.get(position).getId());
            }
        });
    }

    /**
     * The Calendar uses the device's default time zone, and the pattern gives numeric day, month
     * and year separated by dashes.
     */
    private String getDate(long timeStamp) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeStamp);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    /**
     * Decides whether a row shows a day header. It compares this row's day with the previous row's
     * day, and for position 0 it compares the row with itself. Both timestamps are reduced to the
     * day only, so two messages a few hours apart on the same day compare equal and the header is
     * hidden.
     */
    private void showDate(int position, TextView center_date) {
        String currentdate, olderdate;
        if (position > 0) {
            olderdate = data.get(position - 1).getTimestamp();
            currentdate = data.get(position).getTimestamp();
        } else {
            olderdate = data.get(position).getTimestamp();
            currentdate = data.get(position).getTimestamp();
        }
        // The formatter uses the default locale and time zone, so day boundaries follow the
        // device's zone.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date currentDate = null;
        Date olderDate = null;

        try {
            try {
                final long older = Long.parseLong(olderdate);
                final long current = Long.parseLong(currentdate);
                olderDate = new Date(older);
                currentDate = new Date(current);


            } catch (Exception e) {
                Log.e("ex", "ex", e);
            }


            // the shown date label is the formatted current date
            String startdate = formatter.format(olderDate);
            currentdate = formatter.format(currentDate);
            olderDate = formatter.parse(startdate);
            currentDate = formatter.parse(currentdate);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first row always shows its day label, because it has no earlier row to compare with.
        if (position == 0) {
            center_date.setVisibility(View.VISIBLE);
            center_date.setText(currentdate);
            return;
        }

        try {
            // A result of 0 means both rows fall on the same day, so the header is hidden. Any
            // other result means the day changed, so the current day's label is shown.
            int key = currentDate.compareTo(olderDate);
            if (key == 0) {
                center_date.setVisibility(View.GONE);
            } else {
                center_date.setVisibility(View.VISIBLE);
                center_date.setText(currentdate);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e", "excptn", e);
        }
    }

    /**
     * Formats the instant in the fixed GMT-4 zone, including the zone text, and parses it back, so
     * the Calendar receives the same instant. Calendar.HOUR and MINUTE are then read in the
     * Calendar's default zone. If parsing fails, the exception is swallowed and the Calendar keeps
     * the current time.
     */
    private String unixtimetotime(long unixSeconds) {
        Date date = new Date(unixSeconds);
// format of the date
        SimpleDateFormat jdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        jdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
        jdf.format(date);

        Calendar c = Calendar.getInstance();
        try {
            Date mydate = jdf.parse(jdf.format(date));
            c.setTime(mydate);
            Log.e("date", updateTime(c.get(Calendar.HOUR), c.get(Calendar.MINUTE)));

        } catch (Exception e) {

        }

        return updateTime(c.get(Calendar.HOUR), c.get(Calendar.MINUTE));
    }

    /**
     * Builds an "h:mm" string followed by a suffix chosen by the branches below. For example,
     * hours 0 and mins 5 take the hours == 0 branch and give "12:05 PM".
     */
    private String updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "AM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "PM";
        } else if (hours == 12)
            timeSet = "AM";
        else
            timeSet = "PM";


        // Single-digit minutes get a leading zero, so 7 becomes "07" and the result keeps two
        // minute digits.
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        return new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
    }

    /**
     * Nothing is deleted until the user confirms. Only "Yes" starts the network call, and it
     * receives the position captured when the row was bound.
     */
    public void deletcomment(int pos) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage("You want to delete this comment");

        // add the buttons
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                volleydeletcomment(pos);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Not cancelable, so the back key and outside taps do not close the dialog; only the two
        // buttons do.
        builder.setCancelable(false);

// create and show the alert dialog
        builder.show();

    }

    /**
     * Posts the comment id to the delete_comment endpoint. The row is removed only when "status"
     * equals "success", ignoring case. Any other status shows "Try Again", and an unparseable reply
     * or missing status shows the error toast.
     */
    public void volleydeletcomment(int pos) {

        // Uses the application-wide request queue from ParseApplication instead of creating a new
        // queue for each delete.
        RequestQueue requestQueue = ParseApplication.getRequestQueue(c);

        // This local URL hides the field of the same name, so the endpoint is always built from
        // Constants.URL_new.
        String URL = Constants.URL_new + "delete_comment";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);


                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                Toast.makeText(c, "Comment deleted", Toast.LENGTH_SHORT).show();
                                data.remove(pos);
                                // notifyDataSetChanged rebinds every row, so the rows after the
                                // removed one get listeners with their new, shifted positions.
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(c, "Try Again", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The toast shows the exception text, for example when the response is
                            // not JSON or has no "status" key.
                            Toast.makeText(c, "error v" + e, Toast.LENGTH_SHORT).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        Toast.makeText(c, "Network Problem", Toast.LENGTH_SHORT).show();

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", data.get(pos).getId());

                Utility.Logg("param ", "" + params);

                return params;
            }
        };


        requestQueue.add(stringRequest);
    }


    /**
     * Shows the image already displayed in the given ImageView in a dialog with no title, using a
     * zoomable view limited to 4x and given a minimum size from Constants.
     */
    public void imagedialog(ImageView timage) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.imagedialog1);
        LinearLayout viewcert = (LinearLayout) dialog.findViewById(R.id.dialogimageid);
        ImageView imageclose = (ImageView) dialog.findViewById(R.id.crossid);


        // The ImageView must currently hold a BitmapDrawable, because any other drawable type
        // makes this cast throw ClassCastException.
        Bitmap bm = ((BitmapDrawable) timage.getDrawable()).getBitmap();

        TouchImageView touchImageView = new TouchImageView(c);
        touchImageView.setImageBitmap(bm);

        touchImageView.setMaxZoom(4f);
        touchImageView.setMinimumWidth(Constants.Width);
        touchImageView.setMinimumHeight(Constants.Height);
        // The zoom view is added to the container in the dialog's layout, so its size also depends
        // on that container.
        viewcert.addView(touchImageView);

        dialog.show();
        // The close icon dismisses the dialog, which drops the zoom view along with it.
        imageclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


    }

    /**
     * Today is the current calendar day and Yesterday the one before. Otherwise the label adds
     * the weekday within the current year, or the year for any other year.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        String timeFormatString = "h:mm aa";
        String dateTimeFormatString = "EEEE, MMMM d, h:mm aa";
        // DateUtils.isToday checks against the device clock and time zone.
        if (DateUtils.isToday(smsTimeInMilis)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else if (DateUtils.isToday(smsTimeInMilis + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday " + DateFormat.format(timeFormatString, smsTime);
        } else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime).toString();
        }
    }
}
