/*
 * Lists one category's products in a two-column grid, grouped under full-width topic headings.
 * onCreate reads the "title" and "clsId" extras, sets up the grid and pull-to-refresh, then posts
 * a "ProductFilter" request. classifyResponse flattens CATEGORY_TOPIC into arrayList: each topic
 * becomes a title row followed by its product rows. The span lookup and the adapter read that list
 * by position. A product cell shows an estimated income only when the user has a shop and the
 * product has a gift rule.
 */
package com.priretec.goods.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类列表
 */
public class ClassifyRecyclerActivity extends AppCompatActivity {

    /**
     * These values are stored under each row's "type" key and returned as RecyclerView view types.
     * They drive the span width, the holder class and the binding.
     */
    private static final int RECYCLE_TYPE_TITLE = 0;
    private static final int RECYCLE_TYPE_PRODUCT = 1;

    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ClassifyRecyclerAdapter adapter;
    private String classifyId;
    /**
     * Flattened rows. Title rows hold type, id and name; product rows hold type and data, a
     * ShopItemInfo. The list stays null until the first response.
     */
    private ArrayList<Map> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.classify_recycler_activity);

        Intent intent = getIntent();
        String topbarTitle = intent.getStringExtra("title");
        Topbar topView = findViewById(R.id.classify_recycler_topview);
        topView.setTitle(topbarTitle);
        topView.setShowTopActivity(this);
        topView.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {

            }

            @Override
            public void rightClick() {

            }
        });

        // Without a category id, setup stops after the title bar: no refresh listener, no grid and
        // no request.
        classifyId = intent.getStringExtra("clsId");
        if (TextUtils.isEmpty(classifyId)){
            Toast.makeText(this,"分类id为空",Toast.LENGTH_SHORT).show();
            return;
        }

        refreshLayout = findViewById(R.id.classify_recycler_refresh);
        // Load-more is off because the whole category arrives in one response.
        refreshLayout.setCanLoadMore(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

                requestClassifyList();
            }

            @Override
            public void loadMore() {

            }
        });

        recyclerView = findViewById(R.id.classify_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        // Title rows span both columns, so each heading sits on its own line; product rows take
        // one column. For example, rows [title, p, p, p] lay out as a heading, a row of two
        // products, then one product.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                Map map = arrayList.get(position);
                int type = (int)map.get("type");
                if (type == RECYCLE_TYPE_TITLE){
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        requestClassifyList();
    }

    /**
     * Posts {"CATEGORY_ID": classifyId}, with the id as a string, and sends the result to
     * classifyResponse. On failure it cancels the dialog, ends the spinner and shows the error
     * text.
     */
    private void requestClassifyList()
    {
        try {

            LoadingDialog.make(this).show();
            JSONObject body = new JSONObject();
            body.put("CATEGORY_ID",classifyId);
            HttpClient.getInstance(this).requestAsyn("ProductFilter", HttpClient.TYPE_POST_JOSN, body, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    classifyResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    refreshLayout.finishRefresh();
                    Toast.makeText(ClassifyRecyclerActivity.this,errorMsg, Toast.LENGTH_SHORT).show();
                }
            });

        }catch (Exception e){
            // Building the JSON body can throw. Only the spinner is ended here.
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Rebuilds arrayList from scratch on every response and refreshes the grid. A failed code or a
     * parse error shows a toast.
     */
    private void classifyResponse(String result)
    {
        refreshLayout.finishRefresh();

        try {
            LoadingDialog.cancel();

            // The list is emptied before parsing. A failed code or a mid-parse exception therefore
            // leaves it empty or partly filled, and the notify calls below display that state.
            if (arrayList == null){
                arrayList = new ArrayList();
            }else {
                arrayList.clear();
            }

            JSONObject rootJson = new JSONObject(result);
            if (rootJson.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS){
                JSONObject dataObject = rootJson.getJSONObject("DATA");
                JSONArray topicArray = dataObject.getJSONArray("CATEGORY_TOPIC");

                // For example, two topics with 3 and 0 products give 5 rows: a title, three
                // products, then a title.
                if (topicArray.length() > 0){
                    for(int i = 0; i < topicArray.length(); i++){
                        JSONObject json = topicArray.getJSONObject(i);
                        Map map = new HashMap();
                        map.put("type",RECYCLE_TYPE_TITLE);
                        map.put("id",json.getInt("ID"));
                        map.put("name",json.getString("NAME"));

                        arrayList.add(map);

                        JSONArray productArray = json.getJSONArray("PRODUCTS");
                        for (int j = 0; j < productArray.length(); j++){
                            JSONObject productJson = productArray.getJSONObject(j);

                            ShopItemInfo info = new ShopItemInfo(productJson);
                            Map pMap = new HashMap();
                            pMap.put("type",RECYCLE_TYPE_PRODUCT);
                            pMap.put("data",info);
                            arrayList.add(pMap);
                        }
                    }
                }

                // The adapter is created with the first response. Afterwards a notify is enough
                // because the adapter reads the arrayList field on every call.
                if (adapter == null){
                    adapter = new ClassifyRecyclerAdapter();
                    recyclerView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }

            }else{

                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(this,"数据获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            LoadingDialog.cancel();
            refreshLayout.finishRefresh();
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(this,"数据获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds heading or product holders by view type and binds them from arrayList by position.
     */
    class ClassifyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == RECYCLE_TYPE_TITLE){
                View view = LayoutInflater.from(ClassifyRecyclerActivity.this).inflate(R.layout.classify_list_item_title,parent,false);
                return new ClassifyRecylcleTitleHold(view);

            }else{

                View view = LayoutInflater.from(ClassifyRecyclerActivity.this).inflate(R.layout.classify_list_grid_item,parent,false);

                // The image height is (screen width − 5) / 2 with integer division: 1080 px gives
                // 537 px, so the image is about as tall as one half-width column.
                DisplayMetrics resMetrics = getResources().getDisplayMetrics();
                ImageView imgView = view.findViewById(R.id.classify_list_item_img);
                ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                layoutParams.height = (resMetrics.widthPixels - 5) / 2;
                imgView.setLayoutParams(layoutParams);

                return new ClassifyRecycleProductHold(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ClassifyRecylcleTitleHold){
                ClassifyRecylcleTitleHold titleHold = (ClassifyRecylcleTitleHold)holder;
                // A heading is shown with a dash on each side, for example "-Shoes-".
                String title = String.format("-%s-",arrayList.get(position).get("name"));
                titleHold.titleField.setText(title);

            }else if (holder instanceof ClassifyRecycleProductHold){
                ClassifyRecycleProductHold productHold = (ClassifyRecycleProductHold)holder;

                ShopItemInfo info = (ShopItemInfo) arrayList.get(position).get("data");
                // The cover is loaded through GlideApp, sized to the image view's current width
                // and height.
                GlideApp.with(ClassifyRecyclerActivity.this).load(info.getCover()).override(productHold.imgView.getWidth(), productHold.imgView.getHeight()).into(productHold.imgView);
                productHold.nameField.setText(info.getName());

                String priceString = MallUtil.doubleToString(info.getPrice());
                productHold.priceField.setText(String.format("¥%s", priceString));

                //有店铺且有返利规则时才显示预估收益
                if (UserInfo.instance().getShopId() > 0 && info.getGIFT_RULE() != null) {
                    Log.e("getGIFT_RULE==",info.getGIFT_RULE().toString());
                    // The rebate rate is an integer percent, applied to the gap between sale price
                    // and minimum price.
                    int rate = info.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();

                    // A negative margin is clamped to zero. For example, rate 10, sale 120 and
                    // minimum 100 give a margin of 20 and an income of 2.0.
                    double margin = info.getSalePrice() - info.getMiniPrice();
                    if (margin < 0) {
                        margin = 0;
                    }
                    double income = rate * margin / 100.0;
                    String incomeString = MallUtil.doubleToString(income);
                    String incomeTip = String.format("预估收益 %s", incomeString);

                    productHold.bounsField.setText(incomeTip);
                    productHold.bounsField.setVisibility(View.VISIBLE);

                } else {
                    // The tip is hidden otherwise, so a recycled holder never keeps the income
                    // text of another product.
                    productHold.bounsField.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {

            // Before the first response the list is null, so the grid reports no rows.
            if (arrayList == null){
                return 0;
            }

            return arrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type was stored as a boxed Integer and is unboxed here.
            return (int)arrayList.get(position).get("type");
        }
    }

    /**
     * Holder for heading rows. It has only the title text.
     */
    class ClassifyRecylcleTitleHold extends RecyclerView.ViewHolder{

        TextView titleField;

        public ClassifyRecylcleTitleHold(View itemView) {
            super(itemView);
            titleField = itemView.findViewById(R.id.classify_list_item_title);
        }
    }

    /**
     * Holder for product cells. bounsField carries the estimated income tip.
     */
    class ClassifyRecycleProductHold extends RecyclerView.ViewHolder{

        ImageView imgView;
        TextView nameField;
        TextView priceField;

        TextView bounsField;

        public ClassifyRecycleProductHold(View itemView) {
            super(itemView);

            imgView = itemView.findViewById(R.id.classify_list_item_img);
            nameField = itemView.findViewById(R.id.classify_list_item_name);
            priceField = itemView.findViewById(R.id.classify_list_item_price);

            bounsField = itemView.findViewById(R.id.tv_pro_bouns);
        }
    }


}
