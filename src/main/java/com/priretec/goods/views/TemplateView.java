/*
 * Builds one home-page block from a template description inside a vertical, white LinearLayout.
 * The block's layout is chosen by the template's code string, and child views are sized from the
 * screen width. addTemplateView stores the description in a field that every builder and click
 * handler reads, so it must run before any child can react to a tap. Most cells carry their item
 * index as a tag, and taps go through the shared click listener to jumpActivityParse, which hands
 * a page type and a JSON parameter object to the registered OnTemplateViewListener. Some blocks
 * are filled in later by network replies or by background threads that read image sizes and post
 * layout changes back to the main thread.
 */
package com.priretec.goods.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.funding.FundingItem;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.mainfragment.ChannelListView;
import com.priretec.goods.main.tf.MainItemTitle;
import com.priretec.goods.main.tf.MainThumbView;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.main.tf.TFThumbRightView;
import com.priretec.goods.module.photoChoose.videoplay.JZVideoPlayerStandardLoopVideo;
import com.priretec.goods.note.noteTV.NoteTvItemView;
import com.priretec.goods.product.ShopItemInfo;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each builder appends its children directly to this layout. A few builders switch the orientation
 * to horizontal or change padding or gravity, and that change applies to the whole block.
 */
public class TemplateView extends LinearLayout {

    /**
     * Context passed to the constructor; several builders use it instead of getContext() to create
     * views and read resources.
     */
    private Context mContext;
    /**
     * Screen width in pixels, read once in initView. Most size arithmetic starts from this value;
     * addContainer03, pattenResponse and addVideo03 read the width again themselves.
     */
    private int screenWidth;
    /**
     * Template description set by addTemplateView. Builders, async callbacks and click handlers
     * read it, so item list indices must stay aligned with the view tags set on cells.
     */
    private TFTemplateInfo templateInfo;
    private int BannerHeight;
    /**
     * Pager created and sized by loadCycleView; no other method assigns it.
     */
    private RollPagerView rollPagerView;
    /**
     * Assigned only by loadContainer02View and returned by getChannelListView; it stays null for
     * other templates.
     */
    private ChannelListView channelListView;
    /**
     * Image created by loadDesignView; addDesignView later resizes it and loads the picture on the
     * main thread.
     */
    private ImageView designImg;
    /**
     * Target container shared by addContainer03 and addFundingView. Their network callbacks add
     * cells into whatever view this field holds when the reply arrives.
     */
    private LinearLayout wrapView;
    /**
     * Receiver of navigation requests. When it is null, jumpParse and jumpActivityParse drop the
     * request.
     */
    private OnTemplateViewListener tfListener;
    /**
     * Text views of the coupon card inflated last by loadCouponView; each loop pass overwrites
     * them.
     */
    private TextView tvRemark, tvName, tvOverMoney, tvCpMoney, tvVaild;

    /**
     * Shared click handler that casts the view's tag to Integer and treats it as an item index.
     * Every view in this class that gets this listener is also given an Integer tag equal to its
     * item index.
     */
    View.OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            tapItemAtIndex(index);
        }
    };

    /**
     * Both constructors store the context and run initView, so a view created in code and one
     * inflated from XML start from the same vertical, white base.
     */
    public TemplateView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Sets the default orientation and background and caches the screen width; builders may later
     * override orientation, gravity or padding.
     */
    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        this.screenWidth = MallUtil.screenWidth(getContext());
        // Sizes in this class use dp() or dp2px, which keep a fractional density such as 2.75.
    }

    /**
     * Converts a dp count to pixels through MallUtil.dp2px using this view's context; used for
     * fixed margins, gaps and row heights.
     */
    private int dp(int value) {
        return MallUtil.dp2px(getContext(), value);
    }

    /**
     * Saves the description before dispatching, because builders and later click and network
     * callbacks read the field rather than the argument. Codes are matched by exact string
     * equality, and a code with no matching branch adds no child views.
     */
    public void addTemplateView(TFTemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
        if (templateInfo.getTemplateCode().equals("slide_01")) { //循环滚动
            loadCycleView(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_01")) { //设计师上新
            loadDesignView(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_02")) { //每日上新
            loadDailyNew(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_03")) {
            loadSupplyView(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_04")) { //新品推荐
            loadNewProducts(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_05")) { //热卖爆品
            loadHotView(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_06")) {
            loadArticleView(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_07")) {
            // Drawing is delegated to MainThumbView. Its buy callback becomes a jump of page type
            // 4 carrying the thumb id under ID, the same type the funding cells send.
            MainThumbView mainThumbView = new MainThumbView(getContext());
            mainThumbView.setTemplateInfo(templateInfo);
            mainThumbView.setOnMainThumbListener(new MainThumbView.OnMainThumbListener() {
                @Override
                public void buyAction(int thumbID) {
                    try {
                        JSONObject jobj = new JSONObject();
                        jobj.put("ID", thumbID);
                        jumpParse(4, jobj);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            addView(mainThumbView);
        } else if (templateInfo.getTemplateCode().equals("seckill_01")) { //动态秒杀


        } else if (templateInfo.getTemplateCode().equals("video_01")) {
            loadJzVideoView(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_08")) {
            loadHorizontalView();

        } else if (templateInfo.getTemplateCode().equals("pic_09")) {
            loadThumbRightView();

        } else if (templateInfo.getTemplateCode().equals("pic_11")) {
            loadNewGiftView();

        } else if (templateInfo.getTemplateCode().equals("pic_10")) {
            loadHorizontalFiveView();

        } else if (templateInfo.getTemplateCode().equals("pic_12")) {
            addHotMenuView();

        } else if (templateInfo.getTemplateCode().equals("pic_13")) {
            addArticleHandPickView();

        } else if (templateInfo.getTemplateCode().equals("pic_14")) {
            addMemberScopeView();

        } else if (templateInfo.getTemplateCode().equals("funding_01")) {
            addFundingView();

        } else if (templateInfo.getTemplateCode().equals("pic_15")) {
            addHorizontalFourViewNew();

        } else if (templateInfo.getTemplateCode().equals("dynamic_01")) {
            addDynamicView();
        }  else if(templateInfo.getTemplateCode().equals("coupon_01")){
            loadCouponView();

        }else if (templateInfo.getTemplateCode().equals("text_01")) {
            loadNewTitleView(templateInfo);
            
        } else if (templateInfo.getTemplateCode().equals("slide_02")) {
            loadNewCycleView(templateInfo);
            
        } else if(templateInfo.getTemplateCode().equals("dynamic_02")) {
            List<ShopItemInfo> shopItemInfos = new ArrayList<>();
            List<String> imgUrls = new ArrayList<>();
            // Shop info and image URLs are built at the same index, because addProductRows reads both
            // lists by position. An empty or null list adds nothing.
            if (templateInfo.getItemArr() != null && templateInfo.getItemArr().size() > 0) {
                for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
                    ShopItemInfo shopItemInfo = new ShopItemInfo(templateInfo.getItemArr().get(i).getPageParam());
                    imgUrls.add(templateInfo.getItemArr().get(i).getMediaUrl());
                    shopItemInfos.add(shopItemInfo);
                }
                addProductRows(shopItemInfos,imgUrls);
            }
        }else if(templateInfo.getTemplateCode().equals("container_02")) {
            loadContainer02View(templateInfo);
        } else if (templateInfo.getTemplateCode().equals("pic_16")) {
            loadPic16View();
        } else if(templateInfo.getTemplateCode().equals("pic_17")){
            loadPic17View();
        } else if (templateInfo.getTemplateCode().equals("video_03")) {
            addVideo03();
        } else if(templateInfo.getTemplateCode().equals("container_03")) {
            addContainer03();
        }

    }

    /**
     * Adds a header row and a horizontal scroller, then starts the request that fills the
     * scroller. Example with a 1080 px screen and a 30 px inset: the header is 120 px and the card
     * width is 1080 / 1125 * 586 = 562.56, so the scroller height is 562 / 2 + 120 = 401.
     */
    private void addContainer03() {
        int inset = MallUtil.dp2px(getContext(),10);
        LinearLayout headView = new LinearLayout(getContext());
        headView.setOrientation(LinearLayout.HORIZONTAL);
        headView.setPadding(inset,0,inset,0);
        // The header height is four insets. pattenResponse adds the same 4 * inset to each card
        // height, so the two values must change together.
        int hHeight = inset * 4;
        LinearLayout.LayoutParams headLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,hHeight);
        this.addView(headView,headLp);

        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tvLp = new LayoutParams(0,LayoutParams.MATCH_PARENT);
        tvLp.weight = 1;
        headView.addView(textView,tvLp);
        textView.setText("最新视频");

        TextView moreTv = new TextView(getContext());
        moreTv.setGravity(Gravity.CENTER_VERTICAL);
        moreTv.setTextSize(14);
        moreTv.setTextColor(getResources().getColor(R.color.colorLightGray));
        headView.addView(moreTv,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
        moreTv.setText("查看更多 >");
        moreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more link passes this template's code to the video list screen; the cast
                // requires the view's context to be an Activity.
                TemplateJumpParser.jumpNoteTVList((Activity) getContext(),templateInfo.getTemplateCode());
            }
        });

        int screenWidth = MallUtil.screenWidth(getContext());
        double fViewWidth = (double)screenWidth / 1125.0 * 586.0;
        // The cast to int happens before the division, so the fraction is dropped before halving.
        int fViewHeight = (int)fViewWidth / 2 + hHeight;

        // Inflating with this as root but not attached gives the scroller LinearLayout params; the
        // explicit params passed to addView replace them.
        View scrollView = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_scroll_view,this,false);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,fViewHeight);
        this.addView(scrollView,scrollLp);

        // The inner row is kept in the shared field so pattenResponse can add cards to it when the
        // reply arrives. It has to be assigned before fetchContainer runs.
        wrapView = scrollView.findViewById(R.id.hor_scroll_wrap_view);
        fetchContainer();

    }

    /**
     * Requests the PattenFilter list for this template's code with zero category and class ids and
     * data source type 9, passing 1 and 6 to the paged request. A failed request is turned into an
     * empty reply, which pattenResponse cannot parse, so the scroller stays empty.
     */
    private void fetchContainer() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("CODE",templateInfo.getTemplateCode());
            jobj.put("PRODUCT_CATEGORY_ID",0);
            jobj.put("PRODUCT_CLS_ID",0);
            jobj.put("DATA_SOURCE_TYPE",9);

            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("PattenFilter", 1, 6, jobj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    pattenResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    pattenResponse("");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply and adds one NoteTvItemView per entry in the first component's MEDIA_LIST;
     * later components are not read. It returns without changes on a non-success CODE or on an
     * empty component or media list, and any parse exception, including one from the empty string
     * sent on failure, ends in the catch block.
     */
    private void pattenResponse(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            if (jobj.optInt("CODE") != ResponseCodeUtils.CODE_SUCCESS)
                return;

            JSONArray jarr = jobj.optJSONObject("DATA").optJSONArray("COMPONENT_LIST");
            if (jarr == null || jarr.length() == 0)
                return;

            JSONArray dataArr = jarr.getJSONObject(0).optJSONArray("MEDIA_LIST");
            if (dataArr == null || dataArr.length() == 0)
                return;
            int inset = MallUtil.dp2px(getContext(),10);
            int width = MallUtil.screenWidth(getContext());
            double fViewWidth = (double)width / 1125.0 * 586.0;
            int fW = (int)fViewWidth;
            // The card size matches the scroller height set in addContainer03; at 1080 px with a
            // 30 px inset each card is 562 by 401.
            int fH = fW / 2 + inset * 4;
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject itemDict = dataArr.optJSONObject(i);
                TFTemplateItem item = new TFTemplateItem(itemDict);
                NoteTvItemView itemView = new NoteTvItemView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fW,fH);
                // Each card gets only a start margin, so the gap comes before every card,
                // including the first.
                lp.setMarginStart(inset);
                wrapView.addView(itemView,lp);
                // The card is attached with its size before loadView fills it from the item.
                itemView.loadView(item);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a looping video player with a translucent caption strip over its bottom, and plays the
     * last item in the list. Example at 1080 px with a 30 px inset: the width is 1020, the height
     * is 1020 / 1035 * 606 = 597.2, cut to 597, and the strip takes 0.3069... of that height, 183
     * px.
     */
    private void addVideo03() {
        int inset = MallUtil.dp2px(getContext(),10);
        int width = MallUtil.screenWidth(getContext()) - 2 * inset;
        double tmpHeight = width * 1.0 / 1035.0 * 606.0;
        int height = (int)tmpHeight;

        FrameLayout view = new FrameLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
        lp.setMarginStart(inset);
        this.addView(view,lp);

        JZVideoPlayerStandardLoopVideo videoPlayerStandard = new JZVideoPlayerStandardLoopVideo(getContext());
        view.addView(videoPlayerStandard,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottomView = new LinearLayout(getContext());
        bottomView.setOrientation(LinearLayout.VERTICAL);
        bottomView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
        bottomView.setPadding(inset,0,inset,0);
        FrameLayout.LayoutParams botLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)(0.30693069306930693069306930693069 * height));
        botLp.gravity = Gravity.BOTTOM;
        view.addView(bottomView,botLp);

        // The player and the empty strip are already attached when the list is empty; only the
        // captions and playback are skipped.
        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        // Only the last item supplies the title, subtitle and video URL; earlier items are not
        // read.
        TFTemplateItem lastItem = templateInfo.getItemArr().get(templateInfo.getItemArr().size() - 1);
        TextView titleView = new TextView(getContext());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The title and count rows are two insets tall each; the subtitle between them takes the
        // remaining strip height through weight 1.
        bottomView.addView(titleView,new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,inset * 2));
        titleView.setText(lastItem.getPageParam().optString("TITLE"));

        TextView subTitleView = new TextView(getContext());
        subTitleView.setTextColor(getResources().getColor(R.color.textNormal));
        subTitleView.setTextSize(12);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,0);
        lp1.weight = 1;
        bottomView.addView(subTitleView,lp1);
        subTitleView.setText(lastItem.getPageParam().optString("SUB_TITLE"));

        TextView tvCount = new TextView(getContext());
        tvCount.setTextSize(12);
        tvCount.setTextColor(getResources().getColor(R.color.textNormal));
        tvCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        bottomView.addView(tvCount,new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,inset * 2));
        tvCount.setText("3.4万人观看");

        try {
            // The media URL is URL-decoded as UTF-8 before setup, so a percent-encoded address
            // reaches the player decoded. Any exception here leaves the player idle and shows
            // nothing to the user.
            String mediaUrl = URLDecoder.decode(lastItem.getMediaUrl(),"UTF-8");
            videoPlayerStandard.setUp(mediaUrl,"",0);
            videoPlayerStandard.startVideo();
        } catch (Exception e) {

        }

    }

    /**
     * Builds one row, a third of the screen tall, of equal-width image cells, each tagged with its
     * item index. Example at 1080 px: the row is 360 px high, and each image is requested through
     * qnUrl at 360 by 360.
     */
    private void loadPic17View() {
        int height = screenWidth / 3;

        LinearLayout mLlView = new LinearLayout(mContext);
        mLlView.setOrientation(LinearLayout.HORIZONTAL);
        mLlView.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_corner_bg));
        LayoutParams params_layout = new LayoutParams(LayoutParams.MATCH_PARENT,height);
        params_layout.setMargins(dp(10),dp(5),dp(10),dp(5));
        mLlView.setLayoutParams(params_layout);
        this.addView(mLlView);

        if(templateInfo.getItemArr()!=null && templateInfo.getItemArr().size()>0){

            for (int i = 0;i<templateInfo.getItemArr().size();i++){
                TFTemplateItem item = templateInfo.getItemArr().get(i);

                LinearLayout.LayoutParams params_item = new LayoutParams(0,LayoutParams.MATCH_PARENT,1);
                LinearLayout mLlItem = new LinearLayout(mContext);
                mLlItem.setGravity(Gravity.CENTER);
                mLlItem.setLayoutParams(params_item);
                mLlView.addView(mLlItem);

                LinearLayout.LayoutParams params_image = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                ImageView mImgView = new ImageView(mContext);
                mImgView.setLayoutParams(params_image);
                mImgView.setTag(i);
                String s = MallUtil.qnUrl(item.getMediaUrl(), height, height);
                mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideApp.with(TemplateView.this)
                        .load(s)
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                        .into(mImgView);
                mImgView.setOnClickListener(listener);
                mLlItem.addView(mImgView);

                // A 2 px divider goes between neighbours but not after the last cell, so n items
                // give n - 1 dividers. Because the dividers have a fixed width, the cells share
                // the remaining width by weight.
                if(i!=templateInfo.getItemArr().size()-1){
                    View mViewLine = new View(mContext);
                    mViewLine.setBackgroundColor(Color.parseColor("#eeeeee"));
                    mViewLine.setLayoutParams(new LayoutParams(2,LayoutParams.MATCH_PARENT));
                    mLlView.addView(mViewLine);
                }
            }
        }
    }

    /**
     * Lays out one large square on the left and, on the right, a top image above two side-by-side
     * images, with tags 0 to 3 matching items 0 to 3. Items 0 to 3 are read directly, so the
     * template needs at least four. Example at 1080 px with a 30 px inset: height (1080 - 60) / 2
     * = 510, pad 3, square side 507, top image 253 high.
     */
    private void loadPic16View() {
        // Switches the whole block to horizontal so the square and the right column sit side by
        // side.
        setOrientation(HORIZONTAL);
        int inset = MallUtil.dp2px(getContext(),10);
        int height = (screenWidth - inset * 2) / 2;
        // pad is a tenth of the inset. It separates the square from the right column and the two
        // lower images from each other.
        int pad = inset / 10;
        int imgHeight = height - pad;

        ImageView bigImage = new ImageView(getContext());
        bigImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bigImage.setTag(0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgHeight,imgHeight);
        lp.setMarginStart(inset);
        this.addView(bigImage,lp);
        bigImage.setOnClickListener(listener);

        LinearLayout wrapView = new LinearLayout(getContext());
        wrapView.setOrientation(LinearLayout.VERTICAL);
        wrapView.setBackgroundColor(getResources().getColor(R.color.viewBg));
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,imgHeight);
        lp1.weight = 1;
        lp1.setMarginEnd(inset);
        lp1.setMarginStart(pad);
        this.addView(wrapView,lp1);

        ImageView topImage = new ImageView(getContext());
        topImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        topImage.setTag(1);
        int heightTop = imgHeight / 2;
        wrapView.addView(topImage,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightTop));
        topImage.setOnClickListener(listener);

        LinearLayout wrapperView1 = new LinearLayout(getContext());
        wrapperView1.setBackgroundColor(getResources().getColor(R.color.viewBg));
        wrapperView1.setOrientation(LinearLayout.HORIZONTAL);
        wrapView.addView(wrapperView1,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,heightTop));

        ImageView bottomLeftImage = new ImageView(getContext());
        bottomLeftImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bottomLeftImage.setTag(2);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
        lp2.weight = 1;
        lp2.setMarginEnd(pad);
        wrapperView1.addView(bottomLeftImage,lp2);
        bottomLeftImage.setOnClickListener(listener);

        ImageView bottomRightImage = new ImageView(getContext());
        bottomRightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bottomRightImage.setTag(3);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
        lp3.weight = 1;
        wrapperView1.addView(bottomRightImage,lp3);
        bottomRightImage.setOnClickListener(listener);

        String urlStr = templateInfo.getItemArr().get(0).getMediaUrl();
        urlStr = MallUtil.qnUrl(urlStr,imgHeight,imgHeight);
        GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(bigImage);

        String urlStr1 = templateInfo.getItemArr().get(1).getMediaUrl();
        urlStr1 = MallUtil.qnUrl(urlStr1,imgHeight,heightTop);
        GlideApp.with(this).load(urlStr1).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(topImage);

        String urlStr2 = templateInfo.getItemArr().get(2).getMediaUrl();
        // The lower two images are requested at a quarter of the screen width, square, regardless
        // of their laid-out size.
        urlStr2 = MallUtil.qnUrl(urlStr2,screenWidth / 4,screenWidth / 4);
        GlideApp.with(this).load(urlStr2).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(bottomLeftImage);

        String urlStr3 = templateInfo.getItemArr().get(3).getMediaUrl();
        urlStr3 = MallUtil.qnUrl(urlStr3,screenWidth / 4,screenWidth / 4);
        GlideApp.with(this).load(urlStr3).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(bottomRightImage);
    }

    /**
     * Collects each item's component name, in list order, and shows the names as channels. An
     * empty or null list adds nothing and leaves channelListView null.
     */
    private void loadContainer02View(TFTemplateInfo templateInfo) {
        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        ArrayList<String> channels = new ArrayList<>();
        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            TFTemplateItem item = templateInfo.getItemArr().get(i);
            channels.add(item.getComponentName());
        }

        ChannelListView channelListView = new ChannelListView(getContext());
        this.addView(channelListView);
        channelListView.showChannel(channels);
        // Stored so the owner can reach the channel list through getChannelListView.
        this.channelListView = channelListView;
    }

    /**
     * Adds only a title row. Its more button runs tapMoreAction, and its countdown callback has an
     * empty body.
     */
    private void loadNewTitleView(TFTemplateInfo templateInfo) {
        MainItemTitle itemTitle = new MainItemTitle(mContext);
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });
        addView(itemTitle);
    }

    /**
     * Builds a grid with three cells per row; each cell is a square image with an optional name
     * and price below it. Example at 1080 px with 30 px padding: squares are (1080 - 4 * 30) / 3 =
     * 320 px, each cell has a 30 px start margin, and three cells use 1050 px.
     */
    private void addDynamicView() {
        this.setOrientation(VERTICAL);
        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        int padding = MallUtil.dp2px(getContext(),10);
        int imgWidth = (screenWidth - padding * 4) / 3;
        int imgHeight = imgWidth;

        LinearLayout wrapview = null;
        for (int i = 0;i < templateInfo.getItemArr().size();i++) {
            // A new row starts at indices 0, 3, 6 and so on. Index 0 always creates the first row,
            // so wrapview is set before any cell is added.
            if (i % 3 == 0) {
                wrapview = new LinearLayout(getContext());
                wrapview.setOrientation(LinearLayout.HORIZONTAL);
                wrapview.setBackgroundColor(Color.WHITE);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                this.addView(wrapview,lp);
            }

            LinearLayout wrapEV = new LinearLayout(getContext());
            wrapEV.setOrientation(VERTICAL);
            wrapEV.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(imgWidth,LayoutParams.WRAP_CONTENT);
            ll.setMarginStart(padding);
            wrapview.addView(wrapEV,ll);
            // The tag and listener sit on the whole cell, so a tap anywhere in it, on the image or
            // the text, selects item i.
            wrapEV.setTag(i);
            wrapEV.setOnClickListener(listener);

            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(imgWidth,imgHeight);
            wrapEV.addView(img, lp0);

            TFTemplateItem item = templateInfo.getItemArr().get(i);
            if (item.getPageParam() != null) {

                String name = item.getPageParam().optString("NAME","");
                // The name row is added only for a non-empty NAME, so cells in the same row can
                // differ in height.
                if (!TextUtils.isEmpty(name)) {
                    TextView nameView = new TextView(getContext());
                    nameView.setTextColor(getResources().getColor(R.color.textNormal));
                    nameView.setTextSize(12);
                    nameView.setSingleLine(true);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    nameView.setPadding(0, padding, 0, 0);
                    wrapEV.addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    nameView.setText(item.getPageParam().optString("NAME",""));
                }

                double price = item.getPageParam().optDouble("PRICE",0.0);
                // A price is shown only when PRICE is above zero; a missing key defaults to 0.0,
                // which hides it.
                if (price > 0.0) {
                    TextView priceView = new TextView(getContext());
                    priceView.setTextColor(getResources().getColor(R.color.banner_red));
                    priceView.setTextSize(12);
                    priceView.setSingleLine(true);
                    priceView.setPadding(0, 0, 0, padding);
                    wrapEV.addView(priceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    priceView.setText("¥" + MallUtil.doubleToString(price));
                }

            }

            String urlStr = templateInfo.getItemArr().get(i).getMediaUrl();
            urlStr = MallUtil.qnUrl(urlStr,imgWidth,imgHeight);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(img);
        }

    }

    private void addHorizontalFourView() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.WHITE);
        
        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;
        
        int padding = (int)(0.0332409972299169 * screenWidth);
        this.setPadding(padding, padding, padding, 0);

        int size = templateInfo.getItemArr().size();
        int imgWidth = (int)(0.1329639889196676 * screenWidth);
        int space = (screenWidth - padding * 2 - size * imgWidth) / (size - 1);
        for (int i = 0; i < size; i++) {
            LinearLayout wrapView = new LinearLayout(getContext());
            wrapView.setOrientation(LinearLayout.VERTICAL);
            wrapView.setBackgroundColor(Color.WHITE);
            LayoutParams lp = new LayoutParams(imgWidth,LayoutParams.WRAP_CONTENT);
            if (i != size - 1) {
                lp.setMarginEnd(space);
            }
            addView(wrapView, lp);
            wrapView.setTag(i);
            wrapView.setOnClickListener(listener);

            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(imgWidth,imgWidth);
            wrapView.addView(img, lp0);

            TFTemplateItem item = templateInfo.getItemArr().get(i);
            if (item.getPageParam() != null) {

                String name = item.getPageParam().optString("NAME","");
                if (!TextUtils.isEmpty(name)) {
                    TextView nameView = new TextView(getContext());
                    nameView.setTextColor(getResources().getColor(R.color.textNormal));
                    nameView.setTextSize(12);
                    nameView.setGravity(Gravity.CENTER);
                    nameView.setSingleLine(true);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    nameView.setPadding(0, padding, 0, padding);
                    wrapView.addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    nameView.setText(item.getPageParam().optString("NAME",""));
                }

            }

            String urlStr = item.getMediaUrl();
            urlStr = MallUtil.qnUrl(urlStr,imgWidth,imgWidth);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(img);
        }

    }

    /**
     * Builds one horizontal row of square icons with optional centred names below them. The block
     * itself becomes horizontal, with 10 dp side padding and a fifth of that on top.
     */
    private void addHorizontalFourViewNew() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.WHITE);

        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        int padding = MallUtil.dp2px(getContext(),10);
        this.setPadding(padding, padding / 5, padding, 0);

        int size = templateInfo.getItemArr().size();
        int imgWidth = (int)(0.16 * screenWidth);
        // Same spacing rule with a 10 dp padding and a 0.16 width ratio. Example at 1080 px with
        // 30 px padding: image 172, four items give (1080 - 60 - 688) / 3 = 110. One item gets
        // no space.
        int space = size > 1 ? (screenWidth - padding * 2 - size * imgWidth) / (size - 1) : 0;
        for (int i = 0; i < size; i++) {
            LinearLayout wrapView = new LinearLayout(getContext());
            wrapView.setOrientation(LinearLayout.VERTICAL);
            wrapView.setBackgroundColor(Color.WHITE);
            LayoutParams lp = new LayoutParams(imgWidth,LayoutParams.WRAP_CONTENT);
            if (i != size - 1) {
                lp.setMarginEnd(space);
            }
            addView(wrapView, lp);
            wrapView.setTag(i);
            wrapView.setOnClickListener(listener);

            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(imgWidth,imgWidth);
            wrapView.addView(img, lp0);

            TFTemplateItem item = templateInfo.getItemArr().get(i);
            if (item.getPageParam() != null) {

                String name = item.getPageParam().optString("NAME","");
                if (!TextUtils.isEmpty(name)) {
                    TextView nameView = new TextView(getContext());
                    nameView.setTextColor(getResources().getColor(R.color.textNormal));
                    nameView.setTextSize(10);
                    nameView.setGravity(Gravity.CENTER);
                    nameView.setSingleLine(true);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    // Names get half the padding above and below, which is 15 px when the padding
                    // is 30 px.
                    int namePadding = padding / 2;
                    nameView.setPadding(0, namePadding, 0, namePadding);
                    wrapView.addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    nameView.setText(item.getPageParam().optString("NAME",""));
                }

            }

            String urlStr = item.getMediaUrl();
            urlStr = MallUtil.qnUrl(urlStr,imgWidth,imgWidth);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(img);
        }

    }

    /**
     * Inflates the titled section into the shared wrapView field and starts the funding request;
     * the reply later appends up to two cells to that same field. The field must be set before
     * fetchFunding runs, since dataResponse adds cells through it.
     */
    private void addFundingView() {

        wrapView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.main_new_product,this,false);
        MainItemTitle itemTitle = wrapView.findViewById(R.id.main_product_item);
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });
        
        fetchFunding();
        this.addView(wrapView);

    }

    /**
     * Requests FundingFilter with IS_CURRENT true and 0 as the page index. On success the reply
     * goes on with an empty error; on failure an empty reply goes on with the error, and
     * dataResponse checks the error first.
     */
    private void fetchFunding() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("IS_CURRENT",true);
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("FundingFilter", 0, jobj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    dataResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    dataResponse("", errorMsg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops on any error text or on a non-success CODE, then builds a cell for the first entry of
     * DATA and, if present, the second; later entries are not shown. A reply that is not valid
     * JSON ends in the catch block with no cells added.
     */
    private void dataResponse(String response, String errorMsg) {

        if (!TextUtils.isEmpty(errorMsg))
            return;

        try {
            JSONObject jobj = new JSONObject(response);
            if (jobj.optInt("CODE",0) != ResponseCodeUtils.CODE_SUCCESS)
                return;

            JSONArray jarr = jobj.optJSONArray("DATA");
            if (jarr == null || jarr.length() == 0)
                return;
            
            JSONObject item = jarr.optJSONObject(0);
            FundingItem fundingItem = new FundingItem(item);
            loadFundingDetailView(fundingItem);

            if (jarr.length() > 1) {
                JSONObject item1 = jarr.optJSONObject(1);
                FundingItem fundingItem1 = new FundingItem(item1);
                loadFundingDetailView(fundingItem1);
            }
            
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates one funding cell, fills in its image, name, price, progress and backer count, and
     * appends it to wrapView.
     */
    private void loadFundingDetailView(final FundingItem fundingItem) {
        View subView = View.inflate(getContext(),R.layout.funding_favorite_cell, null);

        ImageView productImage = subView.findViewById(R.id.funding_favorite_cell_image);
        // The class id is stored as the view tag and read back on click. The click sends page type
        // 4 with that id under ID directly to tfListener, and does nothing when no listener is
        // set.
        subView.setTag(fundingItem.getClsId());
        subView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int productId = (int)v.getTag();
                if (tfListener != null) {
                    JSONObject item = null;
                    try {
                        item = new JSONObject();
                        item.put("ID",productId);
                        tfListener.jumpActivity(4, item);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        String urlStr = fundingItem.getProductCover();
        urlStr = MallUtil.qnUrl(urlStr,200,200);
        GlideApp.with(getContext()).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(productImage);

        TextView name = subView.findViewById(R.id.funding_favorite_cell_name);
        name.setText(fundingItem.getProductName());

        TextView money = subView.findViewById(R.id.funding_favorite_cell_price);
        String moneyStr = "¥" + MallUtil.doubleToString(fundingItem.getPrice());
        SpannableString ss = new SpannableString(moneyStr);
        // The 18 dip size covers index 1 to the end, so the leading currency sign keeps the
        // layout's text size and only the digits are enlarged.
        AbsoluteSizeSpan aszs = new AbsoluteSizeSpan(18, true);
        ss.setSpan(aszs, 1, moneyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        money.setText(ss);

        FundingProgressBar progressBar = subView.findViewById(R.id.funding_favorite_progress_bar);
        TextView progress = subView.findViewById(R.id.funding_favorite_progress);
        // The percentage is total quantity divided by the funding target, times 100, truncated.
        // For example, 150 of 120 gives 125: the text shows 125% and the hot icon appears, while
        // the bar is clamped to 100.
        int percent = (int)((fundingItem.getTotalQty() * 1.0 / (fundingItem.getFundingNum() * 1.0)) * 100);
        progress.setText(percent + "%");

        if(percent > 100) {
            ImageView hotIcon = subView.findViewById(R.id.funding_favorite_hot_icon);
            hotIcon.setVisibility(View.VISIBLE);
            percent = 100;
        }else {
            ImageView hotIcon = subView.findViewById(R.id.funding_favorite_hot_icon);
            hotIcon.setVisibility(GONE);
        }

        progressBar.setProgress(percent);

        TextView person = subView.findViewById(R.id.funding_favorite_cell_person);
        String personStr = fundingItem.getTotalQty() + getResources().getString(R.string.funding_item_qty);
        // Counts above 10000 are shown in units of ten thousand with a suffix; for example, 25000
        // becomes doubleToString(2.5) plus the suffix. Exactly 10000 keeps the plain number.
        if (fundingItem.getTotalQty() > 10000) {
            double qty = fundingItem.getTotalQty() * 1.0 / 10000;
            personStr = MallUtil.doubleToString(qty) + "万"+ getResources().getString(R.string.funding_item_qty);
        }
        person.setText(personStr);

        wrapView.addView(subView);

    }

    /**
     * Delegates drawing to TFThumbRightView and turns its callback into an item jump using the
     * index argument; the tag argument is not forwarded.
     */
    private void loadThumbRightView() {
        TFThumbRightView rightView = new TFThumbRightView(getContext());
        rightView.setTemplateInfo(templateInfo);
        addView(rightView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rightView.setOnRightThumbListener(new TFThumbRightView.OnThumbRightViewListener() {
            @Override
            public void rightThumbViewClick(int index, int tag) {
                clickRightThumbView(index);
            }
        });
    }

    /**
     * The parameter receives the index from the thumb view and is used directly as the item list
     * index.
     */
    private void clickRightThumbView(int tag) {
        TFTemplateItem item = templateInfo.getItemArr().get(tag);
        jumpActivityParse(item);
    }

    /**
     * Builds rows of three square images, each a third of the screen wide with no gaps between
     * them; at 1080 px each image is 360 by 360.
     */
    private void loadHorizontalView() {

        int imgWidth = screenWidth / 3;
        int imgHeight = imgWidth;
        LinearLayout wrapView = null;
        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            if (i % 3 == 0) {
                wrapView = new LinearLayout(getContext());
                wrapView.setOrientation(LinearLayout.HORIZONTAL);
                wrapView.setBackgroundColor(Color.WHITE);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,imgHeight);
                addView(wrapView, lp);
            }

            TFTemplateItem item = templateInfo.getItemArr().get(i);

            ImageView itemImg = new ImageView(getContext());
            itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemImg.setTag(i);
            wrapView.addView(itemImg, new LayoutParams(imgWidth, imgHeight));

            String urlStr = item.getMediaUrl();
            urlStr = MallUtil.qnUrl(urlStr, imgWidth, imgHeight);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(itemImg);
            itemImg.setOnClickListener(listener);
        }


    }

    /**
     * Shows item 0 as a background image and rotates items 1 onward in a pager inside a card.
     * Example at 1080 px with a 36 px inset: the card is 1008 by 504, and the outer view is 1080
     * by 504.
     */
    private void loadNewCycleView(TFTemplateInfo templateInfo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_banner_view,this,false);
        ImageView view_bg = view.findViewById(R.id.iv_bg);
        CardView cardView = view.findViewById(R.id.cardView);
        RollPagerView autoRoll = view.findViewById(R.id.rollPagerView);
        autoRoll.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clickNewCycleItem(position);
            }
        });

        int inset = MallUtil.dp2px(mContext, 12);
        int width = screenWidth - 2 * inset;
        int cdHeight = width / 2;
        int viewHeight = cdHeight;
        // getLayoutParams is non-null here because the layout was inflated with this view as root,
        // which creates params without attaching the view.
        ViewGroup.LayoutParams vp = cardView.getLayoutParams();
        vp.height = cdHeight;
        vp.width = width;
        cardView.setLayoutParams(vp);

        ViewGroup.LayoutParams vp1 = view.getLayoutParams();
        vp1.height = viewHeight;
        vp1.width = screenWidth;
        view.setLayoutParams(vp1);

        String urlStr = templateInfo.getItemArr().get(0).getMediaUrl();
        GlideApp.with(getContext()).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(view_bg);

        autoRoll.setPlayDelay(2000);
        autoRoll.setAnimationDurtion(500);
        ArrayList itemAr = new ArrayList();
        // Starting the loop at 1 leaves the background item out of the pager, which is why
        // clickNewCycleItem adds 1 back to the position.
        for (int i = 1; i < templateInfo.getItemArr().size(); i++) {
            itemAr.add(templateInfo.getItemArr().get(i));
        }

        autoRoll.setAdapter(new AutoPagerAdpater(getContext(), autoRoll, itemAr));

        addView(view);

    }

    /**
     * Shows every item in an auto-playing pager half the screen tall, advancing after 2000 ms with
     * a 500 ms transition; pager positions equal item indices.
     */
    private void loadCycleView(TFTemplateInfo templateInfo) {

        this.rollPagerView = (RollPagerView)LayoutInflater.from(getContext()).inflate(R.layout.auto_roll_view,this,false);
        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clickCycleItem(position);
            }
        });
        rollPagerView.setPlayDelay(2000);
        rollPagerView.setAnimationDurtion(500);
        rollPagerView.setAdapter(new AutoPagerAdpater(getContext(), rollPagerView, templateInfo.getItemArr()));

        // The cast to LinearLayout.LayoutParams holds because inflation used this LinearLayout as
        // root.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rollPagerView.getLayoutParams();
        lp.height = screenWidth / 2;
        rollPagerView.setLayoutParams(lp);

        addView(rollPagerView);

    }

    /**
     * 点击循环图片
     * @param index 索引
     *
     */
    private void clickCycleItem(int index) {
        TFTemplateItem item = templateInfo.getItemArr().get(index);
        jumpActivityParse(item);
    }

    /**
     * Pager position 0 holds item 1, since item 0 is the background, so position p maps to item p
     * + 1.
     */
    private void clickNewCycleItem(int index) {
        TFTemplateItem item = templateInfo.getItemArr().get(index + 1);
        jumpActivityParse(item);
    }

    private void loadVideoView(TFTemplateInfo templateInfo) {

        LinearLayout imgView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.main_design_img,this,false);
        int videoHeight = screenWidth / 9 * 7;

        VideoView videoView = new VideoView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,videoHeight);
        lp.setMargins(0, 0, 0, dp(10));
        imgView.addView(videoView, lp);

        videoView.setVideoURI(Uri.parse(templateInfo.getItemArr().get(0).getMediaUrl()));
        videoView.requestFocus();

        MediaController mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        addView(imgView);

    }

    /**
     * Adds a player for the last item inside the inflated container, sets the replay label and
     * hides the fullscreen button. The height divides before multiplying: at 1080 px, 1080 / 9 * 7
     * = 840; at 1000 px, 111 * 7 = 777.
     */
    private void loadJzVideoView(TFTemplateInfo templateInfo) {

        LinearLayout imgView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.main_design_img,this,false);
        int videoHeight = screenWidth / 9 * 7;

        JzvdStd view = new JzvdStd(getContext());
        view.replayTextView.setText("重播");
        view.fullscreenButton.setVisibility(GONE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,videoHeight);
        lp.setMargins(0, 0, 0, dp(10));
        imgView.addView(view, lp);

        TFTemplateItem item = templateInfo.getItemArr().get(templateInfo.getItemArr().size() - 1);
        view.setUp(item.getMediaUrl(), "", 0);

        addView(imgView);

    }

    /**
     * Adds a full-width image for item 0 at once, then asks the media host on a background thread
     * for the image size by appending ?imageInfo and reading width and height from the JSON reply.
     * The scaled height is screenWidth / width * height; a 1080 px screen and a 750 by 500 image
     * give 720. A non-200 reply, a connect timeout after 3000 ms or any exception leaves the image
     * without a picture, and the connection is closed in finally either way.
     */
    private void loadDesignView(final TFTemplateInfo templateInfo) {

        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0) {
            return;
        }
        designImg = new ImageView(getContext());
        designImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        designImg.setBackgroundColor(Color.WHITE);
        designImg.setTag(0);
        LayoutParams lp = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
        this.addView(designImg, lp);
        designImg.setOnClickListener(listener);
        final String urlStr = templateInfo.getItemArr().get(0).getMediaUrl() + "?imageInfo";

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = MallUtil.inputStreamToStriing(conn.getInputStream());
                        if (TextUtils.isEmpty(result))
                            return;
                        JSONObject jobj = new JSONObject(result);
                        int width = jobj.optInt("width");
                        int height = jobj.optInt("height");
                        int imgHeight = (int)(((float)screenWidth / (float)width * (float)height));
                        addDesignView(imgHeight);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts to the main looper because view params and Glide loads must run on the UI thread. A
     * positive height fixes the image at screenWidth by that height; otherwise it falls back to
     * match-parent width and wrap-content height. Item 0 is then loaded from its URL without qnUrl
     * sizing, and only when getContext() is non-null.
     */
    private void addDesignView(final int imgHeight) {
        Handler mainHandle = new Handler(Looper.getMainLooper());
        mainHandle.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lp = (LayoutParams)designImg.getLayoutParams();
                LayoutParams layoutParams;
                if (imgHeight > 0) {
                    layoutParams = new LayoutParams(screenWidth, imgHeight);
                }else {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                designImg.setLayoutParams(layoutParams);

                TFTemplateItem item = templateInfo.getItemArr().get(0);
                if (getContext() != null){
                    GlideApp.with(getContext()).load(item.getMediaUrl()).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(designImg);
                }
            }
        });

    }

    /**
     * Builds rows of two images with a 1 dp gap below each row. Example at 1080 px with a 30 px
     * inset: the width is (1080 - 60) / 2 = 510, and the height is 510 / 495 * 332 = 342.06, cut
     * to 342.
     */
    private void loadDailyNew(TFTemplateInfo templateInfo) {
        int inset = MallUtil.dp2px(getContext(), 10);
        int imgWidth = (screenWidth - 2 * inset) / 2;
        int imgHeight = (int)((double)imgWidth / 495.0 * 332.0);
        LinearLayout wrapView = null;
        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            // Rows start at even indices, so an odd item count leaves the last row with a single
            // image on the left.
            if (i % 2 == 0) {
                wrapView = new LinearLayout(getContext());
                wrapView.setBackgroundColor(Color.WHITE);
                wrapView.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,imgHeight);
                lp.setMargins(inset, 0, inset, dp(1));
                this.addView(wrapView, lp);
            }
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setTag(i);
            img.setBackgroundColor(Color.WHITE);
            wrapView.addView(img, new LinearLayout.LayoutParams(imgWidth, imgHeight ));
            img.setOnClickListener(listener);

            String urlStr = MallUtil.qnUrl(templateInfo.getItemArr().get(i).getMediaUrl(), imgWidth, imgHeight);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(img);
        }

    }

    /**
     * Places the three-column grid from loadSupplyDetailView under a title row whose more button
     * runs tapMoreAction.
     */
    private void loadSupplyView(TFTemplateInfo templateInfo) {

        LinearLayout wrapView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.main_new_product,this,false);
        MainItemTitle itemTitle = wrapView.findViewById(R.id.main_product_item);
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });

        loadSupplyDetailView(templateInfo, wrapView);
        addView(wrapView);

    }

    /**
     * Lays items out three per row inside the given wrapper; each cell has an image, a one-line
     * name and a red price. At 1080 px, where dp(10) is 30, the width is (1080 - 120) / 3 = 320
     * and the row height is 320 + 150 = 470, so the extra 50 dp holds the two 20 dp text rows with
     * 10 dp to spare.
     */
    private void loadSupplyDetailView(TFTemplateInfo templateInfo, LinearLayout wrapView) {
        int itemWidth = (screenWidth - 4 * dp(10)) / 3;
        int itemHeight = itemWidth + dp(50);
        LinearLayout detailLayout = null;
        for (int index = 0; index < templateInfo.getItemArr().size(); index++) {
            if (index % 3 == 0) {
                detailLayout = new LinearLayout(getContext());
                detailLayout.setBackgroundColor(Color.WHITE);
                detailLayout.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,itemHeight);
                // Each row has a 10 dp start margin and each cell a 10 dp end margin, so a full
                // row at 1080 px uses 30 + 3 * (320 + 30) = 1080.
                lp.setMarginStart(dp(10));
                wrapView.addView(detailLayout, lp);
            }

            LinearLayout itemLayout = new LinearLayout(getContext());
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setBackgroundColor(Color.WHITE);
            itemLayout.setTag(index);
            itemLayout.setOnClickListener(listener);
            LayoutParams lp2 = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            lp2.setMarginEnd(dp(10));
            detailLayout.addView(itemLayout, lp2);

            ImageView itemImg = new ImageView(getContext());
            itemImg.setBackgroundColor(Color.WHITE);
            itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemLayout.addView(itemImg, new LayoutParams(itemWidth, itemWidth));

            TextView itemTextView = new TextView(getContext());
            itemTextView.setTextColor(getResources().getColor(R.color.textNormal));
            itemTextView.setTextSize(12);
            itemTextView.setSingleLine(true);
            itemTextView.setEllipsize(TextUtils.TruncateAt.END);
            itemTextView.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.addView(itemTextView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(20)));

            TextView priceTv = new TextView(getContext());
            priceTv.setTextColor(getResources().getColor(R.color.banner_red));
            priceTv.setTextSize(12);
            priceTv.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.addView(priceTv, new LayoutParams(LayoutParams.MATCH_PARENT, dp(20)));

            TFTemplateItem item = templateInfo.getItemArr().get(index);

            String urlStr = MallUtil.qnUrl(item.getMediaUrl(), itemWidth, itemWidth);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(itemImg);

            itemTextView.setText(item.getPageParam().optString("NAME"));
            priceTv.setText("¥" + MallUtil.doubleToString(item.getPageParam().optDouble("PRICE")));
        }


    }

    /**
     * Puts the banner-plus-row layout from loadNewProduct under a title row whose more button runs
     * tapMoreAction.
     */
    private void loadNewProducts(TFTemplateInfo templateInfo) {

        LinearLayout productView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product,this,false);
        MainItemTitle itemTitle = productView.findViewById(R.id.main_product_item);
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });

        loadNewProduct(templateInfo, productView);
        addView(productView);

    }

    /**
     * Shows item 0 as a wide banner, then at most three more items, indices 1 to 3, in a single
     * row. Example at 1080 px: the banner is 1020 by 408, which is 0.4 of its width, and the cells
     * are 320 wide.
     */
    private void loadNewProduct(TFTemplateInfo templateInfo, LinearLayout productView) {
        ImageView imgView = new ImageView(getContext());
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setTag(0);
        LayoutParams param = new LayoutParams(screenWidth - dp(20), (int)((screenWidth - dp(20)) * 0.4));
        param.setMarginStart(dp(10));
        productView.addView(imgView, param);
        imgView.setOnClickListener(listener);

        TFTemplateItem item = templateInfo.getItemArr().get(0);
        GlideApp.with(this).load(item.getMediaUrl()).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imgView);

        LinearLayout detailLayout = new LinearLayout(getContext());
        detailLayout.setBackgroundColor(Color.WHITE);
        int itemWidth = (screenWidth - 4 * dp(10)) / 3;
        int itemHeight = itemWidth + dp(50);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        layoutParams.setMargins(dp(10), 0, 0, dp(10));
        productView.addView(detailLayout, layoutParams);

        for (int i = 1; i < templateInfo.getItemArr().size(); i++) {
            // The loop breaks at index 4, so items past the fourth are not drawn, and the cell tag
            // i stays equal to the item index for tapItemAtIndex.
            if (i == 4) {
                break;
            }

            LinearLayout itemLayout = new LinearLayout(getContext());
            itemLayout.setBackgroundColor(Color.WHITE);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setTag(i);
            LayoutParams lp = new LayoutParams(itemWidth,LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(dp(10));
            detailLayout.addView(itemLayout, lp);
            itemLayout.setOnClickListener(listener);

            ImageView itemImg = new ImageView(getContext());
            itemImg.setBackgroundColor(Color.WHITE);
            itemImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams lp1 = new LayoutParams(itemWidth,itemWidth);
            itemLayout.addView(itemImg, lp1);

            TextView itemTextView = new TextView(getContext());
            itemTextView.setTextSize(13);
            itemTextView.setTextColor(getResources().getColor(R.color.textNormal));
            itemTextView.setBackgroundColor(Color.WHITE);
            itemTextView.setGravity(Gravity.CENTER_VERTICAL);
            itemTextView.setBackgroundColor(Color.WHITE);
            itemTextView.setSingleLine(true);
            itemTextView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            itemLayout.addView(itemTextView, lp2);

            TextView priceTv = new TextView(getContext());
            priceTv.setTextColor(getResources().getColor(R.color.banner_red));
            priceTv.setTextSize(14);
            priceTv.setBackgroundColor(Color.WHITE);
            priceTv.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            itemLayout.addView(priceTv, lp3);

            TFTemplateItem item0 = templateInfo.getItemArr().get(i);

            String urlStr = MallUtil.qnUrl(item0.getMediaUrl(), itemWidth, itemWidth);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(itemImg);

            // Name and price are set only when page parameters exist; otherwise both text views
            // stay empty.
            if (item0.getPageParam() != null) {
                itemTextView.setText(item0.getPageParam().optString("NAME"));
                priceTv.setText("¥" + MallUtil.doubleToString(item0.getPageParam().optDouble("PRICE")));
            }
        }
    }

    /**
     * Puts the two-column image grid from loadHotProduct under a title row whose more button runs
     * tapMoreAction.
     */
    private void loadHotView(TFTemplateInfo templateInfo) {

        LinearLayout productView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.main_new_product,this,false);
        MainItemTitle itemTitle = productView.findViewById(R.id.main_product_item);
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });

        loadHotProduct(templateInfo, productView);
        addView(productView);

    }

    /**
     * Places two images per row, sharing the width by weight; itemWidth only sets the row height.
     * At 1080 px the width is (1080 - 90) / 2 = 495 and the height is 495 / 4 * 3 = 371.25, cut to
     * 371. Images load from their URLs without qnUrl sizing.
     */
    private void loadHotProduct(TFTemplateInfo templateInfo, LinearLayout productView) {
        int itemWidth = (screenWidth - 3 * dp(10)) / 2;
        int imgHeight = (int)((double)itemWidth / 4.0 * 3.0);
        LinearLayout detailLayout = null;
        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            if (i % 2 == 0) {
                detailLayout = new LinearLayout(getContext());
                detailLayout.setBackgroundColor(Color.WHITE);
                detailLayout.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,imgHeight);
                lp.setMargins(dp(10), dp(1), dp(10), dp(1));
                productView.addView(detailLayout, lp);
            }

            ImageView imgView = new ImageView(getContext());
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgView.setBackgroundColor(Color.WHITE);
            LayoutParams lp2 = new LayoutParams(0,LayoutParams.MATCH_PARENT);
            lp2.weight = 1;
            lp2.setMargins(0, 0, dp(1), 0);
            detailLayout.addView(imgView, lp2);
            imgView.setTag(i);
            imgView.setOnClickListener(listener);
            String imgUrl = templateInfo.getItemArr().get(i).getMediaUrl();
            GlideApp.with(this).load(imgUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imgView);
        }

    }

    /**
     * Puts the large image and strip from loadArticleModule under a title row whose more button
     * runs tapMoreAction.
     */
    private void loadArticleView(TFTemplateInfo templateInfo) {

        LinearLayout productView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product,this,false);
        MainItemTitle itemTitle = productView.findViewById(R.id.main_product_item);
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });

        loadArticleModule(productView, templateInfo);
        addView(productView);
    }

    /**
     * Adds a large image for item 0 and a thin strip for item 1. The large height divides first:
     * at 1080 px, (1080 - 60) / 3 * 2 = 680. The strip is screenWidth / 9 tall, 120 px at 1080,
     * and is attached even with one item, but it gets a picture and a click listener only when
     * item 1 exists.
     */
    private void loadArticleModule(LinearLayout productView, TFTemplateInfo templateInfo) {
        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        ImageView bigView = new ImageView(getContext());
        bigView.setBackgroundColor(Color.WHITE);
        bigView.setTag(0);
        bigView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int bigHeight = (screenWidth - dp(20)) / 3 * 2;
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,bigHeight);
        lp1.setMargins(dp(10), 0, dp(10), 0);
        productView.addView(bigView, lp1);
        bigView.setOnClickListener(listener);
        String url1 = templateInfo.getItemArr().get(0).getMediaUrl();
        url1 = MallUtil.qnUrl(url1,screenWidth - dp(20), bigHeight);
        GlideApp.with(this).load(url1).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(bigView);

        ImageView smallView = new ImageView(getContext());
        smallView.setBackgroundColor(Color.WHITE);
        smallView.setTag(1);
        smallView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (templateInfo.getItemArr().size() > 1) {
            TFTemplateItem item = templateInfo.getItemArr().get(1);
            GlideApp.with(this).load(item.getMediaUrl()).into(smallView);
            smallView.setOnClickListener(listener);
        }

        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth / 9);
        lp2.setMargins(dp(10), 0, dp(10), dp(10));
        productView.addView(smallView,lp2);
    }

    /**
     * Builds rows of five square icons scaled with CENTER_INSIDE. With a padding p of 5 dp, each
     * icon is (screenWidth - 20p) / 5 wide with 2p on each side, so five icons fill the width: at
     * 1080 px and p = 15, each takes 156 + 60, and five take 1080.
     */
    private void loadHorizontalFiveView() {
        this.setOrientation(LinearLayout.VERTICAL);
        int padding = MallUtil.dp2px(getContext(), 5);
        // Padding is applied before the empty check, so even an empty block takes 10 dp of height.
        this.setPadding(0, padding, 0, padding);

        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        int imgWidth = (screenWidth - 10 * 2 * padding) / 5;
        int imgHeight = imgWidth;
        LinearLayout wrapView = null;

        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            if (i % 5 == 0) {
                wrapView = new LinearLayout(getContext());
                wrapView.setOrientation(LinearLayout.HORIZONTAL);
                wrapView.setBackgroundColor(Color.WHITE);
                this.addView(wrapView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,imgHeight));
            }

            ImageView itemImg = new ImageView(getContext());
            itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemImg.setBackgroundColor(Color.WHITE);
            LayoutParams lp = new LayoutParams(imgWidth,imgHeight);
            lp.setMarginStart(padding * 2);
            lp.setMarginEnd(padding * 2);
            wrapView.addView(itemImg, lp);
            itemImg.setTag(i);
            itemImg.setOnClickListener(listener);

            String urlStr = templateInfo.getItemArr().get(i).getMediaUrl();
            urlStr = MallUtil.qnUrl(urlStr,imgWidth,imgHeight);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(itemImg);
        }
    }

    /**
     * Draws a background from item 0, the template title across the top, and up to three images in
     * a row: item 2 in the centre, item 1 on its start side and item 3 on its end side. Example at
     * 1080 px with dp(50) = 150: base width 1080 / 750 * 220 = 316.8, cut to 316; image height 316
     * / 4 * 5 = 395; block height 150 + 395 = 545.
     */
    private void loadNewGiftView() {

        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        double tmpH = screenWidth / 750.0 * 220.0;
        int imgHeight1 = (int)tmpH;

        double tmpDouble = ((double)imgHeight1 / 4.0) * 5.0;
        int wh = (int)tmpDouble;

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(Color.WHITE);
        addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT,dp(50) + wh));

        ImageView bgImg = new ImageView(getContext());
        bgImg.setBackgroundColor(Color.WHITE);
        bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        frameLayout.addView(bgImg,lp);

        String imgUrl = templateInfo.getItemArr().get(0).getMediaUrl();
        imgUrl = MallUtil.qnUrl(imgUrl,screenWidth,dp(50) + wh);
        GlideApp.with(this).load(imgUrl).into(bgImg);

        TextView timeView = new TextView(getContext());
        timeView.setTextSize(13);
        timeView.setTextColor(getResources().getColor(R.color.textNormal));
        timeView.setGravity(Gravity.CENTER);
        frameLayout.addView(timeView,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        timeView.setText(templateInfo.getTitle());

        RelativeLayout detailLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, wh);
        // The image row starts below the 40 dp title line.
        flp.setMargins(0, dp(40), 0, 0);
        frameLayout.addView(detailLayout, flp);
        ImageView centerImg = new ImageView(getContext());
        centerImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        centerImg.setBackgroundColor(Color.WHITE);
        // A generated id lets the side images use START_OF and END_OF rules against the centre
        // image.
        int centerImgId = View.generateViewId();
        centerImg.setId(centerImgId);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imgHeight1, wh);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The centre view is always attached so the side images have an anchor; it gets a picture
        // and a click handler only when item 2 exists.
        detailLayout.addView(centerImg, rlp);

        if (templateInfo.getItemArr().size() > 2) {
            String itemImg3 = templateInfo.getItemArr().get(2).getMediaUrl();
            itemImg3 = MallUtil.qnUrl(itemImg3,imgHeight1,wh);
            GlideApp.with(this).load(itemImg3).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(centerImg);
            centerImg.setTag(2);
            centerImg.setOnClickListener(listener);
        }

        if (templateInfo.getItemArr().size() > 1) {

            ImageView leftImg = new ImageView(getContext());
            leftImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(imgHeight1,wh);
            lp1.addRule(RelativeLayout.START_OF, centerImgId);
            lp1.setMarginEnd(dp(5));
            detailLayout.addView(leftImg,lp1);

            String itemImg2 = templateInfo.getItemArr().get(1).getMediaUrl();
            itemImg2 = MallUtil.qnUrl(itemImg2,imgHeight1,wh);
            GlideApp.with(this).load(itemImg2).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(leftImg);
            leftImg.setTag(1);
            leftImg.setOnClickListener(listener);
        }

        if (templateInfo.getItemArr().size() > 3) {

            ImageView rightImg = new ImageView(getContext());
            rightImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(imgHeight1,wh);
            lp2.addRule(RelativeLayout.END_OF, centerImgId);
            lp2.setMarginStart(dp(5));
            detailLayout.addView(rightImg,lp2);

            String itemImg4 = templateInfo.getItemArr().get(3).getMediaUrl();
            itemImg4 = MallUtil.qnUrl(itemImg4,imgHeight1,wh);
            GlideApp.with(this).load(itemImg4).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(rightImg);
            rightImg.setTag(3);
            rightImg.setOnClickListener(listener);
        }

    }


    /**
     * Adds one coupon card per item, reading NAME, REMARK, CP_MONEY, OVER_MONEY, VALID_DURATION
     * and ID from the page parameters. Card size at 1080 px: the width is 1080 - 90 = 990, and the
     * height is 990 / 19 * 5 = 260.5, cut to 260.
     */
    private void loadCouponView() {
        Log.e("templateInfo==",templateInfo.toString());
        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        int itemWidth = screenWidth - 3 * dp(10);
        int itemHeight = (int) ((double) itemWidth / 19.0*5.0) ;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        double money_cp = 0 ;
        double money_over = 0;
        int validDuration = 0;
        String remark = "";
        String name = "";
        int id = 0;
        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            TFTemplateItem item = templateInfo.getItemArr().get(i) ;
            Log.e("templateItem",item.toString());
            // Values are reset for every item, so a missing key shows the default rather than the
            // previous card's value. A JSONException stops reading only the remaining keys of that
            // item.
            money_cp = 0;
            money_over = 0;
            validDuration = 0;
            remark = "";
            name = "";
            id = 0;
            try {
                if (item.getPageParam() != null){
                    if (item.getPageParam().has("NAME")){
                        name = item.getPageParam().getString("NAME");
                    }
                    if (item.getPageParam().has("REMARK")){
                        remark = item.getPageParam().getString("REMARK");
                    }
                    if (item.getPageParam().has("CP_MONEY")){
                        money_cp = item.getPageParam().getDouble("CP_MONEY");
                    }
                    if (item.getPageParam().has("OVER_MONEY")){
                        money_over = item.getPageParam().getDouble("OVER_MONEY");
                    }
                    if (item.getPageParam().has("VALID_DURATION")){
                        validDuration = item.getPageParam().getInt("VALID_DURATION");
                    }
                    if(item.getPageParam().has("ID")){
                        id = item.getPageParam().getInt("ID");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_coupons,null);
            tvRemark = view.findViewById(R.id.tv_remark);
            tvName = view.findViewById(R.id.tv_name);
            tvCpMoney = view.findViewById(R.id.tv_money);
            tvOverMoney = view.findViewById(R.id.tv_over);
            tvVaild = view.findViewById(R.id.tv_valid);
            TextView tv_get = view.findViewById(R.id.tv_get);

            tvRemark.setText(remark);
            tvName.setText(name);
            // Amounts are concatenated as Java doubles, so 10 is shown as 10.0.
            tvCpMoney.setText("¥" + money_cp);
            // An OVER_MONEY of 0, including a missing key, selects the no-threshold text.
            if (money_over == 0) {
                tvOverMoney.setText("无门槛优惠券");
            } else {
                tvOverMoney.setText("满" + money_over + "元可用");
            }
            tvVaild.setText("有效期：领到券当日开始"+validDuration+"天可用");

            // Params are set before setViewMargin, which only changes existing MarginLayoutParams;
            // a view inflated with a null root has no params, so this order matters.
            view.setLayoutParams(new LayoutParams(itemWidth,itemHeight));
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.coupon_bg));

            // A copy of id is needed because the click handler can only capture an effectively
            // final local.
            int finalid = id;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user claims the coupon by id; on success the card's tv_get text
                    // changes to the returned label and tv_get is made non-clickable. A user who
                    // is not logged in is sent to the login screen.
                    if (UserInfo.instance().isLogin()){
                        getCoupons(finalid, new OnChangeListener() {
                            @Override
                            public void onChange(String tip) {
                                tv_get.setText(tip);
                                tv_get.setClickable(false);
                            }
                        });
                    }else{
                        Intent intent = new Intent(getContext(), TFLoginActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            });
            // The first card gets 15 dp on all sides; later cards drop the top margin, so
            // neighbours are separated by a single 15 dp bottom margin.
            if (i == 0){
                setViewMargin(view,MallUtil.dp2px(getContext(),15),MallUtil.dp2px(getContext(),15),MallUtil.dp2px(getContext(),15),MallUtil.dp2px(getContext(),15));
            }else if(i != 0){
                setViewMargin(view,MallUtil.dp2px(getContext(),15),0,MallUtil.dp2px(getContext(),15),MallUtil.dp2px(getContext(),15));
            }
            this.addView(view);
        }



    }

    /**
     * Applies the margins only when the view already has MarginLayoutParams, then requests a new
     * layout; otherwise it does nothing.
     */
    public void setViewMargin(View view, int l, int t, int r, int b) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(l, t, r, b);
            view.requestLayout();
        }
    }

    /**
     * Builds a title line, a top row with two large images for items 0 and 1, and rows of four
     * smaller images for the remaining items. Example at 1080 px with dp(5) = 15: the top width is
     * 1005, and each large image is 502 by 301 (502 / 5 * 3 = 301.2).
     */
    private void addHotMenuView() {

        TextView textView = new TextView(getContext());
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(R.color.textNormal));
        textView.setPadding(dp(10), 0, dp(10), 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        textView.setText(templateInfo.getTitle());

        int topWidth = screenWidth - dp(25);
        int imgWidth = topWidth / 2;
        double tmpImgHeight = (double)imgWidth / 5.0 * 3.0;
        int imgHeight = (int)tmpImgHeight;

        LinearLayout wrapView = new LinearLayout(getContext());
        wrapView.setBackgroundColor(Color.WHITE);
        wrapView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, imgHeight);
        lp.setMargins(dp(10), 0, dp(10), dp(5));
        lp.setMarginStart(dp(10));
        lp.setMarginEnd(dp(10));
        addView(wrapView, lp);

        if (templateInfo.getItemArr().size() > 0) {
            TFTemplateItem leftItem = templateInfo.getItemArr().get(0);
            ImageView leftImg = new ImageView(getContext());
            leftImg.setBackgroundColor(Color.WHITE);
            leftImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(imgWidth, imgHeight);
            lp1.setMarginEnd(dp(5));
            wrapView.addView(leftImg, lp1);

            String leftUrl = MallUtil.qnUrl(leftItem.getMediaUrl(),imgWidth, imgHeight);
            GlideApp.with(this).load(leftUrl).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(leftImg);
            leftImg.setTag(0);
            leftImg.setOnClickListener(listener);
        }

        if (templateInfo.getItemArr().size() > 1) {
            ImageView rightImg = new ImageView(getContext());
            rightImg.setBackgroundColor(Color.WHITE);
            rightImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            wrapView.addView(rightImg, new LinearLayout.LayoutParams(imgWidth, imgHeight));

            String url1 = MallUtil.qnUrl(templateInfo.getItemArr().get(1).getMediaUrl(),imgWidth, imgHeight);
            GlideApp.with(this).load(url1).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(rightImg);
            rightImg.setTag(1);
            rightImg.setOnClickListener(listener);
        }

        // With two items or fewer, the block ends after the top row.
        if (templateInfo.getItemArr().size() <= 2)
            return;

        wrapView = null;
        // Each small image is half of a large image's width minus a gap, halved again: (502 - 15)
        // / 2 = 243 wide, and 243 / 10 * 11 = 267.3, cut to 267, tall.
        imgWidth = (topWidth / 2 - dp(5)) / 2;
        tmpImgHeight = ((double)imgWidth / 10.0) * 11.0;
        imgHeight = (int)tmpImgHeight;
        for (int i = 2; i < templateInfo.getItemArr().size(); i++) {
            // Rows start at items 2, 6, 10 and so on, four per row, counting from the first small
            // item.
            if ((i - 2) % 4 == 0) {
                wrapView = new LinearLayout(getContext());
                wrapView.setOrientation(LinearLayout.HORIZONTAL);
                wrapView.setBackgroundColor(Color.WHITE);
                LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, imgHeight);
                lp2.setMargins(dp(10), 0, dp(10), dp(5));
                lp2.setMarginStart(dp(10));
                lp2.setMarginEnd(dp(10));
                addView(wrapView, lp2);
            }

            ImageView imgView = new ImageView(getContext());
            imgView.setBackgroundColor(Color.WHITE);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(imgWidth,imgHeight);
            lp3.setMarginEnd(dp(5));
            wrapView.addView(imgView, lp3);

            String url = MallUtil.qnUrl(templateInfo.getItemArr().get(i).getMediaUrl(),imgWidth, imgHeight);
            GlideApp.with(this).load(url).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imgView);
            imgView.setTag(i);
            imgView.setOnClickListener(listener);
        }

    }

    /**
     * Adds a 40 dp title row and, when there are items, a horizontal scroller of wide images.
     * Example at 1080 px: the width is 1080 / 750 * 666 = 959.04, cut to 959, and the height is
     * 959 times the fixed ratio, 777.56, cut to 777.
     */
    private void addArticleHandPickView() {
        // Bottom padding is set before the empty check, so a block with only a title still has it.
        this.setPadding(0, 0, 0, dp(10));

        MainItemTitle itemTitle = new MainItemTitle(getContext());
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
        addView(itemTitle, lp);

        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        double tmpItemWidth = screenWidth / 750.0 * 666.0;
        int itemWidth = (int)tmpItemWidth;
        double tmpHeight = itemWidth * 0.8108108108108109;
        int itemHeight = (int)tmpHeight;

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        addView(scrollView, lp2);
        LinearLayout wrapView = new LinearLayout(getContext());
        wrapView.setOrientation(LinearLayout.HORIZONTAL);
        wrapView.setBackgroundColor(Color.WHITE);
        wrapView.setPadding(dp(10), 0, dp(10), 0);
        // The inner row wraps its content, so it can grow wider than the screen and be scrolled.
        scrollView.addView(wrapView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            TFTemplateItem item = templateInfo.getItemArr().get(i);

            ImageView itemImg = new ImageView(getContext());
            itemImg.setBackgroundColor(Color.WHITE);
            itemImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams lp1 = new LayoutParams(itemWidth,itemHeight);
            lp1.setMarginEnd(dp(10));
            wrapView.addView(itemImg, lp1);

            String urlStr = MallUtil.qnUrl(item.getMediaUrl(), itemWidth, itemHeight);
            GlideApp.with(this).load(urlStr).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(itemImg);
            itemImg.setTag(i);
            itemImg.setOnClickListener(listener);

        }

    }

    /**
     * Adds a title row, then one full-width image per item; fetchImageInfo sets each image's
     * height later from the image's real aspect ratio.
     */
    private void addMemberScopeView() {
        MainItemTitle itemTitle = new MainItemTitle(getContext());
        itemTitle.itemTitle(templateInfo.getTitle());
        itemTitle.showMore(true, templateInfo.getButtonTitle());
        itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
            @Override
            public void itemMoreClick(int index) {
                tapMoreAction();
            }

            @Override
            public void countDownFinish() { }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
        addView(itemTitle, lp);

        if (templateInfo.getItemArr() == null || templateInfo.getItemArr().size() == 0)
            return;

        for (int i = 0; i < templateInfo.getItemArr().size(); i++) {
            ImageView scopeImg = new ImageView(getContext());
            scopeImg.setBackgroundColor(Color.WHITE);
            scopeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp1.setMarginStart(dp(10));
            lp1.setMarginEnd(dp(10));
            addView(scopeImg, lp1);

            TFTemplateItem item = templateInfo.getItemArr().get(i);
            fetchImageInfo(item, scopeImg);
        }

    }

    /**
     * Works like the size lookup in loadDesignView, but for one given view. A background thread
     * reads width and height from the URL plus ?imageInfo, computes screenWidth / width * height
     * and passes the result to updateImageParam. The picture loads only after the size arrives, so
     * a failed lookup leaves the view at wrap-content height with no picture.
     */
    private void fetchImageInfo(TFTemplateItem item, ImageView imgView) {
        final String urlStr = item.getMediaUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlStr + "?imageInfo");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = MallUtil.inputStreamToStriing(conn.getInputStream());
                        if (TextUtils.isEmpty(result))
                            return;
                        JSONObject jobj = new JSONObject(result);

                        int width = jobj.optInt("width");
                        int height = jobj.optInt("height");
                        int imgHeight = (int)(((float)screenWidth / (float)width * (float)height));
                        updateImageParam(imgHeight, urlStr, imgView);

                    }
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the main looper because the view's params and the Glide load must be changed on the
     * UI thread. Only the height of the existing params is replaced, so the margins set in
     * addMemberScopeView are kept.
     */
    private void updateImageParam(final int height, final String url, final ImageView imgView) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lp = (LayoutParams)imgView.getLayoutParams();
                lp.height = height;
                imgView.setLayoutParams(lp);
                GlideApp.with(getContext())
                        .load(url)
                        .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                        .into(imgView);

            }
        });

    }

    /**
     * Returns the view created by loadContainer02View, or null for any other template or for an
     * empty item list.
     */
    public ChannelListView getChannelListView() {
        return channelListView;
    }

    /**
     * 查看更多行为
     *
     */
    private void tapMoreAction() {
        // Builds the params from the button's JSON string, or from an empty object when that
        // string is empty, adds pageUrl when the template has one, and jumps with the button's
        // subtype. A button string that is not valid JSON throws, the exception is caught, and no
        // jump happens.
        try {
            JSONObject jobj = null;
            if (TextUtils.isEmpty(templateInfo.getButtonParam())) {
                jobj = new JSONObject();
            }else {
                jobj = new JSONObject(templateInfo.getButtonParam());
            }

            if (!TextUtils.isEmpty(templateInfo.getPageUrl())) {
                jobj.put("pageUrl",templateInfo.getPageUrl());
            }

            jumpParse(templateInfo.getButtonSubType(), jobj);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 触摸子元素触发
     * @param tag 索引
     *
     */
    private void tapItemAtIndex(int tag) {
        // Tags at or past the end of the item list are ignored.
        if (templateInfo.getItemArr().size() <= tag) {
            return;
        }

        TFTemplateItem item = templateInfo.getItemArr().get(tag);
        jumpActivityParse(item);
    }

    /**
     * Forwards the request only when a listener is set.
     */
    private void jumpParse(int type, JSONObject jobj) {
        if (tfListener != null) {
            tfListener.jumpActivity(type, jobj);
        }
    }


    /**
     * Uses the item's page parameters when they are present. Only when they are null does it build
     * a new object, holding pageUrl if the item has one. The item's sub page type chooses the
     * destination.
     */
    private void jumpActivityParse(TFTemplateItem item) {
        JSONObject jobj = item.getPageParam();
        if (jobj == null) {
            try {
                jobj = new JSONObject();
                if (!TextUtils.isEmpty(item.getPageUrl())) {
                    jobj.put("pageUrl",item.getPageUrl());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tfListener != null) {
            tfListener.jumpActivity(item.getSubPageUrlType(), jobj);
        }
    }


    /**
     * Replaces any earlier listener; taps made before a listener is set cause no navigation.
     */
    public void setOnTemplateViewListener(OnTemplateViewListener listener) {
        tfListener = listener;
    }

    /**
     * Receives navigation requests as a page type number and a JSON object of parameters.
     */
    public interface OnTemplateViewListener {
        void jumpActivity(int pageType, JSONObject params);
    }

    /**
     * Callback through which getCoupons reports the new text for the claimed coupon's button.
     */
    public interface OnChangeListener {
        void onChange(String bt);
    }

    /**
     * Loop adapter over an untyped list whose entries are cast to TFTemplateItem; each page is a
     * new centre-cropped image loaded from the item's media URL.
     */
    private class AutoPagerAdpater extends LoopPagerAdapter {
        private Context mContext;
        private ArrayList imageList;

        public AutoPagerAdpater(Context context, RollPagerView roolpagerview, ArrayList imageList) {
            super(roolpagerview);
            this.imageList = imageList;
            this.mContext = context;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView imgView = new ImageView(container.getContext());
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TFTemplateItem item = (TFTemplateItem)imageList.get(position);
            GlideApp.with(mContext).load(item.getMediaUrl()).override(imgView.getWidth(), imgView.getHeight()).into(imgView);
            return imgView;
        }

        /**
         * Reports the real item count, so the loop pager knows how many distinct pages exist.
         */
        @Override
        public int getRealCount() {
            return imageList.size();
        }
    }

    //获取优惠券
    private void getCoupons(int coupon_id, final OnChangeListener onChangeListener) {

            // Builds the claim body with the coupon id under CP_ID and the current user id under
            // USER_ID.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("CP_ID", coupon_id);
                Log.e("coupons id",""+coupon_id);
                jsonObject.put("USER_ID", UserInfo.instance().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }


        // Posts the claim as JSON to CouponPlatFetch. A CODE equal to the success code, compared
        // as a string, sends the already-claimed label to the listener; any other code shows the
        // reply's ERROR text in a toast, and a failed request shows its error text.
        HttpClient.getInstance(getContext()).requestAsyn("CouponPlatFetch", HttpClient.TYPE_POST_JOSN,jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                    onChangeListener.onChange(getResources().getString(R.string.already_get));
                } else {
                    ToastUtils.showToast(getContext(), JSON.parseObject(result).getString("ERROR"));
                }
                Log.e("CouponPlatFetch1",result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("CouponPlatFetch2",errorMsg);
                ToastUtils.showToast(getContext(), errorMsg);
            }
        });
    }

    /**
     * These fields hold the views created last by addProductRows.
     */
    ClassifyProductView classifyProductView = null;
    ClassifyPruductPresentView view = null;

    /**
     * Groups products two per row: a advances by 2, and the inner loop adds items a and a + 1 when
     * they exist. With five items the rows hold 0 and 1, 2 and 3, then 4 alone. imgUrls is read at
     * the same index, so it must be at least as long as shopItem.
     */
    private void addProductRows(List<ShopItemInfo> shopItem, List<String> imgUrls) {
        List<ClassifyPruductPresentView> views = new ArrayList<>();
        for (int a = 0; a < shopItem.size(); ) {
            view = new ClassifyPruductPresentView(getContext());
            for (int b = a; b < a + 2; b++) {
                if (b < shopItem.size()) {
                    classifyProductView = new ClassifyProductView(getContext(), shopItem.get(b), imgUrls.get(b));
                    view.addChildView(classifyProductView);
                }
            }
            views.add(view);
            a += 2;
        }
        addViews(views);
    }

    // 批量加入子视图，最后统一重新布局
    public void addViews(List<ClassifyPruductPresentView> viewList) {
        // Each view is appended at index -1 through addViewInLayout with the flag that skips a
        // layout request per add; the single requestLayout and invalidate after the loop then lay
        // out the whole batch.
        for (ClassifyPruductPresentView v : viewList) {
            this.addViewInLayout(v,-1, v.getView().getLayoutParams(),true);
        }
        this.requestLayout();
        this.invalidate();
    }

}
