/*
 * Holds one flash-sale product row, filled once from a JSON object in the constructor. Only the
 * timeout flag changes afterwards; it starts false and is set by the list adapter when the
 * countdown ends. Parsing stops at the first missing or wrongly typed required key. The exception
 * is printed and swallowed, so the object is still built, with the remaining fields left at 0, 0.0
 * or null.
 */
package com.priretec.goods.attach;

import org.json.JSONObject;

public class SeckillProductInfo {
    private int ID;                     //秒杀商品ID
    private int MIAOSHA_ID;             //秒杀ID
    private int PRODUCT_CLS_ID;         //商品ID
    private double PRICE;               //秒杀价
    private int ORDER_MAX_QTY;         //限购件数
    private int SHARE_COUPON;           //海外券
    private int QTY;                    //总数量
    /**
     * Read with QTY to work out the sold percentage shown on each row.
     */
    private int LOCKED_QTY;             //已锁定数量
    private double ORIGIN_PRODUCT_PRICE;//商品原价
    private String COVER;               //商品封面
    private String PRODUCT_NAME;        //商品名称

    public int getID() {
        return ID;
    }

    public int getMIAOSHA_ID() {
        return MIAOSHA_ID;
    }

    public int getPRODUCT_CLS_ID() {
        return PRODUCT_CLS_ID;
    }

    public double getPRICE() {
        return PRICE;
    }

    public int getORDER_MAX_QTY() {
        return ORDER_MAX_QTY;
    }

    public int getSHARE_COUPON() {
        return SHARE_COUPON;
    }

    public int getQTY() {
        return QTY;
    }

    public int getLOCKED_QTY() {
        return LOCKED_QTY;
    }

    public double getORIGIN_PRODUCT_PRICE() {
        return ORIGIN_PRODUCT_PRICE;
    }

    public String getCOVER() {
        return COVER;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    /**
     * Only mutable field; SeckillView's adapter sets it on every product once the countdown
     * reaches zero.
     */
    private boolean isTimeOut;              //是否超时

    public SeckillProductInfo(JSONObject jsonObject){
        try {
            this.ID = jsonObject.getInt("ID");
            this.MIAOSHA_ID =jsonObject.getInt("MIAOSHA_ID");
            this.PRODUCT_CLS_ID  =jsonObject.getInt("PRODUCT_CLS_ID");
            this.PRICE =jsonObject.getDouble("PRICE");
            // optInt gives 0 for a missing or non-numeric value without throwing, so this is the
            // one key that does not halt parsing.
            this.ORDER_MAX_QTY =jsonObject.optInt("ORDER_MAX_QTY");
            this.SHARE_COUPON =jsonObject.getInt("SHARE_COUPON");
            this.QTY =jsonObject.getInt("QTY");
            this.LOCKED_QTY =jsonObject.getInt("LOCKED_QTY");
            this.ORIGIN_PRODUCT_PRICE =jsonObject.getDouble("ORIGIN_PRODUCT_PRICE");
            this.COVER =jsonObject.getString("COVER");
            this.PRODUCT_NAME =jsonObject.getString("PRODUCT_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
