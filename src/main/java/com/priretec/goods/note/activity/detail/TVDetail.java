/*
 * Parses one note detail JSON object into store text fields, a main media item and three lists:
 * related media, products and category tags. Everything is read once in the constructor, and there
 * are no setters. A list is built only when its JSON array is present and non-empty; otherwise its
 * getter returns null, which is why NoteDetailHeaderView checks for null before checking size.
 * Missing text keys fall back to the default given in each optString call.
 */
package com.priretec.goods.note.activity.detail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVDetail {
    private String SELLER_USER_ID;
    private String SLOGON_TEXT;
    private String STORE_NAME;
    private TVMedia media;
    private ArrayList<TVMedia> mediaArr;
    private ArrayList<TVDetailGood> goods;
    private ArrayList<TVDetailTag> tagArr;
    public TVDetail(JSONObject object){
        SELLER_USER_ID = object.optString("SELLER_USER_ID", "");
        SLOGON_TEXT = object.optString("SLOGON_TEXT", "");
        STORE_NAME = object.optString("STORE_NAME", "");
        JSONObject mediaObj = object.optJSONObject("SOCIAL_MEDIA_MODEL");
        // mediaObj is null when SOCIAL_MEDIA_MODEL is absent or no object; media is null then.
        media = mediaObj == null ? null : new TVMedia(mediaObj);
        JSONArray mArr = object.optJSONArray("SOCIAL_MEDIA_LIST");
        // optJSONArray returns null for a missing key or a value that is not an array, so the list
        // stays null in those cases too.
        if (mArr != null && mArr.length() > 0){
            mediaArr = new ArrayList<>();
            for (int i = 0; i < mArr.length(); i++){
                // Items are converted in array order, so the header shows them in the order the
                // server sent them.
                JSONObject item = mArr.optJSONObject(i);
                TVMedia mv = new TVMedia(item);
                mediaArr.add(mv);
            }
        }
        JSONArray gArr = object.optJSONArray("PRODUCT_LIST");
        if (gArr != null && gArr.length() > 0){
            goods = new ArrayList<>();
            for (int i = 0; i < gArr.length(); i++){
                JSONObject item = gArr.optJSONObject(i);
                TVDetailGood dg = new TVDetailGood(item);
                goods.add(dg);
            }
        }
        // Each entry here becomes one label in the header's tag row.
        JSONArray tArr = object.optJSONArray("STORE_NOTE_CATEGORY_LIST");
        if (tArr != null && tArr.length() > 0){
            tagArr = new ArrayList<>();
            for (int i = 0; i < tArr.length(); i++){
                JSONObject item = tArr.optJSONObject(i);
                TVDetailTag dt = new TVDetailTag(item);
                tagArr.add(dt);
            }
        }
    }

    public String getSELLER_USER_ID() {
        return SELLER_USER_ID;
    }

    public String getSLOGON_TEXT() {
        return SLOGON_TEXT;
    }

    public String getSTORE_NAME() {
        return STORE_NAME;
    }

    public TVMedia getMedia() {
        return media;
    }

    public ArrayList<TVMedia> getMediaArr() {
        return mediaArr;
    }

    public ArrayList<TVDetailGood> getGoods() {
        return goods;
    }

    public ArrayList<TVDetailTag> getTagArr() {
        return tagArr;
    }
}
