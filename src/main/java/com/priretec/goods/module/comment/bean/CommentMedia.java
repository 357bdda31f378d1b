/*
 * Describes one media item attached to a comment, with its owner, its source, its size and audit
 * fields. CommentImageAdapter uses only MEDIA_URL, loading every entry as an image into a square
 * cell sized from the screen width. The class implements Serializable, and all its fields are
 * primitives or Strings, so an instance can be written with Java serialization as it stands.
 */
package com.priretec.goods.module.comment.bean;

import java.io.Serializable;

public class CommentMedia implements Serializable {

    private int ID;
    /**
     * CommentImageAdapter never checks this value, so every entry is loaded as an image.
     */
    private int MEDIA_TYPE;
    private int SOURCE_ID;
    private int SOURCE_TYPE;
    private String USER_ID;
    /**
     * Passed to Glide unchanged as the load source.
     */
    private String MEDIA_URL;
    /**
     * Height and width are strings. CommentImageAdapter ignores both and sizes cells from the
     * screen width.
     */
    private String MEDIA_HEIGHT;
    private String MEDIA_WIDTH;
    private String CREATE_DATE;
    private String CREATE_USER;
    private String MODIFY_DATE;
    private String MODIFY_USER;
    /**
     * The adapters do not sort by this field and show entries in list order.
     */
    private int SORT_NO;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getMEDIA_TYPE() {
        return MEDIA_TYPE;
    }

    public void setMEDIA_TYPE(int MEDIA_TYPE) {
        this.MEDIA_TYPE = MEDIA_TYPE;
    }

    public int getSOURCE_ID() {
        return SOURCE_ID;
    }

    public void setSOURCE_ID(int SOURCE_ID) {
        this.SOURCE_ID = SOURCE_ID;
    }

    public int getSOURCE_TYPE() {
        return SOURCE_TYPE;
    }

    public void setSOURCE_TYPE(int SOURCE_TYPE) {
        this.SOURCE_TYPE = SOURCE_TYPE;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getMEDIA_URL() {
        return MEDIA_URL;
    }

    public void setMEDIA_URL(String MEDIA_URL) {
        this.MEDIA_URL = MEDIA_URL;
    }

    public String getMEDIA_HEIGHT() {
        return MEDIA_HEIGHT;
    }

    public void setMEDIA_HEIGHT(String MEDIA_HEIGHT) {
        this.MEDIA_HEIGHT = MEDIA_HEIGHT;
    }

    public String getMEDIA_WIDTH() {
        return MEDIA_WIDTH;
    }

    public void setMEDIA_WIDTH(String MEDIA_WIDTH) {
        this.MEDIA_WIDTH = MEDIA_WIDTH;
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

    public int getSORT_NO() {
        return SORT_NO;
    }

    public void setSORT_NO(int SORT_NO) {
        this.SORT_NO = SORT_NO;
    }
}
