/*
 * Shows a group-buy product page: it loads the product by the id in the launching Intent, builds
 * one scrolling header of media, prices, open groups, delivery address, reviews, recommendations
 * and shop, and lists article images under switchable tabs. Detail JSON goes from fetchDetail
 * through detailResponse into productInfo, which the later view builders and click handlers read.
 * The chosen spec in confirmItem drives the price labels, the share prices and the order that
 * submitProduct builds. The buy-straight and join-group buttons open a spec dialog, and confirming
 * it sends a shop, product and totals list to the order confirmation screen. Side requests fill
 * the delivery row from the receiver list or, failing that, from a location lookup, and a
 * one-second timer refreshes the open-group countdown views.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.LocationUtils;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.dialog.ShareGoodDialog;
import com.priretec.goods.groupbuy.EqualSeprateSegment;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.ProductInfo;
import com.priretec.goods.main.ShopInfo;
import com.priretec.goods.module.comment.NewAppraiseActivity;
import com.priretec.goods.module.comment.bean.AddressBean;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.ProductMediaView;
import com.priretec.goods.product.ProductSizeItem;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.views.AssembleNotifyView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 拼团商品详情
 */

public class AssembleProductActivity extends BaseActivity {

    /**
     * Product class id from the Intent's "id" extra; sent as PROD_CLS_ID in the detail request,
     * parsed as an integer for the order and passed to the review screen.
     */
    private String clsId;
    /**
     * Screen width in pixels; article images are scaled to this width with their height kept in
     * proportion.
     */
    private int screenWidth;
    /**
     * Parsed detail data, null until detailResponse succeeds; the header builders, the adapter and
     * the click handlers all read it, so they only work after that point.
     */
    private TFProductInfo productInfo;

    private ListView listView;
    private AssembleProductAdapter adapter;

    /**
     * Selected article tab: 1 detail images, 2 size picture, 3 certificates, 4 questions. The
     * adapter picks its data source by this value, and it starts at 1.
     */
    private int listType;
    private TextView productItemView;
    private ProductDeliverView deliverView;
    /**
     * Receiver addresses from ReceiverFilter; tapping the delivery row opens the picker only when
     * this list is non-empty.
     */
    private List<AddressBean> mAddressData = new ArrayList<>();
    /**
     * Address picked in the sheet or the default receiver; it goes to the order confirmation
     * screen when not null. The location fallback only changes the label and leaves this field as
     * it is.
     */
    private AddressBean currentAddressBean;

    /**
     * Overlay created only after the detail arrives; its fetch is restarted on every resume and
     * stopped on pause and destroy.
     */
    private AssembleNotifyView notifyView;
    private TextView tvBuyStraight;
    private TextView tvPrice;

    private Boolean saleP;

    @Override
    protected void onResume() {
        // The first resume only sets isAnim, so the slide-back transition plays only when the user
        // returns from another screen.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
        // notifyView is created only after productInfo is set, so this check also keeps
        // productInfo from being read while null.
        if (notifyView != null) {
           notifyView.beginFetchData(String.valueOf(productInfo.getId()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the overlay while the page is hidden; onResume starts it again with the same
        // product id.
        if (notifyView != null) {
            notifyView.stopNotify();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its ticks no longer reach the user views once the page is gone.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (notifyView != null) {
            notifyView.stopNotify();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_assemble_product;
    }

    @Override
    public void doBusiness(Context mContext) {
        // Left click closes the page; the right click handler does nothing.
        Topbar topbar = findViewById(R.id.assemble_product_bar);
        topbar.setTitle(getResources().getString(R.string.assemble_detail));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        clsId = getIntent().getStringExtra("id");
        // With an empty id the method toasts and returns before adding the top bar icons or
        // sending any request, so the page stays blank.
        if (TextUtils.isEmpty(clsId)) {
            Toast.makeText(this, "商品id错误", Toast.LENGTH_SHORT).show();
            return;
        }
        addTopBarExtraView(topbar);

        listView = findViewById(R.id.assemble_product_list_view);
        // Detail images are the first tab shown.
        listType = 1;
        screenWidth = MallUtil.screenWidth(this);
        fetchDetail();
    }

    /**
     * Shows the loading dialog and posts the class id; both callbacks go to detailResponse, which
     * closes the dialog. If building the request throws, the dialog is closed here instead.
     */
    private void fetchDetail() {
        try {
            LoadingDialog.make(this).show();
            JSONObject param = new JSONObject();
            param.put("PROD_CLS_ID", clsId);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", param, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    detailResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    detailResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void detailResponse(String result, String errorMsg) {
        // The dialog is closed first so every outcome below, error or not, leaves it closed.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE", 0);
            // A non-success CODE shows the server's ERROR text, or net_error when that is empty.
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = object.optString("ERROR");
                if (TextUtils.isEmpty(msg))
                    msg = getResources().getString(R.string.net_error);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataObject = object.optJSONObject("DATA");
            productInfo = new TFProductInfo(dataObject);
            // The bottom bar is built before the header because the header ends in
            // initDefaultProduct, whose updateInfo call rewrites tvBuyStraight.
            loadBottomView();
            loadProductView();

            notifyView = new AssembleNotifyView(this);
            FrameLayout.LayoutParams notifyParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The overlay is laid over the page in the wrapping frame, 40dp down from its top
            // edge.
            notifyParam.setMargins(0, MallUtil.dp2px(this, 40f), 0, 0);
            FrameLayout frameLayout = findViewById(R.id.assemble_product_wrap);
            frameLayout.addView(notifyView, notifyParam);
            notifyView.beginFetchData(String.valueOf(productInfo.getId()));

        } catch (Exception e) {
            // Any parse or view-building exception ends with the generic net_error toast.
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadImageHeight() {
        for (int i = 0;i<productInfo.getDetailArr().size();i++) {
            ProductArticleItem item = productInfo.getDetailArr().get(i);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String imgUrl = item.getCover() + "?imageInfo";

                        URL url = new URL(imgUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(3000);
                        connection.setRequestMethod("GET");
                        int code = connection.getResponseCode();

                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            String result = MallUtil.inputStreamToStriing(inputStream);
                            if (TextUtils.isEmpty(result))
                                return;
                            JSONObject object = new JSONObject(result);

                            int width = object.optInt("width", 0);
                            int height = object.optInt("height", 0);
                            int imgHeight = (int)((float)screenWidth / width * height);
                            if (imgHeight > 0) {
                                item.setHeight(imgHeight);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on load and again after each spec change, so it rewrites both labels and rebinds both
     * click handlers each time. Buy-straight always shows a price from productInfo and opens the
     * dialog in sale-price mode.
     */
    private void loadBottomView() {
        tvBuyStraight = findViewById(R.id.assemble_buy_straight);
        String str = getResources().getString(R.string.buy_straight) + " ¥" + MallUtil.doubleToString(productInfo.getSalePrice());
        tvBuyStraight.setText(str);
        tvBuyStraight.setOnClickListener(view -> chooseProductItem(true));

        TextView groupView = findViewById(R.id.assemble_buy_group);
        // With a chosen spec the group label follows EVENT_TYPE: 1 uses the spec's sale price, any
        // other value its event price. Without a spec it shows the product-level assemble price.
        if (this.confirmItem != null) {

            if (productInfo.getEVENT_TYPE() == 1) {
                // 使用销售价
                String buyStr = getResources().getString(R.string.assemble_price) + " ¥" + MallUtil.doubleToString(confirmItem.getSalePrice());
                groupView.setText(buyStr);
            } else {
                String buyStr = getResources().getString(R.string.assemble_price) + " ¥" + MallUtil.doubleToString(confirmItem.getEventPrice());
                groupView.setText(buyStr);
            }

        } else {
            String buyStr = getResources().getString(R.string.assemble_price) + " ¥" + MallUtil.doubleToString(productInfo.getAssemblePrice());
            groupView.setText(buyStr);
        }
        // The group button opens the dialog in the product's own EVENT_TYPE mode and later submits
        // a group order.
        groupView.setOnClickListener(view -> chooseProductItem(false));
    }

    /**
     * Builds the whole page header as one LinearLayout that becomes the ListView header, so it
     * scrolls together with the article images below it. The order of the addView calls is the
     * order on screen.
     */
    private void loadProductView() {
        LinearLayout wrap = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_design_img, listView,false);
        wrap.setBackgroundColor(getResources().getColor(R.color.viewBg));

        // 媒体视图
        ProductMediaView mediaView = new ProductMediaView(this);
        mediaView.loadView(productInfo.getSlideArr(), productInfo.getVideoSrc(), productInfo.getVideoCover());
        LinearLayout.LayoutParams mediaParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrap.addView(mediaView, mediaParam);

        // 10dp in pixels, used as the padding and size unit throughout the header.
        int margin = MallUtil.dp2px(this, 10f);
        int vMargin = MallUtil.px2dp(this, 1f);
        // 商品名称
        TextView nameView = new TextView(this);
        nameView.setTextSize(14);
        nameView.setBackgroundColor(Color.WHITE);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setPadding(margin, margin, margin, margin);
        nameView.setText(productInfo.getName());
        wrap.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 拼团价格
        LinearLayout priceView = new LinearLayout(this);
        priceView.setBackgroundColor(Color.WHITE);
        priceView.setOrientation(LinearLayout.HORIZONTAL);
        priceView.setPadding(margin, 0, margin, margin);
        wrap.addView(priceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvPrice = new TextView(this);
        tvPrice.setTextColor(getResources().getColor(R.color.banner_red));
        tvPrice.setTextSize(13);

        // Starting price before any spec is chosen; updateInfo replaces it with the spec's price.
        String price = "¥" + MallUtil.doubleToString(productInfo.getAssemblePrice());
        String str = getResources().getString(R.string.assemble_price) + "：";
        String allStr = str + price + "/" + getResources().getString(R.string.fee_type);
        SpannableString spannableString = new SpannableString(allStr);
        // The price alone is enlarged to 16dp: the span runs from the end of the label to the end
        // of the price, so a 5-character label plus "：" starts it at 6 and "¥12.5" ends it at 11.
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), str.length(), str.length() + price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(spannableString);
        LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        priceView.addView(tvPrice, priceParam);

        TextView nPriceView = new TextView(this);
        nPriceView.setTextColor(getResources().getColor(R.color.colorLightGray));
        nPriceView.setTextSize(13);
        nPriceView.setText("¥" + MallUtil.doubleToString(productInfo.getPrice()));
        // The original price gets a strike-through by adding the flag to the paint's existing
        // flags.
        nPriceView.getPaint().setFlags(nPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Zero width with weight 1 lets the struck price fill the free space and push the count to
        // the right edge.
        LinearLayout.LayoutParams flexParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        flexParam.weight = 1f;
        flexParam.setMarginStart(margin);
        priceView.addView(nPriceView, flexParam);

        TextView countView = new TextView(this);
        countView.setTextColor(getResources().getColor(R.color.banner_red));
        countView.setTextSize(13);
        // The "?" placeholder in the assemble_count string is replaced by the total group
        // quantity.
        String countStr = getResources().getString(R.string.assemble_count).replace("?", String.valueOf(productInfo.getAssembleInfo().getTotalAssembleQty()));
        countView.setText(countStr);
        priceView.addView(countView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout chooseView = new LinearLayout(this);
        chooseView.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        chooseView.setPadding(margin, vMargin, margin, vMargin);
        chooseView.setOnClickListener(view -> {
            if (confirmItem != null) {
                if (productInfo.getEVENT_TYPE() == 1) {
                    // 使用销售价
                    confirmItem.getSalePrice();
                } else {
                    confirmItem.getEventPrice();
                }
            } else {
                productInfo.getAssemblePrice();
            }
            // The dialog is forced into sale-price mode only when EVENT_TYPE is 1; otherwise it
            // gets the product's own type.
            chooseProductItem(productInfo.getEVENT_TYPE() == 1);
        });
        int itemHeight = MallUtil.dp2px(this, 44f);
        LinearLayout.LayoutParams chooseParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        chooseParam.setMargins(0, margin, 0,0);
        wrap.addView(chooseView, chooseParam);

        // Shows choose_item until updateGoodsInfo writes the chosen color, spec and count.
        productItemView = new TextView(this);
        productItemView.setTextSize(13);
        productItemView.setTextColor(getResources().getColor(R.color.textNormal));
        productItemView.setGravity(Gravity.CENTER_VERTICAL);
        productItemView.setText(getResources().getString(R.string.choose_item));
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        itemParam.weight = 1f;
        chooseView.addView(productItemView, itemParam);

        ImageView rightArrow = new ImageView(this);
        rightArrow.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
        rightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(margin * 2, margin * 2);
        arrowParam.setMargins(0, margin, 0,0);
        chooseView.addView(rightArrow, arrowParam);

        // 拼团用户
        if (productInfo.getAssembleUsers().size() > 0) {
            loadAssembleView(wrap, margin);
        }

        // 运输地址
        deliverView = new ProductDeliverView(this);
        LinearLayout.LayoutParams deliverParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deliverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddressData != null && mAddressData.size() > 0) {
                    // Picking an address shows province, city, county and street joined by spaces
                    // and keeps the entry for the order.
                    BottomSheetDialogUtils.showBottomSheetDialog(AssembleProductActivity.this, AssembleProductActivity.this, mAddressData, new BottomSheetDialogUtils.OnItemSelectedLisener() {
                        @Override
                        public void onItemSeleced(AddressBean item) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(item.getPROVINCE()).append(" ")
                                    .append(item.getCITY()).append(" ")
                                    .append(item.getCOUNTY()).append(" ")
                                    .append(item.getADDRESS());
                            deliverView.setData(buffer.toString(), true);
                            currentAddressBean = item;
                        }
                    });
                }
            }
        });
        wrap.addView(deliverView, deliverParam);
        // Requested after deliverView exists, because getAddressData returns at once while it is
        // null.
        getAddressData();
        // 商品评价
        ProductAppraiseView appraiseView = new ProductAppraiseView(this);
        LinearLayout.LayoutParams appraiseParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appraiseParam.setMargins(0, margin, 0, 0);
        wrap.addView(appraiseView, appraiseParam);
        appraiseView.setOnProductAppraiseListener(new ProductAppraiseView.OnProductAppraiseListener() {
            @Override
            public void showAllProductAppraise() {
                showAllAppraise();
            }
        });
        // The appraise view receives the comment count and comments; its show-all callback opens
        // the review screen for clsId.
        appraiseView.loadAppraise(productInfo.getCommentCount(), productInfo.getProductComment());

        // 猜您喜欢
        if (productInfo.getTemplateInfo() != null) {
            ProductGuessAndHotView guessView = new ProductGuessAndHotView(this);
            LinearLayout.LayoutParams guessParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            guessParam.setMargins(0, margin, 0, 0);
            wrap.addView(guessView, guessParam);
            guessView.showTemplateView(productInfo.getTemplateInfo(), productInfo.getId() + "", productInfo.getCategoryId() + "");
            guessView.setActivity(this);
        }

        // 店铺
        ProductShopView shopView = new ProductShopView(this);
        LinearLayout.LayoutParams shopParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shopParam.setMargins(0, margin, 0, margin);
        wrap.addView(shopView, shopParam);
        shopView.setOnClickListener(v -> jumpShopActivity());
        // Tapping the shop card opens the shop screen for the store id.
        shopView.showShopInfo(productInfo.getStoreInfo());

        // The tab strip goes last in the header, directly above the list rows it controls.
        loadProductArticle(wrap);

        listView.addHeaderView(wrap);
        adapter = new AssembleProductAdapter(this);
        listView.setAdapter(adapter);
        // Runs after tvPrice and productItemView exist, since the preselection writes to both.
        initDefaultProduct();
    }

    /**
     * 拼团默认数据
     */
    public void initDefaultProduct() {

        for (int i = 0; i < productInfo.getColorArr().size(); i++) {
            ProductColorInfo color = productInfo.getColorArr().get(i);
            String colorName = color.getName().trim();

            boolean isBreak = false;
            for (int j = 0; j < productInfo.getSizeArr().size(); j++) {
                ProductSizeItem item = productInfo.getSizeArr().get(j);
                if (item.getColorName().trim().equals(colorName)) {
                    if ((item.getListQty() - item.getSaleQty()) > 0) {
                        item.setCount(1);
                        updateGoodsInfo(item);
                        isBreak = true;
                        break;
                    }
                }
            }
            if (isBreak) {
                break;
            }
        }
    }

    /**
     * One countdown shared by all open-group views; null when not running.
     */
    private CountDownTimer downTimer;

    private LinearLayout userViewWrap;
    /**
     * User views in the same order as getAssembleUsers when they were created; each tick walks
     * this list.
     */
    private ArrayList<ProductAssembleUserView> userViewArr;
    private ProductAssembelUserListView userListView;
    /**
     * False until the first onResume; see onResume.
     */
    private boolean isAnim;

    /**
     * 拼团客户信息
     */
    private void loadAssembleView(LinearLayout wrap, int margin) {
        userViewWrap = new LinearLayout(this);
        userViewWrap.setBackground(getResources().getDrawable(R.drawable.view_top_line));
        userViewWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams userViewWrapParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrap.addView(userViewWrap, userViewWrapParam);

        if (productInfo.getAssembleUsers().size() > 2) {
            LinearLayout headerView = new LinearLayout(this);
            headerView.setBackgroundColor(Color.WHITE);
            headerView.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin * 4);
            userViewWrap.addView(headerView, headerParam);
            headerView.setOnClickListener(v -> showMoreUser());

            TextView countTextView = new TextView(this);
            countTextView.setTextColor(getResources().getColor(R.color.textNormal));
            countTextView.setTextSize(14);
            countTextView.setGravity(Gravity.CENTER_VERTICAL);
            countTextView.setPadding(margin, 0, margin, 0);
            LinearLayout.LayoutParams countParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            countParam.weight = 1f;
            headerView.addView(countTextView, countParam);
            // The size check above has already read this list, so only the first branch is reached
            // here.
            if (productInfo.getAssembleUsers() != null) {
                countTextView.setText(productInfo.getAssembleUsers().size() + getResources().getString(R.string.product_assemble_num));
            } else {
                countTextView.setText("0" + getResources().getString(R.string.product_assemble_num));
            }

            TextView moreTv = new TextView(this);
            moreTv.setTextColor(getResources().getColor(R.color.colorLightGray));
            moreTv.setTextSize(14);
            moreTv.setGravity(Gravity.CENTER_VERTICAL);
            moreTv.setPadding(margin, 0, margin, 0);
            headerView.addView(moreTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            moreTv.setText(getResources().getString(R.string.show_more));

            ImageView moreImageView = new ImageView(this);
            moreImageView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
            moreImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(margin * 2, ViewGroup.LayoutParams.MATCH_PARENT);
            headerView.addView(moreImageView, imageParam);
        }


        userViewArr = new ArrayList<>();

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        // h is 6 × 10dp = 60dp per row; one group gets a one-row box, two or more get 120dp and
        // the ScrollView scrolls the rest.
        int h = margin * 6;
        int viewHeight;
        if (productInfo.getAssembleUsers().size() > 1) {
            viewHeight = h * 2;
        } else {
            viewHeight = h;
        }
        LinearLayout.LayoutParams userParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        userViewWrap.addView(scrollView, userParam);

        LinearLayout scrollLayout = new LinearLayout(this);
        scrollLayout.setBackgroundColor(Color.WHITE);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(scrollLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i =0;i<productInfo.getAssembleUsers().size();i++) {
            ProductAssembleUserView view = new ProductAssembleUserView(this);
            scrollLayout.addView(view);
            userViewArr.add(view);
            // Applying opens the group screen for that id; a timeout is passed on with the group's
            // numeric id.
            view.setOnProductAssembleUserListener(new ProductAssembleUserView.OnProductAssembleUserListener() {
                @Override
                public void productAssembleUserApply(String id) {
                    applyUserAssemble(id);
                }

                @Override
                public void productAssembleUserTimeOut(int id) {
                    assembleUserTimeOver(id);
                }
            });
            ProductAssembleUser item = productInfo.getAssembleUsers().get(i);
            view.loadUserView(item);
        }
        // Started after the views are filled so the first tick has views to update.
        beginCountDown();
    }

    /**
     * Covers the whole frame with the full group list; an action with a non-empty id opens that
     * group and closes the overlay, an empty id only closes it.
     */
    private void showMoreUser() {
        FrameLayout parendView = findViewById(R.id.assemble_product_wrap);
        userListView = new ProductAssembelUserListView(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parendView.addView(userListView, param);
        userListView.loadUserlist(productInfo.getAssembleUsers());
        userListView.setOnAssembleUserListener(new ProductAssembelUserListView.OnAssembleListUserListener() {
            @Override
            public void assembleUserAction(String pid) {
                if (!TextUtils.isEmpty(pid)) {
                    applyUserAssemble(pid);
                    closeUserListView();
                } else {
                    closeUserListView();
                }
            }
        });
    }

    /**
     * Builds the article tab strip. The detail tab (tag 1) is always present; size, report and
     * question tabs are added only when their data is not null, each map holding a title and a
     * numeric tag.
     */
    private void loadProductArticle(LinearLayout wrap) {
        int margin = MallUtil.dp2px(this, 10f);

        EqualSeprateSegment segment = new EqualSeprateSegment(this);
        wrap.addView(segment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin * 4));

        ArrayList<HashMap> list = new ArrayList<>();
        HashMap hashMap = new HashMap();
        hashMap.put("title", getResources().getString(R.string.product_detail));
        hashMap.put("tag", 1);
        list.add(hashMap);
        if (productInfo.getSizePicItem() != null) {
            hashMap = new HashMap();
            hashMap.put("title", getResources().getString(R.string.product_size));
            hashMap.put("tag", 2);
            list.add(hashMap);
        }
        if (productInfo.getCertificatioinArr() != null) {
            hashMap = new HashMap();
            hashMap.put("title", getResources().getString(R.string.product_report));
            hashMap.put("tag", 3);
            list.add(hashMap);
        }
        if (productInfo.getQuestionArr() != null) {
            hashMap = new HashMap();
            hashMap.put("title", getResources().getString(R.string.product_question));
            hashMap.put("tag", 4);
            list.add(hashMap);
        }
        segment.loadSegmentInfo(list);

        // The clicked position is handed to productSegmentClick, which stores it as listType.
        segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int position) {
                productSegmentClick(position);
            }
        });
    }

    private void beginCountDown() {
        // 4 × 3600 × 1000 = 14,400,000 ms, ticking every 1000 ms: the countdowns refresh once a
        // second for up to four hours.
        downTimer = new CountDownTimer (4 * 3600 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTick();
            }

            @Override
            public void onFinish() {
                countDownEnd();
            }
        };
        downTimer.start();
    }

    private void countDownTick() {
        // With no user views left the timer is cancelled and cleared instead of ticking for
        // nothing.
        if (userViewArr == null || userViewArr.size() == 0) {
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }
            return;
        }

        for (int i = 0;i<userViewArr.size();i++) {
            ProductAssembleUserView userView = userViewArr.get(i);
            // Each view recomputes its own remaining time on every tick.
            userView.calcInterval();
        }
    }

    /**
     * Clears the timer once the four hours end; only loadAssembleView creates a new one.
     */
    private void countDownEnd() {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    private void closeUserListView() {
        FrameLayout parendView = findViewById(R.id.assemble_product_wrap);
        // Removes the overlay that showMoreUser added to the same frame.
        parendView.removeView(userListView);
    }

    /**
     * Opens the group screen with the group id in the "assemble" extra and a slide-in transition.
     */
    private void applyUserAssemble(String pid) {
        Intent intent = new Intent(this, MineAssembleActivity.class);
        intent.putExtra("assemble", pid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void assembleUserTimeOver(int id) {

        for (int i =0; i<productInfo.getAssembleUsers().size();i++) {
            if (id == productInfo.getAssembleUsers().get(i).getId()) {
                userViewWrap.removeView(userViewArr.get(i));
                userViewArr.remove(i);
                break;
            }
        }
    }


    private void showAllAppraise() {
        NewAppraiseActivity.start(this, clsId);
    }

    /**
     * Spec currently chosen, null until initDefaultProduct or the dialog sets it; it drives the
     * labels, the share prices and the order.
     */
    private ProductSizeItem confirmItem;
    /**
     * b true means buy straight: the dialog gets mode 1 (sale price) and a confirm calls
     * submitProduct(false). b false means join a group: the dialog gets the product's EVENT_TYPE
     * and a confirm calls submitProduct(true). The current spec is handed to the dialog too.
     */
    private void chooseProductItem(boolean b) {
        ProductItemDialog dialog = new ProductItemDialog(this);
        // 优先使用event_type=1 (销售价)  event_type=0显示拼团价

        dialog.itemShow(this, productInfo.getColorArr(), productInfo.getSizeArr(), b ? 1 : productInfo.getEVENT_TYPE(), confirmItem);
        dialog.setOnProductItemDialogListener(new ProductItemDialog.OnProductItemDialogListener() {
            @Override
            public void comfirmProductItem(ProductSizeItem item) {
                // The spec is stored and shown before submitting, because submitProduct reads
                // confirmItem.
                updateGoodsInfo(item);

                submitProduct(!b);
            }

            @Override
            public void addProductItem(ProductSizeItem item) {

            }
        });
    }

    /**
     * Writes a label such as "<product_choose>：Red L x1", stores the item as confirmItem and
     * refreshes every price. It needs productItemView, so it must run after loadProductView.
     */
    private void updateGoodsInfo(ProductSizeItem confirmItem) {
        String str = getResources().getString(R.string.product_choose) + "："
                + confirmItem.getColorName() + " "
                + confirmItem.getSpecName() + " x"
                + confirmItem.getCount();
        productItemView.setText(str);
        this.confirmItem = confirmItem;
        updateInfo();
    }

    /**
     * Relies on confirmItem being set, which updateGoodsInfo does just before calling it. The
     * price line follows EVENT_TYPE like the group button, while buy-straight always shows the
     * spec's sale price.
     */
    private void updateInfo() {
        loadBottomView();
        if (tvPrice != null) {
            double price;
            if (productInfo.getEVENT_TYPE() == 1) {
                price = confirmItem.getSalePrice();
            } else {
                price = confirmItem.getEventPrice();
            }
            String priceStr = "¥" + MallUtil.doubleToString(price);
            String header = getResources().getString(R.string.assemble_price) + "：";
            String allStr = header + priceStr  + "/" + getResources().getString(R.string.fee_type);
            SpannableString ss = new SpannableString(allStr);
            ss.setSpan(new AbsoluteSizeSpan(16, true), header.length(), header.length() + priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrice.setText(ss);
        }

        if (tvBuyStraight != null) {
            String buyStraight = getResources().getString(R.string.buy_straight) + " ¥" + MallUtil.doubleToString(confirmItem.getSalePrice());
            tvBuyStraight.setText(buyStraight);
        }
    }

    /**
     * Tapping the current tab again does nothing; otherwise listType switches and the adapter
     * re-reads its count and rows from the new source.
     */
    private void productSegmentClick(int position) {

        if (listType == position) {
            return;
        }

        listType = position;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Opens the shop screen with the store id under "id".
     */
    private void jumpShopActivity() {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("id", productInfo.getStoreInfo().getStoreId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    /**
     * 要提交的店铺信息
     * @param storeId
     * @param goodsArr
     */
    private HashMap saveShopTotalInfo(int storeId, ArrayList goodsArr) {
        HashMap hashMap = new HashMap();
        double price = 0;
        int count = 0;
        for (int i = 0 ;i<goodsArr.size();i++) {

            Object obj = goodsArr.get(i);
            if (obj instanceof ProductInfo) {
                ProductInfo info = (ProductInfo) obj;
                count = info.getQTY();
                price = Double.valueOf(info.getPRICE()) * (double) info.getQTY();
            }
        }

        hashMap.put("id", storeId);
        hashMap.put("count", count);
        hashMap.put("price", MallUtil.doubleToString(price));
        return hashMap;
    }

    /**
     * b true places a group order, false a direct one. Without a spec the dialog opens again in
     * the matching mode; without login the login screen opens and nothing is kept, so the user
     * taps again after signing in.
     */
    private void submitProduct(boolean b) {
        if (confirmItem == null) {
            // 没有选择规格
            if (b) {
                chooseProductItem(false);
            } else {
                chooseProductItem(true);
            }
            return;
        }

        if (!UserInfo.instance().isLogin()) {
            Intent intent = new Intent(this, TFLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }

        ArrayList settleArr = new ArrayList();
        // The store id and clsId are parsed as integers; a non-numeric string throws
        // NumberFormatException here, which nothing in this method catches.
        int shopKey = Integer.parseInt(productInfo.getStoreInfo().getStoreId());
        ShopInfo shopInfo = new ShopInfo(productInfo.getStoreInfo().getStoreName(), productInfo.getStoreInfo().getCover(), shopKey);
        shopInfo.setDeliveryId(productInfo.getDeliveryId());
        settleArr.add(shopInfo);

        ProductInfo pInfo = new ProductInfo();
        pInfo.setID(confirmItem.getId());
        pInfo.setCODE(productInfo.getCode());
        pInfo.setDeliveryId(productInfo.getDeliveryId());
        pInfo.setWeight(confirmItem.getWeight());
        pInfo.setNumber(confirmItem.getNumber());
        pInfo.setLM_PROD_CLS_ID(Integer.valueOf(clsId));
        pInfo.setNAME(productInfo.getName());
        pInfo.setCOLOR_ID(confirmItem.getColorId());
        pInfo.setCOLOR_NAME(confirmItem.getColorName());
        pInfo.setSPEC_ID(confirmItem.getSpecId());
        pInfo.setSPEC_NAME(confirmItem.getSpecName());
        pInfo.setGIFT_RULE(productInfo.getGIFT_RULE());

        // Group order: with EVENT_TYPE 1 the unit price is the spec's sale price and a positive
        // miaosha id adds the product's miaosha price; otherwise the event price serves as both
        // the unit and miaosha price. A direct order always uses the sale price and copies the
        // product's miaosha id and price whatever their values.
        if (b) {
            if (productInfo.getEVENT_TYPE() == 1) {
                pInfo.setPRICE(String.valueOf(confirmItem.getSalePrice()));
                if (productInfo.getMiaoshaId() > 0) {
                    pInfo.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
                    pInfo.setMIAOSHA_PRICE(productInfo.getMiaoshaPrice());
                }
            } else {
                pInfo.setPRICE(String.valueOf(confirmItem.getEventPrice()));
                if (productInfo.getMiaoshaId() > 0) {
                    pInfo.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
                    pInfo.setMIAOSHA_PRICE(confirmItem.getEventPrice());
                }
            }
        } else {
            pInfo.setPRICE(String.valueOf(confirmItem.getSalePrice()));
            pInfo.setMIAOSHA_DETAIL_ID(productInfo.getMiaoshaId());
            pInfo.setMIAOSHA_PRICE(productInfo.getMiaoshaPrice());
        }
        // A count of 0 is sent as 1.
        pInfo.setQTY(confirmItem.getCount() == 0 ? 1 : confirmItem.getCount());

        String cover = confirmItem.getCover();
        // A spec without its own cover falls back to the first slide image, and stays empty when
        // there are no slides.
        if (TextUtils.isEmpty(cover)) {
            if (productInfo.getSlideArr() != null && productInfo.getSlideArr().size() > 0)
                cover = productInfo.getSlideArr().get(0);
        }
        pInfo.setCOVER(cover);

        // 拼团id
        if (b) {
            pInfo.setAssembleId(productInfo.getAssembleInfo().getId());
            if (productInfo.getEVENT_TYPE() == 1) {
                pInfo.setAssemblePrice(confirmItem.getSalePrice());
            } else {
                pInfo.setAssemblePrice(confirmItem.getEventPrice());
            }
        }
        // The list ends up as ShopInfo, ProductInfo, totals map; the totals are computed before
        // the map itself is appended.
        settleArr.add(pInfo);
        HashMap hashMap = saveShopTotalInfo(shopKey, settleArr);
        settleArr.add(hashMap);

        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putParcelableArrayListExtra("settle", settleArr);
        // The "assemble" extra is added only for group orders.
        if (b)
            intent.putExtra("assemble", "assemble");

        // The address travels only when one was picked or taken from the receiver list.
        if (currentAddressBean != null) {
            intent.putExtra("addressBean", currentAddressBean);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 添加自定属性topbar
     * @param topbar
     */
    private void addTopBarExtraView(Topbar topbar) {
        LinearLayout wrap = topbar.findViewById(R.id.normal_bar_extra_wrap);

        int padding = MallUtil.dp2px(this, 10f);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_white));
        imageView.setPadding(padding / 2,padding / 2,padding / 2,padding / 2);
        wrap.addView(imageView, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        imageView.setOnClickListener(v -> jumpMain());

        ImageView shareView = new ImageView(this);
        shareView.setImageDrawable(getResources().getDrawable(R.drawable.share_white));
        shareView.setPadding(padding,padding,padding,padding);
        LinearLayout.LayoutParams shareParam = new LinearLayout.LayoutParams(padding * 4, padding * 4);
        shareParam.setMarginStart(padding);
        shareParam.setMarginEnd(padding);
        wrap.addView(shareView, shareParam);
        shareView.setOnClickListener(v -> shareProduct());
    }

    private void jumpMain() {
        // Tab tag 0 is set before MainActivity starts; CLEAR_TOP finishes the activities above an
        // existing MainActivity instance in the task.
        UserInfo.instance().setTabBarTag(0);
        Intent intent = new Intent(AssembleProductActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void shareProduct() {
        // Sharing needs at least one slide image, since the first one is the shared picture.
        if (productInfo.getSlideArr() == null || productInfo.getSlideArr().size() == 0) {
            return;
        }
        ShareGoodDialog shareGoodDialog = new ShareGoodDialog(this);
        String bitmapUrl = productInfo.getSlideArr().get(0);
        // Prices come from the chosen spec, or the product-level assemble and sale prices when no
        // spec is set.
        double eventPrice = confirmItem != null ? confirmItem.getEventPrice() : productInfo.getAssemblePrice();
        double salePrice = confirmItem != null ? confirmItem.getSalePrice() : productInfo.getSalePrice();
        shareGoodDialog.showDialog(productInfo.getName(), productInfo.getDescribe(), bitmapUrl, productInfo.getId(), ShareGoodDialog.AssembleProduct, eventPrice, salePrice);
    }

    /**
     * One row per article image; the source list is chosen by listType, and the header built in
     * loadProductView sits above these rows.
     */
    class AssembleProductAdapter extends BaseAdapter {

        private Context context;

        public AssembleProductAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            // The size tab has at most one row; null lists and unknown tab values give zero rows.
            if (listType == 1) {
                return productInfo.getDetailArr().size();
            } else if (listType == 2) {
                return productInfo.getSizePicItem() != null ? 1 : 0;
            } else if (listType == 3) {
                return productInfo.getCertificatioinArr() != null ?
                        productInfo.getCertificatioinArr().size() : 0;
            } else if (listType == 4) {
                return productInfo.getQuestionArr() != null ?
                        productInfo.getQuestionArr().size() : 0;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return productInfo.getSlideArr().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AssembleProductHolder holder;

            // New rows inflate the image layout and keep a holder in the tag; recycled rows reuse
            // it.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.product_image_list_item, null);
                ImageView detailView = convertView.findViewById(R.id.product_detail_item_image);
                holder = new AssembleProductHolder();
                holder.imageView = detailView;
                convertView.setTag(holder);
            } else {
                holder = (AssembleProductHolder) convertView.getTag();
            }

            // Any listType other than 1, 2 or 3 reads the question list.
            ProductArticleItem articleItem;
            if (listType == 1) {
                articleItem = productInfo.getDetailArr().get(position);
            } else if (listType == 2) {
                articleItem = productInfo.getSizePicItem();
            } else if (listType == 3) {
                articleItem = productInfo.getCertificatioinArr().get(position);
            } else {
                articleItem = productInfo.getQuestionArr().get(position);
            }

            // Records which item the row shows now, so a late image load can tell whether the row
            // has been reused.
            holder.item = articleItem;
            // A known height is applied before loading, so the row has its final size at once and
            // does not jump when the image arrives.
            if (articleItem.getHeight() > 0) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                param.height = articleItem.getHeight();
                holder.imageView.setLayoutParams(param);
                GlideApp.with(context).load(articleItem.getCover()).into(holder.imageView);
            } else {
                GlideApp.with(context).load(articleItem.getCover()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        int resourceHeight = resource.getIntrinsicHeight();
                        int resourceWidth = resource.getIntrinsicWidth();
                        int screenWidth = AssembleProductActivity.this.screenWidth;
                        // Height scales with screen width: a 750×1500 image on a 1080px screen
                        // gives 1080 / 750 × 1500 = 2160.
                        int imgHeight = (int) (screenWidth * 1.0 / (resourceWidth * 1.0) * resourceHeight);
                        // The height is cached on the item even when the row has moved on, so the
                        // next bind takes the known-height path.
                        articleItem.setHeight(imgHeight);
                        // If the row now shows another item, the result is not applied to it.
                        if (holder.item != articleItem) {
                            return;
                        }

                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        param.height = imgHeight;
                        param.weight = screenWidth;
                        holder.imageView.setLayoutParams(param);
                        holder.imageView.setImageDrawable(resource);
                    }
                });
            }

            return convertView;
        }

        class AssembleProductHolder {
            private ImageView imageView;
            private ProductArticleItem item;
        }
    }

    /**
     * Requests up to 50 receivers from page 0. A success with a non-empty DATA array fills
     * mAddressData and the delivery row; an empty array or a non-success CODE falls back to a
     * location lookup; a failed request does nothing and the row keeps its text.
     */
    private void getAddressData() {
        if (deliverView == null) {
            return;
        }
        HttpClient.getInstance(AssembleProductActivity.this).requestAsynWithPageIndex
                ("ReceiverFilter", 0, 50, null, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String s) {
                        Log.e("ReceiverFilter s=", s);
                        // CODE is compared as text against the string form of CODE_SUCCESS.
                        if (JSON.parseObject(s).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                            if (JSON.parseObject(s).getJSONArray("DATA") != null && JSON.parseObject(s).getJSONArray("DATA").size() > 0) {
                                mAddressData = JSON.parseArray(String.valueOf(JSON.parseObject(s).getJSONArray("DATA")), AddressBean.class);
                                setAddressData(mAddressData);
                            } else {
                                getAddressByLatLng();
                            }
                        } else {
                            getAddressByLatLng();
                        }
                    }

                    @Override
                    public void onReqFailed(String s) {

                    }
                });


    }

    /**
     * Sends the device position as LONGITUDE and LATITUDE to LocationFilter. The loading dialog is
     * shown for the request and closed in getDefaultAddressResponse or in the catch; later
     * location changes are ignored.
     */
    private void getAddressByLatLng() {
        LocationUtils.getInstance(this).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("LONGITUDE", location.getLongitude());
                    jsonObject.put("LATITUDE", location.getLatitude());
                    LoadingDialog.make(AssembleProductActivity.this).show();
                    HttpClient.getInstance(AssembleProductActivity.this).requestAsyn("LocationFilter", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                        @Override
                        public void onReqSuccess(String result) {
                            getDefaultAddressResponse(result, "");
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            getDefaultAddressResponse("", errorMsg);
                        }
                    });
                } catch (Exception e) {
                    LoadingDialog.cancel();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnLocationChange(Location location) {

            }
        });
    }

    private void getDefaultAddressResponse(String result, String error) {
        LoadingDialog.cancel();
        try {
            // An empty result is parsed as "{}", so CODE falls back to 0.
            JSONObject object = new JSONObject(TextUtils.isEmpty(result) ? "{}" : result);
            int code = object.optInt("CODE", 0);
            // Message order on failure: the server's ERROR text, then the passed error, then a
            // fixed fallback text.
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = object.optString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    if (TextUtils.isEmpty(error))
                        error = "获取默认地址失败，请稍后重试";
                } else {
                    error = msg;
                }
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The first entry's province, city and district are shown; currentAddressBean is not
            // set on this path, so no address goes with the order from it.
            if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
                List<TagLocationBean> addressList = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")), TagLocationBean.class);


                if (addressList != null && addressList.size() > 0) {
                    TagLocationBean tagLocationBean = addressList.get(0);
                    deliverView.setData(tagLocationBean.getPROVINCE() + " " + tagLocationBean.getCITY() + " " + tagLocationBean.getDISTRICT(), true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller passes only a non-empty list. The last entry with ISDEFAULT 1 wins, else the
     * first; e.g. flags 0, 1, 0, 1 pick the fourth entry.
     */
    private void setAddressData(List<AddressBean> mAddressData) {
        AddressBean addressBean = mAddressData.get(0);
        // currentAddressBean is set to the same entry the label shows.
        for (int i = 0; i < mAddressData.size(); i++) {
            if (mAddressData.get(i).getISDEFAULT() == 1) {
                addressBean = mAddressData.get(i);
            }
        }
        currentAddressBean = addressBean;


        StringBuffer buffer = new StringBuffer();

        buffer.append(addressBean.getPROVINCE()).append(" ")
                .append(addressBean.getCITY()).append(" ")
                .append(addressBean.getCOUNTY()).append(" ")
                .append(addressBean.getADDRESS());
        deliverView.setData(buffer.toString(), true);
    }

}
