/*
 * Holds one product's fields, read once from a JSON object and exposed through read-only getters.
 * Missing keys fall back to the org.json opt defaults: NaN for the two prices, 0 for the id and
 * quantity, and an empty string for the text fields.
 */
package com.priretec.goods.invite;

import org.json.JSONObject;

public class MemberProduct {
    private double SELLER_ORG_PRICE;
    private String COVER;
    private String NAME;
    private int ID;
    private double SALE_PRICE;
    private int SALE_QTY;
    private String DESCRIPTION;

    /**
     * optInt and optDouble also accept numbers stored as strings; text that is not a number gives
     * the same defaults as a missing key.
     */
    public MemberProduct(JSONObject productObj) {
        this.SELLER_ORG_PRICE = productObj.optDouble("SELLER_ORG_PRICE");
        this.COVER = productObj.optString("COVER");
        this.NAME = productObj.optString("NAME");
        this.ID = productObj.optInt("ID");
        this.SALE_PRICE = productObj.optDouble("SALE_PRICE");
        this.SALE_QTY = productObj.optInt("SALE_QTY");
        this.DESCRIPTION = productObj.optString("DESCRIPTION");
    }

    public double getSELLER_ORG_PRICE() {
        return SELLER_ORG_PRICE;
    }

    public String getCOVER() {
        return COVER;
    }

    public String getNAME() {
        return NAME;
    }

    public int getID() {
        return ID;
    }

    public double getSALE_PRICE() {
        return SALE_PRICE;
    }

    public int getSALE_QTY() {
        return SALE_QTY;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }
}
