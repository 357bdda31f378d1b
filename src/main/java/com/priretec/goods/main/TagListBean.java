/*
 * Holds one tag's shop, name, code, sale window and integer ID, type and price, and carries them
 * between components through an Android Parcel. writeToParcel writes the five strings and then the
 * three ints. The Parcel constructor, which CREATOR calls when unpacking, reads them back in that
 * exact order.
 */
package com.priretec.goods.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable tag record.
 */
public class TagListBean implements Parcelable {
    private int TAG_ID;
    private String SHOP_ID;
    private int TAG_TYPE;
    private int TAG_PRICE;
    private String NAME;
    private String CODE;
    /**
     * The sale window times stay as raw strings; nothing in this class parses or compares them.
     */
    private String SALE_START_TIME;
    private String SALE_END_TIME;

    public String getSHOP_ID() {
        return SHOP_ID;
    }

    public void setSHOP_ID(String SHOP_ID) {
        this.SHOP_ID = SHOP_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getSALE_START_TIME() {
        return SALE_START_TIME;
    }

    public void setSALE_START_TIME(String SALE_START_TIME) {
        this.SALE_START_TIME = SALE_START_TIME;
    }

    public String getSALE_END_TIME() {
        return SALE_END_TIME;
    }

    public void setSALE_END_TIME(String SALE_END_TIME) {
        this.SALE_END_TIME = SALE_END_TIME;
    }

    public int getTAG_ID() {
        return TAG_ID;
    }

    public void setTAG_ID(int TAG_ID) {
        this.TAG_ID = TAG_ID;
    }

    public int getTAG_TYPE() {
        return TAG_TYPE;
    }

    public void setTAG_TYPE(int TAG_TYPE) {
        this.TAG_TYPE = TAG_TYPE;
    }

    public int getTAG_PRICE() {
        return TAG_PRICE;
    }

    public void setTAG_PRICE(int TAG_PRICE) {
        this.TAG_PRICE = TAG_PRICE;
    }

    public static final Creator<TagListBean> CREATOR = new Creator<TagListBean>() {
        @Override
        public TagListBean createFromParcel(Parcel source) {
            return new TagListBean(source);
        }

        @Override
        public TagListBean[] newArray(int size) {
            return new TagListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here differs from the declaration order, and the Parcel constructor must read in
     * this same sequence; a new field has to go in at matching positions in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.SHOP_ID);
        dest.writeString(this.NAME);
        dest.writeString(this.CODE);
        dest.writeString(this.SALE_START_TIME);
        dest.writeString(this.SALE_END_TIME);
        dest.writeInt(this.TAG_ID);
        dest.writeInt(this.TAG_TYPE);
        dest.writeInt(this.TAG_PRICE);
    }

    /**
     * Leaves the strings null and the ints 0; Parcel writeString and readString carry null through
     * unchanged.
     */
    public TagListBean() {
    }

    protected TagListBean(Parcel in) {
        this.SHOP_ID = in.readString();
        this.NAME = in.readString();
        this.CODE = in.readString();
        this.SALE_START_TIME = in.readString();
        this.SALE_END_TIME = in.readString();
        this.TAG_ID = in.readInt();
        this.TAG_TYPE = in.readInt();
        this.TAG_PRICE = in.readInt();
    }
}
