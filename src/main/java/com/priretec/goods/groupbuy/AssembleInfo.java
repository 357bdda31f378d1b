/*
 * Holds one group-buy entry read from a single JSON object, with read-only getters. Missing
 * numbers default to 0 and missing strings to empty. Start and end times are stored after
 * MallUtil.formatNetTime.
 */
package com.priretec.goods.groupbuy;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class AssembleInfo {

    private int id;

    private double price;   // 拼团价格

    private String startTime;   // 开始时间

    private String endTime;     // 结束时间

    private int lifeTime;   // 成团有效期

    private int assembleNumber;  // 参团人数

    private int totalAssembleQty;  // 累计成团数量

    private int clsId;

    /**
     * Read from the CHANNEL_BONUS key.
     */
    private double channelBounds;  // 渠道分成

    private int thresholdType;  // 门槛类型

    private int sortNo;  // 排序

    private int status;

    private String remark;

    private String productName;

    private String productCover;

    private double originPrice;

    /**
     * Keys are read exactly as written, including ASSEMBEL_NUMBER and PROD_CLS_ID, so each must
     * match the field name in the JSON. No field changes after construction.
     */
    public AssembleInfo(JSONObject json) {

        this.id = json.optInt("ID", 0);
        this.price = json.optDouble("PRICE", 0);
        // optString without a default yields an empty string for an absent key, so formatNetTime
        // receives "" rather than null.
        this.startTime = MallUtil.formatNetTime(json.optString("START_TIME"));
        this.endTime = MallUtil.formatNetTime(json.optString("END_TIME"));
        this.lifeTime = json.optInt("ASSEMBLE_LIFE_TIME", 0);
        this.assembleNumber = json.optInt("ASSEMBEL_NUMBER", 0);
        this.totalAssembleQty = json.optInt("TOTAL_ASSEMBLE_QTY", 0);
        // clsId comes from PROD_CLS_ID.
        this.clsId = json.optInt("PROD_CLS_ID", 0);
        this.channelBounds = json.optDouble("CHANNEL_BONUS", 0);
        this.thresholdType = json.optInt("THRESHOLD_TYPE", 0);
        this.sortNo = json.optInt("SORT_NO", 0);
        this.status = json.optInt("STATUS", 0);
        this.remark = json.optString("REMARK", "");
        this.productName = json.optString("PRODUCT_NAME", "");
        this.productCover = json.optString("PRODUCT_COVER", "");
        // originPrice comes from PRODUCT_ORIGIN_PRICE and sits beside price, the group-buy price.
        this.originPrice = json.optDouble("PRODUCT_ORIGIN_PRICE", 0);
    }

    public int getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    public int getAssembleNumber() {
        return assembleNumber;
    }

    public int getTotalAssembleQty() {
        return totalAssembleQty;
    }

    public int getClsId() {
        return clsId;
    }

    public double getChannelBounds() {
        return channelBounds;
    }

    public int getThresholdType() {
        return thresholdType;
    }

    public int getSortNo() {
        return sortNo;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCover() {
        return productCover;
    }

    public double getOriginPrice() {
        return originPrice;
    }
}
