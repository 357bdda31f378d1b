/*
 * Holds one participant of a group, built from a single DETAIL_LIST entry. Every field is read
 * once in the constructor and the class has no setters. A missing key leaves 0 for number fields
 * and "" for string fields.
 */
package com.priretec.goods.groupbuy;

import org.json.JSONObject;

public class UserAssemble {
    private int id;
    private int assembleId; // 开团id
    private int assembleActivityId; // 拼团活动ID
    private String assembleActivityCode;
    private String userId; // 用户id
    private String orderId; // 订单id
    private int orderDetailId;  // 订单详情id
    private int clsId; // 产品分类id
    private int status;
    private String userPortrait;
    private String nickName;

    public UserAssemble(JSONObject json) {
        id = json.optInt("ID",0);
        assembleId = json.optInt("ASSEMBLE_ID",0);
        assembleActivityId = json.optInt("ASSEMBLE_ACTIVITY_ID",0);
        assembleActivityCode = json.optString("ASSEMBLE_ACTIVITY_CODE","");
        // Without a fallback, optString still returns "" for a missing key, like the other string
        // fields.
        userId = json.optString("USER_ID");
        orderId = json.optString("ORDER_ID","");
        // optInt without a fallback returns 0 for a missing or non-numeric value.
        orderDetailId = json.optInt("ORDER_DETAIL_ID");
        clsId = json.optInt("PROD_CLS_ID",0);
        status = json.optInt("STATUS",0);
        userPortrait = json.optString("USER_PORTRAIT","");
        nickName = json.optString("USER_NICK_NAME","");
    }

    public int getId() {
        return id;
    }

    public int getAssembleId() {
        return assembleId;
    }

    public int getAssembleActivityId() {
        return assembleActivityId;
    }

    public String getAssembleActivityCode() {
        return assembleActivityCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public int getClsId() {
        return clsId;
    }

    public int getStatus() {
        return status;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public String getNickName() {
        return nickName;
    }
}
