/*
 * Holds a named place used for tagging: a name, an address string, longitude and latitude as
 * doubles, and province, city and district strings. It travels between Android components as a
 * Parcelable whose write and read sides follow the same field order.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TagLocationBean implements Parcelable {
	
	private String NAME;// 名字
	private String LOCATION;// 地址信息
	/**
	 * Longitude is stored before latitude and is written to the parcel in that order.
	 * ReleaseTagBean puts LATITUDE first, so code that copies values between the two classes must
	 * match fields by name, not by position.
	 */
	private double LONGITUDE;//经度
	private double LATITUDE;//纬度
	private String PROVINCE;//省
	private String CITY;//市
	private String DISTRICT;//区
	
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getLOCATION() {
		return LOCATION;
	}
	public void setLOCATION(String lOCATION) {
		LOCATION = lOCATION;
	}
	public double getLONGITUDE() {
		return LONGITUDE;
	}
	public void setLONGITUDE(double lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}
	public double getLATITUDE() {
		return LATITUDE;
	}
	public void setLATITUDE(double lATITUDE) {
		LATITUDE = lATITUDE;
	}
	public String getPROVINCE() {
		return PROVINCE;
	}
	public void setPROVINCE(String pROVINCE) {
		PROVINCE = pROVINCE;
	}
	public String getCITY() {
		return CITY;
	}
	public void setCITY(String cITY) {
		CITY = cITY;
	}
	public String getDISTRICT() {
		return DISTRICT;
	}
	public void setDISTRICT(String dISTRICT) {
		DISTRICT = dISTRICT;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.NAME);
		dest.writeString(this.LOCATION);
		dest.writeDouble(this.LONGITUDE);
		dest.writeDouble(this.LATITUDE);
		dest.writeString(this.PROVINCE);
		dest.writeString(this.CITY);
		dest.writeString(this.DISTRICT);
	}

	/**
	 * Leaves the coordinates at 0.0 and all strings null. A 0.0, 0.0 pair is a valid point, so it
	 * cannot by itself mark a missing location.
	 */
	public TagLocationBean() {
	}

	protected TagLocationBean(Parcel in) {
		this.NAME = in.readString();
		this.LOCATION = in.readString();
		this.LONGITUDE = in.readDouble();
		this.LATITUDE = in.readDouble();
		this.PROVINCE = in.readString();
		this.CITY = in.readString();
		this.DISTRICT = in.readString();
	}

	public static final Parcelable.Creator<TagLocationBean> CREATOR = new Parcelable.Creator<TagLocationBean>() {
		@Override
		public TagLocationBean createFromParcel(Parcel source) {
			return new TagLocationBean(source);
		}

		@Override
		public TagLocationBean[] newArray(int size) {
			return new TagLocationBean[size];
		}
	};
}
