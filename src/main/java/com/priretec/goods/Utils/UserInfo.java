/*
 * Keeps one shared, mutable record of the signed-in user and of the platform settings for the
 * whole process, reached through instance(). setInfo overwrites every user field from a JSON
 * object, putting "" or 0 in place of any missing key, and isLogin() is derived only from userId
 * being non-empty. logout() reuses setInfo with an empty object and also clears the WeChat code
 * and chat credentials. setPreload swaps in new settings maps on each call, filling them through
 * copyStrings. The remaining fields (tab tag, topic map, chat data) change only through their
 * setters.
 */
package com.priretec.goods.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The signed-in user (from the DATA of Login, Register, RenewLogin and InviteBind replies, through
 * setInfo) and the platform settings (from the DATA of PreloadFilter, through setPreload), for this run.
 */
public class UserInfo {

    /**
     * Created eagerly when the class loads, so instance() never returns null and every caller sees
     * the same object.
     */
    private static final UserInfo INSTANCE = new UserInfo();

    /**
     * The string fields start as "", so getters return empty text and isLogin() is false until
     * setInfo finds a USER_ID.
     */
    private String userId = "";
    private String userName = "";
    private String nickName = "";
    private String portrait = "";
    private String phoneNo = "";
    private String describe = "";
    private int gender;
    private int gradeLevel;
    private String gradeName = "";
    private int shopId;
    private String PLATFORM_ID = "";
    private int IS_CUSTOMER_AGENCY;
    private String CUSTOMER_AGENCY_CODE = "";
    private int IS_TEAM_ACCOUNT;
    private String TEAM_ACCOUNT_CODE = "";
    private String wxCode = "";
    private String chatName = "";
    private String chatPassWord = "";
    private int tabBarTag = -1;
    /**
     * Unlike the other maps this one has no initial value, so getIssueTopicMap() returns null
     * until setIssueTopicMap is called.
     */
    private HashMap<String, Object> issueTopicMap;

    private int HIDE_TOP_MENU;
    private int HAS_ROOT_CATEGORY_PAGE;
    private int skuQty;
    private boolean showCheckin;
    /**
     * These start empty, so their getters return a map even before setPreload has run.
     */
    private Map<String, String> distributionRule = new HashMap<>();
    private HashMap<String, String> promptMap = new HashMap<>();
    private HashMap<String, Object> scoreRuleMap = new HashMap<>();

    public static UserInfo instance() {
        return INSTANCE;
    }

    /**
     * Every user field is assigned, so a reply that lacks a key clears that field rather than
     * keeping its old value; the WeChat and chat fields are not touched.
     */
    public void setInfo(JSONObject data) {
        userId = data.optString("USER_ID", "");
        userName = data.optString("USER_NAME", "");
        nickName = data.optString("NICK_NAME", "");
        portrait = data.optString("PORTRAIT", "");
        phoneNo = data.optString("TEL_PHONE", "");
        describe = data.optString("DESCRIPTION", "");
        gender = data.optInt("GENDER", 0);
        gradeLevel = data.optInt("GRADE_LEVEL", 0);
        gradeName = data.optString("GRADE_NAME", "");
        // SHOP_ID wins, and MEMBER_SELLER_ID is only the fallback, then 0:
        // {"SHOP_ID":3,"MEMBER_SELLER_ID":7} gives 3, {"MEMBER_SELLER_ID":7} gives 7 and {} gives
        // 0.
        shopId = data.optInt("SHOP_ID", data.optInt("MEMBER_SELLER_ID", 0));
        PLATFORM_ID = data.optString("PLATFORM_ID", "");
        IS_CUSTOMER_AGENCY = data.optInt("IS_CUSTOMER_AGENCY", 0);
        CUSTOMER_AGENCY_CODE = data.optString("CUSTOMER_AGENCY_CODE", "");
        IS_TEAM_ACCOUNT = data.optInt("IS_TEAM_ACCOUNT", 0);
        TEAM_ACCOUNT_CODE = data.optString("TEAM_ACCOUNT_CODE", "");
    }

    /**
     * DISTRIBUTION_RULES is the text of a [{"Key":..,"Value":..}] array; PROMPT and SCORE_RULE are
     * objects of strings.
     */
    public void setPreload(JSONObject data) {
        HIDE_TOP_MENU = data.optInt("HIDE_TOP_MENU", 0);
        HAS_ROOT_CATEGORY_PAGE = data.optInt("HAS_ROOT_CATEGORY_PAGE", 0);
        skuQty = data.optInt("SKU_QTY", 0);
        // Only exactly 1 turns check-in on; 0, 2 or a missing key all give false.
        showCheckin = data.optInt("SHOW_CHECKIN", 0) == 1;
        // A new map is built instead of clearing the old one, so a map handed out earlier by a
        // getter keeps its old entries.
        distributionRule = new HashMap<>();
        JSONArray rules = null;
        try {
            // A missing key parses as "[]" and gives no rules; text that is not a JSON array is
            // caught and leaves rules null.
            rules = new JSONArray(data.optString("DISTRIBUTION_RULES", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The null check lets a failed parse fall through with an empty distributionRule.
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            // Entries that are not objects are skipped; a repeated Key keeps the later Value, and
            // a missing Key or Value is stored as "".
            if (rule != null) {
                distributionRule.put(rule.optString("Key"), rule.optString("Value"));
            }
        }
        promptMap = new HashMap<>();
        scoreRuleMap = new HashMap<>();
        // A missing PROMPT or SCORE_RULE object, or one that is not an object, comes back from
        // optJSONObject as null and leaves its map empty.
        copyStrings(data.optJSONObject("PROMPT"), promptMap);
        copyStrings(data.optJSONObject("SCORE_RULE"), scoreRuleMap);
    }

    /**
     * The ? super String bound lets one method fill both the String-valued prompt map and the
     * Object-valued score map; every value is stored as text, so {"A":5} is stored as "5".
     */
    private static void copyStrings(JSONObject from, Map<String, ? super String> to) {
        // A null source gives a null iterator, which ends the loop at once.
        for (Iterator<String> keys = from == null ? null : from.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.optString(key));
        }
    }

    public boolean isLogin() {
        return userId.length() > 0;
    }

    public void logout() {
        // An empty JSONObject drives setInfo to reset every user field to "" or 0, which makes
        // isLogin() false; preload settings, tabBarTag and issueTopicMap are left as they are.
        setInfo(new JSONObject());
        wxCode = "";
        chatName = "";
        chatPassWord = "";
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getGender() {
        return gender;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public String getGradeName() {
        return gradeName;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getPLATFORM_ID() {
        return PLATFORM_ID;
    }

    public int getIS_CUSTOMER_AGENCY() {
        return IS_CUSTOMER_AGENCY;
    }

    public String getCUSTOMER_AGENCY_CODE() {
        return CUSTOMER_AGENCY_CODE;
    }

    public int getIS_TEAM_ACCOUNT() {
        return IS_TEAM_ACCOUNT;
    }

    public String getTEAM_ACCOUNT_CODE() {
        return TEAM_ACCOUNT_CODE;
    }

    /** The WeChat answer code: an auth code after a login, the pay result code after a payment. */
    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatPassWord() {
        return chatPassWord;
    }

    public void setChatPassWord(String chatPassWord) {
        this.chatPassWord = chatPassWord;
    }

    /** The tab MainActivity shows when it comes up next (10: the login screen); -1 when none. */
    public int getTabBarTag() {
        return tabBarTag;
    }

    public void setTabBarTag(int tabBarTag) {
        this.tabBarTag = tabBarTag;
    }

    public HashMap<String, Object> getIssueTopicMap() {
        return issueTopicMap;
    }

    public void setIssueTopicMap(HashMap<String, Object> issueTopicMap) {
        this.issueTopicMap = issueTopicMap;
    }

    public int getHIDE_TOP_MENU() {
        return HIDE_TOP_MENU;
    }

    public int getHAS_ROOT_CATEGORY_PAGE() {
        return HAS_ROOT_CATEGORY_PAGE;
    }

    public int getSkuQty() {
        return skuQty;
    }

    public boolean isShowCheckin() {
        return showCheckin;
    }

    public void setShowCheckin(boolean showCheckin) {
        this.showCheckin = showCheckin;
    }

    /**
     * Returned as a raw Map, so callers get untyped keys and values.
     */
    public Map getDistributionRule() {
        return distributionRule;
    }

    public HashMap<String, String> getPromptMap() {
        return promptMap;
    }

    public HashMap<String, Object> getScoreRuleMap() {
        return scoreRuleMap;
    }

    /** Seconds since the epoch (the group-buy ticker asks after each notice). */
    public int getNewInterval() {
        // Integer division drops the milliseconds; for example 1500999 ms gives 1500.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
