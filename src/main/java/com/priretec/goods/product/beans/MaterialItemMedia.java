/*
 * Holds one media entry with its URL, type and size, built from JSON or from a Parcel. It also
 * carries two fields the JSON does not supply: a local file path and a selection flag. Both travel
 * through the Parcel along with the JSON-read fields.
 */
package com.priretec.goods.product.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MaterialItemMedia implements Parcelable {
    private int ID;
    private int SOURCE_ID;
    private int SOURCE_TYPE;
    private int MEDIA_TYPE;
    private String MEDIA_URL;
    private int MEDIA_HEIGHT;
    private int MEDIA_WIDTH;
    private String localPath;   //本地图片路径
    /**
     * A Boolean rather than a boolean, so it can be null after setSelected(null) or after
     * unparcelling a 0 byte; unboxing getSelected() into a boolean would then throw.
     */
    private Boolean isSelected;     //选择标记
    /**
     * New entries from JSON start selected (true), and localPath starts null until setLocalPath is
     * called.
     */
    public MaterialItemMedia(JSONObject json) {
        ID = json.optInt("ID");
        SOURCE_ID = json.optInt("SOURCE_ID");
        SOURCE_TYPE = json.optInt("SOURCE_TYPE");
        MEDIA_TYPE = json.optInt("MEDIA_TYPE");
        MEDIA_URL = json.optString("MEDIA_URL", "");
        MEDIA_HEIGHT = json.optInt("MEDIA_HEIGHT");
        MEDIA_WIDTH = json.optInt("MEDIA_WIDTH");
        isSelected = true;
    }

    protected MaterialItemMedia(Parcel in) {
        ID = in.readInt();
        SOURCE_ID = in.readInt();
        SOURCE_TYPE = in.readInt();
        MEDIA_TYPE = in.readInt();
        MEDIA_URL = in.readString();
        MEDIA_HEIGHT = in.readInt();
        MEDIA_WIDTH = in.readInt();
        // The byte encodes the three-state Boolean: 0 is null, 1 is true and 2 is false. Any other
        // byte also reads as false, because only 1 maps to true.
        byte tmpIsSelected = in.readByte();
        isSelected = tmpIsSelected == 0 ? null : tmpIsSelected == 1;
        localPath = in.readString();
    }

    public static final Creator<MaterialItemMedia> CREATOR = new Creator<MaterialItemMedia>() {
        @Override
        public MaterialItemMedia createFromParcel(Parcel in) {
            return new MaterialItemMedia(in);
        }

        @Override
        public MaterialItemMedia[] newArray(int size) {
            return new MaterialItemMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeInt(SOURCE_ID);
        dest.writeInt(SOURCE_TYPE);
        dest.writeInt(MEDIA_TYPE);
        dest.writeString(MEDIA_URL);
        dest.writeInt(MEDIA_HEIGHT);
        dest.writeInt(MEDIA_WIDTH);
        // Write order must match the Parcel constructor: seven JSON fields, then the selection
        // byte, then localPath last.
        dest.writeByte((byte) (isSelected == null ? 0 : isSelected ? 1 : 2));
        dest.writeString(localPath);
    }

    public int getID() {
        return ID;
    }

    public int getSOURCE_ID() {
        return SOURCE_ID;
    }

    public int getSOURCE_TYPE() {
        return SOURCE_TYPE;
    }

    public int getMEDIA_TYPE() {
        return MEDIA_TYPE;
    }

    public String getMEDIA_URL() {
        return MEDIA_URL;
    }

    public int getMEDIA_HEIGHT() {
        return MEDIA_HEIGHT;
    }

    public int getMEDIA_WIDTH() {
        return MEDIA_WIDTH;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
