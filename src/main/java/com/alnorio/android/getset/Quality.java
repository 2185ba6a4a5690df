package com.alnorio.android.getset;

/**
 * One playable file of a video: its quality label and URL.
 */
public class Quality {
    String quality, url;
    boolean selected;

    public Quality(String quality, String url) {
        this.quality = quality;
        this.url = url;
    }

    public String getQuality() { return quality; }
    public String getUrl() { return url; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
