/*
 * Models one media entry of a template component. It holds an image URL, where a tap should lead
 * (URL types, a static URL and a JSON parameter object), the component it belongs to, and where
 * its data comes from. The JSON constructor reads PAGE_PARAM as a string and parses it into
 * pageParam, leaving pageParam null when parsing fails. Parceling sends pageParam as its JSON text
 * and reparses it on the other side.
 */
package com.priretec.goods.main.tf;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 模板数据信息
 */
public class TFTemplateItem implements Parcelable {

    // 图片url
    private String mediaUrl;
    // 媒体类型
    private int mediaType;

    // 页面跳转地址类型
    private int pageUrlType;
    //  二级页面URL地址类型
    private int subPageUrlType;
    //  静态页面URL
    private String pageUrl;
    // 跳转页面参数
    private JSONObject pageParam;
    // 组件名称
    private String componentName;
    // 组件编码
    private String componentCode;
    // 组件ID
    private int componentId;
    // 数据来源类型，5：秒杀
    private int dataSourceType;

    /**
     * Every lookup uses an opt method, so absent keys give 0 or an empty string instead of
     * throwing.
     */
    public TFTemplateItem(JSONObject json) {
        mediaUrl = json.optString("MEDIA_URL", "");
        mediaType = json.optInt("MEDIA_TYPE", 0);
        pageUrlType = json.optInt("PAGE_URL_TYPE", 0);
        subPageUrlType = json.optInt("SUB_PAGE_URL_TYPE", 0);
        pageUrl = json.optString("PAGE_URL", "");
        // Without an explicit default, optInt returns 0 when DATA_SOURCE_TYPE is missing or not
        // numeric. TemplateActivity treats 5 on a container's first item as a seckill component.
        dataSourceType = json.optInt("DATA_SOURCE_TYPE");

        // PAGE_PARAM holds JSON as text, so it is read as a string and parsed separately. When it
        // is absent or not object text, parsing throws, the catch logs it, and pageParam stays
        // null.
        String tmpParam = json.optString("PAGE_PARAM", "");
        try {
            pageParam = new JSONObject(tmpParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These reads come after the try block, so the component fields are still filled when
        // PAGE_PARAM cannot be parsed.
        componentCode = json.optString("COMPONENT_CODE", "");
        componentName = json.optString("COMPONENT_NAME", "");
        componentId = json.optInt("COMPONENT_ID", 0);
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getPageUrlType() {
        return pageUrlType;
    }

    public int getSubPageUrlType() {
        return subPageUrlType;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public JSONObject getPageParam() {
        return pageParam;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getComponentCode() {
        return componentCode;
    }

    public int getComponentId() {
        return componentId;
    }

    public int getDataSourceType() {
        return dataSourceType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. pageParam travels as its JSON
     * text and stays null when that text is null or malformed, as in the JSON constructor.
     */
    protected TFTemplateItem(Parcel in) {
        mediaUrl = in.readString();
        mediaType = in.readInt();
        pageUrlType = in.readInt();
        subPageUrlType = in.readInt();
        pageUrl = in.readString();
        String tmpParam = in.readString();
        try {
            pageParam = new JSONObject(tmpParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        componentName = in.readString();
        componentCode = in.readString();
        componentId = in.readInt();
        dataSourceType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaUrl);
        dest.writeInt(mediaType);
        dest.writeInt(pageUrlType);
        dest.writeInt(subPageUrlType);
        dest.writeString(pageUrl);
        // JSONObject is not Parcelable, so it is written as its text form, and a null object is
        // written as null.
        dest.writeString(pageParam == null ? null : pageParam.toString());
        dest.writeString(componentName);
        dest.writeString(componentCode);
        dest.writeInt(componentId);
        dest.writeInt(dataSourceType);
    }

    /**
     * TFTemplateInfo's readList reaches this CREATOR through the TFTemplateItem class loader it
     * passes in.
     */
    public static final Creator<TFTemplateItem> CREATOR = new Creator<TFTemplateItem>() {
        @Override
        public TFTemplateItem createFromParcel(Parcel in) {
            return new TFTemplateItem(in);
        }

        @Override
        public TFTemplateItem[] newArray(int size) {
            return new TFTemplateItem[size];
        }
    };

    @Override
    public String toString() {
        return "TFTemplateItem{" +
                "mediaUrl='" + mediaUrl + '\'' +
                ", mediaType=" + mediaType +
                ", pageUrlType=" + pageUrlType +
                ", subPageUrlType=" + subPageUrlType +
                ", pageUrl='" + pageUrl + '\'' +
                ", pageParam=" + pageParam +
                ", componentName='" + componentName + '\'' +
                ", componentCode='" + componentCode + '\'' +
                '}';
    }
}
