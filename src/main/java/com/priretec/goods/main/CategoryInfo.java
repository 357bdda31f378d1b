package com.priretec.goods.main;

import org.json.JSONObject;

/**
 * A home channel from CATEOGRY_LIST. A negative id marks a template page opened by its code.
 */
public class CategoryInfo {
    private int id;
    private String code;
    private String name;

    public CategoryInfo(JSONObject json) {
        id = json.optInt("ID", 0);
        code = json.optString("CODE", "");
        name = json.optString("NAME", "");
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
}
