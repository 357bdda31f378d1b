/*
 * Runs a product search screen: typed or history-picked keywords, sort choices and sift filters
 * are sent page by page to the "ProductSearch" service, and the results fill a two-column grid. A
 * history overlay covers the grid while the edit box has focus and is removed whenever a fetch
 * starts. The first successful page of a new query also returns the brand and attribute lists,
 * which are kept in sortList and reused by the sift dialog. The checks made in that dialog are
 * read back on each later request. Tapping a product either returns it to the caller or opens a
 * detail page chosen by a second service call.
 */
package com.priretec.goods.attach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.SiftDialog;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.TFProductInfo;
import com.priretec.goods.sortUtil.ProductSortView;
import com.priretec.goods.sortUtil.SortCriteria;
import com.priretec.goods.sortUtil.SortCriteriaItem;
import com.priretec.goods.store.TFTagInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    /**
     * Screen density used to turn dp values into pixels for the history overlay margin.
     */
    private float dentiny;

    private Intent intent;
    private ImageView clearBtn;
    private EditText editText;
    private FrameLayout searchView;
    private PullToRefreshLayout refreshLayout;
    private GridView gridView;
    private ProductSortView sortView;
    private String sortName;
    private boolean isAsc;

    private SearchHistroy histroyView;
    private SearchItemAdapter itemAdapter;
    private ArrayList<ShopItemInfo> dataArray;

    private String searchStr;
    /**
     * Caller mode from the "FROM" extra: 1 means a tapped product is handed back as the activity
     * result, any other value opens its detail page.
     */
    private int from;
    /**
     * Next page index to request: reset to 0 on refresh, raised by one after each non-empty page,
     * and set to -1 once a later page comes back empty, which blocks load-more until the next
     * refresh.
     */
    private int page;
    /**
     * False only until the first onResume, so the return slide animation is skipped when the
     * screen first opens.
     */
    private boolean isAnim = false;
    /**
     * Filter groups built from the first page of a query; clearing it makes the next request ask
     * the server to rebuild the panel.
     */
    private ArrayList<SortCriteria> sortList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        intent = getIntent();
        from = intent.getIntExtra("FROM", 0);
        page = 0;
        dentiny = MallUtil.screenDensity(this);
        dataArray = new ArrayList<>();

        ImageView backBtn = (ImageView) findViewById(R.id.search_back_img);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearBtn = (ImageView) findViewById(R.id.search_clear_img);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        searchView = (FrameLayout) findViewById(R.id.search_activity_view);
        editText = (EditText) findViewById(R.id.search_edit_text);
        editText.setHint(MallUtil.getSearchHold(this));

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard search action is handled; an empty box shows a toast and
                // leaves the event unconsumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    editText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘

                    String tempStr = editText.getText().toString();
                    // Repeating the current keyword does nothing, so neither the saved history nor
                    // the old filters change.
                    if (!tempStr.equals(searchStr)) {
                        searchStr = tempStr;
                        saveSearchContent(searchStr);
                        // A new keyword drops the old filters, so the request sends
                        // REBUILD_SEARCH_PANEL and the reply's lists replace them.
                        sortList.clear();
                        featchSearchData(true);
                    }
                    return true;
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus adds the history overlay and losing it removes it; loadHistoryView
                // ignores a second add.
                loadHistoryView(b);
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.search_refresh_layout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                featchSearchData(true);
            }

            @Override
            public void loadMore() {
                featchSearchData(false);
            }
        });

        gridView = (GridView) findViewById(R.id.search_grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gridViewItemClick(i);
            }
        });

        //MARK: 加载历史记录
        loadHistoryView(true);

        sortView = (ProductSortView) findViewById(R.id.search_sort_view);
        sortView.setOnProductSortListener(new ProductSortView.OnProductSortListener() {
            @Override
            public void productSort(String name, boolean isUp, int index) {
                showSiftView(name, isUp);
            }
        });

        // Created after the listeners are set; they only read it in response to user actions.
        sortList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        // The first resume comes from opening the screen; later ones follow a return from a
        // product page and play the slide that mirrors jumpToProduct's.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    /**
     * "sift" opens the filter dialog over the shared sortList; any other name is a sort key and
     * triggers a fresh first page in that order.
     */
    private void showSiftView(String name, boolean isUp) {
        if (name.equals("sift")) {
            final SiftDialog siftDialog = new SiftDialog(SearchActivity.this);
            siftDialog.show();

            siftDialog.setOnSortDialogListener(new SiftDialog.OnSortDialogListener() {
                @Override
                public void sortView() {
                    featchSearchData(true);
                }
            });
            // Clearing every changed flag first means the dialog starts with no pending edits;
            // only the isCheck flags carry over between openings.
            if (sortList.size() > 0) {
                for (SortCriteria sortModel : sortList) {
                    for (SortCriteriaItem sortItemModel : sortModel.getItemArray()) {
                        sortItemModel.setChanged(false);
                    }
                }
            }

            siftDialog.showSift(sortList);
        } else {
            sortName = name;
            isAsc = isUp;
            featchSearchData(true);
        }
    }

    /**
     * Adds the history overlay once (a second call with true returns early) or removes and forgets
     * it, so the view is rebuilt and reloaded on each show.
     */
    private void loadHistoryView(boolean show) {
        Log.i("loadHistoryView: ", "view:" + show);
        if (!show) {
            searchView.removeView(histroyView);
            histroyView = null;
            return;
        }

        if (histroyView != null) return;

        histroyView = new SearchHistroy(SearchActivity.this);
        FrameLayout.LayoutParams frParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 44 dp top margin keeps the upper strip of the frame uncovered; at density 3 this is
        // 132 px.
        frParams.setMargins(0, (int) (dentiny * 44), 0, 0);
        searchView.addView(histroyView, frParams);
        histroyView.setOnSearchHistoryListener(new SearchHistroy.OnSearchHistoryListener() {
            @Override
            public void searchHistoryClickIndex(String curStr) {
                //MARK: 搜索列表
                editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘

                // A picked entry equal to the current keyword only hides the keyboard; otherwise
                // it becomes the keyword and runs a fresh search with filters cleared.
                if (!curStr.equals(searchStr)) {
                    searchStr = curStr;
                    editText.setText(searchStr);
                    sortList.clear();
                    featchSearchData(true);
                }
            }
        });
    }

    /**
     * Stores the keyword with a minute-precision local timestamp, then appends it to the overlay
     * if that is still attached.
     */
    private void saveSearchContent(String str) {
        Map<String, String> map = new HashMap<>();
        map.put("title", str);

        //获取当前时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String curTime = simpleDateFormat.format(curDate);
        map.put("time", curTime);

        MallUtil.saveSearchHistory(this, map);
        if (histroyView != null) {
            histroyView.updateListview(str, curTime);
        }
    }

    //获取搜索内容
    private void featchSearchData(boolean isRefresh) {
        //isRefresh==false 加载更多
        loadHistoryView(false);
        if (isRefresh) {
            // Data exists only after a success that also created the adapter, so itemAdapter is
            // non-null whenever this list is non-empty.
            if (dataArray.size() > 0) {
                dataArray.clear();
                itemAdapter.notifyDataSetChanged();
            }
            page = 0;
        } else {
            // page is -1 only after an empty later page; load-more then stops at once until a
            // refresh resets it to 0.
            if (page < 0) {
                refreshLayout.finishLoadMore();
                Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        LoadingDialog.make(this).show();
        try {
            JSONObject info = new JSONObject();
            info.put("KEY_WORDS", searchStr);
            // Sort keys go out only after a sort button was chosen; IS_ASC is 1 for ascending and
            // 0 otherwise.
            if (!TextUtils.isEmpty(sortName)) {
                info.put("SORT_BY", sortName);
                if (isAsc) {
                    info.put("IS_ASC", 1);
                } else {
                    info.put("IS_ASC", 0);
                }
            }

            if (sortList.size() == 0) {
                info.put("REBUILD_SEARCH_PANEL", 1);
            }
            JSONArray brandIds = new JSONArray();
            JSONArray attributeArr = new JSONArray();
            // Group type 0 holds brands and sends checked item ids; every other group sends
            // checked items as title/name pairs. For example, brands 3 and 7 checked give
            // BRAND_LIST [3,7].
            for (SortCriteria sortModel : this.sortList) {
                if (sortModel.getType() == 0) {
                    for (SortCriteriaItem sortItemModel : sortModel.getItemArray()) {
                        if (sortItemModel.isCheck()) {
                            brandIds.put(sortItemModel.getId());
                        }
                    }
                } else {
                    for (SortCriteriaItem sortItemModel : sortModel.getItemArray()) {
                        if (sortItemModel.isCheck()) {
                            JSONObject item = new JSONObject();
                            item.put("ATTRIBUTR_KEY", sortModel.getTitle());
                            item.put("ATTRIBUTR_VALUE", sortItemModel.getName());
                            attributeArr.put(item);
                        }
                    }
                }
            }
            if (brandIds.length() > 0) {
                info.put("BRAND_LIST", brandIds);
            }
            if (attributeArr.length() > 0) {
                info.put("EXPAND_ATTRIBUTR", attributeArr);
            }
            // The sort bar's sift marker is on only when at least one brand or attribute is
            // checked.
            if (brandIds.length() == 0 && attributeArr.length() == 0) {
                sortView.siftStatus(false);
            } else {
                sortView.siftStatus(true);
            }

            HttpClient.getInstance(this).requestAsynWithPageIndex("ProductSearch", page, info, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    searchResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Failure passes an empty body, which the JSON parser rejects, so the user
                    // sees the generic busy toast.
                    searchResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            // Any error while building the request closes the loading dialog and both refresh
            // states so the list is not left spinning.
            LoadingDialog.cancel();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Both callbacks end here, so refresh, load-more and the loading dialog are always closed
     * first, whatever the outcome.
     */
    private void searchResponse(String result, String error) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        LoadingDialog.cancel();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                JSONObject info = obj.getJSONObject("DATA");
                JSONArray infoArr = info.getJSONArray("PRODUCTS");
                // An empty first page just toasts with page left at 0; an empty later page sets
                // page to -1 to stop further load-more.
                if (infoArr.length() == 0) {
                    if (page == 0) {
                        Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                    } else {
                        page = -1;
                        Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                //MARK: 加载分类信息
                if (sortList.size() == 0) {
                    JSONArray brandArray = info.optJSONArray("BRAND_LIST");
                    if (brandArray != null && brandArray.length() > 0) {
                        SortCriteria sortModel = new SortCriteria();
                        sortModel.setType(0);
                        sortModel.setTitle("品牌");

                        ArrayList<SortCriteriaItem> sortItemModels = new ArrayList<>();
                        // Each brand becomes an unchecked item; a missing ID or NAME becomes 0 or
                        // an empty string.
                        for (int idx = 0; idx < brandArray.length(); ++idx) {
                            JSONObject sortDict = brandArray.optJSONObject(idx);
                            SortCriteriaItem sortItemModel = new SortCriteriaItem();
                            sortItemModel.setId(sortDict.optInt("ID", 0));
                            sortItemModel.setName(sortDict.optString("NAME", ""));
                            sortItemModel.setChanged(false);
                            sortItemModel.setCheck(false);
                            sortItemModels.add(sortItemModel);
                        }
                        sortModel.setItemArray(sortItemModels);
                        sortList.add(sortModel);
                    }

                    //MARK: 加载扩展属性
                    JSONArray attributeArray = info.optJSONArray("EXPAND_ATTRIBUTR_LIST");
                    if (attributeArray != null && attributeArray.length() > 0) {
                        for (int idx = 0; idx < attributeArray.length(); ++idx) {
                            JSONObject sortDict = attributeArray.optJSONObject(idx);
                            SortCriteria sortModel = new SortCriteria();
                            sortModel.setType(1);
                            sortModel.setTitle(sortDict.optString("ATTRIBUTR_KEY", ""));
                            // Attribute values arrive as a string array; each becomes an item with
                            // id 0, so these items are matched by name when sent back.
                            JSONArray contentArray = sortDict.optJSONArray("ATTRIBUTR_VALUE");

                            ArrayList<SortCriteriaItem> itemModels = new ArrayList<>();
                            if (contentArray != null && contentArray.length() > 0) {
                                for (int idx1 = 0; idx1 < contentArray.length(); ++idx1) {
                                    String content = (String) contentArray.get(idx1);
                                    SortCriteriaItem itemModel = new SortCriteriaItem();
                                    itemModel.setId(0);
                                    itemModel.setName(content);
                                    itemModel.setChanged(false);
                                    itemModel.setCheck(false);
                                    itemModels.add(itemModel);
                                }
                            }
                            sortModel.setItemArray(itemModels);

                            sortList.add(sortModel);
                        }
                    }
                }

                // page advances only for a non-empty page; at 0 the first request asked for page 0
                // and the next asks for page 1.
                page++;
                for (int idx = 0; idx < infoArr.length(); ++idx) {
                    JSONObject dataDict = infoArr.getJSONObject(idx);
                    ShopItemInfo itemModel = new ShopItemInfo(dataDict);
                    dataArray.add(itemModel);
                }

                // The adapter is made on the first successful page; later pages only need a redraw
                // since it reads dataArray directly.
                if (itemAdapter == null) {
                    itemAdapter = new SearchItemAdapter();
                    gridView.setAdapter(itemAdapter);
                } else {
                    itemAdapter.notifyDataSetChanged();
                }
            } else {
                String errMsg = obj.optString("ERROR");
                // A non-success code shows the server's ERROR text, or the busy message when none
                // is given.
                if (TextUtils.isEmpty(errMsg)) errMsg = "服务繁忙";

                Toast.makeText(SearchActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
        }
    }

    //MARK: 点击商品
    private void gridViewItemClick(int idx) {
        // Grid positions match dataArray indexes, because the adapter serves that list directly.
        ShopItemInfo itemModel = dataArray.get(idx);
        if (from == 1) {
            // The result reuses the intent that started this screen, with the chosen product added
            // as "data".
            intent.putExtra("data", itemModel);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            jumpDetialsAuth(itemModel.getId());
        }
    }

    //MARK: 验证商品权限
    private void jumpDetialsAuth(int productId) {
        // Asks the detail filter service whether the product is an assemble product; only a
        // success code with DATA holding non-null assemble info opens the assemble page.
        try {
            JSONObject object = new JSONObject();
            object.put("PROD_CLS_ID", productId);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    // CODE is compared as a string against the success constant, and DATA must be
                    // present before it is parsed.
                    if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))
                            && JSON.parseObject(result).get("DATA") != null) {
                        try {
                            JSONObject data = new JSONObject(result).optJSONObject("DATA");
                            Log.e("tfProductInfo==", data.toString());
                            TFProductInfo tfProductInfo = new TFProductInfo(data);
                            boolean isNormal = tfProductInfo.getAssembleInfo() == null;
                            jumpToProduct(productId, isNormal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jumpToProduct(productId, true);
                        }
                    } else {
                        jumpToProduct(productId, true); //正常商品跳转
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Every error or failed call falls back to the normal product page.
                    jumpToProduct(productId, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToProduct(int productId, boolean isNormal) {
        // Picks the detail activity by isNormal and passes the id as a string, then plays the
        // forward slide reversed in onResume.
        Intent intent = new Intent(this, isNormal ? TFProductActivity.class : AssembleProductActivity.class);
        intent.putExtra("id", String.valueOf(productId));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Reads dataArray directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class SearchItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public Object getItem(int i) {
            return dataArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SearchItemHold hold;
            // A new cell gets its holder stored as the view tag; recycled cells reuse it and skip
            // the lookups.
            if (view == null) {
                view = View.inflate(SearchActivity.this, R.layout.classify_list_grid_item, null);
                hold = new SearchItemHold(view);
                view.setTag(hold);
            } else {
                hold = (SearchItemHold) view.getTag();
            }

            ShopItemInfo itemModel = dataArray.get(i);

            GlideApp.with(SearchActivity.this).load(itemModel.getCover()).override(hold.imgView.getWidth(), hold.imgView.getHeight()).into(hold.imgView);
            hold.nameField.setText(itemModel.getName());
            hold.describeView.setText(itemModel.getDescribe());

            String priceStr;
            // A positive seckill price takes precedence over the sale price.
            if (itemModel.getSeckillPrice() > 0) {
                priceStr = "¥" + MallUtil.doubleToString(itemModel.getSeckillPrice());
            } else {
                priceStr = "¥" + MallUtil.doubleToString(itemModel.getSalePrice());
            }
            hold.priceField.setText(priceStr);

            //判断是否商家
            if (UserInfo.instance().getShopId() > 0 && itemModel.getGIFT_RULE() != null) {
                hold.proBouns.setVisibility(View.VISIBLE);
                int rebateRate = itemModel.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
                // Negative margins count as zero. For example, sale 120, minimum 100 and rate 15
                // give 20 * 15 / 100 = 3.
                double income = itemModel.getSalePrice() - itemModel.getMiniPrice();
                if (income < 0) income = 0;
                // income is a double, so the percent step does not truncate like integer math would.
                income = income * rebateRate / 100;
                String shopProBouns = "预估收益" + MallUtil.doubleToString(income);
                hold.proBouns.setText(shopProBouns);
            } else {
                hold.proBouns.setVisibility(View.GONE);
            }

            //MARK: load product tag info
            if (itemModel.getTagArr().size() > 0) {
                loadTagView(hold.tagWrap, itemModel);
            } else {
                // a recycled cell may still hold the tags of an earlier item
                hold.tagWrap.removeAllViews();
            }

            return view;
        }


        /**
         * Rebuilds the tag row from scratch, so a recycled cell never keeps old tags.
         */
        private void loadTagView(LinearLayout parentView, ShopItemInfo itemModel) {
            parentView.removeAllViews();
            // 10 dp sets both the 5 dp side padding of each tag and the 10 dp gap after it.
            int padding = MallUtil.dp2px(SearchActivity.this, 10);

            for (int i = 0; i < itemModel.getTagArr().size(); ++i) {
                TextView lableView = new TextView(SearchActivity.this);
                lableView.setTextColor(getResources().getColor(R.color.banner_red));
                lableView.setTextSize(12);
                lableView.setGravity(Gravity.CENTER);
                lableView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_2));
                lableView.setPadding(padding / 2, 0, padding / 2, 0);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginEnd(padding);
                parentView.addView(lableView, layoutParams);

                TFTagInfo tagInfo = itemModel.getTagArr().get(i);
                lableView.setText(tagInfo.getName());
                // The tag info is stored on its view; the click listener takes the click but does
                // nothing with it.
                lableView.setTag(tagInfo);
                lableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }

        /**
         * Holds one grid cell's child views so getView avoids repeated lookups.
         */
        class SearchItemHold {
            ImageView imgView;
            TextView nameField;
            TextView priceField;
            TextView describeView;
            TextView proBouns;
            LinearLayout tagWrap;

            public SearchItemHold(View view) {
                imgView = (ImageView) view.findViewById(R.id.classify_list_item_img);
                ViewGroup.LayoutParams params = imgView.getLayoutParams();
                // Each image is made square to half the screen width minus 5 px; a 1080 px wide
                // screen gives 537 px.
                params.height = (getResources().getDisplayMetrics().widthPixels - 5) / 2;
                imgView.setLayoutParams(params);

                nameField = (TextView) view.findViewById(R.id.classify_list_item_name);
                priceField = (TextView) view.findViewById(R.id.classify_list_item_price);
                describeView = (TextView) view.findViewById(R.id.classify_list_item_describe);
                tagWrap = (LinearLayout) view.findViewById(R.id.classify_item_tag_wrap);
                proBouns = (TextView) view.findViewById(R.id.tv_pro_bouns);
            }
        }
    }
}
