/*
 * Carries one product comment together with its author data, ratings and attached media.
 * NewCommentAdapter reads the name, anonymity flag, content, spec, star value, time, portrait and
 * media list to build a row. The other int fields hold counts, quality values and overall totals
 * that the adapters shown here do not read. The class holds plain fields with getters and setters
 * and does no checks of its own.
 */
package com.priretec.goods.module.comment.bean;

import java.util.List;

public class CommentBean {

    private String USER_NAME;
    /**
     * Stored as received. NewCommentAdapter decodes percent escapes only when it displays the
     * text.
     */
    private String CONTENT;
    /**
     * Passed unchanged to AppraiseStarView.setStarCount, so its range is whatever that view
     * accepts.
     */
    private int STATISFICATION_INDEX;
    /**
     * When true, NewCommentAdapter shows "***" in place of USER_NAME.
     */
    private boolean IS_ANONYMOUS;
    /**
     * Used as the Glide source for the round avatar.
     */
    private String POTRAIT;
    /**
     * Kept as a string. MallUtil.timeDate formats it at display time.
     */
    private String COMMENT_TIME;
    private String ORDER_SPEC;
    private int ORDER_DETAIL_ID;
    private int CONTENT_TYPE;
    private int TOTAL_LIKED;
    private int TOTAL_FOLLOWED;
    private int CONTENT_QUALITY;
    private int OVERALL_STATISFICATION_INDEX;
    private int OVERALL_GOOD_RATE;
    private int TOTAL;
    /**
     * May be null. NewCommentAdapter treats null and empty alike and hides the image grid for
     * both.
     */
    private List<CommentMedia> MEDIA_LIST;

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }

    public int getSTATISFICATION_INDEX() {
        return STATISFICATION_INDEX;
    }

    public void setSTATISFICATION_INDEX(int STATISFICATION_INDEX) {
        this.STATISFICATION_INDEX = STATISFICATION_INDEX;
    }

    public String getPOTRAIT() {
        return POTRAIT;
    }

    public void setPOTRAIT(String POTRAIT) {
        this.POTRAIT = POTRAIT;
    }

    public String getCOMMENT_TIME() {
        return COMMENT_TIME;
    }

    public void setCOMMENT_TIME(String COMMENT_TIME) {
        this.COMMENT_TIME = COMMENT_TIME;
    }

    public String getORDER_SPEC() {
        return ORDER_SPEC;
    }

    public void setORDER_SPEC(String ORDER_SPEC) {
        this.ORDER_SPEC = ORDER_SPEC;
    }

    public int getORDER_DETAIL_ID() {
        return ORDER_DETAIL_ID;
    }

    public void setORDER_DETAIL_ID(int ORDER_DETAIL_ID) {
        this.ORDER_DETAIL_ID = ORDER_DETAIL_ID;
    }

    public int getCONTENT_TYPE() {
        return CONTENT_TYPE;
    }

    public void setCONTENT_TYPE(int CONTENT_TYPE) {
        this.CONTENT_TYPE = CONTENT_TYPE;
    }

    public int getTOTAL_LIKED() {
        return TOTAL_LIKED;
    }

    public void setTOTAL_LIKED(int TOTAL_LIKED) {
        this.TOTAL_LIKED = TOTAL_LIKED;
    }

    public int getTOTAL_FOLLOWED() {
        return TOTAL_FOLLOWED;
    }

    public void setTOTAL_FOLLOWED(int TOTAL_FOLLOWED) {
        this.TOTAL_FOLLOWED = TOTAL_FOLLOWED;
    }

    public int getCONTENT_QUALITY() {
        return CONTENT_QUALITY;
    }

    public void setCONTENT_QUALITY(int CONTENT_QUALITY) {
        this.CONTENT_QUALITY = CONTENT_QUALITY;
    }

    public int getOVERALL_STATISFICATION_INDEX() {
        return OVERALL_STATISFICATION_INDEX;
    }

    public void setOVERALL_STATISFICATION_INDEX(int OVERALL_STATISFICATION_INDEX) {
        this.OVERALL_STATISFICATION_INDEX = OVERALL_STATISFICATION_INDEX;
    }

    public int getOVERALL_GOOD_RATE() {
        return OVERALL_GOOD_RATE;
    }

    public void setOVERALL_GOOD_RATE(int OVERALL_GOOD_RATE) {
        this.OVERALL_GOOD_RATE = OVERALL_GOOD_RATE;
    }

    public int getTOTAL() {
        return TOTAL;
    }

    public void setTOTAL(int TOTAL) {
        this.TOTAL = TOTAL;
    }

    public List<CommentMedia> getMEDIA_LIST() {
        return MEDIA_LIST;
    }

    public void setMEDIA_LIST(List<CommentMedia> MEDIA_LIST) {
        this.MEDIA_LIST = MEDIA_LIST;
    }

    /**
     * Boolean getter using the is prefix, so the name reads isIS_ANONYMOUS.
     */
    public boolean isIS_ANONYMOUS() {
        return IS_ANONYMOUS;
    }

    public void setIS_ANONYMOUS(boolean IS_ANONYMOUS) {
        this.IS_ANONYMOUS = IS_ANONYMOUS;
    }
}
