/*
 * Shows a two-column product grid for either a shop or a topic category, chosen by which Intent
 * extra arrives. In shop mode, onCreate calls reqeustShopInfo, whose reply goes to shopResponse.
 * The first successful reply builds the category buttons and the store header, and each successful
 * reply is passed to parserRecycleData. In topic mode the banner and store views are removed, and
 * requestTopicData and topicResponse feed the same parser. parserRecycleData flattens the sections
 * into arrayList, which the span lookup, ShopRecycleAdapter and recycleClickAction all read by
 * position; tapping a category re-requests the shop data and tapping a product opens
 * TFProductActivity.
 */
package com.priretec.goods.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.store.TFTagInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends AppCompatActivity {
    /**
     * Starts false; the first onResume only sets it, so the reverse slide animation plays on later
     * resumes and not on first display.
     */
    private boolean isAnim;
    /**
     * Row type values are stored under "type" in each arrayList map and returned as RecyclerView
     * view types; title rows span both grid columns.
     */
    private static final int ShopRecyclerItemTypeTitle = 0;
    private static final int ShopRecyclerItemTypeInfo = 1;
    /**
     * Flattened grid rows, each a map with "type" and "data" (a section name String for titles, a
     * ShopItemInfo for products), shared by the adapter, the span lookup and the click handler.
     */
    private ArrayList<HashMap> arrayList;
    /**
     * Read by ShopRecycleInfoHold to size product images.
     */
    private int screenWidth;

    /**
     * Stays null until the first successful shop reply; once set, later category-filter replies
     * skip rebuilding the category bar and store header.
     */
    private ArrayList<HashMap> subTypeList;
    /**
     * Holds the shop id in shop mode but the category id in topic mode; recycleClickAction
     * compares tag shop ids against it.
     */
    private String shopId;
    private Topbar topbar;
    private LinearLayout layout;
    private RecyclerView recyclerView;
    private ShopInfoView shopInfoView;
    /**
     * Currently highlighted category button; its tag map identifies repeat taps.
     */
    private TextView typeBtn;
    private ShopRecycleAdapter adapter;
    /**
     * Each category button's tag is its subTypeList map; tapping the highlighted one does nothing,
     * otherwise the styles swap from the old button to the new one and the shop data is requested
     * again with that category's id.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String,String> info = (HashMap)v.getTag();
            // HashMap equality compares contents, so any button whose id and name match the
            // highlighted one counts as a repeat tap.
            if(info.equals((HashMap)typeBtn.getTag())){
                return;
            }
            String categoryId = info.get("id");
            TextView btn = (TextView)v;
            btn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
            btn.setTextColor(Color.WHITE);
            typeBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
            typeBtn.setTextColor(Color.parseColor("#666666"));
            // The old button is restyled before typeBtn is reassigned, otherwise the new button
            // would be turned gray.
            typeBtn = btn;
            reqeustShopInfo(shopId,categoryId);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity);
        topbar = (Topbar) findViewById(R.id.shop_top_view);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }
            @Override
            public void rightClick() {

            }
        });
        screenWidth = MallUtil.screenWidth(this);
        Intent intent = getIntent();
        // An "id" extra selects shop mode; otherwise "categoryId" selects topic mode with the
        // "title" extra as the heading, and with neither extra no request is made.
        String shopId = intent.getStringExtra("id");
        this.shopId = shopId;
        if(shopId != null){
            reqeustShopInfo(shopId,null);
        }else{
            //请求主题数据
            shopId = intent.getStringExtra("categoryId");
            String title = intent.getStringExtra("title");
            topbar.setTitle(title);
            this.shopId = shopId;
            if(shopId != null){
                //移除横幅与商铺视图
                LinearLayout wrapView = (LinearLayout)findViewById(R.id.shop_wrap_view);
                View banner = findViewById(R.id.shop_banner_view);
                wrapView.removeView(banner);
                View store = findViewById(R.id.shop_store_view);
                wrapView.removeView(store);
                requestTopicData();
            }
        }
    }

    @Override
    protected void onResume() {
        // Product pages are opened with a forward slide in recycleClickAction, so returning here
        // plays the matching backward slide.
        if(!isAnim){
            isAnim = true;
        }else{
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    /**
     * 请求商铺分类数据
     * @param shopId
     * @param categoryId
     */
    private void reqeustShopInfo(String shopId, String categoryId) {
        // The loading dialog is shown first; if building the request throws it is cancelled here,
        // otherwise shopResponse cancels it, and both callbacks route to shopResponse with one of
        // the two strings empty.
        try {
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("SHOP_ID",shopId);
            // The initial load from onCreate passes null and sends only SHOP_ID; button taps add
            // CATEGORY_ID.
            if(categoryId != null){
                params.put("CATEGORY_ID",categoryId);
            }
            HttpClient.getInstance(this).requestAsyn("ShopFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopResponse(result,"");
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    shopResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            LoadingDialog.cancel();
        }
    }

    /**
     *分类数据响应
     * @param result
     * @param errorMsg
     */
    private void shopResponse(String result, String errorMsg) {
        // Cancelled before any check so the dialog closes on every path.
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject response = new JSONObject(result);
            // getInt throws when CODE is missing, which lands in the catch and shows the generic
            // failure toast.
            int code = response.getInt("CODE");
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(this,"数据获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = response.getJSONObject("DATA");
            // Only the first successful reply builds the category bar and store header; filtered
            // replies go straight to parserRecycleData.
            if(subTypeList == null) {
                subTypeList = new ArrayList<>();
                //加载分类列表数据
                JSONArray categoryArray = data.optJSONArray("CATEGORIES");
                if (categoryArray != null) {
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject category = categoryArray.getJSONObject(i);
                        HashMap request = new HashMap();
                        // The id is kept as a String, "0" when ID is missing, and btnListener
                        // sends it back as CATEGORY_ID.
                        request.put("id",String.valueOf(category.optInt("ID",0)));
                        request.put("name",category.optString("NAME",""));
                        subTypeList.add(request);
                    }
                    loadSubtypesView();
                }
                //加载商铺信息
                loadStoreInfoView(data.optString("STORE_NAME", ""), data.optString("MARK", ""), data.optInt("PRODUCT_COUNT", 0));
            }
            parserRecycleData(data);
        }catch (Exception e){
            Toast.makeText(this,"数据获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     *解析列表数据
     * @param data
     */
    private void parserRecycleData(JSONObject data) {
        // Without CATEGORY_TOPIC the current rows and grid are left unchanged.
        JSONArray array = data.optJSONArray("CATEGORY_TOPIC");
        if(array == null){
            return;
        }
        if(arrayList == null){
            arrayList = new ArrayList<>();
        }
        // Cleared in place so the adapter, which reads this same list, sees the new rows after
        // notifyDataSetChanged.
        arrayList.clear();
        // Example: two sections holding 3 and 2 products produce 7 rows: title, 3 products, title,
        // 2 products, with the titles at positions 0 and 4.
        for (int i = 0; i < array.length(); i++) {
            JSONObject subItem = array.optJSONObject(i);
            HashMap item = new HashMap();
            item.put("type",ShopRecyclerItemTypeTitle);
            item.put("data",subItem.optString("NAME",""));
            arrayList.add(item);
            JSONArray subArray = subItem.optJSONArray("PRODUCTS");
            ArrayList<ShopItemInfo> productArr = new ArrayList<>();
            for (int o = 0; o < subArray.length(); o++) {
                JSONObject product = subArray.optJSONObject(o);
                //添加到数据
                ShopItemInfo productInfo = new ShopItemInfo(product);
                HashMap productItem = new HashMap();
                productItem.put("type",ShopRecyclerItemTypeInfo);
                productItem.put("data",productInfo);
                arrayList.add(productItem);
            }
        }
        loadRecycleView();
    }

    /**
     *请求主题数据
     */
    private void requestTopicData() {
        // In topic mode shopId holds the category id, sent here as CATEGORY_ID to ProductFilter.
        try {
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("CATEGORY_ID",shopId);
            HttpClient.getInstance(this).requestAsyn("ProductFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    topicResponse(result,"");
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    topicResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     *主题数据响应
     * @param result
     * @param errorMsg
     */
    private void topicResponse(String result, String errorMsg) {
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(errorMsg)){
            Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Failures return above with their message shown, so the result here is the reply body.
            JSONObject response = new JSONObject(result);
            // optInt turns a missing CODE into 0 instead of throwing as shopResponse's getInt
            // does.
            int code = response.optInt("CODE",0);
            if(code != ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(this,"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
                return;
            }
            // A missing DATA gives null, which makes parserRecycleData throw and ends in the catch
            // below with a toast.
            JSONObject data = response.optJSONObject("DATA");
            parserRecycleData(data);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"数据获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     *加载商铺信息视图
     */
    private void loadStoreInfoView(String shopName, String shopImgUrl, int saleCount) {
        // The shop name also becomes the top bar title.
        topbar.setTitle(shopName);
        shopInfoView = (ShopInfoView)findViewById(R.id.shop_store_view);
        shopInfoView.setShopInfo(shopImgUrl,shopName,saleCount);
    }

    /**
     *加载商铺子分类数据
     */
    private void loadSubtypesView() {
        // Adds one styled TextView per subTypeList entry to the horizontal bar, tagging each with
        // its map for btnListener.
        layout = (LinearLayout)findViewById(R.id.shop_horizontal_subType);
        // 5dp margin on each side of every button and 10dp horizontal padding inside it.
        int margin = MallUtil.dp2px(this,5);
        for (int i = 0; i < subTypeList.size(); i++) {
            HashMap info = subTypeList.get(i);
            TextView view = new TextView(this);
            view.setGravity(Gravity.CENTER);
            view.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
            view.setTextSize(13);
            view.setTextColor(getResources().getColor(R.color.textNormal));
            view.setText((String)info.get("name"));
            view.setTag(info);
            view.setOnClickListener(btnListener);
            view.setPadding(margin*2,0,margin*2,0);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(margin,0,margin,0);
            layout.addView(view,layoutParams);

            // The first button starts selected; with an empty list typeBtn stays null and nothing
            // is highlighted.
            if(i == 0){
                typeBtn = view;
            }
        }
        if(typeBtn != null){
            typeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
            typeBtn.setTextColor(Color.WHITE);
        }
    }

    /**
     *加载商铺列表数据
     */
    private void loadRecycleView() {
        // The first call finds and configures the RecyclerView; later calls only refresh the
        // adapter over the rebuilt arrayList.
        if(recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.shop_recycle_list);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // Title rows take both columns and product rows one, so products sit two per line
            // under full-width section titles.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = (int)arrayList.get(position).get("type");
                    if(type == ShopRecyclerItemTypeTitle) {
                        return 2;
                    }
                    return 1;
                }
            });
            recyclerView.addItemDecoration(new ShopItemDecoration());
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(true);
            adapter = new ShopRecycleAdapter(this);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    class ShopItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 2px on every side, giving 4px between neighbouring cells.
            outRect.set(2,2,2,2);
        }
    }
    /**
     *标题VIewHold
     */
    class ShopRecylcleTitleHold extends RecyclerView.ViewHolder {
        TextView titleField;
        public ShopRecylcleTitleHold(View itemView) {
            super(itemView);
            titleField = (TextView)itemView.findViewById(R.id.classify_list_item_title);
        }
    }
    /**
     *信息ViewHold
     */
    class ShopRecycleInfoHold extends RecyclerView.ViewHolder {
        ImageView imgView;
        TextView describeView;
        TextView nameField;
        TextView priceField;
        LinearLayout tagWrap;
        /**
         * Set on every bind so the click listener, created once per holder, reports the holder's
         * current position after recycling.
         */
        private int clickRow;
        public ShopRecycleInfoHold(View itemView) {
            super(itemView);
            imgView = (ImageView)itemView.findViewById(R.id.classify_list_item_img);
            // Each image is a square of (screen width minus 30dp) / 2; for example a 1080px screen
            // at density 3 gives (1080 − 90) / 2 = 495px, and the description uses the same width.
            int imgWidthScreen = screenWidth - MallUtil.dp2px(ShopActivity.this, 30);
            int imgWidth = imgWidthScreen/2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)imgView.getLayoutParams();
            params.width = imgWidth;
            params.height = imgWidth;
            imgView.setLayoutParams(params);

            describeView = (TextView)itemView.findViewById(R.id.classify_list_item_describe);
            LinearLayout.LayoutParams describeLayParams = (LinearLayout.LayoutParams)describeView.getLayoutParams();
            describeLayParams.width = imgWidth;
            describeView.setLayoutParams(describeLayParams);
            nameField = (TextView)itemView.findViewById(R.id.classify_list_item_name);
            priceField = (TextView)itemView.findViewById(R.id.classify_list_item_price);
            tagWrap = (LinearLayout)itemView.findViewById(R.id.classify_item_tag_wrap);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null tag makes recycleClickAction treat this as a product tap.
                    recycleClickAction(clickRow,null);
                }
            });
        }

        public void setClickRow(int clickRow) {
            this.clickRow = clickRow;
        }

    }
    /**
     *列表Adapter
     */
    class ShopRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private int screenWidth;
        public ShopRecycleAdapter(Context context) {
            this.context = context;
            this.screenWidth = MallUtil.screenWidth(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType, so title rows get the title layout and all
            // others the grid item layout.
            if(viewType == ShopRecyclerItemTypeTitle) {
                View view = LayoutInflater.from(ShopActivity.this).inflate(R.layout.classify_list_item_title, parent, false);
                ShopRecylcleTitleHold hold = new ShopRecylcleTitleHold(view);
                return hold;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.classify_list_grid_item, parent,false);
            ShopRecycleInfoHold hold = new ShopRecycleInfoHold(view);
            return hold;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HashMap item = arrayList.get(position);
            if(holder instanceof ShopRecylcleTitleHold) {
                ShopRecylcleTitleHold titleHold = (ShopRecylcleTitleHold)holder;
                // Section titles are shown wrapped in dashes, e.g. "-Name-".
                String titleName = String.format("-%s-",item.get("data"));
                titleHold.titleField.setText(titleName);
            }else if(holder instanceof ShopRecycleInfoHold) {
                ShopRecycleInfoHold infoHold = (ShopRecycleInfoHold)holder;
                ShopItemInfo info = (ShopItemInfo) item.get("data");
                GlideApp.with(ShopActivity.this).load(info.getCover())
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                        .override(infoHold.imgView.getWidth(),infoHold.imgView.getHeight())
                        .into(infoHold.imgView);
                infoHold.nameField.setText(info.getName());
                infoHold.describeView.setText(info.getDescribe());
                // The displayed price is salePrice formatted by MallUtil.doubleToString with a ¥
                // prefix.
                String price = MallUtil.doubleToString(info.getSalePrice());
                infoHold.priceField.setText(String.format("¥%s",price));
                infoHold.setClickRow(position);
                if(info.getTagArr() != null){
                    loadTagView(infoHold.tagWrap,info);
                }
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            int type = (int)arrayList.get(position).get("type");
            return type;
        }

        private void loadTagView(LinearLayout tagWrap, ShopItemInfo info) {
            // Clears tags left by a previously bound product before adding this product's tags.
            tagWrap.removeAllViews();
            // 10dp end margin between tags and 5dp horizontal padding inside each.
            int margin = MallUtil.dp2px(ShopActivity.this,10);
            for (int i = 0; i < info.getTagArr().size(); i++) {
                TextView view = new TextView(ShopActivity.this);
                view.setTextColor(getResources().getColor(R.color.banner_red));
                view.setTextSize(12);
                view.setGravity(Gravity.CENTER);
                view.setBackground(getResources().getDrawable(R.drawable.corner_red_line_2));
                view.setPadding(margin / 2,0,margin / 2,0);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginEnd(margin);
                tagWrap.addView(view, layoutParams);
                TFTagInfo tagInfo = info.getTagArr().get(i);
                view.setText(tagInfo.getName());
                view.setTag(tagInfo);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }
    /**
     * 列表点击事件
     */
    private void recycleClickAction(int i,TFTagInfo tagInfo) {
        // For a tag, a type-1 tag whose shop id equals this page's shopId is ignored and any other
        // tag is handed to TagJumpParser.
        if(tagInfo != null) {//点击标签
            if(tagInfo.getTagType() == 1) {
                if (tagInfo.getShopId().equals(shopId)) {
                    return;
                }
            }
            TagJumpParser.parse(this,tagInfo);
        }else{
            HashMap item = arrayList.get(i);
            int type = (int)item.get("type");
            // Title rows open nothing; product rows open TFProductActivity with the product id as
            // a String "id" extra.
            if(type == ShopRecyclerItemTypeTitle){
                return;
            }
            ShopItemInfo data = (ShopItemInfo)item.get("data");
            Intent intent = new Intent(this, TFProductActivity.class);
            intent.putExtra("id",String.valueOf(data.getId()));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }
    }
}
