/*
 * Loads the comments of one post and lets the signed-in user add one. On create it reads the post
 * type and numeric id from the intent, wires the RecyclerView to a VideoCommentAdapter over the
 * shared comments list, and sends get_comment. The submit control sends add_comment, and on
 * success it clears the field and fetches the list again. Both requests post postid and posttype.
 * The comments list is the only list the adapter reads, so it is refilled in place rather than
 * replaced.
 */
package com.alnorio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.adapter.VideoCommentAdapter;
import com.alnorio.android.getset.comment_get_set;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of one post (extras "posttype" and "postid"), with a field to add one.
 */
public class Comment_Common_homepage extends Base_Activity {
    /**
     * posttype is null when the extra is absent; postid is the int extra turned into text.
     */
    String posttype, postid;
    UserSharedPreferences user;
    /**
     * The adapter holds this very list, so each response clears and refills it instead of
     * assigning a new one, which would leave the adapter on the old items.
     */
    ArrayList<comment_get_set> comments = new ArrayList<>();
    RecyclerView recyclerView;
    EditText et_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_screen);
        user = new UserSharedPreferences(this);
        posttype = getIntent().getStringExtra("posttype");
        // getIntExtra falls back to 0, so a missing extra still sends postid "0".
        postid = "" + getIntent().getIntExtra("postid", 0);
        ((TextView) findViewById(R.id.headertextid)).setText("Comments");
        findViewById(R.id.backArrowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_comment = findViewById(R.id.et_comment);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created once over comments, and later loads only notify it.
        recyclerView.setAdapter(new VideoCommentAdapter(this, comments));
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so whitespace-only input counts as empty and shows the
                // toast instead of being sent.
                String comment = et_comment.getText().toString().trim();
                if (comment.isEmpty()) {
                    Toast.makeText(Comment_Common_homepage.this, "Please write a comment", Toast.LENGTH_SHORT).show();
                } else {
                    addComment(comment);
                }
            }
        });
        // The first load starts after the adapter is set, so the response's notifyDataSetChanged
        // has an adapter to reach.
        getComments();
    }

    private void getComments() {
        RequestQueue requestQueue = ParseApplication.getRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.URL_new + "get_comment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Cleared before parsing, so a reload after adding a comment does not
                            // repeat the earlier rows.
                            comments.clear();
                            // Any status other than success, in any case, gives an empty array, so
                            // the list shows no rows.
                            JSONArray data = jsonObject.getString("status").equalsIgnoreCase("success")
                                    ? jsonObject.getJSONArray("data") : new JSONArray();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject c = data.getJSONObject(i);
                                // Each of the six keys is read with getString, so a row missing
                                // one throws JSONException, which only goes to the log.
                                comments.add(new comment_get_set(c.getString("id"), c.getString("user_id"),
                                        c.getString("user_name"), c.getString("comment"), c.getString("timestamp"),
                                        c.getString("reply")));
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } catch (JSONException e) {
                            Utility.Logg("comments", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and the user sees no message.
                Utility.Logg("error", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the body, so the values are read at send
                // time.
                params.put("postid", postid);
                params.put("posttype", posttype);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Sends add_comment; once added, the field is cleared and the list reloaded.
     */
    private void addComment(final String comment) {
        RequestQueue requestQueue = ParseApplication.getRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.URL_new + "add_comment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // For any other status, the server's message is shown as a toast and
                            // the typed text stays in the field.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                et_comment.setText("");
                                getComments();
                            } else {
                                Toast.makeText(Comment_Common_homepage.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Utility.Logg("comments", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.Logg("error", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("postid", postid);
                params.put("posttype", posttype);
                // The user id stored in preferences at sign-in.
                params.put("user_id", user.getuserId());
                // The trimmed text captured when submit was tapped.
                params.put("comment", comment);
                return params;
            }
        };
        requestQueue.add(request);
    }
}
