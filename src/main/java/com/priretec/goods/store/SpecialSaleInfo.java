/*
 * Builds one store sale entry from JSON, with id, code and name, start and end times run through
 * MallUtil.formatNetTime, and each PRODUCT_LIST element turned into a TFStoreProduct; missing
 * fields become 0 or empty strings.
 */
package com.priretec.goods.store;

import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺内的特卖商品对象
 */

public class SpecialSaleInfo {

    private int id;
    private String code;
    private String name;
    private String startTime;
    private String endTime;
    private ArrayList<TFStoreProduct> list;

    public SpecialSaleInfo(JSONObject obj) {
        id = obj.optInt("ID", 0);
        code = obj.optString("CODE", "");
        name = obj.optString("NAME", "");
        startTime = MallUtil.formatNetTime(obj.optString("START_TIME", ""));
        endTime = MallUtil.formatNetTime(obj.optString("END_TIME",""));

        list = new ArrayList<>();
        // A missing or empty PRODUCT_LIST leaves list empty rather than null; optJSONObject gives
        // null for a non-object element, and that null is handed to TFStoreProduct as it is.
        JSONArray array = obj.optJSONArray("PRODUCT_LIST");
        if (array != null && array.length() > 0) {
            for (int i=0; i<array.length(); i++) {
                JSONObject goods = array.optJSONObject(i);
                TFStoreProduct mp = new TFStoreProduct(goods);
                list.add(mp);
            }
        }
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

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public ArrayList<TFStoreProduct> getList() {
        return list;
    }

}
