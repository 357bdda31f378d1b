/*
 * Shows the detail page for the product class id passed in the "id" extra. onCreate wires the
 * scroll view, the top banner and the buttons, then fetchData posts ProductDetailFilter, and
 * dataResponse parses the result into detailInfo. When a positive "fundingId" extra was given,
 * fetchFundingInfo first attaches a funding record. loadProductView or loadFundingView then stacks
 * section views into wrapView, builds the bottom bar and preselects the first size that has stock.
 * That chosen size, confirmItem, is the shared state read by the price display, the earnings
 * figure, the cart request and checkout; the item dialog and initDefaultProduct replace it.
 * Scrolling drives the banner fade, and the detail and material overlays are added to and removed
 * from a frame layout.
 */
package com.priretec.goods.product;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.BottomSheetDialogUtils;
import com.priretec.goods.Utils.GMallScroll;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.LocationUtils;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.dialog.ShareGoodDialog;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.funding.FundingItem;
import com.priretec.goods.kefu.ChatModel;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.ProductInfo;
import com.priretec.goods.main.ShopInfo;
import com.priretec.goods.module.comment.NewAppraiseActivity;
import com.priretec.goods.module.comment.bean.AddressBean;
import com.priretec.goods.module.comment.view.CommentMainView;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.priretec.goods.pay.OrderConfirmActivity;
import com.priretec.goods.product.tf.ProductAttributeView;
import com.priretec.goods.product.tf.ProductColorInfo;
import com.priretec.goods.product.tf.ProductDeliverView;
import com.priretec.goods.product.tf.ProductFundingView;
import com.priretec.goods.product.tf.ProductGuessAndHotView;
import com.priretec.goods.product.tf.ProductItemDialog;
import com.priretec.goods.product.tf.ProductPromotionItem;
import com.priretec.goods.product.tf.ProductSeckillView;
import com.priretec.goods.product.tf.ProductShopView;
import com.priretec.goods.product.tf.ProductTopBanner;
import com.priretec.goods.product.tf.TFProductDetailView;
import com.priretec.goods.product.tf.TFProductInfo;
import com.priretec.goods.product.tf.TFProductInfoView;
import com.priretec.goods.product.view.ProductMaterialView;
import com.priretec.goods.store.BrandShopActivity;
import com.priretec.goods.store.TFTagInfo;
import com.priretec.goods.views.PresaleTimerView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:    商品详情Controller
 */
public class TFProductActivity extends AppCompatActivity {

    /**
     * Floating menu layer. The scroll handler shows it while the offset is within the banner
     * height and hides it past that point; showMaterialView also hides it after a 200 ms delay.
     */
    private RelativeLayout menuWrap;
    private LinearLayout wrapView;
    private ProductTopBanner topBanner;
    /**
     * Product class id read from the "id" extra. It is sent as PROD_CLS_ID to the detail request
     * and as PRODUCT_CLS_ID to the cart. When it is empty, onCreate returns before the scroll
     * listener is set, before any data is fetched and before materialTextView is assigned.
     */
    private String clsId;
    /**
     * Set to the screen width in pixels. The scroll handler divides the vertical offset by it to
     * get the banner fade ratio, so the fade always finishes after one screen width of scrolling.
     */
    private int bannerHeight;
    /**
     * Becomes true in onResume when detailInfo is loaded and a shop id is present. It is never
     * reset to false, so that branch rebuilds the bottom bar at most once per activity.
     */
    private boolean isOwner;

    /**
     * Detail overlay created by showDetailView. It is set back to null when its dismiss animation
     * ends, so a null value means no detail overlay is in the frame layout.
     */
    private TFProductDetailView detailView;

    private ProductDeliverView deliverView;
    /**
     * Material overlay added by showMaterialView and cleared by dismissMaterialView. tapTabbar and
     * tapTopBarMenu test it for null to decide whether to close it or fall through to other
     * actions.
     */
    private ProductMaterialView materialView;

    /**
     * False only until the first onResume. Every later resume, such as coming back from login or
     * checkout, plays the slide-left-in, slide-right-out transition.
     */
    private boolean isAnim;
    /**
     * Stays 0 unless the intent carries "fundingId". A positive value makes dataResponse fetch the
     * funding record before any view is built.
     */
    private int fundingId;
    /**
     * Scroll container of the page. Its listener fades the banner, and showMaterialView and
     * tapTopBarMenu call fullScroll on it to jump to the bottom or the top.
     */
    private GMallScroll gMallScroll;

    //key views
    private ProductBottomView bottomView;
    /**
     * Row that shows the current colour, spec and count and opens the item dialog when tapped.
     * Both load methods create it before initDefaultProduct runs, because updateGoodsInfo writes
     * its label.
     */
    private ProductAttributeView attributeView;
    /**
     * Price and name block. Only loadProductView creates it, so it stays null on funding pages;
     * updateInfo checks for null before updating it.
     */
    private TFProductInfoView infoView;
    /**
     * Label shown only to users with a shop id. It stays null when onCreate returns early for a
     * missing id, and onResume skips all visibility work in that case.
     */
    private TextView materialTextView;
    /**
     * Created only for presale products that have no seckill id. When it is present, updateInfo
     * passes it the chosen price so it can refresh its figures.
     */
    private PresaleTimerView presaleTimerView;
    /**
     * 确定规格，库存等信息
     */
    private ProductSizeItem confirmItem;
    private ProductColorInfo currentProductColorInfo;
    /**
     * Parsed product data. It is null until the detail request succeeds, and every builder, price
     * calculation and action method reads it. Share, for example, returns at once while it is
     * still null.
     */
    private TFProductInfo detailInfo;
    /**
     * Delivery address the user picked from the sheet, or the default address found by
     * setAddressData. buyProduct passes it to order confirmation as "addressBean" only when it is
     * set.
     */
    private AddressBean currentAddressBean;

    /**
     * Replaced by the parsed receiver list when that list is non-empty. The delivery row opens the
     * address picker only while this list has entries.
     */
    private List<AddressBean> mAddressData = new ArrayList<>();


    /**
     * Shared click handler for the share, back and home images and the material label. It
     * dispatches on the view id, and any other id does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tf_product_share){ //分享
                shareAction();
            }else if (v.getId() == R.id.tf_product_back){ //关闭
                finish();
            }else if(v.getId() == R.id.tf_product_main){
                jumpMain();
            }else if (v.getId() == R.id.tf_product_material_view){ //样图实拍
                showMaterialView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share, back and home images get their listener before the id check, so they still
        // work on a page that loads nothing.
        setContentView(R.layout.activity_tfproduct);

        ((ImageView)findViewById(R.id.tf_product_share)).setOnClickListener(listener);
        ((ImageView)findViewById(R.id.tf_product_back)).setOnClickListener(listener);
        ((ImageView)findViewById(R.id.tf_product_main)).setOnClickListener(listener);

        Intent intent = getIntent();
        clsId = intent.getStringExtra("id");
        // Without an id the page stays empty: no scroll listener, no top bar listener, no fetch,
        // and materialTextView stays null.
        if (TextUtils.isEmpty(clsId)){
            return;
        }

        gMallScroll = (GMallScroll)findViewById(R.id.tf_product_scroll);
        // Fades the top banner in as the page scrolls through the banner area, and switches the
        // banner to its solid state once the page has scrolled past it.
        gMallScroll.setOnScrollChangeListener(new GMallScroll.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int y, int oldY) {
                // Within 20 px of the top, the banner is hidden. For users with a shop id the
                // material label is shown again.
                if (y < 20){
                    if (topBanner.getVisibility() == View.VISIBLE){
                        topBanner.setVisibility(View.GONE);
                    }

                    if (UserInfo.instance().getShopId() > 0 ){
                        if (materialTextView.getVisibility() == View.GONE){
                            materialTextView.setVisibility(View.VISIBLE);
                        }
                    }

                }else{
                    double y1 = y;
                    double bHeight = bannerHeight;
                    // Ratio of the scroll offset to the banner height. With a 1080 px wide screen,
                    // y = 540 gives 0.5, and the alpha set below becomes (int)(0.5 * 255) = 127.
                    double percent = y1 * 1.0 / bHeight ; //根据Y坐标算出当前滑动的比例
                    // A ratio above 1 means the page has scrolled past the banner area. The
                    // floating menu is hidden and the banner is switched to its scrolled state;
                    // the alpha is left as it was.
                    if (percent > 1){
                        //滑过图片区域
                        menuWrap.setVisibility(View.GONE);
                        topBanner.changeState(true);
                    }else{
                        // Inside the banner area the material label is hidden for shop users,
                        // because the banner can show its own material entry.
                        if (UserInfo.instance().getShopId() > 0 ) {
                            if (materialTextView.getVisibility() == View.VISIBLE) {
                                materialTextView.setVisibility(View.GONE);
                            }
                        }
                        // The banner is made visible and reset to its unscrolled state only when
                        // it was hidden, so it is not reset on every scroll event.
                        if (topBanner.getVisibility() == View.GONE){
                            topBanner.setVisibility(View.VISIBLE);
                            topBanner.changeState(false);
                        }

                        if (menuWrap.getVisibility() == View.GONE){
                            menuWrap.setVisibility(View.VISIBLE);
                        }

                        // Alpha runs from 0 to 255 as the ratio goes from 0 to 1; for example, y =
                        // 270 on a 1080 px screen gives 63.
                        topBanner.getBackground().setAlpha((int)(percent * 255));
                    }
                }
            }

            @Override
            public void didScrollHandler(boolean isBottom) {
                if (isBottom){
                    if (topBanner.getVisibility() == View.VISIBLE){
                        topBanner.setVisibility(View.GONE);
                    }
                }else{
                    showDetailView();

                }
            }
        });

        topBanner = (ProductTopBanner)findViewById(R.id.tf_product_top_banner);
        // Segment taps arrive as index + 10 and are passed to tapTabbar. Menu taps go to
        // tapTopBarMenu unchanged.
        topBanner.setOnProductTopBarListener(new ProductTopBanner.OnProductTopBarListener() {
            @Override
            public void clickSegment(int index) {
                // Removes the offset of 10, so a tap reported as 11 becomes tab 1, which opens the
                // detail view in tapTabbar.
                int newIndex = index - 10;
                tapTabbar(newIndex);
            }

            @Override
            public void clickMenuView(int index) {
                tapTopBarMenu(index);
            }
        });

        // The fade distance is the screen width in pixels, so a 1080 px wide screen fades the
        // banner over 1080 px of scroll.
        bannerHeight = MallUtil.screenWidth(this);

        menuWrap = (RelativeLayout)findViewById(R.id.tf_product_menu_wrap);

        wrapView = (LinearLayout)findViewById(R.id.tf_product_wrap);

        // Read only when the extra is present. An absent extra leaves the field at 0, which
        // dataResponse treats as a normal product.
        if (intent.hasExtra("fundingId")){
            fundingId = intent.getIntExtra("fundingId",0);
        }

        fetchData();

        materialTextView = (TextView)findViewById(R.id.tf_product_material_view);
        // The material label uses the shared listener, which opens the material view.
        materialTextView.setOnClickListener(listener);

    }

    @Override
    protected void onResume() {
        // The first resume follows onCreate and only sets the flag. Each later resume overrides
        // the transition with the back animation.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();

        // After a login made from this page, the first resume that sees a shop id marks the user
        // as owner and rebuilds the bottom bar so it can show earnings.
        if (detailInfo != null){
            if (!isOwner){
                if (UserInfo.instance().getShopId() > 0){
                    isOwner = true;
                    loadBottomView();
                }
            }
        }

        // materialTextView is null when onCreate returned early for a missing id, and topBanner
        // may not be set either in that case.
        if (materialTextView == null) return;
        // The material entry is shown in both the label and the banner only for users with a shop
        // id; everyone else has both hidden.
        if (UserInfo.instance().getShopId() > 0){
            materialTextView.setVisibility(View.VISIBLE);
            topBanner.showMaterial(true);
        }else{
            materialTextView.setVisibility(View.GONE);
            topBanner.showMaterial(false);
        }
    }

    /**
     * Tab 0 closes both overlays. Tab 1 closes the material view and opens the detail view. Any
     * other index closes the detail view and opens the material view.
     */
    private void tapTabbar(int i) {
        if (i == 0){
            if (materialView != null){
                dismissMaterialView();
            }
            if (detailView != null){
                dismissDetialView();
            }
        }else if (i == 1){
            if (materialView != null){
                dismissMaterialView();
            }
            showDetailView();
        }else{
            if (detailView != null){
                dismissDetialView();
            }
            showMaterialView();
        }
    }

    /**
     * Shows the loading dialog and posts the class id to ProductDetailFilter. Both callbacks route
     * to dataResponse, which cancels the dialog.
     */
    private void fetchData(){
        LoadingDialog.make(this).show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("PROD_CLS_ID",clsId);
            HttpClient.getInstance(this).requestAsynPost("ProductDetailFilter", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-empty error is shown as a toast and ends processing. On success the DATA object
     * becomes detailInfo; a positive fundingId chains to fetchFundingInfo, otherwise the page is
     * built at once.
     */
    private void dataResponse(String result,String error){
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing CODE reads as 0 and goes to the error branch.
            int code = jsonObject.optInt("CODE",0);
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                JSONObject dataObject = jsonObject.optJSONObject("DATA");
                Log.e("tfProductInfo==",dataObject.toString());
                detailInfo = new TFProductInfo(dataObject);
                if (fundingId > 0){
                    fetchFundingInfo(fundingId);
                }else{
                    loadProductView();
                }
            }else{
                // ERROR from the server is shown when present; otherwise the generic network error
                // string is shown. Parse exceptions are only printed, and the page stays empty.
                String err = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(err)) err = getResources().getString(R.string.net_error);
                Toast.makeText(this,err, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requests the current funding record for the given id. A non-positive id shows a toast and
     * sends no request.
     */
    private void fetchFundingInfo(int id){
        if (id <= 0){
            Toast.makeText(this,"商品id错误", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.make(this).show();
        try{
            JSONObject obj = new JSONObject();
            obj.put("FUNDING_ID",id);
            // IS_CURRENT is sent as true with the funding id. The reply goes to fundingResponse,
            // which attaches the record to detailInfo before the page is built.
            obj.put("IS_CURRENT",true);
            HttpClient.getInstance(this).requestAsynPost("FundingFilter", obj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    fundingResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    fundingResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses only the first element of the DATA array. An empty or missing array returns without a
     * message, and no page views are built.
     */
    private void fundingResponse(String result,String error){
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error, Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE",0);
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                JSONArray array = jsonObject.optJSONArray("DATA");
                if (array == null || array.length() == 0) return;
                JSONObject dataObject = array.optJSONObject(0);
                FundingItem fundingItem = new FundingItem(dataObject);
                // The funding item must be attached before loadProductView, which checks it to
                // choose the funding layout.
                detailInfo.setFundingItem(fundingItem);
                loadProductView();
            }else{
                String err = jsonObject.optString("ERROR");
                if (TextUtils.isEmpty(err)) err = getResources().getString(R.string.net_error);
                Toast.makeText(this,err, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the normal product page from top to bottom in wrapView: media, then an optional
     * seckill or presale header, info, attributes, promotion, delivery, comments, recommendations
     * and shop. It finishes with the bottom bar and the default selection. The addView order is
     * the on-screen order. initDefaultProduct runs last because updateGoodsInfo writes to
     * attributeView and infoView and, for shop users, to bottomView.
     */
    private void loadProductView(){
        //media
        ProductMediaView mediaView = new ProductMediaView(this);
        // The media view gets the slide images, the video source and the video cover. It is added
        // first in both layouts.
        mediaView.loadView(detailInfo.getSlideArr(),detailInfo.getVideoSrc(),detailInfo.getVideoCover());
        LinearLayout.LayoutParams mediaParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapView.addView(mediaView,mediaParam);
        //sale price
        if (detailInfo.getFundingItem() != null){
            loadFundingView();
            return;
        }
        // 10 dp converted to pixels. Fixed heights are multiples of it; for example, sp10 * 4 is a
        // 40 dp row and sp10 * 3 is the 30 dp seckill bar.
        int sp10 = MallUtil.dp2px(this,10);
        double sellPrice = detailInfo.getSalePrice();

        // A non-zero seckill id takes precedence over presale. The seckill price is used when
        // MallUtil.laterThanNow reports the start time as later than now; otherwise the sale price
        // is shown.
        if (detailInfo.getMiaoshaId() != 0){
            ProductSeckillView seckillView = new ProductSeckillView(this);
            LinearLayout.LayoutParams seckillParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sp10 * 3);
            wrapView.addView(seckillView,seckillParm);
            if (MallUtil.laterThanNow(detailInfo.getMiaoshaStartTime())){
                sellPrice = detailInfo.getMiaoshaPrice();
            }else{
                sellPrice = detailInfo.getSalePrice();
            }
            // The countdown reports to productSeckillTimeOut. A value of true disables the buy
            // button, and false reloads the whole page.
            seckillView.setOnSeckillTimeOutListener(new ProductSeckillView.OnSeckillTimeOutListener() {
                @Override
                public void seckillTimeOut(boolean isTimeOut) {
                    productSeckillTimeOut(isTimeOut);
                }
            });
            seckillView.loadSeckillInfo(detailInfo.getMiaoshaStartTime(),detailInfo.getMiaoshaEndTime(),detailInfo.getMiaoshaPrice());
        }else if (detailInfo.getPresaleInfo() != null){
            presaleTimerView = new PresaleTimerView(this);
            wrapView.addView(presaleTimerView);
            // Presale products show the presale price, and the timer view also gets the name and
            // the sold count.
            sellPrice = detailInfo.getPresaleInfo().getPresalePrice();
            presaleTimerView.updatePresaleInfo(detailInfo.getPresaleInfo(),detailInfo.getName(), detailInfo.getSoldCount());
        }

        infoView = new TFProductInfoView(this);
        LinearLayout.LayoutParams infoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapView.addView(infoView,infoParam);
        // Tag taps are passed to TagJumpParser with this activity as the context.
        infoView.setOnProductInfoViewListener(new TFProductInfoView.OnProductInfoViewListener() {
            @Override
            public void tagAction(TFTagInfo info) {
                TagJumpParser.parse(TFProductActivity.this,info);
            }
        });

        // The score rebate rate comes from GIFT_RULE. Without a rule, 0 is passed together with
        // the sale price, the list price and the tags.
        if (detailInfo.getGIFT_RULE() != null){
            infoView.loadInfoView(sellPrice,detailInfo.getPrice(),detailInfo.getGIFT_RULE().getSCORE_REBATE_RATE(),detailInfo.getTagArr());
        }else{
            infoView.loadInfoView(sellPrice,detailInfo.getPrice(),0,detailInfo.getTagArr());
        }
        infoView.loadProductName(detailInfo.getName(),detailInfo.getDescribe());

        int sellCount = 0;
        int limitCount = 0;

        // Adds up sold and listed quantities across all sizes for the progress bar. For example,
        // sizes at 3 of 10 and 2 of 5 give 5 sold of 15.
        for (int i = 0; i < detailInfo.getSizeArr().size(); i++){
            sellCount += detailInfo.getSizeArr().get(i).getSaleQty();
            limitCount += detailInfo.getSizeArr().get(i).getListQty();
        }

        infoView.setProgressData(sellCount,limitCount);


        //attribute view
        attributeView = new ProductAttributeView(this);
        LinearLayout.LayoutParams attrParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sp10 * 4);
        attrParam.setMargins(0,sp10 ,0, 0);
        wrapView.addView(attributeView,attrParam);
        // Tapping the attribute row opens the item dialog. In this layout no funding item is
        // present, so the sale price branch applies.
        attributeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price = detailInfo.getSalePrice();
                if (detailInfo.getFundingItem() != null){
                    price = detailInfo.getFundingPrice();
                }
                chooseProductItem(price);
            }
        });

        //promotion view
        ProductPromotionItem promotionItem = new ProductPromotionItem(this);
        LinearLayout.LayoutParams couponParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sp10 * 4);
        wrapView.addView(promotionItem,couponParam);
        // The promotion row is keyed by the product id as a string, and its coupon action sends
        // logged-out users to login.
        promotionItem.setClsId(String.valueOf(detailInfo.getId()));
        promotionItem.setOnTapCouponItemListener(new ProductPromotionItem.OnTapCouponItemListener() {
            @Override
            public void couponLoginAction() {
                loginAction();
            }
        });

        deliverView = new ProductDeliverView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The picker opens only after getAddressData has filled mAddressData. A chosen address is
        // shown as province, city, county and street, and becomes currentAddressBean for checkout.
        deliverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddressData != null && mAddressData.size() > 0){
                    BottomSheetDialogUtils.showBottomSheetDialog(TFProductActivity.this, TFProductActivity.this, mAddressData, new BottomSheetDialogUtils.OnItemSelectedLisener() {
                        @Override
                        public void onItemSeleced(AddressBean bean) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(bean.getPROVINCE())
                                    .append(" ")
                                    .append(bean.getCITY())
                                    .append(" ")
                                    .append(bean.getCOUNTY())
                                    .append(" ")
                                    .append(bean.getADDRESS());
                                    deliverView.setData(buffer.toString(), true);
                                    currentAddressBean = bean;
                        }
                    });
                }
            }
        });
        // The row is added before the address request starts, because getAddressData returns early
        // while deliverView is null.
        wrapView.addView(deliverView,layoutParams);

        //获取地址信息
        getAddressData();

        // With a positive comment count, the comment view loads comments by product id. Otherwise
        // a plain 40 dp text row shows the no-appraise string.
        if (detailInfo.getCommentCount() > 0){
            //appraise view
            CommentMainView commentView = new CommentMainView(this,true);
            LinearLayout.LayoutParams appParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            appParam.setMargins(0,sp10,0,0);
            wrapView.addView(commentView,appParam);
            commentView.refresh(true, String.valueOf("" + detailInfo.getId()));
        }else{
            TextView textView = new TextView(this);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextSize(13);
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(sp10,0,0,0);
            LinearLayout.LayoutParams appParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sp10 * 4);
            // sp10/10 uses integer division to get about 1 dp; for example, 30 px / 10 gives a 3
            // px gap on a 3x screen.
            appParam.setMargins(0,sp10/10,0,0);
            wrapView.addView(textView,appParam);
            textView.setText(getResources().getString(R.string.no_appraise));
        }

        //guess
        if (detailInfo.getTemplateInfo() != null){
            // The recommendation block appears only when the product has template info. It
            // receives the product id and the category id as strings and a reference to this
            // activity.
            ProductGuessAndHotView guessAndHotView = new ProductGuessAndHotView(this);
            LinearLayout.LayoutParams hotParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            hotParam.setMargins(0,sp10,0,0);
            wrapView.addView(guessAndHotView,hotParam);
            guessAndHotView.showTemplateView(detailInfo.getTemplateInfo(),"" + detailInfo.getId(),detailInfo.getCategoryId() + "");
            guessAndHotView.setActivity(this);
        }

        //店铺
        ProductShopView shopView = new ProductShopView(this);
        LinearLayout.LayoutParams shopParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        shopParam.setMargins(0, sp10, 0, sp10);
        wrapView.addView(shopView,shopParam);
        // Tapping the shop row opens the brand shop page for the product's store.
        shopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpShopActivity();
            }
        });
        shopView.showShopInfo(detailInfo.getStoreInfo());

        //bottom
        loadBottomView();

        //init product info
        initDefaultProduct();
    }

    private void loadFundingView(){
        // Funding layout: funding header, attributes, comments, recommendations and shop. It has
        // no price info, promotion, delivery, seckill or presale views, so infoView, deliverView
        // and presaleTimerView stay null and no address is loaded.
        ProductFundingView fundingView = new ProductFundingView(this);
        LinearLayout.LayoutParams fundingLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapView.addView(fundingView,fundingLayout);
        // The funding header gets the funding record and the product name.
        fundingView.updateFundingInfo(detailInfo.getFundingItem(),detailInfo.getName());

        int sp10 = MallUtil.dp2px(this,10);

        //attribute view
        attributeView = new ProductAttributeView(this);
        LinearLayout.LayoutParams attrParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sp10 * 4);
        attrParam.setMargins(0,sp10 ,0, 0);
        wrapView.addView(attributeView,attrParam);
        attributeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double sellPrice = detailInfo.getFundingPrice();
                chooseProductItem(sellPrice);
            }
        });

        // Unlike the normal layout, this choice depends on getProductComment being non-null rather
        // than on the comment count.
        if (detailInfo.getProductComment() != null){
            //appraise view
            CommentMainView commentView = new CommentMainView(this,true);
            LinearLayout.LayoutParams appParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            appParam.setMargins(0,sp10,0,0);
            wrapView.addView(commentView,appParam);
            commentView.refresh(true, String.valueOf("" + detailInfo.getId()));
        }else{
            TextView textView = new TextView(this);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextSize(13);
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(sp10,0,0,0);
            LinearLayout.LayoutParams appParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sp10 * 4);
            appParam.setMargins(0,sp10/10,0,0);
            wrapView.addView(textView,appParam);
            textView.setText(getResources().getString(R.string.no_appraise));
        }

        //guess
        if (detailInfo.getTemplateInfo() != null){
            ProductGuessAndHotView guessAndHotView = new ProductGuessAndHotView(this);
            LinearLayout.LayoutParams hotParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            hotParam.setMargins(0,sp10,0,0);
            wrapView.addView(guessAndHotView,hotParam);
            guessAndHotView.showTemplateView(detailInfo.getTemplateInfo(),"" + detailInfo.getId(),detailInfo.getCategoryId() + "");
            guessAndHotView.setActivity(this);
        }

        //店铺
        ProductShopView shopView = new ProductShopView(this);
        LinearLayout.LayoutParams shopParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        shopParam.setMargins(0, sp10, 0, sp10);
        wrapView.addView(shopView,shopParam);
        shopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpShopActivity();
            }
        });
        // The shop, bottom bar and default selection follow the same order as in loadProductView,
        // so initDefaultProduct still finds attributeView and bottomView in place.
        shopView.showShopInfo(detailInfo.getStoreInfo());

        //bottom
        loadBottomView();

        //init product info
        initDefaultProduct();
    }

    /**
     * Removes any existing bottom bar before adding a new one, so it can be rebuilt after a login
     * or a reload without stacking. The bar type follows the sale mode: funding, presale (type 1
     * or full) or normal.
     */
    private void loadBottomView(){

        LinearLayout bottomWrap = (LinearLayout)findViewById(R.id.tf_product_bottom_wrap);

        if (bottomView != null){
            bottomWrap.removeView(bottomView);
            bottomView = null;
        }

        bottomView = new ProductBottomView(this);
        LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        bottomWrap.addView(bottomView,bottomParam);
        // All bottom bar taps go through bottomViewAction, which checks the login before acting.
        bottomView.setOnProductBottomViewListener(new ProductBottomView.ProductBottomViewListener() {
            @Override
            public void bottomViewClick(int index) {
                bottomViewAction(index);
            }
        });

        // For funding, sharing is disabled in both the banner and the top share image unless the
        // funding status is 1.
        if (detailInfo.getFundingItem() != null){
            bottomView.loadView(ProductBottomView.BottomViewTypeFunding);
            bottomView.setFundingInfo(detailInfo.getFundingItem().getId(),detailInfo.getFundingItem().getStatus());
            if (detailInfo.getFundingItem().getStatus() != 1){
                topBanner.forbitShare();
                ((ImageView)findViewById(R.id.tf_product_share)).setEnabled(false);
            }
        }else if (detailInfo.getPresaleInfo() != null){
            // Presale type 1 uses the presale bar; any other presale type uses the presale-all
            // bar.
            if (detailInfo.getPresaleInfo().getPresaleType() == 1) {
                bottomView.loadView(ProductBottomView.BottomViewTypePresale);
            }else{
                bottomView.loadView(ProductBottomView.BottomViewTypePresaleAll);
            }

            bottomView.setFavoriteInfo(detailInfo.getId(), 2);
        }else{
            bottomView.loadView(ProductBottomView.BottomViewTypeNormal);
            bottomView.setFavoriteInfo(detailInfo.getId(), 2);
            // Shop users see an earnings figure. With a selection it is (price - product price) *
            // DISTRIBUTION_REBATE_RATE / 100, but never below 0; for example, 120 and 80 at a rate
            // of 10 give 4. Without a selection, the seckill or sale price is passed as it is.
            if (UserInfo.instance().getShopId() > 0){
                if (detailInfo.getGIFT_RULE() != null){
                    double price;
                    if (confirmItem != null){
                        // EVENT_TYPE 1 selects the size's sale price; any other value selects its
                        // event price. The same rule is repeated in updateInfo, shareAction, the
                        // cart request and buyProduct.
                        if (detailInfo.getEVENT_TYPE() == 1) {
                            price = confirmItem.getSalePrice();
                        }else{
                            price = confirmItem.getEventPrice();
                        }
                    }else{
                        if (detailInfo.getMiaoshaId() > 0){
                            price = detailInfo.getMiaoshaPrice();
                        }else{
                            price = detailInfo.getSalePrice();
                        }
                    }

                    if (confirmItem != null){
                        price -= confirmItem.getProductPrice();
                        price = price * detailInfo.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE() / 100;
                        if (price < 0) price = 0;
                    }
                    bottomView.showEarn(price);
                }else{
                    bottomView.showEarn(0);
                }
            }
        }
    }

    /**
     * Adds a new detail overlay below the 50 dp menu bar, fills it from detailInfo and slides it
     * up over 300 ms. The banner segment switches to 1.
     */
    private void showDetailView(){
        detailView = new TFProductDetailView(this);
        int menuBar = MallUtil.dp2px(this,50);
        FrameLayout layout = (FrameLayout)findViewById(R.id.tf_product_frame_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,menuBar,0,0);
        layout.addView(detailView,params);
        detailView.loadDetailView(detailInfo);
        detailView.setOnTFDetailViewListener(new TFProductDetailView.OnTFDetailViewListener() {
            @Override
            public void detailViewDismiss() {
                dismissDetialView();
            }
        });
        int y = MallUtil.screenWidth(this);

        // Starts one screen width below its final position and ends at 0. Fill-after keeps the
        // final frame once the animation ends.
        Animation animation = new TranslateAnimation(0,0,y,0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        detailView.setAnimation(animation);
        animation.startNow();

        topBanner.changeSegment(1);

    }

    /**
     * Slides the overlay down by the frame's height over 300 ms. When the animation ends, the
     * overlay is removed, detailView is cleared and the banner segment goes back to 0. Returns at
     * once when no overlay is shown.
     */
    private void dismissDetialView(){
        if (detailView == null) return;
        detailView.clearAnimation();
        FrameLayout layout = (FrameLayout)findViewById(R.id.tf_product_frame_layout);
        Animation animation = new TranslateAnimation(0,0,0,layout.getHeight());
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        detailView.setAnimation(animation);
        animation.startNow();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the animation end so the slide-out stays visible.
                FrameLayout layout = (FrameLayout)findViewById(R.id.tf_product_frame_layout);
                layout.removeView(detailView);
                detailView = null;
                topBanner.changeSegment(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //秒杀商品
    private void productSeckillTimeOut(boolean isTimeOut){
        // A value of true greys out and disables the buy button. A value of false closes the
        // detail overlay, clears every section and the bottom bar, and then refetches so the page
        // is rebuilt for the new price state.
        if (isTimeOut){
            bottomView.getBuyView().setEnabled(false);
            bottomView.getBuyView().setBackgroundColor(getResources().getColor(R.color.colorLine));
            bottomView.getBuyView().setTextColor(getResources().getColor(R.color.colorLightGray));
        }else{
            dismissDetialView();
            topBanner.changeSegment(0);
            // Clearing wrapView first keeps the refetch from stacking a second copy of every
            // section under the first.
            wrapView.removeAllViews();
            LinearLayout bottomWrap = (LinearLayout)findViewById(R.id.tf_product_bottom_wrap);
            if (bottomView != null){
                bottomWrap.removeView(bottomView);
                bottomView = null;
            }
            fetchData();
        }
    }

    /**
     * Returns 1 for funding, presale or assemble products and 0 otherwise. The item dialog
     * receives this value as its sell type.
     */
    public int getSellType(TFProductInfo infoModel){
        if (infoModel.getFundingItem() != null ||
                infoModel.getPresaleInfo() != null ||
                infoModel.getAssembleInfo() != null){
            return 1;
        }

        return 0;
    }

    /**
     * Entry point for opening the item dialog. The attribute row, addShopbag and buyProduct all
     * come here when there is nothing to act on yet.
     */
    private void chooseProductItem(double sellPrice) {
        showSelectProductTypeDialog();
    }

    private void showSelectProductTypeDialog(){
        // A LIMIT_QTY of 0 or less means no limit, which is passed on as 0.
        int limitCount = 0;
        if (detailInfo.getGIFT_RULE() != null){
            limitCount = detailInfo.getGIFT_RULE().getLIMIT_QTY() > 0 ? detailInfo.getGIFT_RULE().getLIMIT_QTY() : 0;
        }
        // The dialog gets the colours, sizes, limit, sell type, EVENT_TYPE and the current
        // selection, so it can start from confirmItem.
        ProductItemDialog dialog = new ProductItemDialog(this);
        dialog.itemShow(this,
                        detailInfo.getColorArr(),
                        detailInfo.getSizeArr(), limitCount,
                        getSellType(detailInfo),
                        detailInfo.getEVENT_TYPE(),
                        confirmItem
        );
        // Confirm first updates the shown selection through updateGoodsInfo. It then buys at once,
        // unless this is a funding item whose status is not 1; in that case only the display
        // changes.
        dialog.setOnProductItemDialogListener(new ProductItemDialog.OnProductItemDialogListener() {
            @Override
            public void comfirmProductItem(ProductSizeItem productSizeItem) {
                updateGoodsInfo(productSizeItem);
                if (detailInfo.getFundingItem() != null && detailInfo.getFundingItem().getStatus() != 1){
                }else{
                    confirmItem = productSizeItem;
                    buyProduct();
                }
            }

            @Override
            public void addProductItem(ProductSizeItem productSizeItem) {
                // The label is the choose string, a full-width colon, then the colour, the spec
                // and "x" with the count; a count of 2 ends in "x2".
                String attr = getResources().getString(R.string.product_choose) + "：" +
                        productSizeItem.getColorName() + " " +
                        productSizeItem.getSpecName() + " " + "x" + productSizeItem.getCount()
                ;
                attributeView.setAttribute(attr);
                confirmItem = productSizeItem;
                // The cart request is sent before the price display is refreshed. Both use the
                // confirmItem set just above.
                addShopbag();
                updateInfo();
            }
        });
    }

    /**
     * Walks the colours in order and, for each, its sizes in order, and selects the first size
     * with stock left, with a count of 1. Colour names are compared after trimming. If no size has
     * stock, confirmItem is left as it was.
     */
    public void initDefaultProduct(){
        for (int i = 0; i < detailInfo.getColorArr().size();i ++) {
            ProductColorInfo info = detailInfo.getColorArr().get(i);
            String colorName = info.getName().trim();
            boolean isTapped = false;
            for (int j = 0; j < detailInfo.getSizeArr().size(); j ++) {
                ProductSizeItem item = detailInfo.getSizeArr().get(j);
                if (item.getColorName().trim().equals(colorName)) {
                    // Stock left is listed minus sold; for example, 10 listed and 10 sold gives 0,
                    // so that size is skipped.
                    if ((item.getListQty() - item.getSaleQty()) > 0) {
                        // 初始化选中第一个规格
                        item.setCount(1);
                        updateGoodsInfo(item);
                        isTapped = true;
                        break;
                    }
                }
            }
            // Ends the outer loop after the first match, so only one size is ever preselected.
            if (isTapped == true){
                break;
            }
        }
    }

    /**
     * Central setter for the selection. It refreshes the attribute label, stores the item in
     * confirmItem and recomputes the prices through updateInfo.
     */
    private void updateGoodsInfo(ProductSizeItem sizeItem){
        String attr = getResources().getString(R.string.product_choose) + "：" +
                sizeItem.getColorName() + " " +
                sizeItem.getSpecName() + " " + "x" +sizeItem.getCount()
        ;
        attributeView.setAttribute(attr);
        confirmItem = sizeItem;
        updateInfo();
    }

    /**
     * Requires a non-null confirmItem. It takes the sale price when EVENT_TYPE is 1 and the event
     * price otherwise, then passes it to the presale timer and the info view when they exist. For
     * shop users it recomputes the earnings in the bottom bar, so bottomView must already be
     * built.
     */
    private void updateInfo(){
        double price;
        if (detailInfo.getEVENT_TYPE() == 1){
            price = confirmItem.getSalePrice();
        }else{
            price = confirmItem.getEventPrice();
        }

        if (presaleTimerView != null){
            presaleTimerView.updateWK(price, detailInfo.getPresaleInfo(), detailInfo.getSoldCount());
        }

        // The info view gets the GIFT_RULE score rebate rate, or 0 without a rule.
        if (detailInfo.getGIFT_RULE() != null){
            if (infoView != null){
                confirmItem.getSaleQty();
                infoView.updateInfo(price,detailInfo.getGIFT_RULE().getSCORE_REBATE_RATE());
            }
        }else{
            if (infoView != null){
                confirmItem.getSaleQty();
                infoView.updateInfo(price,0);
            }
        }

        // Same earnings formula as loadBottomView. For example, an event price of 50 against a
        // product price of 60 gives -10, which is clamped to 0.
        if (UserInfo.instance().getShopId() > 0){
            if (detailInfo.getGIFT_RULE() != null){
                double salePrice = confirmItem.getSalePrice();

                double earnPrice = salePrice;
                if (detailInfo.getEVENT_TYPE() == 1){
                    earnPrice = salePrice;
                }else{
                    earnPrice = confirmItem.getEventPrice();
                }

                earnPrice -= confirmItem.getProductPrice();
                earnPrice = earnPrice * detailInfo.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE() / 100;
                if (earnPrice < 0)
                    earnPrice = 0;
                bottomView.showEarn(earnPrice);
            }else{
                bottomView.showEarn(0);
            }
        }
    }

    /**
     * Releases all videos through the Jzvd player whenever the page leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    private void showAllAppraise(){
        NewAppraiseActivity.start(this, clsId);
    }

    /**
     * Opens the brand shop page with the store id from detailInfo as "id", using the forward slide
     * transition.
     */
    private void jumpShopActivity(){
        Intent intent = new Intent(this, BrandShopActivity.class);
        intent.putExtra("id",detailInfo.getStoreInfo().getStoreId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }


    /**
     * Opens the login screen with the forward slide transition. onResume then picks up a new shop
     * id when the user returns.
     */
    private void loginAction(){
        startActivity(new Intent(this, TFLoginActivity.class));
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * Every bottom action requires a logged-in user. Chat, bag, buy now and add to bag (item
     * dialog) and share are handled; other values do nothing.
     */
    private void bottomViewAction(int type){
        if(!UserInfo.instance().isLogin()){
            //还未登录
            loginAction();
            return;
        }
        // The chat is set up with the product name, id, sale price and first slide image, so the
        // slide list must not be empty here.
        if (type == ProductBottomView.BottomViewServer){ //客服
            ChatModel model = new ChatModel();
            model.setTitle(detailInfo.getName());
            model.setOrderId(String.valueOf(detailInfo.getId()));
            model.setPrice(MallUtil.doubleToString(detailInfo.getSalePrice()));
            model.setFromOrder("0");
            model.setDescribe("");
            model.setImageUrl(detailInfo.getSlideArr().get(0));
            model.setItemUrl("");
            KeFuHelper.getInstance().configChatModel(model);
            KeFuHelper.getInstance().startChat();
        }else if (type == ProductBottomView.BottomViewShopBag){
            // The bag action switches the main screen to tab 3.
            jumpShopBag();
        }else if(type == ProductBottomView.BottomViewBuyNow){
            if(!UserInfo.instance().isLogin()){ //还未登录
                loginAction();
                return;
            } else {
                // Buy now and add to bag both open the same item dialog; the dialog's confirm or
                // add callback decides which action follows.
                showSelectProductTypeDialog();
            }
        }else if(type == ProductBottomView.BottomViewAddShopbag){
            if(!UserInfo.instance().isLogin()){ //还未登录
                loginAction();
                return;
            }else{
                showSelectProductTypeDialog();
            }
        }else if (type == ProductBottomView.BottomViewShare){
            shareAction();
        }
    }

    private void tapTopBarMenu(int index) {
        // Index 1 is back: with the material view open it scrolls to the top, closes the view and
        // resets the segment; otherwise the activity finishes. Index 2 goes home and index 3
        // shares.
        if (index == 1){ //返回
            if (materialView != null){
                gMallScroll.fullScroll(ScrollView.FOCUS_UP);
                dismissMaterialView();
                topBanner.changeSegment(0);
            }else{
                finish();
            }
        }else if (index == 2){ //主页
            jumpMain();
        }else if (index == 3){ //分享
            shareAction();
        }
    }

    /**
     * Records tab 3 in UserInfo, then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * finishes the activities above an existing instance of it.
     */
    private void jumpShopBag(){
        UserInfo.instance().setTabBarTag(3);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same as jumpShopBag but records tab 0.
     */
    private void jumpMain(){
        UserInfo.instance().setTabBarTag(0);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Price and cover come from the first size item and first slide, so both lists must be
     * non-empty. Funding shares the funding id instead of the product id.
     */
    private void shareAction(){
        // Share does nothing until detailInfo is loaded.
        if (detailInfo == null) return;
        ProductSizeItem item = detailInfo.getSizeArr().get(0);

        ShareGoodDialog dialog = new ShareGoodDialog(this);

        String cover = detailInfo.getSlideArr().get(0);
        double price;
        // The price follows EVENT_TYPE for the first size, not for confirmItem, so it does not
        // change with the user's selection.
        if (detailInfo.getEVENT_TYPE() == 1){
            price = item.getSalePrice();
        }else{
            price = item.getEventPrice();
        }

        int id = detailInfo.getId();

        int shareId = detailInfo.getId();
        int type;
        // Funding uses FundingShare. Otherwise, users with a shop id get MemberProdShare and
        // everyone else gets ProductNomal.
        if (detailInfo.getFundingItem() != null){
            shareId = detailInfo.getFundingItem().getId();
            type = ShareGoodDialog.FundingShare;
        }else if(UserInfo.instance().getShopId() > 0){
            type = ShareGoodDialog.MemberProdShare;
        }else{
            type = ShareGoodDialog.ProductNomal;
        }
        dialog.setShareId(shareId);
        // The dialog also receives the product id and the list price next to the chosen share
        // price.
        dialog.showDialog(detailInfo.getName(),detailInfo.getDescribe(),cover,id,type,price,detailInfo.getPrice());
    }

    /**
     * Scrolls to the bottom and marks segment 2. After 200 ms it hides the floating menu and shows
     * the banner in its solid state, fully opaque. The material view is then added below the 50 dp
     * toolbar and given detailInfo.
     */
    private void showMaterialView() {
        gMallScroll.fullScroll(ScrollView.FOCUS_DOWN);
        topBanner.changeSegment(2);

        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuWrap.setVisibility(View.GONE);

                        topBanner.setVisibility(View.VISIBLE);
                        topBanner.changeState(true);
                        // Alpha 255 forces the banner fully opaque, overriding whatever the scroll
                        // handler set during the jump.
                        topBanner.getBackground().setAlpha(255);
                    }
                },200);


        materialView = new ProductMaterialView(this);
        int toolbarHeight = MallUtil.dp2px(this, 50);

        FrameLayout layout = (FrameLayout)findViewById(R.id.tf_product_frame_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,toolbarHeight,0,0);
        layout.addView(materialView,params);

        materialView.setDetailInfo(detailInfo);
    }

    /**
     * Removes the view without any animation and clears the field, so the next null check sees it
     * closed.
     */
    private void dismissMaterialView(){
        if (materialView != null){
            FrameLayout layout = (FrameLayout)findViewById(R.id.tf_product_frame_layout);
            layout.removeView(materialView);
            materialView = null;
        }
    }

    private void addProductToBag(){
        if (!UserInfo.instance().isLogin()){ //还未登录
            loginAction();
            return;
        }

        LoadingDialog.make(this).show();
        try{
            JSONObject object = new JSONObject();
            object.put("STORE_ID",detailInfo.getStoreInfo().getStoreId());
            object.put("PRODUCT_ID",confirmItem.getId());
            object.put("PRODUCT_CLS_ID",clsId);
            object.put("PROD_CLS_CODE",detailInfo.getCode());
            object.put("COLOR_ID",confirmItem.getColorId());
            object.put("SPEC_ID",confirmItem.getSpecId());
            object.put("NAME",detailInfo.getName());

            double price;
            if (confirmItem == null) {
                price = detailInfo.getSalePrice();
                object.put("PRICE", price);
                if (detailInfo.getMiaoshaId() > 0){
                    object.put("MIAOSHA_DETAIL_ID",detailInfo.getMiaoshaId());
                }
            }else{
                if (detailInfo.getMiaoshaId() > 0){
                    object.put("MIAOSHA_DETAIL_ID",detailInfo.getMiaoshaId());
                }

                if (detailInfo.getEVENT_TYPE() == 1){
                    price = confirmItem.getSalePrice();
                    object.put("PRICE", price);
                }else{
                    price = confirmItem.getEventPrice();
                    object.put("PRICE", price);
                }
            }

            int count = confirmItem.getCount();
            if (count == 0) count = 1;
            object.put("QTY",count);

            if (UserInfo.instance().getShopId() > 0){
                object.put("SHARE_USER_ID",UserInfo.instance().getUserId());
            }

            Log.e("shop paramObj", object.toString());
            HttpClient.getInstance(this).requestAsyn("CartAdd", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopbagResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    shopbagResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            LoadingDialog.cancel();
            Toast.makeText(this, getResources().getString(R.string.add_shop_bag_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the chosen size to CartAdd as JSON. Without a login it opens the login screen; without
     * a selection it opens the item dialog instead. PRICE follows EVENT_TYPE, MIAOSHA_DETAIL_ID is
     * added for seckill products, and shop users add their own id as SHARE_USER_ID.
     */
    private void addShopbag(){
        if (!UserInfo.instance().isLogin()){ //还未登录
            loginAction();
            return;
        }
        if (confirmItem == null){
            // With no selection, the dialog is opened and the request waits for the user to pick a
            // size.
            double sellPrice = detailInfo.getSalePrice();
            if (detailInfo.getFundingItem() != null){
                sellPrice = detailInfo.getFundingPrice();
            }
            chooseProductItem(sellPrice);
            return;
        }
        LoadingDialog.make(this).show();
        try{
            JSONObject object = new JSONObject();
            object.put("STORE_ID",detailInfo.getStoreInfo().getStoreId());
            object.put("PRODUCT_ID",confirmItem.getId());
            object.put("PRODUCT_CLS_ID",clsId);
            object.put("PROD_CLS_CODE",detailInfo.getCode());
            object.put("COLOR_ID",confirmItem.getColorId());
            object.put("SPEC_ID",confirmItem.getSpecId());
            object.put("NAME",detailInfo.getName());


            if (detailInfo.getEVENT_TYPE() == 1){
                if (detailInfo.getMiaoshaId() > 0){
                    object.put("MIAOSHA_DETAIL_ID",detailInfo.getMiaoshaId());
                }
                object.put("PRICE", confirmItem.getSalePrice());
            }else{
                if (detailInfo.getMiaoshaId() > 0){
                    object.put("MIAOSHA_DETAIL_ID",detailInfo.getMiaoshaId());
                }
                object.put("PRICE",confirmItem.getEventPrice());
            }

            // A count of 0 is sent as 1, so the cart always gets a positive quantity.
            int count = confirmItem.getCount();
            if (count == 0) count = 1;
            object.put("QTY",count);

            if (UserInfo.instance().getShopId() > 0){
                object.put("SHARE_USER_ID",UserInfo.instance().getUserId());
            }

            // Both callbacks route to shopbagResponse, which cancels the loading dialog shown
            // above.
            HttpClient.getInstance(this).requestAsyn("CartAdd", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    shopbagResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    shopbagResponse("",errorMsg);
                }
            });
        }catch (Exception e){
            // A failure while building the request cancels the dialog and shows the exception
            // text.
            LoadingDialog.cancel();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the success string when CODE matches. Otherwise it shows the server ERROR, or the
     * add-failed string when ERROR is empty; a parse failure also shows add-failed.
     */
    private void shopbagResponse(String result,String error){
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(this,error, Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            JSONObject object = new JSONObject(result);

            // A missing CODE reads as 0 and is treated as a failure.
            int code = object.optInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(this, getResources().getString(R.string.add_shop_bag_success), Toast.LENGTH_SHORT).show();
            }else{
                String err = object.optString("ERROR");
                if (TextUtils.isEmpty(err)){
                    err = getResources().getString(R.string.add_shop_bag_failed);
                }
                Toast.makeText(this,err, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            Toast.makeText(this, getResources().getString(R.string.add_shop_bag_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sums the quantity and quantity times PRICE over the ProductInfo entries of the given store,
     * skipping the other entry types. For example, two units at "19.5" give count 2 and a money
     * total of 39.0 before MallUtil.doubleToString formats it.
     */
    private HashMap saveShopTotalInfo(int shopId,ArrayList list){
        HashMap map = new HashMap();
        double moneyCount = 0.0;
        int productCount = 0;
        for (int i = 0; i < list.size(); i ++){
            Object obj = list.get(i);
            if (obj instanceof ProductInfo){
                ProductInfo info = (ProductInfo)obj;
                if (info.getSTORE_ID() == shopId){
                    productCount += info.getQTY();
                    // PRICE is stored as a string and parsed here; a non-numeric value throws
                    // NumberFormatException.
                    double price = Double.valueOf(info.getPRICE());
                    moneyCount += info.getQTY() * price;
                }
            }
        }
        map.put("id",shopId);
        map.put("count",productCount);
        map.put("price", MallUtil.doubleToString(moneyCount));

        return map;
    }

    /**
     * Builds the settle list for order confirmation: a ShopInfo, one ProductInfo for the chosen
     * size, then the store total map, in that order. It needs a login and a selection, and
     * otherwise sends the user to login or to the item dialog.
     */
    private void buyProduct(){

        if (!UserInfo.instance().isLogin()){ //还未登录
            loginAction();
            return;
        }

        if (confirmItem == null){
            double sellPrice = detailInfo.getSalePrice();
            if (detailInfo.getFundingItem() != null) sellPrice = detailInfo.getFundingPrice();
            chooseProductItem(sellPrice);
            return;
        }

        ArrayList list = new ArrayList();

        // The store id is a string in detailInfo and must parse as an int; otherwise
        // NumberFormatException is thrown.
        int shopId = Integer.parseInt(detailInfo.getStoreInfo().getStoreId());
        ShopInfo info = new ShopInfo(detailInfo.getStoreInfo().getStoreName(),detailInfo.getStoreInfo().getCover(),shopId);
        info.setDeliveryId(detailInfo.getDeliveryId());
        list.add(info);

        ProductInfo productInfo = new ProductInfo();
        productInfo.setSTORE_ID(shopId);
        productInfo.setID(confirmItem.getId());
        productInfo.setCODE(detailInfo.getCode());
        productInfo.setDeliveryId(detailInfo.getDeliveryId());
        productInfo.setWeight(confirmItem.getWeight());
        productInfo.setNumber(confirmItem.getNumber());
        productInfo.setLM_PROD_CLS_ID(detailInfo.getId());
        productInfo.setNAME(detailInfo.getName());
        productInfo.setCOLOR_ID(confirmItem.getColorId());
        productInfo.setCOLOR_NAME(confirmItem.getColorName());
        productInfo.setSPEC_ID(confirmItem.getSpecId());
        productInfo.setSPEC_NAME(confirmItem.getSpecName());
        if (detailInfo.getGIFT_RULE() != null){
            productInfo.setGIFT_RULE(detailInfo.getGIFT_RULE());
        }

        // Seckill sets the seckill detail id and price, and funding sets the funding price and id.
        // PRICE itself is set for every mode right after this chain.
        if (detailInfo.getMiaoshaId() > 0){
            productInfo.setMIAOSHA_DETAIL_ID(detailInfo.getMiaoshaId());
            if (detailInfo.getEVENT_TYPE() == 1) {
                productInfo.setMIAOSHA_PRICE(confirmItem.getSalePrice());
            }else {
                productInfo.setMIAOSHA_PRICE(confirmItem.getEventPrice());
            }
        }else if (detailInfo.getFundingItem() != null){
            if (detailInfo.getEVENT_TYPE() == 1) {
                productInfo.setFundingPrice(confirmItem.getSalePrice());
            }else {
                productInfo.setFundingPrice(confirmItem.getEventPrice());
            }
            productInfo.setFundingId(detailInfo.getFundingItem().getId());
        }else if (detailInfo.getPresaleInfo() != null){
            if (detailInfo.getEVENT_TYPE() == 1) {
                productInfo.setPRICE(String.valueOf(confirmItem.getSalePrice()));
            }else {
                productInfo.setPRICE(String.valueOf(confirmItem.getEventPrice()));
            }
        }


        if (detailInfo.getEVENT_TYPE() == 1) {
            productInfo.setPRICE(String.valueOf(confirmItem.getSalePrice()));
        }else {
            productInfo.setPRICE(String.valueOf(confirmItem.getEventPrice()));
        }

        // A count of 0 becomes 1, as in the cart request.
        int count = confirmItem.getCount();
        if (count == 0) count = 1;

        productInfo.setQTY(count);
        //规格没有图片时使用第一张轮播图
        String imgUrl = confirmItem.getCover();
        if (TextUtils.isEmpty(imgUrl)){
            if (detailInfo.getSlideArr() == null || detailInfo.getSlideArr().size() == 0){
                imgUrl = "";
            }else{
                imgUrl = detailInfo.getSlideArr().get(0);
            }
        }
        productInfo.setCOVER(imgUrl);
        list.add(productInfo);


        // Added last and computed from the list built so far, so the total covers exactly the one
        // product entry.
        list.add(saveShopTotalInfo(shopId,list));

        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putParcelableArrayListExtra("settle", list);
        // A marker extra tells order confirmation the sale mode: "seckill", "funding", or the
        // presale info object; normal products add none.
        if (detailInfo.getMiaoshaId() > 0){
            intent.putExtra("seckill","seckill");
        }else if (detailInfo.getFundingItem() != null){
            intent.putExtra("funding","funding");
        }else if (detailInfo.getPresaleInfo() != null){
            intent.putExtra("presale",detailInfo.getPresaleInfo());
        }

        if (currentAddressBean != null){
            intent.putExtra("addressBean", currentAddressBean);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * Loads up to 50 receivers from page 0. A successful, non-empty list picks the default
     * address. An empty list or a non-success code falls back to the device location. A failed
     * request leaves the delivery row unchanged.
     */
    private void getAddressData() {
        if (deliverView == null){
            return;
        }

        HttpClient.getInstance(this).requestAsynWithPageIndex("ReceiverFilter", 0, 50, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Log.e("ReceiverFilter s=",result);


                // Parsed with fastjson. CODE is compared as a string with the success code
                // converted to a string.
                if(JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))){
                    if(JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0){
                        mAddressData = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")),AddressBean.class);
                        //设置默认地址
                        setAddressData(mAddressData);
                    }else{
                        //使用当前定位
                       getAddressByLatLng();
                    }
                }else{
                    //使用当前定位
                    getAddressByLatLng();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }



    /**
     * @Description:    通过经纬度获取网用户地址
     */
    private void getAddressByLatLng() {
        // Sends the device coordinates to LocationFilter. The reply fills the delivery row with
        // province, city and district only, and currentAddressBean is not set from it.
        LocationUtils.getInstance(this).getLngAndLat(new LocationUtils.OnLocationResultListener() {
            @Override
            public void onLocationResult(Location location) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("LONGITUDE", location.getLongitude());
                    obj.put("LATITUDE", location.getLatitude());
                    // The loading dialog is shown only once a location arrives, and
                    // getDefaultAddressResponse cancels it.
                    LoadingDialog.make(TFProductActivity.this).show();
                    HttpClient.getInstance(TFProductActivity.this).requestAsyn("LocationFilter", HttpClient.TYPE_POST_JOSN, obj, new HttpClient.ReqCallBack() {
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

    /**
     * @Description:    获取默认地址返回处理
     */
    private void getDefaultAddressResponse(String result, String errorMsg) {
        // Shows the first location entry from DATA. A non-success code shows ERROR, or a fixed
        // fallback message when ERROR is empty. Parse failures are only printed.
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(TFProductActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when CODE is missing, and the catch below only prints it.
            int code = jsonObject.getInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS) {
                if(JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0){
                    List<TagLocationBean> tagLocationBeanList = JSON.parseArray(String.valueOf(JSON.parseObject(result).getJSONArray("DATA")),TagLocationBean.class);
                    if (tagLocationBeanList != null && tagLocationBeanList.size() > 0) {
                        TagLocationBean tagLocationBean = tagLocationBeanList.get(0);
                        deliverView.setData(tagLocationBean.getPROVINCE() + " " + tagLocationBean.getCITY() + " " + tagLocationBean.getDISTRICT(),true);
                    }
                }
            } else {
                String resultStr = jsonObject.getString("ERROR");
                if (TextUtils.isEmpty(resultStr)) {
                    if (TextUtils.isEmpty(errorMsg)) {
                        resultStr = "获取默认地址失败，请稍后重试";
                    } else {
                        resultStr = errorMsg;
                    }
                }
                Toast.makeText(TFProductActivity.this, resultStr, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:    设置地址&默认地址
     */
    private void setAddressData(List<AddressBean> list) {

        // Starts with the first address and takes every later entry whose ISDEFAULT is 1, so the
        // last default wins; for example, defaults at positions 1 and 3 select position 3. The
        // list must be non-empty, which getAddressData checks before calling.
        AddressBean currentAddress = list.get(0);

        for (int i = 0; i < list.size(); i++){
            AddressBean addressBean = list.get(i);
            if (addressBean.getISDEFAULT() == 1){//默认地址
                currentAddress = addressBean;
            }
        }
        // Stored so that buyProduct passes this address to order confirmation.
        currentAddressBean = currentAddress;

        //设置用户地址信息
        StringBuffer buffer = new StringBuffer();
        buffer.append(currentAddress.getPROVINCE())
                .append(" ")
                .append(currentAddress.getCITY())
                .append(" ")
                .append(currentAddress.getCOUNTY())
                .append(" ")
                .append(currentAddress.getADDRESS());
        // The row shows province, city, county and street separated by spaces, in the same format
        // the address picker uses.
        deliverView.setData(buffer.toString(), true);
    }

}
