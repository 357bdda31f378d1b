/*
 * Pairs a frame's image path with a selected flag; both stay null and false until set.
 */
package com.priretec.goods.module.photoChoose.bean;

/**
 * One frame offered as a video cover.
 */
public class PreviewCoverBean {

    private String path;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
