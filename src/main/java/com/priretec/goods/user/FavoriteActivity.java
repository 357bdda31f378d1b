/*
 * Shows two paged lists, favorite shops and favorite products, in one ListView, with a tab for
 * each. Each tab keeps its own item list and page counter, and the single adapter reads whichever
 * list the favoriteShop flag selects. Pull-down and load-more go through pullToRefresh into the
 * fetch methods, which reset or check the page and then call requestFavorite. The async reply is
 * parsed in favoriteResponse, which appends items, advances the page and creates or notifies the
 * adapter. Tapping a row opens the shop or product screen and finishes this activity.
 */
package com.priretec.goods.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.ShopItemInfo;
import com.priretec.goods.product.TFProductActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivity extends AppCompatActivity {
    /**
     * Shop rows, added page by page; the adapter and row clicks index into it by list position
     * while favoriteShop is true.
     */
    private ArrayList<ShopItemInfo> shopArray;
    private ArrayList<ShopItemInfo> productArray;
    /**
     * Active tab, read by the adapter, requestFavorite and favoriteResponse; the reply is stored
     * under whichever tab is active when it arrives.
     */
    private boolean favoriteShop;

    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private FavoriteListAdapter listAdapter;
    /**
     * Next page to request for shops: starts at 0, goes up by one per non-empty page, and becomes
     * -1 once an empty page arrives after items exist, which stops load-more.
     */
    private int shopPage;
    private int productPage;

    /**
     * False until the first onResume, so the slide-back transition plays only on later resumes.
     */
    private boolean isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity);

        // The shop tab starts active, which matches the first fetch at the end of onCreate.
        this.favoriteShop = true;
        this.shopArray = new ArrayList<>();
        this.productArray = new ArrayList<>();

        Topbar topbarView = findViewById(R.id.favorite_top_view);
        topbarView.setTitle("我的收藏");
        topbarView.setShowTopActivity(this);
        topbarView.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        TextView favShopView = findViewById(R.id.favorite_top_shop);
        favShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavorite(true);
            }
        });
        TextView favProductView = findViewById(R.id.favorite_top_product);
        favProductView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavorite(false);
            }
        });
        refreshLayout = findViewById(R.id.favorite_pull_refresh);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                pullToRefresh(true);
            }

            @Override
            public void loadMore() {
                pullToRefresh(false);
            }
        });

        listView = findViewById(R.id.favorite_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewItemClick(position);
            }
        });

        // With refresh true the shop list is cleared and page 0 is requested; the adapter does not
        // exist until the first non-empty reply.
        featchFavoriteShop(true);
    }

    @Override
    protected void onResume() {
        // The first resume after creation sets the flag and skips the animation; every later
        // resume plays the slide-back transition.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    /**
     * The position indexes the active tab's list, the same list the adapter counted, so the click
     * maps to the row shown.
     */
    private void gridViewItemClick(int position) {
        if (this.favoriteShop) {
            ShopItemInfo itemInfo = this.shopArray.get(position);
            Intent shopIntent = new Intent(this, ShopActivity.class);
            // The shop screen gets the store ID as a string, and the product screen gets the item
            // id.
            shopIntent.putExtra("id", String.valueOf(itemInfo.getStoreID()));
            startActivity(shopIntent);
        } else {
            ShopItemInfo itemInfo = this.productArray.get(position);
            Intent productIntent = new Intent(this, TFProductActivity.class);
            productIntent.putExtra("id", String.valueOf(itemInfo.getId()));
            startActivity(productIntent);
        }
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // The activity finishes after starting the target screen, so Back from there does not come
        // back to this list.
        finish();
    }

    private void showFavorite(boolean showShop) {
        // Tapping the tab that is already active does nothing, so it neither recolors nor reloads.
        if (this.favoriteShop == showShop) {
            return;
        }
        this.favoriteShop = showShop;
        TextView favShopView = findViewById(R.id.favorite_top_shop);
        TextView favProductView = findViewById(R.id.favorite_top_product);
        TextView favShopLine = findViewById(R.id.favorite_top_shop_line);
        TextView favProductLine = findViewById(R.id.favorite_top_product_line);

        if (showShop) {
            favProductView.setTextColor(Color.parseColor("#666666"));
            favProductLine.setBackgroundColor(Color.WHITE);

            favShopView.setTextColor(Color.parseColor("#ee4f39"));
            favShopLine.setBackgroundColor(Color.parseColor("#ee4f39"));

            // Notifying makes the adapter re-read the count from the list just selected.
            if (this.listAdapter != null) {
                this.listAdapter.notifyDataSetChanged();
            }
            // A tab is fetched only while its list is empty, so switching back keeps pages already
            // loaded. An empty list always has page 0, so this non-refresh fetch asks for the
            // first page.
            if (this.shopArray.size() == 0) {
                featchFavoriteShop(false);
            }
        } else {
            favShopView.setTextColor(Color.parseColor("#666666"));
            favShopLine.setBackgroundColor(Color.WHITE);

            favProductView.setTextColor(Color.parseColor("#ee4f39"));
            favProductLine.setBackgroundColor(Color.parseColor("#ee4f39"));

            if (this.listAdapter != null) {
                this.listAdapter.notifyDataSetChanged();
            }

            if (this.productArray.size() == 0) {
                featchFavoriteProduct(false);
            }
        }
    }

    /**
     * Pull-down passes true and load-more passes false, and the call goes to the active tab's
     * fetch method.
     */
    private void pullToRefresh(boolean refresh) {
        if (this.favoriteShop) {
            featchFavoriteShop(refresh);
        } else {
            featchFavoriteProduct(refresh);
        }
    }

    private void featchFavoriteShop(boolean refresh) {
        // Refresh empties the list, restarts at page 0 and notifies the adapter, so old rows
        // disappear before the reply arrives.
        if (refresh) {
            this.shopArray.clear();
            this.shopPage = 0;
            if (this.listAdapter != null) {
                this.listAdapter.notifyDataSetChanged();
            }
        } else if (this.shopPage < 0) {
            refreshLayout.finishLoadMore();
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            return;
        }
        requestFavorite();
    }

    private void featchFavoriteProduct(boolean refresh) {
        // Same reset and end-of-data rules as the shop fetch, applied to the product list and its
        // page counter.
        if (refresh) {
            this.productArray.clear();
            this.productPage = 0;
            if (this.listAdapter != null) {
                this.listAdapter.notifyDataSetChanged();
            }
        } else if (this.productPage < 0) {
            refreshLayout.finishLoadMore();
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            return;
        }
        requestFavorite();
    }

    private void requestFavorite() {
        // The dialog is dismissed in favoriteResponse, which both callbacks call.
        LoadingDialog.make(this).show();
        // The filter name and page index are both taken from favoriteShop when the request is
        // sent.
        String filterType = this.favoriteShop ? "FavoriteStoreFilter" : "FavoriteProductFilter";
        int pageIndex = this.favoriteShop ? this.shopPage : this.productPage;
        HttpClient.getInstance(this).requestAsynWithPageIndex(filterType, pageIndex, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                favoriteResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                favoriteResponse("", errorMsg);
            }
        });
    }

    private void favoriteResponse(String result, String errorMsg) {
        LoadingDialog.cancel();

        // Both spinners are finished because the request may have come from either the pull-down
        // or the load-more gesture.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        try {
            // A failed request has no body; treat it as a non-200 response
            JSONObject responseObj = result.length() == 0 ? null : new JSONObject(result);
            // A missing CODE key throws, and the catch below only logs it.
            int code = responseObj == null ? 0 : responseObj.getInt("CODE");

            // On failure the client's error text is shown if there is any, otherwise a generic
            // retry message; the lists and page counters stay unchanged.
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                if (errorMsg.length() == 0) {
                    Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            JSONObject dataObject = responseObj.getJSONObject("DATA");
            JSONArray dataArray = dataObject.getJSONArray("PRODUCT_CLS_LIST");
            // For example, if shop pages 0 and 1 held items and page 2 is empty, shopPage becomes
            // -1. If the list is still empty, the page stays 0 and the next load-more asks for
            // page 0 again.
            if (dataArray.length() == 0) {
                // A page index of -1 marks that no more pages are available
                if (this.favoriteShop) {
                    if (this.shopArray.size() > 0) {
                        this.shopPage = -1;
                    }
                } else {
                    if (this.productArray.size() > 0) {
                        this.productPage = -1;
                    }
                }
                return;
            }

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject itemObject = dataArray.getJSONObject(i);
                ShopItemInfo itemInfo = new ShopItemInfo(itemObject);

                if (this.favoriteShop) {
                    this.shopArray.add(itemInfo);
                } else {
                    this.productArray.add(itemInfo);
                }
            }

            // After the first page shopPage goes from 0 to 1, so the next load-more requests page
            // 1.
            if (this.favoriteShop) {
                this.shopPage ++;
            } else {
                this.productPage ++;
            }

            // The adapter is created lazily on the first non-empty page; before that, the null
            // checks elsewhere skip notifying it.
            if (this.listAdapter == null) {
                this.listAdapter = new FavoriteListAdapter();
                this.listView.setAdapter(listAdapter);
            } else {
                this.listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Parse errors are only logged; the dialog and spinners were already closed above.
            e.printStackTrace();
        }
    }

    /**
     * Reads the activity's lists directly with no copy, switching by favoriteShop, so every change
     * to them must be followed by a notify.
     */
    class FavoriteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (favoriteShop) {
                return shopArray.size();
            }
            return productArray.size();
        }

        @Override
        public Object getItem(int position) {
            if (favoriteShop) {
                return shopArray.get(position);
            }
            return productArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteHold holder = null;
            // A new row is inflated and caches its three child views in its tag; a recycled row
            // reuses them from the tag.
            if (convertView == null) {
                holder = new FavoriteHold();
                convertView = View.inflate(FavoriteActivity.this, R.layout.favorite_item_layout, null);
                holder.imageView = convertView.findViewById(R.id.favorite_item_image);
                holder.nameText = convertView.findViewById(R.id.favorite_item_name);
                holder.valueText = convertView.findViewById(R.id.favorite_item_value);

                convertView.setTag(holder);
            } else {
                holder = (FavoriteHold) convertView.getTag();
            }

            ShopItemInfo itemInfo;
            // Shop rows show the name again in a gray value line. Product rows show the sale
            // price, formatted by MallUtil with a yen sign in front, in the accent color.
            if (favoriteShop) {
                itemInfo = shopArray.get(position);
                holder.valueText.setTextColor(Color.parseColor("#999999"));
                holder.valueText.setText(itemInfo.getName());
            } else {
                itemInfo = productArray.get(position);
                holder.valueText.setTextColor(Color.parseColor("#ee4f39"));
                String salePrice = MallUtil.doubleToString(itemInfo.getSalePrice());
                holder.valueText.setText("\u00A5" + salePrice);
            }
            holder.nameText.setText(itemInfo.getName());

            // The cover image is loaded at the image view's current width and height.
            GlideApp.with(FavoriteActivity.this)
                    .load(itemInfo.getCover())
                    .override(holder.imageView.getWidth(), holder.imageView.getHeight())
                    .into(holder.imageView);
            return convertView;
        }

        class FavoriteHold {
            ImageView imageView;
            TextView nameText;
            TextView valueText;
        }
    }
}
