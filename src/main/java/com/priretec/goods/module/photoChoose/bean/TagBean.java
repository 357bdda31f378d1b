/*
 * Holds one tag record with these fields: a numeric id and category id, a name, creation and
 * modification stamps and users stored as strings, a remark, a picture URL, and a follower count,
 * a status and a removal flag kept as ints. An instance can be saved with Java serialization and
 * can also pass between Android components as a Parcelable. The two mechanisms are independent:
 * Java serialization writes the fields directly, while the Parcelable path uses the ordered writes
 * in writeToParcel.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 标签bean
 * 
 */
public class TagBean implements Serializable, Parcelable {

	private int ID;// 标识
	private int TOPIC_CATEGORY_ID;
	private String NAME;
	private String CREATE_DATE;
	private String CREATE_USER;
	private String MODIFY_DATE;
	private String MODIFY_USER;
	private String REMARK;
	private String PIC_URL;
	private int TOTAL_FOLLOWED;// 粉丝
	private int STATUS;
	/**
	 * Kept as an int rather than a boolean, so callers compare it with numbers instead of true or
	 * false.
	 */
	private int IS_REMOVED;// 删除 标记

	/**
	 * All ints start at 0 and all strings at null until the setters or the Parcel constructor fill
	 * them.
	 */
	public TagBean() {
		super();
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getTOPIC_CATEGORY_ID() {
		return TOPIC_CATEGORY_ID;
	}

	public void setTOPIC_CATEGORY_ID(int tOPIC_CATEGORY_ID) {
		TOPIC_CATEGORY_ID = tOPIC_CATEGORY_ID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getCREATE_DATE() {
		return CREATE_DATE;
	}

	public void setCREATE_DATE(String cREATE_DATE) {
		CREATE_DATE = cREATE_DATE;
	}

	public String getCREATE_USER() {
		return CREATE_USER;
	}

	public void setCREATE_USER(String cREATE_USER) {
		CREATE_USER = cREATE_USER;
	}

	public String getMODIFY_DATE() {
		return MODIFY_DATE;
	}

	public void setMODIFY_DATE(String mODIFY_DATE) {
		MODIFY_DATE = mODIFY_DATE;
	}

	public String getMODIFY_USER() {
		return MODIFY_USER;
	}

	public void setMODIFY_USER(String mODIFY_USER) {
		MODIFY_USER = mODIFY_USER;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}

	public String getPIC_URL() {
		return PIC_URL;
	}

	public void setPIC_URL(String pIC_URL) {
		PIC_URL = pIC_URL;
	}

	public int getTOTAL_FOLLOWED() {
		return TOTAL_FOLLOWED;
	}

	public void setTOTAL_FOLLOWED(int tOTAL_FOLLOWED) {
		TOTAL_FOLLOWED = tOTAL_FOLLOWED;
	}

	public int getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(int sTATUS) {
		STATUS = sTATUS;
	}

	public int getIS_REMOVED() {
		return IS_REMOVED;
	}

	public void setIS_REMOVED(int iS_REMOVED) {
		IS_REMOVED = iS_REMOVED;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes two ints, then seven strings, then three ints, in declaration order. The Parcel
	 * constructor mirrors this order. A mismatch would misassign every later value; for example,
	 * NAME's text would land in CREATE_DATE.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeInt(this.TOPIC_CATEGORY_ID);
		dest.writeString(this.NAME);
		dest.writeString(this.CREATE_DATE);
		dest.writeString(this.CREATE_USER);
		dest.writeString(this.MODIFY_DATE);
		dest.writeString(this.MODIFY_USER);
		dest.writeString(this.REMARK);
		dest.writeString(this.PIC_URL);
		dest.writeInt(this.TOTAL_FOLLOWED);
		dest.writeInt(this.STATUS);
		dest.writeInt(this.IS_REMOVED);
	}

	protected TagBean(Parcel in) {
		this.ID = in.readInt();
		this.TOPIC_CATEGORY_ID = in.readInt();
		this.NAME = in.readString();
		this.CREATE_DATE = in.readString();
		this.CREATE_USER = in.readString();
		this.MODIFY_DATE = in.readString();
		this.MODIFY_USER = in.readString();
		this.REMARK = in.readString();
		this.PIC_URL = in.readString();
		this.TOTAL_FOLLOWED = in.readInt();
		this.STATUS = in.readInt();
		this.IS_REMOVED = in.readInt();
	}

	public static final Parcelable.Creator<TagBean> CREATOR = new Parcelable.Creator<TagBean>() {
		@Override
		public TagBean createFromParcel(Parcel source) {
			return new TagBean(source);
		}

		@Override
		public TagBean[] newArray(int size) {
			return new TagBean[size];
		}
	};
}
