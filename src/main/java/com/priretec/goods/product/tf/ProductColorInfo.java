/*
 * Holds one color option of a product, read from a JSON object, plus the size items that belong to
 * it. The constructor fills only the scalar fields. The size list stays null until
 * setProductSizeItemList is called, and toString prints it along with the rest.
 */
package com.priretec.goods.product.tf;

import com.priretec.goods.product.ProductSizeItem;

import java.util.List;

import org.json.JSONObject;

public class ProductColorInfo {

    private int id;
    private int clsId;

    private String code;
    private String name;
    private String value;
    private String cover;

    private List<ProductSizeItem> productSizeItemList;

    public ProductColorInfo(JSONObject jsonObject) {
        // Missing keys fall back to 0 for the ids through optInt and to an empty string for the
        // text fields, so the text getters return an empty string rather than null for absent
        // keys.
        id = jsonObject.optInt("ID");
        clsId = jsonObject.optInt("LM_PROD_CLS_ID");
        code = jsonObject.optString("CODE", "");
        name = jsonObject.optString("NAME", "");
        value = jsonObject.optString("VALUE", "");
        cover = jsonObject.optString("COVER", "");
    }

    public int getId() {
        return id;
    }

    public int getClsId() {
        return clsId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getCover() {
        return cover;
    }

    public List<ProductSizeItem> getProductSizeItemList() {
        return productSizeItemList;
    }

    /**
     * The list is stored as passed, so later changes the caller makes to it show through
     * getProductSizeItemList.
     */
    public void setProductSizeItemList(List<ProductSizeItem> productSizeItemList) {
        this.productSizeItemList = productSizeItemList;
    }

    @Override
    public String toString() {
        return "ProductColorInfo{" +
                "id=" + id +
                ", clsId=" + clsId +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", cover='" + cover + '\'' +
                ", productSizeItemList=" + productSizeItemList +
                '}';
    }
}
