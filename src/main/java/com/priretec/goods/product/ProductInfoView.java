/*
 * Builds a product detail screen inside a vertical LinearLayout. The one-argument constructor
 * inflates a fixed layout, and setProductInfo then fills it from a ProductDetailInfo: an image
 * carousel with an optional video page, tag chips, price and sales text, a flash-sale announcement
 * or live countdown, a presale timer, and a promotions row loaded over HTTP. Most pieces are built
 * in code and inserted into containers from the layout, so setProductInfo must run before
 * updateSizeColor or updateCoupon, which use views it looks up. User actions are not handled here
 * but passed out through OnProductInfoViewListener. The flash-sale CountDownTimer is the one
 * long-lived resource; it is cancelled when it finishes, when cancelCountDown is called, or when
 * the view leaves the window.
 */
package com.priretec.goods.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.SingleItemView;
import com.priretec.goods.store.TFTagInfo;
import com.priretec.goods.views.PresaleTimerView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoView extends LinearLayout {

    /**
     * Callbacks to the host. showPopWindow receives 0 for the selected-item row, 1 for the size
     * chart, 2 for reviews, 3 for coupons, and 10 when a drag ends with the scroll view at its
     * bottom. tagViewClick receives the TFTagInfo stored on the tapped tag view.
     */
    public interface OnProductInfoViewListener {
        //条目点击
        void showPopWindow(int tag);
        //点击标签
        void tagViewClick(TFTagInfo info);
    }
    /**
     * Set by setProductInfo and read by nearly every other method, including the carousel adapter,
     * so those paths assume it is non-null.
     */
    private ProductDetailInfo detailInfo;
    private RollPagerView rollPagerView;
    /**
     * Remark strings collected by promotionResponse; the first is shown inline and
     * showPromotionList lists all of them. Stays null until a successful promotion response with
     * data arrives.
     */
    private ArrayList<String> promotionArr;
    /**
     * Label over the video/image pager; it exists only when the product has a video.
     */
    private TextView pagerText;
    /**
     * Created only when a video exists; changePager reads its current page.
     */
    private ViewPager scrollPager;
    /**
     * Pages of scrollPager in fixed order: index 0 is the video view, index 1 the image carousel.
     * The adapter's getCount hard-codes 2 to match.
     */
    private ArrayList<View> pageList;
    private ProductVideoView videoView;
    private SingleItemView productItemView;
    private SingleItemView couponView;
    /**
     * Live only while a flash sale is running; every place that stops it also sets it to null, so
     * a second cancel is skipped.
     */
    private CountDownTimer downTimer;
    /**
     * One of the three countdown digit boxes, created in loadSeckillView and rewritten on every
     * tick by countDownView.
     */
    private TextView minuteView;
    private TextView hourView;
    private TextView secondView;
    /**
     * Screen density truncated to an int in initView and used as a dp-to-pixel multiplier, e.g. 20
     * * density for a 20 dp icon.
     */
    private int density;
    private int screenWidth;
    /**
     * scrollContentHeight, height and scrollY are captured on each ACTION_MOVE by
     * ProductTouchListener and compared on ACTION_UP to tell whether the drag ended at the bottom.
     */
    private int scrollContentHeight;
    private int height;
    private int scrollY;
    private ProductImageListView imageListView;
    /**
     * The outer scroll view from the inflated layout; the touch listener measures its first child
     * as the content height.
     */
    private ScrollView scrollView;
    private OnProductInfoViewListener listener;

    /**
     * Inflates product_product_info_view with this view as the attached root, then runs initView,
     * which needs views from that layout.
     */
    public ProductInfoView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.product_product_info_view,this,true);
        initView();
    }

    public ProductInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the flash-sale countdown early; with no timer running it does nothing.
     */
    public void cancelCountDown(){
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     * Rebuilds the selected-item title from the product item's current color, spec and count, e.g.
     * red, M and 2 give 已选择:red M x 2. It uses productItemView, which loadProductInfo assigns, so
     * it must be called after setProductInfo.
     */
    public void updateSizeColor(){

        String temp = new StringBuilder().append("已选择:")
                .append(detailInfo.getProductItem().getColorName())
                .append(" ")
                .append(detailInfo.getProductItem().getSpecName())
                .append(" x ")
                .append(detailInfo.getProductItem().getCount())
                .toString();

        productItemView.setTitle(temp);
    }

    /**
     * Shows the given text on the coupon row; couponView is assigned in loadProductInfo, so
     * setProductInfo must have run first.
     */
    public void updateCoupon(String str){
        couponView.setContent(str);
    }

    /**
     * 初始化
     */
    private void initView() {
        // The (int) cast drops any fraction, so a density of 2.75 becomes 2 for every later size
        // computed from it.
        density = (int)MallUtil.screenDensity(getContext());
        screenWidth = MallUtil.screenWidth(getContext());

        scrollView = findViewById(R.id.product_detail_scroll);
        // Watches drags on the scroll view to detect the bottom. The listener returns false, so
        // the scroll view still scrolls normally.
        scrollView.setOnTouchListener(new ProductTouchListener());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown when the view leaves the window, so ticks no longer update views
        // that are off screen.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     * 商品数据
     * @param info 明细
     */
    public void setProductInfo(ProductDetailInfo info){
        // Stored first because loadRollView and every later step read detailInfo.
        detailInfo = info;
        loadRollView();

        //第一标签
        if (detailInfo.getTagArr().size() > 0){
            int dp10 = MallUtil.dp2px(getContext(),10);

            // Tag chips are appended to whatever this container already holds, so each call to
            // setProductInfo adds its own set.
            LinearLayout wrap = findViewById(R.id.product_tag_wrap);

            //循环添加标签
            for (int i = 0;i < detailInfo.getTagArr().size();i++){
                TextView tagView = new TextView(getContext());
                tagView.setTextColor(getContext().getResources().getColor(R.color.banner_red));
                tagView.setTextSize(12f);
                tagView.setGravity(Gravity.CENTER);
                tagView.setBackground(getContext().getResources().getDrawable(R.drawable.corner_red_line_2));
                // Horizontal padding is half of 10 dp and the start margin a full 10 dp, spacing
                // the chips along the row.
                tagView.setPadding(dp10/2,0,dp10/2,0);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
                params.setMarginStart(dp10);

                wrap.addView(tagView,params);

                TFTagInfo tagItem = detailInfo.getTagArr().get(i);
                tagView.setText(tagItem.getName());
                // The tag object rides on the view itself, so the click handler can read back
                // which tag was tapped.
                tagView.setTag(tagItem);

                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TFTagInfo tagInfo = (TFTagInfo)v.getTag();
                        tagAction(tagInfo);
                    }
                });
            }
        }


        //商品信息
        loadProductInfo();

        //秒杀显示
        if (detailInfo.getMIAOSHA_DETAIL_ID() > 0){

            // Times are epoch milliseconds as strings. A start still in the future gives the
            // announcement, and a past start with a future end gives the live countdown. If both
            // have passed, nothing is added. An empty start counts as not in the future, so then
            // only the end time decides.
            if (leaterThanNow(detailInfo.getMIAOSHA_START_TIME())){//未开始

                //秒杀预告
                loadSeckillAnnounce();

            } else if (!leaterThanNow(detailInfo.getMIAOSHA_START_TIME())
                    && leaterThanNow(detailInfo.getMIAOSHA_END_TIME())){//进行中

                //秒杀视图
                loadSeckillView();

            }
        }
        //如果为预售商品,则隐藏价格和商品介绍,进度条+时间插入
        if (detailInfo.getPresaleInfo() != null){
            // Runs after loadProductInfo and the flash-sale block, so hiding the price and
            // description here wins over what they showed. The presale timer goes into the same
            // extra container that the flash-sale views use.
            LinearLayout extralLayout = findViewById(R.id.product_extra_view);
            PresaleTimerView presaleTimerView = new PresaleTimerView(getContext());
            extralLayout.addView(presaleTimerView);

            presaleTimerView.updatePresaleInfo(detailInfo.getPresaleInfo(),detailInfo.getName(),detailInfo.getSoldCount());
            LinearLayout priceView = findViewById(R.id.product_price_content_view);
            priceView.setVisibility(GONE);
            TextView descTextView = findViewById(R.id.product_describe);
            descTextView.setVisibility(GONE);
        }

        //获取商品优惠信息
        fetchPromotion();
    }

    /**
     * 标签视图点击
     * @param tagInfo 点击的标签
     */
    private void tagAction(TFTagInfo tagInfo){
        // Tag taps are dropped when no listener has been set.
        if (listener != null){
            listener.tagViewClick(tagInfo);
        }
    }

    /**
     * 获取商品优惠信息
     */
    private void fetchPromotion(){
        try {
            JSONObject request = new JSONObject();
            JSONArray promArr = new JSONArray();
            JSONObject detailItem = new JSONObject();
            // The request body is {PromtionRangeDtlLst:[{VALUE:<product code>}]}, with
            // IsCheckProm=1 passed as extra parameters.
            detailItem.put("VALUE",detailInfo.getCode());
            promArr.put(detailItem);
            request.put("PromtionRangeDtlLst",promArr);
            JSONObject extra = new JSONObject();
            extra.put("IsCheckProm",1);

            // Both outcomes funnel into promotionResponse. Success passes the body with an empty
            // error, and failure passes an empty body with the message, so that method tells them
            // apart by the error text.
            HttpClient.getInstance(getContext()).requestAsynExtra("PromotionPlatformFilter", request, extra, new HttpClient.ReqCallBack() {
                @Override public void onReqSuccess(String result) {
                    promotionResponse(result,"");
                }

                @Override public void onReqFailed(String errorMsg) {

                    promotionResponse("",errorMsg);
                }
            });
        } catch (Exception e){
            // JSON building errors are only printed; no request is sent then, and the promotion
            // row stays empty.
            e.printStackTrace();
        }
    }

    /**
     * 获取优惠信息
     * @param response 响应结果
     * @param errorMsg 错误信息
     */
    private void promotionResponse(String response,String errorMsg){
        // A non-empty error message means the request failed; the row is left as it is.
        if (!TextUtils.isEmpty(errorMsg)){

        } else {
            try {
                JSONObject dict = new JSONObject(response);
                // Any code other than the success code leaves the row untouched; a missing CODE is
                // read as 0.
                if (dict.optInt("CODE",0) != ResponseCodeUtils.CODE_SUCCESS){

                } else {
                    JSONArray dataList = dict.optJSONArray("DATA");

                    if (dataList == null || dataList.length() == 0){

                    } else {
                        // The list is rebuilt from scratch on each response, replacing any earlier
                        // remarks.
                        promotionArr = new ArrayList<>();

                        for (int i = 0;i < dataList.length();i++){
                            JSONObject item = dataList.getJSONObject(i);

                            // getJSONArray throws when an entry lacks PromPlatComDtlList; the
                            // catch below then ends parsing before any view is added.
                            JSONArray list = item.getJSONArray("PromPlatComDtlList");

                            for (int j = 0;j < list.length();j++){
                                JSONObject dtl = list.optJSONObject(j);

                                // optString returns an empty string when REMARK is missing, so
                                // such entries still add a blank line to the list.
                                String info = dtl.optString("REMARK");
                                promotionArr.add(info);
                            }
                        }

                        // Nothing is drawn unless at least one remark was collected, even if DATA
                        // had entries.
                        if (promotionArr.size() == 0){

                        } else {
                            LinearLayout wrap = findViewById(R.id.product_blow_describe_extra);
                            wrap.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));

                            // Tapping the row opens the full remark list in a bottom dialog.
                            wrap.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPromotionList();
                                }
                            });
                            //插入优惠标签

                            //插入图标
                            ImageView icon = new ImageView(getContext());
                            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            icon.setImageDrawable(getResources().getDrawable(R.drawable.promotion_icon));
                            // The icon is a 20 dp square with 10 dp on every side, e.g. 60 px with
                            // 30 px margins at density 3.
                            LayoutParams iconParams = new LayoutParams(20 * density,20 * density);
                            iconParams.setMargins(10 * density,10 * density,10 * density,10 * density);
                            wrap.addView(icon,iconParams);

                            //插入文字
                            TextView textView = new TextView(getContext());
                            textView.setTextColor(getResources().getColor(R.color.textNormal));
                            textView.setTextSize(12f);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,40 * density);
                            wrap.addView(textView,textParams);
                            // Only the first remark appears inline; the rest are reachable through
                            // the dialog.
                            textView.setText(promotionArr.get(0));
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 优惠列表
     */
    private void showPromotionList(){

        // Builds a new dialog on each tap from promotionArr, which is filled before the row gets
        // its click listener.
        Dialog dialog = new Dialog(getContext(),R.style.BottomDialog);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout wrap = new LinearLayout(getContext());
        wrap.setOrientation(LinearLayout.VERTICAL);
        wrap.setBackgroundColor(Color.WHITE);
        // The inner layout's height follows its content, so the outer ScrollView scrolls when the
        // remarks exceed the dialog height.
        scrollView.addView(wrap,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        //标题
        TextView titleText = new TextView(getContext());
        titleText.setTextColor(getResources().getColor(R.color.textNormal));
        titleText.setTextSize(12f);
        titleText.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,30 * density);
        wrap.addView(titleText,titleParams);

        //内容
        for (int i = 0;i < promotionArr.size();i++){
            // One padded row per remark, each with a bottom divider, in the order the response
            // listed them.
            String str = promotionArr.get(i);

            TextView itemText = new TextView(getContext());
            itemText.setTextColor(getResources().getColor(R.color.textNormal));
            itemText.setTextSize(12f);
            itemText.setPadding(10 * density,10 * density,10 * density,10 * density);
            itemText.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
            itemText.setText(str);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            wrap.addView(itemText,itemParams);
        }

        dialog.setContentView(scrollView);

        Window window = dialog.getWindow();

        // Anchors the dialog to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams windowLayout = window.getAttributes();

        windowLayout.x = 0;
        windowLayout.y = 0;
        // The window spans the full display width, with no offset from the bottom-anchored
        // position.
        windowLayout.width = getContext().getResources().getDisplayMetrics().widthPixels;
        scrollView.measure(0,0);
        // The height is 60 % of the display height, e.g. a 1920 px tall display gives a 1152 px
        // dialog.
        windowLayout.height = (int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.6);
        windowLayout.alpha = 9f;

        window.setAttributes(windowLayout);
        dialog.show();
    }

    /**
     * 秒杀预告视图
     */
    private void loadSeckillAnnounce(){
        // Fills the shared extra container with a clock icon, a title and the expected start time.
        LinearLayout wrap = findViewById(R.id.product_extra_view);

        //秒杀时钟
        ImageView clockImage = new ImageView(getContext());
        clockImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        clockImage.setImageDrawable(getResources().getDrawable(R.drawable.alarm_clock));
        LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(this.density * 20,this.density * 20);
        clockParams.setMargins(10 * density,10  * density,5  * density,10  * density);
        clockImage.setLayoutParams(clockParams);
        wrap.addView(clockImage);

        //秒杀预告
        TextView title = new TextView(getContext());
        title.setTextColor(Color.parseColor("#ee4f39"));
        title.setTextSize(14f);
        title.setText("秒杀预告");
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
        wrap.addView(title);

        //时间
        TextView secoundText = new TextView(getContext());
        secoundText.setTextColor(Color.parseColor("#ee4f39"));
        secoundText.setTextSize(14f);
        // The start time is formatted as day of month followed by 日 and then HH:mm, between 预计 and
        // 开始.
        secoundText.setText(new StringBuilder().append("预计").append(MallUtil.timeDateWithFormat(detailInfo.getMIAOSHA_START_TIME(),"dd日HH:mm")).append("开始").toString());
        secoundText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        timeParams.setMargins(5  * density,0,0,0);
        secoundText.setLayoutParams(timeParams);
        wrap.addView(secoundText);
    }

    /**
     *秒杀视图
     */
    private void loadSeckillView(){
        //隐藏原有价格
        LinearLayout contentView = findViewById(R.id.product_price_content_view);
        // The normal price row is hidden while the flash-sale price replaces it; seckillFinish
        // shows it again.
        contentView.setVisibility(GONE);

        LinearLayout wrap = findViewById(R.id.product_extra_view);
        // A second truncated density, taken straight from the display metrics and used as the dp
        // multiplier in this method and in the digit helpers.
        int scale = (int)this.getResources().getDisplayMetrics().density;

        //******************************************************
        //左侧价格
        LinearLayout leftLinear = new LinearLayout(getContext());
        leftLinear.setBackgroundColor(Color.parseColor("#F03567"));
        leftLinear.setOrientation(LinearLayout.VERTICAL);
        // The left block has weight 2 and the right block weight 1, both with zero width, so the
        // left takes two thirds of the row. Both are 60 dp tall.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0,scale * 60);
        leftParams.weight = 2;
        leftLinear.setLayoutParams(leftParams);

        wrap.addView(leftLinear);
        //价格标签
        TextView priceText = new TextView(getContext());
        priceText.setTextColor(Color.WHITE);
        priceText.setTextSize(12);
        priceText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        priceParams.setMargins(scale * 10,0,scale * 10,0);
        priceParams.weight = 1;
        priceText.setLayoutParams(priceParams);

        String retailP = MallUtil.doubleToString(detailInfo.getMIAOSHA_PRICE());

        SpannableString str = new SpannableString(new StringBuilder().append("\u00a5").append(retailP).toString());

        int dotIndex = str.toString().indexOf(".");
        RelativeSizeSpan span1 = new RelativeSizeSpan(1f);
        RelativeSizeSpan span2 = new RelativeSizeSpan(1.5f);

        str.setSpan(span1,0,1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The integer part between the currency sign and the dot is drawn at 1.5x. For ¥12.50 that
        // is indices 1 to 3, the digits 12.
        str.setSpan(span2,1,dotIndex,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(span1,dotIndex,str.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        priceText.setText(str);

        leftLinear.addView(priceText);
        //划线价
        TextView lineText = new TextView(getContext());
        lineText.setTextColor(Color.WHITE);
        lineText.setTextSize(12);
        lineText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        lineParams.setMargins(scale * 10,0,scale * 10,0);
        lineParams.weight = 1;
        lineText.setLayoutParams(lineParams);

        String lineP = MallUtil.doubleToString(detailInfo.getPrice());

        SpannableString lineStr = new SpannableString(new StringBuilder().append("正在秒杀 ").append("\u00a5").append(lineP).toString());
        // The strikethrough runs from the currency sign to the end. In 正在秒杀 ¥99.00 it starts at
        // index 5 and covers ¥99.00, leaving the label plain.
        int index = lineStr.toString().indexOf("\u00a5");

        lineStr.setSpan(new StrikethroughSpan(),index,lineStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        lineText.setText(lineStr);
        leftLinear.addView(lineText);
        //*****************************************************************
        //右侧倒计时视图
        LinearLayout rightLinear = new LinearLayout(getContext());
        rightLinear.setBackgroundColor(Color.parseColor("#FEE9EB"));
        rightLinear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0,scale * 60);
        rightParams.weight = 1;
        rightLinear.setLayoutParams(rightParams);
        wrap.addView(rightLinear);
        //距离结束倒计时
        TextView countdownText = new TextView(getContext());
        countdownText.setTextSize(12f);
        countdownText.setTextColor(Color.parseColor("#ee4f39"));
        countdownText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        countdownParams.weight = 1;
        countdownParams.setMargins(0,scale*5,0,0);
        countdownText.setLayoutParams(countdownParams);
        countdownText.setText("距离结束还有");
        rightLinear.addView(countdownText);
        //倒计时
        RelativeLayout leftTimeView = new RelativeLayout(getContext());
        leftTimeView.setBackgroundColor(Color.parseColor("#FEE9EB"));
        LinearLayout.LayoutParams timerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        timerParams.weight = 1;
        timerParams.setMargins(0,0,0,scale*5);
        leftTimeView.setLayoutParams(timerParams);
        rightLinear.addView(leftTimeView);

        //分钟
        this.minuteView = new TextView(getContext());
        minuteView.setBackground(getResources().getDrawable(R.drawable.shape_seckill_red));
        minuteView.setTextColor(Color.WHITE);
        minuteView.setGravity(Gravity.CENTER);
        minuteView.setTextSize(12f);
        minuteView.setPadding(scale * 2,scale * 2,scale * 2,scale * 2);
        RelativeLayout.LayoutParams minuteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The minute box is centered, and the separators and the hour and second boxes are placed
        // relative to it, so it must be added first and must have an id.
        minuteParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        minuteView.setLayoutParams(minuteParams);
        // Generated ids let the LEFT_OF and RIGHT_OF rules below refer to this view.
        minuteView.setId(View.generateViewId());
        leftTimeView.addView(minuteView);

        //时分隔符
        TextView seprateText1 = getSeprateText(RelativeLayout.LEFT_OF,minuteView.getId(),scale);
        seprateText1.setId(View.generateViewId());
        leftTimeView.addView(seprateText1);

        //时
        this.hourView = getTimeNumView(RelativeLayout.LEFT_OF,seprateText1.getId(),scale);
        leftTimeView.addView(hourView);

        //秒分隔符
        TextView seprateText2 = getSeprateText(RelativeLayout.RIGHT_OF,minuteView.getId(),scale);
        seprateText2.setId(View.generateViewId());
        leftTimeView.addView(seprateText2);

        //秒
        this.secondView = getTimeNumView(RelativeLayout.RIGHT_OF,seprateText2.getId(),scale);
        leftTimeView.addView(secondView);

        //距秒杀结束的剩余时间
        long time = intervalBeginNow(detailInfo.getMIAOSHA_END_TIME());

        //倒计时形式
        if (time > 0){
            // Ticks every 1000 ms over the remaining time and updates the digits on each tick;
            // onFinish hands off to seckillFinish to restore the normal price.
            downTimer = new CountDownTimer(time,1000) {
                @Override public void onTick(long millisUntilFinished) {
                    countDownView(millisUntilFinished);
                }

                @Override public void onFinish() {
                    seckillFinish();
                }
            };
            downTimer.start();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and zero-pads each to two digits. For
     * 3,725,000 ms: hour is 1, min is (3,725,000 - 3,600,000) / 60,000 = 2, and second is
     * (3,725,000 % 60,000) / 1000 = 5, shown as 01:02:05. Hours are not wrapped at 24, so 100
     * hours shows 100.
     */
    private void countDownView(long time){
        long hour = time/(60 * 60 * 1000);
        long min = (time - hour * (60 * 60 * 1000))/(60 * 1000);
        long secound = Math.round(time%(60 * 1000)/1000);

        if (hour >= 10){
            hourView.setText(new StringBuilder().append(hour).append("").toString());
        } else {
            hourView.setText(new StringBuilder().append("0").append(hour).toString());
        }

        if (min >= 10){
            minuteView.setText(new StringBuilder().append(min).append("").toString());
        } else {
            minuteView.setText(new StringBuilder().append("0").append(min).toString());
        }

        //秒显示
        if (secound >= 10){
            secondView.setText(new StringBuilder().append(secound).append("").toString());
        } else {
            secondView.setText(new StringBuilder().append("0").append(secound).toString());
        }
    }

    /**
     *秒杀完成
     */
    private void seckillFinish(){

        // Clears the timer reference so later cancel calls skip it.
        if (downTimer != null){
            downTimer.cancel();
            downTimer = null;
        }

        //显示原有价格
        LinearLayout contentView = findViewById(R.id.product_price_content_view);
        contentView.setVisibility(VISIBLE);

        LinearLayout wrap = findViewById(R.id.product_extra_view);
        // Removes every child of the extra container, including any presale timer view that
        // setProductInfo added there.
        wrap.removeAllViews();
    }

    /**
     * 倒计时视图
     * @param layoutType 布局方式
     * @param oldViewId 要插入靠近的视图id
     * @param scale 密度
     * @return UI视图
     */
    private TextView getTimeNumView(int layoutType,int oldViewId,int scale){
        // Builds a red digit box placed beside oldViewId by the given RelativeLayout rule (LEFT_OF
        // or RIGHT_OF) and vertically centered. It gets a fresh id so another view could be
        // chained to it.
        TextView numText = new TextView(getContext());
        numText.setBackground(getResources().getDrawable(R.drawable.shape_seckill_red));
        numText.setTextColor(Color.WHITE);
        numText.setGravity(Gravity.CENTER);
        numText.setTextSize(12f);
        numText.setPadding(scale * 2,scale * 2,scale * 2,scale * 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(layoutType,oldViewId);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        numText.setLayoutParams(params);
        numText.setId(View.generateViewId());
        return numText;
    }

    /**
     * 倒计时间隔
     * @param layoutType 布局方式
     * @param oldViewId 靠近的视图id
     * @param scale 密度
     * @return 创建的文本
     */
    private TextView getSeprateText(int layoutType,int oldViewId,int scale){
        // Builds the bold colon between digit boxes, placed by the given rule next to oldViewId
        // with 5 dp on each side. Its id is left unset here; the caller assigns one before
        // chaining a digit box to it.
        TextView separateText = new TextView(getContext());
        separateText.setBackgroundColor(Color.parseColor("#FEE9EB"));
        separateText.setGravity(Gravity.CENTER);
        separateText.setTextColor(Color.BLACK);
        separateText.setTextSize(12);
        separateText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(layoutType,oldViewId);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(scale * 5,0,scale * 5,0);
        separateText.setLayoutParams(params);
        separateText.setText(":");
        return separateText;
    }

    /**
     * 滚动视图
     */
    private void loadRollView(){
        // Creates the image carousel and either places it alone or makes it page 1 of a two-page
        // pager behind a video page.
        FrameLayout wrap = findViewById(R.id.product_scroll_wrap);
        rollPagerView = new RollPagerView(getContext());
        // Auto-advances every 2000 ms with a 500 ms slide animation.
        rollPagerView.setPlayDelay(2000);
        rollPagerView.setAnimationDurtion(500);
        rollPagerView.setAdapter(new ProductRollAdapter(rollPagerView));

        //没有视频时只显示轮播图
        if (TextUtils.isEmpty(detailInfo.getVideoSrc())){
            // The height equals the screen width, giving a square carousel.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenWidth);
            wrap.addView(rollPagerView,params);
        } else {
            scrollPager = new ViewPager(getContext());
            scrollPager.setBackgroundColor(Color.WHITE);
            FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenWidth);
            wrap.addView(scrollPager,pagerParams);

            videoView = new ProductVideoView(getContext());
            pageList = new ArrayList<>();
            pageList.add(videoView);
            pageList.add(rollPagerView);

            // Adapter for the fixed two pages; it hands out the views already built in pageList.
            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                    return (view == o);
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // Returns the prebuilt page view itself as the key, which isViewFromObject
                    // matches by identity.
                    View view = pageList.get(position);
                    container.addView(view);
                    return pageList.get(position);
                }
            };
            scrollPager.setAdapter(adapter);
            scrollPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // position is the first page currently shown, so the label reads 查看图片 while
                    // any part of the video page is visible and 查看视频 once page 1 is fully in
                    // place.
                    pagerScroll(i);
                }
                @Override public void onPageSelected(int i) { }
                @Override public void onPageScrollStateChanged(int i) { }
            });

            pagerText = new TextView(getContext());
            pagerText.setTextSize(13f);
            pagerText.setTextColor(Color.WHITE);
            pagerText.setGravity(Gravity.CENTER);
            pagerText.setBackground(getResources().getDrawable(R.drawable.corner_white));
            pagerText.setText("查看图片");
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(120 * density,40 * density);
            // Centers the 120 by 40 dp label horizontally and puts its bottom 30 dp above the
            // bottom of the square pager. At width 1080 and density 3: left margin is (1080 - 360)
            // / 2 = 360, top is 1080 - 210 = 870, and the bottom is at 990.
            labelParams.setMargins((screenWidth - 120 * density)/2,screenWidth - 70 * density,0,0);
            wrap.addView(pagerText,labelParams);

            pagerText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePager();
                }
            });

            // The video starts with its source and cover as soon as the pager is built.
            videoView.playVideo(detailInfo.getVideoSrc(),detailInfo.getVideoCover());
        }
    }

    /**
     * 滚动修改文字
     * @param index 当前索引
     */
    private void pagerScroll(int index){
        // Page 0 is the video, so the label offers images; page 1 makes it offer the video.
        if (index == 0){
            pagerText.setText("查看图片");
        } else {
            pagerText.setText("查看视频");
        }
    }

    /**
     * 点击切换
     */
    private void changePager(){
        // Toggles between the two pages.
        int index = scrollPager.getCurrentItem();

        if (index == 0){
            scrollPager.setCurrentItem(1);
        } else {
            scrollPager.setCurrentItem(0);
        }

        // Passes the index read before setCurrentItem.
        pagerScroll(index);
    }
    /**
     * 商品信息
     */
    private void loadProductInfo(){

        //商品售价
        TextView salePriceText = findViewById(R.id.product_sale_price);

        // Prices are shown as ¥ followed by MallUtil's string form of the number.
        String retailPriceStr = MallUtil.doubleToString(detailInfo.getSalePrice());

        salePriceText.setText(String.format("\u00a5%s",retailPriceStr));

        //商品原价
        TextView priceText = findViewById(R.id.product_market_price);

        String priceStr = MallUtil.doubleToString(detailInfo.getPrice());

        //添加删除线
        priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        priceText.setText(String.format("\u00a5%s",priceStr));

        //销量
        TextView amountText = findViewById(R.id.product_sale_amount);
        amountText.setText(String.format("已售出:%s件",detailInfo.getSoldCount()));

        //描述
        TextView descText = findViewById(R.id.product_describe);
        descText.setText(detailInfo.getName());

        //*****************************************************
        //已选择
        productItemView = findViewById(R.id.product_item_view);
        // Row tags are the codes forwarded to showPopWindow: 0 here, 1 for the size chart, 3 for
        // coupons and 2 for reviews.
        productItemView.setItemTag(0);
        productItemView.setOnItemClick(new SingleItemView.SingleItemListener() {
            @Override
            public void clickIndexItem(int index) {
                productItemViewClick(index);
            }
        });

        // The initial title uses a comma separator and a fixed quantity of 1, e.g. 已选择:red,M x 1.
        // updateSizeColor later rewrites it with a space separator and the real count.
        String temp = new StringBuilder().append("已选择:")
                .append(detailInfo.getProductItem().getColorName())
                .append(",")
                .append(detailInfo.getProductItem().getSpecName())
                .append(" x ")
                .append(1).toString();

        productItemView.setTitle(temp);

        //尺码
        SingleItemView sizeView = findViewById(R.id.product_size);
        sizeView.setItemTag(1);
        sizeView.setOnItemClick(new SingleItemView.SingleItemListener() {
            @Override
            public void clickIndexItem(int index) {
                productItemViewClick(index);
            }
        });

        sizeView.setTitle("尺码对照");

        //优惠券
        couponView = findViewById(R.id.product_info_coupon);
        couponView.setItemTag(3);
        couponView.setTitle("优惠券");
        couponView.setOnItemClick(new SingleItemView.SingleItemListener() {

            @Override
            public void clickIndexItem(int i) {
                productItemViewClick(i);
            }
        });

        //评论
        SingleItemView appessView = findViewById(R.id.product_apprise);
        appessView.setItemTag(2);
        appessView.setOnItemClick(new SingleItemView.SingleItemListener() {
            @Override
            public void clickIndexItem(int index) {

                productItemViewClick(index);
            }
        });

        appessView.setTitle("商品评价");

        // A positive count shows text such as 12人已评价; zero or less shows the no-reviews text.
        if (detailInfo.getCommentCount() > 0){
            appessView.setContent(new StringBuilder().append(detailInfo.getCommentCount()).append("人已评价").toString());
        } else {
            appessView.setContent("暂无评价");
        }
    }

    /**
     *item 条目点击事件
     *  tag 标志 0已选择 1尺码对照 2商品评价 3优惠券
     */
    private void productItemViewClick(int index){
        // Forwards the row code to the host; ignored when no listener is set.
        if (listener != null){
            listener.showPopWindow(index);
        }
    }

    /**
     * 是否大于当前时间
     * @param tarStr 表示时间毫秒值
     * @return boo
     */
    private boolean leaterThanNow(String tarStr){
        // Empty input counts as not later than now. Non-empty input must be a decimal
        // epoch-millisecond string, or Long.valueOf throws NumberFormatException.
        if (TextUtils.isEmpty(tarStr)){
            return false;
        } else {
            long timeLong = Long.valueOf(tarStr);
            Date targDate = new Date(timeLong);
            Date nowDate = new Date(System.currentTimeMillis());

            // The comparison is strict, so a time exactly equal to now is treated as already
            // reached.
            return targDate.getTime() > nowDate.getTime();
        }
    }

    /**
     * 目标时间离当前时间差值
     * @param tarStr 时间毫秒值
     * @return 与当前时间差值
     */
    private long intervalBeginNow(String tarStr){
        // Unlike leaterThanNow, this throws on an empty string. It is only reached after the
        // flash-sale check has already parsed the same end time as a future value.
        long timeLong = Long.valueOf(tarStr);
        Date targDate = new Date(timeLong);
        Date nowDate = new Date(System.currentTimeMillis());

        long interval = targDate.getTime() - nowDate.getTime();

        // Past times give 0 rather than a negative span, e.g. a target 5000 ms ago returns 0.
        return (interval <= 0) ? 0 : interval;
    }

    /**
     * 创建代理
     * @param listener 监听
     */
    public void setOnProductInfoViewListener(OnProductInfoViewListener listener) {
        this.listener = listener;
    }

    /**
     * 产品滚动视图适配器
     */
    class ProductRollAdapter extends LoopPagerAdapter {
        /**
         * @param viewPager RollPagerView
         */
        public ProductRollAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // position indexes the roll image list, and getRealCount reports that list's size as
            // the carousel length.
            String urlStr = detailInfo.getRollImgArray().get(position);

            imageView.setTag(null);
            // Glide loads the URL asynchronously into a new ImageView, which is created on each
            // call.
            GlideApp.with(ProductInfoView.this).load(urlStr).override(imageView.getWidth(),imageView.getHeight()).into(imageView);

            return imageView;
        }

        @Override
        public int getRealCount() {
            return detailInfo.getRollImgArray().size();
        }
    }

    /**
     * 视图滚动监听器
     */
    class ProductTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // MOVE records the latest position and UP compares it. If a drag has no MOVE, UP uses
            // the values left by the previous drag, or zeros before any drag.
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE: {

                    scrollY = v.getScrollY();
                    //此时的距离和高度
                    height = v.getHeight();
                    //内层高度
                    scrollContentHeight = scrollView.getChildAt(0).getMeasuredHeight();

                    break;
                }
                case MotionEvent.ACTION_UP:
                    // A scrollY of 0 means the content is at its top, which is only logged.
                    if (scrollY == 0){
                        Log.i("onTouch: ","滑动到了顶端");
                    } else if (scrollY + height >= scrollContentHeight){
                        if (listener != null){
                            listener.showPopWindow(10);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the ScrollView, so scrolling is unaffected.
            return false;
        }
    }

}
