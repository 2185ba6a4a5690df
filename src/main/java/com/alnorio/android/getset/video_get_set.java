package com.alnorio.android.getset;

/**
 * Holds one video's data as strings fixed at construction, each read through its own getter: a
 * direct video value and a separate vimeo value, plus thumbnail, type, access and duration.
 */
public class video_get_set {
    String id, name, video, vimeo, thumbnail, type, access, duration;

    public video_get_set(String id, String name, String video, String vimeo, String thumbnail, String type,
                         String access, String duration) {
        this.id = id;
        this.name = name;
        this.video = video;
        this.vimeo = vimeo;
        this.thumbnail = thumbnail;
        this.type = type;
        this.access = access;
        this.duration = duration;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getVideo() { return video; }
    public String getVimeo() { return vimeo; }
    public String getThumbnail() { return thumbnail; }
    public String getType() { return type; }
    public String getAccess() { return access; }
    /**
     * Returns the string given to the constructor; no unit or format is enforced here.
     */
    public String getDuration() { return duration; }
}
