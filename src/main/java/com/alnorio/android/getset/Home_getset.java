/*
 * Mutable record filled field by field through setters; with no getters or constructor, values
 * only go in, and any field left unset keeps Java's default of 0 for the counts and null for the
 * strings.
 */
package com.alnorio.android.getset;

/**
 * One PDF post as TopicAdapter.getDataPDF reads it.
 */
public class Home_getset {
    /**
     * Counts are ints while ids such as uid and groupid are strings, so those ids are stored as
     * given and never parsed.
     */
    int id, likecount, commentcount, viewcount;
    String timestamp, uid, posttype, groupid, fieldtype, jsonfield, likestatus, posturl,
            postdescription, access, appVersion;

    public void setId(int id) { this.id = id; }
    public void setLikecount(int likecount) { this.likecount = likecount; }
    public void setCommentcount(int commentcount) { this.commentcount = commentcount; }
    public void setViewcount(int viewcount) { this.viewcount = viewcount; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public void setUid(String uid) { this.uid = uid; }
    public void setPosttype(String posttype) { this.posttype = posttype; }
    public void setGroupid(String groupid) { this.groupid = groupid; }
    public void setFieldtype(String fieldtype) { this.fieldtype = fieldtype; }
    /**
     * Takes the post's raw JSON text as a string; nothing here parses it.
     */
    public void setJsonfield(String jsonfield) { this.jsonfield = jsonfield; }
    public void setLikestatus(String likestatus) { this.likestatus = likestatus; }
    public void setPosturl(String posturl) { this.posturl = posturl; }
    public void setPostdescription(String postdescription) { this.postdescription = postdescription; }
    public void setAccess(String access) { this.access = access; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
}
