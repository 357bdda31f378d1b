/*
 * Builds one of the user's group records from JSON. Both constructors share parseAssemble for the
 * group fields. The first constructor copies name, cover and prices from PRODUCT_INFO into flat
 * fields, while the second wraps PRODUCT_INFO in a TFProductInfo. Each instance therefore has only
 * one of the two product forms filled. Integer keys default to 0 and most string keys default to
 * "".
 */
package com.priretec.goods.groupbuy;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.product.tf.TFProductInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineAssembleInfo {
    private int id;
    private String code;
    private int assembleId; // 拼团活动开团id
    private int clsId; // 产品分类ID
    private String startUserId; // 开团用户ID
    private int assembleNum; // 几人拼
    private int paticipantQty; // 参与人数
    private ArrayList<UserAssemble> assembleArr; // 参与拼团人员
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private int status; // 1拼团中 2拼团成功 3拼团失败
    private String statusStr;
    private String productName;
    private String productCover;
    private double price;
    private double salePrice;
    private double assemblePrice;
    private double fundingPrice;
    private TFProductInfo productInfo;

    /**
     * If PRODUCT_INFO is missing, productName and productCover stay null and the prices stay 0.0.
     */
    public MineAssembleInfo(JSONObject json) {
        parseAssemble(json);
        JSONObject cellDic = json.optJSONObject("PRODUCT_INFO");
        if (cellDic != null) {
            productName = cellDic.optString("NAME","");
            productCover = cellDic.optString("COVER","");
            // optDouble without a fallback gives NaN when the key is absent or not a number, so
            // these prices can be NaN.
            price = cellDic.optDouble("PRICE");
            salePrice = cellDic.optDouble("SALE_PRICE");
            fundingPrice = cellDic.optDouble("FUNDING_PRICE");
        }
    }

    public MineAssembleInfo(JSONObject json, boolean isProduct) {
        parseAssemble(json);
        JSONObject productJson = json.optJSONObject("PRODUCT_INFO");
        if (productJson != null) {
            // Here the flat product fields stay unset; callers read the product through
            // getProductInfo.
            productInfo = new TFProductInfo(productJson);
        }
    }

    private void parseAssemble(JSONObject json) {
        id = json.optInt("ID",0);
        code = json.optString("CODE","");
        assembleId = json.optInt("ASSEMBLE_ID",0);
        clsId = json.optInt("PROD_CLS_ID",0);
        startUserId = json.optString("START_USER_ID","");
        assembleNum = json.optInt("ASSEMBLE_NUMBER",0);
        paticipantQty = json.optInt("PATICIPANT_QTY",0);
        // optString without a fallback gives "" for a missing key, and that is what gets passed to
        // formatNetTime.
        startTime = MallUtil.formatNetTime(json.optString("START_DATE"));
        endTime = MallUtil.formatNetTime(json.optString("END_DATE"));
        status = json.optInt("STATUS",0);
        assemblePrice = json.optDouble("ASSEMBLE_PRICE");
        // statusStr stays null for any status other than 1, 2 or 3.
        if (status == 1) {
            statusStr = "拼团中";
        } else if (status == 2) {
            statusStr = "拼团成功";
        } else if (status == 3) {
            statusStr = "拼团失败";
        }
        JSONArray assembleList = json.optJSONArray("DETAIL_LIST");
        // assembleArr stays null, not an empty list, when DETAIL_LIST is missing or empty, so
        // callers of getAssembleArr must check for null.
        if (assembleList != null && assembleList.length() > 0) {
            assembleArr = new ArrayList<>();
            for (int i = 0; i < assembleList.length(); i++) {
                JSONObject dic = assembleList.optJSONObject(i);
                UserAssemble cellInfo = new UserAssemble(dic);
                assembleArr.add(cellInfo);
            }
        }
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

    public String getStatusStr() {
        return statusStr;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCover() {
        return productCover;
    }

    public double getPrice() {
        return price;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getAssemblePrice() {
        return assemblePrice;
    }

    public double getFundingPrice() {
        return fundingPrice;
    }

    public ArrayList<UserAssemble> getAssembleArr() {
        return assembleArr;
    }

    public TFProductInfo getProductInfo() {
        return productInfo;
    }
}
