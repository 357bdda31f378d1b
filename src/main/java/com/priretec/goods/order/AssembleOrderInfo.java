/*
 * Holds one order parsed from a JSON object, such as an element of ORDER_LIST in the activity. The
 * constructor fills every field once using opt* reads, so a missing key yields 0 for ints, NaN for
 * doubles and an empty string for strings instead of throwing. ORDER_DETAILS becomes a list of
 * OrderDetailInfo, while ASSEMBLE_ACTIVITY_INFO and FUNDING_INFO become OrderAssemble and
 * FundingItem, or stay null when absent. The getters then return the stored values unchanged;
 * there are no setters.
 */
package com.priretec.goods.order;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.funding.FundingItem;
import com.priretec.goods.user.OrderDetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssembleOrderInfo {
    private int id;
    private String orderNo;
    private int status;
    private double totalPrice;
    private String cover;
    private String orderTime;
    private String orderId;
    private String storeId;
    private String storeName;
    private int qty;
    private double amount;
    private double disamount;
    private String invoiceTitle;
    private int type;
    private String receiver;
    private String telPhone;
    private String province;
    private String city;
    private String county;
    private String street;
    private String address;
    private double fee;
    private String remark;
    private int refundStatus;
    private int returnStatus;
    private ArrayList<OrderDetailInfo> detailInfos;
    /**
     * Numeric status code; the screen shows only displayStatusText.
     */
    private int displayStatus;
    private String displayStatusText;
    private int presaleStatus;
    private int saleType;
    private int saleTypeText;
    private int couponBonus;
    private int scoreBonus;
    /**
     * Null unless the JSON has an ASSEMBLE_ACTIVITY_INFO object; the activity uses this to choose
     * the group-buy layout.
     */
    private OrderAssemble orderAssemble;
    /**
     * Null unless the JSON has a FUNDING_INFO object; the activity uses this for the funding
     * layout and the extra product details.
     */
    private FundingItem fundingItem;

    /**
     * Reads every field from goodJson in a single pass; nothing is computed later.
     */
    public AssembleOrderInfo(JSONObject goodJson) {
        id = goodJson.optInt("ID");
        orderNo = goodJson.optString("ORDER_NO");
        status = goodJson.optInt("STATUS");
        // optDouble yields NaN, not 0, when the key is missing or not numeric, and the same holds
        // for AMOUNT, DIS_AMOUNT and FEE.
        totalPrice = goodJson.optDouble("ORDER_TOTAL_PRICE");
        cover = goodJson.optString("COVER");
        orderTime = goodJson.optString("ORDER_TIME");
        // The raw ORDER_TIME string is replaced by MallUtil.timeDate's output, so getOrderTime
        // returns the converted text, not the server value.
        orderTime = MallUtil.timeDate(orderTime,true);
        storeId = goodJson.optString("STORE_ID");
        storeName = goodJson.optString("STORE_NAME");
        qty = goodJson.optInt("QTY");
        amount = goodJson.optDouble("AMOUNT");
        disamount = goodJson.optDouble("DIS_AMOUNT");
        invoiceTitle = goodJson.optString("INVOICE_TITLE");
        type = goodJson.optInt("TYPE");
        receiver = goodJson.optString("RECEIVER");
        telPhone = goodJson.optString("TEL_PHONE");
        province = goodJson.optString("PROVINCE");
        city = goodJson.optString("CITY");
        county = goodJson.optString("COUNTY");
        street = goodJson.optString("STREET");
        address = goodJson.optString("ADDRESS");
        fee = goodJson.optDouble("FEE");
        remark = goodJson.optString("REMARK");
        refundStatus = goodJson.optInt("REFUND_STATUS");
        returnStatus = goodJson.optInt("RETURN_STATUS");
        // ORDER_DETAILS must be present, because the loop calls length() on it directly.
        JSONArray detailListArray = goodJson.optJSONArray("ORDER_DETAILS");
        detailInfos = new ArrayList<>();
        // Details are kept in array order; the activity reads index 0 as the order's product.
        for (int i = 0; i < detailListArray.length(); i ++) {
            JSONObject detail = detailListArray.optJSONObject(i);
            OrderDetailInfo info = new OrderDetailInfo(detail);
            detailInfos.add(info);
        }
        displayStatus = goodJson.optInt("DISPLAY_STATUS");
        displayStatusText = goodJson.optString("DISPLAY_STATUS_TEXT");
        presaleStatus = goodJson.optInt("ORDER_PRESALE_STATUS");
        saleType = goodJson.optInt("SALE_TYPE");
        saleTypeText = goodJson.optInt("SALE_TYPE_TEXT");
        couponBonus = goodJson.optInt("COUPON_BONUS");
        scoreBonus = goodJson.optInt("SCORE_BONUS");
        JSONObject orderAssembleJson = goodJson.optJSONObject("ASSEMBLE_ACTIVITY_INFO");
        // Nested objects are optional, and a missing one leaves the field null, which is what the
        // activity's null checks test.
        if (orderAssembleJson != null) {
            orderAssemble = new OrderAssemble(orderAssembleJson);
        }
        JSONObject fundingItemJson = goodJson.optJSONObject("FUNDING_INFO");
        if (fundingItemJson != null) {
            fundingItem = new FundingItem(fundingItemJson);
        }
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

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getQty() {
        return qty;
    }

    public double getAmount() {
        return amount;
    }

    public double getDisamount() {
        return disamount;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public int getType() {
        return type;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getTelPhone() {
        return telPhone;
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

    public String getStreet() {
        return street;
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

    public int getRefundStatus() {
        return refundStatus;
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Returns the list held by this object itself, so changes made by a caller are also seen here.
     */
    public ArrayList<OrderDetailInfo> getDetailInfos() {
        return detailInfos;
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    public String getDisplayStatusText() {
        return displayStatusText;
    }

    public int getPresaleStatus() {
        return presaleStatus;
    }

    public int getSaleType() {
        return saleType;
    }

    public int getSaleTypeText() {
        return saleTypeText;
    }

    public int getCouponBonus() {
        return couponBonus;
    }

    public int getScoreBonus() {
        return scoreBonus;
    }

    public OrderAssemble getOrderAssemble() {
        return orderAssemble;
    }

    public FundingItem getFundingItem() {
        return fundingItem;
    }
}
