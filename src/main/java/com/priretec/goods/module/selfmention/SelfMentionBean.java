/*
 * Holds one order record (order number, phone, order time and receiver) as plain strings; the
 * activity fills it from JSON and the adapter reads it. It implements Parcelable so records can be
 * passed in an Intent or Bundle. writeToParcel and the Parcel constructor must keep the same field
 * order (ORDER_NO, ORDER_TIME, RECEIVER, TEL_PHONE), or values are read into the wrong fields.
 */
package com.priretec.goods.module.selfmention;

import android.os.Parcel;
import android.os.Parcelable;

public class SelfMentionBean implements Parcelable{
    private String ORDER_NO;
    public String getTEL_PHONE() {
        return this.TEL_PHONE;
    }

    public void setTEL_PHONE(String value) {
        this.TEL_PHONE = value;
    }

    private String TEL_PHONE;
    public String getORDER_NO() {
        return this.ORDER_NO;
    }

    public void setORDER_NO(String value) {
        this.ORDER_NO = value;
    }

    public String getORDER_TIME() {
        return this.ORDER_TIME;
    }

    public void setORDER_TIME(String value) {
        this.ORDER_TIME = value;
    }

    private String ORDER_TIME;

    public String getRECEIVER() {
        return this.RECEIVER;
    }

    public void setRECEIVER(String value) {
        this.RECEIVER = value;
    }

    private String RECEIVER;

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel. It delegates
     * to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SelfMentionBean> CREATOR = new Parcelable.Creator<SelfMentionBean>() {
        public SelfMentionBean createFromParcel(Parcel source) {
            return new SelfMentionBean(source);
        }

        @Override
        public SelfMentionBean[] newArray(int size) {
            return new SelfMentionBean[size];
        }

    };

    /**
     * Leaves every field null until the setters are called.
     */
    public SelfMentionBean() {

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ORDER_NO);
        dest.writeString(this.ORDER_TIME);
        dest.writeString(this.RECEIVER);
        dest.writeString(this.TEL_PHONE);

    }

    protected SelfMentionBean(Parcel in) {
        this.ORDER_NO = in.readString();
        this.ORDER_TIME = in.readString();
        this.RECEIVER = in.readString();
        this.TEL_PHONE = in.readString();

    }
}
