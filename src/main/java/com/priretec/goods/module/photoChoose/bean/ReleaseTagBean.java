/*
 * Describes one tag sent with a released image: an id, a message text, the media and source it
 * refers to, a position on the image as two doubles, a latitude and longitude pair, and a picture
 * URL. Fastjson maps each field to the upper-case JSON key in its annotation. The Parcelable
 * methods let ReleaseImageBean nest a typed list of these tags inside its own parcel.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ReleaseTagBean implements Parcelable {
	@JSONField(name = "ID")
	private int ID;//标签tagId
	@JSONField(name = "MESSAGE")
	private String MESSAGE;//标签内容名字
	@JSONField(name = "MEDIA_ID")
	private int MEDIA_ID;
	@JSONField(name = "SOURCE_ID")
	private int SOURCE_ID;
	@JSONField(name = "SOURCE_TYPE")
	private int SOURCE_TYPE;
	@JSONField(name = "POSITION_X")
	private double POSITION_X;
	@JSONField(name = "POSITION_Y")
	private double POSITION_Y;
	/**
	 * LATITUDE and LOGITUDE are separate from POSITION_X and POSITION_Y. The annotation fixes the
	 * key as LOGITUDE, spelled as the field is, so renaming the field alone leaves the JSON key
	 * unchanged.
	 */
	@JSONField(name = "LATITUDE")
	private double LATITUDE;//纬度
	@JSONField(name = "LOGITUDE")
	private double LOGITUDE;//经度
	@JSONField(name = "PIC_URL")
	private String PIC_URL;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getSOURCE_ID() {
		return SOURCE_ID;
	}

	public void setSOURCE_ID(int sOURCE_ID) {
		SOURCE_ID = sOURCE_ID;
	}

	public int getSOURCE_TYPE() {
		return SOURCE_TYPE;
	}

	public void setSOURCE_TYPE(int sOURCE_TYPE) {
		SOURCE_TYPE = sOURCE_TYPE;
	}

	public double getPOSITION_X() {
		return POSITION_X;
	}

	public void setPOSITION_X(double pOSITION_X) {
		POSITION_X = pOSITION_X;
	}

	public double getPOSITION_Y() {
		return POSITION_Y;
	}

	public void setPOSITION_Y(double pOSITION_Y) {
		POSITION_Y = pOSITION_Y;
	}

	public double getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(double lATITUDE) {
		LATITUDE = lATITUDE;
	}

	public double getLOGITUDE() {
		return LOGITUDE;
	}

	public void setLOGITUDE(double lOGITUDE) {
		LOGITUDE = lOGITUDE;
	}

	public String getMESSAGE() {
		return MESSAGE;
	}

	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}

	public int getMEDIA_ID() {
		return MEDIA_ID;
	}

	public void setMEDIA_ID(int mEDIA_ID) {
		MEDIA_ID = mEDIA_ID;
	}

	public ReleaseTagBean() {
		super();
	}

	/**
	 * Sets only the id and the message. The other numeric fields stay 0 and PIC_URL stays null.
	 */
	public ReleaseTagBean(int ID, String MESSAGE) {
		super();
		this.ID = ID;
		this.MESSAGE = MESSAGE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is four ints, four doubles, then the message string. ReleaseImageBean embeds this
	 * layout through writeTypedList, so the writer here and the Parcel constructor must change
	 * together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeInt(this.MEDIA_ID);
		dest.writeInt(this.SOURCE_ID);
		dest.writeInt(this.SOURCE_TYPE);
		dest.writeDouble(this.POSITION_X);
		dest.writeDouble(this.POSITION_Y);
		dest.writeDouble(this.LATITUDE);
		dest.writeDouble(this.LOGITUDE);
		dest.writeString(this.MESSAGE);
	}

	protected ReleaseTagBean(Parcel in) {
		this.ID = in.readInt();
		this.MEDIA_ID = in.readInt();
		this.SOURCE_ID = in.readInt();
		this.SOURCE_TYPE = in.readInt();
		this.POSITION_X = in.readDouble();
		this.POSITION_Y = in.readDouble();
		this.LATITUDE = in.readDouble();
		this.LOGITUDE = in.readDouble();
		this.MESSAGE = in.readString();
	}

	public static final Parcelable.Creator<ReleaseTagBean> CREATOR = new Parcelable.Creator<ReleaseTagBean>() {
		@Override
		public ReleaseTagBean createFromParcel(Parcel source) {
			return new ReleaseTagBean(source);
		}

		@Override
		public ReleaseTagBean[] newArray(int size) {
			return new ReleaseTagBean[size];
		}
	};
}
