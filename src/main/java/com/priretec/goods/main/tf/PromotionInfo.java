/*
 * Mutable holder pairing a promotion flag id and a product id with a promotion text, exposed
 * through plain getters and setters.
 */
package com.priretec.goods.main.tf;

public class PromotionInfo {

    /**
     * Package-private, so other classes in this package can also read and write these fields
     * directly.
     */
    int promotionFlagId;
    int prodClsId;
    String promotionStr;

    public String getPromotionStr() {
        return promotionStr;
    }

    public void setPromotionStr(String promotionStr) {
        this.promotionStr = promotionStr;
    }

    public int getPromotionFlagId() {
        return promotionFlagId;
    }

    public void setPromotionFlagId(int promotionFlagId) {
        this.promotionFlagId = promotionFlagId;
    }

    public int getProdClsId() {
        return prodClsId;
    }

    public void setProdClsId(int prodClsId) {
        this.prodClsId = prodClsId;
    }
}
