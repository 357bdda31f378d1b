/*
 * Shows one product's detail screen, keyed by the "id" intent extra, and drives its buy, cart,
 * favorite, chat and share actions. onCreate wires the buttons and requests ProductDetailFilter.
 * The response is parsed into detailInfo, and a three-page ViewPager is built from pageArray,
 * after which favorite state and coupons are fetched. Each network call hands its JSON to a
 * matching *Response method that checks CODE, reads DATA and shows ERROR in a toast. Some actions
 * check detailInfo for null while others assume it has loaded. When the user has a shop id, an
 * owner bottom bar is added in onResume and shows the value from getEarnPrice.
 */
package com.priretec.goods.product;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ImageTitleBtn;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PlaceholdView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.SegmentView;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.ShareDialog;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.kefu.ChatModel;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.ProductInfo;
import com.priretec.goods.main.ShopInfo;
import com.priretec.goods.main.tf.TFCouponInfo;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.tf.ProductOwnerBottomView;
import com.priretec.goods.store.TFTagInfo;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own page-change listener, so swiping the pager can keep the SegmentView
 * selection and lazy page loading in step.
 */
public class ProductActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{

    /**
     * Request code compared in onRequestPermissionsResult; when the phone-state permission is
     * refused, a toast explains that WeChat sharing needs it.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Sent to the server as PROD_CLS_ID or PRODUCT_CLS_ID; submitBuyData runs it through
     * Integer.valueOf, so it must be a numeric string there.
     */
    private String productId;
    private RelativeLayout productLayout;
    /**
     * At most one placeholder is attached at a time, because loadNoDataView removes the previous
     * one before adding a new one.
     */
    private PlaceholdView placeholdView;
    private ViewPager viewPager;
    private SegmentView segmentView;
    /**
     * Holds whichever popup is open, either the size/color chooser or the full-screen image list;
     * the popup's own callbacks dismiss it and reset this to null.
     */
    private PopupWindow popupWindow;
    private Button shopBagBtn;
    private ImageTitleBtn favoriteBtn;
    /**
     * Tri-state: -1 before any favorite query answers, 0 not favorited, 1 favorited. Only the
     * value 1 makes changeFavoriteState send a remove request.
     */
    private int isFavorite = -1;
    /**
     * False until the first onResume, so the return slide animation is skipped on first entry and
     * played on later resumes.
     */
    private boolean isAnim;

    /**
     * Created at most once, in onResume, and only for users whose shop id is positive.
     */
    private ProductOwnerBottomView ownerView;
    /**
     * Null until productResponse parses a successful DATA object; every later action reads the
     * product, the selected item and presale data from here.
     */
    private ProductDetailInfo detailInfo;
    /**
     * Filled by couponResponse; CouponListDialog reports picked coupons by index into this same
     * list.
     */
    private ArrayList<TFCouponInfo> couponArr;
    /**
     * Pager pages in fixed order: 0 info view, 1 image list, 2 appraisal table. Other methods cast
     * by index, so reordering breaks those casts.
     */
    private ArrayList<View> pageArray;

    /**
     * Shared by the top bar and bottom bar buttons; it dispatches on view id, and ids not listed
     * are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.product_top_back:
                    // pageArray is null until the detail has loaded, so the countdown on the info
                    // page is cancelled only when that page exists.
                    if (null != pageArray && pageArray.size() > 0) {
                        ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                        infoView.cancelCountDown();
                    }
                    finish();
                    break;
                case R.id.product_top_share:
                    shareAction();
                    break;
                case R.id.product_main_menu: {
                    // The tab index is stored before MainActivity is brought forward with
                    // CLEAR_TOP, so it can open on the first tab. The owner "home" action uses
                    // index 3 instead.
                    UserInfo.instance().setTabBarTag(0);
                    Intent intent = new Intent(ProductActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                    break;
                case R.id.product_server_btn: {
                    // Chat needs the product name and price, so a tap before the detail loads does
                    // nothing.
                    if (null == detailInfo) {
                        return;
                    }
                    ChatModel chatModel = new ChatModel();
                    chatModel.setTitle(detailInfo.getName());
                    chatModel.setOrderId(productId);
                    chatModel.setPrice(MallUtil.doubleToString(detailInfo.getSalePrice()));
                    chatModel.setFromOrder("0");
                    chatModel.setDescribe("");

                    // Falls back to the first color's cover when the selected item has none; this
                    // step reads colorArray index 0, so that list must not be empty.
                    String image = detailInfo.getProductItem().getCover();
                    if (TextUtils.isEmpty(image)) {
                        ProductDetailInfo.ProductColorInfo info = detailInfo.getColorArray().get(0);
                        image = info.getCover();
                    }
                    chatModel.setImageUrl(image);
                    chatModel.setItemUrl("");
                    KeFuHelper.getInstance().configChatModel(chatModel);
                    KeFuHelper.getInstance().startChat();
                }
                    break;
                case R.id.product_store_btn:
                    // Opening the shop needs a non-empty store id; otherwise a toast is shown and
                    // nothing starts.
                    if (null == detailInfo || null == detailInfo.getStoreInfo() || TextUtils.isEmpty(detailInfo.getStoreInfo().getStoreId())) {
                        Toast.makeText(ProductActivity.this, "商品异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(ProductActivity.this, ShopActivity.class);
                    intent.putExtra("id", detailInfo.getStoreInfo().getStoreId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.product_addShopbag_btn:
                    // Adding to cart is ignored for presale products and before load;
                    // productResponse also greys this button for presale products so it looks
                    // disabled.
                    if(null == detailInfo || detailInfo.getPresaleInfo()!=null)
                        return;
                    addShopbag();
                    break;
                case R.id.product_buy_btn:
                    buyProduct();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity);

        Intent intent = getIntent();
        productId = intent.getStringExtra("id");
        // With no id the activity stays open showing only a toast; no views are wired and no
        // request is sent.
        if (TextUtils.isEmpty(productId)) {
            Toast.makeText(this, "商品id异常", Toast.LENGTH_SHORT).show();
            return;
        }
        initView();

        viewPager = findViewById(R.id.product_view_pager);
        // A limit of 3 keeps all three pages alive once they are created, so the info page, its
        // countdown and the loaded lists are not destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        // Runs after initView so the button listeners exist before the response can touch the
        // views.
        featchProductDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // First resume only sets the flag. Later resumes, such as returning from the shop, login
        // or order screens, play the left-in/right-out slide.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        super.onResume();
        // The null check stops a second owner bar from being stacked on each resume. The shop id
        // is read here because the user may become an owner after logging in elsewhere.
        if (UserInfo.instance().getShopId() > 0 && null == ownerView) {
            ownerView = new ProductOwnerBottomView(this);
            ownerView.setOnOwnerViewListener(new ProductOwnerBottomView.OnOwnerBottomViewListener() {
                @Override
                public void bottomClick(int tag) {
                    storeOwnerAction(tag);
                }
            });
            FrameLayout bottomView = findViewById(R.id.product_bottom_view);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            bottomView.addView(ownerView, params);
            // If the detail arrived before this resume, the earn price is shown now; otherwise
            // productResponse fills it in when the detail arrives.
            if (null != detailInfo) {
                ownerView.showEarn(getEarnPrice());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // grantResults is empty when the permission request is cancelled, which is treated
                // the same as a refusal.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "分享微信需要你的手机状态权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Replaces any existing placeholder with a fresh one. The title is set only when it is
     * non-empty, so the view's default title is kept otherwise.
     */
    private void loadNoDataView(String holdTitle) {
        if (null != placeholdView) {
            productLayout.removeView(placeholdView);
            placeholdView = null;
        }
        placeholdView = new PlaceholdView(this);
        if (!TextUtils.isEmpty(holdTitle)) {
            placeholdView.setHoldTitle(holdTitle);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the 60 offset below the top is not scaled by screen density.
        params.setMargins(0, 60, 0, 0);
        placeholdView.setLayoutParams(params);
        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener() {
            @Override
            public void placeholdOnclick() {
                placeholdAction();
            }
        });
        productLayout.addView(placeholdView);
    }

    /**
     * Tapping the placeholder removes it; the null check makes repeated taps harmless.
     */
    private void placeholdAction() {
        if (null == placeholdView) {
            return;
        }
        productLayout.removeView(placeholdView);
        placeholdView = null;
    }

    /**
     * Binds the fixed buttons. Favorite uses its own listener because it toggles state instead of
     * going through the shared id switch.
     */
    private void initView() {
        ImageButton backBtn = findViewById(R.id.product_top_back);
        backBtn.setOnClickListener(clickListener);

        ImageButton shareBtn = findViewById(R.id.product_top_share);
        Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_share);
        shareBtn.setImageBitmap(shareBitmap);
        shareBtn.setOnClickListener(clickListener);

        ImageView mainMenu = findViewById(R.id.product_main_menu);
        mainMenu.setOnClickListener(clickListener);

        segmentView = findViewById(R.id.product_segment);
        // Segment taps move the pager; onPageSelected then calls setSelect back on the segment
        // view.
        segmentView.setOnSegmentClickListener(new SegmentView.onSegmentClickListener() {
            @Override
            public void onSegmentViewClick(View view, int index) {
                viewPager.setCurrentItem(index);
            }
        });
        ImageTitleBtn serverBtn = findViewById(R.id.product_server_btn);
        serverBtn.setImgResource(R.drawable.new_server);
        serverBtn.getTextView().setTextColor(Color.parseColor("#EE4F39"));
        serverBtn.setText("客服");
        serverBtn.setOnClickListener(clickListener);

        ImageTitleBtn storeBtn = findViewById(R.id.product_store_btn);
        storeBtn.setImgResource(R.drawable.shopbag_store);
        storeBtn.getTextView().setTextColor(Color.parseColor("#EE4F39"));
        storeBtn.setText("店铺");
        storeBtn.setOnClickListener(clickListener);

        // Starts in the gray "not favorite" look; favoriteState switches it to red only after the
        // server reports a positive total.
        favoriteBtn = findViewById(R.id.product_favorite_btn);
        favoriteBtn.setImgResource(R.drawable.star_gray);
        favoriteBtn.getTextView().setTextColor(Color.parseColor("#999999"));
        favoriteBtn.setText("收藏");
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFavoriteState();
            }
        });

        Button shopbagBtn =  findViewById(R.id.product_addShopbag_btn);
        shopbagBtn.setOnClickListener(clickListener);

        Button buyBtn = findViewById(R.id.product_buy_btn);
        buyBtn.setOnClickListener(clickListener);
    }

    /**
     * Owner bar tags: 1 opens MainActivity on tab 3, 2 opens the size/color chooser after a login
     * check, 3 shares. Any other tag does nothing.
     */
    private void storeOwnerAction(int tag) {
        if (tag == 1) { // 主页
            UserInfo.instance().setTabBarTag(3);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (tag == 2) {
            if (!UserInfo.instance().isLogin()) {
                loginAction();
                return;
            }

            chooseSizeColor();
        } else if (tag == 3) { // 分享
            shareAction();
        }
    }

    /**
     * Nothing is shared before the detail loads. The first roll image, scaled through
     * MallUtil.qnUrl to 200x200, is used as the share thumbnail, so that array must not be empty.
     */
    private void shareAction() {
        if (null == detailInfo) {
            return;
        }
        ShareDialog dlg = new ShareDialog(this);
        String url = MallUtil.qnUrl(detailInfo.getRollImgArray().get(0), 200, 200);
        dlg.showShare(detailInfo.getName(), String.valueOf(detailInfo.getId()), ShareDialog.MemberProdShare, url, detailInfo.getSalePrice(), true);
    }

    /**
     * Builds a share poster inside product_temp_wrap. The first roll image is loaded, shown as a
     * square at full screen width, and then the QR code request is sent.
     */
    private void loadDrawView() {
        drawView = View.inflate(this, R.layout.owner_share_layout, null);
        FrameLayout frameLayout = findViewById(R.id.product_temp_wrap);
        frameLayout.addView(drawView);

        String icon = detailInfo.getRollImgArray().get(0);
        GlideApp.with(this).load(icon).into(new SimpleTarget<Drawable>(){
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ImageView shareImage = drawView.findViewById(R.id.owner_share_image);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareImage.getLayoutParams();
                params.width = MallUtil.screenWidth(ProductActivity.this);
                params.height = MallUtil.screenWidth(ProductActivity.this);
                shareImage.setLayoutParams(params);
                shareImage.setImageDrawable(resource);
                // The QR request starts only after the product image is ready, so the snapshot
                // taken in qrCodeResponse already contains the product picture.
                fetchQRCode(false);
                TextView titleView = drawView.findViewById(R.id.owner_share_title);
                titleView.setText(UserInfo.instance().getNickName() + "的小店");
                TextView nameView = drawView.findViewById(R.id.owner_share_product_name);
                nameView.setText("商品名称");
                TextView priceView = drawView.findViewById(R.id.owner_share_product_price);
                priceView.setText("¥" + MallUtil.doubleToString(detailInfo.getSalePrice()));
            }
        });
    }

    /**
     * Posts CODE_TYPE 4 with the user, product and shop ids; success and failure both go to
     * qrCodeResponse with one argument left empty.
     */
    private void fetchQRCode(boolean showLoading) {
        try {
            JSONObject params = new JSONObject();
            params.put("USER_ID", UserInfo.instance().getUserId());
            params.put("CODE_TYPE", 4);
            params.put("PROD_CLS_ID", detailInfo.getId());
            params.put("MEMBER_SELLER_ID", UserInfo.instance().getShopId());

            HttpClient.getInstance(this).requestAsyn("XappQrFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    qrCodeResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    qrCodeResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An error string takes priority. A missing CODE reads as 0 and is treated as a failure, with
     * ERROR or the net_error string shown. On success, DATA.SHARE_CODE_URL is loaded into the
     * poster.
     */
    private void qrCodeResponse(String result, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                String message = object.optString("ERROR");
                if (TextUtils.isEmpty(message)) {
                    message = getResources().getString(R.string.net_error);
                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataObj = object.optJSONObject("DATA");
            String qrCodeUrl = dataObj.optString("SHARE_CODE_URL");
            GlideApp.with(this).load(qrCodeUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ImageView qrView = drawView.findViewById(R.id.owner_share_qr_code);
                    qrView.setImageDrawable(resource);
                    // Enabling and building the drawing cache renders the whole poster, QR code
                    // included, so getDrawingCache returns a bitmap for the copy made next.
                    drawView.setDrawingCacheEnabled(true);
                    drawView.buildDrawingCache();
                    Bitmap bg = Bitmap.createBitmap(drawView.getDrawingCache());

                    // The snapshot is shown in a new ImageView with a red background and 40px
                    // padding on each side, filling product_temp_wrap above the poster.
                    ImageView imageView = new ImageView(ProductActivity.this);
                    imageView.setBackgroundColor(Color.RED);
                    imageView.setPadding(40, 40, 40, 40);
                    imageView.setImageBitmap(bg);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    FrameLayout frameLayout = findViewById(R.id.product_temp_wrap);
                    frameLayout.addView(imageView, params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginAction() {
        Intent intent = new Intent(this, TFLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Maps presale type to the sale type string sent to checkout: 1 gives "partial", 2 gives
     * "fully", and no presale or any other type gives "normal".
     */
    private String saleType() {
        if (null == detailInfo.getPresaleInfo()) {
            return "normal";
        }

        String type = "normal";
        if (detailInfo.getPresaleInfo().getPresaleType() == 1) {
            type = "partial";
        } else if (detailInfo.getPresaleInfo().getPresaleType() == 2) {
            type = "fully";
        }
        return type;
    }

    /**
     * Guests are sent to login instead; the cart request is only made for logged-in users.
     */
    private void addShopbag() {
        if (!UserInfo.instance().isLogin()) {
            loginAction();
            return;
        }
        submitShopbag();
    }

    /**
     * Posts CartAdd using the item currently chosen in detailInfo's product item; the loading
     * dialog is closed in shopbagResponse or in the catch block below.
     */
    private void submitShopbag() {
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("STORE_ID", detailInfo.getStoreInfo().getStoreId());
            params.put("PRODUCT_ID", detailInfo.getProductItem().getId());
            params.put("PRODUCT_CLS_ID", productId);
            params.put("PROD_CLS_CODE", detailInfo.getCode());
            params.put("COLOR_ID", detailInfo.getProductItem().getColorId());
            params.put("SPEC_ID", detailInfo.getProductItem().getSpecId());
            params.put("NAME", detailInfo.getName());
            params.put("PRICE", detailInfo.getSalePrice());

            int count = detailInfo.getProductItem().getCount();
            // An unset count of 0 is sent as 1; for example count 0 gives QTY 1 and count 3 gives
            // QTY 3.
            params.put("QTY", count==0 ? 1 : count);
            if (detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
                params.put("MIAOSHA_DETAIL_ID", detailInfo.getMIAOSHA_DETAIL_ID());
                // Putting PRICE again replaces the sale price set above, so seckill items are
                // added at the seckill price.
                params.put("PRICE", detailInfo.getMIAOSHA_PRICE());
            }

            // Shop owners are sent as the sharing user with their own user id.
            if (UserInfo.instance().getShopId() > 0) {
                params.put("SHARE_USER_ID", UserInfo.instance().getUserId());
            }
            HttpClient.getInstance(this).requestAsyn("CartAdd", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopbagResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    shopbagResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            // Covers JSONException and also runtime errors such as a null store info, so the
            // dialog never stays open after a thrown error.
            LoadingDialog.cancel();
            Toast.makeText(this, "加入购物车失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On the failure path result is "", so parsing throws and the catch shows the generic message.
     * Otherwise the message is chosen in this order: server ERROR, then the passed error, then the
     * generic text.
     */
    private void shopbagResponse(String result, String error) {
        LoadingDialog.cancel();
        try {
            JSONObject object = new JSONObject(result);
            // optInt defaults to 0 when CODE is missing, which is treated as a failure.
            if (object.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String message = object.optString("ERROR");
                if (TextUtils.isEmpty(message)) {
                    if (TextUtils.isEmpty(error)) {
                        error = "加入购物车失败，请稍后重试";
                    }
                } else {
                    error = message;
                }
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "加入购物车失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same login gate as adding to cart, but checkout itself starts in submitBuyData.
     */
    private void buyProduct() {
        if (!UserInfo.instance().isLogin()) {
            loginAction();
            return;
        }
        submitBuyData();
    }

    /**
     * Builds the "settle" list for OrderConfirmActivity in a fixed order: a ShopInfo first, then
     * one ProductInfo for the chosen item.
     */
    private void submitBuyData() {
        if (null == detailInfo) {
            return;
        }
        ArrayList<Parcelable> buyData = new ArrayList<>();
        // The store id string must be numeric here; parseInt throws NumberFormatException for
        // anything else.
        int storeId = Integer.parseInt(detailInfo.getStoreInfo().getStoreId());
        ShopInfo storeInfo = new ShopInfo(detailInfo.getStoreInfo().getStoreName(), detailInfo.getStoreInfo().getCover(), storeId);
        buyData.add(storeInfo);

        ProductInfo productInfo = new ProductInfo();
        productInfo.setID(detailInfo.getProductItem().getId());
        productInfo.setCODE(detailInfo.getCode());
        productInfo.setLM_PROD_CLS_ID(Integer.valueOf(productId));
        productInfo.setNAME(detailInfo.getName());
        productInfo.setCOLOR_ID(detailInfo.getProductItem().getColorId());
        productInfo.setCOLOR_NAME(detailInfo.getProductItem().getColorName());
        productInfo.setSPEC_ID(detailInfo.getProductItem().getSpecId());
        productInfo.setSPEC_NAME(detailInfo.getProductItem().getSpecName());
        if (detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
            productInfo.setMIAOSHA_DETAIL_ID(detailInfo.getMIAOSHA_DETAIL_ID());
            productInfo.setMIAOSHA_PRICE(detailInfo.getMIAOSHA_PRICE());
        }
        // PRICE stays the normal sale price; seckill orders carry MIAOSHA_PRICE separately,
        // together with the "seckill" extra added below.
        productInfo.setPRICE(String.valueOf(detailInfo.getSalePrice()));
        int count = detailInfo.getProductItem().getCount();
        // As in the cart request, a count of 0 becomes quantity 1.
        productInfo.setQTY(count==0 ? 1 : count);
        // Same cover fallback as the chat action: the first color's cover is used when the chosen
        // item has none.
        String cover = detailInfo.getProductItem().getCover();
        if (TextUtils.isEmpty(cover)) {
            ProductDetailInfo.ProductColorInfo info = detailInfo.getColorArray().get(0);
            cover = info.getCover();
        }
        productInfo.setCOVER(cover);
        buyData.add(productInfo);

        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putParcelableArrayListExtra("settle", buyData);
        if(detailInfo.getMIAOSHA_DETAIL_ID()>0)
            intent.putExtra("seckill", "seckill");
        // saleType is written into the presale info before it is attached, so checkout receives
        // "partial", "fully" or "normal" along with it.
        if (detailInfo.getPresaleInfo() != null) {
            detailInfo.getPresaleInfo().setSaleType(saleType());
            intent.putExtra("presale", detailInfo.getPresaleInfo());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Guests are never queried, so isFavorite stays -1 and the button keeps its gray look.
     */
    private void featchFavoriteState() {
        if (!UserInfo.instance().isLogin()) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("PRODUCT_CLS_ID", productId);
            HttpClient.getInstance(this).requestAsyn("FavoriteProductFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    favoriteState(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    favoriteState("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getInt and getJSONObject throw on missing keys, and the empty result from a failed request
     * throws too; the empty catch swallows all of these. For example, TOTAL 2 gives isFavorite 1
     * and the red button, while TOTAL 0 gives 0 and leaves the button as it is.
     */
    private void favoriteState(String result, String error) {
        Log.i("favoriteState: ", result);
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                return;
            }
            JSONObject dataObj = object.getJSONObject("DATA");
            isFavorite = dataObj.getInt("TOTAL") > 0 ? 1 : 0;
            if (isFavorite == 1) {
                favoriteBtn.setImgResource(R.drawable.star_red);
                favoriteBtn.getTextView().setTextColor(Color.parseColor("#ee4f39"));
                favoriteBtn.setText("取消收藏");
            }
        } catch (Exception e) {
        }
    }

    /**
     * The endpoint is chosen from the current state: isFavorite 1 removes, while 0 or -1 (not yet
     * known) adds.
     */
    private void changeFavoriteState() {
        if (!UserInfo.instance().isLogin()) {
            loginAction();
            return;
        }
        String action = "FavoriteProductAdd";
        if (isFavorite == 1) {
            action = "FavoriteProductRemove";
        }
        LoadingDialog.make(this).show();
        try {
            JSONObject params = new JSONObject();
            params.put("PRODUCT_CLS_ID", productId);
            // Both callbacks close the loading dialog themselves, because favoriteStateResponse
            // does not.
            HttpClient.getInstance(this).requestAsyn(action, HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    LoadingDialog.cancel();
                    favoriteStateResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LoadingDialog.cancel();
                    Toast.makeText(ProductActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            LoadingDialog.cancel();
            Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the state only on success, reading isFavorite from before the request. For example, 1
     * with a success gives 0 and the gray "收藏" button; 1 with a failure shows the cancel-failed
     * toast and keeps 1.
     */
    private void favoriteStateResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String msg = null;
            if (object.getInt("CODE") == ResponseCodeUtils.CODE_SUCCESS) {
                if (isFavorite == 1) {
                    msg = "取消收藏成功";
                    isFavorite = 0;
                    favoriteBtn.setImgResource(R.drawable.star_gray);
                    favoriteBtn.getTextView().setTextColor(Color.parseColor("#999999"));
                    favoriteBtn.setText("收藏");
                } else {
                    msg = "收藏成功";
                    isFavorite = 1;
                    favoriteBtn.setImgResource(R.drawable.star_red);
                    favoriteBtn.getTextView().setTextColor(Color.parseColor("#ee4f39"));
                    favoriteBtn.setText("取消收藏");
                }
            } else {
                if (isFavorite == 1) {
                    msg = "取消收藏失败";
                } else {
                    msg = "收藏失败";
                }
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Tags from the info page: 0 opens the size/color chooser, 1 shows the size chart when a URL
     * exists, 2 jumps to the appraisal page, 3 opens the coupon list. Other tags are ignored.
     */
    private void productItemViewClick(int tag) {
        if (tag == 0) {
            chooseSizeColor();
        } else if (tag == 1) {
            if (TextUtils.isEmpty(detailInfo.getSizeUrl())) {
                return;
            }
            // Constructing the dialog with the size image URL is the only call made here.
            new ShowImageDialog(this, detailInfo.getSizeUrl());
        } else if (tag == 2) {
            viewPager.setCurrentItem(2);
        } else if (tag == 3) {
            CouponListDialog couponDialog = new CouponListDialog(this, couponArr);
            couponDialog.setOnCouponDialogListener(new CouponListDialog.OnCouponDialogListener() {
                @Override
                public void couponShouldLogin() {
                    loginAction();
                }

                @Override
                public void couponFetchSuccess(int index) {
                    TFCouponInfo info = couponArr.get(index);
                    ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                    infoView.updateCoupon(info.getCpName());
                }
            });
        }
    }

    /**
     * Price for owner earnings: presale type 1 sums deposit and tail, for example 50 + 150 = 200;
     * other presale types use presalePrice; seckill uses MIAOSHA_PRICE; anything else uses the
     * sale price.
     */
    private double getEarnPrice() {
        double price = detailInfo.getSalePrice();
        if (null != detailInfo.getPresaleInfo()) {
            if (detailInfo.getPresaleInfo().getPresaleType() == 1) {
                price = detailInfo.getPresaleInfo().getPresaleDeposit() + detailInfo.getPresaleInfo().getTailAmount();
            } else {
                price = detailInfo.getPresaleInfo().getPresalePrice();
            }
        } else if (detailInfo.getMIAOSHA_DETAIL_ID() > 0) {
            price = detailInfo.getMIAOSHA_PRICE();
        }
        return price;
    }

    /**
     * Opens the size/color chooser as a bottom popup. Confirming writes the choice into
     * detailInfo's product item, which the cart and checkout requests read later.
     */
    private void chooseSizeColor() {
        ArrayList<ProductDetailInfo.ProductColorInfo> colorArray = detailInfo.getColorArray();
        double salePrice = detailInfo.getSalePrice();
        int count = detailInfo.getProductItem().getCount();
        ProductItemView itemView = new ProductItemView(this, colorArray, salePrice, count);
        itemView.setProductItemViewListener(new ProductItemView.onProductItemViewListener() {
            @Override
            public void productItemViewEnsure(ProductSizeItem item, boolean isAddShopbag) {
                detailInfo.getProductItem().setColorId(item.getColorId());
                detailInfo.getProductItem().setSizeId(item.getSizeId());
                detailInfo.getProductItem().setColorName(item.getColorName());
                detailInfo.getProductItem().setSpecName(item.getSpecName());
                detailInfo.getProductItem().setId(item.getId());
                detailInfo.getProductItem().setCount(item.getCount());

                // Refreshes the info page so it shows the newly chosen size and color.
                ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                infoView.updateSizeColor();

                // Clears the field after dismissing, so the next popup starts fresh.
                popupWindow.dismiss();
                popupWindow = null;

                // Only shop owners go straight on to cart or checkout from the chooser; other
                // users just store the choice and use the bottom buttons.
                if (UserInfo.instance().getShopId() > 0) {
                    if (isAddShopbag) {
                        addShopbag();
                    } else {
                        submitBuyData();
                    }
                }
            }
        });
        // Owners see an earnings footer in the chooser, using the same price rule as the owner
        // bar.
        if (UserInfo.instance().getShopId() > 0) {
            boolean isPreSale = null != detailInfo.getPresaleInfo();
            itemView.loadOwnerBottom(getEarnPrice(), isPreSale);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // The popup is 70% of screen height; for example 1920px high gives (int) 1344.0 = 1344px.
        int popHeight = (int) (metrics.heightPixels * 0.7);
        popupWindow = new PopupWindow(itemView, screenWidth, popHeight, true);
        //设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setAnimationStyle(R.style.anim_popup); // 设置动画
        popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming on dismiss, restoring full alpha and clearing the dim flag.
                WindowManager.LayoutParams winLayoutParams = getWindow().getAttributes();
                winLayoutParams.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(winLayoutParams);
            }
        });
        WindowManager.LayoutParams winLayoutParams = getWindow().getAttributes();
        // Alpha 0.3 makes the activity window translucent while the chooser is open; the dismiss
        // listener above restores it to 1.0.
        winLayoutParams.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(winLayoutParams);
    }

    /**
     * Shows the detail images full screen in a popup. The back button dismisses it and clears the
     * field, just like the chooser.
     */
    private void loadProductDetailImageList() {
        ProductImageListView imageListView = new ProductImageListView(this, true);
        imageListView.setOnImageListClickListener(new ProductImageListView.OnImageListClickListener() {
            @Override
            public void onBackClick() {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int popHeight = metrics.heightPixels;
        popupWindow = new PopupWindow(imageListView, screenWidth, popHeight, true);
        popupWindow.setFocusable(true);
        //点击外部popupwindow消失
        popupWindow.setOutsideTouchable(true);
        //设置播放动画
        popupWindow.setAnimationStyle(R.style.anim_popup);
        //设置出现位置
        popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(winParams);
            }
        });

        // Only the dim flag is set here and alpha is left as is, so dismissing just clears that
        // flag.
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(winParams);

        // The data is set after the popup is shown, using the detail image array from detailInfo.
        imageListView.setDataArray(detailInfo.getDetailImgArray());
    }

    /**
     * The loading dialog is closed in productResponse, or here when building the request params
     * throws.
     */
    private void featchProductDetail() {
        LoadingDialog.make(this).show();

        try {
            JSONObject params = new JSONObject();
            params.put("PROD_CLS_ID", productId);
            HttpClient.getInstance(this).requestAsyn("ProductDetailFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    productResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    productResponse("", errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * After a successful parse this builds the pager pages, adjusts the buttons for presale
     * products, and then requests favorite state and coupons.
     */
    private void productResponse(String result, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.getInt("CODE") != ResponseCodeUtils.CODE_SUCCESS) {
                String msg = resultObj.optString("ERROR");
                if (TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.net_error);
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // getJSONObject throws when DATA is missing; the outer catch turns that into the
            // data-error toast.
            JSONObject dataObj = resultObj.getJSONObject("DATA");
            detailInfo = new ProductDetailInfo(dataObj);
            if (null != detailInfo) {
                // If onResume already added the owner bar, its earn price is filled in now that
                // the detail exists.
                if (null != ownerView) {
                    ownerView.showEarn(getEarnPrice());
                }

                ProductInfoView infoView = new ProductInfoView(this);
                infoView.setOnProductInfoViewListener(new ProductInfoView.OnProductInfoViewListener() {
                    @Override
                    public void showPopWindow(int index) {
                        // Index 10 opens the full-screen image list; every other index goes to
                        // productItemViewClick.
                        if (index == 10) {
                            loadProductDetailImageList();
                            return;
                        }
                        productItemViewClick(index);
                    }

                    @Override
                    public void tagViewClick(TFTagInfo info) {
                        tagClick(info);
                    }
                });
                infoView.setProductInfo(detailInfo);

                ProductImageListView imageListView = new ProductImageListView(this, false);
                ProductAppraiseTable appraiseTable = new ProductAppraiseTable(this);

                // The order here sets the pager indices that onPageSelected, the coupon callbacks
                // and the back button rely on.
                pageArray = new ArrayList<>();
                pageArray.add(infoView);
                pageArray.add(imageListView);
                pageArray.add(appraiseTable);
                ProductViewPagerAdapter adapter = new ProductViewPagerAdapter();
                viewPager.setAdapter(adapter);

                // For presale products the buy button shows the deposit wording for type 1 and the
                // rush-buy wording otherwise. The cart button is greyed to match the guard in the
                // click listener.
                if (null != detailInfo.getPresaleInfo()) {
                    Button buyBtn = findViewById(R.id.product_buy_btn);
                    if (detailInfo.getPresaleInfo().getPresaleType() == 1) {
                        buyBtn.setText("支付定金");
                    } else {
                        buyBtn.setText("立即抢购");
                    }

                    Button shopBagBtn = findViewById(R.id.product_addShopbag_btn);
                    shopBagBtn.setBackgroundColor(getResources().getColor(R.color.viewBg));
                    shopBagBtn.setTextColor(getResources().getColor(R.color.textNormal));
                }

                // These run only after pageArray exists, because couponResponse writes to the info
                // page at index 0.
                featchFavoriteState();
                featchCoupon(false);
            }
        } catch (Exception e) {
            Toast.makeText(this, "数据错误，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void tagClick(TFTagInfo tagInfo) {
        TagJumpParser.parse(this, tagInfo);
    }

    /**
     * The loading dialog is shown only when asked; couponResponse cancels the dialog either way.
     */
    private void featchCoupon(boolean showLoading) {
        if (showLoading) {
            LoadingDialog.make(this).show();
        }

        try {
            JSONObject params = new JSONObject();
            params.put("PRODUCT_CLS_ID", productId);
            HttpClient.getInstance(this).requestAsyn("CouponPlatFilter", HttpClient.TYPE_POST_JOSN, params, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    couponResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    couponResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    /**
     * Rebuilds couponArr from the DATA array. When the first coupon has user status 1, its name is
     * shown on the info page. A missing DATA array makes the loop throw, and the catch only logs
     * it.
     */
    private void couponResponse(String result, String error) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(this, "优惠券信息获取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray dataArr = object.optJSONArray("DATA");
            couponArr = new ArrayList<>();
            for (int i=0; i<dataArr.length(); i++) {
                JSONObject couponObj = dataArr.optJSONObject(i);
                TFCouponInfo info = new TFCouponInfo(couponObj);
                couponArr.add(info);
            }
            if (couponArr.size() > 0) {
                TFCouponInfo info = couponArr.get(0);
                if (info.getUserStatus() == 1) {
                    ProductInfoView infoView = (ProductInfoView) pageArray.get(0);
                    infoView.updateCoupon(info.getCpName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt views from pageArray without inflating anything; each view is its own
     * key object.
     */
    class ProductViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageArray.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added to the pager container and also returned, so isViewFromObject can
            // match it by identity.
            View contentView = pageArray.get(position);
            container.addView(contentView);
            return pageArray.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view from the container; it stays in pageArray for reuse.
            container.removeView(pageArray.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The share poster built by loadDrawView, read later inside the async image callbacks.
     */
    private View drawView;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the segment in step with swipes. Page 1 gets the detail images and page 2 requests
     * appraisals each time it is selected, so returning to page 2 fetches them again.
     */
    @Override
    public void onPageSelected(int position) {
        segmentView.setSelect(position);
        if (position == 1) {
            ProductImageListView imageListView = (ProductImageListView) pageArray.get(position);
            imageListView.setDataArray(detailInfo.getDetailImgArray());
        } else if (position == 2) {
            ProductAppraiseTable appraiseTable = (ProductAppraiseTable) pageArray.get(position);
            appraiseTable.featchAppraise(productId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases Jzvd video playback whenever the activity pauses, so video does not keep
        // playing behind other screens.
        Jzvd.releaseAllVideos();
    }
}
