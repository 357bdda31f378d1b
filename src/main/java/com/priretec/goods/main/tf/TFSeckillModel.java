/*
 * Turns a seckill response JSON into one header record plus its detail rows. The constructor reads
 * id, code, name, dates and status from the MIAOSHA_INFO object and passes both date strings
 * through MallUtil.formatNetTime. It then builds one TFSeckillItem per entry of
 * MIAOSHA_DETAIL_LIST. After construction the values are only read through getters.
 */
package com.priretec.goods.main.tf;

import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFSeckillModel {


    private int id; //秒杀 ID
    private String code; //秒杀编码
    private String name; //秒杀名称
    private String startTime; //活动开始时间
    private String endTime; //活动结束时间
    private int status; // 状态
    private ArrayList<TFSeckillItem> itemList; // 秒杀明细列表

    public TFSeckillModel(JSONObject json){
        JSONObject seckillInfo = json.optJSONObject("MIAOSHA_INFO");
        // Without MIAOSHA_INFO the constructor stops here. The strings and itemList stay null, the
        // ints stay 0, and the detail list is not read even when it is present.
        if (seckillInfo == null) {
            return;
        }
        id = seckillInfo.optInt("ID",0);
        code = seckillInfo.optString("CODE","");
        name = seckillInfo.optString("NAME","");
        startTime =  MallUtil.formatNetTime(seckillInfo.optString("START_DATE",""));
        endTime = MallUtil.formatNetTime(seckillInfo.optString("END_DATE",""));
        status = seckillInfo.optInt("STATUS",0);
        ArrayList<TFSeckillModel.TFSeckillItem> itemArr = new ArrayList<>();
        // The detail list is read from the outer object, next to MIAOSHA_INFO rather than inside
        // it.
        JSONArray array = json.optJSONArray("MIAOSHA_DETAIL_LIST");
        if (array != null) {
            for (int i = 0; i < array.length(); i++){
                JSONObject obj = array.optJSONObject(i);
                TFSeckillModel.TFSeckillItem item = new TFSeckillModel.TFSeckillItem(obj);
                itemArr.add(item);
            }
        }
        // When MIAOSHA_INFO is present but MIAOSHA_DETAIL_LIST is absent, the list is empty rather
        // than null.
        itemList = itemArr;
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

    public int getStatus() {
        return status;
    }

    public ArrayList<TFSeckillItem> getItemList() {
        return itemList;
    }

    /**
     * A non-static inner class, so each item is created through an enclosing TFSeckillModel
     * instance, as the loop above does with the implicit this.
     */
    public class TFSeckillItem{
        private  int id; //秒杀明细 ID
        private int seckillId; //秒杀 ID
        private int productClsId; // 产品类别 ID
        private double price; // 秒杀价格
        private double originPrice; // 原来的价格
        private String cover;  //封面图片
        private String productName;  //产品名称

        /**
         * Absent keys fall back to 0, 0.0 or an empty string, so the getters of a constructed item
         * do not return null strings.
         */
        public TFSeckillItem(JSONObject json){
            id = json.optInt("ID",0);
            seckillId = json.optInt("MIAOSHA_ID",0);
            productClsId = json.optInt("PRODUCT_CLS_ID",0);
            price = json.optDouble("PRICE",0);
            originPrice = json.optDouble("ORIGIN_PRODUCT_PRICE",0);
            cover = json.optString("COVER","");
            productName = json.optString("PRODUCT_NAME","");
        }

        public int getId() {
            return id;
        }

        public int getSeckillId() {
            return seckillId;
        }

        public int getProductClsId() {
            return productClsId;
        }

        public double getPrice() {
            return price;
        }

        public double getOriginPrice() {
            return originPrice;
        }

        public String getCover() {
            return cover;
        }

        public String getProductName() {
            return productName;
        }
    }





}
