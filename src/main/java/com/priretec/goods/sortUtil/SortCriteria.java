/*
 * Plain holder for one filter group: an int type, a title and a list of SortCriteriaItem entries,
 * each set and read without checks or defaults.
 */
package com.priretec.goods.sortUtil;

import java.util.ArrayList;

/**
 * One group of the filter panel (brand, an attribute ...) with its selectable items.
 */
public class SortCriteria {

    private int type;
    private String title;
    private ArrayList<SortCriteriaItem> itemArray;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the held list itself, so changes made through it change this group; it is null until
     * setItemArray runs.
     */
    public ArrayList<SortCriteriaItem> getItemArray() {
        return itemArray;
    }

    public void setItemArray(ArrayList<SortCriteriaItem> itemArray) {
        this.itemArray = itemArray;
    }
}
