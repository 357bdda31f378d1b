/*
 * Category record that can be passed between Android components as a Parcelable. It holds an id, a
 * parent id, several display strings, a node height and a list of ClassifySubTypeBean children.
 * writeToParcel and the Parcel constructor must handle fields in the same fixed order: two ints,
 * five strings, one int, then the typed child list. The children are rebuilt through
 * ClassifySubTypeBean.CREATOR, so the whole sub-type tree travels with its parent.
 */
package com.priretec.goods.main.classify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassifyDataBean implements Parcelable {
    private int ID;
    private int PARENT_ID;
    private String NAME;
    private String COVER;
    private String FLAT_URL;
    private String CODE;
    private String PATTEN_CODE;
    private int NODE_HEIGHT;
    /**
     * Nested sub-categories, parcelled with writeTypedList and read back with
     * createTypedArrayList, which turns a null list back into null.
     */
    private List<ClassifySubTypeBean> CHILDREN;

    public ClassifyDataBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping any two reads shifts
     * every later value and corrupts the object.
     */
    protected ClassifyDataBean(Parcel in) {
        ID = in.readInt();
        PARENT_ID = in.readInt();
        NAME = in.readString();
        COVER = in.readString();
        FLAT_URL = in.readString();
        CODE = in.readString();
        PATTEN_CODE = in.readString();
        NODE_HEIGHT = in.readInt();
        CHILDREN = in.createTypedArrayList(ClassifySubTypeBean.CREATOR);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and newArray to allocate typed arrays
     * of them.
     */
    public static final Creator<ClassifyDataBean> CREATOR = new Creator<ClassifyDataBean>() {
        @Override
        public ClassifyDataBean createFromParcel(Parcel in) {
            return new ClassifyDataBean(in);
        }

        @Override
        public ClassifyDataBean[] newArray(int size) {
            return new ClassifyDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor: ID, PARENT_ID, NAME, COVER, FLAT_URL,
        // CODE, PATTEN_CODE, NODE_HEIGHT, CHILDREN.
        dest.writeInt(ID);
        dest.writeInt(PARENT_ID);
        dest.writeString(NAME);
        dest.writeString(COVER);
        dest.writeString(FLAT_URL);
        dest.writeString(CODE);
        dest.writeString(PATTEN_CODE);
        dest.writeInt(NODE_HEIGHT);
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

    public String getCOVER() {
        return COVER;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }

    public String getFLAT_URL() {
        return FLAT_URL;
    }

    public void setFLAT_URL(String FLAT_URL) {
        this.FLAT_URL = FLAT_URL;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getPATTEN_CODE() {
        return PATTEN_CODE;
    }

    public void setPATTEN_CODE(String PATTEN_CODE) {
        this.PATTEN_CODE = PATTEN_CODE;
    }

    /**
     * Returns the stored list itself rather than a copy, so caller edits change this bean.
     */
    public List<ClassifySubTypeBean> getCHILDREN() {
        return CHILDREN;
    }

    public void setCHILDREN(List<ClassifySubTypeBean> CHILDREN) {
        this.CHILDREN = CHILDREN;
    }

    public int getNODE_HEIGHT() {
        return NODE_HEIGHT;
    }

    public void setNODE_HEIGHT(int NODE_HEIGHT) {
        this.NODE_HEIGHT = NODE_HEIGHT;
    }
}
