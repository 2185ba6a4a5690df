package com.alnorio.android.getset;

/**
 * Holds one comment with its author, time and any reply, all as strings fixed at construction and
 * read through getters.
 */
public class comment_get_set {
    String id, user_id, user_name, comment, timestamp, reply;

    public comment_get_set(String id, String user_id, String user_name, String comment, String timestamp,
                           String reply) {
        this.id = id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.comment = comment;
        this.timestamp = timestamp;
        // The reply sits beside the comment in the same object, so a comment and its reply travel
        // as one entry.
        this.reply = reply;
    }

    public String getId() { return id; }
    public String getUser_id() { return user_id; }
    public String getUser_name() { return user_name; }
    public String getComment() { return comment; }
    public String getTimestamp() { return timestamp; }
    public String getReply() { return reply; }
}
