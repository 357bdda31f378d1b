/*
 * Describes one tag category (ID, sort number, name, picture URL, and create and modify stamps)
 * together with the TagBean entries under it in SOCIAL_TOPIC_LIST, and makes the whole tree
 * Parcelable. Writing and reading follow one fixed field order. The nested list is handed to
 * TagBean's own CREATOR, so each TagBean is parcelled by its own code.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagTypeBean implements Parcelable {

    private int ID;
    private int SORT_NO;
    private String NAME;
    private String PIC_URL;
    private String CREATE_DATE;
    private String CREATE_USER;
    private String MODIFY_DATE;
    private String MODIFY_USER;
    /**
     * Elements must be TagBean instances, because the list is written with writeTypedList and
     * rebuilt through TagBean.CREATOR.
     */
    private List<TagBean> SOCIAL_TOPIC_LIST;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getSORT_NO() {
        return SORT_NO;
    }

    public void setSORT_NO(int SORT_NO) {
        this.SORT_NO = SORT_NO;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getPIC_URL() {
        return PIC_URL;
    }

    public void setPIC_URL(String PIC_URL) {
        this.PIC_URL = PIC_URL;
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

    public List<TagBean> getSOCIAL_TOPIC_LIST() {
        return SOCIAL_TOPIC_LIST;
    }

    public void setSOCIAL_TOPIC_LIST(List<TagBean> SOCIAL_TOPIC_LIST) {
        this.SOCIAL_TOPIC_LIST = SOCIAL_TOPIC_LIST;
    }

    @Override
    public int describeContents() {
        // Zero, because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints, then six strings, then the typed list. The constructor must read them in this
        // exact order, since the Parcel has no field names to realign on.
        dest.writeInt(this.ID);
        dest.writeInt(this.SORT_NO);
        dest.writeString(this.NAME);
        dest.writeString(this.PIC_URL);
        dest.writeString(this.CREATE_DATE);
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.MODIFY_DATE);
        dest.writeString(this.MODIFY_USER);
        // writeTypedList records a null list as a -1 count, so a null SOCIAL_TOPIC_LIST comes back
        // null rather than empty. An empty list comes back as a new empty ArrayList.
        dest.writeTypedList(this.SOCIAL_TOPIC_LIST);
    }

    public TagTypeBean() {
    }

    /**
     * Used through CREATOR and expects a Parcel produced by writeToParcel.
     */
    protected TagTypeBean(Parcel in) {
        this.ID = in.readInt();
        this.SORT_NO = in.readInt();
        this.NAME = in.readString();
        this.PIC_URL = in.readString();
        this.CREATE_DATE = in.readString();
        this.CREATE_USER = in.readString();
        this.MODIFY_DATE = in.readString();
        this.MODIFY_USER = in.readString();
        // Builds a fresh ArrayList rather than returning the list instance that was written.
        this.SOCIAL_TOPIC_LIST = in.createTypedArrayList(TagBean.CREATOR);
    }

    /**
     * Android finds this field by name to recreate TagTypeBean objects and arrays.
     */
    public static final Parcelable.Creator<TagTypeBean> CREATOR = new Parcelable.Creator<TagTypeBean>() {
        @Override
        public TagTypeBean createFromParcel(Parcel source) {
            return new TagTypeBean(source);
        }

        @Override
        public TagTypeBean[] newArray(int size) {
            return new TagTypeBean[size];
        }
    };
}
