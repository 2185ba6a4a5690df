/*
 * Application class that sets up multidex, Firebase and OneSignal when the process starts, owns
 * the single Volley request queue, and routes tapped push notifications to screens. onCreate
 * stores the OneSignal player id in Constants.GCMID; when it differs from the id saved under
 * "gcmid", it sends state and ref_code tags for a logged-in user and posts the id through
 * updatetoken. The saved id changes only after a success reply, so a failed post is retried at the
 * next launch. Notifications of type "9" clear the stored user and restart at the login screen.
 */
package com.alnorio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.alnorio.android.NewActivity.NewVideoActivity;
import com.alnorio.android.Login.LoginScreen;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.onesignal.OSDeviceState;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseApplication extends MultiDexApplication {
    /**
     * Identifier handed to OneSignal.setAppId during onCreate.
     */
    private static final String ONESIGNAL_APP_ID = "ONESIGNAL_APP_ID_PLACEHOLDER";
    String uid = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    private Timer timer = new Timer();
    UserSharedPreferences user;
    private RequestQueue requestQueue;

    /**
     * The app's one request queue. Its dispatcher threads start with the first call and serve every
     * screen, so no load, refresh or tap starts threads of its own.
     */
    public static RequestQueue getRequestQueue(Context context) {
        ParseApplication app = (ParseApplication) context.getApplicationContext();
        // Created on first use with the application context, so the queue outlives any activity
        // that asked for it.
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    public void onCreate() {
        super.onCreate();
        user = new UserSharedPreferences(this);
        // Copied into Constants before updatetoken runs, because its request body sends
        // Constants.Registration_id.
        Constants.Registration_id = user.getregistration_id();
        FirebaseApp.initializeApp(this);
        MultiDex.install(this);
        pref = getSharedPreferences("myref", Context.MODE_PRIVATE);
        // The stored email is published through HomeActivity's static field before any screen
        // opens.
        HomeActivity.email = user.getuseremail();
        uid = user.getuseremail();
        Utility.Logg("user_email_app",uid+" ");
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.setNotificationOpenedHandler(new ExampleNotificationOpenedHandler());
        OSDeviceState device = OneSignal.getDeviceState();
        String PlayerId = device.getUserId();
        Constants.GCMID = PlayerId;
        Utility.Logg("debug_id", "User:" + PlayerId);
        // Compares the current player id with the one last confirmed by the server; on a fresh
        // install the saved value is "", so any id triggers an update.
        if (!pref.getString("gcmid", "").equals(Constants.GCMID)) {

            // Tags are sent only for a logged-in user, but the player id is posted either way.
            if (user.getlogin()) {
                try {
                    JSONObject obj=new JSONObject();
                    obj.put("state",user.getstate());
                    obj.put("ref_code",user.getcode());
                    OneSignal.sendTags(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            updatetoken();
        }
    }
    private void updatetoken() {
        RequestQueue requestQueue = getRequestQueue(this);
        String urls = Constants.URL_new + "update_players";
        // Spaces in the base URL are percent-encoded so the request URL stays valid.
        urls = urls.replace(" ", "%20");
        Log.e("debug_id", urls);
        StringRequest request = new StringRequest(StringRequest.Method.POST, urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("debug_id ss", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Matches any status containing "success", case-sensitively; only then is the
                    // new id saved, so the comparison in onCreate passes next time.
                    if (jsonObject.getString("status").contains("success")) {
                        edit = pref.edit();
                        edit.putString("gcmid", Constants.GCMID);
                        edit.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored; the saved id stays unchanged, so the next launch posts again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the logged-in user's id with both the OneSignal player id and the stored
                // registration id.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user.getuserId());
                params.put("gcmid", Constants.GCMID);
                params.put("registration_id", Constants.Registration_id);
                Log.e("code params", "" + params);
                return params;
            }
        };
        requestQueue.add(request);
    }
    public static class ExampleNotificationReceivedHandler implements OneSignal.OSRemoteNotificationReceivedHandler {
        @Override
        public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
            // Handles a notification as it arrives: type "9" clears the stored user and opens the
            // login screen in a fresh task.
            OSNotification notification = notificationReceivedEvent.getNotification();
            // Read properties from result.
            JSONObject data = notification.getAdditionalData();
            Utility.Logg("jsondatain_rec_handler open", data.toString());
            String activity = data.optString("type", null);

            if (activity != null && activity.equalsIgnoreCase("9")) {
                Utility.Logg("jsondatain_rec_handler cls open", activity.toString());
                new UserSharedPreferences(context).Clear();
                Intent dialogIntent = new Intent(context, LoginScreen.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(dialogIntent);
            }
            // complete hands the unchanged notification back so OneSignal continues showing it.
            notificationReceivedEvent.complete(notification);
        }
    }
// This fires when a notification is opened by tapping on it.
    public class ExampleNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
        /**
         * Runs when a notification is tapped and picks a screen from its "type" field: "9" logs
         * out, "1" opens a PDF, "3" a Vimeo video, "5" a live stream, and any other value opens
         * Splash with the "link" value as data. As an inner class it uses the application's user
         * and startActivity.
         */
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            OSNotificationAction.ActionType actionType = result.getAction().getType();
            String actionId = result.getAction().getActionId();
            JSONObject data = result.getNotification().getAdditionalData();
            String activityToBeOpened;
            if (data != null) {
                Utility.Logg("jsondatain_rec_handler", data.toString());
                activityToBeOpened = data.optString("type", null);
                if (activityToBeOpened != null) {
                    if (activityToBeOpened.equalsIgnoreCase("9")) {
                        Utility.Logg("jsondatain_rec_handler cls", activityToBeOpened.toString());
                        // Clears the stored user; NEW_TASK together with CLEAR_TASK drops every
                        // open screen, so the user lands on a fresh login screen.
                        user.Clear();
                        Intent dialogIntent = new Intent(getApplicationContext(), LoginScreen.class);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(dialogIntent);
                    } else if (activityToBeOpened.equals("1")) {
                        Utility.Logg("inside_pdf_else", activityToBeOpened.toString());
                        Intent in = new Intent(getApplicationContext(), PDF_View.class);
                        in.putExtra("pdf", data.optString("p_url"));
                        // The id arrives as a string and is passed on as an int under "postid"; a
                        // missing or non-numeric id makes parseInt throw.
                        in.putExtra("postid",Integer.parseInt(data.optString("id", null)));
                        // The two flags are separate bits, so adding them gives the same value as
                        // OR-ing them; NEW_TASK is required because this starts from the
                        // application context.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        startActivity(in);
                    }
                    else if (activityToBeOpened.equals("3")) {
                        Utility.Logg("inside_video_else", activityToBeOpened.toString());
                        Intent in = new Intent(getApplicationContext(), NewVideoActivity.class);
                        in.putExtra("id", data.optString("id", null));
                        in.putExtra("title", data.optString("title", null));
                        in.putExtra("type", "vimeo");
                        in.putExtra("vimeo", data.optString("vimeo_id", null));
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        startActivity(in);

                    }else if (activityToBeOpened.equals("5")) {
                        Intent in = new Intent(getApplicationContext(), NewVideoActivity.class);
                        in.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        in.putExtra("link", data.optString("link", null));
                        in.putExtra("name", data.optString("name", null));
                        in.putExtra("live", "live");
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        startActivity(in);

                    }
                    else {
                        // Fallback for unknown types: Splash receives the notification's link as
                        // its data URI.
                        Intent in = new Intent(getApplicationContext(), Splash.class);
                        in.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        in.setData(Uri.parse(data.optString("link", null)));
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        startActivity(in);
                    }
                }

                // Button presses are only logged; the routing above already ran whether or not a
                // button was pressed.
                if (actionType == OSNotificationAction.ActionType.ActionTaken)
                    Log.e("OneSignalExample 1", "Button pressed with id: " + actionId);
            }

        }
    }
}
