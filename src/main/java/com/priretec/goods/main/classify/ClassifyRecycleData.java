/*
 * A mutable row holder filled through setters; every field starts at 0 or null, so itemType is 0,
 * which matches none of the listed types, until setItemType is called.
 */
package com.priretec.goods.main.classify;

/**
 * A row of the category list: type 1 a cover image, 2 a title, 3 a sub-category cell.
 */
public class ClassifyRecycleData {
    private int itemType;
    private String name;
    private String cover;
    private ClassifySubTypeBean subTypeBean;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public ClassifySubTypeBean getSubTypeBean() {
        return subTypeBean;
    }

    public void setSubTypeBean(ClassifySubTypeBean subTypeBean) {
        this.subTypeBean = subTypeBean;
    }
}
