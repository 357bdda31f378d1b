package com.priretec.goods.attach;

import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

/**
 * A flash-sale time slot from MIAOSHA_LIST. Start and end are epoch milliseconds as text, taken
 * out of the server's /Date(...)/ values.
 */
public class SeckillInfo {
    private int id;
    private String startDate;
    private String endDate;

    public SeckillInfo(JSONObject json) {
        id = json.optInt("ID", 0);
        startDate = MallUtil.formatNetTime(json.optString("START_DATE"));
        endDate = MallUtil.formatNetTime(json.optString("END_DATE"));
    }

    public int getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
