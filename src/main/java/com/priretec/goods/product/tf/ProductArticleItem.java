/*
 * Holds one recommended article. The JSON constructor reads NAME into name and DESC into cover,
 * the String constructor sets only cover, and height stays 0 until setHeight is called.
 */
package com.priretec.goods.product.tf;

import org.json.JSONObject;

/**
 * 商品相关推荐文章内容数据显示解析
 */

public class ProductArticleItem {
    private String name;
    private String cover;

    private int height;

    public ProductArticleItem(JSONObject object) {
        this.name = object.optString("NAME");
        this.cover = object.optString("DESC");
    }

    public ProductArticleItem(String url) {
        this.cover = url;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
