/*
 * Sub-category node that can nest itself as a Parcelable. CHILDREN holds the same type, so a whole
 * subtree is written and rebuilt recursively through writeTypedList and CREATOR. Fields are
 * written and read in one fixed order that differs from ClassifyDataBean's: CODE comes before
 * COVER, and IS_BRAND_SHOP sits between COVER and FLAT_URL.
 */
package com.priretec.goods.main.classify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassifySubTypeBean implements Parcelable {
    private int ID;
    private int PARENT_ID;
    private String NAME;
    private String CODE;
    private String COVER;
    /**
     * Kept as a raw int; nothing here limits which values it may take.
     */
    private int IS_BRAND_SHOP;
    private String FLAT_URL;
    /**
     * Recursive children; depth is unbounded, and parcelling walks every level.
     */
    private List<ClassifySubTypeBean> CHILDREN;

    public ClassifySubTypeBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, or every field after the first mismatch
     * is misread.
     */
    protected ClassifySubTypeBean(Parcel in) {
        ID = in.readInt();
        PARENT_ID = in.readInt();
        NAME = in.readString();
        CODE = in.readString();
        COVER = in.readString();
        IS_BRAND_SHOP = in.readInt();
        FLAT_URL = in.readString();
        // The recursive read uses this class's own CREATOR, so each child unparcels its own
        // children in turn, and a null list comes back as null.
        CHILDREN = in.createTypedArrayList(ClassifySubTypeBean.CREATOR);
    }

    public static final Creator<ClassifySubTypeBean> CREATOR = new Creator<ClassifySubTypeBean>() {
        @Override
        public ClassifySubTypeBean createFromParcel(Parcel in) {
            return new ClassifySubTypeBean(in);
        }

        @Override
        public ClassifySubTypeBean[] newArray(int size) {
            return new ClassifySubTypeBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order that the Parcel constructor mirrors: ID, PARENT_ID, NAME, CODE, COVER,
        // IS_BRAND_SHOP, FLAT_URL, CHILDREN.
        dest.writeInt(ID);
        dest.writeInt(PARENT_ID);
        dest.writeString(NAME);
        dest.writeString(CODE);
        dest.writeString(COVER);
        dest.writeInt(IS_BRAND_SHOP);
        dest.writeString(FLAT_URL);
        dest.writeTypedList(CHILDREN);
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getPARENT_ID() {
        return PARENT_ID;
    }

    public void setPARENT_ID(int PARENT_ID) {
        this.PARENT_ID = PARENT_ID;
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

    public String getCOVER() {
        return COVER;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }

    public int getIS_BRAND_SHOP() {
        return IS_BRAND_SHOP;
    }

    public void setIS_BRAND_SHOP(int IS_BRAND_SHOP) {
        this.IS_BRAND_SHOP = IS_BRAND_SHOP;
    }

    public String getFLAT_URL() {
        return FLAT_URL;
    }

    public void setFLAT_URL(String FLAT_URL) {
        this.FLAT_URL = FLAT_URL;
    }

    /**
     * Returns the stored list itself, so caller edits change this node's subtree.
     */
    public List<ClassifySubTypeBean> getCHILDREN() {
        return CHILDREN;
    }

    public void setCHILDREN(List<ClassifySubTypeBean> CHILDREN) {
        this.CHILDREN = CHILDREN;
    }
}
