/*
 * Shows the signed-in user's cart as one flat list. Each row is a map holding a "type" code and a
 * "data" object: a ShopInfo header followed by that group's ProductInfo rows. featchShopbag posts
 * CartFilter, and shopbagResponse rebuilds the list, marks every row chosen and thereby calls
 * discountRequest. discountRequest posts the chosen products to PlatformBySkuFilter, and
 * discountResponse fills the totals, attaches promotion text and may split delivery-free products
 * under a header of their own. The inner adapter renders rows by type and routes checkbox,
 * quantity and delete taps back into the shared shopbagArray and isAllChoose state; each change
 * ends in a discount request or a full reload. settleProduct walks the same list to build the list
 * handed to the order confirmation screen.
 */
package com.priretec.goods.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.event.RefreshShopBagEvent;
import com.priretec.goods.main.tf.PromotionInfo;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.views.SlideLayout;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * A header row must come before the product rows it owns, because settleProduct, checkProductState
 * and splitDeliveryFreeProduct all scan forward from headers. Headers and products of one cart
 * group are tied together by STORE_ID plus a section number.
 */
public class ShopbagFragment extends Fragment {

    /**
     * These codes are stored under "type" in each row map and returned directly as the adapter
     * view type, so they must stay within 0..2 to fit getViewTypeCount.
     */
    private static final int SHOPBAG_ITEM_TYPE_PRODUCT = 1;

    /**
     * Promotion rows carry a PromotionInfo. discountResponse checks for them so that a class which
     * already has one gets no second promotion.
     */
    private static final int SHOPBAG_ITEM_TYPE_PROMOTION = 2;

    private static final int SHOPBAG_ITEM_TYPE_SHOP = 0;

    /**
     * Mirrors the select-all icon. clickAllChooseBtn toggles it, each successful load sets it to
     * true, and a pull refresh, a delete or an empty selection sets it to false.
     */
    private boolean isAllChoose = false;

    /**
     * Backing list read directly by the adapter. featchShopbag creates it on the first fetch and
     * clears it on every later fetch. Each entry maps "type" to a code and "data" to a ShopInfo,
     * ProductInfo or PromotionInfo.
     */
    private ArrayList<Map<String, Object>> shopbagArray;

    private ListView listView;
    private ShopbagAdapter adapter;
    private PullToRefreshLayout refreshLayout;

    private ImageView allChooseImg;
    private TextView payTextView;
    private TextView totalTextView;

    private RelativeLayout holdView;
    private RelativeLayout bottomView;
    private TextView tvGO;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shopbag_fragment, container, false);

        Topbar topBar = rootView.findViewById(R.id.shop_bag_top_bar);
        topBar.setLeftIsvisabel(false);
        topBar.setTitle(getResources().getString(R.string.shop_bag_title));

        // Registered here and unregistered in onDestroyView, so a RefreshShopBagEvent reloads the
        // list only while this view exists.
        EventBus.getDefault().register(this);

        listView = rootView.findViewById(R.id.shopbag_list);
        // Row taps go through jumpDetail, which acts only on product rows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jumpDetail(position);
            }
        });

        refreshLayout = rootView.findViewById(R.id.shopbag_refresh);
        refreshLayout.setCanLoadMore(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                featchShopbag(true); // 请求购物车数据
                // Selection is cleared right after the request is sent. featchShopbag has already
                // emptied the list, so the deselect finds nothing; the response later re-selects
                // every row.
                isAllChoose = false;
                unchooseAllShopbag();
            }

            @Override
            public void loadMore() {

            }
        });

        LinearLayout allChooseView = rootView.findViewById(R.id.shopbag_all_view);
        allChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAllChooseBtn();
            }
        });

        allChooseImg = rootView.findViewById(R.id.shopbag_all_img);
        payTextView = rootView.findViewById(R.id.shopbag_pay_price);
        totalTextView = rootView.findViewById(R.id.shopbag_total_price);
        tvGO = rootView.findViewById(R.id.tv_go);
        // Switches the host to its first tab. The cast assumes this fragment is hosted by
        // MainActivity.
        tvGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity.getTabBar() != null) {
                    mainActivity.getTabBar().setCurrentTab(0);
                }
            }
        });
        holdView = rootView.findViewById(R.id.shop_bag_holder_view);
        bottomView = rootView.findViewById(R.id.shopbag_bottom_view);

        // The pay label starts at zero until a discount response fills it.
        payTextView.setText(String.format("总计：¥%s", MallUtil.doubleToString(0)));

        final Button settleBtn = rootView.findViewById(R.id.shopbag_settle_btn);
        settleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settleProduct();
            }
        });

        // Loads at once when logged in; otherwise only the placeholder view is shown.
        refreshBagData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reloads the cart every time the fragment is shown again through show/hide, for example when
     * its tab is selected.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            refreshBagData();
    }

    /**
     * Empties the visible rows first so stale data disappears before the reload. A non-null
     * adapter implies shopbagArray already exists. When logged out, the list stays empty and the
     * placeholder is made visible.
     */
    private void refreshBagData() {
        if (adapter != null) {
            shopbagArray.clear();
            adapter.notifyDataSetChanged();
        }
        if (UserInfo.instance().isLogin()) {
            featchShopbag(true);
        } else {
            if (holdView.getVisibility() == View.GONE) {
                holdView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the product screen for product rows, passing LM_PROD_CLS_ID as the string extra "id".
     * Header and promotion rows are ignored.
     */
    private void jumpDetail(int position) {
        HashMap<String, Object> dic = (HashMap<String, Object>) shopbagArray.get(position);
        int type = (int) dic.get("type");
        if (type == SHOPBAG_ITEM_TYPE_PRODUCT) {
            ProductInfo productInfo = (ProductInfo) dic.get("data");
            Intent intent = new Intent(getContext(), TFProductActivity.class);
            intent.putExtra("id", String.valueOf(productInfo.getLM_PROD_CLS_ID()));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Sums quantity, and price times quantity, over the ProductInfo entries of one store in datas.
     * Only products after the last shop header count; summary maps are skipped by the instanceof
     * check. Example: price "12.5" qty 2
     * plus price "3" qty 1 give count 3 and total 28.0. PRICE is parsed with Double.valueOf, so
     * non-numeric text throws NumberFormatException.
     */
    private HashMap saveShopTotalInfo(int shopId, ArrayList datas) {
        double total = 0;
        int count = 0;
        for (int i = 0; i < datas.size(); i++) {
            Object data = datas.get(i);
            // The sums restart at each header. When settleProduct calls this, the block being
            // summed is always the one after the most recently added header.
            if (data instanceof ShopInfo) {
                total = 0;
                count = 0;
            }
            if (data instanceof ProductInfo) {
                ProductInfo productInfo = (ProductInfo) data;
                if (productInfo.getSTORE_ID() != shopId) continue;
                count += productInfo.getQTY();
                total += Double.valueOf(productInfo.getPRICE()) * (double) productInfo.getQTY();
            }
        }

        HashMap saveInfo = new HashMap();
        saveInfo.put("id", shopId);
        saveInfo.put("count", count);
        // The summary map holds id and count as Integer and price as text formatted by
        // MallUtil.doubleToString.
        saveInfo.put("price", MallUtil.doubleToString(total));
        return saveInfo;
    }

    /**
     * Builds the settle list. For each group with at least one chosen product it emits the
     * ShopInfo, the chosen ProductInfo objects, then a summary map. Example: group A with chosen
     * p1 and p2, group B with chosen p3, and group C with nothing chosen gives [A, p1, p2, sumA,
     * B, p3, sumB].
     */
    private void settleProduct() {
        ArrayList array = new ArrayList();
        // pendingShop holds the latest header until a chosen product shows the group is needed, so
        // groups with nothing chosen never reach the list.
        ShopInfo pendingShop = null;
        int shopId = 0;
        for (int i = 0; i < shopbagArray.size(); i++) {
            Map<String, Object> dic = shopbagArray.get(i);

            int type = (int) dic.get("type");
            if (type == SHOPBAG_ITEM_TYPE_SHOP) {
                pendingShop = (ShopInfo) dic.get("data");
            } else if (type == SHOPBAG_ITEM_TYPE_PRODUCT) {
                ProductInfo productInfo = (ProductInfo) dic.get("data");
                if (productInfo.isChoose()) {
                    if (pendingShop != null) { // 需要添加店铺信息
                        // Before the next group's header is added, the previous group's summary is
                        // appended. array is empty only before the first group, so no summary is
                        // written ahead of it.
                        if (array.size() > 0) { // 添加之前的店铺统计数据
                            HashMap saveInfo = saveShopTotalInfo(shopId, array);
                            array.add(saveInfo);
                        }
                        array.add(pendingShop);
                        shopId = pendingShop.getSTORE_ID();
                        pendingShop = null;
                    }
                    array.add(productInfo);
                }
            }
        }

        // 保存最后的店铺信息
        if (shopId > 0) {
            // Closes the last group. shopId stays 0 when no product was chosen, which also leaves
            // array empty for the check below.
            HashMap saveInfo = saveShopTotalInfo(shopId, array);
            array.add(saveInfo);
        }

        if (array.size() == 0) {
            Toast.makeText(getContext(), "请选择要购买的商品", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getContext(), OrderConfirmActivity.class);
        // One mixed list of headers, products and summary maps goes under key "settle", in the
        // order built above.
        intent.putParcelableArrayListExtra("settle", array);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Checks login, clears the list so nothing stale shows while loading, opens the loading dialog
     * and posts CartFilter with no body. Both callbacks funnel into shopbagResponse, passing an
     * empty error text on success and an empty result on failure.
     */
    private void featchShopbag(final boolean isRefresh) {
        if (!UserInfo.instance().isLogin()) {
            // Logged-out callers still get the pull-to-refresh spinner stopped.
            refreshLayout.finishRefresh();
            return;
        }
        if (shopbagArray == null) {
            shopbagArray = new ArrayList();
        } else {
            shopbagArray.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        LoadingDialog.make(getContext()).setMessage("加载中...").show();
        HttpClient.getInstance(getContext()).requestAsyn("CartFilter", HttpClient.TYPE_POST_JOSN,  null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                shopbagResponse(result, "", isRefresh);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                shopbagResponse("", errorMsg, isRefresh);
            }
        });
    }

    private void shopbagResponse(String result, String errorMsg, boolean isRefresh) {
        // Both indicators are closed first, so every return path below leaves them closed.
        refreshLayout.finishRefresh();
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A non-success CODE, a missing DATA object or an empty CART_GROUPS array all end the
            // same way: placeholder shown and bottom bar hidden.
            if (json.optInt("CODE", 0) != ResponseCodeUtils.CODE_SUCCESS) {
                holdView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                return;
            }
            JSONObject responseData = json.optJSONObject("DATA");
            if (responseData == null) {
                holdView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                return;
            }
            JSONArray array = responseData.optJSONArray("CART_GROUPS");
            if (array == null || array.length() == 0) {
                holdView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                return;
            }
            // Switches from the placeholder to the list only when the placeholder is visible, so
            // repeated loads do not toggle the views.
            if (holdView.getVisibility() == View.VISIBLE) {
                holdView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);
            }
            // Clearing again here keeps a refresh from appending to rows that may already be
            // present.
            if (isRefresh) {
                shopbagArray.clear();
            }
            // Each cart group becomes one header followed by its products. sectionIndex, the
            // group's position, is stored on both, so a product can be matched to its own header
            // even when one STORE_ID appears in two groups.
            for (int sectionIndex = 0; sectionIndex < array.length(); sectionIndex++) {
                JSONObject object = array.getJSONObject(sectionIndex);
                int shopId = object.optInt("STORE_ID");
                HashMap<String, Object> dic = new HashMap<>();
                dic.put("type", SHOPBAG_ITEM_TYPE_SHOP);

                ShopInfo shopInfo = new ShopInfo(object.optString("STORE_NAME", ""), object.optString("COVER", ""), shopId);
                shopInfo.setDeliveryId(object.optInt("FREIGHT_TEMPLATE_ID"));
                shopInfo.setSection(sectionIndex);
                dic.put("data", shopInfo);
                shopbagArray.add(dic);

                JSONArray products = object.getJSONArray("PRODUCTS");
                // The header's count is the number of products in the group.
                // splitDeliveryFreeProduct checks it to skip groups that hold a single product.
                shopInfo.setCount(products.length());
                for (int i =  0; i < products.length(); i++) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("type", SHOPBAG_ITEM_TYPE_PRODUCT);

                    JSONObject productObject = products.getJSONObject(i);
                    // ProductInfo is built from the product JSON and tagged with the group's
                    // STORE_ID, which the header and product lookups compare.
                    ProductInfo productInfo = new ProductInfo(productObject, shopId);
                    productInfo.setSection(sectionIndex);
                    item.put("data", productInfo);
                    shopbagArray.add(item);
                }
            }
            // The adapter is created on the first successful load and reused afterwards.
            if (adapter == null) {
                adapter = new ShopbagAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Every successful load ends with all rows chosen. changeShopbagItemState(true) then
            // starts the discount request that fills the price labels.
            isAllChoose = true;
            allChooseImg.setImageResource(R.drawable.select);
            changeShopbagItemState(true);
        } catch (Exception exception) {

        }
    }

    /**
     * Asks for confirmation first; only the positive button calls requestRemove with the row's
     * CART_ID, and cancel closes without a request.
     */
    private void removeShopbag(final int cardId) {
        AlertDialog.Builder builer = new AlertDialog.Builder(getContext());
        builer.setMessage("确定删除？");
        builer.setTitle("提示");

        builer.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestRemove(cardId);
            }
        });

        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog mAlertDialog = builer.create();
        mAlertDialog.show();
    }

    /**
     * Posts CartRemove with ID_LIST holding the single cart id. A network failure closes the
     * dialog and shows a toast, and a reply goes to removeResponse.
     */
    private void requestRemove(int cartId) {
        try {
            LoadingDialog.make(getContext()).show();

            ArrayList array = new ArrayList();
            array.add(cartId);
            JSONObject data = new JSONObject();
            data.put("ID_LIST", new JSONArray(array));
            HttpClient.getInstance(getContext()).requestAsyn("CartRemove", HttpClient.TYPE_POST_JOSN, data, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    removeResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    Toast.makeText(getContext(), "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception exception) {

        }
    }

    /**
     * On a success CODE the whole cart is reloaded and the selection cleared. Any other CODE, or a
     * reply that fails to parse, closes the dialog and shows the same failure toast.
     */
    private void removeResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS) {
                LoadingDialog.cancel();
                // The reload starts before unchooseAllShopbag, so the deselect runs on the already
                // cleared list and resets only the labels. The later response re-selects every
                // row.
                featchShopbag(true);
                isAllChoose = false;
                unchooseAllShopbag();
            } else {
                LoadingDialog.cancel();
                Toast.makeText(getContext(), "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            LoadingDialog.cancel();
            Toast.makeText(getContext(), "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips isAllChoose. Choosing all starts a discount request that fills the labels; clearing
     * resets the labels to zero with no request.
     */
    private void clickAllChooseBtn() {
        isAllChoose = !isAllChoose;
        if (isAllChoose) {
            allChooseImg.setImageResource(R.drawable.select);
            changeShopbagItemState(true);
        } else {
            allChooseImg.setImageResource(R.drawable.unselect);
            payTextView.setText(String.format("总计：¥%s", MallUtil.doubleToString(0)));
            totalTextView.setText("");
            changeShopbagItemState(false);
        }
    }

    /**
     * Moves the delivery-free product at position under a new copy of its group's header, placed
     * where the original header was. Both the moved product and the new header get section equal
     * to the list size, which is larger than any group index from shopbagResponse. Example:
     * [S0(count 2), pA, pB] with pB at position 2 becomes [S0', pB, S0, pA], and S0' and pB get
     * section 4.
     */
    private void splitDeliveryFreeProduct(int topProductId, int position) {
        HashMap<String, Object> cacheProduct = (HashMap<String, Object>) shopbagArray.get(position);
        int type = (int) cacheProduct.get("type");
        // Only product rows can be split.
        if (type != SHOPBAG_ITEM_TYPE_PRODUCT)
            return;
        ProductInfo product = (ProductInfo) cacheProduct.get("data");
        int section;
        // Only a row whose class id equals topProductId is flagged delivery-free. synShopbagCount
        // later reads that flag to reload the whole cart instead of only repricing.
        if (product.getLM_PROD_CLS_ID() == topProductId) {
            product.setDeliveryFree(true);
            section = product.getSection();
        } else {
            cacheProduct = null;
            section = -1;
        }

        // 在该商品之前查找同一section的第一个shop
        ShopInfo shopInfo = null;
        int shopIndex = -1;
        // Looks above position for the first header of the same section and stops there. A header
        // counting one product is left alone, since that product already forms its own group.
        for (int i = 0; i < position; i++) {
            HashMap<String, Object> obj = (HashMap<String, Object>) shopbagArray.get(i);
            if ((int)obj.get("type") != SHOPBAG_ITEM_TYPE_SHOP)
                continue;
            ShopInfo info = (ShopInfo) obj.get("data");
            if (info.getSection() != section)
                continue;
            if (info.getCount() > 1) {
                shopInfo = info;
                shopIndex = i;
            }
            break;
        }

        // No matching header, or a single-product group: nothing moves.
        if (shopIndex < 0) return;

        // 将指定商品移至该section店铺所在位置
        shopbagArray.remove(cacheProduct);
        shopbagArray.add(shopIndex, cacheProduct);

        // 将商品之上区域切分,添加区域新的shop
        HashMap<String, Object> shopData = new HashMap<>();
        shopData.put("type", SHOPBAG_ITEM_TYPE_SHOP);
        // The new header copies name, cover, store id, delivery template and choose state from the
        // original, but not its count.
        ShopInfo newShop = new ShopInfo(shopInfo.getSTORE_NAME(), shopInfo.getCover(), shopInfo.getSTORE_ID());
        newShop.setDeliveryId(shopInfo.getDeliveryId());
        newShop.setChoose(shopInfo.isChoose());
        shopData.put("data", newShop);

        // Inserted at the same index, so the new header sits directly above the moved product.
        shopbagArray.add(shopIndex, shopData);
        ((ProductInfo) cacheProduct.get("data")).setSection(shopbagArray.size());
        newShop.setSection(shopbagArray.size());
    }

    /**
     * Resets the icon and labels and deselects every row. It leaves isAllChoose alone, so each
     * caller sets that first.
     */
    private void unchooseAllShopbag() {
        allChooseImg.setImageResource(R.drawable.unselect);
        payTextView.setText(String.format("总计：¥%s", MallUtil.doubleToString(0)));
        totalTextView.setText("");
        changeShopbagItemState(false);
    }

    /**
     * Sets choose on every header and product row; promotion rows are untouched. Only selecting
     * triggers discountRequest, so after deselecting the caller must reset the labels.
     */
    private void changeShopbagItemState(boolean isChoose) {
        // Returns before notifying or requesting when the list is null or empty, for example just
        // after featchShopbag cleared it.
        if (shopbagArray == null || shopbagArray.size() ==0)
            return;
        for (Map<String, Object> item : shopbagArray) {
            int type = (int) item.get("type");
            if (type == SHOPBAG_ITEM_TYPE_SHOP) {
                ShopInfo shopInfo = (ShopInfo) item.get("data");
                shopInfo.setChoose(isChoose);
            } else if (type == SHOPBAG_ITEM_TYPE_PRODUCT) {
                ProductInfo productInfo = (ProductInfo) item.get("data");
                productInfo.setChoose(isChoose);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (isChoose) {
            discountRequest();
        }
    }

    /**
     * Collects each chosen product into two arrays: param_array with class id, price and quantity,
     * and SKU_DATA, which also carries the product ID. With nothing chosen it falls back to the
     * all-unchosen state without a request. Otherwise it posts PlatformBySkuFilter and hands the
     * reply to discountResponse.
     */
    private void discountRequest() {
        try {
            JSONObject data = new JSONObject();

            JSONObject paramData = new JSONObject();
            JSONArray array = new JSONArray();
            JSONArray skuArray = new JSONArray();
            for (Map<String, Object> item : shopbagArray) {
                int type = (int) item.get("type");
                if (type == SHOPBAG_ITEM_TYPE_PRODUCT) {
                    ProductInfo productInfo = (ProductInfo) item.get("data");
                    if (productInfo.isChoose()) {
                        Log.e("info==",productInfo.toString());
                        JSONObject productObject = new JSONObject();
                        productObject.put("PROD_CLS_ID", productInfo.getLM_PROD_CLS_ID());
                        productObject.put("Sale_Price", productInfo.getPRICE());
                        productObject.put("Qty", productInfo.getQTY());
                        array.put(productObject);

                        JSONObject skuObject = new JSONObject();
                        skuObject.put("PROD_CLS_ID", productInfo.getLM_PROD_CLS_ID());
                        skuObject.put("Sale_Price", productInfo.getPRICE());
                        skuObject.put("Qty", productInfo.getQTY());
                        skuObject.put("PROD_ID", productInfo.getID());
                        skuArray.put(skuObject);
                    }
                }
            }
            // Reached, for example, when the user unticks the last chosen product. The labels
            // return to zero and every row and icon is cleared.
            if (array.length() == 0) {
                isAllChoose = false;
                unchooseAllShopbag();
                return;
            }
            LoadingDialog.make(getContext())
                    .setMessage("加载中...")
                    .show();
            new JSONObject();
            data.put("param_array", array);

            paramData.put("SKU_DATA", skuArray);

            // data and paramData go to requestAsynExtra as two separate payloads. A failed request
            // only closes the dialog and leaves the previous labels in place.
            HttpClient.getInstance(getActivity()).requestAsynExtra("PlatformBySkuFilter", data, paramData, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.cancel();
                    discountResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows TOTAL_AMOUNT on the pay label and ORIGIN_AMOUNT with DIS_AMOUNT on the second label,
     * then walks ProdClsList. getDouble and getJSONArray throw when a key is absent, so a partial
     * reply ends in the catch, which replaces the labels with the failure text.
     */
    private void discountResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                JSONObject data = json.getJSONObject("DATA");
                double amount  = data.getDouble("TOTAL_AMOUNT");
                payTextView.setText(String.format("合计：¥%s", MallUtil.doubleToString(amount)));
                double original = data.getDouble("ORIGIN_AMOUNT");
                double discount = data.getDouble("DIS_AMOUNT");
                String totalPrice = String.format("总额：¥%s 折扣：¥%s", MallUtil.doubleToString(original), MallUtil.doubleToString(discount));
                totalTextView.setText(totalPrice);

                JSONArray prodClsList = data.getJSONArray("ProdClsList");
                int productPosition = -1;
                for (int i = 0; i < prodClsList.length(); i++) {
                    JSONObject prodClsItem = prodClsList.getJSONObject(i);
                    // Classes without promotions are skipped entirely. The continue also passes
                    // over their IS_DELIVERY_FREE check at the bottom.
                    JSONArray promPlatComList = prodClsItem.getJSONArray("PromPlatComList");
                    if (promPlatComList == null || promPlatComList.length() == 0)
                        continue;
                    int prodClsId = prodClsItem.getInt("ProdClsId");

                    for (int j = 0; j < promPlatComList.length(); j++) {
                        JSONObject promPlatComItem = promPlatComList.getJSONObject(j);
                        boolean isUse = promPlatComItem.getBoolean("IsUse");
                        ProductInfo productInfo = null;

                        // 查找对应商品
                        for (int k = 0; k < shopbagArray.size(); k++) {
                            HashMap<String, Object> cacheItem = (HashMap<String, Object>) shopbagArray.get(k);
                            int type = (int) cacheItem.get("type");
                            // A promotion row for this class ends the search with no product, so
                            // no promotion is attached to the product again.
                            if (type == SHOPBAG_ITEM_TYPE_PROMOTION) {
                                PromotionInfo tmp = (PromotionInfo) cacheItem.get("data");
                                if (tmp.getProdClsId() == prodClsId) {
                                    productInfo = null;
                                    break;
                                }
                            }
                            if (type ==  SHOPBAG_ITEM_TYPE_PRODUCT) {
                                ProductInfo tmp = (ProductInfo) cacheItem.get("data");
                                // The first product row with this class id wins, and later rows of
                                // the same class get no promotion.
                                if (tmp.getLM_PROD_CLS_ID() == prodClsId) {
                                    productInfo = tmp;
                                    // productPosition keeps its value across classes.
                                    productPosition = k;
                                    break;
                                }
                            }
                        }
                        if (productInfo == null)
                            continue;

                        // Each matching entry replaces the product's previous PromotionInfo, so
                        // with several entries the last one is kept.
                        PromotionInfo promotionInfo = new PromotionInfo();
                        promotionInfo.setPromotionStr(promPlatComItem.optString("REMARK"));
                        promotionInfo.setProdClsId(prodClsId);
                        promotionInfo.setPromotionFlagId(promPlatComItem.optInt("PROMOTION_FLAT_ID"));

                        productInfo.setPromotionInfo(promotionInfo);
                    }
                    // An IS_DELIVERY_FREE of 1 splits the matched row out under its own header.
                    // The split reorders shopbagArray, and later classes search the reordered list
                    // afresh.
                    if (prodClsItem.optInt("IS_DELIVERY_FREE") == 1) {
                        splitDeliveryFreeProduct(prodClsId, productPosition);
                    }
                }
                // One refresh covers both the promotion text and any reordering done by splits.
                adapter.notifyDataSetChanged();
            } else {
                payTextView.setText("价格获取失败");
                totalTextView.setText("");
            }
        } catch (Exception exception) {
            payTextView.setText("价格获取失败");
            totalTextView.setText("");
        }
    }

    /**
     * Opens the store page with the store id as the string extra "id".
     */
    private void showStore(String companyId) {
        Intent intent;
        intent = new Intent(getActivity(), ShopActivity.class);
        intent.putExtra("id", companyId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, which runs again whenever the view is
        // rebuilt.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A RefreshShopBagEvent posted from elsewhere reloads the cart the same way as showing the tab
     * does.
     */
    @Subscriber
    public void onRefreshShopBagEvent(RefreshShopBagEvent event) {
        refreshBagData();
    }

    /**
     * Reads shopbagArray directly, so every change to the list must be followed by
     * notifyDataSetChanged. Each row's view type is its "type" code.
     */
    class ShopbagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shopbagArray.size();
        }

        @Override
        public Object getItem(int i) {
            return shopbagArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Three types, for codes 0, 1 and 2. getItemViewType must stay below this count for
            // view recycling.
            return 3;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            if (type == SHOPBAG_ITEM_TYPE_SHOP) {
                ImageButton shopBtn;
                // Shop rows look the button up on each bind; only product rows keep a holder.
                if (contentView == null) {
                    contentView = LayoutInflater.from(getContext()).inflate(R.layout.shopbag_item_shop, viewGroup, false);
                    shopBtn = contentView.findViewById(R.id.shopbag_shop_btn);
                } else {
                    shopBtn = contentView.findViewById(R.id.shopbag_shop_btn);
                }
                // The click reads the row at position at tap time and opens the store of whatever
                // header sits there.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopInfo shopInfo = (ShopInfo) shopbagArray.get(position).get("data");
                        showStore(String.valueOf(shopInfo.getSTORE_ID()));
                    }
                });
                ShopInfo shopInfo = (ShopInfo) shopbagArray.get(position).get("data");
                // The header object rides on the button tag, so the shared listener knows which
                // group to toggle.
                shopBtn.setTag(shopInfo);
                shopBtn.setOnClickListener(listener);
                if (shopInfo.isChoose()) {
                    shopBtn.setImageResource(R.drawable.select);
                } else {
                    shopBtn.setImageResource(R.drawable.unselect);
                }
                TextView shopName = contentView.findViewById(R.id.shopbag_shop_name);
                shopName.setText(shopInfo.getSTORE_NAME());
            } else if (type == SHOPBAG_ITEM_TYPE_PRODUCT) {
                CartProductHold hold;
                Button minusBtn;
                Button addBtn;
                // A holder is created once per inflated product view and stored in its tag for
                // recycling.
                if (contentView == null) {
                    contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_root, viewGroup, false);
                    hold = new CartProductHold(contentView);
                    contentView.setTag(hold);
                } else {
                    hold = (CartProductHold) contentView.getTag();
                }
                // At tap time the row type is checked again, and only a product row asks to remove
                // its CART_ID.
                hold.tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> dic = (HashMap<String, Object>) shopbagArray.get(position);
                        int type = (int) dic.get("type");
                        if (type == SHOPBAG_ITEM_TYPE_PRODUCT) {
                            ProductInfo productInfo = (ProductInfo) dic.get("data");
                            removeShopbag(productInfo.getCART_ID());
                        }
                    }
                });
                final ProductInfo productInfo = (ProductInfo) shopbagArray.get(position).get("data");
                hold.btn.setTag(productInfo);
                // The promotion badge is set or cleared on every bind, so a recycled view does not
                // keep another product's badge.
                if (productInfo.getPromotionInfo() != null) {
                    hold.showExtraView(productInfo.getPromotionInfo().getPromotionStr());
                } else {
                    hold.showExtraView(null);
                }
                if (productInfo.isChoose()) {
                    hold.btn.setImageResource(R.drawable.select);
                }else{
                    hold.btn.setImageResource(R.drawable.unselect);
                }
                minusBtn = contentView.findViewById(R.id.shopbag_product_minus);
                minusBtn.setTag(productInfo);
                minusBtn.setOnClickListener(listener);
                addBtn = contentView.findViewById(R.id.shopbag_product_add);
                addBtn.setTag(productInfo);
                addBtn.setOnClickListener(listener);
                RelativeLayout productLayout = contentView.findViewById(R.id.layout_product_item);
                productLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TFProductActivity.class);
                        intent.putExtra("id", String .valueOf(productInfo.getLM_PROD_CLS_ID()));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });

                ImageView productImg = contentView.findViewById(R.id.shopbag_product_img);
                GlideApp.with(getContext()).load(productInfo.getCOVER()).override(productImg.getWidth(), productImg.getHeight()).into(productImg);

                TextView titleText = contentView.findViewById(R.id.shopbag_product_title);
                titleText.setText(productInfo.getNAME());

                TextView infoText = contentView.findViewById(R.id.shopbag_product_value);
                // Color and spec names are joined with no separator.
                infoText.setText(productInfo.getCOLOR_NAME() + productInfo.getSPEC_NAME());

                TextView priceText = contentView.findViewById(R.id.shopbag_product_price);
                priceText.setText("¥" + productInfo.getPRICE());

                TextView countText = contentView.findViewById(R.id.shopbag_product_count);
                countText.setText(String.valueOf(productInfo.getQTY()));

            } else if (type == SHOPBAG_ITEM_TYPE_PROMOTION) {
                if (contentView == null) {
                    // Promotion rows are inflated without a parent and reused when recycled.
                    contentView = View.inflate(getContext(), R.layout.shopbag_item_promotion, null);
                }
                PromotionInfo promotionInfo = (PromotionInfo) shopbagArray.get(position).get("data");
                TextView titleText = contentView.findViewById(R.id.shopbag_item_promotion_title);
                titleText.setText(promotionInfo.getPromotionStr());
            }

            return contentView;
        }

        @Override
        public int getItemViewType(int position) {
            HashMap<String, Object> item = (HashMap<String, Object>) shopbagArray.get(position);
            return (int) item.get("type");
        }

        /**
         * Computes the new quantity and sends it. Minus stops at 1; plus stops at the gift rule's
         * LIMIT_QTY when that is non-zero. Example: LIMIT_QTY 3 and QTY 3 gives 4 > 3, so a toast
         * shows and nothing is sent. With LIMIT_QTY 0 there is no cap.
         */
        private void changeShopbagCount(ProductInfo product, boolean isMinus) {
            int count = product.getQTY();
            if (isMinus) {
                if (count <= 1) return;
                count --;
            } else {
                if (product.getGIFT_RULE() != null && product.getGIFT_RULE().getLIMIT_QTY() != 0 && (count + 1) > product.getGIFT_RULE().getLIMIT_QTY()) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.limit));
                    return;
                }
                count ++;
            }
            synShopbagCount(product, count);
        }

        /**
         * Posts CartModify with ID and QTY as strings and stores the QTY the server returns, not
         * the requested one. A delivery-free product triggers a full reload, which rebuilds the
         * rows and drops any split; other products only re-run the discount request.
         */
        private void synShopbagCount(final ProductInfo productInfo , int count) {
            try {
                LoadingDialog.make(getContext())
                        .setMessage("")
                        .show();
                JSONObject data = new JSONObject();
                data.put("ID", String.valueOf(productInfo.getCART_ID()));
                data.put("QTY", String.valueOf(count));
                HttpClient.getInstance(getContext()).requestAsyn("CartModify", HttpClient.TYPE_POST_JOSN, data, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                                JSONObject fullObject = json.getJSONObject("DATA");
                                int newNum = fullObject.getInt("QTY");
                                productInfo.setQTY(newNum);
                                if (productInfo.isDeliveryFree()) {
                                    featchShopbag(true);
                                } else {
                                    discountRequest();
                                }
                            } else {
                                Toast.makeText(getContext(), "数量更改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            Toast.makeText(getContext(), "数量更改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both a success CODE and a failure CODE, and after a parse
                        // error.
                        LoadingDialog.cancel();
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        LoadingDialog.cancel();
                        Toast.makeText(getContext(), "数量更改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
                LoadingDialog.cancel();
                Toast.makeText(getContext(), "数量更改失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Flips the header and copies its new state to products with the same STORE_ID and
         * section. A split header therefore affects only its own moved product.
         */
        private void changeShopState(ShopInfo shopInfo) {
            if (shopInfo == null)
                return;
            shopInfo.setChoose(!shopInfo.isChoose());

            boolean isChoose = shopInfo.isChoose();
            for (int i = 0; i < shopbagArray.size(); i++) {
                HashMap<String, Object> dic = (HashMap<String, Object>) shopbagArray.get(i);
                int type = (int) dic.get("type");
                if (type != SHOPBAG_ITEM_TYPE_PRODUCT) {
                    continue;
                }
                ProductInfo productInfo = (ProductInfo) dic.get("data");
                if (productInfo.getSTORE_ID() == shopInfo.getSTORE_ID() && productInfo.getSection() == shopInfo.getSection()) {
                    productInfo.setChoose(isChoose);
                }
            }
            notifyDataSetChanged();

            // Recomputes totals. If nothing remains chosen, discountRequest clears every row and
            // resets the labels.
            discountRequest();
        }

        /**
         * Flips one product, then recomputes its header: the header is chosen only when every
         * product of the same store and section is chosen. Example: header with p1 chosen and p2
         * just unticked; the scan reaches p2 unchosen and sets the header unchosen.
         */
        private void checkProductState(ProductInfo productInfo) {
            if (productInfo == null)
                return;
            boolean isChoose = productInfo.isChoose();
            productInfo.setChoose(!isChoose);
            ShopInfo shopInfo = null;
            // Products are checked only after the matching header has been seen, which relies on
            // each header coming before its products.
            boolean shopChoose = true;
            for (int i = 0; i < shopbagArray.size(); i++) {
                HashMap<String, Object> dic = (HashMap<String, Object>) shopbagArray.get(i);
                int type = (int) dic.get("type");
                if (type == SHOPBAG_ITEM_TYPE_SHOP) {
                    ShopInfo info = (ShopInfo) dic.get("data");
                    if (info.getSTORE_ID() == productInfo.getSTORE_ID() && info.getSection() == productInfo.getSection()) {
                        shopInfo = info;
                    }
                } else if (type == SHOPBAG_ITEM_TYPE_PRODUCT && shopInfo != null) {
                    ProductInfo p = (ProductInfo) dic.get("data");
                    if (p.getSTORE_ID() == shopInfo.getSTORE_ID() && p.getSection() == shopInfo.getSection() && !p.isChoose()) {
                        shopChoose = false;
                        break;
                    }
                }
            }

            shopInfo.setChoose(shopChoose);
            notifyDataSetChanged();

            discountRequest();
        }

        /**
         * One listener serves all row buttons. It dispatches on view id and reads the row's model
         * object from the view tag.
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.shopbag_shop_btn:
                        ShopInfo info = (ShopInfo) view.getTag();
                        changeShopState(info);
                        break;
                    case R.id.shopbag_product_btn:
                        ProductInfo productInfo = (ProductInfo) view.getTag();
                        checkProductState(productInfo);
                        break;
                    case R.id.shopbag_product_add:
                        ProductInfo addProduct = (ProductInfo) view.getTag();
                        changeShopbagCount(addProduct, false);
                        break;
                    case R.id.shopbag_product_minus:
                        ProductInfo minusProduct = (ProductInfo) view.getTag();
                        changeShopbagCount(minusProduct, true);
                        break;
                }
            }
        };

        /**
         * Caches the views of a product row. titleView is non-null only while a promotion badge is
         * present in wrapView.
         */
        class CartProductHold {

            LinearLayout wrapView;
            ImageButton btn;
            SlideLayout slideLayout;
            TextView tv;
            TextView titleView;

            public CartProductHold(View root) {
                slideLayout = (SlideLayout) root.findViewById(R.id.product_item_slide_view);
                btn = (ImageButton) root.findViewById(R.id.shopbag_product_btn);
                tv = (TextView) root.findViewById(R.id.tv_delete);
                // The select button gets the listener once here; its tag is updated on every bind.
                btn.setOnClickListener(listener);
                wrapView = root.findViewById(R.id.product_item_wrap);
            }

            /**
             * With text, it reuses the existing label or appends an icon and a label to wrapView.
             * With null or empty text, it removes every child of wrapView and forgets the label.
             */
            public void showExtraView (String title) {
                if (!TextUtils.isEmpty(title)) {
                    if (titleView != null) {
                        titleView.setText(title);
                        return;
                    }
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.promotion_icon));
                    int size = MallUtil.dp2px(getContext(), 20);
                    LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(size, size);
                    wrapView.addView(imageView, imageLp);

                    TextView tv = new TextView(getContext());
                    tv.setTextColor(getResources().getColor(R.color.colorLightGray));
                    tv.setTextSize(12);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setText(title);
                    LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
                    wrapView.addView(tv, textLp);
                    this.titleView = tv;
                } else {
                    wrapView.removeAllViews();
                    titleView = null;
                }
            }
        }
    }
}
