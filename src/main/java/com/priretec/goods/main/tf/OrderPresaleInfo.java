/*
 * Holds one presale order's deposit and balance details, read from a JSON object with upper-case
 * keys and passed between Android components as a Parcelable. The JSON constructor fills the
 * fields once and only getters expose them. writeToParcel and the Parcel constructor must keep the
 * same field order for a round trip to restore each value.
 */
package com.priretec.goods.main.tf;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class OrderPresaleInfo implements Parcelable {

    private double presaleBonus;
    private int id;
    private int orderId;
    private double prepaidAmount;
    private double tailAmount;
    private String prepaidTime;
    private String tailPayTime;

    public OrderPresaleInfo(JSONObject jsonObject) {
        // optDouble yields NaN for a missing key and optInt yields 0, so absent amounts read as
        // NaN and absent ids as 0.
        presaleBonus = jsonObject.optDouble("PRESALE_BONUS");
        id = jsonObject.optInt("ID");
        orderId = jsonObject.optInt("ORDER_ID");
        prepaidAmount = jsonObject.optDouble("PREPAID_AMOUNT");
        tailAmount = jsonObject.optDouble("TAIL_AMOUNT");
        // A missing time reaches MallUtil.formatNetTime as the empty string that optString
        // returns.
        prepaidTime = MallUtil.formatNetTime(jsonObject.optString("PREPAID_TIME"));
        tailPayTime = MallUtil.formatNetTime(jsonObject.optString("TAIL_PAID_TIME"));
    }

    public double getPresaleBonus() {
        return presaleBonus;
    }

    public int getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public double getPrepaidAmount() {
        return prepaidAmount;
    }

    public double getTailAmount() {
        return tailAmount;
    }

    public String getPrepaidTime() {
        return prepaidTime;
    }

    public String getTailPayTime() {
        return tailPayTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order written here is the parcel format.
        dest.writeDouble(this.presaleBonus);
        dest.writeInt(this.id);
        dest.writeInt(this.orderId);
        dest.writeDouble(this.prepaidAmount);
        dest.writeDouble(this.tailAmount);
        dest.writeString(this.prepaidTime);
        dest.writeString(this.tailPayTime);
    }

    /**
     * Must read in exactly writeToParcel's order; changing one side alone shifts every value after
     * the change.
     */
    protected OrderPresaleInfo(Parcel in) {
        this.presaleBonus = in.readDouble();
        this.id = in.readInt();
        this.orderId = in.readInt();
        this.prepaidAmount = in.readDouble();
        this.tailAmount = in.readDouble();
        this.prepaidTime = in.readString();
        this.tailPayTime = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<OrderPresaleInfo> CREATOR = new Parcelable.Creator<OrderPresaleInfo>() {
        @Override
        public OrderPresaleInfo createFromParcel(Parcel source) {
            return new OrderPresaleInfo(source);
        }

        @Override
        public OrderPresaleInfo[] newArray(int size) {
            return new OrderPresaleInfo[size];
        }
    };
}
