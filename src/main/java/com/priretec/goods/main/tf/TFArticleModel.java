/*
 * Holds one article entry parsed from a JSON object, with the article's own fields and those of
 * the channel it belongs to, read back through getters.
 */
package com.priretec.goods.main.tf;

import org.json.JSONObject;

public class TFArticleModel {


    /**
     * Missing keys fall back to 0 or an empty string, so no string field is left null; DESCRIPTION
     * is stored as describe.
     */
    public TFArticleModel(JSONObject obj){
        id = obj.optInt("ID",0);
        cover = obj.optString("COVER","");
        code = obj.optString("CODE","");
        name = obj.optString("NAME","");
        describe = obj.optString("DESCRIPTION","");
        url = obj.optString("URL","");
        readCount = obj.optInt("READ_COUNT",0);
        channelId = obj.optInt("CHANNEL_ID",0);
        channelCode = obj.optString("CHANNEL_CODE","");
        channelName = obj.optString("CHANNEL_NAME","");
        channelCover = obj.optString("CHANNEL_COVER","");
    }


    /**
     * Set once in the constructor; there are no setters, so an instance does not change after
     * parsing.
     */
    private int id;
    private String cover;
    private String code;
    private String name;
    private String describe;
    private String url;
    private int readCount;
    private int channelId;
    private String channelCode;
    private String channelName;
    private String channelCover;

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUrl() {
        return url;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelCover() {
        return channelCover;
    }
}
