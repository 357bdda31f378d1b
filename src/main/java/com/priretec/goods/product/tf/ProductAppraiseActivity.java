/*
 * Screen listing the user reviews of one product, whose id arrives in the intent extra "id". It
 * pages through "ProductCommentFilter" requests keyed by PROD_ID, with page and appraiseArr shared
 * between the request and response steps. fetchAppraise handles both refresh, which resets to page
 * 0 and clears the list, and load-more, which is refused once page is -1. appraiseResponse appends
 * parsed ProductComment objects and advances the page. The inner adapter renders each comment with
 * a circular avatar, name, star count, text and time.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.StartCount;
import com.priretec.goods.Utils.Topbar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductAppraiseActivity extends AppCompatActivity {
    /**
     * Product id from the launching intent, sent as PROD_ID with every request.
     */
    private String clsId ;
    private PullToRefreshLayout refreshLayout;
    private ArrayList<ProductComment> appraiseArr;
    private ListView listView;
    private int page;
    private ProductAppraiseAdapter adapter;
    private int imgWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_appraise);
        clsId = getIntent().getStringExtra("id");
        // Without an id, setup stops after the layout is set: no top-bar handlers, no refresh
        // listener and no request.
        if (TextUtils.isEmpty(clsId)) {
            return;
        }
        Topbar topbar = (Topbar)findViewById(R.id.product_appraise_bar);
        topbar.setTitle(getResources().getString(R.string.user_appraise));
        // The left top-bar action closes the screen, and the right one does nothing.
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }
            @Override
            public void rightClick() {

            }
        });
        // The avatar size in pixels for 30dp on this device, passed to MallUtil.qnUrl for both
        // width and height.
        imgWidth = MallUtil.dp2px(this, 30);
        appraiseArr = new ArrayList<>();
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.product_appraise_pull_refresh);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchAppraise(true);
            }
            @Override
            public void loadMore() {
                fetchAppraise(false);
            }
        });

        listView = (ListView)findViewById(R.id.product_appraise_list_view);

        // The first load goes through the refresh path, so it starts from page 0 with an empty
        // list.
        fetchAppraise(true);
    }

    /**
     * Shared by the first load, pull-to-refresh and load-more. Refresh clears the list, notifies
     * any adapter and resets page to 0. Load-more after end-of-data shows a toast and returns
     * without a request.
     */
    public void fetchAppraise(boolean isRefresh) {

        if (isRefresh) {
            appraiseArr.clear();
            page = 0;
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        } else if (page < 0) {
            refreshLayout.finishLoadMore();
            Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            LoadingDialog.make(this).show();
            JSONObject param = new JSONObject();
            param.put("PROD_ID", clsId);
            Log.e("paramss", param.toString());
            HttpClient.getInstance(this).requestAsynWithPageIndex("ProductCommentFilter",
                    page, param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    appraiseResponse(result, "");
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    appraiseResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * The dialog and both spinners are stopped before any checks, so every outcome leaves the
     * screen idle.
     */
    private void appraiseResponse(String result, String error) {

        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorMsg = json.optString("ERROR");
                errorMsg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.no_date_error) : errorMsg;
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            // Unlike the opt variants, getJSONObject and getJSONArray throw when DATA or COMMENTS
            // is absent. That case ends in the catch block with no toast, while an empty array
            // takes the branch below.
            JSONObject dataJson = json.getJSONObject("DATA");
            JSONArray jsonArray = dataJson.getJSONArray("COMMENTS");
            if (null == jsonArray || jsonArray.length() == 0) {
                // An empty page after earlier results marks the end with page -1. An empty first
                // page only shows the empty-data toast and leaves page at 0.
                if (appraiseArr.size() > 0) {
                    Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    page = -1;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProductComment comment = new ProductComment(jsonObject);
                appraiseArr.add(comment);
            }

            if (null == adapter) {
                adapter = new ProductAppraiseAdapter(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Runs only after a non-empty page. For example, the first page 0 moves page to 1 for
            // the next loadMore.
            page++;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads appraiseArr directly, so it only needs notifyDataSetChanged after the list changes.
     */
    class ProductAppraiseAdapter extends BaseAdapter {

        private Context context;

        public ProductAppraiseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return appraiseArr.size();
        }

        @Override
        public Object getItem(int position) {
            return appraiseArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PAHold hold;
            // Child views are looked up only when a row is first inflated. Recycled rows reuse the
            // PAHold stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.product_appraise_item, null);
                hold = new PAHold();
                hold.headerView = (ImageView)convertView.findViewById(R.id.product_appraise_item_header);
                hold.nameView = (TextView) convertView.findViewById(R.id.product_appraise_name);
                hold.startCount = (StartCount)convertView.findViewById(R.id.product_appraise_starCount);
                hold.contentView = (TextView)convertView.findViewById(R.id.product_appraise_content);
                hold.timeView = (TextView)convertView.findViewById(R.id.product_appraise_time);
                convertView.setTag(hold);
            } else {
                hold = (PAHold) convertView.getTag();
            }

            ProductComment comment = appraiseArr.get(position);
            // The portrait URL is sized with imgWidth for both dimensions and cropped to a circle
            // by Glide.
            String headerURL = MallUtil.qnUrl(comment.getPotrait(), imgWidth, imgWidth);
            GlideApp.with(context).load(headerURL).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(hold.headerView);
            hold.nameView.setText(comment.getUserName());
            hold.startCount.setStarCount(comment.getStar());
            hold.contentView.setText(comment.getContent());
            hold.timeView.setText(comment.getCommentTime());

            return convertView;
        }

        /**
         * Plain holder for one row's child views, filled in getView when the row is first
         * inflated.
         */
        class PAHold {
            public ImageView headerView;
            public TextView nameView, contentView, timeView;
            public StartCount startCount;

            public PAHold() {

            }
        }
    }
}
