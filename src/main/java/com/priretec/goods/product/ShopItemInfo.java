/*
 * Holds one product parsed from a JSON object and passes it between components as a Parcelable.
 * The JSON constructor reads every field with opt lookups, so missing keys give 0, an empty string
 * or an empty tag list. writeToParcel and the Parcel constructor handle the same fields in the
 * same order with matching types, and CREATOR rebuilds instances through the Parcel constructor.
 * ShopActivity builds one per product row and reads its cover, name, description, sale price, tags
 * and id.
 */
package com.priretec.goods.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.main.tf.TFPresaleInfo;
import com.priretec.goods.product.beans.GiftRuleBean;
import com.priretec.goods.store.TFTagInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品模型
 */
public class ShopItemInfo implements Parcelable {
    private int id;
    private String name;//名字
    private String code;   //编码
    private double price; //售价
    private double salePrice;//活动价
    private double orgPrice;
    private double seckillPrice;//秒杀价
    private int storeID;//所属商户ID
    private String cover;  //图片
    private String describe;//文字描述
    //VR标志
    private int vrFlag;
    private String threePicUrl;
    private String widthPicUrl;
    //商品预售信息
    private TFPresaleInfo presaleInfo;
    //赠品规则
    private GiftRuleBean GIFT_RULE;
    private boolean isSeckill;//是否为参加秒杀
    private int IN_MEMBER_STORE;//会员店商品标志
    //标签数据模型数组
    private ArrayList<TFTagInfo> tagArr;
    private double tagPrice;
    private double miniPrice;
    public ShopItemInfo(JSONObject object) {
        try {
            id = object.optInt("ID", 0);
            name = object.optString("NAME", "");
            code = object.optString("CODE", "");
            price = object.optDouble("PRICE", 0.0);
            salePrice = object.optDouble("SALE_PRICE", 0.0);

            // orgPrice comes from the SELLER_ORG_PRICE key.
            orgPrice = object.optDouble("SELLER_ORG_PRICE", 0.0);
            storeID = object.optInt("STORE_ID", 0);
            IN_MEMBER_STORE = object.optInt("IN_MEMBER_STORE", 0);
            cover = object.optString("COVER", "");
            vrFlag = object.optInt("VR_FLAG", 0);
            threePicUrl = object.optString("THREE_PIC_URL", "");
            widthPicUrl = object.optString("WIDTH_PIC_URL", "");
            describe = object.optString("DESCRIPTION", "");
            // Presale and gift rule objects are only built when their keys are present; otherwise
            // the fields stay null.
            if (object.has("PRESALE_INFO")) {
                presaleInfo = new TFPresaleInfo(object.optJSONObject
                        ("PRESALE_INFO"));
            }
            if (object.has("GIFT_RULE")) {
                GIFT_RULE = new GiftRuleBean(object.optJSONObject
                        ("GIFT_RULE"));
            }
            // optDouble without a default returns NaN for a missing key, and NaN > 0 is false, so
            // isSeckill is true only for a positive price, e.g. 9.9 gives true while 0 or missing
            // gives false.
            seckillPrice = object.optDouble("MIAOSHA_PRICE");
            isSeckill = ((seckillPrice > 0));
            tagPrice = object.optDouble("TAG_PRICE", 0.0);
            JSONArray tagArray = object.optJSONArray("TAG_LIST");
            // The list is created even without TAG_LIST, so a fully parsed item returns an empty
            // list rather than null.
            tagArr = new ArrayList<>();
            if (tagArray != null && tagArray.length() > 0) {
                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject tagObject = tagArray.optJSONObject(i);
                    tagArr.add(new TFTagInfo(tagObject));
                }
            }
            // A missing MINI_PRICE leaves miniPrice as NaN.
            miniPrice = object.optDouble("MINI_PRICE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public double getSeckillPrice() {
        return seckillPrice;
    }

    public boolean isSeckill() {
        return isSeckill;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getPrice() {
        return price;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getOrgPrice() {
        return orgPrice;
    }

    public int getStoreID() {
        return storeID;
    }

    public String getCover() {
        return cover;
    }

    public int getVrFlag() {
        return vrFlag;
    }

    public String getThreePicUrl() {
        return threePicUrl;
    }

    public String getWidthPicUrl() {
        return widthPicUrl;
    }

    public TFPresaleInfo getPresaleInfo() {
        return presaleInfo;
    }

    public ArrayList<TFTagInfo> getTagArr() {
        return tagArr;
    }

    public double getTagPrice() {
        return tagPrice;
    }

    public String getDescribe() {
        return describe;
    }

    public GiftRuleBean getGIFT_RULE() {
        return GIFT_RULE;
    }

    public int getIN_MEMBER_STORE() {
        return IN_MEMBER_STORE;
    }

    public void setIN_MEMBER_STORE(int IN_MEMBER_STORE) {
        this.IN_MEMBER_STORE = IN_MEMBER_STORE;
    }

    public double getMiniPrice() {
        return miniPrice;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeDouble(this.price);
        dest.writeDouble(this.salePrice);
        dest.writeDouble(this.orgPrice);
        dest.writeDouble(this.seckillPrice);
        dest.writeInt(this.storeID);
        dest.writeString(this.cover);
        dest.writeString(this.describe);
        dest.writeInt(this.vrFlag);
        dest.writeString(this.threePicUrl);
        dest.writeString(this.widthPicUrl);
        dest.writeParcelable(this.presaleInfo, flags);
        dest.writeParcelable(this.GIFT_RULE, flags);
        // The boolean goes out as byte 1 or 0 and is read back as non-zero.
        dest.writeByte(this.isSeckill ? (byte) 1 : (byte) 0);
        dest.writeInt(this.IN_MEMBER_STORE);
        // Written as a typed list so the reader can rebuild it with TFTagInfo.CREATOR.
        dest.writeTypedList(this.tagArr);
        dest.writeDouble(this.tagPrice);
        dest.writeDouble(this.miniPrice);
    }

    protected ShopItemInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.price = in.readDouble();
        this.salePrice = in.readDouble();
        this.orgPrice = in.readDouble();
        this.seckillPrice = in.readDouble();
        this.storeID = in.readInt();
        this.cover = in.readString();
        this.describe = in.readString();
        this.vrFlag = in.readInt();
        this.threePicUrl = in.readString();
        this.widthPicUrl = in.readString();
        // The nested type's class loader lets readParcelable locate the Parcelable class when
        // unparceling.
        this.presaleInfo = in.readParcelable(TFPresaleInfo.class
                .getClassLoader());
        this.GIFT_RULE = in.readParcelable(GiftRuleBean.class
                .getClassLoader());
        this.isSeckill = in.readByte() != 0;
        IN_MEMBER_STORE = in.readInt();
        this.tagArr = in.createTypedArrayList(TFTagInfo.CREATOR);
        this.tagPrice = in.readDouble();
        this.miniPrice = in.readDouble();
    }

    /**
     * Android requires a public static CREATOR field to rebuild Parcelable objects.
     */
    public static final Parcelable.Creator<ShopItemInfo> CREATOR = new
            Parcelable.Creator<ShopItemInfo>() {
                @Override
                public ShopItemInfo createFromParcel(Parcel source) {
                    return new ShopItemInfo(source);
                }

                @Override
                public ShopItemInfo[] newArray(int size) {
                    return new ShopItemInfo[size];
                }
            };
}
