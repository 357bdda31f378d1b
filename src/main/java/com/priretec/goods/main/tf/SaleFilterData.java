/*
 * Turns one after-sale record from a JSON response into a holder read through getters. The
 * constructor does all the work. Plain keys are copied with empty or zero fallbacks, and the order
 * time is reformatted through MallUtil. The application pictures are rebuilt into a new array of
 * id/image objects, the status text is picked by the refund flag, and the first express entry, if
 * there is one, becomes a TFExpressInfo.
 */
package com.priretec.goods.main.tf;

import android.text.TextUtils;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleFilterData {

    private String code;

    /**
     * Missing keys never throw, since every read uses an opt call with a fallback; a null obj
     * would throw at the first read.
     */
    public SaleFilterData(JSONObject obj){
        code = obj.optString("CODE","");
        prodId = obj.optInt("PROD_ID",0);
        storeName = obj.optString("STORE_NAME","");
        orderTime = MallUtil.timeDate(obj.optString("ORDER_TIME",""),true);
        cover = obj.optString("COVER","");
        orderNo = obj.optString("ORDER_NO","");
        productName = obj.optString("PRODUCT_NAME","");
        colorName = obj.optString("COLOR_NAME","");
        specName = obj.optString("SPEC_NAME","");
        amount = obj.optDouble("AMOUNT",0);
        qty = obj.optInt("QTY",0);
        status = obj.optInt("STATUS",0);
        isRefund = obj.optInt("IS_REFUND",0);
        id = obj.optInt("ID",0);

        orderId = obj.optInt("ORDER_ID",0);
        orderDetailId = obj.optInt("ORDER_DETAIL_ID",0);
        reason = obj.optString("REASON","");
        remark = obj.optString("REMARK","");

        JSONArray array = obj.optJSONArray("APPLICATION_PICS");
        // picArray is created even when APPLICATION_PICS is absent, so getPicArray returns an
        // empty array rather than null.
        picArray = new JSONArray();
        if (array != null){
            try{
                for (int i = 0 ; i < array.length() ;i++){
                    // A non-object entry makes optJSONObject return null, and the next call then
                    // throws; the catch below ends the loop there and keeps the pictures already
                    // added.
                    JSONObject pic = array.optJSONObject(i);
                    JSONObject images = new JSONObject();
                    images.put("id",pic.optInt("ID",0));
                    String store_image = pic.optString("FILE_PATH","http");
                    // optString applies its fallback only when the key is missing, so a FILE_PATH
                    // that is present but empty is caught here and also becomes "http".
                    if (TextUtils.isEmpty(store_image)){
                        store_image = "http";
                    }
                    images.put("image",store_image);
                    picArray.put(images);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // An IS_REFUND of 0 reads the return status text; any other value, including a negative
        // one, reads the refund status text.
        if (isRefund == 0){
            statusText = obj.optString("RETURN_STATUS_TEXT","");
        }else {
            statusText = obj.optString("REFUND_STATUS_TEXT","");
        }

        JSONArray expressList = obj.optJSONArray("EXPRESS_INFO_LIST");
        // Only the first express entry is kept; without a usable one expressInfo stays null, so
        // callers must check getExpressInfo.
        if (expressList != null && expressList.length() > 0){
            JSONObject details = expressList.optJSONObject(0);
            if (details != null){
                expressInfo = new TFExpressInfo(details);
            }
        }
    }

    /**
     * These fields are declared after the constructor but have no initializers, so the values the
     * constructor sets are kept.
     */
    private int prodId;
    private String storeName;
    private String orderTime;
    private String cover;
    private String orderNo;
    private String productName;
    private String specName;
    private String colorName;
    private double amount;
    private int qty;
    private int status;
    private int isRefund;
    private int id;

    private int orderId;
    private int orderDetailId;
    private String reason;
    private String remark;
    private JSONArray picArray;



    private String statusText;
    private TFExpressInfo expressInfo;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getProdId() {
        return prodId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getCover() {
        return cover;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public String getColorName() {
        return colorName;
    }

    public String getSpecName() {
        return specName;
    }

    public String getStatusText() {
        return statusText;
    }

    public double getAmount() {
        return amount;
    }

    public int getQty() {
        return qty;
    }

    public int getStatus() {
        return status;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public JSONArray getPicArray() {
        return picArray;
    }

    public TFExpressInfo getExpressInfo() {
        return expressInfo;
    }
}
