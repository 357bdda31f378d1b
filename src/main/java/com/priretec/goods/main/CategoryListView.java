/*
 * Shows one category's products in a pull-to-refresh, two-column list, with an optional template
 * block and a sort bar above the product cells. A load starts at fetchTemplateData, which posts a
 * "PattenFilter" request. dataResponse then adds a template row if one came back, always adds a
 * sort row, and calls requestClassifyList. That method posts a "ProductFilter" request for the
 * current page, and classifyResponse appends the products. Every row is a HashMap holding an int
 * "type" and a "value", and the adapter, the span lookup and click handling all read that shared
 * list. The sort row in the list and a floating copy of it both write sortName and isASC and
 * restart the list through fetchSortData.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.sortUtil.ProductSortView;
import com.priretec.goods.store.TFTagInfo;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*************
 * 分类列表页面
 */
public class CategoryListView extends LinearLayout {

    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Floating sort bar overlaid on the list; the scroll listener shows it only while the in-list
     * sort row is scrolled partly above the top.
     */
    private ProductSortView sortView;

    /**
     * Sort key and direction sent with every product request once set; an empty sortName sends no
     * sort fields at all.
     */
    private String sortName;
    private boolean isASC;

    private CategroyListAdapter listAdapter;
    /**
     * Rows in display order: type 2 is a template, type 0 is the sort row and type 1 is a product;
     * the template (if any) comes first, then the sort row, then products.
     */
    private ArrayList<HashMap> classifyArray;
    /**
     * Set by the most recently created ClassifyTitleHolder, so the overlay can copy its sort state
     * onto the row inside the list.
     */
    private ProductSortView cellSortView;   //cell上的排序视图，用于切换滚动效果

    /**
     * Next page to request; -1 marks that the last response had no topics, so load-more stops
     * without a network call.
     */
    private int page;
    private String classifyId;
    private String templateCode;    //模板的code

    /**
     * Field initializers run after super(context), so the resources are available here; the value
     * is in pixels and sizes the product images.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;

    private OnClassifyListListener listListener;

    /**
     * True only when dataResponse added a template row, which places the sort row at index 1
     * instead of 0.
     */
    private boolean hasTemplate;    //判定是否有模板

    public CategoryListView(Context context) {
        super(context);
        initView();
    }

    /************
     * 初始化视图
     */
    private void initView() {

        page = 0;

        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.category_list_view, this, true);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.category_list_refresh_view);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Cleared before refetching because dataResponse sets it back to true only if a
                // template is returned again.
                hasTemplate = false;
                fetchTemplateData();
            }

            @Override
            public void loadMore() {
                // Load-more asks for the page held in page, which classifyResponse has already
                // advanced past the last page loaded.
                requestClassifyList();
            }
        });

        recyclerView = findViewById(R.id.category_list_recycle_view);

        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 2);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int viewType = (int) classifyArray.get(i).get("type");
                if (viewType == 1) {    //如果是商品，占1格
                    return 1;
                } else {    //其它占满一行
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(gridManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Looks at the sort row's position (1 after a template, else 0); when that holder
                // is off screen and recycled it comes back null and the overlay keeps its current
                // visibility.
                RecyclerView.ViewHolder itemHolder = recyclerView.findViewHolderForLayoutPosition(hasTemplate ? 1 : 0);
                if (itemHolder != null && itemHolder instanceof CategroyListAdapter.ClassifyTitleHolder) {
                    View topView = ((CategroyListAdapter.ClassifyTitleHolder) itemHolder).getView();
                    if (topView != null) {
                        // A negative top means the row has started scrolling above the list's top
                        // edge, so the overlay takes over as a sticky header.
                        if (topView.getTop() < 0) {
                            if (sortView.getVisibility() == View.GONE) {
                                sortView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (sortView.getVisibility() == View.VISIBLE) {
                                sortView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        FrameLayout frameLayout = findViewById(R.id.category_list_frame_wrap);
        sortView = new ProductSortView(getContext());
        frameLayout.addView(sortView);
        sortView.setVisibility(View.GONE);
        sortView.setOnProductSortListener(new ProductSortView.OnProductSortListener() {
            @Override
            public void productSort(String sortType, boolean asc, int sortState) {
                sortName = sortType;
                isASC = asc;
                // Copies the chosen state onto the in-list sort row so both bars show the same
                // selection; the overlay then hides and the list reloads.
                if (cellSortView != null)
                    cellSortView.changeState(sortState);
                sortView.setVisibility(View.GONE);
                fetchSortData();
            }
        });

        // Created last, but the span lookup and adapter read it only once rows exist, after the
        // layout manager is set.
        classifyArray = new ArrayList<>();
    }

    /***************
     * 根据分类id请求分类
     * @param classify_ID
     */
    public void setClassifyId(String classify_ID) {
        classifyId = classify_ID;

        if (classifyArray.size() > 0) {
            classifyArray.clear();
            // The adapter reads classifyArray directly, so it has to be told about the clear or it
            // would keep indexes that no longer exist.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        page = 0;
        requestClassifyList();
    }

    /********
     * 获取数据
     * @param classifyID
     * @param code
     */
    public void fetchData(String classifyID, String code) {
        classifyId = classifyID;
        templateCode = code;

        // Reset so the scroll listener and fetchSortData treat the list as having no template
        // until a new response adds one.
        hasTemplate = false;

        fetchTemplateData();
    }

    public void setTemplateCode(String code) {
        templateCode = code;
    }

    /*******************
     * 请求模板
     */
    private void fetchTemplateData() {

        // Starts a full reload: rows cleared, paging back to 0, adapter notified, then the
        // template request, whose callback chains into the product request.
        if (classifyArray != null) {
            classifyArray.clear();
        }

        page = 0;

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        // The dialog stays up across both requests; classifyResponse is what cancels it.
        LoadingDialog.make(getContext()).show();
        try {
            JSONObject jsonObject = new JSONObject();
            // The template code is prefixed with "category_"; for example, code "a" is sent as
            // {"CODE":"category_a"}.
            jsonObject.put("CODE", "category_" + templateCode);
            HttpClient.getInstance(getContext()).requestAsyn("PattenFilter", HttpClient.TYPE_POST_JOSN, jsonObject,
                    new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // Success and failure both go to dataResponse; a failure passes empty data, so
                    // the product list still loads without a template.
                    dataResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dataResponse(String data, String errMsg) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject jo = jsonObject.optJSONObject("DATA");
            if (jo != null) {
                JSONArray jr = jo.optJSONArray("COMPONENT_LIST");

                if (jr != null && jr.length() > 0) {
                    // Only the first entry of COMPONENT_LIST becomes a row; any further components
                    // are ignored.
                    JSONObject dataObj = jr.getJSONObject(0);
                    TFTemplateInfo templateInfo = new TFTemplateInfo(dataObj);
                    HashMap map = new HashMap();
                    map.put("type", 2);
                    map.put("value", templateInfo);
                    classifyArray.add(map);

                    hasTemplate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap hashMap = new HashMap();
        hashMap.put("type", 0);
        hashMap.put("value", "sort");
        classifyArray.add(hashMap);

        requestClassifyList();
    }

    private void templateResponse(String data, String errMsg) {

        if (!TextUtils.isEmpty(errMsg)) {
            return;
        }

        try {
            JSONObject jo = new JSONObject(data);
            int code = jo.optInt("CODE", 0);
            boolean ok = code == ResponseCodeUtils.CODE_SUCCESS;

            JSONObject dataJo = jo.optJSONObject("DATA");
            ok = ok && dataJo != null;

            JSONArray dataJr = dataJo.optJSONArray("COMPONENT_LIST");
            if (dataJr == null || dataJr.length() == 0) {
                ok = false;
            }

            if (!ok) {
                if (listAdapter == null) {
                    listAdapter = new CategroyListAdapter(getContext());
                    recyclerView.setAdapter(listAdapter);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                return;
            }

            JSONObject itemJo = dataJr.getJSONObject(0);
            TFTemplateInfo templateInfo = new TFTemplateInfo(itemJo);
            HashMap map = new HashMap();
            map.put("type", 2);
            map.put("value", templateInfo);
            classifyArray.add(0, map);

            if (listAdapter == null) {
                listAdapter = new CategroyListAdapter(getContext());
                recyclerView.setAdapter(listAdapter);
            } else {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************
     * 获取分类数据
     */
    private void requestClassifyList() {

        if (page < 0) {
            // Ends the load-more spinner the layout started, since no request is made that would
            // end it later.
            refreshLayout.finishLoadMore();
            Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CATEGORY_ID", classifyId);
            if (!TextUtils.isEmpty(sortName)) {
                jsonObject.put("SORT_BY", sortName);
                if (isASC) {
                    jsonObject.put("IS_ASC", 1);
                } else {
                    jsonObject.put("IS_ASC", 0);
                }
            }

            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("ProductFilter", page, jsonObject,
                    new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            classifyResponse(result, "");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            classifyResponse("", errorMsg);
                        }
                    });
        } catch (Exception e) {
            // Building the body failed, so no callback will come; the spinner is stopped here
            // instead.
            refreshLayout.finishRefresh();
        }
    }

    /******
     * 根据排序拉取数据
     */
    private void fetchSortData() {
        page = 0;

        ArrayList<HashMap> newArray = new ArrayList<>();
        // Assumes the sort row already exists, which holds whenever a sort bar can be tapped,
        // since both bars come from a loaded list.
        newArray.add(classifyArray.get(0));
        if (hasTemplate == true) {  //如果有模块分类
            newArray.add(classifyArray.get(1));
        }

        classifyArray.clear();
        classifyArray.addAll(newArray);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        LoadingDialog.make(getContext()).show();
        requestClassifyList();
    }

    /*****
     * 请求数据响应
     * @param data
     * @param errMsg
     */
    private void classifyResponse(String data, String errMsg) {
        LoadingDialog.cancel();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (listAdapter == null) {
            listAdapter = new CategroyListAdapter(getContext());
            recyclerView.setAdapter(listAdapter);
        }
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jo = new JSONObject(data);
            int code = jo.getInt("CODE");
            boolean ok = code == ResponseCodeUtils.CODE_SUCCESS;
            if (!ok) {
                // The server's ERROR text is shown if present; getString throws when the key is
                // missing, and the catch below handles that.
                String msg = jo.getString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataObj = jo.optJSONObject("DATA");
            if (dataObj == null) {
                return;
            }

            JSONArray dataArry = dataObj.optJSONArray("CATEGORY_TOPIC");
            if (dataArry == null || dataArry.length() == 0) {
                ok = false;
            }

            // No topics: with nothing in the list, an empty-data message is shown. Otherwise page
            // becomes -1, so later load-more calls stop in requestClassifyList.
            if (!ok) {
                if (classifyArray.size() == 0) {
                    String emptyMsg = getResources().getString(R.string.empty_data);
                    Toast.makeText(getContext(), emptyMsg, Toast.LENGTH_SHORT).show();
                } else {
                    page = -1;
                    String emptyMsg = getResources().getString(R.string.no_more_data);
                    Toast.makeText(getContext(), emptyMsg, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Moved forward only after a non-empty page, so the next load-more asks for the
            // following page; after page 0 succeeds, it becomes 1.
            page ++;

            // Topics add no row of their own; their PRODUCTS are flattened into type 1 rows. Two
            // topics with 3 and 2 products add 5 cells.
            for (int i=0; i<dataArry.length(); i++) {
                JSONObject itemJo = dataArry.optJSONObject(i);

                JSONArray proAry = itemJo.getJSONArray("PRODUCTS");
                for (int j=0; j<proAry.length(); j++) {
                    JSONObject proJo = proAry.getJSONObject(j);

                    ShopItemInfo shopItemInfo = new ShopItemInfo(proJo);
                    HashMap proMap = new HashMap();
                    proMap.put("type", 1);
                    proMap.put("value", shopItemInfo);
                    classifyArray.add(proMap);
                }
            }

            if (listAdapter == null) {
                listAdapter = new CategroyListAdapter(getContext());
                recyclerView.setAdapter(listAdapter);
            } else {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LoadingDialog.cancel();
        }
    }

    /*******
     * 加载空视图
     */
    private void loadHolderView() {
        if (classifyArray == null || classifyArray.size() == 0) {
            page = 0;
            if (listListener != null) {
                listListener.showClassifyNoDataView("暂无数据");
            }
        } else {
            page = -1;
            Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The view type is simply the row's "type" value: 0 is built in code as a ProductSortView, 1
     * inflates the product grid cell, and any other value inflates the template cell.
     */
    class CategroyListAdapter extends RecyclerView.Adapter {

        private LayoutInflater layoutInflater;

        public CategroyListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

            if (type == 0) {
                ProductSortView sortView = new ProductSortView(getContext());
                ClassifyTitleHolder recyclerHolder = new ClassifyTitleHolder(sortView);
                return recyclerHolder;
            } else if (type == 1) {
                View view = layoutInflater.inflate(R.layout.classify_list_grid_item, parent, false);
                ClassifyItemHolder itemHolder = new ClassifyItemHolder(view);

                return itemHolder;
            } else {
                View view = layoutInflater.inflate(R.layout.classify_template_cell, parent, false);
                ClassifyTemplateHolder templateHolder = new ClassifyTemplateHolder(view);
                return templateHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

            HashMap itemMap = classifyArray.get(i);
            int type = (int) itemMap.get("type");

            if (type == 0) {
                // The sort row carries no data to bind; its ProductSortView keeps its own
                // selection state.
                ClassifyTitleHolder titleHolder = (ClassifyTitleHolder) holder;
            } else if (type == 1) {
                ClassifyItemHolder itemHolder = (ClassifyItemHolder) holder;

                ShopItemInfo shopItemInfo = (ShopItemInfo) itemMap.get("value");
                itemHolder.bindHolder(shopItemInfo);
            } else {
                ClassifyTemplateHolder templateHolder = (ClassifyTemplateHolder) holder;
                TFTemplateInfo templateInfo = (TFTemplateInfo) itemMap.get("value");
                templateHolder.loadTemplateInfo(templateInfo);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list live, so every change to classifyArray has to be followed by
            // a notify call before the next layout.
            return classifyArray.size();
        }

        @Override
        public int getItemViewType(int position) {
            HashMap itemMap = classifyArray.get(position);
            int type = (int) itemMap.get("type");
            return type;
        }

        private void loadTagView(LinearLayout tagWrap, ShopItemInfo itemInfo) {
            // Holders are recycled, so any tags from a previous product are removed before this
            // one's are added.
            tagWrap.removeAllViews();

            // 10dp in pixels: each tag gets half of it (5dp) as left and right padding and all of
            // it as end margin.
            int dp = MallUtil.dp2px(getContext(), 10);
            for (int i=0; i<itemInfo.getTagArr().size(); i++) {
                TextView textView = new TextView(getContext());
                textView.setTextColor(getContext().getResources().getColor(R.color.banner_red));
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER);
                textView.setBackground(getContext().getResources().getDrawable(R.drawable.corner_red_line_2));
                textView.setPadding(dp / 2, 0, dp / 2, 0);

                LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParam.setMarginEnd(dp);
                tagWrap.addView(textView, textParam);

                TFTagInfo itemTag = itemInfo.getTagArr().get(i);
                textView.setText(itemTag.getName());
                // The tag object is stored on the view so the click listener can read it back from
                // whichever view was tapped.
                textView.setTag(itemTag);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TFTagInfo tagInfo = (TFTagInfo) view.getTag();
                        tagAction(tagInfo);
                    }
                });
            }

        }

        public class ClassifyTitleHolder extends RecyclerView.ViewHolder {

            private ProductSortView view;

            public ClassifyTitleHolder(View itemView) {
                super(itemView);
                view = (ProductSortView) itemView;
                // Registering here lets the overlay copy its state onto the in-list bar; if
                // several title holders are created, the last one wins.
                cellSortView = view;

                view.setOnProductSortListener(new ProductSortView.OnProductSortListener() {
                    @Override
                    public void productSort(String sortType, boolean asc, int sortState) {
                        sortName = sortType;
                        isASC = asc;
                        // Copies the selection onto the floating bar as well, then reloads with
                        // the new sort.
                        sortView.changeState(sortState);
                        fetchSortData();
                    }
                });
            }

            public View getView() {
                return view;
            }

        }

        public class ClassifyItemHolder extends RecyclerView.ViewHolder {
            private TextView preSaleField;  //预售

            private ImageView imgView;
            private TextView nameView;
            private TextView describeView;
            private TextView priceView;
            private TextView bounsView;
            private LinearLayout tagWrap;

            private FrameLayout wrapLayout;

            public ClassifyItemHolder(View view) {
                super(view);

                imgView = view.findViewById(R.id.classify_list_item_img);
                // Two square cells share the screen width minus 30dp of margins; on a 1080px
                // screen at density 3, 30dp is 90px, giving 495px cells.
                int imgWidth = (screenWidth - MallUtil.dp2px(getContext(), 30)) / 2;
                FrameLayout.LayoutParams imgParam = (FrameLayout.LayoutParams) imgView.getLayoutParams();
                imgParam.width = imgWidth;
                imgParam.height = imgWidth;
                imgView.setLayoutParams(imgParam);

                nameView = view.findViewById(R.id.classify_list_item_name);

                describeView = view.findViewById(R.id.classify_list_item_describe);
                LinearLayout.LayoutParams describeParam = (LinearLayout.LayoutParams) describeView.getLayoutParams();
                // The description is held to the image width so its text wraps inside the cell.
                describeParam.width = imgWidth;
                describeView.setLayoutParams(describeParam);

                priceView = view.findViewById(R.id.classify_list_item_price);
                bounsView = view.findViewById(R.id.tv_pro_bouns);

                wrapLayout = view.findViewById(R.id.classify_item_img_wrap);

                tagWrap = view.findViewById(R.id.classify_item_tag_wrap);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemViewClick();
                    }
                });
            }

            public void bindHolder(ShopItemInfo shopItemInfo) {
                // The image URL is built for the view's current pixel size.
                String qnUrl = MallUtil.qnUrl(shopItemInfo.getCover(), imgView.getWidth(), imgView.getHeight());
                GlideApp.with(getContext())
                        .load(qnUrl)
                        .into(imgView);
                nameView.setText(shopItemInfo.getName());

                final String priceStr;
                // Price order: a presale price wins, then a seckill price, then the normal sale
                // price; each is prefixed with the ¥ sign.
                if (shopItemInfo.getPresaleInfo() != null) {
                    // The "预售中" badge is made once per holder and kept while the holder keeps
                    // showing presale items.
                    if (preSaleField == null) {
                        preSaleField = new TextView(getContext());
                        preSaleField.setBackgroundColor(getResources().getColor(R.color.banner_red));
                        preSaleField.setAlpha(0.6f);
                        preSaleField.setTextSize(13);
                        preSaleField.setTextColor(Color.WHITE);
                        preSaleField.setGravity(Gravity.CENTER);
                        preSaleField.setText("预售中");
                        // 30 multiplied by the screen density, which is 30dp in pixels.
                        int height = (int) (30 * MallUtil.screenDensity(getContext()));
                        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                        textParams.gravity = Gravity.BOTTOM;
                        wrapLayout.addView(preSaleField, textParams);
                    }

                    priceStr = "\u00a5" + MallUtil.doubleToString(shopItemInfo.getPresaleInfo().getPresalePrice());
                } else {
                    // A recycled holder now showing a non-presale item must lose the badge, or it
                    // would stay over the new image.
                    if (preSaleField != null) {
                        wrapLayout.removeView(preSaleField);
                        preSaleField = null;
                    }

                    if (shopItemInfo.isSeckill() == true) {
                        priceStr = "\u00a5" + MallUtil.doubleToString(shopItemInfo.getSeckillPrice());
                    } else {
                        priceStr = "\u00a5" + MallUtil.doubleToString(shopItemInfo.getSalePrice());

                    }

                }

                describeView.setText(shopItemInfo.getDescribe());
                priceView.setText(priceStr);

                // The estimated income appears only for a user with a positive shop id and an item
                // with a gift rule.
                if (UserInfo.instance().getShopId() <= 0 || shopItemInfo.getGIFT_RULE() == null) {
                    bounsView.setVisibility(View.GONE);
                } else {
                    int rate = shopItemInfo.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                    // Based on the sale price minus the minimum price, whichever price is shown:
                    // sale 100, minimum 80 and rate 10 give 20 × 10 / 100 = 2.0; a negative result
                    // shows as 0.
                    double income = shopItemInfo.getSalePrice() - shopItemInfo.getMiniPrice();
                    income = income * rate / 100;
                    if (income < 0) {
                        income = 0;
                    }
                    String inStr = "预估收益" + MallUtil.doubleToString(income);
                    bounsView.setText(inStr);
                    bounsView.setVisibility(View.VISIBLE);
                }

                if (shopItemInfo.getTagArr() != null) {
                    loadTagView(tagWrap, shopItemInfo);
                } else {
                    tagWrap.removeAllViews();
                }
            }

            private void itemViewClick() {
                // Reads the position at click time rather than at bind time, so the click still
                // maps to the right row after earlier rows change.
                int i = getLayoutPosition();
                HashMap itemMap = classifyArray.get(i);
                int type = (int) itemMap.get("type");
                // Only product rows report a click, and the host receives the product id as a
                // string.
                if (type == 1) {
                    if (listListener != null) {
                        ShopItemInfo shopItemInfo = (ShopItemInfo) itemMap.get("value");
                        listListener.classifyClickItem(String.valueOf(shopItemInfo.getId()));
                    }
                }
            }

        }

        class ClassifyTemplateHolder extends RecyclerView.ViewHolder {
            LinearLayout wrap;

            public ClassifyTemplateHolder(View itemView) {
                super(itemView);

                wrap = itemView.findViewById(R.id.classify_template_cell_wrap);
            }

            /**
             * Each bind throws away the previous TemplateView and builds a new one, so a recycled
             * cell never shows the old template.
             */
            public void loadTemplateInfo(TFTemplateInfo templateInfo) {

                wrap.removeAllViews();

                TemplateView templateView = new TemplateView(getContext());
                templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                    @Override
                    public void jumpActivity(int templateType, JSONObject tag) {
                        templateJump(templateType, tag);
                    }
                });
                LinearLayout.LayoutParams tfParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                wrap.addView(templateView, tfParam);
                templateView.addTemplateView(templateInfo);
            }
        }
    }

    /******
     * 模板跳转逻辑
     * @param templateType  模板类型
     */
    private void templateJump(int templateType, JSONObject tagObj) {
        if (listListener != null) {
            listListener.templateJump(templateType, tagObj);
        }
    }

    public void setOnClassifyListListener(OnClassifyListListener listener) {
        listListener = listener;
    }

    private void tagAction(TFTagInfo tagInfo) {
    }


    class CategoryItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.bottom = MallUtil.dp2px(getContext(), 30);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            View titleView = View.inflate(getContext(), R.layout.product_sort_view, null);
            titleView.getDrawingCache();
        }
    }

    /**
     * Callbacks to the host; the view checks for a null listener before each call it makes, so
     * setting one is optional.
     */
    public interface OnClassifyListListener {
        void cellTagClick(TFTagInfo tag);
        void classifyClickItem(String goodsId);
        void showClassifyNoDataView(String msg);
        void templateJump(int templateType, JSONObject tagObj);
    }

}
