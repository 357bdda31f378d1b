package com.priretec.goods.module.photoChoose.bean;

/**
 * A video found on the device. url is its file path; thump is the path of a frame extracted from
 * it, null until one has been saved.
 */
public class LocalVideoBean {

    private String displayName;
    private long size;
    private String url;
    private long duration;
    private boolean selected;
    private String thump;

    public LocalVideoBean(String displayName, long size, String url, long duration, boolean selected) {
        this.displayName = displayName;
        this.size = size;
        this.url = url;
        this.duration = duration;
        this.selected = selected;
    }

    public String getUrl() {
        return url;
    }

    public String getThump() {
        return thump;
    }

    public void setThump(String thump) {
        this.thump = thump;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
