/*
 * Holds one product parsed once from a JSON object; the constructor fills every field, and the
 * rest of the class is getters plus a few setters. Every read uses opt* calls, so a missing key
 * never throws: it yields the default given, or, where none is given, 0, an empty string or NaN
 * for doubles. Lists differ in how absence shows up. detailArr, colorArr, sizeArr and
 * assembleUsers are always non-null. slideArr and tagArr are null when their key is missing, and
 * certificatioinArr and questionArr are also null when their array is empty. TFProductDetailView
 * relies on those nulls, and on sizePicItem, to decide which tabs to show.
 */
package com.priretec.goods.product.tf;

import android.text.TextUtils;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.funding.FundingItem;
import com.priretec.goods.groupbuy.AssembleInfo;
import com.priretec.goods.main.tf.TFPresaleInfo;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.product.ProductSizeItem;
import com.priretec.goods.product.beans.GiftRuleBean;
import com.priretec.goods.store.TFTagInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFProductInfo {

    private int id;//商品ID
    private String code;//商品货号
    private String name;//商品名称
    private String cover;//商品封面图
    private double price;//商品原价
    private double salePrice;//商户售价 价格
    private double miniPrice;//最小售价
    /**
     * Event kind for the product; when the key is missing it defaults to 1, not 0.
     */
    private int EVENT_TYPE;
    private String describe;//商品描述
    private String remark;//商品备注
    /**
     * Null when SLIDE_IMAGE_LIST is absent, not empty.
     */
    private ArrayList<String> slideArr;//商品轮播图
    private ArrayList<ProductArticleItem> detailArr;//商品详情数组
    private int produceDuration;//生产周期
    private ArrayList<ProductColorInfo> colorArr;//颜色组
    private ArrayList<ProductSizeItem> sizeArr;//规格组

    private ProductStoreInfo storeInfo;
    private int commentCount;
    private ProductComment productComment;
    private int vrFlag;
    private String threePicUrl;//vr链接地址
    private String widthPicUrl;//宽视角图片地址
    private int categoryId;//商品所属类别
    private String categoryName;//商品所属类别
    private int parentCategoryId;//商品所属父类别
    private String parentCategoryName;//商品所属父类别
    private int listQty;//商品List库存数量
    private int saleQty;//商品数量
    private int soldCount;//已卖数量
    private double sellerOrgPrice;//卖家原价
    private int sceneId;//商品所属场景
    //秒杀信息
    private int miaoshaId;//秒杀的ID  如果秒杀ID不为0，说明当前是秒杀商品
    private String miaoshaStartTime;
    private String miaoshaEndTime;
    private int miaoshaQty;//秒杀商品数量
    private int miaoshaLockedQty;//秒杀商品锁定数量
    private double miaoshaPrice;//秒杀价格
    private int miaoshaOrderMaxQty;//秒杀商品最大订单数量

    private double tagPrice;
    /**
     * Null when TAG_LIST is absent.
     */
    private ArrayList<TFTagInfo> tagArr;

    //拼团相关
    private ArrayList<ProductAssembleUser> assembleUsers;
    private double assemblePrice;//商品拼团价格
    private AssembleInfo assembleInfo;
    //众筹相关
    private double fundingPrice;//商品众筹价格

    private GiftRuleBean GIFT_RULE;

    private String videoCover;
    private String videoSrc;

    //宝贝规格尺寸
    private ProductArticleItem sizePicItem;
    //检测报告
    private ArrayList<ProductArticleItem> certificatioinArr;
    //常见问题
    private ArrayList<ProductArticleItem> questionArr;

    /**
     * Built from the first entry of PATTEN's COMPONENT_LIST only; null if there is none.
     */
    private TFTemplateInfo templateInfo;
    private FundingItem fundingItem;

    private TFPresaleInfo presaleInfo;

    private int deliveryId;

    /**
     * Parsing runs top to bottom with no validation of ranges or of cross-field consistency.
     */
    public TFProductInfo(JSONObject json) {
        id = json.optInt("ID",0);
        code = json.optString("CODE","");
        name = json.optString("NAME","");
        cover = json.optString("COVER","");
        price = json.optDouble("PRICE",0.00);
        salePrice = json.optDouble("SALE_PRICE",0.00);
        miniPrice = json.optDouble("MINI_PRICE",0.00);
        // When EVENT_TYPE is absent the value is 1.
        EVENT_TYPE = json.optInt("EVENT_TYPE",1);
        describe = json.optString("DESCRIPTION","");
        remark = json.optString("REMARK","");
        JSONArray slideArray = json.optJSONArray("SLIDE_IMAGE_LIST");
        if (slideArray != null){
            slideArr = new ArrayList<>();
            for (int index = 0; index < slideArray.length(); index++){
                // Each element is cast to String, so a number or JSON null element throws
                // ClassCastException.
                slideArr.add((String) slideArray.opt(index));
            }
        }
        JSONArray detailArray = json.optJSONArray("PRODUCT_ARTICLE_LIST");
        // The list is created before the null check, so the detail tab always has a list to size.
        detailArr = new ArrayList<>();
        if (detailArray != null){
            for (int index = 0; index < detailArray.length(); index++){
                JSONObject detailItem = detailArray.optJSONObject(index);
                detailArr.add(new ProductArticleItem(detailItem));
            }
        }
        // Without an explicit fallback, optInt yields 0 for a missing or non-numeric value. The
        // same applies to every optInt call below that has no default.
        produceDuration = json.optInt("PRODUCE_DURATION");
        JSONArray colorArray = json.optJSONArray("COLOR_LIST");
        colorArr = new ArrayList<>();
        if (colorArray != null){
            for (int index = 0; index < colorArray.length(); index++){
                JSONObject colorObj = colorArray.optJSONObject(index);
                colorArr.add(new ProductColorInfo(colorObj));
            }
        }

        JSONArray JSONArraySizes =json.optJSONArray("PRODUCT_ITEMS");
        sizeArr=new ArrayList<>();
        if (JSONArraySizes != null){
            for (int index = 0; index < JSONArraySizes.length(); index++){
                JSONObject unit = JSONArraySizes.optJSONObject(index);
                ProductSizeItem item = new ProductSizeItem(unit);
                sizeArr.add(item);
            }

        }

        JSONObject storeObj = json.optJSONObject("STORE");
        if (storeObj != null){
            storeInfo = new ProductStoreInfo(storeObj);
        }
        commentCount = json.optInt("COMMENT_COUNT");
        JSONObject commentObj = json.optJSONObject("LAST_COMMENT");
        if (commentObj != null){
            productComment = new ProductComment(commentObj);
        }
        vrFlag = json.optInt("VR_FLAG",0);
        threePicUrl = json.optString("THREE_PIC_URL","");
        widthPicUrl = json.optString("WIDTH_PIC_URL","");
        categoryId = json.optInt("PRODUCT_CATEGORY_ID");
        categoryName = json.optString("PRODUCT_CATEGORY_NAME","");
        parentCategoryId = json.optInt("PRODUCT_PARENT_CATEGORY_ID");
        parentCategoryName = json.optString("PRODUCT_PARENT_CATEGORY_NAME");
        listQty = json.optInt("LIST_QTY",0);
        saleQty = json.optInt("SALE_QTY");
        soldCount = json.optInt("SOLD_COUNT");
        // optDouble with no fallback yields NaN, not 0, when the key is missing. The same holds
        // for TAG_PRICE, ASSEMBLE_PRICE, FUNDING_PRICE and MIAOSHA_PRICE.
        sellerOrgPrice = json.optDouble("SELLER_ORG_PRICE");
        sceneId = json.optInt("SCENE_ID");
        //秒杀商品信息
        miaoshaId = json.optInt("MIAOSHA_DETAIL_ID",0);
        // The flash-sale fields are only read when the detail ID is non-zero; otherwise the times
        // stay null and the numbers stay 0.
        if (miaoshaId != 0){
            miaoshaStartTime = MallUtil.formatNetTime(json.optString("MIAOSHA_START_TIME"));
            miaoshaEndTime = MallUtil.formatNetTime(json.optString("MIAOSHA_END_TIME"));
            miaoshaQty = json.optInt("MIAOSHA_QTY");
            miaoshaLockedQty = json.optInt("MIAOSHA_LOCKED_QTY");
            miaoshaPrice = json.optDouble("MIAOSHA_PRICE");
            miaoshaOrderMaxQty = json.optInt("MIAOSHA_ORDER_MAX_QTY");
        }
        tagPrice = json.optDouble("TAG_PRICE");//标签价格
        JSONArray tagArray = json.optJSONArray("TAG_LIST");//标签组
        if (tagArray != null){
            tagArr = new ArrayList<>();
            for (int index = 0; index < tagArray.length(); index++){
                JSONObject tagObj = tagArray.optJSONObject(index);
                tagArr.add(new TFTagInfo(tagObj));
            }
        }
        assembleUsers = new ArrayList<>();
        JSONArray assembleUserArray = json.optJSONArray("ASSEMBLE_ACTIVITY_LIST");
        if (assembleUserArray != null){
            for (int index = 0; index < assembleUserArray.length(); index++){
                JSONObject userObj = assembleUserArray.optJSONObject(index);
                assembleUsers.add(new ProductAssembleUser(userObj));
            }
        }

        JSONObject assembleInfoObj = json.optJSONObject("ASSEMBLE_INFO");//拼团规则组
        if (assembleInfoObj != null){
            assembleInfo = new AssembleInfo(assembleInfoObj);
        }
        assemblePrice = json.optDouble("ASSEMBLE_PRICE");

        fundingPrice = json.optDouble("FUNDING_PRICE");
        //赠品
        if (json.has("GIFT_RULE")){
            GIFT_RULE=new GiftRuleBean(json.optJSONObject("GIFT_RULE"));
        }
        videoCover = json.optString("VIDEO_COVER", "");
        videoSrc = json.optString("VIDEO_SRC", "");
        // isEmpty treats both a missing key and an empty string as "no size picture", so
        // sizePicItem stays null in both cases.
        if (!TextUtils.isEmpty(json.optString("SIZE_PIC_URL"))){
            sizePicItem = new ProductArticleItem(json.optString("SIZE_PIC_URL"));
        }
        JSONArray certificationArray = json.optJSONArray("CERTIFICATION_LIST");
        // The length check leaves the field null for an empty array, which hides the report tab in
        // TFProductDetailView.
        if (certificationArray != null && certificationArray.length() > 0){
            certificatioinArr = new ArrayList<>();
            for (int index = 0; index < certificationArray.length(); index++){
                JSONObject certificationObj = certificationArray.optJSONObject(index);
                certificatioinArr.add(new ProductArticleItem(certificationObj));
            }
        }
        JSONArray questionArray = json.optJSONArray("QUESTION_ANWSER_LIST");
        if (questionArray != null && questionArray.length() > 0){
            questionArr = new ArrayList<>();
            for (int index = 0; index < questionArray.length(); index++){
                JSONObject questionObj = questionArray.optJSONObject(index);
                questionArr.add(new ProductArticleItem(questionObj));
            }
        }
        JSONObject pattenObj = json.optJSONObject("PATTEN");
        if (pattenObj != null){
            JSONArray componentArr = pattenObj.optJSONArray("COMPONENT_LIST");
            // Only the first component is used; any others in the list are ignored.
            if (componentArr != null && componentArr.length() > 0){
                JSONObject component = componentArr.optJSONObject(0);
                templateInfo = new TFTemplateInfo(component);
            }
        }
        JSONObject fundingObj = json.optJSONObject("FUNDING_INFO");
        if (fundingObj != null){
            fundingItem = new FundingItem(fundingObj);
        }
        // The object is looked up twice, once to test it and once to build the presale info.
        if (json.optJSONObject("PRESALE_INFO") != null){
            presaleInfo = new TFPresaleInfo(json.optJSONObject("PRESALE_INFO"));
        }

        // The freight template ID is stored under the name deliveryId.
        deliveryId = json.optInt("FREIGHT_TEMPLATE_ID");
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getMiniPrice() {
        return miniPrice;
    }

    public String getDescribe() {
        return describe;
    }

    public String getRemark(){
        return remark;
    }

    /**
     * May return null; see the field note.
     */
    public ArrayList<String> getSlideArr() {
        return slideArr;
    }

    public int getProduceDuration() {
        return produceDuration;
    }

    public ArrayList<ProductColorInfo> getColorArr() {
        return colorArr;
    }

    public ProductStoreInfo getStoreInfo() {
        return storeInfo;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ProductComment getProductComment() {
        return productComment;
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

    public ProductArticleItem getSizePicItem() {
        return sizePicItem;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    public String getParentCategoryName() {
        return parentCategoryName;
    }

    public int getListQty() {
        return listQty;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public double getSellerOrgPrice() {
        return sellerOrgPrice;
    }

    public int getSceneId() {
        return sceneId;
    }

    /**
     * A non-zero value marks a flash-sale product; the other flash-sale getters only carry parsed
     * data in that case.
     */
    public int getMiaoshaId() {
        return miaoshaId;
    }

    public int getMiaoshaQty() {
        return miaoshaQty;
    }

    public int getMiaoshaLockedQty() {
        return miaoshaLockedQty;
    }

    /**
     * Null when the product is not a flash-sale item; otherwise holds the value
     * MallUtil.formatNetTime returned.
     */
    public String getMiaoshaStartTime() {
        return miaoshaStartTime;
    }

    public String getMiaoshaEndTime() {
        return miaoshaEndTime;
    }

    /**
     * NaN if the product is a flash-sale item but MIAOSHA_PRICE was missing.
     */
    public double getMiaoshaPrice() {
        return miaoshaPrice;
    }

    public int getMiaoshaOrderMaxQty() {
        return miaoshaOrderMaxQty;
    }

    /**
     * NaN when TAG_PRICE was missing.
     */
    public double getTagPrice() {
        return tagPrice;
    }

    /**
     * May return null when TAG_LIST was absent.
     */
    public ArrayList<TFTagInfo> getTagArr() {
        return tagArr;
    }

    public AssembleInfo getAssembleInfo() {
        return assembleInfo;
    }

    /**
     * NaN when ASSEMBLE_PRICE was missing.
     */
    public double getAssemblePrice() {
        return assemblePrice;
    }

    public double getFundingPrice() {
        return fundingPrice;
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Never null, though it may be empty; TFProductDetailView reads its size without checking.
     */
    public ArrayList<ProductArticleItem> getDetailArr() {
        return detailArr;
    }

    /**
     * Never null; empty when ASSEMBLE_ACTIVITY_LIST was absent.
     */
    public ArrayList<ProductAssembleUser> getAssembleUsers() {
        return assembleUsers;
    }

    /**
     * Null rather than empty when there are no reports, so callers can test for null alone.
     */
    public ArrayList<ProductArticleItem> getCertificatioinArr() {
        return certificatioinArr;
    }

    /**
     * Null rather than empty when there are no questions, so callers can test for null alone.
     */
    public ArrayList<ProductArticleItem> getQuestionArr() {
        return questionArr;
    }

    public TFTemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public FundingItem getFundingItem(){
        return fundingItem;
    }

    /**
     * Replaces the funding info parsed from FUNDING_INFO; it is the only way to set it after
     * construction.
     */
    public void setFundingItem(FundingItem item){
        fundingItem = item;
    }



    public TFPresaleInfo getPresaleInfo(){
        return presaleInfo;
    }

    public GiftRuleBean getGIFT_RULE() {
        return GIFT_RULE;
    }

    /**
     * Replaces the gift rule parsed from GIFT_RULE, which may have been left null.
     */
    public void setGIFT_RULE(GiftRuleBean GIFT_RULE) {
        this.GIFT_RULE = GIFT_RULE;
    }

    public int getEVENT_TYPE() {
        return EVENT_TYPE;
    }

    /**
     * Overrides the parsed event kind, including the default of 1.
     */
    public void setEVENT_TYPE(int EVENT_TYPE) {
        this.EVENT_TYPE = EVENT_TYPE;
    }

    /**
     * Never null after construction unless setSizeArr was given null.
     */
    public ArrayList<ProductSizeItem> getSizeArr() {
        return sizeArr;
    }

    /**
     * Stores the given list reference as is.
     */
    public void setSizeArr(ArrayList<ProductSizeItem> sizeArr) {
        this.sizeArr = sizeArr;
    }

    /**
     * Returns the FREIGHT_TEMPLATE_ID value, or 0 when it was missing.
     */
    public int getDeliveryId(){
        return deliveryId;
    }
}
