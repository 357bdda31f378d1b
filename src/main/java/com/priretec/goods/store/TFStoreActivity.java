/*
 * Shows the current user's store: a header with store details and an optional template banner
 * above a paged list of its products. When the user's shop id is 0, onCreate first creates a store
 * through storeApply and applyResponse. Every resume with a positive shop id discards the previous
 * header and rows and reloads from page 0 through fetchStoreInfo and fetchResponse. Each pull-up
 * calls fetchStoreInfo for the next page, and fetchResponse either builds the header and adapter
 * (first page) or appends rows. An empty store gets a bottom placeholder with a button back to
 * MainActivity, and the share button is hidden.
 */
package com.priretec.goods.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.ShareDialog;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.views.RoundTextView;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFStoreActivity extends AppCompatActivity {

    private ListView listView;
    private PullToRefreshLayout refreshLayout;
    private RoundTextView shareView;
    /**
     * Header inflated by updateView for the current storeInfo; non-null means a header is attached
     * and onResume must remove it before reloading, or a second header would stack above the
     * first.
     */
    private View headerView;
    /**
     * Empty-store placeholder added to the tf_store_wrap frame; fetchStoreInfo removes it before
     * each request so it does not stay over a list that now has products.
     */
    private LinearLayout holderWrap;
    /**
     * Null until the first successful page of a visit; fetchResponse uses null to tell the first
     * page (build header and adapter) from later pages (append products only).
     */
    private TFStoreInfo storeInfo;
    /**
     * False only before the first onResume, so the slide-back transition plays on returning to
     * this screen but not when it first opens.
     */
    private boolean isAnim;
    /**
     * Created once by updateView and then reused; later reloads empty it and refill it rather than
     * replace it.
     */
    private TFStoreAdapter adapter;
    // a negative page means all pages have been loaded
    private int page;

    /**
     * Shared click handler for the back, edit and share views, chosen by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tf_store_back_view){
                finish();
            } else if (view.getId() == R.id.tf_order_edit){
                // The edit screen opens only once store info has loaded and reports a nonzero
                // count.
                if (storeInfo == null || storeInfo.getCount() == 0) {
                    return;
                }
                Intent intent = new Intent(TFStoreActivity.this, TFStoreEditActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else if (view.getId() == R.id.tf_store_share_view){
                if (storeInfo == null) {
                    return;
                }
                ShareDialog dialog = new ShareDialog(TFStoreActivity.this);
                // The portrait is requested as a 100x100 image through qnUrl for the share card.
                String portrait = MallUtil.qnUrl(storeInfo.getPortrait(), 100, 100);
                dialog.showShare(storeInfo.getStoreName(), storeInfo.getStoreId(), ShareDialog.MemberStoreShare, portrait, 0, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfstore);

        listView = findViewById(R.id.tf_store_list_view);
        refreshLayout = findViewById(R.id.tf_store_pull_refresh);
        // Pull-down refresh is off; only pull-up is active, and each pull-up asks for the next
        // page through fetchStoreInfo.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                fetchStoreInfo();
            }
        });

        ImageView backView = (ImageView) findViewById(R.id.tf_store_back_view);
        backView.setOnClickListener(listener);

        TextView editView = (TextView) findViewById(R.id.tf_order_edit);
        editView.setOnClickListener(listener);

        shareView = (RoundTextView) findViewById(R.id.tf_store_share_view);
        shareView.setOnClickListener(listener);
        // The 23dp corner radius converted to pixels for the rounded share button.
        int cornerRadius = MallUtil.dp2px(this, 23);
        shareView.loadRoundInfo(getResources().getColor(R.color.banner_red), cornerRadius);

        // A shop id of 0 means the user has no store yet, so one is created first; onResume does
        // not fetch in that case because it only fetches for ids above 0.
        if (UserInfo.instance().getShopId() == 0) {
            storeApply();
        }
    }

    @Override
    protected void onResume() {
        // The first resume only sets the flag; every later resume plays the slide-back animation
        // that matches the slide-forward used when leaving.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        // Each resume reloads from the first page: the old header, store info and rows are dropped
        // so updateView can rebuild them without a duplicate header or stale rows.
        if (headerView != null) {
            storeInfo = null;
            listView.removeHeaderView(headerView);
            headerView = null;
            if (adapter != null) {
                adapter.clearAdapter();
            }
        }

        // Resets paging, which also clears a -1 end-of-list marker left from an earlier visit.
        page = 0;
        if (UserInfo.instance().getShopId() > 0) {
            fetchStoreInfo();
        }
    }

    /**
     * Creates the user's store with the phone number, a shop name made of the nickname plus the
     * store_name string, and the nickname as owner name; the reply goes to applyResponse.
     */
    private void storeApply()
    {
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("PHONE_NUM", UserInfo.instance().getPhoneNo());
            params.put("SHOP_NAME", UserInfo.instance().getNickName() + getResources().getString(R.string.store_name));
            params.put("ACT_NAME", UserInfo.instance().getNickName());
            HttpClient.getInstance(this).requestAsynPost("MemberShopAdd", params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    applyResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    applyResponse("", errorMsg);
                }
            });
        } catch (Exception ex) {
            // Building the params failed before any request was sent, so no callback will close
            // the loading dialog and it is closed here.
            ex.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * Handles the store-creation reply; the success and failure callbacks both end up here, one
     * passing a result and the other an error.
     */
    private void applyResponse(String result, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject root = new JSONObject(result);
            int code = root.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorMsg = root.optString("ERROR");
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject obj = root.optJSONObject("DATA");
            if (obj == null) {
                return;
            }
            storeInfo = new TFStoreInfo(obj);
            // Stores the new shop id, so the next onResume sees an id above 0 and fetches this
            // store through MemberShopFilter rather than creating another.
            UserInfo.instance().setShopId(Integer.parseInt(storeInfo.getStoreId()));
            updateView();
            // A new store with no products shows the empty placeholder and hides the share button.
            if (storeInfo.getProductArr() == null || storeInfo.getProductArr().size() == 0) {
                loadNoDataView();
                shareView.setVisibility(View.GONE);
                return;
            }
            shareView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the page numbered by page for the current shop id; fetchResponse handles the reply
     * and advances page.
     */
    private void fetchStoreInfo() {
        // fetchResponse sets page to -1 once an empty page follows loaded products, so further
        // pull-ups only end the loading state.
        if (page < 0) {
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            refreshLayout.finishLoadMore();
            return;
        }

        try {
            // Drops the empty-store placeholder before asking again, so it comes back only if this
            // reply is empty too.
            if (holderWrap != null) {
                FrameLayout wrap = (FrameLayout) findViewById(R.id.tf_store_wrap);
                wrap.removeView(holderWrap);
                holderWrap = null;
            }

            LoadingDialog.make(this).show();
            JSONObject params = new JSONObject();
            params.put("SHOP_ID", UserInfo.instance().getShopId());
            HttpClient.getInstance(this).requestAsynWithPageIndex("MemberShopFilter", page, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    fetchResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    fetchResponse("", errorMsg);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * finishLoadMore runs before any early return so the pull-up indicator stops whatever the
     * outcome.
     */
    private void fetchResponse(String result, String error) {
        LoadingDialog.cancel();
        refreshLayout.finishLoadMore();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject root = new JSONObject(result);
            int code = root.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String errorMsg = root.optString("ERROR", "");
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject obj = root.optJSONObject("DATA");
            // No store info yet means this is the first page of this visit: it carries the store
            // details and first products, and builds the header and adapter.
            if (storeInfo == null) {
                storeInfo = new TFStoreInfo(obj);
                updateView();
                // An empty first page shows the placeholder and returns before page++, so page
                // stays 0 and the next pull-up asks for the first page again.
                if (storeInfo.getProductArr() == null || storeInfo.getProductArr().size() == 0) {
                    loadNoDataView();
                    shareView.setVisibility(View.GONE);
                    return;
                }
                shareView.setVisibility(View.VISIBLE);
            } else {
                // Later pages supply only PRODUCT_LIST, which is appended to the existing rows.
                JSONArray productArr = obj.optJSONArray("PRODUCT_LIST");
                if (productArr == null || productArr.length() == 0) {
                    // An empty later page after products were shown marks the end with page -1; if
                    // no products were ever shown, the placeholder appears and paging restarts
                    // from 0.
                    if (storeInfo.getProductArr() != null && storeInfo.getProductArr().size() > 0) {
                        Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        page = -1;
                    } else {
                        loadNoDataView();
                        shareView.setVisibility(View.GONE);
                        page = 0;
                    }
                    return;
                }
                ArrayList<TFStoreProduct> list = new ArrayList<>();
                for (int idx = 0; idx < productArr.length(); idx ++) {
                    JSONObject object = productArr.optJSONObject(idx);
                    TFStoreProduct product = new TFStoreProduct(object);
                    list.add(product);
                }
                adapter.loadMore(list);
            }
            // Advances only after a non-empty page, e.g. 0 becomes 1 after the first page, so the
            // next pull-up asks for page 1.
            page ++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the list header from storeInfo and attaches it, then creates the adapter on the first
     * call or refills the emptied adapter with the first page's products.
     */
    private void updateView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.tf_store_header, listView, false);
        LinearLayout bannerWrap  = (LinearLayout) headerView.findViewById(R.id.tf_store_template_banner);
        // A template, when present, is added to the banner area above the store details.
        if (storeInfo.getTemplateInfo() != null) {
            TemplateView templateView = new TemplateView(this);
            templateView.addTemplateView(storeInfo.getTemplateInfo());
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerWrap.addView(templateView, lps);
            // Moves the banner wrap after the template view just added, so the template shows
            // first and the store info below it.
            bannerWrap.bringChildToFront((RelativeLayout) headerView.findViewById(R.id.tf_store_banner_wrap));
        }

        ImageView portraitView = headerView.findViewById(R.id.tf_store_header_view);
        String portrait = MallUtil.qnUrl(storeInfo.getPortrait(), 150, 150);
        GlideApp.with(this).load(portrait).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(portraitView);

        TextView ownerView = headerView.findViewById(R.id.tf_store_owner);
        String actName = storeInfo.getActName();
        // Falls back to the user's nickname when the store has no owner name.
        ownerView.setText(TextUtils.isEmpty(actName) ? UserInfo.instance().getNickName() : actName);

        TextView snView = headerView.findViewById(R.id.tf_store_store_name);
        snView.setText(storeInfo.getStoreName());

        TextView levelView = headerView.findViewById(R.id.tf_store_level);
        levelView.setText("★ 金牌店主");

        ImageView headerImage = (ImageView) headerView.findViewById(R.id.tf_store_header_bottom);
        GlideApp.with(this).load(getResources().getDrawable(R.drawable.store_header_bg)).into(headerImage);

        // The header is added before the adapter is set, which older Android versions require; the
        // adapter's positions stay 0-based over products and do not count the header.
        listView.addHeaderView(headerView);
        if (adapter == null) {
            adapter = new TFStoreAdapter(this, storeInfo.getProductArr(), false);
            adapter.setTFStoreAdapterListener(new TFStoreAdapter.OnTFStoreAdapterListener() {
                @Override
                public void storeCellClick(int row, TFTagInfo tag) {
                    storeCellAction(row, tag);
                }
            });
            listView.setAdapter(adapter);
        } else {
            // The reused adapter was emptied in onResume, so this refills it with the reloaded
            // first page.
            adapter.loadMore(storeInfo.getProductArr());
        }
    }

    /**
     * Builds the empty-store placeholder at the bottom of the frame, kept 80dp above the bottom
     * edge: an image and a button that calls jumpClassify.
     */
    private void loadNoDataView() {
        int bottom = MallUtil.dp2px(this, 80);

        holderWrap = new LinearLayout(this);
        holderWrap.setOrientation(LinearLayout.VERTICAL);
        holderWrap.setPadding(0, 0, 0, bottom);
        FrameLayout.LayoutParams mPs = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPs.gravity = Gravity.BOTTOM;
        FrameLayout wrap = (FrameLayout) findViewById(R.id.tf_store_wrap);
        wrap.addView(holderWrap, mPs);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GlideApp.with(this).load(getResources().getDrawable(R.drawable.tf_store_holder)).into(imageView);
        int screenWidth = MallUtil.screenWidth(this);
        double imageWid = screenWidth;
        // The height is 306/733 of the screen width; e.g. a width of 1080 gives 1080 / 733 * 306 =
        // 450.86, cut to 450.
        int imageHei = (int)(imageWid / 733 * 306);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHei);
        holderWrap.addView(imageView, lps);

        TextView goView = new TextView(this);
        goView.setTextSize(16f);
        goView.setTextColor(getResources().getColor(R.color.banner_red));
        goView.setGravity(Gravity.CENTER);
        goView.setBackground(getResources().getDrawable(R.drawable.corner_red_line_50));
        goView.setText(getResources().getString(R.string.go_shopping));

        int btnHei = MallUtil.dp2px(this, 50);
        LinearLayout.LayoutParams bLps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHei);
        // The button spans the middle half, with a quarter of the width on each side; its top
        // margin is two fifths of its height with integer division, e.g. 150 px gives 150 / 5 * 2
        // = 60.
        int bMar = screenWidth / 4;
        int top = btnHei / 5 * 2;
        bLps.setMargins(bMar, top, bMar, 0);
        holderWrap.addView(goView, bLps);
        goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpClassify();
            }
        });
    }

    /**
     * A tag tap (tag non-null) is routed by TagJumpParser and row is ignored; a cell tap opens the
     * product at that adapter row, with owner set to 1.
     */
    private void storeCellAction(int row, TFTagInfo tag) {
        if (tag != null) {
            TagJumpParser.parse(this, tag);
        } else {
            // getProduct returns null for a row past the end of the list, so a stale row opens
            // nothing.
            TFStoreProduct product = adapter.getProduct(row);
            if (product != null) {
                Intent intent =  new Intent(this, TFProductActivity.class);
                intent.putExtra("id", String.valueOf(product.getId()));
                intent.putExtra("owner", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
    }

    /**
     * Sets the tab bar tag to 2 before bringing MainActivity forward; CLEAR_TOP closes the
     * activities above an existing MainActivity in the task.
     */
    private void jumpClassify() {
        UserInfo.instance().setTabBarTag(2);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Releases all Jzvd video players when the screen is paused so none keep playing in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }
}
