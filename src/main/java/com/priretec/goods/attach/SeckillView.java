/*
 * A LinearLayout that inflates seckill_view, with a CountDownView of time segments above a
 * ListView of products. featchSeckill empties the list, shows a loading dialog and posts to
 * "MiaoshaFilter", adding MIAOSHA_ID only when an id is given. seckillResponse then fills the
 * countdown's segments and the product list, or reports a message through OnSeckillListener.
 * Picking a segment in the countdown fetches again with that id, and the end of the countdown
 * marks every product timed out. produtArray is shared by the fetch, the response parser, the
 * adapter and the item-click handler; a click passes the row's PRODUCT_CLS_ID to the listener.
 */
package com.priretec.goods.attach;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 秒杀页面
 */

public class SeckillView extends LinearLayout{
    private CountDownView countDownView;        //秒杀时间view
    private ListView listView;
    private SeckillAdapter seckillAdapter;
    /**
     * Created on the first fetch and then cleared and refilled in place, never replaced, so the
     * adapter and click handler always see the current rows.
     */
    private ArrayList<SeckillProductInfo> produtArray;
    private OnSeckillListener listener;         //秒杀页面回调

    public SeckillView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.seckill_view, this, true);
        //countDownView
        countDownView = (CountDownView)findViewById(R.id.seckill_count_down_view);
        countDownView.setOnCountDownViewListener(new CountDownView.CountDownViewListener() {
            @Override
            public void chooseIndexTime(String seckillId) {
                 // A non-empty id keeps the existing segments and reloads only that segment's
                 // products.
                 featchSeckill(seckillId);
            }

            @Override
            public void countDownTimeOver() {
                if (seckillAdapter != null){
                    // Null until the first successful response, so a countdown that ends earlier
                    // changes nothing.
                    seckillAdapter.setAllTimeOut(true);
                }
            }
        });

        //listview
        listView = (ListView)findViewById(R.id.seckill_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps rows one to one onto produtArray, so the click position indexes
                // it directly.
                SeckillProductInfo productInfo = produtArray.get(position);
                if (listener != null){
                    listener.jumpProductDetail(String.valueOf(productInfo.getPRODUCT_CLS_ID()));
                }
            }
        });
    }


    /**
     * 获取秒杀页面数据
     * @param seckillId 秒杀活动id
     */
    public void featchSeckill(final String seckillId){
        // An empty id means a full reload, so the old time segments are dropped; the response
        // supplies new ones.
        if (TextUtils.isEmpty(seckillId)){
            countDownView.clearTimeSegment();
        }

        if (produtArray == null){
            produtArray = new ArrayList<>();
        }
        // Clearing before the request and notifying the adapter empties the visible list at once,
        // so stale products are not shown while the request runs.
        produtArray.clear();

        if (seckillAdapter != null){
            seckillAdapter.notifyDataSetChanged();
        }


        JSONObject jsonObject = null;
        try {
            // With an empty id the request is sent with a null JSON body.
            if (!TextUtils.isEmpty(seckillId)) {
                jsonObject = new JSONObject();
                jsonObject.put("MIAOSHA_ID", seckillId);
            }

            // Cancelled at the start of seckillResponse, which both callbacks reach, so the dialog
            // closes on success and on failure.
            LoadingDialog.make(getContext())
                    .show();
            HttpClient.getInstance(getContext()).requestAsyn("MiaoshaFilter",
                    HttpClient.TYPE_POST_JOSN, jsonObject,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            seckillResponse(result,"");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            // Empty data makes new JSONObject("") throw in seckillResponse, so a
                            // failed request ends in its catch block and reports "数据获取失败".
                            seckillResponse("",errorMsg);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 获取秒杀列表数据回调
     * @param data 返回数据
     * @param errorMsg 请求失败
     */
    private void seckillResponse(String data,String errorMsg){
        // Cancelled before any parsing, so every return path and the exception path leave no
        // dialog open.
        LoadingDialog.cancel();

        try {
            JSONObject dataObj = new JSONObject(data);
            // A non-success CODE reports failure and removes the countdown from this layout before
            // returning; no products are added.
            if (dataObj.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {     //数据获取失败
                if (listener != null){
                    listener.seckillNoData("数据获取失败");
                }

                if (countDownView != null){
                    removeView(countDownView);
                }
                return;
            }

            JSONObject respDataObj = dataObj.getJSONObject("DATA");
            int totalNum = respDataObj.getInt("TOTAL");
            // A TOTAL of zero is handled like a failure, with the "暂无数据" message instead.
            if (totalNum == 0){     //无数据
                if (listener != null){
                    listener.seckillNoData("暂无数据");
                }

                if (countDownView != null){
                    removeView(countDownView);
                }
                return;
            }

            JSONArray seckillArr = respDataObj.getJSONArray("MIAOSHA_LIST");
            ArrayList<SeckillInfo> seckillArray = new ArrayList<>();
            SeckillInfo seckillInfo;
            JSONObject cellObj;
            for (int i = 0; i < seckillArr.length(); i ++){
                cellObj = seckillArr.getJSONObject(i);
                seckillInfo = new SeckillInfo(cellObj);
                seckillArray.add(seckillInfo);
            }
            // Segments reach the countdown before the products are added, so the getSeckillStatue
            // check in getView reads the new segment state.
            countDownView.setTimeSegmentArray(seckillArray);

            //产品数据
            SeckillProductInfo productInfo;
            JSONArray productArr = respDataObj.getJSONArray("MIAOSHA_DETAIL_LIST");
            JSONObject cellProductObj;
            for (int i = 0; i < productArr.length(); i ++){
                cellProductObj = productArr.getJSONObject(i);
                productInfo = new SeckillProductInfo(cellProductObj);
                produtArray.add(productInfo);
            }

            // The first successful response creates and attaches the adapter; later ones reuse it
            // and only notify.
            if (seckillAdapter == null){
                seckillAdapter = new SeckillAdapter();
                listView.setAdapter(seckillAdapter);
            }else {
                seckillAdapter.notifyDataSetChanged();
            }

        }catch (Exception e){
            // Any parse error, including a missing key or the empty data of a failed request,
            // lands here; unlike the CODE branch, the countdown stays in the layout.
            e.printStackTrace();
            if (listener != null){
                listener.seckillNoData("数据获取失败");
            }
        }
    }

    public void setOnSeckillListener(OnSeckillListener listener){
        this.listener = listener;
    }

    //秒杀回调
    public interface OnSeckillListener{
        /**
         * 数据获取失败或无数据
         * @param statue 提示文字
         */
        void  seckillNoData(String statue);

        /**
         * 跳转产品详情
         */
        void jumpProductDetail(String productId);
    }

    /**
     * Reads produtArray and countDownView from the enclosing view directly instead of keeping its
     * own copy.
     */
    class SeckillAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return produtArray.size();
        }

        @Override
        public Object getItem(int position) {
            return produtArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {
            // Rows are recycled; the holder is stored in the tag once so later binds skip
            // findViewById.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.seckill_list_cell, null);
                convertView.setTag(new SeckillCellHold(convertView));
            }

            SeckillCellHold cellHold = (SeckillCellHold)convertView.getTag();
            SeckillProductInfo productInfo = produtArray.get(position);
            // Loads COVER into the row image at the image view's current width and height.
            GlideApp.with(getContext()).load(productInfo.getCOVER()).override(cellHold.imageView.getWidth(), cellHold.imageView.getHeight()).into(cellHold.imageView);
            cellHold.nameView.setText(productInfo.getPRODUCT_NAME());

            String saleStr = "¥" + productInfo.getPRICE();
            cellHold.salePriceView.setText(saleStr);
            String origionStr = "¥" + productInfo.getORIGIN_PRODUCT_PRICE();
            cellHold.origionPriceView.setText(origionStr);
            // OR-ing in the flag adds a strikethrough while keeping the paint's other flags, on
            // every bind.
            cellHold.origionPriceView.getPaint().setFlags(cellHold.origionPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);      //删除线

            // One started/not-started state, taken from the countdown, applies to every row.
            if (countDownView.getSeckillStatue()){      //已经开始秒杀
                cellHold.unstartView.setVisibility(GONE);
                cellHold.actionBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
                cellHold.actionBtn.setText("去抢购");
                cellHold.actionBtn.setTextColor(Color.WHITE);
                // Multiplying by 100.0 makes the division floating point, and the cast truncates:
                // LOCKED_QTY 30 and QTY 120 give 25.0, shown as "已销售:25%".
                int percent = (int)(productInfo.getLOCKED_QTY() * 100.0 / productInfo.getQTY());
                String percentStr = "已销售:" + percent + "%";
                cellHold.percentView.setText(percentStr);
                cellHold.progressBar.setProgress(percent);
            }else {
                // Rows for a segment that has not started get a grey "即将开始" button and show the
                // not-started label.
                cellHold.actionBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
                cellHold.actionBtn.setTextColor(Color.parseColor("#999999"));
                cellHold.actionBtn.setText("即将开始");
                cellHold.unstartView.setVisibility(VISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the eight child views of one seckill_list_cell row.
         */
        class SeckillCellHold{
            public TextView actionBtn;
            public ImageView imageView;
            public TextView nameView;
            public TextView salePriceView;
            public TextView origionPriceView;
            public TextView percentView;
            public ProgressBar progressBar;
            public TextView unstartView;

            public SeckillCellHold(View itemView){
                imageView= itemView.findViewById(R.id.seckil_cell_image);
                nameView = itemView.findViewById(R.id.seckill_cell_name);
                salePriceView = itemView.findViewById(R.id.seckill_cell_sale_price);
                origionPriceView = itemView.findViewById(R.id.seckill_cell_origin_price);
                actionBtn = itemView.findViewById(R.id.seckill_cell_action);
                percentView = itemView.findViewById(R.id.seckill_cell_percent);
                progressBar = itemView.findViewById(R.id.seckill_cell_progress);
                unstartView = itemView.findViewById(R.id.seckill_cell_not_start);
            }
        }

        //倒计时结束，标记所有条目超时
        public void setAllTimeOut(Boolean isAllTimeOut){
            // Passing false does nothing; true flags every current product and redraws the list.
            if (isAllTimeOut){
                for (int i = 0;i < produtArray.size();i ++){
                    SeckillProductInfo info = produtArray.get(i);
                    info.setTimeOut(true);
                }
                notifyDataSetChanged();
            }
        }
    }
}
