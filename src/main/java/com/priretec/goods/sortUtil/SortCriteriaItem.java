package com.priretec.goods.sortUtil;

/**
 * One selectable item of a filter group. check is the applied state, changed marks an item
 * toggled in the panel since it was opened.
 */
public class SortCriteriaItem {

    private int id;
    private String name;
    private boolean check;
    private boolean changed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
