/*
 * Holds one topic's header data, read from a JSON object with defaults (0, false or an empty
 * string) for any missing key. The activity fills its header from it and changes only the follow
 * flag and follower count after a follow toggle.
 */
package com.priretec.goods.note.noteTopic;

import org.json.JSONObject;

public class TopicBannerBean {

    private int ID;
    private boolean IS_FOLLOWED;
    private String PIC_URL;
    private String NAME;
    private int TOTAL_FOLLOWED;
    private String REMARK;


    public TopicBannerBean(JSONObject object){
        ID = object.optInt("ID",0);
        // optBoolean also accepts the strings "true" and "false" and falls back to false for
        // anything else.
        IS_FOLLOWED = object.optBoolean("IS_FOLLOWED",false);
        PIC_URL = object.optString("PIC_URL","");
        NAME = object.optString("NAME","");
        TOTAL_FOLLOWED = object.optInt("TOTAL_FOLLOWED",0);
        REMARK = object.optString("REMARK","");
    }

    public int getID() {
        return ID;
    }

    public boolean isIS_FOLLOWED() {
        return IS_FOLLOWED;
    }

    public void setIS_FOLLOWED(boolean IS_FOLLOWED) {
        this.IS_FOLLOWED = IS_FOLLOWED;
    }

    public void setTOTAL_FOLLOWED(int TOTAL_FOLLOWED) {
        this.TOTAL_FOLLOWED = TOTAL_FOLLOWED;
    }

    public String getPIC_URL() {
        return PIC_URL;
    }

    public String getNAME() {
        return NAME;
    }

    public int getTOTAL_FOLLOWED() {
        return TOTAL_FOLLOWED;
    }

    public String getREMARK() {
        return REMARK;
    }
}
