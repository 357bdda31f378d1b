/*
 * Holds a store header for a cart or order listing: its id, name and cover, a selection flag, a
 * freight template id and fee, an item count and a section number. The constructor sets only the
 * first four, so the rest stay 0 until setters run. Instances can travel between Android
 * components as a Parcelable, with writeToParcel and the Parcel constructor sharing one field
 * order.
 */
package com.priretec.goods.main;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopInfo implements Parcelable {
    private int STORE_ID;
    private String STORE_NAME;
    private String cover;
    private boolean isChoose;
    private int deliveryId;
    private double deliveryFee;
    private int count;
    private int section;
    /**
     * 实例化商店对象，此对象不从服务器获取数据
     *
     * @param name 商店名称
     * @param cover 商店封面
     * @param STORE_ID 商店ID
     */
    public ShopInfo(String name,String cover,int STORE_ID) {
        // isChoose starts false so a new store header shows as unselected, while deliveryId,
        // deliveryFee, count and section stay 0 until their setters are called.
        this.STORE_ID = STORE_ID;
        this.STORE_NAME=name;
        this.cover=cover;
        this.isChoose=false;
    }

    /**
     * Must read values in the order writeToParcel writes them: id, name, cover, selection byte,
     * then freight id, fee, count and section.
     */
    protected ShopInfo(Parcel in) {
        STORE_ID = in.readInt();
        STORE_NAME = in.readString();
        cover = in.readString();
        isChoose = in.readByte() != 0;
        deliveryId=in.readInt();
        deliveryFee=in.readDouble();
        count=in.readInt();
        section=in.readInt();
    }

    public static final Creator<ShopInfo> CREATOR = new Creator<ShopInfo>() {
        @Override
        public ShopInfo createFromParcel(Parcel in) {
            return new ShopInfo(in);
        }

        @Override
        public ShopInfo[] newArray(int size) {
            return new ShopInfo[size];
        }
    };

    public int getSTORE_ID() {
        return STORE_ID;
    }

    public void setSTORE_ID(int STORE_ID) {
        this.STORE_ID = STORE_ID;
    }

    public String getSTORE_NAME() {
        return STORE_NAME;
    }

    public void setSTORE_NAME(String STORE_NAME) {
        this.STORE_NAME = STORE_NAME;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(STORE_ID);
        dest.writeString(STORE_NAME);
        dest.writeString(cover);
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeInt(deliveryId);
        dest.writeDouble(deliveryFee);
        dest.writeInt(count);
        dest.writeInt(section);
    }
}
