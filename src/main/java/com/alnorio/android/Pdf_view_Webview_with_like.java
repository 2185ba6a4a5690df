/*
 * Shows one post's PDF along with its like and comment counts. onCreate reads the post id from the
 * launching intent and the stored user profile, then get_Post sends a POST to the get_post
 * endpoint. Its reply goes to setData, which fills the counters and like styling and then calls
 * setpdf to stream the linked PDF into the PDFView off the main thread. Tapping the like area
 * sends like_post through volleylike_post, whose answer changes the shared likecount field locally
 * instead of reloading the post. Both requests store their loading dialog in the same progress
 * field, and onDestroy clears the app cache directory.
 */
package com.alnorio.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.github.barteksc.pdfviewer.PDFView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.getset.Home_getset;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.NetworkConnection;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold state shared between onCreate, the Volley callbacks and the view helpers.
 */
public class Pdf_view_Webview_with_like extends Base_Activity {

    /**
     * Each request puts a new loading dialog into progress, and its callbacks dismiss whatever
     * this field holds when they run.
     */
    ProgressDialog progress,dialog;

    Context c;
    RecyclerView list;
    ProgressBar bar;
    /**
     * Post id from the intent extra "postid", or 0 when the extra is absent; it is sent as postid
     * to get_post and as cid to like_post.
     */
    int postid;
    LinearLayout lay_comment, lay_like, lay_share;

    /**
     * Set from the get_post reply; after that, likecount changes by exactly one per like or
     * dislike answer without a refetch.
     */
    int commentcount = 0, likecount = 0;

    String newsurl;

    TextView tv_commentcount, tv_like;
    ImageView iv_like;

    String title;
    String comment;
    String likestatus = "";

    LinearLayout layout;
    Home_getset data;

    UserSharedPreferences user;
    private SharedPreferences pref;

    String username, collag, imgurl,email;

    NetworkConnection nw;


    Intent detail1;
    /**
     * PDF link taken from the post's jsondata, with spaces encoded before it is opened as a URL.
     */
    String parse_url;
    String date,image,url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view_webview_with_like);

        nw = new NetworkConnection(Pdf_view_Webview_with_like.this);

        tv_commentcount = (TextView) findViewById(R.id.tv_commentid);
        tv_like = (TextView) findViewById(R.id.tv_like);
        iv_like = (ImageView) findViewById(R.id.likeimageid);

        lay_comment = (LinearLayout) findViewById(R.id.lay_comment);
        lay_like = (LinearLayout) findViewById(R.id.lay_like);
        lay_share = (LinearLayout) findViewById(R.id.lay_shareid);

        Utility.Logg("pdf", "in pdf class");

        detail1 = getIntent();

        // A missing extra gives 0, and get_Post still sends that value to the server.
        postid = detail1.getIntExtra("postid", 0);
        Utility.Logg("pdf id notifu", "" + postid);

        user = new UserSharedPreferences(Pdf_view_Webview_with_like.this);
        // Profile values come from the "myref" preferences, and missing keys give empty strings,
        // so email can reach like_post empty.
        pref = getSharedPreferences("myref", Context.MODE_PRIVATE);
        username = pref.getString("name", "");
        collag = pref.getString("collage", "");
        imgurl = pref.getString("image", "");
        email = pref.getString("useremail", "");

        dialog = new ProgressDialog(Pdf_view_Webview_with_like.this);
        dialog.setMessage("Loading..Please wait.");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(true);

        new NetworkConnection(Pdf_view_Webview_with_like.this);

        // Loading starts as soon as the screen is created; when offline, the retry dialog appears
        // instead.
        this.get_Post(postid);

        lay_like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A like request is only sent while connected; otherwise the tap just shows a
                // toast.
                if (!nw.isConnectingToInternet()) {

                    Toast.makeText(getApplicationContext(),"No Internet Connection", Toast.LENGTH_LONG).show();

                } else {
                    volleylike_post();
                }
            }
        });

        lay_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The comment screen receives posttype "4" and this screen's post id.
                Intent intent = new Intent(Pdf_view_Webview_with_like.this,Comment_Common_homepage.class);
                intent.putExtra("posttype", "4");
                intent.putExtra("postid", postid);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Utility.Logg("call_onDestroy()", "Call onDestroy()");
        // Removes the whole app cache directory, not only files this screen created.
        deleteCache(Pdf_view_Webview_with_like.this);

    }

    public void deleteCache(Context context){
        // Any exception during deletion is swallowed, so destruction goes on regardless.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        }
        catch (Exception e) { }
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a non-empty directory. It returns
     * false at the first child that cannot be deleted and leaves later siblings in place; null or
     * a path that is neither file nor directory also gives false.
     */
    public boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only after every child was deleted, so the directory is empty here.
            return dir.delete();

        } else if(dir!= null && dir.isFile()) {

            return dir.delete();

        } else {
            return false;

        }
    }

    /**
     * Expects the "data" object of the get_post reply: likes, comment and likestatus at top level,
     * plus jsondata, a JSON string holding title and link. A missing key throws JSONException,
     * which is logged; the views stay as they were and setpdf is not reached.
     */
    public void setData(JSONObject response) {

        try {

            // jsondata holds JSON text rather than an object, so it is parsed a second time.
            JSONObject res1 = new JSONObject(response.getString("jsondata"));

            String comment = "";
            if(res1.has("add_comment")) {
                comment = res1.getString("add_comment");

                if (comment.equalsIgnoreCase("off")) {

                }
            }

            likecount = response.getInt("likes");

            commentcount = response.getInt("comment");
            title = res1.getString("title");
            parse_url = res1.getString("link");
            // Only spaces are encoded, e.g. a link ending in "my file.pdf" becomes
            // "my%20file.pdf".
            parse_url = parse_url.replace(" ", "%20");

            // Only the exact value "like" gives the filled bulb and like colour; any other value
            // shows the unliked style.
            if (response.getString("likestatus").equals("like")) {

                iv_like.setImageResource(R.drawable.ic_bulb_filled);
                tv_like.setTextColor(getResources().getColor(R.color.like_text_color));

            } else {

                tv_like.setTextColor(getResources().getColor(R.color.text_lightgray));
                iv_like.setImageResource(R.drawable.ic_bulb_lightup);
            }

            setLike(likecount);
            setComment(commentcount);
            // Runs last, so the PDF is fetched only after the link was read successfully.
            setpdf();

        } catch (JSONException e) {
            e.printStackTrace();
            Utility.Logg("setdata_exc", "" + e);
        }
    }

    // Opens a stream to the PDF link in the background and shows it in the PDFView
    private void setpdf() {

        new AsyncTask<Void, Void, Void>() {

            // This one-element array carries the stream from the background step to onPostExecute,
            // which runs on the main thread.
            InputStream[] input = new InputStream[1];

            @Override
            protected Void doInBackground(Void... unused) {
                try {
                    // The network call runs in doInBackground because Android does not allow
                    // network access on the main thread; on IOException the slot stays null.
                    input[0] = new URL(parse_url).openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                ((PDFView) findViewById(R.id.pdfView)).fromStream(input[0]).load();
            }
        }.execute();
    }

    /**
     * The text shrinks as the count grows: 5 keeps the layout's size, 42 sets 12 and 150 sets 11.
     * Counts below 10 set no size, so a size set by an earlier, larger count stays.
     */
    public void setComment(int noofcomment) {

        tv_commentcount.setText("Comments (" + noofcomment + ")");
        if (noofcomment >= 10) {
            if (noofcomment < 100) {
                tv_commentcount.setTextSize(12);
            } else {
                tv_commentcount.setTextSize(11);
            }

        }
    }

    /**
     * Uses the same sizing rule as setComment, with the label taken from the like string resource.
     * For example, 9 gives "(9)" at the layout size and 100 gives size 11.
     */
    public void setLike(int noOfLike) {

        tv_like.setText(getResources().getString(R.string.like) + " (" + noOfLike + ")");
        if (noOfLike >= 10) {
            if (noOfLike < 100) {
                tv_like.setTextSize(12);
            } else {
                tv_like.setTextSize(11);
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home arrow closes the screen, and the call still goes on to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // When Constants.Check_Branch_IO is set, Back opens HomeActivity and finishes this screen
        // instead of returning to the previous one.
        if(Constants.Check_Branch_IO) {
            Intent i = new Intent(Pdf_view_Webview_with_like.this, HomeActivity.class);
            startActivity(i);
            finish();
        } else {

            super.onBackPressed();

        }
    }

    /**
     * Refresh dismisses the dialog and calls get_Post again with the current post id. That call
     * re-checks connectivity, so this dialog can appear again; the cancel icon only dismisses it.
     */
    public void internetconnection(int a) {
        final Dialog d = new Dialog(Pdf_view_Webview_with_like.this);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.network_alert);
        d.show();
        // The window background is made transparent so that only the custom layout draws a
        // background.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView Iv = (ImageView) d.findViewById(R.id.iv_cancel);
        TextView tv_refresh = (TextView) d.findViewById(R.id.tv_refresh);

        tv_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                get_Post(postid);
            }
        });

        Iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();

            }
        });
    }

    /**
     * The parameter hides the field of the same name; both callers pass the postid field.
     */
    public void get_Post(int postid) {

        if (!nw.isConnectingToInternet()) {

            internetconnection(0);

        } else {


            progress = ProgressDialog.show(this, null, null, true);
            progress.setContentView(R.layout.progressdialog);
            // The dialog can be closed with Back but not by an outside touch. Closing it does not
            // stop the request, whose callbacks still run.
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progress.show();

            RequestQueue requestQueue = ParseApplication.getRequestQueue(Pdf_view_Webview_with_like.this.getApplicationContext());
            JSONObject main = new JSONObject();

            String url = Constants.URL_new + "get_post";

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener < String > () {

                @Override
                public void onResponse(String response) {

                    try {

                        // The reply has the form {"data": {...}}, and only the inner object is
                        // passed on. setData catches its own JSON errors, so the dismiss after it
                        // still runs in those cases.
                        JSONObject res1 = new JSONObject(response);
                        JSONObject res = res1.getJSONObject("data");

                        setData(res);
                        progress.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.dismiss();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the dialog closes with only a log entry and no
                    // message to the user.
                    Utility.Logg("error", String.valueOf(error));
                    progress.dismiss();
                }
            }){
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Sent as form fields: the post id and the user id from UserSharedPreferences.
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("postid", postid+"");
                    map.put("user_id", user.getuserId());

                    Utility.Logg("insert param", "" + map);
                    return map;
                }
            };

            requestQueue.add(sr);
        }

    }

    /**
     * Toggles the like. The server picks the new state and answers with scalar "like" or
     * "dislike", and the count is moved by one locally. For example, likecount 7 with "like" shows
     * 8, and a later "dislike" shows 7 again. Any other answer shows "Not done" and leaves the
     * count unchanged.
     */
    public void volleylike_post() {

        progress = ProgressDialog.show(this, null, null, true);
        progress.setContentView(R.layout.progressdialog);
        progress.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled at all, so the user waits until the success or error
        // callback dismisses it.
        progress.setCancelable(false);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RequestQueue requestQueue = ParseApplication.getRequestQueue(Pdf_view_Webview_with_like.this);

        JSONObject main = new JSONObject();

        String url = Constants.URL_new + "like_post";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener < String > () {

            @Override
            public void onResponse(String response) {

                try {
                    Utility.Logg("comment  s", response);
                    JSONObject json_data = new JSONObject(response);

                    String like = json_data.getString("scalar");

                    if (like.equals("like")) {

                        likecount = likecount + 1;

                        setLike(likecount);
                        iv_like.setImageResource(R.drawable.ic_bulb_filled);
                        tv_like.setTextColor(getResources().getColor(R.color.like_text_color));

                    } else if(like.equals("dislike")){

                        iv_like.setImageResource(R.drawable.ic_bulb_lightup);
                        tv_like.setTextColor(getResources().getColor(R.color.text_lightgray));
                        likecount = likecount - 1;
                        setLike(likecount);

                    } else {

                        Toast.makeText(Pdf_view_Webview_with_like.this, "Not done", Toast.LENGTH_SHORT).show();

                    }

                    progress.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progress.dismiss();
                Toast.makeText(Pdf_view_Webview_with_like.this, "Network Problem", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();

                // The post id is sent as cid here, not as postid as in get_post. email is the
                // stored value read in onCreate.
                map.put("cid", postid+"");
                map.put("user_id", user.getuserId());
                map.put("email", email);

                Log.e("code_params", map+"1223");
                return map;
            }
        };

        requestQueue.add(sr);
    }

}
