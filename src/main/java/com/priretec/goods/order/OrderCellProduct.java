/*
 * Carries one product line's display texts and ids, and round-trips through a Parcel field by
 * field. writeToParcel and the protected Parcel constructor go id, name, imgUrl, colorName,
 * specName, price, clsId, showJudge, orderId; a change to one must be mirrored in the other, or
 * every later field is read from the wrong bytes. The public no-argument constructor leaves all
 * fields at their defaults for filling through the setters.
 */
package com.priretec.goods.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product row of an order in the order list. id is the order detail id, clsId the product id,
 * price the text shown ("¥..."). Passed to the appraisal screens, so all fields are parcelled in
 * declaration order.
 */
public class OrderCellProduct implements Parcelable {
    /**
     * The order detail id, kept apart from orderId, which names the whole order.
     */
    private int id;
    private String name;
    private String imgUrl;
    private String colorName;
    private String specName;
    /**
     * A ready-made display string, not a number, so no arithmetic is done on it here.
     */
    private String price;
    private int clsId;
    /**
     * Whether the appraisal entry should be shown for this line.
     */
    private boolean showJudge;
    private int orderId;

    public OrderCellProduct() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getClsId() {
        return clsId;
    }

    public void setClsId(int clsId) {
        this.clsId = clsId;
    }

    public boolean isShowJudge() {
        return showJudge;
    }

    public void setShowJudge(boolean showJudge) {
        this.showJudge = showJudge;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imgUrl);
        dest.writeString(this.colorName);
        dest.writeString(this.specName);
        dest.writeString(this.price);
        dest.writeInt(this.clsId);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.showJudge ? (byte) 1 : (byte) 0);
        dest.writeInt(this.orderId);
    }

    /**
     * Null strings come back null, so a product without a color or spec name keeps that after the
     * trip.
     */
    protected OrderCellProduct(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.imgUrl = in.readString();
        this.colorName = in.readString();
        this.specName = in.readString();
        this.price = in.readString();
        this.clsId = in.readInt();
        this.showJudge = in.readByte() != 0;
        this.orderId = in.readInt();
    }

    /**
     * Android finds this creator by the field name CREATOR when reading the product from an intent
     * or bundle.
     */
    public static final Parcelable.Creator<OrderCellProduct> CREATOR = new Parcelable.Creator<OrderCellProduct>() {
        @Override
        public OrderCellProduct createFromParcel(Parcel source) {
            return new OrderCellProduct(source);
        }

        @Override
        public OrderCellProduct[] newArray(int size) {
            return new OrderCellProduct[size];
        }
    };
}
