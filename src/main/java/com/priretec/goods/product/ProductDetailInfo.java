/*
 * Turns one product-detail JSON object into a holder with getters only: basic fields, store info,
 * detail and slide images, colors, the first size item, flash-sale fields, presale info, video and
 * tags. All parsing happens in the constructor inside one try block, in a fixed order with
 * required keys read first and optional ones last. A missing required key stops the parse at that
 * point, and every field after it keeps its default of null or 0. The nested color and store
 * classes parse their own objects the same way.
 */
package com.priretec.goods.product;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.tf.TFPresaleInfo;
import com.priretec.goods.store.TFTagInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailInfo {
    private int id,productDuration;
    private String code;
    private String name;
    private double price;
    private double salePrice,miniPrice,tagPrice;
    private String descibe;
    private String remark;
    private String videoSrc,videoCover,sizeUrl;

    private int commentCount;
    private StoreInfo storeInfo;
    private ProductSizeItem productItem;
    private ArrayList<String> rollImgArray,detailImgArray;
    private ArrayList<ProductColorInfo> colorArray;
    private int soldCount;

    private ArrayList<TFTagInfo> tagArr;

    private int MIAOSHA_DETAIL_ID,MIAOSHA_QTY,MIAOSHA_LOCKED_QTY;
    private String MIAOSHA_START_TIME,MIAOSHA_END_TIME;
    private double MIAOSHA_PRICE;
    private int MIAOSHA_ORDER_MAX_QTY;

    private TFPresaleInfo presaleInfo;

    /**
     * Example: if COLOR_LIST is absent, getJSONArray throws and the catch prints it. Fields from
     * id through detailImgArray are filled, and colorArray is an empty list. productItem,
     * rollImgArray, the flash-sale fields, presaleInfo, the video fields, miniPrice, tagPrice and
     * tagArr all stay unset.
     */
    public ProductDetailInfo(JSONObject oSrc){
        try {
            id=oSrc.getInt("ID");
            code=oSrc.getString("CODE");
            name=oSrc.getString("NAME");
            price=oSrc.getDouble("PRICE");
            salePrice=oSrc.getDouble("SALE_PRICE");
            descibe=oSrc.getString("DESCRIPTION");
            remark=oSrc.getString("REMARK");
            productDuration=oSrc.getInt("PRODUCT_DURATION");
            // STORE is required. The local oStore is then reused as a scratch variable for every
            // array element below.
            JSONObject oStore=oSrc.getJSONObject("STORE");
            storeInfo=new StoreInfo(oStore);
            soldCount=oSrc.getInt("SOLD_COUNT");
            commentCount=oSrc.optInt("COMMENT_COUNT", 0);
            // optString without a default gives an empty string when the key is missing, just as
            // commentCount falls back to 0.
            sizeUrl=oSrc.optString("SIZE_PIC_URL");
            //图文详情
            JSONArray jArray=oSrc.getJSONArray("PRODUCT_ARTICLE_LIST");
            detailImgArray=new ArrayList<>();
            for(int i=0;i<jArray.length();i++){
                oStore=jArray.getJSONObject(i);
                // Keeps only each article's DESC string, in array order.
                detailImgArray.add(oStore.getString("DESC"));
            }
            colorArray=new ArrayList<>();
            jArray=oSrc.getJSONArray("COLOR_LIST");
            for (int i = 0; i < jArray.length(); i++) {
                oStore=jArray.getJSONObject(i);
                colorArray.add(new ProductColorInfo(oStore));
            }
            // Only the first PRODUCT_ITEMS entry is kept, and it takes the id of the first color.
            // If the item list is non-empty but COLOR_LIST was empty, get(0) throws and parsing
            // ends here.
            jArray=oSrc.getJSONArray("PRODUCT_ITEMS");
            if (jArray.length() > 0) {
                oStore = jArray.getJSONObject(0);
                productItem = new ProductSizeItem(oStore);
                productItem.setColorId(colorArray.get(0).getId());
            }
            jArray=oSrc.getJSONArray("SLIDE_IMAGE_LIST");
            rollImgArray=new ArrayList<>();
            for(int i=0;i<jArray.length();i++){
                // Slide images are plain strings in the array, unlike the article list, which
                // holds objects.
                rollImgArray.add(jArray.getString(i));
            }

            // The MIAOSHA keys are optional. Counts and price default to 0, and the times stay
            // null when absent.
            MIAOSHA_DETAIL_ID=oSrc.optInt("MIAOSHA_DETAIL_ID",0);
            MIAOSHA_QTY=oSrc.optInt("MIAOSHA_QTY",0);
            MIAOSHA_LOCKED_QTY=oSrc.optInt("MIAOSHA_LOCKED_QTY",0);
            if(oSrc.has("MIAOSHA_START_TIME")) {
                MIAOSHA_START_TIME=MallUtil.formatNetTime(oSrc.getString("MIAOSHA_START_TIME"));
            }
            if(oSrc.has("MIAOSHA_END_TIME")) {
                MIAOSHA_END_TIME=MallUtil.formatNetTime(oSrc.getString("MIAOSHA_END_TIME"));
            }
            MIAOSHA_PRICE=oSrc.optDouble("MIAOSHA_PRICE",0);
            MIAOSHA_ORDER_MAX_QTY=oSrc.optInt("MIAOSHA_ORDER_MAX_QTY",0);

            // presaleInfo is built only when the key exists, so getPresaleInfo returns null for
            // products without it.
            if(oSrc.has("PRESALE_INFO")) {
                presaleInfo = new TFPresaleInfo(oSrc.optJSONObject("PRESALE_INFO"));
            }
            // These two read as an empty string when absent, and the two prices below read as 0.
            videoCover=oSrc.optString("VIDEO_COVER","");
            videoSrc=oSrc.optString("VIDEO_SRC","");
            miniPrice=oSrc.optDouble("MINI_PRICE",0);

            tagPrice=oSrc.optDouble("TAG_PRICE",0);
            tagArr = new ArrayList<>();
            // TAG_LIST is optional. When it is absent or empty, tagArr stays an empty list rather
            // than null, provided parsing got this far.
            JSONArray arr=oSrc.optJSONArray("TAG_LIST");
            if(arr!=null && arr.length()>0) {
                for (int i = 0; i < arr.length(); i++) {
                    oStore = arr.optJSONObject(i);
                    tagArr.add(new TFTagInfo(oStore));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the list filled during parsing, not a copy, so changes by callers show in later
     * calls; it is null if parsing stopped before TAG_LIST.
     */
    public ArrayList<TFTagInfo> getTagArr() {
        return tagArr;
    }

    public double getTagPrice() {
        return tagPrice;
    }

    public double getMiniPrice() {
        return miniPrice;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its ProductDetailInfo. Every
     * key is required, and a missing one silently stops the parse, leaving that field and the
     * later ones null or 0; ID is read first, so it is set whenever present.
     */
    class ProductColorInfo{
        private int id,LM_PROD_CLS_ID;
        private String code,name,value,cover;

        public ProductColorInfo(JSONObject oSrc){
            try {
                id=oSrc.getInt("ID");
                LM_PROD_CLS_ID=oSrc.getInt("LM_PROD_CLS_ID");
                code=oSrc.getString("CODE");
                name=oSrc.getString("NAME");
                value=oSrc.getString("VALUE");
                cover=oSrc.getString("COVER");
            }catch (Exception e){
            }
        }

        public int getId() {
            return id;
        }

        public int getLM_PROD_CLS_ID() {
            return LM_PROD_CLS_ID;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getCover() {
            return cover;
        }
    }

    /**
     * Same pattern for the store: all six keys are required and read in order, and a failure is
     * swallowed. MARK is what getCover returns, and STORE_ID is kept as a string while the rates
     * and the count are ints.
     */
    class StoreInfo{
        private String storeId,storeName,cover;
        private int storeRate, serviceRate, productNum;

        public StoreInfo(JSONObject oSrc){
            try {
                storeId=oSrc.getString("STORE_ID");
                storeName=oSrc.getString("STORE_NAME");
                cover=oSrc.getString("MARK");
                storeRate=oSrc.getInt("STORE_RATE");
                serviceRate=oSrc.getInt("SERVICE_RATE");
                productNum=oSrc.getInt("PRODUCT_CLS_COUNT");
            }catch (Exception e){
            }
        }

        public String getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getCover() {
            return cover;
        }

        public int getStoreRate() {
            return storeRate;
        }

        public int getServiceRate() {
            return serviceRate;
        }

        public int getProductNum() {
            return productNum;
        }
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public String getSizeUrl() {
        return sizeUrl;
    }

    public int getCommentCount() {
        return commentCount;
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

    public String getDescibe() {
        return descibe;
    }

    public String getRemark() {
        return remark;
    }

    public int getProductDuration() {
        return productDuration;
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    /**
     * Null when parsing stopped before SLIDE_IMAGE_LIST; otherwise the same list the constructor
     * filled.
     */
    public ArrayList<String> getRollImgArray() {
        return rollImgArray;
    }

    public ArrayList<String> getDetailImgArray() {
        return detailImgArray;
    }

    /**
     * colorArray is created just before COLOR_LIST is read, so once parsing reaches that step it
     * is at least an empty list.
     */
    public ArrayList<ProductColorInfo> getColorArray() {
        return colorArray;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public int getMIAOSHA_DETAIL_ID() {
        return MIAOSHA_DETAIL_ID;
    }

    public int getMIAOSHA_QTY() {
        return MIAOSHA_QTY;
    }

    public int getMIAOSHA_LOCKED_QTY() {
        return MIAOSHA_LOCKED_QTY;
    }

    /**
     * Holds whatever MallUtil.formatNetTime returned, or null when the key was absent.
     */
    public String getMIAOSHA_START_TIME() {
        return MIAOSHA_START_TIME;
    }

    public String getMIAOSHA_END_TIME() {
        return MIAOSHA_END_TIME;
    }

    public double getMIAOSHA_PRICE() {
        return MIAOSHA_PRICE;
    }

    public int getMIAOSHA_ORDER_MAX_QTY() {
        return MIAOSHA_ORDER_MAX_QTY;
    }

    /**
     * Null when PRODUCT_ITEMS was empty or parsing stopped before it.
     */
    public ProductSizeItem getProductItem() {
        return productItem;
    }

    public TFPresaleInfo getPresaleInfo() {
        return presaleInfo;
    }
}
