/*
 * Holds one purchasable variant parsed from a JSON object with upper-case keys: color, spec and
 * size ids, quantities, prices, weight and a number. The constructor does all the parsing. `cpId`
 * and `cover` are never read from the JSON, so they stay 0 and null until a caller sets them.
 * `listQty`, `saleQty`, `salePrice`, `weight`, `number` and `productPrice` have no setters and
 * keep their parsed values.
 */
package com.priretec.goods.product;

import org.json.JSONObject;

public class ProductSizeItem {
    private int id;
    private int colorId;
    private int specId;
    private int sizeId;
    private int count;
    private String colorName;
    private String specName;
    private int listQty;
    private int saleQty;
    private double salePrice;
    private double eventPrice;
    private double weight;
    private int number;
    private double productPrice;

    /**
     * Filled only through the setters; the constructor does not touch these two fields.
     */
    private int cpId;
    private String cover;

    /**
     * A missing or non-numeric key makes `optInt` give 0, and a missing key makes `optString` give
     * "". `optDouble` without a fallback gives `NaN`, so an absent WEIGHT or PRODUCT_PRICE becomes
     * `NaN` rather than 0.
     */
    public ProductSizeItem(JSONObject json) {
        id = json.optInt("ID");
        colorId = json.optInt("COLOR_ID");
        specId = json.optInt("SPEC_ID");
        sizeId = json.optInt("SIZE_ID");
        count = json.optInt("QTY");
        colorName = json.optString("COLOR_NAME");
        specName = json.optString("SPEC_NAME");
        listQty = json.optInt("LIST_QTY");
        // Explicit fallback of 0, the same value `optInt` would use anyway.
        saleQty = json.optInt("SALE_QTY", 0);
        // Explicit fallbacks keep both prices at 0 instead of `NaN` when the keys are absent.
        salePrice = json.optDouble("SALE_PRICE", 0);
        eventPrice = json.optDouble("EVENT_PRICE", 0);
        weight = json.optDouble("WEIGHT");
        number = json.optInt("NUMBER");
        productPrice = json.optDouble("PRODUCT_PRICE");
    }

    public int getListQty() {
        return listQty;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getSpecId() {
        return specId;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public int getSizeId() {
        return sizeId;
    }

    public void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public double getEventPrice() {
        return eventPrice;
    }

    public void setEventPrice(double eventPrice) {
        this.eventPrice = eventPrice;
    }

    public double getWeight() {
        return weight;
    }

    public int getNumber() {
        return number;
    }

    public double getProductPrice() {
        return productPrice;
    }
}
