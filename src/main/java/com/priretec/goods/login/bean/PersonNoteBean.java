/*
 * Holds a profile record with seven int fields and twelve String fields, exposed through getters
 * and setters, and implements Parcelable. writeToParcel writes the seven ints first and then the
 * twelve strings, and PersonNoteBean(Parcel) reads them back in that same order. CREATOR rebuilds
 * instances from a Parcel.
 */
package com.priretec.goods.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonNoteBean implements Parcelable{
    /**
     * Int fields default to 0 when never set, so a bean made with the no-arg constructor parcels
     * them as 0, not null.
     */
    private int ID;
    private int USER_FOLLOW_NUMBER;
    private int SOCIAL_FAN_NUMBER;
    private int NOTE_FOLLOWED_NUMER;
    private int NOTE_LIKED_NUMBER;
    private int GENDER;
    /**
     * PLATFORM_ID is an int here but a String in BindInfoBean, so a value moved between the two
     * beans needs converting.
     */
    private int PLATFORM_ID;
    private String USER_ID;
    private String DESCRIPTION;
    private String REGION;
    /**
     * LONGITUDE and LATITUDE are kept as strings; the bean does no parsing or range checking, so
     * any numeric use must parse them.
     */
    private String LONGITUDE;
    private String LATITUDE;
    /**
     * Date fields are plain strings with no format enforced by this class.
     */
    private String CREATE_DATE;
    private String CREATE_USER;
    private String MODIFY_DATE;
    private String MODIFY_USER;
    private String PORTRAIT;
    private String NICK_NAME;
    private String USER_NAME;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getUSER_FOLLOW_NUMBER() {
        return USER_FOLLOW_NUMBER;
    }

    public void setUSER_FOLLOW_NUMBER(int USER_FOLLOW_NUMBER) {
        this.USER_FOLLOW_NUMBER = USER_FOLLOW_NUMBER;
    }

    public int getSOCIAL_FAN_NUMBER() {
        return SOCIAL_FAN_NUMBER;
    }

    public void setSOCIAL_FAN_NUMBER(int SOCIAL_FAN_NUMBER) {
        this.SOCIAL_FAN_NUMBER = SOCIAL_FAN_NUMBER;
    }

    public int getNOTE_FOLLOWED_NUMER() {
        return NOTE_FOLLOWED_NUMER;
    }

    public void setNOTE_FOLLOWED_NUMER(int NOTE_FOLLOWED_NUMER) {
        this.NOTE_FOLLOWED_NUMER = NOTE_FOLLOWED_NUMER;
    }

    public int getNOTE_LIKED_NUMBER() {
        return NOTE_LIKED_NUMBER;
    }

    public void setNOTE_LIKED_NUMBER(int NOTE_LIKED_NUMBER) {
        this.NOTE_LIKED_NUMBER = NOTE_LIKED_NUMBER;
    }

    public int getGENDER() {
        return GENDER;
    }

    public void setGENDER(int GENDER) {
        this.GENDER = GENDER;
    }

    public int getPLATFORM_ID() {
        return PLATFORM_ID;
    }

    public void setPLATFORM_ID(int PLATFORM_ID) {
        this.PLATFORM_ID = PLATFORM_ID;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getREGION() {
        return REGION;
    }

    public void setREGION(String REGION) {
        this.REGION = REGION;
    }

    public String getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(String LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(String LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getMODIFY_DATE() {
        return MODIFY_DATE;
    }

    public void setMODIFY_DATE(String MODIFY_DATE) {
        this.MODIFY_DATE = MODIFY_DATE;
    }

    public String getMODIFY_USER() {
        return MODIFY_USER;
    }

    public void setMODIFY_USER(String MODIFY_USER) {
        this.MODIFY_USER = MODIFY_USER;
    }

    public String getPORTRAIT() {
        return PORTRAIT;
    }

    public void setPORTRAIT(String PORTRAIT) {
        this.PORTRAIT = PORTRAIT;
    }

    public String getNICK_NAME() {
        return NICK_NAME;
    }

    public void setNICK_NAME(String NICK_NAME) {
        this.NICK_NAME = NICK_NAME;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the seven writeInt calls followed by the twelve writeString calls is the
        // layout that PersonNoteBean(Parcel) must mirror exactly.
        dest.writeInt(this.ID);
        dest.writeInt(this.USER_FOLLOW_NUMBER);
        dest.writeInt(this.SOCIAL_FAN_NUMBER);
        dest.writeInt(this.NOTE_FOLLOWED_NUMER);
        dest.writeInt(this.NOTE_LIKED_NUMBER);
        dest.writeInt(this.GENDER);
        dest.writeInt(this.PLATFORM_ID);
        // A new field must go at the same spot here and in the reading constructor; e.g. inserting
        // a writeInt after GENDER without a matching readInt would make PLATFORM_ID read the new
        // value and shift every later read.
        dest.writeString(this.USER_ID);
        dest.writeString(this.DESCRIPTION);
        dest.writeString(this.REGION);
        dest.writeString(this.LONGITUDE);
        dest.writeString(this.LATITUDE);
        dest.writeString(this.CREATE_DATE);
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.MODIFY_DATE);
        dest.writeString(this.MODIFY_USER);
        dest.writeString(this.PORTRAIT);
        dest.writeString(this.NICK_NAME);
        dest.writeString(this.USER_NAME);
    }

    public PersonNoteBean() {
    }

    /**
     * Reads in exact write order; Parcel keeps no field names, so a mismatch misassigns or
     * misreads values instead of failing at the field in question.
     */
    protected PersonNoteBean(Parcel in) {
        this.ID = in.readInt();
        this.USER_FOLLOW_NUMBER = in.readInt();
        this.SOCIAL_FAN_NUMBER = in.readInt();
        this.NOTE_FOLLOWED_NUMER = in.readInt();
        this.NOTE_LIKED_NUMBER = in.readInt();
        this.GENDER = in.readInt();
        this.PLATFORM_ID = in.readInt();
        this.USER_ID = in.readString();
        this.DESCRIPTION = in.readString();
        this.REGION = in.readString();
        this.LONGITUDE = in.readString();
        this.LATITUDE = in.readString();
        this.CREATE_DATE = in.readString();
        this.CREATE_USER = in.readString();
        this.MODIFY_DATE = in.readString();
        this.MODIFY_USER = in.readString();
        this.PORTRAIT = in.readString();
        this.NICK_NAME = in.readString();
        this.USER_NAME = in.readString();
    }

    /**
     * Android finds this public static field named CREATOR when rebuilding the bean from a Parcel,
     * e.g. through getParcelableExtra; newArray builds typed arrays for parcelled arrays.
     */
    public static final Parcelable.Creator<PersonNoteBean> CREATOR = new Parcelable.Creator<PersonNoteBean>() {
        @Override
        public PersonNoteBean createFromParcel(Parcel source) {
            return new PersonNoteBean(source);
        }

        @Override
        public PersonNoteBean[] newArray(int size) {
            return new PersonNoteBean[size];
        }
    };
}
