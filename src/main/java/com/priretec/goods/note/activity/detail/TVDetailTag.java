/*
 * Holds one category tag from a note detail, read from JSON with each numeric field defaulting to
 * 0 when absent; the header shows CATEGORY_NAME as a label and stores ID on that label.
 */
package com.priretec.goods.note.activity.detail;

import org.json.JSONObject;

public class TVDetailTag {
    private int ID;
    private int NOTE_ID;
    private int CATEGORY_ID;
    private String CATEGORY_NAME;

    public TVDetailTag(JSONObject object){
        ID = object.optInt("ID", 0);
        NOTE_ID = object.optInt("NOTE_ID", 0);
        CATEGORY_ID = object.optInt("CATEGORY_ID", 0);
        CATEGORY_NAME = object.optString("CATEGORY_NAME", "");
    }

    public int getID() {
        return ID;
    }

    public int getNOTE_ID() {
        return NOTE_ID;
    }

    public int getCATEGORY_ID() {
        return CATEGORY_ID;
    }

    public String getCATEGORY_NAME() {
        return CATEGORY_NAME;
    }
}
