/*
 * Carries one bank card record: owner, bank, card type and number, creation details, and the
 * numeric id, account, default flag and status. It is Parcelable so it can be passed between
 * Android components. writeToParcel and the Parcel constructor must list the fields in the same
 * order, eight strings followed by four ints, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.priretec.goods.module.bank.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BankInfoBean implements Parcelable {

    private String CUSTOMER_USER_ID;
    private String CUSTOMER_USER_NAME;
    private String CARD_TYPE;
    private String BANK_NAME;
    private String CARD_NO;
    private String CARD_NAME;
    private String CREATE_USER;
    private String CREATE_DATE;
    /**
     * Sent as "id" when the adapter asks the server to delete this card.
     */
    private int ID;
    private int ACCOUNT_ID;
    private int IS_DEFAULT;
    private int STATUS;

    public String getCUSTOMER_USER_ID() {
        return CUSTOMER_USER_ID;
    }

    public void setCUSTOMER_USER_ID(String CUSTOMER_USER_ID) {
        this.CUSTOMER_USER_ID = CUSTOMER_USER_ID;
    }

    public String getCUSTOMER_USER_NAME() {
        return CUSTOMER_USER_NAME;
    }

    public void setCUSTOMER_USER_NAME(String CUSTOMER_USER_NAME) {
        this.CUSTOMER_USER_NAME = CUSTOMER_USER_NAME;
    }

    public String getCARD_TYPE() {
        return CARD_TYPE;
    }

    public void setCARD_TYPE(String CARD_TYPE) {
        this.CARD_TYPE = CARD_TYPE;
    }

    public String getBANK_NAME() {
        return BANK_NAME;
    }

    public void setBANK_NAME(String BANK_NAME) {
        this.BANK_NAME = BANK_NAME;
    }

    public String getCARD_NO() {
        return CARD_NO;
    }

    public void setCARD_NO(String CARD_NO) {
        this.CARD_NO = CARD_NO;
    }

    public String getCARD_NAME() {
        return CARD_NAME;
    }

    public void setCARD_NAME(String CARD_NAME) {
        this.CARD_NAME = CARD_NAME;
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getACCOUNT_ID() {
        return ACCOUNT_ID;
    }

    public void setACCOUNT_ID(int ACCOUNT_ID) {
        this.ACCOUNT_ID = ACCOUNT_ID;
    }

    public int getIS_DEFAULT() {
        return IS_DEFAULT;
    }

    public void setIS_DEFAULT(int IS_DEFAULT) {
        this.IS_DEFAULT = IS_DEFAULT;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int STATUS) {
        this.STATUS = STATUS;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. Adding, removing or reordering a field here must be
        // mirrored in the Parcel constructor, or every later value is read into the wrong field.
        dest.writeString(this.CUSTOMER_USER_ID);
        dest.writeString(this.CUSTOMER_USER_NAME);
        dest.writeString(this.CARD_TYPE);
        dest.writeString(this.BANK_NAME);
        dest.writeString(this.CARD_NO);
        dest.writeString(this.CARD_NAME);
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.CREATE_DATE);
        dest.writeInt(this.ID);
        dest.writeInt(this.ACCOUNT_ID);
        dest.writeInt(this.IS_DEFAULT);
        dest.writeInt(this.STATUS);
    }

    /**
     * No-argument constructor for building a bean field by field through the setters.
     */
    public BankInfoBean() {
    }

    protected BankInfoBean(Parcel in) {
        // Reads values back in exactly the order writeToParcel wrote them; code outside the
        // package and subclasses goes through CREATOR.
        this.CUSTOMER_USER_ID = in.readString();
        this.CUSTOMER_USER_NAME = in.readString();
        this.CARD_TYPE = in.readString();
        this.BANK_NAME = in.readString();
        this.CARD_NO = in.readString();
        this.CARD_NAME = in.readString();
        this.CREATE_USER = in.readString();
        this.CREATE_DATE = in.readString();
        this.ID = in.readInt();
        this.ACCOUNT_ID = in.readInt();
        this.IS_DEFAULT = in.readInt();
        this.STATUS = in.readInt();
    }

    /**
     * Required by Parcelable; the platform uses it to unparcel single beans and to allocate arrays
     * of them.
     */
    public static final Parcelable.Creator<BankInfoBean> CREATOR = new Parcelable.Creator<BankInfoBean>() {
        @Override
        public BankInfoBean createFromParcel(Parcel source) {
            return new BankInfoBean(source);
        }

        @Override
        public BankInfoBean[] newArray(int size) {
            return new BankInfoBean[size];
        }
    };
}
