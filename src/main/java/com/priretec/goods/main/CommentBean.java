/*
 * Holds one comment or chat record and lets Android pass it between components as a Parcelable.
 * The record covers sender and receiver user IDs, seller IDs, source and chat type, the audit
 * fields, nicknames and portraits, the text, one nested TopicChatBean and a boxed list-top flag.
 * writeToParcel writes the fields in a fixed order, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Parcel data carries no field names, so the
 * write list and the read list must stay aligned field for field.
 */
package com.priretec.goods.main;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable
{
    private String FROM_USER_ID;//发起方用户ID
    private String TO_USER_ID;//接受方用户ID
    private int ID;
    private int FROM_SELLER_ID;
    private int TO_SELLER_ID;
    private int PREV_CHAT_ID;
    private int SOURCE_TYPE;
    private int SOURCE_ID;
    private int CHAT_TYPE;
    private String CREATE_DATE;//创建日期
    private String CREATE_USER;//创建人
    private String MODIFY_DATE;//修改日期
    private String MODIFY_USER;//修改人
    private String FROM_NICK_NAME;
    private String FROM_PORTRAIT;
    private String TO_NICK_NAME;
    private String TO_PORTRAIT;
    private int CHILDREN_CHAT_TOTAL;
    private String TEXT_CONTENT;
    /**
     * Nested record, written with writeParcelable, so TopicChatBean must itself implement
     * Parcelable; a null value is carried through and read back as null.
     */
    private TopicChatBean TOP_CHILD_CHAT;
    /**
     * Boxed Boolean, so it can be unset (null); this is why it is written with writeValue rather
     * than a primitive write.
     */
    private Boolean isListTop;

    public String getFROM_USER_ID() {
        return FROM_USER_ID;
    }

    public void setFROM_USER_ID(String FROM_USER_ID) {
        this.FROM_USER_ID = FROM_USER_ID;
    }

    public String getTO_USER_ID() {
        return TO_USER_ID;
    }

    public void setTO_USER_ID(String TO_USER_ID) {
        this.TO_USER_ID = TO_USER_ID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFROM_SELLER_ID() {
        return FROM_SELLER_ID;
    }

    public void setFROM_SELLER_ID(int FROM_SELLER_ID) {
        this.FROM_SELLER_ID = FROM_SELLER_ID;
    }

    public int getTO_SELLER_ID() {
        return TO_SELLER_ID;
    }

    public void setTO_SELLER_ID(int TO_SELLER_ID) {
        this.TO_SELLER_ID = TO_SELLER_ID;
    }

    public int getPREV_CHAT_ID() {
        return PREV_CHAT_ID;
    }

    public void setPREV_CHAT_ID(int PREV_CHAT_ID) {
        this.PREV_CHAT_ID = PREV_CHAT_ID;
    }

    public int getSOURCE_TYPE() {
        return SOURCE_TYPE;
    }

    public void setSOURCE_TYPE(int SOURCE_TYPE) {
        this.SOURCE_TYPE = SOURCE_TYPE;
    }

    public int getSOURCE_ID() {
        return SOURCE_ID;
    }

    public void setSOURCE_ID(int SOURCE_ID) {
        this.SOURCE_ID = SOURCE_ID;
    }

    public int getCHAT_TYPE() {
        return CHAT_TYPE;
    }

    public void setCHAT_TYPE(int CHAT_TYPE) {
        this.CHAT_TYPE = CHAT_TYPE;
    }

    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getMODIFY_DATE() {
        return MODIFY_DATE;
    }

    public void setMODIFY_DATE(String MODIFY_DATE) {
        this.MODIFY_DATE = MODIFY_DATE;
    }

    public String getMODIFY_USER() {
        return MODIFY_USER;
    }

    public void setMODIFY_USER(String MODIFY_USER) {
        this.MODIFY_USER = MODIFY_USER;
    }

    public String getFROM_NICK_NAME() {
        return FROM_NICK_NAME;
    }

    public void setFROM_NICK_NAME(String FROM_NICK_NAME) {
        this.FROM_NICK_NAME = FROM_NICK_NAME;
    }

    public String getFROM_PORTRAIT() {
        return FROM_PORTRAIT;
    }

    public void setFROM_PORTRAIT(String FROM_PORTRAIT) {
        this.FROM_PORTRAIT = FROM_PORTRAIT;
    }

    public String getTO_NICK_NAME() {
        return TO_NICK_NAME;
    }

    public void setTO_NICK_NAME(String TO_NICK_NAME) {
        this.TO_NICK_NAME = TO_NICK_NAME;
    }

    public String getTO_PORTRAIT() {
        return TO_PORTRAIT;
    }

    public void setTO_PORTRAIT(String TO_PORTRAIT) {
        this.TO_PORTRAIT = TO_PORTRAIT;
    }

    public int getCHILDREN_CHAT_TOTAL() {
        return CHILDREN_CHAT_TOTAL;
    }

    public void setCHILDREN_CHAT_TOTAL(int CHILDREN_CHAT_TOTAL) {
        this.CHILDREN_CHAT_TOTAL = CHILDREN_CHAT_TOTAL;
    }

    public String getTEXT_CONTENT() {
        return TEXT_CONTENT;
    }

    public void setTEXT_CONTENT(String TEXT_CONTENT) {
        this.TEXT_CONTENT = TEXT_CONTENT;
    }

    public TopicChatBean getTOP_CHILD_CHAT() {
        return TOP_CHILD_CHAT;
    }

    public void setTOP_CHILD_CHAT(TopicChatBean TOP_CHILD_CHAT) {
        this.TOP_CHILD_CHAT = TOP_CHILD_CHAT;
    }

    /**
     * Returns the boxed value, which stays null unless set; unboxing it straight into a boolean at
     * a call site throws a NullPointerException in that case.
     */
    public Boolean getListTop() {
        return isListTop;
    }

    public void setListTop(Boolean listTop) {
        isListTop = listTop;
    }

    /**
     * Static accessor for the same CREATOR instance declared below.
     */
    public static Creator<CommentBean> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.FROM_USER_ID);
        dest.writeString(this.TO_USER_ID);
        dest.writeInt(this.ID);
        dest.writeInt(this.FROM_SELLER_ID);
        dest.writeInt(this.TO_SELLER_ID);
        dest.writeInt(this.PREV_CHAT_ID);
        dest.writeInt(this.SOURCE_TYPE);
        dest.writeInt(this.SOURCE_ID);
        dest.writeInt(this.CHAT_TYPE);
        dest.writeString(this.CREATE_DATE);
        dest.writeString(this.CREATE_USER);
        dest.writeString(this.MODIFY_DATE);
        dest.writeString(this.MODIFY_USER);
        dest.writeString(this.FROM_NICK_NAME);
        dest.writeString(this.FROM_PORTRAIT);
        dest.writeString(this.TO_NICK_NAME);
        dest.writeString(this.TO_PORTRAIT);
        dest.writeInt(this.CHILDREN_CHAT_TOTAL);
        dest.writeString(this.TEXT_CONTENT);
        // Writes the nested object's class name followed by its own fields, or a null marker.
        dest.writeParcelable(this.TOP_CHILD_CHAT, flags);
        // writeValue writes a type tag before the value, which lets null round-trip; readValue
        // below depends on that tag.
        dest.writeValue(this.isListTop);
    }

    /**
     * Leaves every field at its default: null strings, 0 ints, null nested record and null flag;
     * values then come only through the setters.
     */
    public CommentBean() {
    }

    /**
     * Mirrors writeToParcel exactly; a swap between two fields of the same type would not fail, it
     * would silently exchange their values.
     */
    protected CommentBean(Parcel in) {
        this.FROM_USER_ID = in.readString();
        this.TO_USER_ID = in.readString();
        this.ID = in.readInt();
        this.FROM_SELLER_ID = in.readInt();
        this.TO_SELLER_ID = in.readInt();
        this.PREV_CHAT_ID = in.readInt();
        this.SOURCE_TYPE = in.readInt();
        this.SOURCE_ID = in.readInt();
        this.CHAT_TYPE = in.readInt();
        this.CREATE_DATE = in.readString();
        this.CREATE_USER = in.readString();
        this.MODIFY_DATE = in.readString();
        this.MODIFY_USER = in.readString();
        this.FROM_NICK_NAME = in.readString();
        this.FROM_PORTRAIT = in.readString();
        this.TO_NICK_NAME = in.readString();
        this.TO_PORTRAIT = in.readString();
        this.CHILDREN_CHAT_TOTAL = in.readInt();
        this.TEXT_CONTENT = in.readString();
        // The TopicChatBean class loader is needed to find that type's CREATOR when the nested
        // object is rebuilt.
        this.TOP_CHILD_CHAT = in.readParcelable(TopicChatBean.class.getClassLoader());
        // readValue returns Object, so the cast restores the Boolean; a written null comes back as
        // null.
        this.isListTop = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up a public static field with exactly this name to rebuild CommentBean
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            // Returns an array of the requested length with every slot null, as the Creator
            // contract expects.
            return new CommentBean[size];
        }
    };
}
