/*
 * Holds one funding campaign parsed from a JSON object, such as one element of the funding list's
 * DATA array. Each field is read with an opt getter, so a missing key leaves a default instead of
 * throwing an exception, and the start and end times are reformatted with MallUtil.formatNetTime.
 * statusStr is the only mutable field: the constructor leaves it null, and it is set only through
 * its setter.
 */
package com.priretec.goods.funding;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class FundingItem {

    private int id;                 //集赞ID
    private String code;            //编码
    private String name;            //标题
    private double price;           //价格
    private int fundingNum;          //目标仙仙数
    private int totalQty;           //已经集赞仙仙数
    private String startTime;       //开始时间
    private String endTime;         //结束时间
    private int clsId;              //商品ID
    private int status;             //状态 2-集赞成功
    private String remark;          //商品介绍
    private String productCover;    //图片路径
    private String productName;     //商品名称
    private double originPrice;     //原价
    private int liked;              //是否收藏

    private String statusStr;       //状态文字

    /**
     * Defaults for missing keys: optInt without an explicit default gives 0, optString gives an
     * empty string, and optDouble without a default gives NaN, which applies to originPrice. The
     * time strings are read first and then passed through MallUtil.formatNetTime.
     */
    public FundingItem(JSONObject object) {
        id = object.optInt("ID", 0);
        code = object.optString("CODE", "");
        name = object.optString("NAME", "");
        price = object.optDouble("PRICE", 0.0);
        fundingNum = object.optInt("FUNDING_NUMBER");
        totalQty = object.optInt("TOTAL_FUNDING_QTY");
        startTime = object.optString("START_TIME");
        startTime = MallUtil.formatNetTime(startTime);
        endTime = object.optString("END_TIME");
        endTime = MallUtil.formatNetTime(endTime);
        clsId = object.optInt("PROD_CLS_ID", 0);
        status = object.optInt("STATUS");
        remark = object.optString("REMARK");
        productCover = object.optString("PRODUCT_COVER", "");
        productName = object.optString("PRODUCT_NAME", "");
        originPrice = object.optDouble("PRODUCT_ORIGIN_PRICE");
        liked = object.optInt("LIKED", 0);
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getFundingNum() {
        return fundingNum;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getClsId() {
        return clsId;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getProductCover() {
        return productCover;
    }

    public String getProductName() {
        return productName;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public int getLiked() {
        return liked;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}
