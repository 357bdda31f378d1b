/*
 * Holds one product or category entry as a plain mutable object: IDs, category, brand, cover,
 * name, price, product maps, code and threeUrl. Each constructor fills a different set of fields
 * and leaves the rest at 0, 0.0 or null. Which getters return data therefore depends on how the
 * object was built.
 */
package com.priretec.goods.main;

import java.util.ArrayList;
import java.util.Map;

public class MainModel {
    private int ID;
    private String storeID;
    private int categroyId;
    private String brand;
    private String cover;
    private String name;
    private double price;
    /**
     * Raw Map entries carry no key or value types, so callers must cast what they read.
     */
    private ArrayList<Map> products;
    private String code;
    private String threeUrl;

    public MainModel() {
    }

    /**
     * Leaves ID at 0, name null and price at 0.0.
     */
    public MainModel(int categroyId, String cover, String brand, ArrayList<Map> products) {
        this.categroyId = categroyId;
        this.cover = cover;
        this.brand = brand;
        this.products = products;
    }

    /**
     * Price stays 0.0 here, so MainHorizontalScroll would show such an entry as "¥0.0".
     */
    public MainModel(int ID, int categroyId, String cover, String name) {
        this.ID = ID;
        this.categroyId = categroyId;
        this.cover = cover;
        this.name = name;
    }

    public MainModel(int ID,String storeID, int categroyId, String cover, String name) {
        this.ID = ID;
        this.storeID=storeID;
        this.categroyId = categroyId;
        this.cover = cover;
        this.name = name;
    }

    /**
     * Leaves categroyId at 0, and brand and products null.
     */
    public MainModel(int ID, String cover, String name, double price, String code, String threeUrl,String storeID) {
        this.ID = ID;
        this.cover = cover;
        this.name = name;
        this.price = price;
        this.code = code;
        this.threeUrl = threeUrl;
        this.storeID=storeID;
    }

    public int getCategroyId() {
        return categroyId;
    }

    public void setCategroyId(int categroyId) {
        this.categroyId = categroyId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public ArrayList<Map> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Map> products) {
        this.products = products;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * threeUrl and storeID have no setters; only the constructors that take them assign them.
     */
    public String getThreeUrl() {
        return threeUrl;
    }

    public String getStoreID() {
        return storeID;
    }
}
