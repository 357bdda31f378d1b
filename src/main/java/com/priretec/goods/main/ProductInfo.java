/*
 * Holds one product line for a cart or order, built either from a server JSON object plus a store
 * id, or from a Parcel when passed between Android components. The JSON constructor fills the
 * catalogue, variant, sharing, freight and gift fields. Promotion, coupon, deposit, group-buy and
 * crowdfunding values stay at their defaults until setters fill them. writeToParcel and the Parcel
 * constructor walk the same fields in the same order, and CREATOR hands the Parcel constructor to
 * Android. The choose flag keeps the cart selection state next to the product data.
 */
package com.priretec.goods.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.goods.main.tf.PromotionInfo;
import com.priretec.goods.product.beans.GiftRuleBean;

import org.json.JSONObject;

/**
 * Any field added here must be written in writeToParcel and read back at the same position in the
 * Parcel constructor, or every later field is read from the wrong offset.
 */
public class ProductInfo implements Parcelable {
    private int CART_ID;//购物车商品编号
    private int ID;//商品ID
    private int SECTION;//所属分组 ID
    private int MIAOSHA_DETAIL_ID;//秒杀商品ID
    private double MIAOSHA_PRICE;//秒杀价格
    private int LM_PROD_CLS_ID;// 商品在导购模块的分布
    private String NAME;//产品名称
    private int COLOR_ID;//产品颜色
    private String COLOR_NAME;//产品颜色名称
    private int SPEC_ID;//产品规格
    private String SPEC_NAME;//产品规格名称
    private String PRICE;//价格
    private int QTY;//购物车商品数量
    private String COVER;//封面图名称
    private String CODE;//商品货号
    private int PROMOTION_ID;//商品参加活动ID
    private int SCENEID;//场景ID
    private String SHARE_USER_ID;//商品分享者ID
    private String ORIGIN_SHARE_USER_ID;//商品最初分享者ID
    private int CUSTOM_TYPE;//商品类型
    private String CUSTOM_PIC;//图片路径
    private boolean choose;//购物车选择
    private int STORE_ID;
    private String saleType;//商品的类型
    private boolean hasPromotion;//参与优惠
    private int couponId;//优惠券ID
    private double tailAmount;//尾款
    private double prepaidFee;//定金
    private int assembleId;//参与拼团的ID
    private int assmebleActivityId;//参与的拼团活动的ID
    private double assemblePrice;//拼团价格
    private int fundingId;//参与的众筹ID
    private double fundingPrice;//支持金额
    /**
     * Stays null unless the JSON object has a GIFT_RULE key, and a null value survives the Parcel
     * round trip as null.
     */
    private GiftRuleBean GIFT_RULE;//赠品信息
    /**
     * The JSON constructor also sets this to false, so only setDeliveryFree, or a Parcel written
     * after that call, makes it true.
     */
    private boolean deliveryFree=false;//是否包邮

     public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }

    public void setPromotionInfo(PromotionInfo promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    /**
     * writeToParcel does not write this field and the Parcel constructor does not read it, so a
     * copy rebuilt from a Parcel has it null until setPromotionInfo is called again.
     */
    private PromotionInfo promotionInfo;

    private int deliveryId;//运费模板的ID
    private double weight;//重量
    /**
     * Read from the JSON NUMBER key and kept apart from QTY, which comes from the QTY key;
     * changing one leaves the other as it was.
     */
    private int number;//数量


        /**
         * SECTION is never read from JSON, so it is 0 unless set here or restored from a Parcel.
         */
        public int getSection() {
                    return SECTION;
                }

        public void setSection(int section) {
                    this.SECTION = section;
                }
        
    /**
     * STORE_ID comes from the caller, not from the JSON, and choose starts false so a freshly
     * loaded line is unselected. Through the org.json opt methods a missing int key gives 0, a
     * missing string key gives an empty string and a missing double key gives NaN. Fields such as
     * saleType, couponId, prepaidFee and SECTION are not read here and keep their Java defaults.
     */
    public ProductInfo(JSONObject json,int STORE_ID){
        this.choose=false;
        this.STORE_ID=STORE_ID;
        try{
            CART_ID=json.optInt("CART_ID");
            ID=json.optInt("ID");
            LM_PROD_CLS_ID=json.optInt("LM_PROD_CLS_ID");
            NAME=json.optString("NAME");
            COLOR_ID=json.optInt("COLOR_ID");
            COLOR_NAME=json.optString("COLOR_NAME");
            SPEC_ID=json.optInt("SPEC_ID");
            SPEC_NAME=json.optString("SPEC_NAME");
            PRICE=json.optString("PRICE");
            QTY=json.optInt("QTY");
            COVER=json.optString("COVER");
            CODE=json.optString("CODE");
            PROMOTION_ID=json.optInt("PROMOTION_ID");
            SCENEID=json.optInt("SCENEID");
            SHARE_USER_ID=json.optString("SHARE_USER_ID");
            ORIGIN_SHARE_USER_ID=json.optString("ORIGIN_SHARE_USER_ID");
            CUSTOM_TYPE=json.optInt("CUSTOM_TYPE");
            CUSTOM_PIC=json.optString("CUSTOM_PIC");
            MIAOSHA_DETAIL_ID=json.optInt("MIAOSHA_DETAIL_ID");
            // MIAOSHA_PRICE is read from the same PRICE key as PRICE, but as a number, so "PRICE":
            // 9.9 gives PRICE the text "9.9" and MIAOSHA_PRICE the double 9.9.
            MIAOSHA_PRICE=json.optDouble("PRICE");
            deliveryFree=false;
            // The server key FREIGHT_TEMPLATE_ID is stored as deliveryId.
            deliveryId=json.optInt("FREIGHT_TEMPLATE_ID");
            // With no WEIGHT key this is NaN, and any sum or product that uses it is then NaN as
            // well.
            weight=json.optDouble("WEIGHT");
            number=json.optInt("NUMBER");
            // has() only tests that the key exists, so a GIFT_RULE value that is not an object
            // makes optJSONObject return null, and that null is what GiftRuleBean receives.
            if(json.has("GIFT_RULE")){
                GIFT_RULE=new GiftRuleBean(json.optJSONObject("GIFT_RULE"));
            }

        }catch (Exception ex){

        }
    }
    /**
     * Leaves every field at its Java default (0, false or null), to be filled through setters.
     */
    public ProductInfo(){}

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public double getPrepaidFee() {
        return prepaidFee;
    }

    public void setPrepaidFee(double prepaidFee) {
        this.prepaidFee = prepaidFee;
    }

    public double getTailAmount() {
        return tailAmount;
    }

    /**
     * Sets the value that getTailAmount returns.
     */
    public void setTialAmount(double tailAmount) {
        this.tailAmount = tailAmount;
    }

    public String getSaleType() {
        return saleType;
    }

    public void setSaleType(String saleType) {
        this.saleType = saleType;
    }

    public void setCART_ID(int CART_ID) {
        this.CART_ID = CART_ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLM_PROD_CLS_ID(int LM_PROD_CLS_ID) {
        this.LM_PROD_CLS_ID = LM_PROD_CLS_ID;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public void setCOLOR_ID(int COLOR_ID) {
        this.COLOR_ID = COLOR_ID;
    }

    public void setCOLOR_NAME(String COLOR_NAME) {
        this.COLOR_NAME = COLOR_NAME;
    }

    public void setSPEC_ID(int SPEC_ID) {
        this.SPEC_ID = SPEC_ID;
    }

    public void setSPEC_NAME(String SPEC_NAME) {
        this.SPEC_NAME = SPEC_NAME;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public void setCOVER(String COVER) {
        this.COVER = COVER;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public void setPROMOTION_ID(int PROMOTION_ID) {
        this.PROMOTION_ID = PROMOTION_ID;
    }

    public void setSCENEID(int SCENEID) {
        this.SCENEID = SCENEID;
    }

    public void setSHARE_USER_ID(String SHARE_USER_ID) {
        this.SHARE_USER_ID = SHARE_USER_ID;
    }

    public void setORIGIN_SHARE_USER_ID(String ORIGIN_SHARE_USER_ID) {
        this.ORIGIN_SHARE_USER_ID = ORIGIN_SHARE_USER_ID;
    }

    public void setCUSTOM_TYPE(int CUSTOM_TYPE) {
        this.CUSTOM_TYPE = CUSTOM_TYPE;
    }

    public void setCUSTOM_PIC(String CUSTOM_PIC) {
        this.CUSTOM_PIC = CUSTOM_PIC;
    }

    public int getSTORE_ID() {
        return STORE_ID;
    }

    public void setSTORE_ID(int STORE_ID) {
        this.STORE_ID = STORE_ID;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Each boolean comes back from a
     * single byte, with any nonzero byte meaning true. promotionInfo is not part of the stream.
     */
    protected ProductInfo(Parcel in) {
        CART_ID = in.readInt();
        ID = in.readInt();
        LM_PROD_CLS_ID = in.readInt();
        NAME = in.readString();
        COLOR_ID = in.readInt();
        COLOR_NAME = in.readString();
        SPEC_ID = in.readInt();
        SPEC_NAME = in.readString();
        PRICE = in.readString();
        QTY = in.readInt();
        COVER = in.readString();
        CODE = in.readString();
        PROMOTION_ID = in.readInt();
        SCENEID = in.readInt();
        SHARE_USER_ID = in.readString();
        ORIGIN_SHARE_USER_ID = in.readString();
        CUSTOM_TYPE = in.readInt();
        CUSTOM_PIC = in.readString();
        choose = in.readByte() != 0;
        MIAOSHA_DETAIL_ID = in.readInt();
        MIAOSHA_PRICE = in.readDouble();
        hasPromotion = in.readByte() != 0;
        STORE_ID = in.readInt();
        saleType = in.readString();
        couponId=in.readInt();
        prepaidFee=in.readDouble();
        tailAmount=in.readDouble();
        assembleId=in.readInt();
        assmebleActivityId=in.readInt();
        assemblePrice=in.readDouble();
        fundingId=in.readInt();
        fundingPrice=in.readDouble();
        // The class loader of GiftRuleBean lets the Parcel find that class's CREATOR, and a null
        // written by writeParcelable is read back as null.
        GIFT_RULE=in.readParcelable(GiftRuleBean.class.getClassLoader());
        deliveryId=in.readInt();
        weight=in.readDouble();
        number=in.readInt();
        deliveryFree=in.readByte()!=0;
        // SECTION is the last value in the stream, so a new field must be appended at the same
        // point on both the read side and the write side.
        SECTION =in.readInt();
    }



    public int getCART_ID() {
        return CART_ID;
    }

    public int getID() {
        return ID;
    }

    public int getLM_PROD_CLS_ID() {
        return LM_PROD_CLS_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public int getCOLOR_ID() {
        return COLOR_ID;
    }

    public String getCOLOR_NAME() {
        return COLOR_NAME;
    }

    public int getSPEC_ID() {
        return SPEC_ID;
    }

    public String getSPEC_NAME() {
        return SPEC_NAME;
    }

    public String getPRICE() {
        return PRICE;
    }

    public int getQTY() {
        return QTY;
    }

    public void setQTY(int QTY) {
        this.QTY = QTY;
    }

    public String getCOVER() {
        return COVER;
    }

    public String getCODE() {
        return CODE;
    }

    public int getPROMOTION_ID() {
        return PROMOTION_ID;
    }

    public int getSCENEID() {
        return SCENEID;
    }

    public String getSHARE_USER_ID() {
        return SHARE_USER_ID;
    }

    public String getORIGIN_SHARE_USER_ID() {
        return ORIGIN_SHARE_USER_ID;
    }

    public int getCUSTOM_TYPE() {
        return CUSTOM_TYPE;
    }

    public String getCUSTOM_PIC() {
        return CUSTOM_PIC;
    }

    public int getMIAOSHA_DETAIL_ID() {
        return MIAOSHA_DETAIL_ID;
    }

    public void setMIAOSHA_DETAIL_ID(int MIAOSHA_DETAIL_ID) {
        this.MIAOSHA_DETAIL_ID = MIAOSHA_DETAIL_ID;
    }

    public double getMIAOSHA_PRICE() {
        return MIAOSHA_PRICE;
    }

    public void setMIAOSHA_PRICE(double MIAOSHA_PRICE) {
        this.MIAOSHA_PRICE = MIAOSHA_PRICE;
    }

    public boolean isHasPromotion() {
        return hasPromotion;
    }

    public void setHasPromotion(boolean hasPromotion) {
        this.hasPromotion = hasPromotion;
    }

    public int getAssembleId() {
        return assembleId;
    }

    public void setAssembleId(int assembleId) {
        this.assembleId = assembleId;
    }

    public int getAssmebleActivityId() {
        return assmebleActivityId;
    }

    public void setAssmebleActivityId(int assmebleActivityId) {
        this.assmebleActivityId = assmebleActivityId;
    }

    public double getAssemblePrice() {
        return assemblePrice;
    }

    public void setAssemblePrice(double assemblePrice) {
        this.assemblePrice = assemblePrice;
    }

    public int getFundingId() {
        return fundingId;
    }

    public void setFundingId(int fundingId) {
        this.fundingId = fundingId;
    }

    public double getFundingPrice() {
        return fundingPrice;
    }

    public void setFundingPrice(double fundingPrice) {
        this.fundingPrice = fundingPrice;
    }

    public GiftRuleBean getGIFT_RULE() {
        return GIFT_RULE;
    }

    public void setGIFT_RULE(GiftRuleBean GIFT_RULE) {
        this.GIFT_RULE = GIFT_RULE;
    }

    public boolean isDeliveryFree() {
        return deliveryFree;
    }

    public void setDeliveryFree(boolean deliveryFree) {
        this.deliveryFree = deliveryFree;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CART_ID);
        dest.writeInt(ID);
        dest.writeInt(LM_PROD_CLS_ID);
        dest.writeString(NAME);
        dest.writeInt(COLOR_ID);
        dest.writeString(COLOR_NAME);
        dest.writeInt(SPEC_ID);
        dest.writeString(SPEC_NAME);
        dest.writeString(PRICE);
        dest.writeInt(QTY);
        dest.writeString(COVER);
        dest.writeString(CODE);
        dest.writeInt(PROMOTION_ID);
        dest.writeInt(SCENEID);
        dest.writeString(SHARE_USER_ID);
        dest.writeString(ORIGIN_SHARE_USER_ID);
        dest.writeInt(CUSTOM_TYPE);
        dest.writeString(CUSTOM_PIC);
        dest.writeByte((byte) (choose ? 1 : 0));
        dest.writeInt(MIAOSHA_DETAIL_ID);
        dest.writeDouble(MIAOSHA_PRICE);
        dest.writeByte((byte) (hasPromotion ? 1 : 0));
        dest.writeInt(STORE_ID);
        dest.writeString(saleType);
        dest.writeInt(couponId);
        dest.writeDouble(prepaidFee);
        dest.writeDouble(tailAmount);
        dest.writeInt(assembleId);
        dest.writeInt(assmebleActivityId);
        dest.writeDouble(assemblePrice);
        dest.writeInt(fundingId);
        dest.writeDouble(fundingPrice);
        // writeParcelable records the class of GIFT_RULE and passes flags on to its own
        // writeToParcel.
        dest.writeParcelable(GIFT_RULE, flags);
        dest.writeInt(deliveryId);
        dest.writeDouble(weight);
        dest.writeInt(number);
        dest.writeByte((byte) (deliveryFree ? 1 : 0));
        dest.writeInt(SECTION);
    }

    /**
     * Android's Parcelable contract looks up this public static field. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of the requested size holding only
     * nulls.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };

    public int getDeliveryId() {
        return deliveryId;
    }

    /**
     * Same value the JSON constructor reads from FREIGHT_TEMPLATE_ID; it is also carried through
     * the Parcel.
     */
    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Independent of QTY: setNumber does not change QTY, and setQTY does not change this value.
     */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
