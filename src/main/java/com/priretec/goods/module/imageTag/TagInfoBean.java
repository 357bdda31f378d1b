package com.priretec.goods.module.imageTag;

/**
 * A tag shown on an image by TagImageView. x and y place the tag's point: as ratios of width and
 * height when those are set (> 0), otherwise as pixels in the view. left puts the label to the
 * right of the point (for points in the left half), false to its left. sourceType and notesTagId
 * say what the tag links to (2 and 5 a product id, 3 a shop, 4 a place).
 */
public class TagInfoBean {
    private String name;
    private String notesTagId;
    private int notesTagType;
    private int sourceType;
    private int picWidth;
    private int picHeight;
    private int width;
    private int height;
    private double x;
    private double y;
    private boolean canMove;
    private boolean left;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotesTagId() {
        return notesTagId;
    }

    public void setNotesTagId(String notesTagId) {
        this.notesTagId = notesTagId;
    }

    public void setNotesTagType(int notesTagType) {
        this.notesTagType = notesTagType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
