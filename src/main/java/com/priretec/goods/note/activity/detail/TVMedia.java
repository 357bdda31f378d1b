/*
 * Holds one media entry read from a JSON object: the constructor copies each upper-case key into
 * the field of the same name, and the getters only read those fields back. There are no setters,
 * so an instance does not change after it is built.
 */
package com.priretec.goods.note.activity.detail;

import org.json.JSONObject;

public class TVMedia {
    private int SOURCE_TYPE;
    private int MEDIA_TYPE;
    private String MEDIA_URL;
    private double MEDIA_HEIGHT;
    private double MEDIA_WIDTH;
    private int ID;
    private int SOURCE_ID;
    private String TITLE;
    private String SUB_TITLE;
    private String TEXT_CONTENT;
    private String COVER_URL;

    /**
     * Absent keys fall back to defaults: 0 for the numbers and an empty string for the text
     * fields, so the string getters never return null.
     */
    public TVMedia(JSONObject json) {
        SOURCE_TYPE = json.optInt("SOURCE_TYPE", 0);
        MEDIA_TYPE = json.optInt("MEDIA_TYPE", 0);
        MEDIA_URL = json.optString("MEDIA_URL", "");
        MEDIA_HEIGHT = json.optDouble("MEDIA_HEIGHT", 0);
        MEDIA_WIDTH = json.optDouble("MEDIA_WIDTH", 0);

        // With no fallback given, optInt yields 0 when the key is absent or cannot be read as a
        // number, the same result as the explicit defaults above.
        ID = json.optInt("ID");
        SOURCE_ID = json.optInt("SOURCE_ID");

        TITLE = json.optString("TITLE", "");
        SUB_TITLE = json.optString("SUB_TITLE", "");
        TEXT_CONTENT = json.optString("TEXT_CONTENT", "");
        COVER_URL = json.optString("COVER_URL", "");
    }


    public int getSOURCE_TYPE() {
        return SOURCE_TYPE;
    }

    public int getMEDIA_TYPE() {
        return MEDIA_TYPE;
    }

    public String getMEDIA_URL() {
        return MEDIA_URL;
    }

    public double getMEDIA_HEIGHT() {
        return MEDIA_HEIGHT;
    }

    public double getMEDIA_WIDTH() {
        return MEDIA_WIDTH;
    }

    public int getID() {
        return ID;
    }

    public int getSOURCE_ID() {
        return SOURCE_ID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public String getSUB_TITLE() {
        return SUB_TITLE;
    }

    public String getTEXT_CONTENT() {
        return TEXT_CONTENT;
    }

    public String getCOVER_URL() {
        return COVER_URL;
    }
}
