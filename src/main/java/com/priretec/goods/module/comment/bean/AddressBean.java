/*
 * Holds one address with eleven string fields and five int fields, and can be passed between
 * Android components as a Parcelable. The accessors only read and write the fields. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order with the same types: a
 * Parcel has no field names, so any change to one side without the other shifts every later value.
 * CREATOR is how the platform rebuilds an instance from a Parcel.
 */
package com.priretec.goods.module.comment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressBean implements Parcelable {

    /**
     * Any string may be null. Parcel.writeString accepts null, and readString gives null back.
     */
    private String NAME;
    private String COUNTRY;
    private String PROVINCE;
    private String CITY;
    private String COUNTY;
    private String ADDRESS;
    private String MOBILENO;
    private String PHONENO;
    private String EMAIL;
    private String POST_CODE;
    private String STREET;
    /**
     * The int fields start at 0 until set, and 0 is also what they carry through a Parcel in that
     * case.
     */
    private int ID;
    /**
     * An int rather than a boolean, and this class gives its values no meaning.
     */
    private int ISDEFAULT;
    private int PROVINCE_ID;
    private int CITY_ID;
    private int COUNTY_ID;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getCOUNTRY() {
        return COUNTRY;
    }

    public void setCOUNTRY(String COUNTRY) {
        this.COUNTRY = COUNTRY;
    }

    public String getPROVINCE() {
        return PROVINCE;
    }

    public void setPROVINCE(String PROVINCE) {
        this.PROVINCE = PROVINCE;
    }

    public String getCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public String getCOUNTY() {
        return COUNTY;
    }

    public void setCOUNTY(String COUNTY) {
        this.COUNTY = COUNTY;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getMOBILENO() {
        return MOBILENO;
    }

    public void setMOBILENO(String MOBILENO) {
        this.MOBILENO = MOBILENO;
    }

    public String getPHONENO() {
        return PHONENO;
    }

    public void setPHONENO(String PHONENO) {
        this.PHONENO = PHONENO;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getPOST_CODE() {
        return POST_CODE;
    }

    public void setPOST_CODE(String POST_CODE) {
        this.POST_CODE = POST_CODE;
    }

    public String getSTREET() {
        return STREET;
    }

    public void setSTREET(String STREET) {
        this.STREET = STREET;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getISDEFAULT() {
        return ISDEFAULT;
    }

    public void setISDEFAULT(int ISDEFAULT) {
        this.ISDEFAULT = ISDEFAULT;
    }

    public int getPROVINCE_ID() {
        return PROVINCE_ID;
    }

    public void setPROVINCE_ID(int PROVINCE_ID) {
        this.PROVINCE_ID = PROVINCE_ID;
    }

    public int getCITY_ID() {
        return CITY_ID;
    }

    public void setCITY_ID(int CITY_ID) {
        this.CITY_ID = CITY_ID;
    }

    public int getCOUNTY_ID() {
        return COUNTY_ID;
    }

    public void setCOUNTY_ID(int COUNTY_ID) {
        this.COUNTY_ID = COUNTY_ID;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eleven strings are written first, in declaration order, and the constructor below
        // must read them back in that order.
        dest.writeString(this.NAME);
        dest.writeString(this.COUNTRY);
        dest.writeString(this.PROVINCE);
        dest.writeString(this.CITY);
        dest.writeString(this.COUNTY);
        dest.writeString(this.ADDRESS);
        dest.writeString(this.MOBILENO);
        dest.writeString(this.PHONENO);
        dest.writeString(this.EMAIL);
        dest.writeString(this.POST_CODE);
        dest.writeString(this.STREET);
        // The five ints follow the strings. Reordering these or the reads below would swap values
        // such as ID and CITY_ID without any error.
        dest.writeInt(this.ID);
        dest.writeInt(this.ISDEFAULT);
        dest.writeInt(this.PROVINCE_ID);
        dest.writeInt(this.CITY_ID);
        dest.writeInt(this.COUNTY_ID);
    }

    /**
     * An empty instance, filled afterwards through the setters.
     */
    public AddressBean() {
    }

    /**
     * Mirrors writeToParcel exactly: strings first, then ints, in the same sequence.
     */
    protected AddressBean(Parcel in) {
        this.NAME = in.readString();
        this.COUNTRY = in.readString();
        this.PROVINCE = in.readString();
        this.CITY = in.readString();
        this.COUNTY = in.readString();
        this.ADDRESS = in.readString();
        this.MOBILENO = in.readString();
        this.PHONENO = in.readString();
        this.EMAIL = in.readString();
        this.POST_CODE = in.readString();
        this.STREET = in.readString();
        this.ID = in.readInt();
        this.ISDEFAULT = in.readInt();
        this.PROVINCE_ID = in.readInt();
        this.CITY_ID = in.readInt();
        this.COUNTY_ID = in.readInt();
    }

    /**
     * Android's Parcelable contract needs a public static field with this exact name to unparcel
     * the class.
     */
    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel source) {
            return new AddressBean(source);
        }

        @Override
        public AddressBean[] newArray(int size) {
            // Returns an array of nulls of the requested length.
            return new AddressBean[size];
        }
    };
}
