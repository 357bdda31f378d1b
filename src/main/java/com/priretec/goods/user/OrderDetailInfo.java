/*
 * Holds one product line of an order, built either from a server JSON object or from a Parcel so
 * it can pass between Android components. The JSON constructor reads each key with an opt call and
 * a fallback value, and takes review data only from the first element of the COMMENT array. The
 * Parcel constructor must read values in exactly the order writeToParcel writes them. CREATOR lets
 * OrderInfo rebuild its list of these items with createTypedArrayList.
 */
package com.priretec.goods.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品订单 产品信息
 */

public class OrderDetailInfo implements Parcelable {
    private int id;
    private int clsId;
    private int prodClsId;
    private String name;
    private int colorId;
    private String colorName;
    private double price;
    private double settleAmount;   //需支付
    private int qty;
    private int state;
    private String cover;
    private String specName;
    private int specId;
    private double unitPrice;
    private double orginPrice;   //原始价格，prod_cls_price
    private List<Object> mComment;
    /**
     * Stays null when the JSON has no COMMENT entry; OrderListAdapter shows a product's review
     * button only while this is null.
     */
    private String commentValue;
    private int commentStar;
    private String commentTime;
    public OrderDetailInfo() {

    }
    /**
     * Missing keys fall back to 0 or the empty string, so an item without QTY reports a quantity
     * of 0 instead of failing. Any exception is caught and ends parsing, and the fields already
     * set are kept.
     */
    public OrderDetailInfo(JSONObject item) {
        try {
            id = item.optInt("ID", 0);
            // clsId is filled from PROD_ID, while prodClsId below comes from PROD_CLS_ID.
            clsId = item.optInt("PROD_ID", 0);
           prodClsId = item.optInt("PROD_CLS_ID", 0);
            name = item.optString("NAME", "");
            colorId = item.optInt("COLOR_ID", 0);
            colorName = item.optString("COLOR_NAME", "");
            price = item.optDouble("PRICE", 0);
            qty = item.optInt("QTY", 0);
            cover = item.optString("COVER", "");
            specName = item.optString("SPEC_NAME", "");
            specId = item.optInt("SPEC_ID", 0);
            state = item.optInt("STATE", 0);
            settleAmount=item.optDouble("SETTLE_AMOUNT",0);
            unitPrice=item.optDouble("UNIT_PRICE",0);
            orginPrice = item.optDouble("PROD_CLS_PRICE",0);

            JSONArray _arrayChat = item.optJSONArray("COMMENT");
            JSONObject itemChat = null;
            if (_arrayChat != null) {
                if (_arrayChat.length() > 0) {
                    // Only index 0 is read; any further entries in COMMENT are ignored.
                    itemChat = _arrayChat.getJSONObject(0);
                    // optString without a default returns an empty string when CONTENT is absent,
                    // so a comment entry with no text still makes commentValue non-null.
                    commentValue = itemChat.optString("CONTENT");
                    commentStar = itemChat.optInt("STATISFICATION_INDEX", 0);
                    // The raw COMMENT_TIME string is reformatted through MallUtil.timeDate with
                    // the flag true, the same call OrderInfo uses for its order time.
                    commentTime = MallUtil.timeDate(itemChat.optString("COMMENT_TIME"), true);
                    mComment.add(itemChat);
                }

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Reads in the same sequence writeToParcel writes. Reordering, adding or removing a read here
     * without the matching write loads the wrong values into every later field.
     */
    protected OrderDetailInfo(Parcel in) {
        id = in.readInt();
        clsId = in.readInt();
        prodClsId =in.readInt();
        name = in.readString();
        colorId = in.readInt();
        colorName = in.readString();
        price = in.readDouble();
        settleAmount=in.readDouble();
        qty = in.readInt();
        cover = in.readString();
        specName = in.readString();
        specId = in.readInt();
        state = in.readInt();
        unitPrice=in.readDouble();
        commentValue = in.readString();
        commentStar = in.readInt();
        commentTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(clsId);
        dest.writeInt(prodClsId);
        dest.writeString(name);
        dest.writeInt(colorId);
        dest.writeString(colorName);
        dest.writeDouble(price);
        dest.writeDouble(settleAmount);
        dest.writeInt(qty);
        dest.writeString(cover);
        dest.writeString(specName);
        dest.writeInt(specId);
        dest.writeInt(state);
        dest.writeDouble(unitPrice);
        dest.writeString(commentValue);
        dest.writeInt(commentStar);
        dest.writeString(commentTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by the Parcelable contract; OrderInfo passes it to createTypedArrayList to rebuild
     * its detail list.
     */
    public static final Creator<OrderDetailInfo> CREATOR = new Creator<OrderDetailInfo>() {
        @Override
        public OrderDetailInfo createFromParcel(Parcel in) {
            return new OrderDetailInfo(in);
        }

        @Override
        public OrderDetailInfo[] newArray(int size) {
            return new OrderDetailInfo[size];
        }
    };

    public String getCommentValue() {
        return commentValue;
    }

    public int getCommentStar() {
        return commentStar;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getProdClsId() {
        return prodClsId;
    }

    public double getSettleAmount() {
        return settleAmount;
    }

    public int getState() {
        return state;
    }
    public int getId() {
        return id;
    }

    public int getClsId() {
        return clsId;
    }

    public String getName() {
        return name;
    }

    public int getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    public double getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public String getCover() {
        return cover;
    }

    public String getSpecName() {
        return specName;
    }

    public int getSpecId() {
        return specId;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getOrginPrice() {
        return orginPrice;
    }
}
