/*
 * Holds one store's fields read from a JSON object and offers them through getters to views such
 * as the store card. The values are copied once in the constructor and never changed.
 */
package com.priretec.goods.product.tf;

import org.json.JSONObject;

public class ProductStoreInfo {
    private String storeId;
    private String storeName;
    private String storeCode;
    private String cover;
    private int storeRate;
    private int serverRate;
    private int productCount;
    private String describe;

    /**
     * Missing keys fall back to an empty string or 0, so absent keys never turn into null. The
     * logo comes from "MARK", the slogan from "SLOGON_TEXT" and the count from
     * "PRODUCT_CLS_COUNT".
     */
    public ProductStoreInfo(JSONObject object) {
        storeId = object.optString("STORE_ID", "");
        storeName = object.optString("STORE_NAME", "");
        storeCode = object.optString("STORE_CODE", "");
        cover = object.optString("MARK", "");
        storeRate = object.optInt("STORE_RATE", 0);
        serverRate = object.optInt("SERVICE_RATE", 0);
        productCount = object.optInt("PRODUCT_CLS_COUNT", 0);
        describe = object.optString("SLOGON_TEXT", "");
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

    public String getCover() {
        return cover;
    }

    public int getStoreRate() {
        return storeRate;
    }

    public int getServerRate() {
        return serverRate;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getDescribe() {
        return describe;
    }
}
