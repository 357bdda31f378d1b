/*
 * Holds one shop's display data (store name, seller user id, store code, ACT_NAME, phone number,
 * MARK, SLOGON_PIC, SLOGON_TEXT and a product count) and lets Android pass it between components
 * as a Parcelable. writeToParcel flattens the nine fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two sequences
 * must stay in step.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TagShopBean implements Parcelable{

    private String STORE_NAME;
    private String SELLER_USER_ID;
    private String STORE_CODE;
    private String ACT_NAME;
    private String PHONE_NUM;
    private String MARK;
    private String SLOGON_PIC;
    private String SLOGON_TEXT;
    /**
     * PRODUCT_COUNT is the only primitive field, so it defaults to 0 rather than null and travels
     * through writeInt rather than writeString.
     */
    private int PRODUCT_COUNT;

    public String getSTORE_NAME() {
        return STORE_NAME;
    }

    public void setSTORE_NAME(String STORE_NAME) {
        this.STORE_NAME = STORE_NAME;
    }

    public String getSELLER_USER_ID() {
        return SELLER_USER_ID;
    }

    public void setSELLER_USER_ID(String SELLER_USER_ID) {
        this.SELLER_USER_ID = SELLER_USER_ID;
    }

    public String getSTORE_CODE() {
        return STORE_CODE;
    }

    public void setSTORE_CODE(String STORE_CODE) {
        this.STORE_CODE = STORE_CODE;
    }

    public String getACT_NAME() {
        return ACT_NAME;
    }

    public void setACT_NAME(String ACT_NAME) {
        this.ACT_NAME = ACT_NAME;
    }

    public String getPHONE_NUM() {
        return PHONE_NUM;
    }

    public void setPHONE_NUM(String PHONE_NUM) {
        this.PHONE_NUM = PHONE_NUM;
    }

    public String getMARK() {
        return MARK;
    }

    public void setMARK(String MARK) {
        this.MARK = MARK;
    }

    public String getSLOGON_PIC() {
        return SLOGON_PIC;
    }

    public void setSLOGON_PIC(String SLOGON_PIC) {
        this.SLOGON_PIC = SLOGON_PIC;
    }

    public String getSLOGON_TEXT() {
        return SLOGON_TEXT;
    }

    public void setSLOGON_TEXT(String SLOGON_TEXT) {
        this.SLOGON_TEXT = SLOGON_TEXT;
    }

    public int getPRODUCT_COUNT() {
        return PRODUCT_COUNT;
    }

    public void setPRODUCT_COUNT(int PRODUCT_COUNT) {
        this.PRODUCT_COUNT = PRODUCT_COUNT;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors; only strings and an int
        // are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, so the constructor below must read these eight strings
        // and then the int in exactly this sequence. If a string is inserted here but not read at
        // the same position there, every later value shifts into the next field's slot. Null
        // strings are written and read back as null.
        dest.writeString(this.STORE_NAME);
        dest.writeString(this.SELLER_USER_ID);
        dest.writeString(this.STORE_CODE);
        dest.writeString(this.ACT_NAME);
        dest.writeString(this.PHONE_NUM);
        dest.writeString(this.MARK);
        dest.writeString(this.SLOGON_PIC);
        dest.writeString(this.SLOGON_TEXT);
        dest.writeInt(this.PRODUCT_COUNT);
    }

    /**
     * No-arg constructor for normal creation, with the fields then filled through the setters.
     */
    public TagShopBean() {
    }

    /**
     * Meant to be called only by CREATOR, on a Parcel positioned at the start of data written by
     * writeToParcel.
     */
    protected TagShopBean(Parcel in) {
        this.STORE_NAME = in.readString();
        this.SELLER_USER_ID = in.readString();
        this.STORE_CODE = in.readString();
        this.ACT_NAME = in.readString();
        this.PHONE_NUM = in.readString();
        this.MARK = in.readString();
        this.SLOGON_PIC = in.readString();
        this.SLOGON_TEXT = in.readString();
        this.PRODUCT_COUNT = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild TagShopBean objects and arrays from a
     * Parcel, so it must stay public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<TagShopBean> CREATOR = new Parcelable.Creator<TagShopBean>() {
        @Override
        public TagShopBean createFromParcel(Parcel source) {
            return new TagShopBean(source);
        }

        @Override
        public TagShopBean[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework then fills.
            return new TagShopBean[size];
        }
    };
}
