package com.alnorio.android.getset;

/**
 * Holds an admin's reply text with its id; only the reply can be read back.
 */
public class AdminReply {
    String id, reply;

    public AdminReply(String id, String reply) {
        this.id = id;
        this.reply = reply;
    }

    public String getReply() { return reply; }
}
