/*
 * Reads one record out of a JSON object into fields that only the constructor sets and the getters
 * expose. Missing numeric keys give 0 and missing text keys give an empty string. The three time
 * values are passed through MallUtil.timeDate(..., true) first, and only its result is stored.
 */
package com.priretec.goods.income;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class FetchRecordItem {
    private double AMOUNT;
    private String BANK_NAME;
    private int CARD_ID;
    private String CARD_NAME;
    private String CARD_NO;
    private int CARD_TYPE;
    private String CODE;
    private int STATUS;
    private String STATUS_TEXT;
    private String applyTime;
    private String transferTime;
    private String verifyTime;

    /**
     * Each key is read with an opt call, so an absent key never throws. It falls back to 0, or to
     * "" for strings, because optString with no default also returns "".
     */
    public FetchRecordItem(JSONObject jo){
        AMOUNT = jo.optDouble("AMOUNT",0);
        BANK_NAME = jo.optString("BANK_NAME","");
        CARD_ID = jo.optInt("CARD_ID",0);
        CARD_NAME = jo.optString("CARD_NAME","");
        CARD_NO = jo.optString("CARD_NO");
        CARD_TYPE = jo.optInt("CARD_TYPE");
        CODE = jo.optString("CODE");
        STATUS = jo.optInt("STATUS");
        STATUS_TEXT = jo.optString("STATUS_TEXT");

        // The raw APPLY_TIME, TRANSFER_TIME and VERIFY_TIME strings are "" when absent and are not
        // stored as is. Only the value returned by MallUtil.timeDate with true is kept. The locals
        // share the field names, so the fields need the this. prefix.
        String applyTime = jo.optString("APPLY_TIME","");
        this.applyTime = MallUtil.timeDate(applyTime,true);
        String transferTime = jo.optString("TRANSFER_TIME","");
        this.transferTime = MallUtil.timeDate(transferTime,true);
        String verifyTime = jo.optString("VERIFY_TIME","");
        this.verifyTime = MallUtil.timeDate(verifyTime,true);
    }

    public double getAMOUNT() {
        return AMOUNT;
    }

    public String getBANK_NAME() {
        return BANK_NAME;
    }

    public int getCARD_ID() {
        return CARD_ID;
    }

    public String getCARD_NAME() {
        return CARD_NAME;
    }

    public String getCARD_NO() {
        return CARD_NO;
    }

    public int getCARD_TYPE() {
        return CARD_TYPE;
    }

    public String getCODE() {
        return CODE;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public String getSTATUS_TEXT() {
        return STATUS_TEXT;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public String getVerifyTime() {
        return verifyTime;
    }
}
