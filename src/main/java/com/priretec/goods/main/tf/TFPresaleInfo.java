/*
 * Carries one presale offer, parsed from a JSON object or restored from a Parcel. The JSON
 * constructor copies prices and status and turns the time fields into display strings with three
 * MallUtil helpers: formatNetTime for the presale window, a month-day-time pattern for the sale
 * window, and timeDate for delivery. saleType is not in the JSON; it is set afterwards and travels
 * with the Parcel.
 */
package com.priretec.goods.main.tf;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class TFPresaleInfo implements Parcelable {
    // PRESALE_TYPE定金类型0金额1比例
    // PRESALE_PRICE预售价格
    // PRESALE_DEPOSIT预售定金
    // PRESALE_BONUS预售
    // PRESALE_START_TIME预售开始时间
    // PRESALE_END_TIME预售结束时间
    // SALE_START_TIME活动开始时间
    // SALE_END_TIME活动结束时间
    // DELIVERY_START_TIME发货时间
    // PRESALE_STATUS状态0未开始1进行中2已结束
    // SALE_DESC活动描述


    public TFPresaleInfo(JSONObject obj){
        // Missing numeric keys become 0 or 0.0; the tail amount is read directly rather than
        // computed from the price and deposit.
        tailAmount = obj.optDouble("TAIL_AMOUNT",0);
        id = obj.optInt("ID",0);
        prodClsId = obj.optInt("PROD_CLS_ID",0);
        presaleType = obj.optInt("PRESALE_TYPE",0);
        presalePrice = obj.optDouble("PRESALE_PRICE",0);
        presaleDeposit = obj.optDouble("PRESALE_DEPOSIT",0);
        presaleBouns = obj.optDouble("PRESALE_BONUS",0);
        presaleStartTime = MallUtil.formatNetTime(obj.optString("PRESALE_START_TIME",""));
        presaleEndTime =  MallUtil.formatNetTime(obj.optString("PRESALE_END_TIME",""));
        // The pattern gives month, day and 24-hour time with no year, so two dates in different
        // years can print alike.
        saleStartTime =  MallUtil.timeDateWithFormat(obj.optString("SALE_START_TIME",""),"MM月dd日 HH:mm:ss");
        saleEndTime =  MallUtil.timeDateWithFormat(obj.optString("SALE_END_TIME",""),"MM月dd日 HH:mm:ss");
        // Delivery dates pass false to timeDate, while the other model classes pass true for their
        // times.
        deliveryStartTime = MallUtil.timeDate(obj.optString("DELIVERY_START_TIME",""),false);
        deliveryEndTime = MallUtil.timeDate(obj.optString("DELIVERY_END_TIME",""),false);
        // A missing PRESALE_STATUS reads as 0, the same as a sent 0.
        presaleStatus = obj.optInt("PRESALE_STATUS",0);
        saleDesc = obj.optString("SALE_DESC","");
    }
    private double tailAmount;
    private int id;
    private int prodClsId;
    private int presaleType;
    private double presalePrice;
    private double presaleDeposit;
    private double presaleBouns;
    private String presaleStartTime;
    private String presaleEndTime;
    private String saleStartTime;
    private String saleEndTime;
    private String deliveryStartTime;
    private String deliveryEndTime;
    private int presaleStatus;
    private String saleDesc;
    /**
     * Null after the JSON constructor until setSaleType runs; writeString and readString carry
     * that null through a Parcel.
     */
    private String saleType;




    public String getSaleType() {
        return saleType;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    public double getTailAmount() {
        return tailAmount;
    }

    public int getId() {
        return id;
    }

    public int getProdClsId() {
        return prodClsId;
    }

    public int getPresaleType() {
        return presaleType;
    }

    public double getPresalePrice() {
        return presalePrice;
    }

    public double getPresaleDeposit() {
        return presaleDeposit;
    }

    public double getPresaleBouns() {
        return presaleBouns;
    }

    public String getPresaleStartTime() {
        return presaleStartTime;
    }

    public String getPresaleEndTime() {
        return presaleEndTime;
    }

    public String getSaleStartTime() {
        return saleStartTime;
    }

    public String getSaleEndTime() {
        return saleEndTime;
    }

    public String getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public String getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public int getPresaleStatus() {
        return presaleStatus;
    }

    public String getSaleDesc() {
        return saleDesc;
    }

    /**
     * Reads the 16 values in the order writeToParcel writes them, with saleType last; keeping both
     * lists aligned is what makes the round trip work.
     */
    protected TFPresaleInfo(Parcel in) {
        tailAmount = in.readDouble();
        id = in.readInt();
        prodClsId = in.readInt();
        presaleType = in.readInt();
        presalePrice = in.readDouble();
        presaleDeposit = in.readDouble();
        presaleBouns = in.readDouble();
        presaleStartTime = in.readString();
        presaleEndTime = in.readString();
        saleStartTime = in.readString();
        saleEndTime = in.readString();
        deliveryStartTime = in.readString();
        deliveryEndTime = in.readString();
        presaleStatus = in.readInt();
        saleDesc = in.readString();
        saleType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(tailAmount);
        dest.writeInt(id);
        dest.writeInt(prodClsId);
        dest.writeInt(presaleType);
        dest.writeDouble(presalePrice);
        dest.writeDouble(presaleDeposit);
        dest.writeDouble(presaleBouns);
        dest.writeString(presaleStartTime);
        dest.writeString(presaleEndTime);
        dest.writeString(saleStartTime);
        dest.writeString(saleEndTime);
        dest.writeString(deliveryStartTime);
        dest.writeString(deliveryEndTime);
        dest.writeInt(presaleStatus);
        dest.writeString(saleDesc);
        dest.writeString(saleType);
    }

    /**
     * Returns 0 because only primitives and strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR is what Android calls to rebuild an instance or an array from a Parcel.
     */
    public static final Creator<TFPresaleInfo> CREATOR = new Creator<TFPresaleInfo>() {
        @Override
        public TFPresaleInfo createFromParcel(Parcel in) {
            return new TFPresaleInfo(in);
        }

        @Override
        public TFPresaleInfo[] newArray(int size) {
            return new TFPresaleInfo[size];
        }
    };
}
