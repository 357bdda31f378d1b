/*
 * Holds one shipping record from a JSON object: ids, carrier name and number, a time reformatted
 * through MallUtil, a description and a phone number, each with an empty or zero fallback.
 * SaleFilterData builds it from the first express entry.
 */
package com.priretec.goods.main.tf;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class TFExpressInfo {

    public TFExpressInfo(JSONObject obj){
        id = obj.optInt("ID",0);
        returnId = obj.optInt("RETURN_ID",0);
        expressId = obj.optInt("EXPRESS_ID",0);
        expressNum = obj.optString("EXPRESS_NO","");
        expressName = obj.optString("EXPRESSNAME","");
        // The time comes from RETURN_TIME and the phone from MOBILE_NO, so these field names
        // differ from the JSON keys.
        expressTime = MallUtil.timeDate(obj.optString("RETURN_TIME",""),true);
        describe = obj.optString("RETURN_DESC","");
        phone = obj.optString("MOBILE_NO","");
    }

    private int id;
    private int returnId;
    private int expressId;
    private String expressNum;
    private String expressName;
    private String expressTime;
    private String describe;
    private String phone;

    public int getId() {
        return id;
    }

    public int getReturnId() {
        return returnId;
    }

    public int getExpressId() {
        return expressId;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public String getExpressName() {
        return expressName;
    }

    public String getExpressTime() {
        return expressTime;
    }

    public String getDescribe() {
        return describe;
    }

    public String getPhone() {
        return phone;
    }
}
