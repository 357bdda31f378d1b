/*
 * Holds one note entry parsed from an element of a NOTES array, using empty strings for missing
 * text fields and 0 for a missing ID.
 */
package com.priretec.goods.note.noteTV;

import org.json.JSONObject;

public class TVItemData
{
    private int ID;
    private String COVER_URL;
    private String TITLE;
    private String SUB_TITLE;
    private int VIEW_COUNT;

    public TVItemData(JSONObject jsonObject)
    {
        ID = jsonObject.optInt("ID");
        COVER_URL = jsonObject.optString("COVER_URL", "");
        TITLE = jsonObject.optString("TITLE", "");
        SUB_TITLE = jsonObject.optString("SUB_TITLE", "");
        // A missing VIEW_COUNT defaults to 0 and is therefore always randomized below, while a
        // value of exactly 100 is kept unchanged.
        VIEW_COUNT = jsonObject.optInt("VIEW_COUNT", 0);
        // Small view counts are replaced by a random number between 1001 and 2000
        if (VIEW_COUNT < 100)
        {
            VIEW_COUNT = (int) (Math.floor(1 + Math.random() * 1000) + 1000);
        }
    }

    public int getID()
    {
        return ID;
    }

    public String getCOVER_URL()
    {
        return COVER_URL;
    }

    public String getTITLE()
    {
        return TITLE;
    }

    public String getSUB_TITLE()
    {
        return SUB_TITLE;
    }

    public int getVIEW_COUNT()
    {
        return VIEW_COUNT;
    }

}
