/*
 * Wraps one SharedPreferences file with a getter and setter per stored field. Every setter writes
 * with apply, which updates the in-memory values at once and saves to disk in the background.
 * String getters return "" for a key never set; the login flag defaults to false and video_dur to
 * 0. Clear removes every key in the file, the login flag included.
 */
package com.alnorio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in the "myref" preferences under the keys other classes also read
 * directly ("boolean", "name", "useremail", "image", "state", "phone").
 */
public class UserSharedPreferences {
    SharedPreferences pref;

    public UserSharedPreferences(Context context) {
        this(context, "myref");
    }

    /**
     * A different name gives a separate store with the same keys; MODE_PRIVATE limits it to this
     * app.
     */
    public UserSharedPreferences(Context context, String name) {
        pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens and applies its own editor, so setting several fields means several writes
     * rather than one batch.
     */
    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private String get(String key) {
        // An unset key yields "" rather than null, so callers cannot tell an empty value from a
        // missing one.
        return pref.getString(key, "");
    }

    /**
     * Stored as a boolean under the key "boolean"; reading that key with getString would throw
     * ClassCastException.
     */
    public boolean getlogin() { return pref.getBoolean("boolean", false); }
    public void setlogin(boolean login) { pref.edit().putBoolean("boolean", login).apply(); }
    public String getuserId() { return get("user_id"); }
    public void setuserId(String value) { put("user_id", value); }
    public String getname() { return get("name"); }
    public void setname(String value) { put("name", value); }
    public String getuseremail() { return get("useremail"); }
    public void setuseremail(String value) { put("useremail", value); }
    public String getimage() { return get("image"); }
    public void setimage(String value) { put("image", value); }
    public String getstate() { return get("state"); }
    public void setstate(String value) { put("state", value); }
    public String getMobile() { return get("phone"); }
    public void setMobile(String value) { put("phone", value); }
    public String getcode() { return get("code"); }
    public void setcode(String value) { put("code", value); }
    public void setref_code(String value) { put("ref_code", value); }
    public String getschoolname() { return get("schoolname"); }
    public void setschoolname(String value) { put("schoolname", value); }
    public String getregistration_id() { return get("registration_id"); }
    public void setregistration_id(String value) { put("registration_id", value); }
    public int getvideo_dur() { return pref.getInt("video_dur", 0); }
    /**
     * Stored as an int, so it must be read back with getInt; it defaults to 0.
     */
    public void setvideo_dur(int seconds) { pref.edit().putInt("video_dur", seconds).apply(); }
    public String getorder_id() { return get("order_id"); }
    public void setorder_id(String value) { put("order_id", value); }
    public void setorder_type(String value) { put("order_type", value); }
    public String getcourseid() { return get("courseid"); }
    public void setcourseid(String value) { put("courseid", value); }
    public String getsub_id() { return get("sub_id"); }
    public void setsub_id(String value) { put("sub_id", value); }
    public String getsubject() { return get("subject"); }
    public void setsubject(String value) { put("subject", value); }
    public String gettopicid() { return get("topicid"); }
    public void settopicid(String value) { put("topicid", value); }

    /**
     * clear and apply run as one edit, so no earlier key survives it.
     */
    public void Clear() {
        pref.edit().clear().apply();
    }
}
