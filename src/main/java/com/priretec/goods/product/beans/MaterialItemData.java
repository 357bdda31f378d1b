/*
 * Turns one JSON object into an item with author, topic, counters, flags, cover data and a
 * creation time. Its SOCIAL_MEDIA_LIST array becomes a list of MaterialItemMedia objects. All
 * parsing happens in the constructor. Afterwards only IS_FOLLOWED and the two image size fields
 * can change through setters, and the media list can change through the reference its getter
 * returns.
 */
package com.priretec.goods.product.beans;

import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//素材库item对象
public class MaterialItemData {
    private String WRITTER_PORTRAIT;
    private int TOTAL_FOLLOWED;
    private String SOCIAL_TOPIC_NAME;
    private int NOTE_TYPE;
    private int SOCIAL_TOPIC_CATEGORY_ID;
    private int IS_SHARED;
    private int CONTENT_TYPE;
    private int TOTAL_COMMENT_COUNT;
    private int IS_LIKED;
    private int TOTAL_LIKED;
    private String TEXT_CONTENT;
    private int IS_FOLLOWED;
    private String WRITTER_NICK_NAME;
    private String USER_ID;
    private double CONTENT_QUALITY;
    private int ID;
    private int STATUS;
    private int SOCIAL_TOPIC_ID;
    private int IS_REMOVED;
    private int TOTAL_SHARED;
    private String COVER_URL;
    private double COVER_WIDTH;
    private double COVER_HEIGHT;
    private int IS_WRITTER_FOLLOWED;
    private String createTime;
    /**
     * imgWidth and imgHeight are not read from JSON; they stay 0 until a caller sets them.
     */
    private int imgWidth;
    private int imgHeight;

    /**
     * Never null after construction; it is empty when the JSON has no SOCIAL_MEDIA_LIST array or
     * the array is empty.
     */
    private ArrayList<MaterialItemMedia> mediaArr;  //素材的图片列表对象

    /**
     * Missing keys default as follows: optString without a fallback gives an empty string and
     * optInt gives 0. optDouble gives NaN when a key is missing or not numeric, so
     * CONTENT_QUALITY, COVER_WIDTH and COVER_HEIGHT can hold NaN and comparisons with them are
     * then false.
     */
    public MaterialItemData(JSONObject json) {
        WRITTER_PORTRAIT = json.optString("WRITTER_PORTRAIT");
        TOTAL_FOLLOWED = json.optInt("TOTAL_FOLLOWED");
        SOCIAL_TOPIC_NAME = json.optString("SOCIAL_TOPIC_NAME");
        NOTE_TYPE = json.optInt("NOTE_TYPE");
        SOCIAL_TOPIC_CATEGORY_ID = json.optInt("SOCIAL_TOPIC_CATEGORY_ID");
        IS_SHARED = json.optInt("IS_SHARED");
        CONTENT_TYPE = json.optInt("CONTENT_TYPE");
        TOTAL_COMMENT_COUNT = json.optInt("TOTAL_COMMENT_COUNT");
        IS_LIKED = json.optInt("IS_LIKED");
        TOTAL_LIKED = json.optInt("TOTAL_LIKED");
        TEXT_CONTENT = json.optString("TEXT_CONTENT");
        IS_FOLLOWED = json.optInt("IS_FOLLOWED");
        WRITTER_NICK_NAME = json.optString("WRITTER_NICK_NAME");
        USER_ID = json.optString("USER_ID");
        CONTENT_QUALITY = json.optDouble("CONTENT_QUALITY");
        ID = json.optInt("ID");
        STATUS = json.optInt("STATUS");
        SOCIAL_TOPIC_ID = json.optInt("SOCIAL_TOPIC_ID");
        IS_REMOVED = json.optInt("IS_REMOVED");
        TOTAL_SHARED = json.optInt("TOTAL_SHARED");
        COVER_URL = json.optString("COVER_URL");
        COVER_WIDTH = json.optDouble("COVER_WIDTH");
        COVER_HEIGHT = json.optDouble("COVER_HEIGHT");
        IS_WRITTER_FOLLOWED = json.optInt("IS_WRITTER_FOLLOWED");
        // The JSON key is CREATE_DATE, but the value is stored in createTime after
        // MallUtil.timeDate converts it with true, so getCreateTime returns the converted value.
        createTime = MallUtil.timeDate(json.optString("CREATE_DATE"),true);

        mediaArr = new ArrayList<>();
        JSONArray jsonArr = json.optJSONArray("SOCIAL_MEDIA_LIST");
        // The list is created before this check, so a missing array leaves mediaArr empty rather
        // than null.
        if (jsonArr != null && jsonArr.length() > 0) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // Each element becomes one MaterialItemMedia in array order, so list index i
                // matches JSON element i.
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                mediaArr.add(new MaterialItemMedia(jsonObj));
            }
        }
    }

    public String getWRITTER_PORTRAIT() {
        return WRITTER_PORTRAIT;
    }

    public int getTOTAL_FOLLOWED() {
        return TOTAL_FOLLOWED;
    }

    public String getSOCIAL_TOPIC_NAME() {
        return SOCIAL_TOPIC_NAME;
    }

    public int getNOTE_TYPE() {
        return NOTE_TYPE;
    }

    public int getSOCIAL_TOPIC_CATEGORY_ID() {
        return SOCIAL_TOPIC_CATEGORY_ID;
    }

    public int getIS_SHARED() {
        return IS_SHARED;
    }

    public int getCONTENT_TYPE() {
        return CONTENT_TYPE;
    }

    public int getTOTAL_COMMENT_COUNT() {
        return TOTAL_COMMENT_COUNT;
    }

    public int getIS_LIKED() {
        return IS_LIKED;
    }

    public int getTOTAL_LIKED() {
        return TOTAL_LIKED;
    }

    public String getTEXT_CONTENT() {
        return TEXT_CONTENT;
    }

    public int getIS_FOLLOWED() {
        return IS_FOLLOWED;
    }

    /**
     * IS_FOLLOWED is the only JSON-read field with a setter, so it can be updated after loading
     * while every other parsed field keeps its initial value.
     */
    public void setIS_FOLLOWED(int IS_FOLLOWED) {
        this.IS_FOLLOWED = IS_FOLLOWED;
    }

    public String getWRITTER_NICK_NAME() {
        return WRITTER_NICK_NAME;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public double getCONTENT_QUALITY() {
        return CONTENT_QUALITY;
    }

    public int getID() {
        return ID;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public int getSOCIAL_TOPIC_ID() {
        return SOCIAL_TOPIC_ID;
    }

    public int getIS_REMOVED() {
        return IS_REMOVED;
    }

    public int getTOTAL_SHARED() {
        return TOTAL_SHARED;
    }

    public String getCOVER_URL() {
        return COVER_URL;
    }

    public double getCOVER_WIDTH() {
        return COVER_WIDTH;
    }

    public double getCOVER_HEIGHT() {
        return COVER_HEIGHT;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getIS_WRITTER_FOLLOWED() {
        return IS_WRITTER_FOLLOWED;
    }

    /**
     * Returns 0 unless setImgWidth was called, since the constructor never assigns it.
     */
    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to the list or its items are seen
     * by this object.
     */
    public ArrayList<MaterialItemMedia> getMediaArr() {
        return mediaArr;
    }
}
