/*
 * An immutable-by-interface snapshot of one profile record built from a JSON object. The
 * constructor copies each key into the field of the same upper-case name, and the class offers
 * only getters, no setters. Missing keys fall back to 0, 0.0 or an empty string, so callers never
 * need null checks on the text fields when a key is absent. MineNoteHeader builds one from the
 * first element of a profile response's DATA array.
 */
package com.priretec.goods.note.mineNote.model;

import org.json.JSONObject;

public class MineProfile {
    private double LATITUDE;
    private double LONGITUDE;
    private int SOCIAL_FAN_NUMBER;
    private String USER_NAME;
    private String PORTRAIT;
    private int ID;
    private String USER_ID;
    private String REGION;
    private String DESCRIPTION;
    private int GENDER;
    private int NOTE_FOLLOWED_NUMER;
    private int USER_FOLLOW_NUMBER;
    private String PLATFORM_ID;
    private int NOTE_LIKED_NUMBER;
    private String NICK_NAME;

    /**
     * Reads every field eagerly. An absent key never throws; it yields the default given beside
     * it.
     */
    public MineProfile(JSONObject profile) {
        LATITUDE = profile.optDouble("LATITUDE", 0D);
        LONGITUDE = profile.optDouble("LONGITUDE", 0D);
        SOCIAL_FAN_NUMBER = profile.optInt("SOCIAL_FAN_NUMBER", 0);
        USER_NAME = profile.optString("USER_NAME", "");
        PORTRAIT = profile.optString("PORTRAIT", "");
        ID = profile.optInt("ID", 0);
        USER_ID = profile.optString("USER_ID", "");
        REGION = profile.optString("REGION", "");
        DESCRIPTION = profile.optString("DESCRIPTION", "");
        GENDER = profile.optInt("GENDER", 0);
        // The key must match the server's spelling exactly as written here, or the value silently
        // becomes 0.
        NOTE_FOLLOWED_NUMER = profile.optInt("NOTE_FOLLOWED_NUMER", 0);
        USER_FOLLOW_NUMBER = profile.optInt("USER_FOLLOW_NUMBER", 0);
        PLATFORM_ID = profile.optString("PLATFORM_ID", "");
        // No explicit fallback here, but optInt(name) still returns 0 for an absent key, like the
        // other counters. MineNoteHeader adds this to NOTE_FOLLOWED_NUMER for its third counter,
        // so 5 likes and 3 follows show as 8.
        NOTE_LIKED_NUMBER = profile.optInt("NOTE_LIKED_NUMBER");
        NICK_NAME = profile.optString("NICK_NAME", "");
    }

    public double getLATITUDE() {
        return LATITUDE;
    }

    public double getLONGITUDE() {
        return LONGITUDE;
    }

    public int getSOCIAL_FAN_NUMBER() {
        return SOCIAL_FAN_NUMBER;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public String getPORTRAIT() {
        return PORTRAIT;
    }

    public int getID() {
        return ID;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public String getREGION() {
        return REGION;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public int getGENDER() {
        return GENDER;
    }

    public int getNOTE_FOLLOWED_NUMER() {
        return NOTE_FOLLOWED_NUMER;
    }

    public int getUSER_FOLLOW_NUMBER() {
        return USER_FOLLOW_NUMBER;
    }

    public String getPLATFORM_ID() {
        return PLATFORM_ID;
    }

    public int getNOTE_LIKED_NUMBER() {
        return NOTE_LIKED_NUMBER;
    }

    public String getNICK_NAME() {
        return NICK_NAME;
    }
}
