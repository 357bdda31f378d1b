/*
 * Holds a record of seven integer fields and two strings. It can be built empty, from a JSON
 * object, or from a Parcel, and it can be written back to a Parcel for passing between Android
 * components. writeToParcel and the Parcel constructor rely on the same field order. LIMIT_QTY has
 * no setter, so only the JSON and Parcel constructors set it.
 */
package com.priretec.goods.product.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class GiftRuleBean implements Parcelable {
    private int ID;
    private int SCORE_REBATE_RATE;
    private int SCORE_PURCHASE_RATE;
    private int CAN_USE_COUPON;
    private int PRODUCT_CLS_ID;
    private int DISTRIBUTION_REBATE_RATE;
    private String MODIFY_USER;
    private String MODIFY_DADTE;
    private int LIMIT_QTY;

    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public int getSCORE_REBATE_RATE() {
        return SCORE_REBATE_RATE;
    }
    public void setSCORE_REBATE_RATE(int SCORE_REBATE_RATE) {
        this.SCORE_REBATE_RATE = SCORE_REBATE_RATE;
    }
    public int getSCORE_PURCHASE_RATE() {
        return SCORE_PURCHASE_RATE;
    }
    public void setSCORE_PURCHASE_RATE(int SCORE_PURCHASE_RATE) {
        this.SCORE_PURCHASE_RATE = SCORE_PURCHASE_RATE;
    }
    public int getCAN_USE_COUPON() {
        return CAN_USE_COUPON;
    }
    public void setCAN_USE_COUPON(int CAN_USE_COUPON) {
        this.CAN_USE_COUPON = CAN_USE_COUPON;
    }
    public int getPRODUCT_CLS_ID() {
        return PRODUCT_CLS_ID;
    }
    public void setPRODUCT_CLS_ID(int PRODUCT_CLS_ID) {
        this.PRODUCT_CLS_ID = PRODUCT_CLS_ID;
    }
    public int getDISTRIBUTION_REBATE_RATE() {
        return DISTRIBUTION_REBATE_RATE;
    }
    public void setDISTRIBUTION_REBATE_RATE(int DISTRIBUTION_REBATE_RATE) {
        this.DISTRIBUTION_REBATE_RATE = DISTRIBUTION_REBATE_RATE;
    }
    public String getMODIFY_USER() {
        return MODIFY_USER;
    }
    public void setMODIFY_USER(String MODIFY_USER) {
        this.MODIFY_USER = MODIFY_USER;
    }
    public String getMODIFY_DADTE() {
        return MODIFY_DADTE;
    }
    public void setMODIFY_DADTE(String MODIFY_DADTE) {
        this.MODIFY_DADTE = MODIFY_DADTE;
    }
    public int getLIMIT_QTY() {
        return LIMIT_QTY;
    }

    /**
     * Leaves every int at 0 and both strings null, unlike the JSON constructor, which gives
     * missing strings an empty value.
     */
    public GiftRuleBean() {
    }

    /**
     * A key that is missing or cannot be read as a number yields 0, while a numeric string such as
     * "5" is coerced to 5.
     */
    public GiftRuleBean(JSONObject json) {
        ID = json.optInt("ID", 0);
        SCORE_REBATE_RATE = json.optInt("SCORE_REBATE_RATE", 0);
        SCORE_PURCHASE_RATE = json.optInt("SCORE_PURCHASE_RATE", 0);
        CAN_USE_COUPON = json.optInt("CAN_USE_COUPON", 0);
        PRODUCT_CLS_ID = json.optInt("PRODUCT_CLS_ID", 0);
        DISTRIBUTION_REBATE_RATE = json.optInt("DISTRIBUTION_REBATE_RATE", 0);
        // MODIFY_DADTE is stored after passing through MallUtil.timeDate with false, not as the
        // raw JSON text, so the getter returns that converted value.
        MODIFY_DADTE = MallUtil.timeDate(json.optString("MODIFY_DADTE", ""), false);
        MODIFY_USER = json.optString("MODIFY_USER", "");
        LIMIT_QTY = json.optInt("LIMIT_QTY", 0);
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel, for example when the
     * bean travels in an Intent. It delegates to the protected Parcel constructor.
     */
    public static final Creator<GiftRuleBean> CREATOR = new Creator<GiftRuleBean>() {
        @Override
        public GiftRuleBean createFromParcel(Parcel in) {
            return new GiftRuleBean(in);
        }

        @Override
        public GiftRuleBean[] newArray(int size) {
            return new GiftRuleBean[size];
        }
    };

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back. Adding, removing
     * or reordering a field here must be mirrored there, or every later value is read into the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ID);
        parcel.writeInt(SCORE_REBATE_RATE);
        parcel.writeInt(SCORE_PURCHASE_RATE);
        parcel.writeInt(CAN_USE_COUPON);
        parcel.writeInt(PRODUCT_CLS_ID);
        parcel.writeInt(DISTRIBUTION_REBATE_RATE);
        parcel.writeString(MODIFY_USER);
        parcel.writeString(MODIFY_DADTE);
        parcel.writeInt(LIMIT_QTY);
    }

    /**
     * Reads in exactly the write order: six ints, MODIFY_USER, MODIFY_DADTE, then LIMIT_QTY.
     */
    protected GiftRuleBean(Parcel parcel) {
        ID = parcel.readInt();
        SCORE_REBATE_RATE = parcel.readInt();
        SCORE_PURCHASE_RATE = parcel.readInt();
        CAN_USE_COUPON = parcel.readInt();
        PRODUCT_CLS_ID = parcel.readInt();
        DISTRIBUTION_REBATE_RATE = parcel.readInt();
        MODIFY_USER = parcel.readString();
        MODIFY_DADTE = parcel.readString();
        LIMIT_QTY = parcel.readInt();
    }
}
