/*
 * Holds one template component parsed from a server JSON object, together with its media entries,
 * and carries it between Android components as a Parcelable. The JSON constructor fills the
 * display and button fields and turns each MEDIA_LIST entry into a TFTemplateItem. index is not
 * part of the JSON and is only set through setIndex. writeToParcel and the Parcel constructor must
 * move the same fields in the same order, with the item list last, or every later field is read
 * from the wrong position.
 */
package com.priretec.goods.main.tf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板基本信息
 */
public class TFTemplateInfo implements Parcelable{

    /**
     * The caller assigns this through setIndex. It stays 0 after JSON parsing, but it is written
     * first into the parcel, so it survives unmarshalling.
     */
    private int index;

    // 模板编码
    private String templateCode;
    // 模板类型
    private int templateType;
    //模板样式图片
    private String templateImage;
    // 标题
    private String title;
    //            按钮标题
    private String buttonTitle;
    // 按钮跳转的类型
    private int buttonType;
    // 按钮跳转的二级类型
    private int buttonSubType;
    // 序列
    private int sequenceNo;
    // 按钮的参数
    private String buttonParam;
    // 按钮静态页面URL
    private String pageUrl;

    private ArrayList<TFTemplateItem> itemArr;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Missing keys fall back to an empty string or 0. The object itself must be non-null because
     * every statement reads from it.
     */
    public TFTemplateInfo(JSONObject json) {

        templateCode = json.optString("TEMPLATE_CODE", "");
        templateType = json.optInt("TEMPLATE_TYPE", 0);
        templateImage = json.optString("TEMPLATE_SAMPLE_IMAGE", "");
        title = json.optString("TITLE", "");
        buttonTitle = json.optString("BUTTON_TITLE", "");
        buttonType = json.optInt("BUTTON_URL_TYPE",0);
        buttonSubType = json.optInt("BUTTON_SUB_URL_TYPE", 0);
        sequenceNo = json.optInt("SEQUENCE_NO", 0);
        buttonParam = json.optString("BUTTON_PARAMS", "");
        pageUrl = json.optString("PAGE_URL", "");

        /**
         *  解析模板数据列表
         */
        JSONArray array = json.optJSONArray("MEDIA_LIST");
        // Both constructors assign a list, so getItemArr does not return null. The list is empty
        // when MEDIA_LIST is missing.
        ArrayList<TFTemplateItem> tmpItems = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                TFTemplateItem item = new TFTemplateItem(obj);
                tmpItems.add(item);
            }
        }
        itemArr = tmpItems;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getTemplateImage() {
        return templateImage;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public int getButtonType() {
        return buttonType;
    }

    public int getButtonSubType() {
        return buttonSubType;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public String getButtonParam() {
        return buttonParam;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public ArrayList<TFTemplateItem> getItemArr() {
        return itemArr;
    }

    protected TFTemplateInfo(Parcel in){
        index = in.readInt();
        templateCode = in.readString();
        templateType = in.readInt();
        templateImage = in.readString();
        title = in.readString();
        buttonTitle = in.readString();
        buttonType = in.readInt();
        buttonSubType = in.readInt();
        sequenceNo = in.readInt();
        buttonParam = in.readString();
        pageUrl = in.readString();
        itemArr = new ArrayList<>();
        // The class loader lets readList find TFTemplateItem.CREATOR for each element that
        // writeList stored.
        in.readList(itemArr, TFTemplateItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(templateCode);
        dest.writeInt(templateType);
        dest.writeString(templateImage);
        dest.writeString(title);
        dest.writeString(buttonTitle);
        dest.writeInt(buttonType);
        dest.writeInt(buttonSubType);
        dest.writeInt(sequenceNo);
        dest.writeString(buttonParam);
        dest.writeString(pageUrl);
        // Written last to match the Parcel constructor, which reads the list after pageUrl.
        dest.writeList(itemArr);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, for example when a
     * TFTemplateInfo is read back from an Intent or from an enclosing parcel.
     */
    public static final Creator<TFTemplateInfo> CREATOR = new Creator<TFTemplateInfo>() {
        @Override
        public TFTemplateInfo createFromParcel(Parcel in) {
            return new TFTemplateInfo(in);
        }

        @Override
        public TFTemplateInfo[] newArray(int size) {
            return new TFTemplateInfo[size];
        }
    };


    @Override
    public String toString() {
        // The item list is printed through each TFTemplateItem's own toString.
        return "TFTemplateInfo{" +
                "index=" + index +
                ", templateCode='" + templateCode + '\'' +
                ", templateType=" + templateType +
                ", templateImage='" + templateImage + '\'' +
                ", title='" + title + '\'' +
                ", buttonTitle='" + buttonTitle + '\'' +
                ", buttonType=" + buttonType +
                ", buttonSubType=" + buttonSubType +
                ", sequenceNo=" + sequenceNo +
                ", buttonParam='" + buttonParam + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", itemArr=" + itemArr +
                '}';
    }
}
