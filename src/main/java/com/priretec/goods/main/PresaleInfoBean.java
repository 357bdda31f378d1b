/*
 * Holds one presale record of 9 int fields, one double and 7 String fields, with plain getters and
 * setters, and implements Parcelable so it can be put into a Bundle or Intent or carried inside a
 * ProductBean's PRESALE_INFO list. writeToParcel flattens the fields in one fixed order, and the
 * Parcel constructor reads them back in exactly that order. CREATOR is the entry point the Parcel
 * machinery uses to rebuild single instances and arrays. No field is validated or derived: setters
 * store values as given, and time fields stay unparsed strings.
 */
package com.priretec.goods.main;

import android.os.Parcel;
import android.os.Parcelable;

public class PresaleInfoBean implements Parcelable {

    private int TAIL_AMOUNT;
    private int ID;
    private int PROD_CLS_ID;
    private int PRESALE_TYPE;
    private int PRESALE_DEPOSIT;
    private int PRESALE_BONUS;
    private int MIN_NUM;
    private int MAX_NUM;
    private int PRESALE_STATUS;
    /**
     * The only floating-point field; it is written with writeDouble and must be read with
     * readDouble, or every later field shifts.
     */
    private double PRESALE_PRICE;
    /**
     * Time values are kept as raw strings; this class never parses or compares them.
     */
    private String PRESALE_START_TIME;
    private String PRESALE_END_TIME;
    private String SALE_START_TIME;
    private String SALE_END_TIME;
    private String DELIVERY_START_TIME;
    private String DELIVERY_END_TIME;
    private String SALE_DESC;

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

    public int getPROD_CLS_ID() {
        return PROD_CLS_ID;
    }

    public void setPROD_CLS_ID(int value) {
        this.PROD_CLS_ID = value;
    }

    public int getPRESALE_TYPE() {
        return PRESALE_TYPE;
    }

    public void setPRESALE_TYPE(int value) {
        this.PRESALE_TYPE = value;
    }

    public int getPRESALE_DEPOSIT() {
        return PRESALE_DEPOSIT;
    }

    public void setPRESALE_DEPOSIT(int value) {
        this.PRESALE_DEPOSIT = value;
    }

    public int getPRESALE_BONUS() {
        return PRESALE_BONUS;
    }

    public void setPRESALE_BONUS(int value) {
        this.PRESALE_BONUS = value;
    }

    public int getMIN_NUM() {
        return MIN_NUM;
    }

    public void setMIN_NUM(int value) {
        this.MIN_NUM = value;
    }

    public int getMAX_NUM() {
        return MAX_NUM;
    }

    public void setMAX_NUM(int value) {
        this.MAX_NUM = value;
    }

    public int getPRESALE_STATUS() {
        return PRESALE_STATUS;
    }

    public void setPRESALE_STATUS(int value) {
        this.PRESALE_STATUS = value;
    }

    public double getPRESALE_PRICE() {
        return PRESALE_PRICE;
    }

    public void setPRESALE_PRICE(double value) {
        this.PRESALE_PRICE = value;
    }

    public String getPRESALE_START_TIME() {
        return PRESALE_START_TIME;
    }

    public void setPRESALE_START_TIME(String value) {
        this.PRESALE_START_TIME = value;
    }

    public String getPRESALE_END_TIME() {
        return PRESALE_END_TIME;
    }

    public void setPRESALE_END_TIME(String value) {
        this.PRESALE_END_TIME = value;
    }

    public String getSALE_START_TIME() {
        return SALE_START_TIME;
    }

    public void setSALE_START_TIME(String value) {
        this.SALE_START_TIME = value;
    }

    public String getSALE_END_TIME() {
        return SALE_END_TIME;
    }

    public void setSALE_END_TIME(String value) {
        this.SALE_END_TIME = value;
    }

    public String getDELIVERY_START_TIME() {
        return DELIVERY_START_TIME;
    }

    public void setDELIVERY_START_TIME(String value) {
        this.DELIVERY_START_TIME = value;
    }

    public String getDELIVERY_END_TIME() {
        return DELIVERY_END_TIME;
    }

    public void setDELIVERY_END_TIME(String value) {
        this.DELIVERY_END_TIME = value;
    }

    public String getSALE_DESC() {
        return SALE_DESC;
    }

    public void setSALE_DESC(String value) {
        this.SALE_DESC = value;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: 9 ints, 1 double, 7 strings. The Parcel constructor
     * must read the same types in the same order. A Parcel carries no field names, so swapping two
     * int writes such as TAIL_AMOUNT and ID would not fail; a bean with TAIL_AMOUNT 5 and ID 7
     * would come back with those values exchanged. writeString accepts null strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.TAIL_AMOUNT);
        dest.writeInt(this.ID);
        dest.writeInt(this.PROD_CLS_ID);
        dest.writeInt(this.PRESALE_TYPE);
        dest.writeInt(this.PRESALE_DEPOSIT);
        dest.writeInt(this.PRESALE_BONUS);
        dest.writeInt(this.MIN_NUM);
        dest.writeInt(this.MAX_NUM);
        dest.writeInt(this.PRESALE_STATUS);
        dest.writeDouble(this.PRESALE_PRICE);
        dest.writeString(this.PRESALE_START_TIME);
        dest.writeString(this.PRESALE_END_TIME);
        dest.writeString(this.SALE_START_TIME);
        dest.writeString(this.SALE_END_TIME);
        dest.writeString(this.DELIVERY_START_TIME);
        dest.writeString(this.DELIVERY_END_TIME);
        dest.writeString(this.SALE_DESC);
    }

    /**
     * Leaves every field at its Java default: 0, 0.0 or null.
     */
    public PresaleInfoBean() {
    }

    /**
     * Mirrors writeToParcel step by step; a field added to one method must be added at the same
     * position in the other.
     */
    protected PresaleInfoBean(Parcel in) {
        this.TAIL_AMOUNT = in.readInt();
        this.ID = in.readInt();
        this.PROD_CLS_ID = in.readInt();
        this.PRESALE_TYPE = in.readInt();
        this.PRESALE_DEPOSIT = in.readInt();
        this.PRESALE_BONUS = in.readInt();
        this.MIN_NUM = in.readInt();
        this.MAX_NUM = in.readInt();
        this.PRESALE_STATUS = in.readInt();
        this.PRESALE_PRICE = in.readDouble();
        this.PRESALE_START_TIME = in.readString();
        this.PRESALE_END_TIME = in.readString();
        this.SALE_START_TIME = in.readString();
        this.SALE_END_TIME = in.readString();
        this.DELIVERY_START_TIME = in.readString();
        this.DELIVERY_END_TIME = in.readString();
        this.SALE_DESC = in.readString();
    }

    /**
     * Used by Parcel to rebuild single beans and arrays, and by ProductBean when it reads its
     * PRESALE_INFO list.
     */
    public static final Parcelable.Creator<PresaleInfoBean> CREATOR = new Parcelable.Creator<PresaleInfoBean>() {
        @Override
        public PresaleInfoBean createFromParcel(Parcel source) {
            return new PresaleInfoBean(source);
        }

        @Override
        public PresaleInfoBean[] newArray(int size) {
            return new PresaleInfoBean[size];
        }
    };
}
