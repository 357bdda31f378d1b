/*
 * Holds one picked image's path, time, name, selection flag, size and tag list, and rebuilds
 * itself from a Parcel through CREATOR. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order; a field added to one but not the other shifts every later read.
 * Tags travel as a typed list and come back through ImageTagBean's CREATOR.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A local image picked for a note, with its display size and the tags placed on it. Travels in
 * intents and bundles, so every field is parcelled, in declaration order.
 */
public class ImageBean implements Parcelable {

    private String path;
    private long time;
    private String name;
    private boolean selected;
    private int width;
    private int height;
    private List<ImageTagBean> imageTagBeans;

    public ImageBean() {
    }

    /**
     * Width, height and tags stay at 0, 0 and null until set.
     */
    public ImageBean(String path, long time, String name, boolean selected) {
        this.path = path;
        this.time = time;
        this.name = name;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<ImageTagBean> getImageTagBeans() {
        return imageTagBeans;
    }

    public void setImageTagBeans(List<ImageTagBean> imageTagBeans) {
        this.imageTagBeans = imageTagBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.time);
        dest.writeString(this.name);
        // selected goes out as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // A null tag list is written as such and createTypedArrayList returns null for it, so an
        // image without tags stays without tags after the trip.
        dest.writeTypedList(this.imageTagBeans);
    }

    /**
     * Called only by CREATOR; reads in exactly the order writeToParcel wrote.
     */
    protected ImageBean(Parcel in) {
        this.path = in.readString();
        this.time = in.readLong();
        this.name = in.readString();
        this.selected = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
        this.imageTagBeans = in.createTypedArrayList(ImageTagBean.CREATOR);
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling ImageBean from an intent
     * or bundle.
     */
    public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
