/*
 * Read-only record built from one JSON object: the constructor copies eleven keyed values into
 * fields and the getters only return them, so nothing changes after construction. Missing int keys
 * read as 0 and missing string keys as an empty string, and both date fields pass through
 * MallUtil.timeDate before being stored.
 */
package com.priretec.goods.order;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class OrderAssemble {

    private int id;
    private String code;
    private int assembleId;
    private int clsId;
    private String startUserId;
    private int assembleNum;
    private int paticipantQty;
    private String startTime;
    private String endTime;
    private int status;
    private double assemblePrice;

    public OrderAssemble(JSONObject json) {

        id = json.optInt("ID");
        code = json.optString("CODE");
        assembleId = json.optInt("ASSEMBLE_ID");
        clsId = json.optInt("PROD_CLS_ID");
        startUserId = json.optString("START_USER_ID");
        assembleNum = json.optInt("ASSEMBLE_NUMBER");
        paticipantQty = json.optInt("PATICIPANT_QTY");
        // The same true flag is passed to MallUtil.timeDate for START_DATE and END_DATE, so both
        // times are converted the same way.
        startTime = MallUtil.timeDate(json.optString("START_DATE"), true);
        endTime = MallUtil.timeDate(json.optString("END_DATE"), true);
        status = json.optInt("STATUS");
        // optDouble yields NaN, not 0, when ASSEMBLE_PRICE is absent or not a number, and NaN
        // compares unequal to every value, itself included.
        assemblePrice = json.optDouble("ASSEMBLE_PRICE");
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

    public double getAssemblePrice() {
        return assemblePrice;
    }
}
