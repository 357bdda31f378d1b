/*
 * Holds one income record parsed from a JSON row in either of two shapes, which use different keys
 * for the same fields. Each key is copied only when present, so a field whose key is absent keeps
 * its Java default: a null string or a 0.0 amount.
 */
package com.priretec.goods.income;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class RecordItem {
    private String incomeTime;//收益时间
    private String portrait; //订单：用户头像，收益：收益来源用户头像
    private double earnPrice; //收益
    private double orderAmount;//订单金额
    private String incomeTitle;//收益类型
    private String productName;//商品名称
    private String nickName;//购买用户昵称
    private String productCover;//商品封面
    private String orderNo;//订单号
    public RecordItem( JSONObject jsonObject){
        if(jsonObject.has("ORDER_TIME")){//订单时间
            // Times pass through MallUtil.timeDate with true, so incomeTime holds the formatted
            // string rather than the raw value.
            incomeTime = MallUtil.timeDate(jsonObject.optString("ORDER_TIME"),true);
        }
        if(jsonObject.has("PORTRAIT")){//头像
            portrait = jsonObject.optString("PORTRAIT","");
        }
        if(jsonObject.has("REWARD_AMOUNT")){//金额
            earnPrice =  jsonObject.optDouble("REWARD_AMOUNT",0);
        }
        if(jsonObject.has("PURCHASE_AMOUNT")){//商品金额
            orderAmount =  jsonObject.optDouble("PURCHASE_AMOUNT",0);
        }
        if(jsonObject.has("REWARD_TYPE_TEXT")){//收益描述
            incomeTitle = jsonObject.optString("REWARD_TYPE_TEXT","");
        }
        if(jsonObject.has("PRODUCT_NAME")){//商品名称
            productName = jsonObject.optString("PRODUCT_NAME","");
        }
        if(jsonObject.has("NICK_NAME")){//用户昵称
            nickName = jsonObject.optString("NICK_NAME","");
        }

        // The keys below are read after the first group, so when a row holds both forms the later
        // one wins. A row with both NICK_NAME and CO_USER_NAME keeps CO_USER_NAME, and one with
        // ORDER_TIME and COMMISION_DATE keeps the formatted COMMISION_DATE.
        if(jsonObject.has("COMMISION_DATE")){//收益时间
            incomeTime = MallUtil.timeDate(jsonObject.optString("COMMISION_DATE"),true);
        }
        if(jsonObject.has("CO_USER_PORTRAIT")){//头像
            portrait = jsonObject.optString("CO_USER_PORTRAIT","");
        }
        if(jsonObject.has("REWARD_AMOUNT")){//收益金额
            earnPrice =  jsonObject.optDouble("REWARD_AMOUNT",0);
        }
        if(jsonObject.has("CO_USER_NAME")){//用户昵称
            nickName = jsonObject.optString("CO_USER_NAME","");
        }
        if(jsonObject.has("TASK_NAME")){//收益描述
            incomeTitle = jsonObject.optString("TASK_NAME","");
        }
        // Unlike the fields above, these two are always set, and they become an empty string when
        // the key is absent.
        productCover = jsonObject.optString("PRODUCT_COVER","");//商品封面
        orderNo = jsonObject.optString("ORDER_NO","");//订单号

    }

    public String getIncomeTime() {
        return incomeTime;
    }

    public String getPortrait() {
        return portrait;
    }

    public double getEarnPrice() {
        return earnPrice;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public String getIncomeTitle() {
        return incomeTitle;
    }

    public String getProductName() {
        return productName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProductCover() {
        return productCover;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
