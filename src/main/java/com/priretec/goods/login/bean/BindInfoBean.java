/*
 * Holds six String fields for one account (nickname, user ID, user name, portrait, phone and
 * platform ID) and implements Parcelable so it can be put into an Intent or Bundle. writeToParcel
 * and the Parcel constructor must handle the six fields in the same order, since a Parcel stores
 * values by position, not by name; CREATOR is the static hook Android uses to rebuild the bean.
 */
package com.priretec.goods.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BindInfoBean implements Parcelable{
    private String NICK_NAME;
    private String USER_ID;
    private String USER_NAME;
    /**
     * BindListAdapter passes PORTRAIT to Glide as the image source and uses PLATFORM_ID for the ID
     * text and the "inviteCode" extra.
     */
    private String PORTRAIT;
    private String TEL_PHONE;
    private String PLATFORM_ID;

    public String getNICK_NAME() {
        return NICK_NAME;
    }

    public void setNICK_NAME(String NICK_NAME) {
        this.NICK_NAME = NICK_NAME;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getPORTRAIT() {
        return PORTRAIT;
    }

    public void setPORTRAIT(String PORTRAIT) {
        this.PORTRAIT = PORTRAIT;
    }

    public String getTEL_PHONE() {
        return TEL_PHONE;
    }

    public void setTEL_PHONE(String TEL_PHONE) {
        this.TEL_PHONE = TEL_PHONE;
    }

    public String getPLATFORM_ID() {
        return PLATFORM_ID;
    }

    public void setPLATFORM_ID(String PLATFORM_ID) {
        this.PLATFORM_ID = PLATFORM_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in BindInfoBean(Parcel); swapping two writes would,
        // for example, swap USER_ID and USER_NAME after unparcelling with no error, because all
        // six are strings.
        dest.writeString(this.NICK_NAME);
        dest.writeString(this.USER_ID);
        dest.writeString(this.USER_NAME);
        dest.writeString(this.PORTRAIT);
        dest.writeString(this.TEL_PHONE);
        dest.writeString(this.PLATFORM_ID);
    }

    public BindInfoBean() {
    }

    /**
     * Reads back in write order; a null field comes back as null, since writeString and readString
     * carry null.
     */
    protected BindInfoBean(Parcel in) {
        this.NICK_NAME = in.readString();
        this.USER_ID = in.readString();
        this.USER_NAME = in.readString();
        this.PORTRAIT = in.readString();
        this.TEL_PHONE = in.readString();
        this.PLATFORM_ID = in.readString();
    }

    public static final Parcelable.Creator<BindInfoBean> CREATOR = new Parcelable.Creator<BindInfoBean>() {
        @Override
        public BindInfoBean createFromParcel(Parcel source) {
            return new BindInfoBean(source);
        }

        @Override
        public BindInfoBean[] newArray(int size) {
            return new BindInfoBean[size];
        }
    };
}
