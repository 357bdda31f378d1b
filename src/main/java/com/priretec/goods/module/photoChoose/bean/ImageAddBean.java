package com.priretec.goods.module.photoChoose.bean;

/**
 * A cell of an image grid: type 0 is a picked image at path, type 1 the "add" placeholder.
 */
public class ImageAddBean {

    private String path;
    private int type;

    public ImageAddBean(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
