/*
 * Groups images under a folder name; the image list may start null and is created by the first
 * addImage call.
 */
package com.priretec.goods.module.photoChoose.bean;

import java.util.ArrayList;

/**
 * An album folder and the images in it.
 */
public class FolderBean {

    private String name;
    private ArrayList<ImageBean> images;

    public FolderBean(String name) {
        this.name = name;
    }

    public FolderBean(String name, ArrayList<ImageBean> images) {
        this.name = name;
        this.images = images;
    }

    public void addImage(ImageBean image) {
        // The one-argument constructor leaves images null, so the list is made here on first use.
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(image);
    }

    /**
     * Returns null for a folder built with only a name that has never been given an image.
     */
    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }
}
