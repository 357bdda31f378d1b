/*
 * Holds a display name and an int resource value and carries them between Android components as a
 * Parcelable. The Parcel constructor reads back the same two fields in the order that
 * writeToParcel writes them.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddTagBean implements Parcelable{
	
	private String name;
	private int resource;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getResource() {
		return resource;
	}
	public void setResource(int resource) {
		this.resource = resource;
	}
	
	/**
	 * Writes name before resource. The Parcel constructor must read them in this same order,
	 * because a Parcel stores values in sequence with no field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeInt(this.resource);
	}

	public AddTagBean(){
		
	}

	public AddTagBean(String name, int resource) {
		this.name = name;
		this.resource = resource;
	}

	protected AddTagBean(Parcel in) {
		this.name = in.readString();
		this.resource = in.readInt();
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AddTagBean> CREATOR = new Parcelable.Creator<AddTagBean>() {
		@Override
		public AddTagBean createFromParcel(Parcel source) {
			return new AddTagBean(source);
		}

		@Override
		public AddTagBean[] newArray(int size) {
			return new AddTagBean[size];
		}
	};
}
