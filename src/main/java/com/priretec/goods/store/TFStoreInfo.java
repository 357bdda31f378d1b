/*
 * Turns the DATA object of the shop product response into a store record. It holds the store's
 * identity and contact fields, the product count, an optional page template and the first page of
 * products. Missing strings become "" and a missing count becomes 0.
 */
package com.priretec.goods.store;

import com.priretec.goods.main.tf.TFTemplateInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFStoreInfo{

    /**
     * The portrait field is filled from the MARK key, and storeId from STORE_USER_ID.
     */
    private String storeId, storeCode, storeName, actName, phoneNum, portrait;
    private int count;
    private TFTemplateInfo templateInfo;
    private ArrayList<TFStoreProduct> productArr;

    public TFStoreInfo(JSONObject sObj) {
        storeId = sObj.optString("STORE_USER_ID", "");
        storeCode = sObj.optString("STORE_CODE", "");
        storeName = sObj.optString("STORE_NAME", "");
        actName = sObj.optString("ACT_NAME", "");
        phoneNum = sObj.optString("PHONE_NUM", "");
        portrait = sObj.optString("MARK", "");

        count = sObj.optInt("PRODUCT_COUNT", 0);

        // Only the first entry of PATTEN_COMPONENT.COMPONENT_LIST is used. If that object or list
        // is missing or empty, templateInfo stays null.
        JSONObject pcObj = sObj.optJSONObject("PATTEN_COMPONENT");
        if (pcObj != null) {
            JSONArray componentArr = pcObj.optJSONArray("COMPONENT_LIST");
            if (componentArr != null && componentArr.length() > 0) {
                templateInfo = new TFTemplateInfo(componentArr.optJSONObject(0));
            }
        }

        JSONArray productArr = sObj.optJSONArray("PRODUCT_LIST");
        // The list is always created, so getProductArr never returns null and is simply empty when
        // PRODUCT_LIST is absent.
        this.productArr = new ArrayList<>();

        if (productArr != null) {
            for (int i=0; i<productArr.length(); i++) {
                JSONObject dObj = productArr.optJSONObject(i);

                TFStoreProduct sp = new TFStoreProduct(dObj);
                this.productArr.add(sp);
            }
        }
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getActName() {
        return actName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getCount() {
        return count;
    }

    public TFTemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public ArrayList<TFStoreProduct> getProductArr() {
        return productArr;
    }
}
