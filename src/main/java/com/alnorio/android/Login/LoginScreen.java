/*
 * Signs a user in by phone number. Submit checks the length of the entry, then login posts the
 * phone and a fresh random UUID as registration_id. On success the returned user fields are saved
 * in UserSharedPreferences, the same UUID is saved there and in Constants.Registration_id, the
 * login flag is set, and HomeActivity replaces this screen. A failed status shows the server's
 * message, and parse or network errors are only logged.
 */
package com.alnorio.android.Login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alnorio.android.ParseApplication;
import com.alnorio.android.HomeActivity;
import com.alnorio.android.R;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-out screen: the intro page on top, then sign-in by phone number. A new
 * registration id is made for this install at each sign-in and kept with the user, so that
 * HomeActivity can tell when the same phone signs in elsewhere.
 */
public class LoginScreen extends Base_Activity {
    EditText et_phone;
    UserSharedPreferences user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        user = new UserSharedPreferences(this);
        et_phone = findViewById(R.id.et_phone);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = et_phone.getText().toString().trim();
                // Only the length is checked, after trimming. For example, "98765 43210" has 11
                // characters and is rejected, while any 10 characters pass, digits or not.
                if (phone.length() != 10) {
                    Toast.makeText(LoginScreen.this, "Please Enter Valid Phone No.", Toast.LENGTH_LONG).show();
                } else {
                    login(phone);
                }
            }
        });
    }

    private void login(final String phone) {
        // Made once per attempt, before the request, so the value sent and the value saved on
        // success are the same string; every tap makes a new one.
        final String registration_id = UUID.randomUUID().toString();
        RequestQueue requestQueue = ParseApplication.getRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.URL_new + "login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the raw response body before it is parsed.
                        Utility.Logg("login", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // Each getString throws if its key is missing; the setters that
                                // already ran keep their values, but setlogin is never reached and
                                // the screen stays open.
                                JSONObject data = jsonObject.getJSONObject("data");
                                user.setuserId(data.getString("user_id"));
                                user.setname(data.getString("name"));
                                user.setuseremail(data.getString("email"));
                                user.setMobile(data.getString("mobile"));
                                user.setstate(data.getString("state"));
                                user.setimage(data.getString("image"));
                                user.setcode(data.getString("code"));
                                user.setschoolname(data.getString("school_name"));
                                user.setregistration_id(registration_id);
                                // Set only after every field has been stored, so the flag is true
                                // only when the profile write finished.
                                user.setlogin(true);
                                // The same id is also kept in the static
                                // Constants.Registration_id, next to the stored copy.
                                Constants.Registration_id = registration_id;
                                startActivity(new Intent(LoginScreen.this, HomeActivity.class));
                                // finish removes this screen, so pressing back in HomeActivity
                                // does not return to sign-in.
                                finish();
                            } else {
                                Toast.makeText(LoginScreen.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("login", "" + e);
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
                params.put("mobile", phone);
                // Sent with the mobile, so the server receives the same id that is kept locally on
                // success.
                params.put("registration_id", registration_id);
                return params;
            }
        };
        requestQueue.add(request);
    }
}
