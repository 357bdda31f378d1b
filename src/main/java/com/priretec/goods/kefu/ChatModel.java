/*
 * Carries nine string fields between screens as a Parcelable. writeToParcel writes them in a fixed
 * order, and the protected Parcel constructor reads them back in the same order. CREATOR is the
 * hook Android uses to rebuild the object from a Parcel. Adding a field means adding it at the
 * same spot in both methods; otherwise every later field is read into the wrong slot.
 */
package com.priretec.goods.kefu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The goods or order a customer-service chat is about. fromOrder "1" marks an order, "0" a
 * product. Passed to ChatActivity under "extra"; all fields are parcelled in declaration order.
 */
public class ChatModel implements Parcelable {
    private String title;
    private String orderId;
    private String orderTime;
    private String price;
    private String fromOrder;
    private String describe;
    private String imageUrl;
    private String itemUrl;
    private String status;

    /**
     * For building a model through setters; every field stays null until set, and Parcel's
     * writeString and readString carry nulls through.
     */
    public ChatModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFromOrder() {
        return fromOrder;
    }

    public void setFromOrder(String fromOrder) {
        this.fromOrder = fromOrder;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in ChatModel(Parcel); the two lists must match
        // one to one.
        dest.writeString(this.title);
        dest.writeString(this.orderId);
        dest.writeString(this.orderTime);
        dest.writeString(this.price);
        dest.writeString(this.fromOrder);
        dest.writeString(this.describe);
        dest.writeString(this.imageUrl);
        dest.writeString(this.itemUrl);
        dest.writeString(this.status);
    }

    /**
     * Called only through CREATOR; it reads the strings in the exact order writeToParcel wrote
     * them.
     */
    protected ChatModel(Parcel in) {
        this.title = in.readString();
        this.orderId = in.readString();
        this.orderTime = in.readString();
        this.price = in.readString();
        this.fromOrder = in.readString();
        this.describe = in.readString();
        this.imageUrl = in.readString();
        this.itemUrl = in.readString();
        this.status = in.readString();
    }

    /**
     * Android finds this through its required public static final name CREATOR when it unparcels
     * the "extra" model.
     */
    public static final Parcelable.Creator<ChatModel> CREATOR = new Parcelable.Creator<ChatModel>() {
        @Override
        public ChatModel createFromParcel(Parcel source) {
            return new ChatModel(source);
        }

        @Override
        public ChatModel[] newArray(int size) {
            // The array's elements start as null, to be filled by the caller.
            return new ChatModel[size];
        }
    };
}
