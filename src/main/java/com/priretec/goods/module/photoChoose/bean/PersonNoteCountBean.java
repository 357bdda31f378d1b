/*
 * Holds four int counters, named for own notes, drafts, favorite notes and favorite folders, and
 * carries them across Android components as a Parcelable. The values travel as a plain sequence of
 * ints, so writeToParcel and the Parcel constructor must list them in the same order.
 */
package com.priretec.goods.module.photoChoose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonNoteCountBean implements Parcelable{

	private int SELF_NOTE_COUNT;
	private int SELF_DRAFT_COUNT;
	private int FAVORITE_NOTE_COUNT;
	private int FAVORITE_FOLDER_COUNT;
	
	public int getSELF_NOTE_COUNT() {
		return SELF_NOTE_COUNT;
	}
	public void setSELF_NOTE_COUNT(int sELF_NOTE_COUNT) {
		SELF_NOTE_COUNT = sELF_NOTE_COUNT;
	}
	public int getSELF_DRAFT_COUNT() {
		return SELF_DRAFT_COUNT;
	}
	public void setSELF_DRAFT_COUNT(int sELF_DRAFT_COUNT) {
		SELF_DRAFT_COUNT = sELF_DRAFT_COUNT;
	}
	public int getFAVORITE_NOTE_COUNT() {
		return FAVORITE_NOTE_COUNT;
	}
	public void setFAVORITE_NOTE_COUNT(int fAVORITE_NOTE_COUNT) {
		FAVORITE_NOTE_COUNT = fAVORITE_NOTE_COUNT;
	}
	public int getFAVORITE_FOLDER_COUNT() {
		return FAVORITE_FOLDER_COUNT;
	}
	public void setFAVORITE_FOLDER_COUNT(int fAVORITE_FOLDER_COUNT) {
		FAVORITE_FOLDER_COUNT = fAVORITE_FOLDER_COUNT;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * For example, counts 3, 1, 5, 2 are written as ints 3, 1, 5, 2. Swapping two read lines in
	 * the Parcel constructor would silently swap those counts, because all four are ints and
	 * nothing raises an error.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.SELF_NOTE_COUNT);
		dest.writeInt(this.SELF_DRAFT_COUNT);
		dest.writeInt(this.FAVORITE_NOTE_COUNT);
		dest.writeInt(this.FAVORITE_FOLDER_COUNT);
	}

	/**
	 * Leaves all four counts at 0 until the setters run.
	 */
	public PersonNoteCountBean() {
	}

	protected PersonNoteCountBean(Parcel in) {
		this.SELF_NOTE_COUNT = in.readInt();
		this.SELF_DRAFT_COUNT = in.readInt();
		this.FAVORITE_NOTE_COUNT = in.readInt();
		this.FAVORITE_FOLDER_COUNT = in.readInt();
	}

	public static final Parcelable.Creator<PersonNoteCountBean> CREATOR = new Parcelable.Creator<PersonNoteCountBean>() {
		@Override
		public PersonNoteCountBean createFromParcel(Parcel source) {
			return new PersonNoteCountBean(source);
		}

		@Override
		public PersonNoteCountBean[] newArray(int size) {
			return new PersonNoteCountBean[size];
		}
	};
}
