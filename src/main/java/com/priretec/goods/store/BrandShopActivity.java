/*
 * Shows a shop's products in a two-column grid filtered by the shop's categories. Each onResume
 * posts "ShopFilter" for the shop in the "id" extra. The first successful reply turns its
 * CATEGORIES into channel tabs, and every successful reply then posts "ProductFilter" for the
 * chosen category. Tapping a tab stores its index and fetches again. Product replies refill the
 * shared products list that the adapter reads, and tapping a cell opens the product detail screen.
 */
package com.priretec.goods.store;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.main.mainfragment.ChannelListView;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.product.TFProductActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  品牌/品类的商品列表页
 */

public class BrandShopActivity extends BaseActivity {
    /**
     * False until the first onResume; later resumes are returns from product detail and play the
     * slide-back animation.
     */
    private boolean isAnim;
    private String shopId;
    private LinearLayout wrapView;
    private ChannelListView channelView;
    private RecyclerView recyclerView;
    /**
     * Null until the first successful shop reply; after that it is kept, so later resumes reuse
     * the same tabs. Entry i is the id of channel tab i.
     */
    private ArrayList<String> categoryIds;
    /**
     * Index of the chosen tab into categoryIds; it starts at 0, the first category.
     */
    private int categoryIndex;
    /**
     * Shared between productResponse, which rebuilds it, and BrandProductAdapter, which reads it
     * by position.
     */
    private ArrayList<ShopItemInfo> products = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.activity_brand_shop;
    }

    @Override
    public void doBusiness(Context context) {
        wrapView = (LinearLayout) findViewById(R.id.brand_shop_wrap_layout);
        channelView = (ChannelListView) findViewById(R.id.brand_shop_channel);
        recyclerView = (RecyclerView) findViewById(R.id.brand_shop_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new BrandProductAdapter());
        channelView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
            @Override
            public void clickAllMenu(ArrayList<String> titleArr, int current) {
            }

            @Override
            public void clickIndexTab(int index) {
                categoryIndex = index;
                fetchProducts();
            }
        });

        shopId = getIntent().getStringExtra("id");
    }

    @Override
    protected void onResume() {
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        // Runs on every resume, including returns from product detail, so the product list is
        // reloaded each time the screen is shown.
        fetchShopInfo();

    }

    private void fetchShopInfo() {
        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("STORE_INFO_ONLY", 1);
            paramsObj.put("SHOP_ID",shopId);

            HttpClient.getInstance(this).requestAsynPost("ShopFilter", paramsObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failure passes "", which new JSONObject rejects, so shopResponse lands in
                    // its catch and shows the busy-service toast.
                    shopResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shopResponse(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.optInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                // The store's categories become the channels once; every reply reloads the products
                // of the chosen one.
                if (categoryIds == null) {
                    categoryIds = new ArrayList<>();
                    ArrayList<String> titles = new ArrayList<>();
                    // A reply without DATA throws into the catch; a missing CATEGORIES array gives
                    // no tabs and an empty categoryIds.
                    JSONArray categories = obj.getJSONObject("DATA").optJSONArray("CATEGORIES");
                    for (int i = 0; categories != null && i < categories.length(); i++) {
                        categoryIds.add(categories.getJSONObject(i).optString("ID"));
                        titles.add(categories.getJSONObject(i).optString("NAME"));
                    }
                    channelView.showChannel(titles, false);
                }
                fetchProducts();
            } else {
                String error = obj.optString("ERROR");
                Toast.makeText(BrandShopActivity.this,
                        TextUtils.isEmpty(error) ? "服务繁忙":error,
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(BrandShopActivity.this, "服务繁忙", Toast.LENGTH_SHORT).show();
        }

    }

    private void fetchProducts() {
        try {
            JSONObject params = new JSONObject();
            params.put("SHOP_ID", shopId);
            // With no categories the value is null, and JSONObject.put with null removes the key,
            // so the request carries no CATEGORY_ID. Example: categories [A, B] with tab 1 chosen
            // send B's id.
            params.put("CATEGORY_ID", categoryIds.isEmpty() ? null : categoryIds.get(categoryIndex));
            // Page index 0 means only the first page of products is requested.
            HttpClient.getInstance(this).requestAsynWithPageIndex("ProductFilter", 0, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    productResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    productResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void productResponse(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // On an error code the toast shows the server's ERROR text, or the busy-service text
            // when that is empty, and the grid keeps its old products.
            if (obj.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String error = obj.optString("ERROR");
                Toast.makeText(this, TextUtils.isEmpty(error) ? "服务繁忙" : error, Toast.LENGTH_SHORT).show();
                return;
            }
            products.clear();
            // Products of every topic are appended in order; two topics with 3 and 2 products give
            // 5 cells.
            JSONArray topics = obj.getJSONObject("DATA").optJSONArray("CATEGORY_TOPIC");
            for (int i = 0; topics != null && i < topics.length(); i++) {
                JSONArray list = topics.getJSONObject(i).optJSONArray("PRODUCTS");
                for (int j = 0; list != null && j < list.length(); j++) {
                    products.add(new ShopItemInfo(list.getJSONObject(j)));
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "服务繁忙", Toast.LENGTH_SHORT).show();
        }
    }

    class BrandProductHold extends RecyclerView.ViewHolder {
        ImageView imgView;
        TextView nameField, priceField;

        public BrandProductHold(View view) {
            super(view);
            imgView = view.findViewById(R.id.classify_list_item_img);
            nameField = view.findViewById(R.id.classify_list_item_name);
            priceField = view.findViewById(R.id.classify_list_item_price);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click can arrive while the holder is unbound, and NO_POSITION would be an
                    // invalid list index.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(BrandShopActivity.this, TFProductActivity.class);
                    // The product id is passed to the detail screen as a String in the "id" extra.
                    intent.putExtra("id", String.valueOf(products.get(getAdapterPosition()).getId()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
        }
    }

    class BrandProductAdapter extends RecyclerView.Adapter<BrandProductHold> {
        @Override
        public BrandProductHold onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrandProductHold(LayoutInflater.from(BrandShopActivity.this).inflate(R.layout.classify_list_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BrandProductHold hold, int position) {
            ShopItemInfo info = products.get(position);
            GlideApp.with(BrandShopActivity.this).load(info.getCover()).placeholder(R.drawable.placehold_main).into(hold.imgView);
            hold.nameField.setText(info.getName());
            // The price text is "¥" followed by MallUtil.doubleToString of the sale price.
            hold.priceField.setText(String.format("¥%s", MallUtil.doubleToString(info.getSalePrice())));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

}
