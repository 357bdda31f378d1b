/*
 * Holds one commission record read from a server JSON object. The constructor reads every key
 * once, giving a default when a key is missing, and the getters only return what it stored, so
 * nothing changes after construction. The two time fields keep the result of MallUtil.timeDate on
 * the raw strings rather than the raw values.
 */
package com.priretec.goods.income;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class CommissionBean {
    private String     RECORD_TYPE_TEXT  ;
    private int        REWARD_TYPE       ;
    private String     NICK_NAME         ;
    private String     PRODUCT_COVER     ;
    private String     FROM_USER_ID      ;
    private int        QTY               ;
    private int        RECORD_TYPE       ;
    private String     CO_USER_NICK_NAME ;
    private String     REWARD_TYPE_TEXT  ;
    private String     ORDER_NO          ;
    private String     PORTRAIT          ;
    private String     CO_USER_PORTRAIT  ;
    private String     PRODUCT_NAME      ;
    private int        STATUS            ;
    private String     STATUS_TEXT       ;
    /**
     * Amounts are kept as doubles exactly as parsed, with no rounding here.
     */
    private double     REWARD_AMOUNT     ;
    private double     PURCHASE_AMOUNT   ;
    private double     CO_USER_REWARD_AMOUNT;
    private double     PRICE              ;
    /**
     * Formatted values from MallUtil.timeDate, not the raw server strings.
     */
    private        String     settleTime;
    private        String  orderTime;


    /**
     * The json argument must not be null, because every field is read from it straight away. Each
     * read goes through org.json opt methods, so a missing key never throws. Strings become "",
     * and ints and doubles become 0, including a value that cannot be turned into a number.
     */
    public CommissionBean(JSONObject json) {
        RECORD_TYPE_TEXT = json.optString("RECORD_TYPE_TEXT","");
        REWARD_TYPE = json.optInt("REWARD_TYPE",0);
        // The single-argument optString also returns "" for a missing key, so these three fields
        // behave like the ones that pass "" explicitly.
        NICK_NAME = json.optString("NICK_NAME");
        PRODUCT_COVER = json.optString("PRODUCT_COVER");

        FROM_USER_ID = json.optString("FROM_USER_ID");

        // With no fallback given, a missing QTY becomes 0.
        QTY = json.optInt("QTY");

        RECORD_TYPE = json.optInt("RECORD_TYPE",0);
        CO_USER_NICK_NAME = json.optString("CO_USER_NICK_NAME","");
        REWARD_TYPE_TEXT = json.optString("REWARD_TYPE_TEXT","");

        ORDER_NO = json.optString("ORDER_NO","");

        PORTRAIT = json.optString("PORTRAIT","");
        CO_USER_PORTRAIT  = json.optString("CO_USER_PORTRAIT","");

        PRODUCT_NAME = json.optString("PRODUCT_NAME","");

        STATUS = json.optInt("STATUS",0);
        STATUS_TEXT = json.optString("STATUS_TEXT","");

        REWARD_AMOUNT = json.optDouble("REWARD_AMOUNT",0);

        PURCHASE_AMOUNT = json.optDouble("PURCHASE_AMOUNT",0);
        CO_USER_REWARD_AMOUNT = json.optDouble("CO_USER_REWARD_AMOUNT",0);
        PRICE = json.optDouble("PRICE",0);

        // A missing time is passed to timeDate as "", so the result for an absent time depends on
        // that helper.
        settleTime = MallUtil.timeDate(json.optString("SETTLE_TIME",""),true);
        orderTime = MallUtil.timeDate(json.optString("ORDER_TIME",""),true);

    }

    public String getRECORD_TYPE_TEXT() {
        return RECORD_TYPE_TEXT;
    }

    public int getREWARD_TYPE() {
        return REWARD_TYPE;
    }

    public String getNICK_NAME() {
        return NICK_NAME;
    }

    public String getPRODUCT_COVER() {
        return PRODUCT_COVER;
    }

    public String getFROM_USER_ID() {
        return FROM_USER_ID;
    }

    public int getQTY() {
        return QTY;
    }

    public String getSettleTime() {
        return settleTime;
    }

    public int getRECORD_TYPE() {
        return RECORD_TYPE;
    }

    public String getCO_USER_NICK_NAME() {
        return CO_USER_NICK_NAME;
    }

    public String getREWARD_TYPE_TEXT() {
        return REWARD_TYPE_TEXT;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getORDER_NO() {
        return ORDER_NO;
    }

    public String getPORTRAIT() {
        return PORTRAIT;
    }

    public String getCO_USER_PORTRAIT() {
        return CO_USER_PORTRAIT;
    }

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public String getSTATUS_TEXT() {
        return STATUS_TEXT;
    }

    public double getREWARD_AMOUNT() {
        return REWARD_AMOUNT;
    }

    public double getPURCHASE_AMOUNT() {
        return PURCHASE_AMOUNT;
    }

    public double getCO_USER_REWARD_AMOUNT() {
        return CO_USER_REWARD_AMOUNT;
    }

    public double getPRICE() {
        return PRICE;
    }
}
