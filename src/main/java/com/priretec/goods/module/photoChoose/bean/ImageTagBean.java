/*
 * Carries one tag placed on an image: its text, a position as two doubles, an id string, and
 * source id, source type and picture URL fields. Instances pass between Android components as a
 * Parcelable, so writeToParcel and the Parcel constructor must agree on the order of all seven
 * fields. toString gives a short form for debugging.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageTagBean implements Parcelable {
	
	private String name;//标签内容
	private double positionX;
	private double positionY;
	private String id;//id 标识
	
	private int SOURCE_ID;
	private int SOURCE_TYPE;
	private String PIC_URL;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPositionX() {
		return positionX;
	}
	public void setPositionX(double positionX) {
		this.positionX = positionX;
	}
	public double getPositionY() {
		return positionY;
	}
	public void setPositionY(double positionY) {
		this.positionY = positionY;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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

	public void setSOURCE_TYPE(int SOURCE_TYPE) {
		this.SOURCE_TYPE = SOURCE_TYPE;
	}

	public String getPIC_URL() {
		return PIC_URL;
	}
	public void setPIC_URL(String pIC_URL) {
		PIC_URL = pIC_URL;
	}
	
	public ImageTagBean() {
		super();
	}
	/**
	 * Sets the text, position, id and source type. SOURCE_ID stays 0 and PIC_URL stays null until
	 * their setters run.
	 */
	public ImageTagBean(String name, double positionX, double positionY,
			String id, int sOURCE_TYPE) {
		super();
		this.name = name;
		this.positionX = positionX;
		this.positionY = positionY;
		this.id = id;
		this.SOURCE_TYPE = sOURCE_TYPE;
	}
	/**
	 * Prints only the name, position and id, so two tags that differ only in source fields or
	 * picture URL print the same text.
	 */
	@Override
	public String toString() {
		return "ImageTagBean{" +
				"name='" + name + '\'' +
				", positionX=" + positionX +
				", positionY=" + positionY +
				", id='" + id + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is string, double, double, string, int, int, string. A new field must
	 * go at the same place in the Parcel constructor, or every later value is read as the wrong
	 * type.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeDouble(this.positionX);
		dest.writeDouble(this.positionY);
		dest.writeString(this.id);
		dest.writeInt(this.SOURCE_ID);
		dest.writeInt(this.SOURCE_TYPE);
		dest.writeString(this.PIC_URL);
	}

	protected ImageTagBean(Parcel in) {
		this.name = in.readString();
		this.positionX = in.readDouble();
		this.positionY = in.readDouble();
		this.id = in.readString();
		this.SOURCE_ID = in.readInt();
		this.SOURCE_TYPE = in.readInt();
		this.PIC_URL = in.readString();
	}

	public static final Parcelable.Creator<ImageTagBean> CREATOR = new Parcelable.Creator<ImageTagBean>() {
		@Override
		public ImageTagBean createFromParcel(Parcel source) {
			return new ImageTagBean(source);
		}

		@Override
		public ImageTagBean[] newArray(int size) {
			return new ImageTagBean[size];
		}
	};
}
