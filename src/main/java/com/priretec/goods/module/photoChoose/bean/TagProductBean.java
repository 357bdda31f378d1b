/*
 * Holds one product used for tagging: an id, a store id, name, description and cover strings, and
 * a price as a double. The Parcelable methods write and read these six fields in the same order so
 * instances can move between Android components.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TagProductBean implements Parcelable {
	
	private int ID;// 标识
	private int STORE_ID;// 商铺ID
	private String NAME;// 商品名字
	private String DESCRIPTION;// 商品描述
	private String COVER;// 商品封面
	/**
	 * A double cannot hold every decimal exactly; 0.1 plus 0.2 gives 0.30000000000000004. Round or
	 * format the price before showing totals.
	 */
	private double PRICE;// 价格
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getSTORE_ID() {
		return STORE_ID;
	}
	public void setSTORE_ID(int sTORE_ID) {
		STORE_ID = sTORE_ID;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}
	public String getCOVER() {
		return COVER;
	}
	public void setCOVER(String cOVER) {
		COVER = cOVER;
	}
	public double getPRICE() {
		return PRICE;
	}
	public void setPRICE(double pRICE) {
		PRICE = pRICE;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes two ints, three strings, then the price. The Parcel constructor reads them in the
	 * same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ID);
		dest.writeInt(this.STORE_ID);
		dest.writeString(this.NAME);
		dest.writeString(this.DESCRIPTION);
		dest.writeString(this.COVER);
		dest.writeDouble(this.PRICE);
	}

	public TagProductBean() {
	}

	protected TagProductBean(Parcel in) {
		this.ID = in.readInt();
		this.STORE_ID = in.readInt();
		this.NAME = in.readString();
		this.DESCRIPTION = in.readString();
		this.COVER = in.readString();
		this.PRICE = in.readDouble();
	}

	public static final Parcelable.Creator<TagProductBean> CREATOR = new Parcelable.Creator<TagProductBean>() {
		@Override
		public TagProductBean createFromParcel(Parcel source) {
			return new TagProductBean(source);
		}

		@Override
		public TagProductBean[] newArray(int size) {
			return new TagProductBean[size];
		}
	};
}
