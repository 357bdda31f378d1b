/*
 * Shows a grid of products in one of two modes chosen from the launching intent: a paged, sortable
 * and filterable category listing with category tabs, or a single unpaged list of products tied to
 * coupon ids. In category mode, requestClassifyList builds the request from classifyId,
 * sortName/isAsc and the checked items in sortList, and classifyResponse then fills sortList and
 * clasifyArr from the first reply and appends products to arrayList, which ClassifyItemAdapter
 * renders. The page counter is reset on refresh, advanced after each non-empty page and set to -1
 * once a later page comes back empty, which stops further load-more requests. Tapping a product
 * asks the detail endpoint whether the product carries group-buy data and opens one of two product
 * pages. The isClick flag blocks further taps until the activity resumes.
 */
package com.priretec.goods.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.SiftDialog;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.main.classify.ClassifySubTypeBean;
import com.priretec.goods.main.mainfragment.AllChannelView;
import com.priretec.goods.main.mainfragment.ChannelListView;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.TFProductInfo;
import com.priretec.goods.sortUtil.ProductSortView;
import com.priretec.goods.sortUtil.SortCriteria;
import com.priretec.goods.sortUtil.SortCriteriaItem;
import com.priretec.goods.store.TFTagInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all list, filter and paging state as fields shared by the request builders, the response
 * handlers and the inner adapter, which reads arrayList directly.
 */
public class ClassifyListActivity extends AppCompatActivity {

    /**
     * Its refresh callback restarts the category list and its load-more callback fetches the next
     * page; classifyResponse ends both indicators after every reply.
     */
    private PullToRefreshLayout refreshLayout;
    /**
     * Page index sent with each category request. For example, after two non-empty pages it is 2,
     * and if the third reply is empty while items are shown it becomes -1, so the next load-more
     * stops before any request is made.
     */
    private int page = 0;
    private GridView gridView;
    /**
     * Backing list for the adapter, created lazily by whichever response handler runs first;
     * refresh empties it, category pages append to it, and the coupon reply replaces its contents.
     */
    private ArrayList<ShopItemInfo> arrayList;
    /**
     * Sent as CATEGORY_ID, and parsed as an int in loadSegmentView to pick the selected tab; a tab
     * or menu choice replaces it with the chosen child category's ID.
     */
    private String classifyId;
    /**
     * Filled only once, from the children of the first reply's first category, so each tab index
     * in the channel view matches an index in this list.
     */
    private List<ClassifySubTypeBean> clasifyArr;//分类列表
    /**
     * Stays false until the first onResume, so the custom transition is skipped when the activity
     * first appears.
     */
    private boolean isAnim;

    /**
     * Full-screen category menu overlay; it exists only between showAllMenu and allMenuAction.
     */
    private AllChannelView allMenuView;

    /**
     * Empty-state view added by loadNoDataView and removed at the start of every category request.
     */
    private LinearLayout holderWrap;

    /**
     * Filter groups built from the first reply for the current category. While it is empty, each
     * request asks the server to rebuild its search panel; a category change clears it so the new
     * category's filters are loaded. It is only created in category mode.
     */
    private ArrayList<SortCriteria> sortList; //顶部筛选
    private ProductSortView sortView;
    /**
     * Sort field from the sort view; together with isAsc it is sent only when non-empty, with
     * isAsc mapped to IS_ASC 1 or 0.
     */
    private String sortName;
    private boolean isAsc;

    /**
     * Created on the first non-empty result and bound to the grid; later results only notify it.
     */
    private ClassifyItemAdapter adapter;
    /**
     * Set by the first grid tap and cleared only in onCreate and onResume, so one tap opens one
     * product page.
     */
    private boolean isClick;

    /**
     * Wires the title bar, pull-to-refresh and grid taps, then chooses the mode. A "coupon" extra
     * selects coupon mode, and any other launch requires a "classifyId" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classify_list_activity);


        //标题
        Topbar topbar = (Topbar) findViewById(R.id.classify_list_top);
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        Intent intent = getIntent();




        refreshLayout = (PullToRefreshLayout) findViewById(R.id.classify_list_refresh);
        // Pull-down reloads from page 0, and pull-up requests the next page through the same
        // method.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                requestClassifyList(true);
            }

            @Override
            public void loadMore() {
                requestClassifyList(false);
            }
        });

        //商品列表
        gridView = (GridView) findViewById(R.id.classify_list_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewItemClick(position);
            }
        });


        ChannelListView channelView = (ChannelListView)findViewById(R.id.classify_channel_view);
        // In coupon mode the extra is a comma-separated id list. Tabs are hidden and both pull
        // gestures are disabled, so requestCouponProducts is the only load and sortList and
        // sortView stay unset.
        if(intent.hasExtra("coupon")){
            String cpns = intent.getStringExtra("coupon");
            String title = intent.getStringExtra("title");

            topbar.setTitle(title);
            channelView.setVisibility(View.GONE);
            refreshLayout.setCanRefresh(false);
            refreshLayout.setCanLoadMore(false);
            requestCouponProducts(cpns);

            // Only this mode zeroes the margins of the list's wrap view; the category mode keeps
            // the layout's margins.
            LinearLayout wrapView = (LinearLayout)findViewById(R.id.classify_linear_wrap_view);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)wrapView.getLayoutParams();
            lp.setMargins(0,0,0,0);
            wrapView.setLayoutParams(lp);

        }else {
            String strTitle = intent.getStringExtra("title");
            topbar.setTitle(strTitle);

            classifyId = intent.getStringExtra("classifyId");
            clasifyArr = new ArrayList<>();
            // Without a category id the method returns before the sort view and sortList are set
            // up and before any request, leaving an empty page behind the toast.
            if (TextUtils.isEmpty(classifyId)) {
                Toast.makeText(this, "商品id异常", Toast.LENGTH_SHORT).show();
                return;
            }

            // Must be created before requestClassifyList runs, because that method reads its size
            // on every call.
            sortList = new ArrayList<>();

            sortView = (ProductSortView)findViewById(R.id.classify_sort_view);
            sortView.setOnProductSortListener(new ProductSortView.OnProductSortListener() {
                @Override
                public void productSort(String sortN, boolean isAsc, int index) {
                    tapSortView(sortN,isAsc);
                }
            });
            //获取商品列表数据
            requestClassifyList(true);
        }


        isClick = false;
    }

    /**
     * Reapplies the reverse slide animation on every resume after the first, matching the forward
     * slide used in jumpToProduct. It also clears isClick, so returning from a product page
     * re-enables grid taps.
     */
    @Override
    protected void onResume() {
        if(!isAnim){
            isAnim = true;

        }else{
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
        isClick = false;
    }



    //筛选
    private void tapSortView(String sortN, boolean isAsc) {
        // The sort view reports "sift" for its filter button and a field name for every other sort
        // option.
        if(sortN.equals("sift")) {
            SiftDialog dialog = new SiftDialog(ClassifyListActivity.this);
            dialog.show();
            dialog.setOnSortDialogListener(new SiftDialog.OnSortDialogListener() {
                @Override
                public void sortView() {
                    // Confirming the dialog reloads from page 0; requestClassifyList reads the
                    // checked flags the dialog left on sortList's items.
                    requestClassifyList(true);
                }
            });
            // Clears each item's changed flag before showing the dialog, so it opens with no
            // pending edits while earlier check marks are kept.
            if (sortList.size() > 0) {
                for (SortCriteria cri : sortList) {
                    for (SortCriteriaItem item : cri.getItemArray()) {
                        item.setChanged(false);
                    }
                }
            }
            dialog.showSift(sortList);
        }else{
            // Stored before the refresh because requestClassifyList reads both fields when it
            // builds the request.
            sortName = sortN;
            this.isAsc = isAsc;
            requestClassifyList(true);
        }

    }



    //显示分类
    private void loadSegmentView(String title){

        // Called from classifyResponse with the first category's NAME, which replaces the title
        // taken from the intent.
        Topbar topbar = (Topbar)findViewById(R.id.classify_list_top);
        topbar.setTitle(title);

        ChannelListView channelView = (ChannelListView)findViewById(R.id.classify_channel_view);
        final ArrayList<String> categryArr = new ArrayList<>();
        int idx = 0;
        // Builds the tab names in clasifyArr order and selects the tab whose ID equals classifyId;
        // if none matches, idx stays 0. A non-numeric classifyId throws here, and
        // classifyResponse's catch absorbs it.
        for(int i = 0; i < clasifyArr.size(); i ++){
            ClassifySubTypeBean type = clasifyArr.get(i);
            categryArr.add(type.getNAME());

            if(type.getID() == Integer.parseInt(classifyId)){
                idx = i;
            }
        }

        channelView.showChannel(categryArr);
        channelView.changeTab(idx);
        channelView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
            @Override
            public void clickIndexTab(int index) {
                channelViewClick(index);
            }

            @Override
            public void clickAllMenu(ArrayList<String> listString, int nowIndex) {
                showAllMenu(listString,nowIndex);
            }
        });

    }

    /**
     * A tab tap moves the tab if needed, switches classifyId to that child category and clears
     * sortList. The reload then asks the server to rebuild filters for the new category, while
     * clasifyArr and the tabs stay as they are.
     */
    private void channelViewClick(int index){

        ChannelListView view = (ChannelListView)findViewById(R.id.classify_channel_view);
        int curIndex = view.getCurrentPosition();
        if(curIndex != index){
            view.changeTab(index);
        }

        ClassifySubTypeBean type = clasifyArr.get(index);
        classifyId = String.valueOf(type.getID());

        sortList.clear();
        requestClassifyList(true);
    }



    /**
     * Each call adds a new full-size AllChannelView on top of the content frame; allMenuAction
     * removes it again.
     */
    private void showAllMenu(ArrayList<String> listString, int nowIndex){
        FrameLayout wrapView = (FrameLayout)findViewById(R.id.classify__wrap_content_view);
        allMenuView = new AllChannelView(ClassifyListActivity.this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        wrapView.addView(allMenuView,lp);
        allMenuView.showAllMenu(listString,nowIndex);
        allMenuView.setOnAllChannelListener(new AllChannelView.AllChannelListener() {
            @Override
            public void allChannelAction(int index) {
                allMenuAction(index);
            }
        });
    }

    /**
     * The list reloads only when the chosen index differs from the current tab, but the overlay is
     * removed and released in both cases.
     */
    private void allMenuAction(int index){

        ChannelListView channelView = (ChannelListView)findViewById(R.id.classify_channel_view);
        int curIndex = channelView.getCurrentPosition();

        if(curIndex != index){

            ClassifySubTypeBean type = clasifyArr.get(index);
            classifyId = String.valueOf(type.getID());

            sortList.clear();
            requestClassifyList(true);
            channelView.changeTab(index);
        }

        FrameLayout wrapView = (FrameLayout)findViewById(R.id.classify__wrap_content_view);
        wrapView.removeView(allMenuView);
        allMenuView = null;

    }



    //提示文字
    private void loadNoDataView(String msg){
        // Builds the empty-state view over the whole activity: a white vertical layout holding an
        // image and a gray 15sp message.
        FrameLayout wrapView = (FrameLayout)findViewById(R.id.classify_activity_wrap);
        holderWrap = new LinearLayout(this);
        holderWrap.setBackgroundColor(Color.WHITE);
        holderWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parent_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        wrapView.addView(holderWrap,parent_lp);

        ImageView imgView = new ImageView(this);
        // The same 80dp value, in pixels, is used as both the image height and its top margin.
        int marginTop = MallUtil.dp2px(ClassifyListActivity.this,80);
        imgView.setImageResource(R.drawable.comm_request_failed);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams img_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,marginTop);
        img_lp.setMargins(0,marginTop,0,0);

        holderWrap.addView(imgView,img_lp);

        TextView txtview = new TextView(this);
        txtview.setGravity(Gravity.CENTER);
        txtview.setTextColor(getResources().getColor(R.color.colorLightGray));
        txtview.setTextSize(15);
        txtview.setText(msg);
        LinearLayout.LayoutParams txt_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // One eighth of that value, e.g. 240px at density 3 gives a 30px margin on every side of
        // the text.
        int margin = marginTop / 8;
        txt_lp.setMargins(margin,margin,margin,margin);
        holderWrap.addView(txtview,txt_lp);

    }



    ///********************商品获取**************************
    private void requestClassifyList(final boolean isRefresh){

        // A refresh empties the shown list first and notifies the adapter so the grid clears
        // before the reply arrives. It then restarts at page 0.
        if(isRefresh){
            if(arrayList != null && arrayList.size() > 0){
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
            page = 0;
        }else{
            // A negative page means an earlier load-more came back empty, so the spinner is
            // stopped and no request is sent.
            if(page < 0){
                refreshLayout.finishLoadMore();
                Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Removes any empty-state view from the last reply so it cannot cover the new results.
        if(holderWrap != null){
            FrameLayout wrapView = (FrameLayout)findViewById(R.id.classify_activity_wrap);
            wrapView.removeView(holderWrap);
            holderWrap = null;
        }


        //请求商品列表
        try{
            // The dialog is dismissed in classifyResponse, which both request callbacks reach.
            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("CATEGORY_ID",classifyId);




            if(!TextUtils.isEmpty(sortName)){
                params.put("SORT_BY",sortName);
                if(isAsc){
                    params.put("IS_ASC",1);
                }else{
                    params.put("IS_ASC",0);
                }
            }

            // No known filter groups means a first load or a category change, so the server is
            // asked to return BRAND_LIST and EXPAND_ATTRIBUTR_LIST again.
            if(sortList.size() == 0){
                params.put("REBUILD_SEARCH_PANEL",1);
            }

            JSONArray brandArr = new JSONArray();
            JSONArray attribuArr = new JSONArray();
            // Type 0 is the brand group, whose checked item ids are sent as a list. Every other
            // group sends one key/value object per checked item, e.g. group "Color" with "Red"
            // checked gives {"ATTRIBUTR_KEY":"Color","ATTRIBUTR_VALUE":"Red"}.
            for(SortCriteria sort : sortList){
                if(sort.getType() == 0){//品牌
                    for(SortCriteriaItem item : sort.getItemArray()){
                        if(item.isCheck()){
                            brandArr.put(item.getId());
                        }
                    }

                }else{
                    for(SortCriteriaItem item : sort.getItemArray()){
                        if(item.isCheck()){
                            JSONObject attribu = new JSONObject();
                            attribu.put("ATTRIBUTR_KEY",sort.getTitle());
                            attribu.put("ATTRIBUTR_VALUE",item.getName());
                            attribuArr.put(attribu);
                        }
                    }
                }
            }

            if(brandArr.length() > 0){
                params.put("BRAND_LIST",brandArr);
            }

            if(attribuArr.length() > 0){
                params.put("EXPAND_ATTRIBUTR",attribuArr);
            }

            // The sift button shows its active state only while at least one brand or attribute
            // item is checked.
            if((brandArr.length() == 0) && (attribuArr.length() == 0)){
                sortView.siftStatus(false);
            }else{
                sortView.siftStatus(true);
            }

            // Both callbacks go to classifyResponse, with an empty string in the argument that
            // does not apply, so a non-empty second argument marks a failure.
            HttpClient.getInstance(this).requestAsynWithPageIndex("CategoryProductFilter", page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    classifyResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    classifyResponse("",errorMsg);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stops the loading dialog and both pull indicators on every reply, then parses the reply.
     * Filters and tabs are built only while their lists are empty, and the products are appended.
     */
    private void classifyResponse(String result, String failed){

        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if(!TextUtils.isEmpty(failed)){
            Toast.makeText(this, failed, Toast.LENGTH_SHORT).show();
        }else{

            try{

                if(arrayList == null){
                    arrayList = new ArrayList<>();
                }
                JSONObject object = new JSONObject(result);
                // Anything other than the success code shows the server's ERROR text, or a generic
                // network message when that text is empty.
                if(object.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS){

                    JSONObject dataObj = object.getJSONObject("DATA");

                    // Filter groups are built only once per category. The brand group comes first
                    // as type 0 with ids from ID (default 0), followed by one type-1 group for
                    // each EXPAND_ATTRIBUTR_LIST entry, whose string values get id 0. All items
                    // start unchecked.
                    if(sortList.size() == 0){ //筛选条件
                        JSONArray brandArr = dataObj.optJSONArray("BRAND_LIST");
                        if(brandArr != null && brandArr.length() > 0){
                            SortCriteria sort = new SortCriteria();
                            sort.setType(0);
                            sort.setTitle("品牌");
                            ArrayList<SortCriteriaItem> criArr = new ArrayList<>();
                            for(int i = 0; i < brandArr.length(); i ++){
                                JSONObject bJson = brandArr.optJSONObject(i);
                                SortCriteriaItem item = new SortCriteriaItem();
                                item.setId(bJson.optInt("ID",0));
                                item.setName(bJson.optString("NAME",""));
                                item.setChanged(false);
                                item.setCheck(false);

                                criArr.add(item);
                            }
                            sort.setItemArray(criArr);
                            sortList.add(sort);
                        }

                        JSONArray attriArr = dataObj.optJSONArray("EXPAND_ATTRIBUTR_LIST");
                        if(attriArr != null && attriArr.length() > 0){
                            for(int i = 0; i < attriArr.length(); i ++){
                                JSONObject aJson = attriArr.optJSONObject(i);
                                SortCriteria sort = new SortCriteria();
                                sort.setType(1);
                                sort.setTitle(aJson.optString("ATTRIBUTR_KEY",""));
                                JSONArray valueArr = aJson.optJSONArray("ATTRIBUTR_VALUE");
                                ArrayList<SortCriteriaItem> itArr = new ArrayList<>();
                                if(valueArr != null && valueArr.length() > 0){
                                    for(int v = 0; v < valueArr.length(); v ++){
                                        // Each value is cast to String, so a non-string value
                                        // throws and the catch below ends the parse.
                                        String vStr = (String)valueArr.get(v);
                                        SortCriteriaItem it = new SortCriteriaItem();
                                        it.setId(0);
                                        it.setName(vStr);
                                        it.setChanged(false);
                                        it.setCheck(false);
                                        itArr.add(it);
                                    }
                                }
                                sort.setItemArray(itArr);

                                sortList.add(sort);
                            }
                        }
                    }

                    //分类
                    if(clasifyArr.size() == 0){
                        // Tabs are built only from the first reply with categories. The first
                        // CATEGORIES entry supplies the title, and its CHILDREN become the tabs;
                        // loadSegmentView runs even when there are no children.
                        JSONArray cateArr = dataObj.optJSONArray("CATEGORIES");
                        if(cateArr != null && cateArr.length() > 0){
                            JSONObject categJson = cateArr.getJSONObject(0);
                            String name = categJson.optString("NAME","");
                            JSONArray chArr = categJson.optJSONArray("CHILDREN");
                            if(chArr != null && chArr.length() > 0){

                                for(int i = 0; i < chArr.length(); i ++){
                                    JSONObject chJson = chArr.getJSONObject(i);
                                    ClassifySubTypeBean type = JSON.parseObject(chJson.toString(), ClassifySubTypeBean.class);
                                    clasifyArr.add(type);
                                }

                            }

                            loadSegmentView(name);//显示分类
                        }

                    }


                    //商品
                    JSONArray listArray = dataObj.getJSONArray("CATEGORY_TOPIC");
                    // getJSONArray on the line above throws when CATEGORY_TOPIC is missing, so the
                    // list is left unchanged. Products from all topics are flattened in order, and
                    // page advances once per non-empty reply.
                    if(listArray != null && listArray.length() > 0){
                        page ++;
                        for(int j = 0; j < listArray.length(); j ++){
                            JSONObject jsonObject1 = listArray.getJSONObject(j);
                            JSONArray productsAry = jsonObject1.getJSONArray("PRODUCTS");

                            for(int i = 0; i < productsAry.length(); i ++){
                                JSONObject itemJson = productsAry.getJSONObject(i);
                                ShopItemInfo item = new ShopItemInfo(itemJson);
                                arrayList.add(item);
                            }

                        }

                        //显示商品列表
                        if(adapter == null){
                            // The adapter is created only here and in couponResponse, always after
                            // arrayList holds items.
                            adapter = new ClassifyItemAdapter();
                            gridView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // An empty reply with items already shown means the end of the data, so
                        // page becomes -1. With nothing shown, for example after a refresh, the
                        // empty-state view appears instead.
                        if(arrayList.size() > 0){
                            page = -1;
                            Toast.makeText(this, getResources().getText(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                        }else{
                            loadNoDataView("暂无数据");
                        }
                    }

                }else{
                    String error = object.optString("ERROR");
                    Toast.makeText(this, TextUtils.isEmpty(error) ? getResources().getString(R.string.net_error) : error, Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                // A parse failure only dismisses the dialog, which is already cancelled above;
                // whatever was appended before the exception stays in arrayList.
                LoadingDialog.cancel();

            }


        }
    }


    //************************* 优惠券相关的商品 **********************************
    private void requestCouponProducts(String cpns){
        // Turns the comma-separated ids into integers, e.g. "12,15" becomes [12,15], and posts
        // them as PRODUCT_CLS_ID_LIST. A non-numeric id throws inside the try, so no request is
        // sent.
        LoadingDialog.make(this).show();
        try{

            String[] cpArr = cpns.split(",");
            JSONArray couponArr = new JSONArray();
            for(int i = 0; i < cpArr.length; i ++){
                String cp = cpArr[i];
                int cpid = Integer.parseInt(cp);
                couponArr.put(cpid);
            }

            JSONObject params = new JSONObject();
            params.put("PRODUCT_CLS_ID_LIST",couponArr);

            HttpClient.getInstance(this).requestAsyn("CouponProductFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    couponResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    couponResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();

        }

    }

    /**
     * The coupon list has no paging: a reply replaces the list contents, and an empty or missing
     * DATA array shows the empty-state view and returns.
     */
    private void couponResponse(String result, String failed){
        LoadingDialog.cancel();
        if(!TextUtils.isEmpty(failed)){
            Toast.makeText(this, failed, Toast.LENGTH_SHORT).show();
        }else{

            try{
                JSONObject object = new JSONObject(result);
                // optInt defaults to 0, so a reply without CODE counts as a failure and shows the
                // fixed failure toast.
                if(object.optInt("CODE",0) == ResponseCodeUtils.CODE_SUCCESS){

                    JSONArray array = object.optJSONArray("DATA");

                    if(array == null || array.length() == 0){
                        //暂无数据
                        loadNoDataView("暂无数据");
                        return;
                    }


                    if(arrayList == null){
                        arrayList = new ArrayList<>();
                    }else{
                        arrayList.clear();
                    }

                    for(int i = 0; i < array.length(); i ++){
                        JSONObject itemJson = array.getJSONObject(i);
                        ShopItemInfo item = new ShopItemInfo(itemJson);
                        arrayList.add(item);
                    }



                    if(adapter == null){
                        adapter = new ClassifyItemAdapter();
                        gridView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }


                }else{
                    Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }


    ///********************商品点击**************************
    private void gridViewItemClick(int position){

        // Ignores taps while a product page is opening; the flag is cleared when the activity
        // resumes.
        if(isClick){
            return;
        }
        isClick = true;


        // The position indexes arrayList directly, which matches the adapter because its items and
        // ids are list positions.
        ShopItemInfo item = arrayList.get(position);
        int id = item.getId();

        jumpDetialsAuth(id);

    }

    //商品详情技术鉴权
    private void jumpDetialsAuth(final int id){
        // Decides which product page to open. Only a success reply whose DATA parses into info
        // with a non-null assemble part opens the group-buy page. A failed request, a non-success
        // code, a null DATA or a JSON error all open the normal page.
        try{

            JSONObject params = new JSONObject();
            params.put("PROD_CLS_ID",id);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {


                    // CODE is compared as text against the success constant turned into a string,
                    // e.g. "200" against String.valueOf(200).
                    if(JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))){
                        if (JSON.parseObject(result).get("DATA") == null) {
                            jumpToProduct(id,true);
                        } else {
                            try{
                                JSONObject dataObj = new JSONObject(result);
                                JSONObject j = dataObj.optJSONObject("DATA");
                                Log.e("tfProductInfo==", j.toString());

                                TFProductInfo tfProductInfo = new TFProductInfo(j);
                                jumpToProduct(id,tfProductInfo.getAssembleInfo() == null?true:false);
                            }catch (JSONException e){
                                e.printStackTrace();
                                jumpToProduct(id,true);
                            }
                        }

                    }else{
                        jumpToProduct(id,true);
                    }


                }

                @Override
                public void onReqFailed(String errorMsg) {
                    jumpToProduct(id,true);
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * When isNormal is true the normal detail page opens, otherwise the group-buy page. The id is
     * passed as a String extra.
     */
    private void jumpToProduct(int id,boolean isNormal){
        Class targetActivity;
        //普通商品或拼团商品
        if(isNormal == true){
            targetActivity = TFProductActivity.class;
        }else{
            targetActivity =  AssembleProductActivity.class;
        }
        Intent intent = new Intent(this,targetActivity);
        intent.putExtra("id",String.valueOf(id));
        startActivity(intent);
        // This forward slide pairs with the reverse slide that onResume applies when the user
        // comes back.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    //*************************  标签 **************************
    private void tagAction(TFTagInfo tagInfo){

        // Hands the tag to TagJumpParser, which decides where the tag leads.
        TagJumpParser.parse(this,tagInfo);
    }



    //addmember
    private void addMemberShare(final ImageView imageView, final ShopItemInfo info) {
        // Posts the shop id and product id to MembershopProdAdd and, on a success code, flips the
        // item's in-store flag and swaps the row's icon. For example, a flag of 1 becomes 0 and
        // shows point_uncheck, while any other value becomes 1 and shows point_check.
        LoadingDialog.make(ClassifyListActivity.this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());
            params.put("PRODUCT_CLS_ID", info.getId());

            Log.e("MembershopProdAdd p", params.toString());
            HttpClient.getInstance(ClassifyListActivity.this).requestAsynPost("MembershopProdAdd", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.make(ClassifyListActivity.this).cancelDialog();
                    Log.e("MembershopProdAdd s=", result);
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                        // The flag is stored on the shared ShopItemInfo, so a recycled row redrawn
                        // later shows the updated icon.
                        int addId = info.getIN_MEMBER_STORE() == 1 ? 0 : 1;
                        int resourceId = addId == 1 ? R.drawable.point_check : R.drawable.point_uncheck;
                        GlideApp.with(ClassifyListActivity.this).load(resourceId).into(imageView);
                        info.setIN_MEMBER_STORE(addId);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failure leaves the flag and icon unchanged and shows the error text.
                    LoadingDialog.make(ClassifyListActivity.this).cancelDialog();
                    Log.e("MembershopProdAdd e=", errorMsg);
                    ToastUtils.showToast(ClassifyListActivity.this, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    ///*********商品适配
    class ClassifyItemAdapter extends BaseAdapter{

        /**
         * Reads the activity's list directly, so counts follow any change made before
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {

            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }




        /**
         * Rows are recycled through the tag-held holder, so every bind must reset the image,
         * texts, presale label, bonus visibility, tags and add button for the current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassifyListItemHold viewHold;
            if(convertView == null){

                convertView = View.inflate(ClassifyListActivity.this,R.layout.classify_list_grid_item,null);
                viewHold = new ClassifyListItemHold(convertView);
                convertView.setTag(viewHold);
            }else{
                viewHold = (ClassifyListItemHold)convertView.getTag();
            }


            // The item is final so the add-button listener below captures this row's product.
            // Glide is asked for an image sized to the image view's current width and height.
            final ShopItemInfo item = arrayList.get(position);

            //图片
            GlideApp.with(ClassifyListActivity.this).load(item.getCover())
                    .override(viewHold.imgView.getWidth(),viewHold.imgView.getHeight())
                    .into(viewHold.imgView);


            //名字
            viewHold.nameField.setText(item.getName());

            //价格
            String priceStr;
            // The presale label is created once per recycled row and removed when the row is
            // reused for a non-presale item. Label height is 30 × density, e.g. 90px at density 3.
            if(item.getPresaleInfo() != null){
                if(viewHold.preSaleField == null) {
                    TextView pre = new TextView(ClassifyListActivity.this);
                    pre.setBackgroundColor(getResources().getColor(R.color.banner_red));
                    pre.setAlpha(0.6f);
                    pre.setTextSize(13);
                    pre.setTextColor(Color.WHITE);
                    pre.setGravity(Gravity.CENTER);
                    pre.setText("预售中");
                    int height = (int) (MallUtil.screenDensity(ClassifyListActivity.this) * 30);
                    FrameLayout.LayoutParams fLp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    fLp.gravity = Gravity.BOTTOM;
                    viewHold.wrapLayout.addView(pre, fLp);
                    viewHold.preSaleField = pre;
                }
                // Price precedence: the presale price when presale info exists, otherwise the
                // seckill price for seckill items, otherwise the sale price.
                priceStr = "¥" + MallUtil.doubleToString(item.getPresaleInfo().getPresalePrice());

            }else{
                if(viewHold.preSaleField != null){
                    viewHold.wrapLayout.removeView(viewHold.preSaleField);
                    viewHold.preSaleField = null;
                }

                if(item.isSeckill()){
                    priceStr = "¥" + MallUtil.doubleToString(item.getSeckillPrice());

                }else{
                    priceStr = "¥" + MallUtil.doubleToString(item.getSalePrice());

                }
            }
            viewHold.priceField.setText(priceStr);


            // 预估佣金文字显示
            //预估收益=（(销售价-最低价)*返利比例/100）
            if (UserInfo.instance().getShopId() > 0 && (item.getGIFT_RULE() != null)) {
                // Shown only to users with a shop id above 0 and only for items with a gift rule.
                // For example, sale price 100, minimum price 60 and rate 10 give (100-60)*10/100 =
                // 4.
                int rate = item.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                double money = item.getSalePrice()-item.getMiniPrice();
                // A minimum price above the sale price would give a negative bonus, so the
                // difference is clamped to 0.
                if(money < 0) money = 0;
                double bouns = money*rate/100f;
                String proBouns = "预估收益" + MallUtil.doubleToString(bouns);
                viewHold.proBouns.setText(proBouns);
                viewHold.proBouns.setVisibility(View.VISIBLE);
            }else{
                viewHold.proBouns.setVisibility(View.GONE);
            }





            //描述
            viewHold.describeView.setText(item.getDescribe());

            //加载标签
            loadTagView(viewHold.tagWrap,item);


            //加号（分享）
            if(UserInfo.instance().getShopId() > 0) {
                // For shop users the add icon reflects the in-store flag, and its listener is
                // replaced on each bind so a recycled row acts on its current item.
                viewHold.imageAdd.setVisibility(View.VISIBLE);
                int imageId = (item.getIN_MEMBER_STORE() == 1)?R.drawable.point_check:R.drawable.point_uncheck;
                GlideApp.with(ClassifyListActivity.this).load(imageId).into(viewHold.imageAdd);
                final ClassifyListItemHold finalViewHold = viewHold;
                viewHold.imageAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addMemberShare(finalViewHold.imageAdd, item);
                    }
                });

            }else{
                viewHold.imageAdd.setVisibility(View.GONE);
            }


            return convertView;
        }


        //*********加载标签**************
        private void loadTagView(LinearLayout wrapView, ShopItemInfo item){

            // Existing tags are removed first because the container comes from a recycled row.
            // Each tag gets red text, half of 10dp as horizontal padding and a 10dp end margin.
            wrapView.removeAllViews();
            int margin = MallUtil.dp2px(ClassifyListActivity.this,10);

            for(int t = 0; t < item.getTagArr().size(); t ++){
                TextView tagView = new TextView(ClassifyListActivity.this);
                tagView.setTextColor(getResources().getColor(R.color.banner_red));
                tagView.setTextSize(12);
                tagView.setGravity(Gravity.CENTER);
                tagView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_2));
                tagView.setPadding(margin/2,0,margin/2,0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMarginEnd(margin);
                wrapView.addView(tagView,lp);

                TFTagInfo tagInfo = item.getTagArr().get(t);
                tagView.setText(tagInfo.getName());
                // The tag info is stored on its view, but the click listener attached to it is
                // empty.
                tagView.setTag(tagInfo);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }



        /**
         * Caches one grid row's views; preSaleField starts null and is created only when a presale
         * item is bound.
         */
        class ClassifyListItemHold{
            FrameLayout wrapLayout;
            ImageView imgView;
            TextView nameField;
            TextView describeView;
            TextView priceField;
            TextView proBouns;
            LinearLayout tagWrap;

            ImageView imageAdd;

            TextView preSaleField;


            public ClassifyListItemHold(View convertView){

                FrameLayout wrapLayout = (FrameLayout)convertView.findViewById(R.id.classify_item_img_wrap);
                LinearLayout.LayoutParams wLp = (LinearLayout.LayoutParams)wrapLayout.getLayoutParams();
                // Sets the image area height from the screen width, e.g. (1080 - 15) / 2 = 532
                // pixels on a 1080px-wide screen, so the two-column images are roughly square.
                wLp.height = (ClassifyListActivity.this.getResources().getDisplayMetrics().widthPixels - 15) / 2;
                wrapLayout.setLayoutParams(wLp);

                ImageView imgView = (ImageView)convertView.findViewById(R.id.classify_list_item_img);

                ImageView image_add = (ImageView) convertView.findViewById(R.id.iv_add_to_shop);

                TextView nameField = (TextView)convertView.findViewById(R.id.classify_list_item_name);
                TextView priceField = (TextView)convertView.findViewById(R.id.classify_list_item_price);

                this.wrapLayout = wrapLayout;
                this.imgView = imgView;
                this.imageAdd = image_add;


                this.describeView = (TextView)convertView.findViewById(R.id.classify_list_item_describe);
                this.nameField = nameField;
                this.priceField = priceField;
                this.tagWrap = (LinearLayout)convertView.findViewById(R.id.classify_item_tag_wrap);
                this.proBouns = (TextView)convertView.findViewById(R.id.tv_pro_bouns);

            }
        }
        
    }


}
