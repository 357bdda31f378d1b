/*
 * Holds one sale tag of a product (id, shop, type, name, code, price and a formatted sale window).
 * It is built from JSON in TFStoreProduct and can be sent between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.priretec.goods.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class TFTagInfo implements Parcelable {

    private int tagId;
    private String shopId, name, code, startTime, endTime;
    private int tagType;
    private double tagPrice;

    /**
     * Missing keys become 0, "" or 0.0. The two times are passed through MallUtil.formatNetTime,
     * and the formatted strings are what get parceled.
     */
    public TFTagInfo(JSONObject obj) {
        tagId = obj.optInt("TAG_ID", 0);
        shopId = obj.optString("SHOP_ID", "");
        tagType = obj.optInt("TAG_TYPE", 0);
        name = obj.optString("NAME", "");
        code = obj.optString("CODE", "");
        tagPrice = obj.optDouble("TAG_PRICE", 0);
        startTime = MallUtil.formatNetTime(obj.optString("SALE_START_TIME"));
        endTime = MallUtil.formatNetTime(obj.optString("SALE_END_TIME"));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, string, int, string,
     * string, double, string, string. Any change in order or type shifts every later field.
     */
    protected TFTagInfo(Parcel in) {
        tagId = in.readInt();
        shopId = in.readString();
        tagType = in.readInt();
        name = in.readString();
        code = in.readString();
        tagPrice = in.readDouble();
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tagId);
        dest.writeString(shopId);
        dest.writeInt(tagType);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeDouble(tagPrice);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild tags, and arrays of tags, from a Parcel.
     */
    public static final Creator<TFTagInfo> CREATOR = new Creator<TFTagInfo>() {
        @Override
        public TFTagInfo createFromParcel(Parcel in) {
            return new TFTagInfo(in);
        }

        @Override
        public TFTagInfo[] newArray(int size) {
            return new TFTagInfo[size];
        }
    };

    public int getTagId() {
        return tagId;
    }

    public String getShopId() {
        return shopId;
    }

    public int getTagType() {
        return tagType;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getTagPrice() {
        return tagPrice;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

}
