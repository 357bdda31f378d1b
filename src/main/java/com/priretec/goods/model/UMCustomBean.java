/*
 * Plain mutable data holder with one private field, one getter and one setter per value: a code, a
 * numeric ID, a name, a price, two integer page URL types, a page URL and a seller user ID.
 * Nothing is validated or derived; each setter stores its argument as given and each getter
 * returns it.
 */
package com.priretec.goods.model;

public class UMCustomBean {
    private String CODE;
    /**
     * Primitive long, so an ID that was never set reads as 0 rather than null.
     */
    private long ID;
    private String NAME;
    /**
     * Stored as a double; a price that was never set reads as 0.0.
     */
    private double PRICE;
    private int PAGE_URL_TYPE;
    private int SUB_PAGE_URL_TYPE;
    private String PAGE_URL;
    private String SELLER_USER_ID;

    public String getSELLER_USER_ID() {
        return SELLER_USER_ID;
    }

    public void setSELLER_USER_ID(String SELLER_USER_ID) {
        this.SELLER_USER_ID = SELLER_USER_ID;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public double getPRICE() {
        return PRICE;
    }

    public void setPRICE(double PRICE) {
        this.PRICE = PRICE;
    }

    public int getPAGE_URL_TYPE() {
        return PAGE_URL_TYPE;
    }

    public void setPAGE_URL_TYPE(int PAGE_URL_TYPE) {
        this.PAGE_URL_TYPE = PAGE_URL_TYPE;
    }

    public int getSUB_PAGE_URL_TYPE() {
        return SUB_PAGE_URL_TYPE;
    }

    public void setSUB_PAGE_URL_TYPE(int SUB_PAGE_URL_TYPE) {
        this.SUB_PAGE_URL_TYPE = SUB_PAGE_URL_TYPE;
    }

    public String getPAGE_URL() {
        return PAGE_URL;
    }

    public void setPAGE_URL(String PAGE_URL) {
        this.PAGE_URL = PAGE_URL;
    }
}
