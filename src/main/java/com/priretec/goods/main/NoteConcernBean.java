/*
 * Holds one note record (counters, writer details, text and date strings, and four nested lists)
 * and lets it pass between Android components either by Java serialization or as a Parcel. A bean
 * is built empty through the no-argument constructor and filled by setters, or rebuilt from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor must walk the fields in exactly
 * the same order. The comment fragment reads the ID, USER_ID, writer nick name and portrait from
 * it to address a new comment.
 */
package com.priretec.goods.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseTagBean;

import java.io.Serializable;
import java.util.List;

/**
 * The two interfaces are separate paths. Java serialization covers every field by default, and it
 * succeeds only if the list objects and their elements are serializable at runtime. The Parcelable
 * path uses only the explicit writes and reads below, so a change to one path doesn't affect the
 * other.
 */
public class NoteConcernBean implements Serializable, Parcelable {

    /**
     * All int fields, the IS_ ones included, are plain ints that stay 0 until set or read from a
     * Parcel. No setter checks a range.
     */
    private int ID;
    private int NOTE_TYPE;
    private int CONTENT_TYPE;
    private int STATUS;
    private int TOTAL_LIKED;
    private int TOTAL_FOLLOWED;
    private int CONTENT_QUALITY;
    private int SOCIAL_TOPIC_ID;
    private int IS_REMOVED;
    private int SOCIAL_TOPIC_CATEGORY_ID;
    private int IS_LIKED;
    private int IS_FOLLOWED;
    private int IS_SHARED;
    private int COVER_HEIGHT;
    private int COVER_WIDTH;
    /**
     * The String fields may hold null; writeString and readString carry a null through a Parcel
     * and return it as null.
     */
    private String WRITTER_NICK_NAME;
    private String COVER_URL;
    private String WRITTER_PORTRAIT;
    private int IS_WRITTER_FOLLOWED;
    private int TOTAL_COMMENT_COUNT;
    private int TOTAL_SHARED;
    private String USER_ID;
    private String SOCIAL_TOPIC_NAME;
    private String CREATE_DATE;
    private String CREATE_USER;
    private String MODIFY_DATE;
    private String MODIFY_USER;
    private String TEXT_CONTENT;
    /**
     * The four lists are kept by reference. Setters store the list they are given and getters
     * return that same list, so a caller that changes it changes the bean.
     */
    private List<ReleaseImageBean> SOCIAL_MEDIA_LIST;
    private List<ReleaseTagBean> SOCIAL_MEDIA_TAG_LIST;
    private List<CommentBean> LAST_COMMENT;
    private List<ProductBean> PRODUCT_LIST;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getNOTE_TYPE() {
        return NOTE_TYPE;
    }

    public void setNOTE_TYPE(int NOTE_TYPE) {
        this.NOTE_TYPE = NOTE_TYPE;
    }

    public int getCONTENT_TYPE() {
        return CONTENT_TYPE;
    }

    public void setCONTENT_TYPE(int CONTENT_TYPE) {
        this.CONTENT_TYPE = CONTENT_TYPE;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int STATUS) {
        this.STATUS = STATUS;
    }

    public int getTOTAL_LIKED() {
        return TOTAL_LIKED;
    }

    public void setTOTAL_LIKED(int TOTAL_LIKED) {
        this.TOTAL_LIKED = TOTAL_LIKED;
    }

    public int getTOTAL_FOLLOWED() {
        return TOTAL_FOLLOWED;
    }

    public void setTOTAL_FOLLOWED(int TOTAL_FOLLOWED) {
        this.TOTAL_FOLLOWED = TOTAL_FOLLOWED;
    }

    public int getCONTENT_QUALITY() {
        return CONTENT_QUALITY;
    }

    public void setCONTENT_QUALITY(int CONTENT_QUALITY) {
        this.CONTENT_QUALITY = CONTENT_QUALITY;
    }

    public int getSOCIAL_TOPIC_ID() {
        return SOCIAL_TOPIC_ID;
    }

    public void setSOCIAL_TOPIC_ID(int SOCIAL_TOPIC_ID) {
        this.SOCIAL_TOPIC_ID = SOCIAL_TOPIC_ID;
    }

    public int getIS_REMOVED() {
        return IS_REMOVED;
    }

    public void setIS_REMOVED(int IS_REMOVED) {
        this.IS_REMOVED = IS_REMOVED;
    }

    public int getSOCIAL_TOPIC_CATEGORY_ID() {
        return SOCIAL_TOPIC_CATEGORY_ID;
    }

    public void setSOCIAL_TOPIC_CATEGORY_ID(int SOCIAL_TOPIC_CATEGORY_ID) {
        this.SOCIAL_TOPIC_CATEGORY_ID = SOCIAL_TOPIC_CATEGORY_ID;
    }

    public int getIS_LIKED() {
        return IS_LIKED;
    }

    public void setIS_LIKED(int IS_LIKED) {
        this.IS_LIKED = IS_LIKED;
    }

    public int getIS_FOLLOWED() {
        return IS_FOLLOWED;
    }

    public void setIS_FOLLOWED(int IS_FOLLOWED) {
        this.IS_FOLLOWED = IS_FOLLOWED;
    }

    public int getIS_SHARED() {
        return IS_SHARED;
    }

    public void setIS_SHARED(int IS_SHARED) {
        this.IS_SHARED = IS_SHARED;
    }

    public int getCOVER_HEIGHT() {
        return COVER_HEIGHT;
    }

    public void setCOVER_HEIGHT(int COVER_HEIGHT) {
        this.COVER_HEIGHT = COVER_HEIGHT;
    }

    public int getCOVER_WIDTH() {
        return COVER_WIDTH;
    }

    public void setCOVER_WIDTH(int COVER_WIDTH) {
        this.COVER_WIDTH = COVER_WIDTH;
    }

    public String getWRITTER_NICK_NAME() {
        return WRITTER_NICK_NAME;
    }

    public void setWRITTER_NICK_NAME(String WRITTER_NICK_NAME) {
        this.WRITTER_NICK_NAME = WRITTER_NICK_NAME;
    }

    public String getCOVER_URL() {
        return COVER_URL;
    }

    public void setCOVER_URL(String COVER_URL) {
        this.COVER_URL = COVER_URL;
    }

    public String getWRITTER_PORTRAIT() {
        return WRITTER_PORTRAIT;
    }

    public void setWRITTER_PORTRAIT(String WRITTER_PORTRAIT) {
        this.WRITTER_PORTRAIT = WRITTER_PORTRAIT;
    }

    public int getIS_WRITTER_FOLLOWED() {
        return IS_WRITTER_FOLLOWED;
    }

    public void setIS_WRITTER_FOLLOWED(int IS_WRITTER_FOLLOWED) {
        this.IS_WRITTER_FOLLOWED = IS_WRITTER_FOLLOWED;
    }

    public int getTOTAL_COMMENT_COUNT() {
        return TOTAL_COMMENT_COUNT;
    }

    public void setTOTAL_COMMENT_COUNT(int TOTAL_COMMENT_COUNT) {
        this.TOTAL_COMMENT_COUNT = TOTAL_COMMENT_COUNT;
    }

    public int getTOTAL_SHARED() {
        return TOTAL_SHARED;
    }

    public void setTOTAL_SHARED(int TOTAL_SHARED) {
        this.TOTAL_SHARED = TOTAL_SHARED;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getSOCIAL_TOPIC_NAME() {
        return SOCIAL_TOPIC_NAME;
    }

    public void setSOCIAL_TOPIC_NAME(String SOCIAL_TOPIC_NAME) {
        this.SOCIAL_TOPIC_NAME = SOCIAL_TOPIC_NAME;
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

    public String getTEXT_CONTENT() {
        return TEXT_CONTENT;
    }

    public void setTEXT_CONTENT(String TEXT_CONTENT) {
        this.TEXT_CONTENT = TEXT_CONTENT;
    }

    public List<ReleaseImageBean> getSOCIAL_MEDIA_LIST() {
        return SOCIAL_MEDIA_LIST;
    }

    public void setSOCIAL_MEDIA_LIST(List<ReleaseImageBean> SOCIAL_MEDIA_LIST) {
        this.SOCIAL_MEDIA_LIST = SOCIAL_MEDIA_LIST;
    }

    public List<ReleaseTagBean> getSOCIAL_MEDIA_TAG_LIST() {
        return SOCIAL_MEDIA_TAG_LIST;
    }

    public void setSOCIAL_MEDIA_TAG_LIST(List<ReleaseTagBean> SOCIAL_MEDIA_TAG_LIST) {
        this.SOCIAL_MEDIA_TAG_LIST = SOCIAL_MEDIA_TAG_LIST;
    }

    public List<CommentBean> getLAST_COMMENT() {
        return LAST_COMMENT;
    }

    public void setLAST_COMMENT(List<CommentBean> LAST_COMMENT) {
        this.LAST_COMMENT = LAST_COMMENT;
    }

    public List<ProductBean> getPRODUCT_LIST() {
        return PRODUCT_LIST;
    }

    public void setPRODUCT_LIST(List<ProductBean> PRODUCT_LIST) {
        this.PRODUCT_LIST = PRODUCT_LIST;
    }

    /**
     * Zero reports that the flattened form carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel format: fifteen ints, three strings, three ints, seven
        // strings, four lists. Adding or moving a field means changing both this method and the
        // Parcel constructor at the same spot; otherwise every later read picks up the wrong
        // value. The flags argument is ignored.
        dest.writeInt(this.ID);
        dest.writeInt(this.NOTE_TYPE);
        dest.writeInt(this.CONTENT_TYPE);
        dest.writeInt(this.STATUS);
        dest.writeInt(this.TOTAL_LIKED);
        dest.writeInt(this.TOTAL_FOLLOWED);
        dest.writeInt(this.CONTENT_QUALITY);
        dest.writeInt(this.SOCIAL_TOPIC_ID);
        dest.writeInt(this.IS_REMOVED);
        dest.writeInt(this.SOCIAL_TOPIC_CATEGORY_ID);
        dest.writeInt(this.IS_LIKED);
        dest.writeInt(this.IS_FOLLOWED);
        dest.writeInt(this.IS_SHARED);
        dest.writeInt(this.COVER_HEIGHT);
        dest.writeInt(this.COVER_WIDTH);
        dest.writeString(this.WRITTER_NICK_NAME);
        dest.writeString(this.COVER_URL);
        dest.writeString(this.WRITTER_PORTRAIT);
        dest.writeInt(this.IS_WRITTER_FOLLOWED);
        dest.writeInt(this.TOTAL_COMMENT_COUNT);
        dest.writeInt(this.TOTAL_SHARED);
        dest.writeString(this.USER_ID);
        dest.writeString(this.SOCIAL_TOPIC_NAME);
        dest.writeString(this.CREATE_DATE);
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.MODIFY_DATE);
        dest.writeString(this.MODIFY_USER);
        dest.writeString(this.TEXT_CONTENT);
        // writeTypedList writes the size and then each element through its own writeToParcel. A
        // null list is written as -1 and comes back as null, while an empty list comes back as an
        // empty ArrayList.
        dest.writeTypedList(this.SOCIAL_MEDIA_LIST);
        dest.writeTypedList(this.SOCIAL_MEDIA_TAG_LIST);
        dest.writeTypedList(this.LAST_COMMENT);
        dest.writeTypedList(this.PRODUCT_LIST);
    }

    /**
     * An explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the implicit default one. Setter-based and reflective creation depend on it.
     */
    public NoteConcernBean() {

    }

    /**
     * This constructor is reached only through CREATOR. Its reads mirror writeToParcel one for
     * one, so for example the sixteenth read is WRITTER_NICK_NAME, because the sixteenth write was
     * that string.
     */
    protected NoteConcernBean(Parcel in) {
        this.ID = in.readInt();
        this.NOTE_TYPE = in.readInt();
        this.CONTENT_TYPE = in.readInt();
        this.STATUS = in.readInt();
        this.TOTAL_LIKED = in.readInt();
        this.TOTAL_FOLLOWED = in.readInt();
        this.CONTENT_QUALITY = in.readInt();
        this.SOCIAL_TOPIC_ID = in.readInt();
        this.IS_REMOVED = in.readInt();
        this.SOCIAL_TOPIC_CATEGORY_ID = in.readInt();
        this.IS_LIKED = in.readInt();
        this.IS_FOLLOWED = in.readInt();
        this.IS_SHARED = in.readInt();
        this.COVER_HEIGHT = in.readInt();
        this.COVER_WIDTH = in.readInt();
        this.WRITTER_NICK_NAME = in.readString();
        this.COVER_URL = in.readString();
        this.WRITTER_PORTRAIT = in.readString();
        this.IS_WRITTER_FOLLOWED = in.readInt();
        this.TOTAL_COMMENT_COUNT = in.readInt();
        this.TOTAL_SHARED = in.readInt();
        this.USER_ID = in.readString();
        this.SOCIAL_TOPIC_NAME = in.readString();
        this.CREATE_DATE = in.readString();
        this.CREATE_USER = in.readString();
        this.MODIFY_DATE = in.readString();
        this.MODIFY_USER = in.readString();
        this.TEXT_CONTENT = in.readString();
        // Each list is rebuilt with the CREATOR of the element type that was written. Reading with
        // a different type would misread the remaining bytes.
        this.SOCIAL_MEDIA_LIST = in.createTypedArrayList(ReleaseImageBean.CREATOR);
        this.SOCIAL_MEDIA_TAG_LIST = in.createTypedArrayList(ReleaseTagBean.CREATOR);
        this.LAST_COMMENT = in.createTypedArrayList(CommentBean.CREATOR);
        this.PRODUCT_LIST = in.createTypedArrayList(ProductBean.CREATOR);
    }

    /**
     * Android looks up this field by the exact name CREATOR when it unparcels, which is why it
     * must stay public static final.
     */
    public static final Creator<NoteConcernBean> CREATOR = new Creator<NoteConcernBean>() {
        @Override
        public NoteConcernBean createFromParcel(Parcel source) {
            return new NoteConcernBean(source);
        }

        @Override
        public NoteConcernBean[] newArray(int size) {
            // The array comes back filled with nulls, sized as requested, for Parcel code that
            // reads arrays of this type.
            return new NoteConcernBean[size];
        }
    };
}
