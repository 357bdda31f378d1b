/*
 * Maps one product entry of a shop's product list from JSON to read-only fields. These cover
 * identity, prices, stock counts, status, flash-sale (seckill) data, an optional gift rule and a
 * list of sale tags. The constructor reads each field once, and the getters only return what it
 * stored.
 */
package com.priretec.goods.store;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.product.beans.GiftRuleBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFStoreProduct{

    private int id, status, listQty, saleQty, vrFlag, seckillQty;
    private String name, code, sellerUserId, storeId, cover, threePicUrl, statusText, seckillStartTime, seckillEndTime;
    private double sellerOrgPrice, price, tagPrice, miniPrice, seckillPrice, salePrice;
    private GiftRuleBean GIFT_RULE;

    private ArrayList<TFTagInfo> tagArr;

    public TFStoreProduct(JSONObject obj) {
        // optInt and optString with no fallback give 0 and "" for missing keys. optDouble with no
        // fallback gives NaN, so a missing PRICE, SALE_PRICE, SELLER_ORG_PRICE, MIAOSHA_PRICE or
        // MINI_PRICE reads as NaN, not 0.
        id = obj.optInt("ID");
        name = obj.optString("NAME");
        code = obj.optString("CODE");
        price = obj.optDouble("PRICE");
        salePrice = obj.optDouble("SALE_PRICE");
        sellerOrgPrice = obj.optDouble("SELLER_ORG_PRICE");
        storeId = obj.optString("STORE_ID");
        sellerUserId = obj.optString("SELLER_USER_ID");
        cover = obj.optString("COVER", "");
        vrFlag = obj.optInt("VR_FLAG");
        threePicUrl = obj.optString("THREE_PIC_URL");
        seckillPrice = obj.optDouble("MIAOSHA_PRICE");
        // GIFT_RULE is set only when the key exists; otherwise getGIFT_RULE returns null.
        if (obj.has("GIFT_RULE")) {
            GIFT_RULE = new GiftRuleBean(obj.optJSONObject("GIFT_RULE"));
        }
        // Both seckill times are passed through MallUtil.formatNetTime, so they hold its formatted
        // text and not the raw server value.
        seckillStartTime = MallUtil.formatNetTime(obj.optString("MIAOSHA_START_TIME"));
        seckillEndTime = MallUtil.formatNetTime(obj.optString("MIAOSHA_END_TIME"));
        // The quantity is read from the key MIAOSH_QTY, which is spelled differently from the
        // MIAOSHA_ price and time keys.
        seckillQty = obj.optInt("MIAOSH_QTY");
        status = obj.optInt("STATUS");
        statusText = obj.optString("STATUS_TEXT");
        miniPrice = obj.optDouble("MINI_PRICE");

        listQty = obj.optInt("LIST_QTY", 0);
        saleQty = obj.optInt("SALE_QTY", 0);

        // tagArr is always non-null and empty when TAG_LIST is missing. Each element becomes one
        // TFTagInfo, and a non-object element is passed in as null.
        tagArr = new ArrayList<>();
        JSONArray tagJarr = obj.optJSONArray("TAG_LIST");
        if (tagJarr != null && tagJarr.length() > 0) {
            for (int i=0; i<tagJarr.length(); i++) {
                JSONObject tagObj = tagJarr.optJSONObject(i);
                TFTagInfo tagInfo = new TFTagInfo(tagObj);
                tagArr.add(tagInfo);
            }
        }

        // Unlike the other prices, tagPrice falls back to 0 instead of NaN.
        tagPrice = obj.optDouble("TAG_PRICE", 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getPrice() {
        return price;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getSellerOrgPrice() {
        return sellerOrgPrice;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSellerUserId() {
        return sellerUserId;
    }

    public String getCover() {
        return cover;
    }

    public int getVrFlag() {
        return vrFlag;
    }

    public String getThreePicUrl() {
        return threePicUrl;
    }

    public double getSeckillPrice() {
        return seckillPrice;
    }

    public String getSeckillStartTime() {
        return seckillStartTime;
    }

    public String getSeckillEndTime() {
        return seckillEndTime;
    }

    public int getSeckillQty() {
        return seckillQty;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public double getMiniPrice() {
        return miniPrice;
    }

    public int getListQty() {
        return listQty;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public ArrayList<TFTagInfo> getTagArr() {
        return tagArr;
    }

    public double getTagPrice() {
        return tagPrice;
    }

    public GiftRuleBean getGIFT_RULE() {
        return GIFT_RULE;
    }
}
