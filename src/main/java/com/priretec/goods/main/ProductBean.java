/*
 * Holds one product record of int, double and String fields plus three nested lists of
 * PresaleInfoBean, TagListBean and GiftRuleBean entries. Getters and setters store and return
 * values as given, list references included. The class implements Parcelable: writeToParcel
 * flattens all 30 fields in a fixed order, writing nested lists through each element's own
 * writeToParcel. The Parcel constructor rebuilds them in the same order using each element type's
 * CREATOR. Keeping those two methods aligned is the main rule when adding a field.
 */
package com.priretec.goods.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.product.beans.GiftRuleBean;

import java.util.List;

public class ProductBean implements Parcelable {

    private int TAIL_AMOUNT;
    private int ID;
    private int UP_COUNT;
    private int VR_FLAG;
    private int MIAOSH_QTY;
    private int LIST_QTY;
    private int SALE_QTY;
    private int STATUS;
    private double PRICE;
    private double SALE_PRICE;
    private double MINI_PRICE;
    private double SELLER_ORG_PRICE;
    private double MIAOSHA_PRICE;
    private String NAME;
    private String CODE;
    private String DESCRIPTION;
    private String STORE_ID;
    private String SELLER_USER_ID;
    private String COVER;
    private String THREE_PIC_URL;
    private String WIDTH_PIC_URL;
    private String MIAOSHA_START_TIME;
    private String MIAOSHA_END_TIME;
    private String STATUS_TEXT;
    private String VIDEO_COVER;
    /**
     * The element type must be Parcelable with a CREATOR, since the list is written with
     * writeTypedList and rebuilt through PresaleInfoBean.CREATOR; the same holds for TAG_LIST and
     * GIFT_RULE.
     */
    private List<PresaleInfoBean> PRESALE_INFO;
    private List<TagListBean> TAG_LIST;
    private List<GiftRuleBean> GIFT_RULE;
    /**
     * An int, unlike the double price fields above, so it is written with writeInt and read with
     * readInt.
     */
    private int TAG_PRICE;
    private int IN_MEMBER_STORE;

    public int getTAIL_AMOUNT() {
        return TAIL_AMOUNT;
    }

    public void setTAIL_AMOUNT(int value) {
        this.TAIL_AMOUNT = value;
    }

    public int getID() {
        return ID;
    }

    public void setID(int value) {
        this.ID = value;
    }

    public int getUP_COUNT() {
        return UP_COUNT;
    }

    public void setUP_COUNT(int value) {
        this.UP_COUNT = value;
    }

    public int getVR_FLAG() {
        return VR_FLAG;
    }

    public void setVR_FLAG(int value) {
        this.VR_FLAG = value;
    }

    public int getMIAOSH_QTY() {
        return MIAOSH_QTY;
    }

    public void setMIAOSH_QTY(int value) {
        this.MIAOSH_QTY = value;
    }

    public int getLIST_QTY() {
        return LIST_QTY;
    }

    public void setLIST_QTY(int value) {
        this.LIST_QTY = value;
    }

    public int getSALE_QTY() {
        return SALE_QTY;
    }

    public void setSALE_QTY(int value) {
        this.SALE_QTY = value;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int value) {
        this.STATUS = value;
    }

    public double getPRICE() {
        return PRICE;
    }

    public void setPRICE(double value) {
        this.PRICE = value;
    }

    public double getSALE_PRICE() {
        return SALE_PRICE;
    }

    public void setSALE_PRICE(double value) {
        this.SALE_PRICE = value;
    }

    public double getMINI_PRICE() {
        return MINI_PRICE;
    }

    public void setMINI_PRICE(double value) {
        this.MINI_PRICE = value;
    }

    public double getSELLER_ORG_PRICE() {
        return SELLER_ORG_PRICE;
    }

    public void setSELLER_ORG_PRICE(double value) {
        this.SELLER_ORG_PRICE = value;
    }

    public double getMIAOSHA_PRICE() {
        return MIAOSHA_PRICE;
    }

    public void setMIAOSHA_PRICE(double value) {
        this.MIAOSHA_PRICE = value;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String value) {
        this.NAME = value;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String value) {
        this.CODE = value;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String value) {
        this.DESCRIPTION = value;
    }

    public String getSTORE_ID() {
        return STORE_ID;
    }

    public void setSTORE_ID(String value) {
        this.STORE_ID = value;
    }

    public String getSELLER_USER_ID() {
        return SELLER_USER_ID;
    }

    public void setSELLER_USER_ID(String value) {
        this.SELLER_USER_ID = value;
    }

    public String getCOVER() {
        return COVER;
    }

    public void setCOVER(String value) {
        this.COVER = value;
    }

    public String getTHREE_PIC_URL() {
        return THREE_PIC_URL;
    }

    public void setTHREE_PIC_URL(String value) {
        this.THREE_PIC_URL = value;
    }

    public String getWIDTH_PIC_URL() {
        return WIDTH_PIC_URL;
    }

    public void setWIDTH_PIC_URL(String value) {
        this.WIDTH_PIC_URL = value;
    }

    public String getMIAOSHA_START_TIME() {
        return MIAOSHA_START_TIME;
    }

    public void setMIAOSHA_START_TIME(String value) {
        this.MIAOSHA_START_TIME = value;
    }

    public String getMIAOSHA_END_TIME() {
        return MIAOSHA_END_TIME;
    }

    public void setMIAOSHA_END_TIME(String value) {
        this.MIAOSHA_END_TIME = value;
    }

    public String getSTATUS_TEXT() {
        return STATUS_TEXT;
    }

    public void setSTATUS_TEXT(String value) {
        this.STATUS_TEXT = value;
    }

    public String getVIDEO_COVER() {
        return VIDEO_COVER;
    }

    public void setVIDEO_COVER(String value) {
        this.VIDEO_COVER = value;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this bean
     * and in anything parceled from it afterwards.
     */
    public List<PresaleInfoBean> getPRESALE_INFO() {
        return PRESALE_INFO;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list change this bean.
     */
    public void setPRESALE_INFO(List<PresaleInfoBean> value) {
        this.PRESALE_INFO = value;
    }

    public List<TagListBean> getTAG_LIST() {
        return TAG_LIST;
    }

    public void setTAG_LIST(List<TagListBean> value) {
        this.TAG_LIST = value;
    }

    public List<GiftRuleBean> getGIFT_RULE() {
        return GIFT_RULE;
    }

    public void setGIFT_RULE(List<GiftRuleBean> value) {
        this.GIFT_RULE = value;
    }

    public int getTAG_PRICE() {
        return TAG_PRICE;
    }

    public void setTAG_PRICE(int value) {
        this.TAG_PRICE = value;
    }

    public int getIN_MEMBER_STORE() {
        return IN_MEMBER_STORE;
    }

    public void setIN_MEMBER_STORE(int value) {
        this.IN_MEMBER_STORE = value;
    }

    /**
     * 0 signals that no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wire order: 8 ints, 5 doubles, 12 strings, the three typed lists, then 2 more ints, 30
     * fields in all. A Parcel stores no field names, so only this order lets the constructor find
     * each value. Inserting a write here without the matching read shifts every later value; for
     * example, IN_MEMBER_STORE would then be read from TAG_PRICE's slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.TAIL_AMOUNT);
        dest.writeInt(this.ID);
        dest.writeInt(this.UP_COUNT);
        dest.writeInt(this.VR_FLAG);
        dest.writeInt(this.MIAOSH_QTY);
        dest.writeInt(this.LIST_QTY);
        dest.writeInt(this.SALE_QTY);
        dest.writeInt(this.STATUS);
        dest.writeDouble(this.PRICE);
        dest.writeDouble(this.SALE_PRICE);
        dest.writeDouble(this.MINI_PRICE);
        dest.writeDouble(this.SELLER_ORG_PRICE);
        dest.writeDouble(this.MIAOSHA_PRICE);
        dest.writeString(this.NAME);
        dest.writeString(this.CODE);
        dest.writeString(this.DESCRIPTION);
        dest.writeString(this.STORE_ID);
        dest.writeString(this.SELLER_USER_ID);
        dest.writeString(this.COVER);
        dest.writeString(this.THREE_PIC_URL);
        dest.writeString(this.WIDTH_PIC_URL);
        dest.writeString(this.MIAOSHA_START_TIME);
        dest.writeString(this.MIAOSHA_END_TIME);
        dest.writeString(this.STATUS_TEXT);
        dest.writeString(this.VIDEO_COVER);
        // writeTypedList writes the element count and then each element through its writeToParcel;
        // a null list is written as a count of -1.
        dest.writeTypedList(this.PRESALE_INFO);
        dest.writeTypedList(this.TAG_LIST);
        dest.writeTypedList(this.GIFT_RULE);
        // These two ints follow the lists, so they can only be read after all three lists have
        // been consumed.
        dest.writeInt(this.TAG_PRICE);
        dest.writeInt(this.IN_MEMBER_STORE);
    }

    /**
     * Leaves every field at its Java default: 0, 0.0 or null, lists included.
     */
    public ProductBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, with matching types, since reading a double
     * where an int was written misaligns everything after it.
     */
    protected ProductBean(Parcel in) {
        this.TAIL_AMOUNT = in.readInt();
        this.ID = in.readInt();
        this.UP_COUNT = in.readInt();
        this.VR_FLAG = in.readInt();
        this.MIAOSH_QTY = in.readInt();
        this.LIST_QTY = in.readInt();
        this.SALE_QTY = in.readInt();
        this.STATUS = in.readInt();
        this.PRICE = in.readDouble();
        this.SALE_PRICE = in.readDouble();
        this.MINI_PRICE = in.readDouble();
        this.SELLER_ORG_PRICE = in.readDouble();
        this.MIAOSHA_PRICE = in.readDouble();
        this.NAME = in.readString();
        this.CODE = in.readString();
        this.DESCRIPTION = in.readString();
        this.STORE_ID = in.readString();
        this.SELLER_USER_ID = in.readString();
        this.COVER = in.readString();
        this.THREE_PIC_URL = in.readString();
        this.WIDTH_PIC_URL = in.readString();
        this.MIAOSHA_START_TIME = in.readString();
        this.MIAOSHA_END_TIME = in.readString();
        this.STATUS_TEXT = in.readString();
        this.VIDEO_COVER = in.readString();
        // createTypedArrayList returns a new ArrayList, or null when -1 was written, filled by
        // each element's CREATOR. The rebuilt bean therefore holds fresh list objects rather than
        // the ones that were written.
        this.PRESALE_INFO = in.createTypedArrayList(PresaleInfoBean.CREATOR);
        this.TAG_LIST = in.createTypedArrayList(TagListBean.CREATOR);
        this.GIFT_RULE = in.createTypedArrayList(GiftRuleBean.CREATOR);
        this.TAG_PRICE = in.readInt();
        this.IN_MEMBER_STORE = in.readInt();
    }

    /**
     * Entry point Parcel uses to rebuild ProductBean instances and arrays when one is read back
     * from a Parcel.
     */
    public static final Parcelable.Creator<ProductBean> CREATOR = new Parcelable.Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel source) {
            return new ProductBean(source);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };
}
