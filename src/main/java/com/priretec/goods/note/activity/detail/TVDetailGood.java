/*
 * Holds one product from a note detail, read from JSON with ID and price defaulting to 0 when
 * absent; the header shows its cover, name and price, and reports its ID when the card is tapped.
 */
package com.priretec.goods.note.activity.detail;

import org.json.JSONObject;

public class TVDetailGood {
    private int ID;
    private String COVER;
    private String NAME;
    private double SALE_PRICE;

    public TVDetailGood(JSONObject object){
        ID = object.optInt("ID", 0);
        COVER = object.optString("COVER", "");
        NAME = object.optString("NAME", "");
        SALE_PRICE = object.optDouble("SALE_PRICE", 0);
    }

    public int getID() {
        return ID;
    }

    public String getCOVER() {
        return COVER;
    }

    public String getNAME() {
        return NAME;
    }

    public double getSALE_PRICE() {
        return SALE_PRICE;
    }
}
