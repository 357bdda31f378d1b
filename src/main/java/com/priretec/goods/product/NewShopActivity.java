/*
 * Shows either a shop page or a category page of products, chosen by whether the launching intent
 * carries "id" or "categoryId". For a shop, reqeustShopInfo fetches the header once through
 * "ShopFilter": sub-type chips, counts, follow state, slogan, template components and the
 * hot/story strips. shopResponse then calls sortRequest, which pages "ProductFilter" results into
 * arrayList. For a category, the banner and store views are removed and requestTopicData fetches
 * the first page directly. Both paths end in parserRecycleData. It builds sortList (the sift
 * dialog's criteria) from the first response that carries them, appends product rows, bumps page
 * and refreshes the two-column grid. Later requests reuse shopId, subTypeId, sortName, isAsc and
 * the checked items in sortList, and load-more calls sortRequest(false) so rows are appended
 * rather than replaced.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.SiftDialog;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.mainfragment.TemplateListView;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.note.activity.detail.TVDetailGood;
import com.priretec.goods.note.noteTV.TVItemData;
import com.priretec.goods.sortUtil.ProductSortView;
import com.priretec.goods.sortUtil.SortCriteria;
import com.priretec.goods.sortUtil.SortCriteriaItem;
import com.priretec.goods.store.TFTagInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewShopActivity extends AppCompatActivity {

    private ImageView imgBack, imgSlogan, shopInfoImg;
    /**
     * shopId holds the shop ID in shop mode and the category ID in category mode; sortRequest
     * sends it under SHOP_ID or CATEGORY_ID depending on isCategory. subTypeId is the selected
     * sub-category chip's ID and stays null until loadSubtypesView runs.
     */
    private String shopId, subTypeId, sortName;
    private LinearLayout layout;
    /**
     * isAnim is false until the first onResume, so the back-slide transition is skipped on the
     * initial launch. isCategory switches both the request keys and which header views exist.
     */
    private boolean isAsc, isAnim, isCategory;
    /**
     * page is the next page index sent with ProductFilter. A covering request resets it to 0, and
     * each non-empty response increments it once, so a load-more asks for the page after the last
     * one received. followCount mirrors the popularity figure so follow toggles can adjust it
     * locally.
     */
    private int screenWidth, followCount, page;
    private TextView followView, typeBtn;
    private ProductSortView sortView;
    /**
     * arrayList backs the grid adapter; each entry is a map with "type" (title or info constant)
     * and "data" (a title string or ShopItemInfo). subTypeList is null until the first successful
     * shop response, which doubles as a guard so the header is built once.
     */
    private ArrayList<HashMap> subTypeList, arrayList;
    /**
     * Filter criteria for the sift dialog. A type 0 entry holds brands with numeric IDs, and each
     * type 1 entry holds one expanded attribute's string values. The list is filled only while
     * empty, so clearing it forces a rebuild from the next response.
     */
    private ArrayList<SortCriteria> sortList;
    private ArrayList<TVItemData> storyArr;
    private ArrayList<TVDetailGood> goodArr;
    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TemplateListView templateListView;
    private ShopRecycleAdapter adapter;
    /**
     * Starts true so that shopResponse's call to addShopStoryOrHot(false) sees a change and
     * actually draws the story strip first.
     */
    private   boolean isHotBar = true;

    /**
     * Row kinds stored in arrayList's "type" key and returned as RecyclerView view types; a title
     * row spans both grid columns and an info row spans one.
     */
    private static final int ShopRecyclerItemTypeTitle = 0;
    private static final int ShopRecyclerItemTypeInfo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_shop);
        screenWidth = MallUtil.screenWidth(this);
        imgBack = findViewById(R.id.tf_product_back);
        imgSlogan = findViewById(R.id.img_slogan);
        shopInfoImg = findViewById(R.id.shop_info_img);
        templateListView = findViewById(R.id.template_listView);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // The "id" extra takes priority; "categoryId" and "title" are only read when it is absent.
        // With neither present, no request is made and the page stays empty.
        shopId = intent.getStringExtra("id");
        if (shopId != null) {
            reqeustShopInfo();

        } else {
            shopId = intent.getStringExtra("categoryId");
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                TextView shopTitle = findViewById(R.id.shop_title);
                shopTitle.setText(title);
            }
            if (shopId != null) {
                // The shop-only banner and store sections are removed from the wrapper so the
                // category page shows just the title, sort bar and grid.
                isCategory = true;
                LinearLayout linearLayout = findViewById(R.id.shop_wrap_view);
                View view = findViewById(R.id.shop_banner_view);
                linearLayout.removeView(view);
                view = findViewById(R.id.shop_store_view);
                linearLayout.removeView(view);
                // Category mode fetches products straight away with no page index.
                // parserRecycleData still increments page, so the first load-more requests page 1.
                requestTopicData();

            }
        }
        sortView = findViewById(R.id.shop_sort_view);
        // Every sort choice from the bar, including the "sift" filter entry, is routed through
        // tapSortView; the position argument is not used.
        sortView.setOnProductSortListener(new ProductSortView.OnProductSortListener() {
            @Override
            public void productSort(String order, boolean ascending, int pos) {
                tapSortView(order, ascending);
            }
        });
        // These lists are created after the request calls above are issued, which is fine only
        // because the requests complete asynchronously and their callbacks run later.
        sortList = new ArrayList<>();
        arrayList = new ArrayList<>();
        followView = findViewById(R.id.shop_attention_view);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followAction();
            }
        });
       storyArr = new ArrayList<>();
        goodArr = new ArrayList<>();
        TextView shopStoryBar = findViewById(R.id.shop_story_bar);
        shopStoryBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a bar that is already active does nothing, because addShopStoryOrHot
                // returns when the requested mode equals isHotBar.
                addShopStoryOrHot(false);
            }
        });
        TextView shopHotBar = findViewById(R.id.shop_hot_bar);
        shopHotBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addShopStoryOrHot(true);
            }
        });
    }
    @Override
    protected void onResume() {
        // The first resume just arms the flag. Every later resume, such as returning from a
        // product page, plays the slide-back animation that mirrors the one used when opening
        // TFProductActivity.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }
    private void tapSortView(String order, boolean ascending) {
        // "sift" opens the filter dialog instead of sorting; the dialog's confirm callback runs a
        // covering sortRequest, so the checked items in sortList become the new filters.
        if (order.equals("sift")) {
            SiftDialog dialog = new SiftDialog(this);
            dialog.show();
            dialog.setOnSortDialogListener(new SiftDialog.OnSortDialogListener() {
                @Override
                public void sortView() {
                    sortRequest(true);
                }
            });
            // Each criteria item's changed flag is cleared before the dialog is shown, so that the
            // dialog starts each session with no pending edits.
            if (sortList.size() > 0) {
                for (SortCriteria sortItem : sortList) {
                    for (SortCriteriaItem itemModel : sortItem.getItemArray()) {
                        itemModel.setChanged(false);
                    }
                }
            }
            dialog.showSift(sortList);
        } else {
            // The sort view's ascending flag is stored in isAsc and sent as IS_ASC, with true sent
            // as 1.
            sortName = order;
            this.isAsc = ascending;
            sortRequest(true);
        }
    }
     /**
      * Builds the ProductFilter request from the current mode, sort and checked filters and shows
      * a loading dialog. isCover true starts over at page 0 with an emptied grid; false keeps rows
      * and fetches page for appending.
      */
     private void sortRequest(boolean isCover){
        LoadingDialog.make(this).show();
        if (isCover){
            // The adapter exists only once loadRecycleView has run; this branch relies on rows
            // being present only after that first load.
            if(arrayList.size() > 0){
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
            this.page = 0;
        }
        try{
            JSONObject params =  new JSONObject();
            if (isCategory) {
                params.put("CATEGORY_ID",shopId);
            } else {
                params.put("SHOP_ID",shopId);
                params.put("CATEGORY_ID",subTypeId);
            }
            // The rebuild flag is sent only while no criteria are held, matching
            // parserRecycleData, which builds sortList only when it is empty.
            if (sortList.size() == 0) {
                params.put("REBUILD_SEARCH_PANEL", 1);
            }
            if (!TextUtils.isEmpty(sortName)) {
                params.put("SORT_BY", sortName);
                if (isAsc) {
                    params.put("IS_ASC", 1);
                } else {
                    params.put("IS_ASC", 0);
                }
            }
            JSONArray brandArr = new JSONArray();
            JSONArray itemArray = new JSONArray();
            // Type 0 criteria contribute checked item IDs to BRAND_LIST. Every other type
            // contributes one key/value object per checked value, keyed by the criteria title,
            // e.g. two checked values under one attribute give two objects with the same key.
            for (SortCriteria item : sortList) {
                if (item.getType() == 0) {
                    for (SortCriteriaItem categoryItem : item.getItemArray()) {
                        if (categoryItem.isCheck()) {
                            brandArr.put(categoryItem.getId());
                        }
                    }
                } else {
                    for (SortCriteriaItem categoryItem : item.getItemArray()) {
                        if (categoryItem.isCheck()) {
                            JSONObject attributeInfo = new JSONObject();
                            attributeInfo.put("ATTRIBUTR_KEY", item.getTitle());
                            attributeInfo.put("ATTRIBUTR_VALUE", categoryItem.getName());
                            itemArray.put(attributeInfo);
                        }
                    }
                }
            }
            if (brandArr.length() > 0) {
                params.put("BRAND_LIST", brandArr);
            }
            if (itemArray.length() > 0) {
                params.put("EXPAND_ATTRIBUTR", itemArray);
            }
            // The sort bar's filter indicator is lit whenever at least one brand or attribute
            // value is checked.
            if (brandArr.length() == 0 && itemArray.length() == 0) {
                sortView.siftStatus(false);
            } else {
                sortView.siftStatus(true);
            }
            HttpClient.getInstance(this).requestAsynWithPageIndex("ProductFilter", page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    sortResponse(result);
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    // Passing "" makes sortResponse's JSON parse fail, so a network failure
                    // surfaces as the busy toast and still dismisses the loading dialog and the
                    // load-more spinner.
                    sortResponse("");
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
     }

     /**
      * Stops the loading dialog and any load-more spinner before parsing, so they end on every
      * outcome. A non-success CODE returns quietly with no toast, unlike topicResponse.
      */
     private void sortResponse(String response){
        LoadingDialog.cancel();
        if (refreshLayout != null){
            refreshLayout.finishLoadMore();
        }
        try {
            JSONObject json = new JSONObject(response);
            int status = json.optInt("CODE");
            if (status != ResponseCodeUtils.CODE_SUCCESS){
                return;
            }
            JSONObject data = json.optJSONObject("DATA");
            parserRecycleData(data);

        }catch (Exception e){
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
     }

    private void reqeustShopInfo() {
        try {
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("SHOP_ID",shopId);
            // Asks ShopFilter for store information only; products come separately through
            // ProductFilter.
            params.put("STORE_INFO_ONLY",1);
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
        } catch (Exception e) {
            // If building the parameters throws, the dialog shown just above is dismissed so it
            // does not stay on screen.
            LoadingDialog.cancel();
        }

    }
/**
 * Handles the shop header response. A non-empty error is shown as a toast and nothing else runs; a
 * non-success CODE shows a fixed toast.
 */
private void shopResponse(String result, String error) {
    LoadingDialog.cancel();
    if (!TextUtils.isEmpty(error)) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        return;
    }
    try {
        JSONObject json = new JSONObject(result);
        if (json.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
            Toast.makeText(this, "数据获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = json.getJSONObject("DATA");
        // The whole header block runs only on the first successful response. The product request
        // at the end runs every time.
        if (subTypeList == null) {
            subTypeList = new ArrayList<>();
            JSONArray arrayCategory = jsonObject.optJSONArray("CATEGORIES");
            if (arrayCategory != null) {
                for (int i = 0; i < arrayCategory.length(); i++) {
                    JSONObject category = arrayCategory.getJSONObject(i);
                    HashMap map = new HashMap();
                    // A missing category ID becomes "0", and IDs are kept as strings because
                    // subTypeId is compared and sent as a string.
                    map.put("id", String.valueOf(category.optInt("ID", 0)));
                    map.put("name", category.optString("NAME", ""));
                    subTypeList.add(map);
                }
                // Building the chips also sets subTypeId to the first category, which must happen
                // before sortRequest below so the first product page is for that sub-category.
                loadSubtypesView();
            }

            String storeName = jsonObject.optString("STORE_NAME", "");
            String mark = jsonObject.optString("MARK", "");
            String sloganUrl = jsonObject.optString("SLOGON_PIC", "");
            JSONArray jsonTemplates = jsonObject.optJSONArray("HEAD_COMPONENTS");
            this.followCount = jsonObject.optInt("POPULARRITY", 0);
            loadCount(jsonObject.optInt("PRODUCT_COUNT", 0), this.followCount);
            boolean isFollow = jsonObject.optBoolean("IS_ATTENTION", false);
            // The follow button's tag carries the current follow state as a Boolean;
            // modifyResponse reads and flips it after a successful toggle.
            followView.setTag(isFollow);
            loadAttention(isFollow);
            loadStoreInfoView(storeName, mark, sloganUrl, jsonTemplates);
            JSONArray hotList = jsonObject.optJSONArray("HOT_PRODUCT_LIST");
            if (hotList != null && hotList.length() > 0) {
                for (int i = 0; i < hotList.length(); i++) {
                    JSONObject hotObj = hotList.optJSONObject(i);
                    TVDetailGood good = new TVDetailGood(hotObj);
                    goodArr.add(good);
                }
            }
            JSONArray noteList = jsonObject.optJSONArray("SHOP_NOTE_LIST");
            if (noteList != null && noteList.length() > 0) {
                for (int i = 0; i < noteList.length(); i++) {
                    JSONObject noteObj = noteList.optJSONObject(i);
                    TVItemData data = new TVItemData(noteObj);
                    storyArr.add(data);
                }
            }
            // Draws the story strip initially. Because isHotBar starts true, this call switches to
            // story mode and renders storyArr.
            addShopStoryOrHot(false);
        }
        // In shop mode the first product page is requested only after the header is parsed, so
        // SHOP_ID and the selected sub-category are both known.
        sortRequest(true);
    } catch (Exception e) {
        e.printStackTrace();
    }
}
    /**
     * Turns a ProductFilter DATA object into filter criteria (first time only) and grid rows.
     * Parsing errors in the criteria part are caught separately so products can still load.
     */
    private void parserRecycleData(JSONObject data){
        try {
            if (sortList.size() == 0) {
                JSONArray brandList = data.optJSONArray("BRAND_LIST");
                if ((brandList != null) && (brandList.length() > 0)) {
                    SortCriteria sortCriteria = new SortCriteria();
                    sortCriteria.setType(0);
                    // Brands are grouped into a single type 0 criteria entry whose items carry the
                    // brand IDs that sortRequest later sends back.
                    sortCriteria.setTitle("品牌");
                    ArrayList<SortCriteriaItem> list = new ArrayList<>();
                    for (int i = 0; i < brandList.length(); i++) {
                        JSONObject brandInfo = brandList.optJSONObject(i);
                        SortCriteriaItem brandItem = new SortCriteriaItem();
                        brandItem.setId(brandInfo.optInt("ID", 0));
                        brandItem.setName(brandInfo.optString("NAME", ""));
                        brandItem.setChanged(false);
                        brandItem.setCheck(false);
                        list.add(brandItem);
                    }
                    sortCriteria.setItemArray(list);
                    sortList.add(sortCriteria);
                }
                JSONArray attrbuteList = data.optJSONArray("EXPAND_ATTRIBUTR_LIST");
                if ((attrbuteList != null) && (attrbuteList.length() > 0)) {
                    // Each expanded attribute becomes its own type 1 criteria entry. Its values
                    // are plain strings, so items get ID 0 and are identified by name when sent
                    // back.
                    for (int i = 0; i < attrbuteList.length(); i++) {
                        JSONObject attrbuteInfo = attrbuteList.optJSONObject(i);
                        SortCriteria sortCriteria = new SortCriteria();
                        sortCriteria.setType(1);
                        sortCriteria.setTitle(attrbuteInfo.optString("ATTRIBUTR_KEY", ""));
                        JSONArray attributeValue = attrbuteInfo.optJSONArray("ATTRIBUTR_VALUE");
                        ArrayList<SortCriteriaItem> list = new ArrayList<>();
                        if ((attributeValue != null) && (attributeValue.length() > 0)){
                            for (int j = 0; j < attributeValue.length(); j++){
                                String attInfo = (String) attributeValue.get(j);
                                SortCriteriaItem attAribute = new SortCriteriaItem();
                                attAribute.setId(0);
                                attAribute.setName(attInfo);
                                attAribute.setChanged(false);
                                attAribute.setCheck(false);
                                list.add(attAribute);
                            }
                        }
                        sortCriteria.setItemArray(list);
                        sortList.add(sortCriteria);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        JSONArray array = data.optJSONArray("CATEGORY_TOPIC");
        // An empty or missing topic array leaves page unchanged and skips the adapter refresh, so
        // repeated load-more at the end keeps asking for the same page.
        if((array == null) || (array.length() == 0)){
            return;
        }
        // page advances once per non-empty response, not once per topic, e.g. a response with
        // three topics still moves page from 0 to 1.
        page ++;
        // Products from every topic are flattened into info rows in response order; no title rows
        // are inserted here.
        for (int i = 0; i < array.length();i++){
            JSONObject topicInfo = array.optJSONObject(i);
            JSONArray product = topicInfo.optJSONArray("PRODUCTS");
            ArrayList List = new ArrayList<>();
            for (int j = 0; j < product.length(); j++){
                JSONObject shopInfo = product.optJSONObject(j);
                ShopItemInfo itemInfo =  new ShopItemInfo(shopInfo);
                HashMap itemMap = new HashMap();
                itemMap.put("type", ShopRecyclerItemTypeInfo);
                itemMap.put("data", itemInfo);
                arrayList.add(itemMap);
            }
        }
        // The first call sets up the grid and adapter; later calls only notify the existing
        // adapter.
        loadRecycleView();
    }
    private void requestTopicData(){
        try{
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("CATEGORY_ID",shopId);
            HttpClient.getInstance(this).requestAsyn("ProductFilter",HttpClient.TYPE_POST_JOSN,params,new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {

                    topicResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    topicResponse("", errorMsg);
                }
            });

        }catch (Exception e){
            LoadingDialog.cancel();
            e.printStackTrace();
        }
    }
    /**
     * Category-mode counterpart of sortResponse. A non-success CODE shows the server's ERROR text,
     * or the busy message when that is empty. The error argument is not shown; an empty response
     * fails to parse and lands in the catch toast.
     */
    private void topicResponse(String response,String error){
        LoadingDialog.cancel();
        try{
            JSONObject json = new JSONObject(response);
            int code = json.optInt("CODE",0);
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                String msg = json.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(msg)?"服务繁忙":msg,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = json.optJSONObject("DATA");
            parserRecycleData(data);

        }catch (Exception e){
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sets the product count and popularity labels with the number part colored. A negative count
     * skips the product label, which is how modifyResponse refreshes popularity alone.
     */
    private void loadCount(int count, int popularity) {
        //在售商品
        if (count >= 0) {
            TextView productCount = findViewById(R.id.text_count);
            String s = "在售商品 " + count;
            SpannableString spannableString = new SpannableString(s);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#cd071c"));
            // The label prefix plus its space is five characters, so the span from index 5 covers
            // only the digits, e.g. count 12 gives a seven-character string with indexes 5–6
            // colored.
            spannableString.setSpan(colorSpan, 5, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            productCount.setText(spannableString);
        }
        // A popularity that has gone negative locally is displayed as 0; the followCount field
        // itself is left unchanged.
        if (popularity < 0) {
            popularity = 0;
        }
        //人气
        TextView popularityView = findViewById(R.id.personal_count);
        String text = "人气 " + popularity;
        SpannableString spanString = new SpannableString(text);
        // The popularity prefix plus its space is three characters, so the span starts at 3 and
        // colors the number alone.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#cd071c")), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        popularityView.setText(spanString);
    }

    /**
     * Fills the store name into both the page title and the store card, then loads the store mark
     * and slogan images and the header template components.
     */
    private void loadStoreInfoView(String storeName, String mark, String slogan, JSONArray jsonArray) {
        TextView textShopName = findViewById(R.id.shop_title);
        textShopName.setText(storeName);
        textShopName = findViewById(R.id.text_shop_name);
        textShopName.setText(storeName);

        // The slogan image is sized to a 2:1 banner across the screen, e.g. a 1080 px screen gives
        // 1080×540.
        imgSlogan.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 2));

        // 10 dp times six gives a 60 dp square target, which is passed to MallUtil.qnUrl so the
        // requested image matches the view size.
        int height = MallUtil.dp2px(this,10) * 6;
        String qnInfoUrl = MallUtil.qnUrl(mark,height,height);
        GlideApp.with(this).load(qnInfoUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(shopInfoImg);

        slogan = MallUtil.qnUrl(slogan,screenWidth,screenWidth/2);
        GlideApp.with(this).load(slogan).placeholder(R.drawable.placehold_main).into(imgSlogan);

        if (jsonArray != null){
            ArrayList<TFTemplateInfo> componentList = new ArrayList<>();
            // Each component keeps its position in the response as its index.
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject =jsonArray.optJSONObject(i);
                TFTemplateInfo data = new TFTemplateInfo(jsonObject);
                data.setIndex(i);
                componentList.add(data);
            }
            templateListView.updateView(componentList,null);
        }
    }

    /**
     * Renders follow state only; the stored state lives in followView's tag and is kept in step by
     * the callers.
     */
    private void loadAttention(boolean isAttention) {
        if (isAttention) {
            followView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
            followView.setTextColor(getResources().getColor(R.color.textNormal));
            followView.setText("已关注");
        } else {
            followView.setBackground(getResources().getDrawable(R.drawable.corner_red_line));
            followView.setTextColor(getResources().getColor(R.color.banner_red));
            followView.setText("+关注");
        }
    }
    /**
     * Switches the strip under the header between hot products (true) and shop stories (false) and
     * rebuilds it from goodArr or storyArr. It returns immediately when the mode is unchanged, so
     * repeated taps do no work.
     */
    private void addShopStoryOrHot(boolean isHot){
        if (isHotBar == isHot){
            return;
        }
        isHotBar = isHot;
        changeBarStatus();
        LinearLayout linearLayout = findViewById(R.id.shop_story_view_wrap);
        // The strip is cleared before rebuilding, so an empty list leaves it blank rather than
        // showing the other mode's cards.
        linearLayout.removeAllViews();
        int inset = MallUtil.dp2px(this,10);
        if (isHot) {
            if (goodArr.size() > 0) {
                // About two and a half cards fit across the screen. For a 1080 px screen with a 30
                // px inset, the width is (1080 − 90) / 2.5 = 396 and the height is 396 + 120 =
                // 516. That height is the square image plus two text rows of 2 × inset each.
                int targetWidth = (int) ((MallUtil.screenWidth(this) - inset * 3)/2.5);
                int targetHeight = targetWidth + inset * 4;
                // View.inflate with a root attaches the layout to linearLayout and returns that
                // root, so the lookup below searches the newly attached scroll content.
                View view = View.inflate(this,R.layout.horizontal_scroll_view,linearLayout);
                LinearLayout scrollView = view.findViewById(R.id.hor_scroll_wrap_view);
                for (TVDetailGood good:goodArr){
                    LinearLayout shopLayout = new LinearLayout(this);
                    shopLayout.setOrientation(LinearLayout.VERTICAL);
                    shopLayout.setBackgroundColor(Color.WHITE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(targetWidth, targetHeight);
                    layoutParams.setMarginStart(inset);
                    scrollView.addView(shopLayout,layoutParams);
                    // Each card's tag carries the product ID so the shared click logic can open
                    // the right detail page.
                    shopLayout.setTag(good.getID());
                    shopLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int goodId = (int) view.getTag();
                            TemplateJumpParser.jumpDetail(NewShopActivity.this,goodId);
                        }
                    });

                    ImageView shopImg = new ImageView(this);
                    shopImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    shopLayout.addView(shopImg,new LinearLayout.LayoutParams(targetWidth, targetWidth));

                    TextView shopName = new TextView(this);
                    shopName.setTextColor(getResources().getColor(R.color.textNormal));
                    shopName.setSingleLine();
                    shopName.setEllipsize(TextUtils.TruncateAt.END);
                    shopName.setTextSize(12.0f);
                    shopName.setGravity(Gravity.CENTER_VERTICAL);
                    shopLayout.addView(shopName,new LinearLayout.LayoutParams(targetWidth,inset * 2));

                    TextView shopPrice = new TextView(this);
                    shopPrice.setTextSize(13.0f);
                    shopPrice.setTextColor(getResources().getColor(R.color.banner_red));
                    shopPrice.setGravity(Gravity.CENTER_VERTICAL);
                    shopLayout.addView(shopPrice,new LinearLayout.LayoutParams(targetWidth,inset * 2));
                    String qnUrl = MallUtil.qnUrl(good.getCOVER(),targetWidth,targetWidth);
                    GlideApp.with(NewShopActivity.this).load(qnUrl).placeholder(R.drawable.placehold_main).into(shopImg);
                    shopName.setText(good.getNAME());
                    shopPrice.setText("¥" + MallUtil.doubleToString(good.getSALE_PRICE()));

                }
            }
            return;
        }
        if (storyArr.size() == 0){
            return;
        }
        // Story mode adds a heading row three insets tall above the horizontal list.
        TextView titleBar = new TextView(this);
        titleBar.setTextColor(Color.BLACK);
        titleBar.setTextSize(14.0f);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(inset,0,inset,0);
        linearLayout.addView(titleBar,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,inset * 3));
        titleBar.setText("品牌特辑");
        // scrollView
        View view = View.inflate(this,R.layout.horizontal_scroll_view,linearLayout);
        LinearLayout scrollView = view.findViewById(R.id.hor_scroll_wrap_view);
        int scrWidth = MallUtil.screenWidth(this);
        // Story cards are about 1.8 per screen width with a 2:1 image. For a 1080 px screen with a
        // 30 px inset, the width is (1080 − 60) / 1.8 = 566, the image is 283 tall and the card is
        // 283 + 60 = 343.
        int targetWidth = (int) (( scrWidth  - inset * 2)/1.8);
        int imgHeight = targetWidth / 2;
        int targetHeight = imgHeight + inset *2;
        for (TVItemData data : storyArr){
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(targetWidth,targetHeight);
            layoutParams.setMarginStart(inset);
            scrollView.addView(layout,layoutParams);

            FrameLayout frameLayout = new FrameLayout(this);
            layout.addView(frameLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,imgHeight));
            ImageView imageView =new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            frameLayout.addView(imageView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            // The play button is five insets square with one inset of padding, centered over the
            // cover. Only this button opens the story; the card and cover have no click handler.
            ImageView imgBtn = new ImageView(this);
            imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgBtn.setPadding(inset,inset,inset,inset);
            FrameLayout.LayoutParams btnParams =  new FrameLayout.LayoutParams(inset * 5,inset * 5);
            btnParams.gravity=Gravity.CENTER;
            frameLayout.addView(imgBtn,btnParams);
            imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.player_play));

            imgBtn.setTag(data.getID());
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = (int) view.getTag();
                   TemplateJumpParser.jumpNoteTVDetail(NewShopActivity.this,id);
                }
            });

            TextView title = new TextView(this);
            title.setTextColor(getResources().getColor(R.color.textNormal));
            title.setTextSize(12.0f);
            title.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(title,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,inset * 2));

            String url = data.getCOVER_URL();
            String qnUrl = MallUtil.qnUrl(url, targetWidth, imgHeight);
            GlideApp.with(this).load(qnUrl).placeholder(R.drawable.placehold_main).into(imageView);
            title.setText(data.getTITLE());
        }
    }
    /**
     * Gives the active bar (chosen by isHotBar) the underline and black text and resets the other
     * bar. It is called after isHotBar is updated.
     */
    private void changeBarStatus(){
        TextView shopHotBar = findViewById(R.id.shop_hot_bar);
        TextView shopStoryBar = findViewById(R.id.shop_story_bar);
        if (isHotBar){
            shopHotBar.setBackground(getResources().getDrawable(R.drawable.bottom_line_black));
            shopHotBar.setTextColor(Color.BLACK);
            shopStoryBar.setTextColor(getResources().getColor(R.color.textNormal));
            shopStoryBar.setBackgroundColor(Color.WHITE);
        }else {
            shopStoryBar.setBackground(getResources().getDrawable(R.drawable.bottom_line_black));
            shopStoryBar.setTextColor(Color.BLACK);
            shopHotBar.setTextColor(getResources().getColor(R.color.textNormal));
            shopHotBar.setBackgroundColor(Color.WHITE);
        }

    }
    private void followAction() {
        // Logged-out users are sent to login and no request is made, so the follow state is
        // unchanged.
        if (!UserInfo.instance().isLogin()) {
            startActivity(new Intent(this, TFLoginActivity.class));
            return;
        }
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("USER_ID", UserInfo.instance().getUserId());
            params.put("SOURCE_ID", shopId);
            // The request toggles the follow relation for this shopId with source type 1; the
            // response does not carry the new state, so modifyResponse flips it locally.
            params.put("SOURCE_TYPE", 1);
            HttpClient.getInstance(this).requestAsynPost("FavoriteModify", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    modifyResponse(result);
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    modifyResponse("");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, flips the Boolean stored in followView's tag, redraws the button and adjusts
     * followCount by one. For example, 10 followers become 11 on follow and 9 on unfollow. A
     * network failure passes "" and ends in the busy toast without changing state.
     */
    private void modifyResponse(String response) {
        LoadingDialog.cancel();
        try {
            JSONObject json = new JSONObject(response);
            int status = json.optInt("CODE");
            if (status != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = json.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(msg) ? "服务繁忙" : msg, Toast.LENGTH_SHORT).show();
                return;
            }
            boolean attention = !((boolean) followView.getTag());
            loadAttention(attention);
            followView.setTag(attention);
            if (attention) {
                followCount = followCount + 1;
            } else {
                followCount = followCount - 1;
            }
            // -1 as the count skips the product label so only popularity is redrawn.
            loadCount(-1, followCount);

        } catch (Exception e) {
            Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Adds one chip per category to the horizontal container. The first chip becomes the selected
     * one, and its ID becomes subTypeId before any product request is sent.
     */
    private void loadSubtypesView() {
        layout = findViewById(R.id.shop_horizontal_subType);
        int inset = MallUtil.dp2px(this, 5);
        for (int i = 0; i < subTypeList.size(); i++) {
            HashMap map = subTypeList.get(i);
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
            textView.setTextSize(13);
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setText((String) map.get("name"));
            // The chip's tag is its category map; btnListener reads the ID from it and compares it
            // with the selected chip's map.
            textView.setTag(map);
            textView.setOnClickListener(btnListener);
            textView.setPadding(inset * 2, 0, inset * 2, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(inset, 0, inset, 0);
            layout.addView(textView, params);
            if (i == 0) {
                subTypeId = (String) map.get("id");
                typeBtn = textView;
            }
        }
        if (typeBtn != null) {
            typeBtn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
            typeBtn.setTextColor(Color.WHITE);
        }
    }

    private void loadRecycleView() {
        // recyclerView doubles as the "already set up" flag, so listeners, layout manager and
        // adapter are created only once.
        if (recyclerView == null) {
            refreshLayout = findViewById(R.id.shop_refresh_layout);
            // Pull-to-refresh is disabled and its callback is empty; only load-more is active.
            refreshLayout.setCanRefresh(false);
            refreshLayout.setRefreshListener(new BaseRefreshListener() {
                @Override
                public void refresh() {

                }

                @Override
                public void loadMore() {
                    // Load-more keeps the current rows and sends the current page, which
                    // parserRecycleData has already advanced past the last page received.
                    sortRequest(false);
                }
            });
            recyclerView = findViewById(R.id.shop_recycle_list);
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Span size follows the row kind stored in arrayList: a title takes both
                    // columns and anything else one.
                    HashMap map = arrayList.get(position);
                    int type = (int) map.get("type");
                    if (type == ShopRecyclerItemTypeTitle) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.addItemDecoration(new ShopItemDecoration());
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            adapter = new ShopRecycleAdapter(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sub-category chip handler. HashMap equality compares contents, so tapping the selected chip,
     * or another with identical id and name, does nothing. Otherwise it moves the highlight,
     * records the new subTypeId, clears the filter criteria and reloads from page 0.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HashMap map = (HashMap) view.getTag();
            if (map.equals(typeBtn.getTag())) {
                return;
            }
            String typeId = (String) map.get("id");
            TextView btn = (TextView) view;
            btn.setBackground(getResources().getDrawable(R.drawable.corner_red_bg));
            btn.setTextColor(Color.WHITE);

            typeBtn.setBackground(getResources().getDrawable(R.drawable.corner_gray_bg));
            typeBtn.setTextColor(Color.parseColor("#666666"));
            typeBtn = btn;
            subTypeId = typeId;
            // Clearing sortList drops the old sub-category's filters and makes the next request
            // send REBUILD_SEARCH_PANEL, so criteria are rebuilt for the new sub-category.
            sortList.clear();
            sortRequest(true);
        }
    };

    /**
     * A non-null tagInfo is handled by TagJumpParser, except a type 1 tag for this same shopId,
     * which is ignored. Otherwise the tapped row opens TFProductActivity unless it is a title row.
     */
    private void recycleClickAction(int row, TFTagInfo tagInfo) {
        if (tagInfo != null) {
            if (tagInfo.getTagType() == 1 && tagInfo.getShopId().equals(shopId)) {
                return;
            }
            TagJumpParser.parse(this, tagInfo);
            return;
        }
        HashMap map = arrayList.get(row);
        int type = (int) map.get("type");
        if (type == ShopRecyclerItemTypeTitle) {
            return;
        }
        ShopItemInfo itemInfo = (ShopItemInfo) map.get("data");
        Intent intent = new Intent(this, TFProductActivity.class);
        intent.putExtra("id", String.valueOf(itemInfo.getId()));
        startActivity(intent);
        // This forward animation is paired with the reverse one played in onResume on return.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    class ShopRecylcleTitleHold extends RecyclerView.ViewHolder {
        TextView titleField;

        public ShopRecylcleTitleHold(View view) {
            super(view);
            titleField = view.findViewById(R.id.classify_list_item_title);
        }
    }

    class ShopRecycleInfoHold extends RecyclerView.ViewHolder {
        ImageView imgView;
        TextView nameField, priceField, describeView;
        LinearLayout tagWrap;
        /**
         * Row index of the item currently bound to this holder. It is refreshed on every bind
         * because holders are reused for different positions.
         */
        private int clickRow;

        public void setClickRow(int clickRow) {
            this.clickRow = clickRow;
        }

        public ShopRecycleInfoHold(View view) {
            super(view);
            imgView = view.findViewById(R.id.classify_list_item_img);
            // Each image is half the screen minus 30 dp of total spacing and is kept square, e.g.
            // 1080 px with 30 dp = 90 px gives 495×495. The description is held to the same width.
            int width = (screenWidth - MallUtil.dp2px(NewShopActivity.this, 30)) / 2;
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
            flParams.width = width;
            flParams.height = width;
            imgView.setLayoutParams(flParams);

            describeView = view.findViewById(R.id.classify_list_item_describe);
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) describeView.getLayoutParams();
            llParams.width = width;
            describeView.setLayoutParams(llParams);

            nameField = view.findViewById(R.id.classify_list_item_name);
            priceField = view.findViewById(R.id.classify_list_item_price);
            tagWrap = view.findViewById(R.id.classify_item_tag_wrap);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recycleClickAction(clickRow, null);
                }
            });

        }
    }
    class ShopRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * Kept per adapter at construction; the holder sizing uses the activity's screenWidth
         * field instead.
         */
        private int screenWidth;

        public ShopRecycleAdapter(Context context) {
            this.context = context;
            this.screenWidth = MallUtil.screenWidth(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every viewType other than ShopRecyclerItemTypeTitle gets an info holder.
            if (viewType == ShopRecyclerItemTypeTitle) {
                View headerView = LayoutInflater.from(NewShopActivity.this).inflate(R.layout.classify_list_item_title, parent, false);
                return new ShopRecylcleTitleHold(headerView);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.classify_list_grid_item, parent, false);
            return new ShopRecycleInfoHold(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HashMap map = arrayList.get(position);
            if (holder instanceof ShopRecylcleTitleHold) {
                ShopRecylcleTitleHold hold = (ShopRecylcleTitleHold) holder;
                String title = String.format("-%s-", map.get("data"));
                hold.titleField.setText(title);
            } else if (holder instanceof ShopRecycleInfoHold) {
                ShopRecycleInfoHold hold = (ShopRecycleInfoHold) holder;
                ShopItemInfo info = (ShopItemInfo) map.get("data");
                GlideApp.with(NewShopActivity.this).load(info.getCover()).placeholder(getResources().getDrawable(R.drawable.placehold_main)).override(hold.imgView.getWidth(), hold.imgView.getHeight()).into(hold.imgView);
                hold.nameField.setText(info.getName());
                hold.describeView.setText(info.getDescribe());

                String price = MallUtil.doubleToString(info.getSalePrice());
                hold.priceField.setText(String.format("¥%s", price));
                hold.setClickRow(position);
                // Tags are drawn only when the item has a tag list.
                if (info.getTagArr() != null) {
                    loadTagView(hold.tagWrap, info);
                }
            }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public int getItemViewType(int position) {
            HashMap map = arrayList.get(position);
            int type = (int) map.get("type");
            return type;
        }

        private void loadTagView(LinearLayout wrap, ShopItemInfo info) {
            // The tag row is emptied first because a reused holder still holds the previous item's
            // tags.
            wrap.removeAllViews();
            int inset = MallUtil.dp2px(NewShopActivity.this,10);
            for (int i = 0; i < info.getTagArr().size(); i++){
                TextView textView = new TextView(NewShopActivity.this);
                textView.setTextColor(getResources().getColor(R.color.banner_red));
                textView.setTextSize(12.0f);
                textView.setGravity(Gravity.CENTER);
                textView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_2));
                textView.setPadding(inset/2,0,inset/2,0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginEnd(inset);
                wrap.addView(textView,layoutParams);

                TFTagInfo tagInfo = info.getTagArr().get(i);
                textView.setText(tagInfo.getName());
                textView.setTag(tagInfo);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

        }
    }
    /**
     * Every item gets 2 px on each side, so neighbouring cells are separated by 4 px and the grid
     * edges by 2 px.
     */
    class ShopItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(2, 2, 2, 2);
        }
    }

}
