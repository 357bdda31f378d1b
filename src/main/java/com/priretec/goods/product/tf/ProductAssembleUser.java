/*
 * Parses one open group-buy order from a JSONObject into fields that only have getters, so they
 * never change after construction. Missing or unparsable keys fall back to 0, 0.0 or an empty
 * string, and both dates pass through MallUtil.formatNetTime. ProductAssembelUserListView reads
 * id, the starter's name and portrait, assembleNum, paticipantQty and endTime to build each
 * countdown row.
 */
package com.priretec.goods.product.tf;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

/**
 * 拼团用户数据实体，由JSONObject类初始化
 */

public class ProductAssembleUser {
    /**
     * Row identity, matched against the id each list row stores; a missing ID becomes 0.
     */
    private int id;
    private String code;
    private int assembleId;
    private int clsId;
    private String startUserId;
    private int assembleNum;
    /**
     * Subtracted from assembleNum to give how many people are still missing.
     */
    private int paticipantQty;
    private String startTime;
    /**
     * Holds formatNetTime's output, which the list view passes to intervalBeginNow to start a
     * row's countdown.
     */
    private String endTime;
    private int status;
    private String startUserName;
    private String startUserPortrait;
    private double assemblePrice;

    public ProductAssembleUser(JSONObject object) {
        this.id = object.optInt("ID");
        this.code = object.optString("CODE", "");
        this.assembleId = object.optInt("ASSEMBLE_ID", 0);
        this.clsId = object.optInt("PROD_CLS_ID", 0);
        this.startUserId = object.optString("START_USER_ID", "");
        this.assembleNum = object.optInt("ASSEMBLE_NUMBER", 0);
        this.paticipantQty = object.optInt("PATICIPANT_QTY", 0);
        this.startTime = MallUtil.formatNetTime(object.optString("START_DATE", ""));
        this.endTime = MallUtil.formatNetTime(object.optString("END_DATE", ""));
        this.status = object.optInt("STATUS", 0);
        this.startUserName = object.optString("START_USER_NICK_NAME", "");
        this.startUserPortrait = object.optString("START_USER_PORTRAIT", "");
        // A missing or non-numeric price becomes 0.0.
        this.assemblePrice = object.optDouble("ASSEMBLE_PRICE", 0);
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getAssembleId() {
        return assembleId;
    }

    public int getClsId() {
        return clsId;
    }

    public String getStartUserId() {
        return startUserId;
    }

    public int getAssembleNum() {
        return assembleNum;
    }

    public int getPaticipantQty() {
        return paticipantQty;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public String getStartUserPortrait() {
        return startUserPortrait;
    }

    public double getAssemblePrice() {
        return assemblePrice;
    }
}
