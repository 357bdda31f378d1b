/*
 * Describes one image being released along with the tags placed on it, mapped to upper-case JSON
 * keys through fastjson JSONField annotations. The tag list nests ReleaseTagBean objects, which
 * are parceled through ReleaseTagBean.CREATOR, so the parcel layouts of both classes must stay in
 * step. Parcel round trips carry the tag list and the six annotated scalar fields.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ReleaseImageBean implements Parcelable {

	/**
	 * The annotation fixes the JSON key to the upper-case name shown, whatever property name the
	 * getter would otherwise yield.
	 */
	@JSONField(name = "ADDED_SOCIAL_MEDIA_TAG_LIST")
	private List<ReleaseTagBean> ADDED_SOCIAL_MEDIA_TAG_LIST;
	@JSONField(name = "ID")
	private int ID;
	@JSONField(name = "USER_ID")
	private String USER_ID;
	@JSONField(name = "MEDIA_TYPE")
	private String MEDIA_TYPE;
	@JSONField(name = "MEDIA_URL")
	private String MEDIA_URL;
	/**
	 * Height and width come in as strings, unlike the double width and height fields below, so
	 * callers must parse them before doing arithmetic.
	 */
	@JSONField(name = "MEDIA_HEIGHT")
	private String MEDIA_HEIGHT;
	@JSONField(name = "MEDIA_WIDTH")
	private String MEDIA_WIDTH;

	/**
	 * These three doubles have no JSONField annotation, so any JSON key they get follows
	 * fastjson's default naming from their getters.
	 */
	private double scale;
	private double width;
	private double height;

	public List<ReleaseTagBean> getADDED_SOCIAL_MEDIA_TAG_LIST() {
		return ADDED_SOCIAL_MEDIA_TAG_LIST;
	}

	public void setADDED_SOCIAL_MEDIA_TAG_LIST(
			List<ReleaseTagBean> aDDED_SOCIAL_MEDIA_TAG_LIST) {
		ADDED_SOCIAL_MEDIA_TAG_LIST = aDDED_SOCIAL_MEDIA_TAG_LIST;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getMEDIA_TYPE() {
		return MEDIA_TYPE;
	}

	public void setMEDIA_TYPE(String mEDIA_TYPE) {
		MEDIA_TYPE = mEDIA_TYPE;
	}

	public String getMEDIA_URL() {
		return MEDIA_URL;
	}

	public void setMEDIA_URL(String mEDIA_URL) {
		MEDIA_URL = mEDIA_URL;
	}

	public String getMEDIA_HEIGHT() {
		return MEDIA_HEIGHT;
	}

	public void setMEDIA_HEIGHT(String mEDIA_HEIGHT) {
		MEDIA_HEIGHT = mEDIA_HEIGHT;
	}

	public String getMEDIA_WIDTH() {
		return MEDIA_WIDTH;
	}

	public void setMEDIA_WIDTH(String mEDIA_WIDTH) {
		MEDIA_WIDTH = mEDIA_WIDTH;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The tag list goes first through writeTypedList, which stores a length and then each tag's
	 * own writeToParcel output. A null list is written as a marker that createTypedArrayList reads
	 * back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.ADDED_SOCIAL_MEDIA_TAG_LIST);
		dest.writeInt(this.ID);
		dest.writeString(this.USER_ID);
		dest.writeString(this.MEDIA_TYPE);
		dest.writeString(this.MEDIA_URL);
		dest.writeString(this.MEDIA_HEIGHT);
		dest.writeString(this.MEDIA_WIDTH);
	}

	public ReleaseImageBean(){
		
	}
	
	/**
	 * Builds an image from its tags, id and URL. USER_ID, the media type and the size strings stay
	 * null.
	 */
	public ReleaseImageBean(List<ReleaseTagBean> ADDED_SOCIAL_MEDIA_TAG_LIST,
			int ID, String MEDIA_URL) {
		super();
		this.ADDED_SOCIAL_MEDIA_TAG_LIST = ADDED_SOCIAL_MEDIA_TAG_LIST;
		this.ID = ID;
		this.MEDIA_URL = MEDIA_URL;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them, starting with the tag list.
	 */
	protected ReleaseImageBean(Parcel in) {
		this.ADDED_SOCIAL_MEDIA_TAG_LIST = in
				.createTypedArrayList(ReleaseTagBean.CREATOR);
		this.ID = in.readInt();
		this.USER_ID = in.readString();
		this.MEDIA_TYPE = in.readString();
		this.MEDIA_URL = in.readString();
		this.MEDIA_HEIGHT = in.readString();
		this.MEDIA_WIDTH = in.readString();
	}

	public static final Parcelable.Creator<ReleaseImageBean> CREATOR = new Parcelable.Creator<ReleaseImageBean>() {
		@Override
		public ReleaseImageBean createFromParcel(Parcel source) {
			return new ReleaseImageBean(source);
		}

		@Override
		public ReleaseImageBean[] newArray(int size) {
			return new ReleaseImageBean[size];
		}
	};
}
