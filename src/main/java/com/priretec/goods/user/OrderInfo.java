/*
 * Models one shop order or refund record from a server JSON object that may carry either order
 * keys or refund keys. The constructor maps flat fields with fallbacks. It turns ORDER_DETAILS, or
 * REFUND_DETAILS when that is absent, into OrderDetailInfo items. It builds the presale, group-buy
 * and funding sub-objects only when their keys are present. The Parcel constructor and
 * writeToParcel exchange fields in one fixed order, with the detail list as a typed list and the
 * presale data as a nested Parcelable. OrderListAdapter reads the result through the getters to
 * render list rows.
 */
package com.priretec.goods.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.funding.FundingItem;
import com.priretec.goods.groupbuy.UserAssemble;
import com.priretec.goods.main.tf.OrderPresaleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品订单信息
 */

public class OrderInfo implements Parcelable {
    private int DELIVERY_TYPE;
    private int id;
    private String orderNo;
    private int status;
    /**
     * Order total. The list row shows it as is, or, for presale orders past status 2, minus the
     * presale bonus.
     */
    private double totalPrice;
    private String cover;
    private String storeId;
    private String storeName;
    private String orderTime;
    private int qty;
    private double amount;  //支付
    private String invoiceTitle;
    private String source;
    private String receiver;
    private String phone;
    private String province;
    private String city;
    private String county;
    private String address;
    /**
     * Holds FEE, or REFUND_AMOUNT when FEE is absent.
     */
    private double fee;
    private String remark;
    private int displayStatus;
    private String displayText;
    /**
     * Filled from STATUS, the same key as status, with -1 when the key is absent.
     */
    private int isRefund;
    private int orderPresaleStatus;
    private  int saleType;
    /**
     * Not read from JSON or the Parcel; it gets a value only through setStatusStr.
     */
    private String statusStr;
    private OrderPresaleInfo presaleInfo;
    private int judgeStatus; //评价状态
    private UserAssemble userAssemble;
    private FundingItem fundingItem;

    /**
     * Created before any detail is parsed, so it is empty rather than null when neither detail
     * array exists.
     */
    private ArrayList<OrderDetailInfo> detialList;

    /**
     * ID is read with getInt, so a missing or non-numeric ID throws. The catch then prints the
     * stack trace and leaves every later field at its Java default, including detialList as null.
     * All other keys use opt calls with fallbacks.
     */
    public OrderInfo(JSONObject item) {
        try {
            id = item.getInt("ID");
            orderNo = item.optString("ORDER_NO");
            status = item.optInt("STATUS");
            totalPrice = item.optDouble("ORDER_TOTAL_PRICE", 0);
            cover = item.optString("COVER");
            storeId = item.optString("STORE_ID","");
            storeName = item.optString("STORE_NAME","");
            orderTime = item.optString("ORDER_TIME","");
            qty = item.optInt("QTY");
            DELIVERY_TYPE=item.optInt("DELIVERY_TYPE",0);
            amount = item.optDouble("AMOUNT", 0);
            invoiceTitle = item.optString("INVOICE_TITLE", "");
            source = item.optString("SOURCE", "");
            receiver = item.optString("RECEIVER", "");
            phone = item.optString("TEL_PHONE", "");
            province = item.optString("PROVINCE", "");
            city = item.optString("CITY", "");
            county = item.optString("COUNTY", "");
            address = item.optString("ADDRESS", "");
            // FEE 缺失时取 REFUND_AMOUNT
            fee = item.optDouble("FEE",-1);
            // -1 serves as the absent marker. With FEE missing, fee becomes -1 and then takes
            // REFUND_AMOUNT, for example 12.5; with both keys missing it ends as 0. A FEE that
            // really equals -1 also takes the refund branch.
            if (fee == -1) {
                fee = item.optDouble("REFUND_AMOUNT", 0);
            }
            isRefund = item.optInt("STATUS",-1);
            remark = item.optString("REMARK", "");
            displayStatus = item.optInt("DISPLAY_STATUS");
            saleType=item.optInt("SALE_TYPE");
            displayText = item.optString("DISPLAY_STATUS_TEXT", "");
            // Text fallback chain is DISPLAY_STATUS_TEXT, then STATUS_TEXT, then
            // RETURN_STATUS_TEXT. At each step an empty string counts as missing, so a JSON value
            // of "" moves on to the next key.
            if (displayText.length() == 0) {
                displayText = item.optString("STATUS_TEXT", "");
            }
            orderPresaleStatus = item.optInt("ORDER_PRESALE_STATUS");
            if (displayText.length() == 0) {
                displayText = item.optString("RETURN_STATUS_TEXT", "");
            }

            // Only non-empty times go through MallUtil.timeDate; an empty ORDER_TIME stays empty.
            if (orderTime.length() > 0) {
                orderTime = MallUtil.timeDate(orderTime, true);
            }

            judgeStatus = item.optInt("JUDGE_STATUS");
            detialList = new ArrayList<>();
            // optJSONArray returns null for an absent or non-array value. REFUND_DETAILS is
            // consulted only in that case, so a record carrying both arrays uses the order
            // details.
            JSONArray _array = item.optJSONArray("ORDER_DETAILS");
            if(_array == null) {
                _array = item.optJSONArray("REFUND_DETAILS");
            }

            if (_array != null) {
                for (int i = 0; i < _array.length(); i++) {
                    // getJSONObject throws on a non-object entry. The outer catch then ends the
                    // constructor, which skips the presale, group-buy and funding blocks.
                    JSONObject itemDetail = _array.getJSONObject(i);
                    detialList.add(new OrderDetailInfo(itemDetail));
                }
            }

            // Presence is checked with has() rather than by null. If PRESALE_INFO exists but is
            // not an object, OrderPresaleInfo receives null.
            if (item.has("PRESALE_INFO")) {//预售信息
                JSONObject  _jsonPresale = item.optJSONObject("PRESALE_INFO");
                presaleInfo = new OrderPresaleInfo(_jsonPresale);
            }

            JSONObject assembleItem = item.optJSONObject("ASSEMBLE_ACTIVITY_INFO");
            if(assembleItem!=null) {
                userAssemble = new UserAssemble(assembleItem);
            }

            JSONObject fundingJson = item.optJSONObject("FUNDING_INFO");
            if(fundingJson != null) {
                fundingItem = new FundingItem(fundingJson);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads in writeToParcel order. DELIVERY_TYPE, statusStr, userAssemble and fundingItem are not
     * in the parcel, so a rebuilt copy holds their defaults.
     */
    protected OrderInfo(Parcel in) {
        id = in.readInt();
        orderNo = in.readString();
        status = in.readInt();
        totalPrice = in.readDouble();
        cover = in.readString();
        storeId = in.readString();
        storeName = in.readString();
        orderTime = in.readString();
        qty = in.readInt();
        amount = in.readDouble();
        invoiceTitle = in.readString();
        source = in.readString();
        receiver = in.readString();
        phone = in.readString();
        province = in.readString();
        city = in.readString();
        county = in.readString();
        address = in.readString();
        fee = in.readDouble();
        remark = in.readString();
        displayStatus = in.readInt();
        displayText = in.readString();
        isRefund = in.readInt();
        orderPresaleStatus = in.readInt();
        saleType=in.readInt();
        judgeStatus = in.readInt();
        // Pairs with writeTypedList and uses OrderDetailInfo.CREATOR to rebuild each element.
        detialList = in.createTypedArrayList(OrderDetailInfo.CREATOR);
        // The class loader of OrderPresaleInfo lets the Parcel resolve the nested class. A null
        // presaleInfo written by writeParcelable reads back as null.
        presaleInfo=in.readParcelable(OrderPresaleInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(orderNo);
        dest.writeInt(status);
        dest.writeDouble(totalPrice);
        dest.writeString(cover);
        dest.writeString(storeId);
        dest.writeString(storeName);
        dest.writeString(orderTime);
        dest.writeInt(qty);
        dest.writeDouble(amount);
        dest.writeString(invoiceTitle);
        dest.writeString(source);
        dest.writeString(receiver);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(address);
        dest.writeDouble(fee);
        dest.writeString(remark);
        dest.writeInt(displayStatus);
        dest.writeString(displayText);
        dest.writeInt(isRefund);
        dest.writeInt(orderPresaleStatus);
        dest.writeInt(saleType);
        dest.writeInt(judgeStatus);
        dest.writeTypedList(detialList);
        dest.writeParcelable(presaleInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    public int getJudgeStatus() {
        return judgeStatus;
    }

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getCover() {
        return cover;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public int getQty() {
        return qty;
    }

    public double getAmount() {
        return amount;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public String getSource() {
        return source;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public double getFee() {
        return fee;
    }

    public String getRemark() {
        return remark;
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    public String getDisplayText() {
        return displayText;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public int getOrderPresaleStatus() { return orderPresaleStatus; }

    public int getSaleType(){return saleType;}

    public ArrayList<OrderDetailInfo> getDetialList() {
        return detialList;
    }

    public OrderPresaleInfo getPresaleInfo() {
        return presaleInfo;
    }

    public String getStatusStr() {
        return statusStr;
    }

    /**
     * The only place statusStr receives a value.
     */
    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public UserAssemble getUserAssemble() {
        return userAssemble;
    }

    public FundingItem getFundingItem() {
        return fundingItem;
    }

    public  int getDELIVERY_TYPE(){return DELIVERY_TYPE;}
}
