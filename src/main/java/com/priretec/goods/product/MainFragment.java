/*
 * Drives a shopping app's home screen: it loads the home feed from the "HomeNewFilter" endpoint,
 * fills a category banner and a header of template components, and pages more category rows into a
 * ListView through MainListAdapter. Selecting a banner index swaps overlay views inside
 * contentView below the banner: a seckill view, a template list or a category list, with a
 * placeholder view when data is missing. The fields page, itemTag, categoryArray and dataList are
 * shared across these paths. requestCommend must succeed before loadMoreData can append rows,
 * because loadViewWithResult creates dataList and the adapter. The screen also handles QR scanning
 * behind a camera permission request, a check-in call, and a toggled all-channel overlay.
 */
package com.priretec.goods.product;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ImageTitleBtn;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.PlaceholdView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.WebViewActivity;
import com.priretec.goods.attach.SearchActivity;
import com.priretec.goods.attach.SeckillView;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.CategoryInfo;
import com.priretec.goods.main.CategoryListView;
import com.priretec.goods.main.MainBannerView;
import com.priretec.goods.main.MainModel;
import com.priretec.goods.main.NewsActivity;
import com.priretec.goods.main.tf.MainItemTitle;
import com.priretec.goods.main.tf.TFAllChannelView;
import com.priretec.goods.main.tf.TFSeckillModel;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.store.TFTagInfo;
import com.priretec.goods.views.AssembleNotifyView;
import com.priretec.goods.views.TemplateListView;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.google.zxing.activity.CaptureActivity;
import com.jude.rollviewpager.RollPagerView;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment{


    private ArrayList<MainSpinImage> spinArray;
    private ArrayList<MainModel> mdDesignArray;
    private ArrayList<MainModel> vrArray;
    private ArrayList<MainModel> dailyArray;

    //首页下拉刷新
    private PullToRefreshLayout refreshLayout;
    //背景view
    private FrameLayout contentView;

    //轮播图
    private RollPagerView rollPagerView;
    //listview
    private ListView listView;
    //布局分类
    private CategoryListView categoryListView;
    //缺省图
    private PlaceholdView placeholdView;
    //保存当前点击列表项
    private int itemTag = -1;
    //页数
    private int page = 0;

    /**
     * Screen width in pixels, read in onCreateView and used to size the seckill tiles and the list
     * row images.
     */
    private int screenWidth;
    private ImageTitleBtn scanBtn;
    private ImageTitleBtn newsBtn;
    /**
     * Category banner; its layout height is reused as the top margin of every overlay view, so
     * overlays start just below it.
     */
    private MainBannerView categoryLayout;
    /**
     * Stays null until the first successful home load, when updateView creates it over dataList.
     */
    private MainListAdapter baseAdapter;
    /**
     * Arrow that opens and closes the all-channel overlay; it turns 180 degrees on open and back
     * on close.
     */
    private ImageView channelImage;
    //全部频道视图
    private TFAllChannelView allChannelView;
    private LinearLayout seckillLayout;
    private SeckillView seckillView;
    /**
     * Created on each successful home load; until then it is null, which is why the lifecycle
     * methods check it before starting or stopping it.
     */
    private AssembleNotifyView notifyView;
    /**
     * Shown or hidden by loadCheckInBtn and hidden by checkResponse after a successful check-in.
     */
    private ImageView checkInBtn;
    private LinearLayout llMainTab;
    /**
     * Rows behind MainListAdapter; loadViewWithResult recreates it empty and loadMoreResponse
     * appends to it.
     */
    private ArrayList<MainModel> dataList;
    /**
     * Banner categories in server order, without the "seckill" and "coupon" entries; any itemTag
     * of 0 or more indexes into this list.
     */
    private ArrayList<CategoryInfo> categoryArray;
    /**
     * Last non-empty seckill title passed to loadCategoryItems; the all-channel overlay shows it.
     */
    private String seckillTitle;
    /**
     * Header components of the last load, each tagged with its position through setIndex so
     * moreButtonAction can find it.
     */
    private ArrayList<TFTemplateInfo> templateArr;
    /**
     * Only replaced when a response carries MIAOSHA_TOPIC, so it can still hold data from an
     * earlier load.
     */
    private TFSeckillModel seckillData;
    /**
     * Non-null only while a banner category with a negative id is selected.
     */
    private TemplateListView templateListView;

    /**
     * Reads the screen width before anything else because row and tile sizes depend on it, then
     * inflates the layout and wires pull-to-refresh, the top buttons, search, the channel arrow
     * and check-in.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Needs the fragment attached to an activity, which holds during onCreateView.
        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;


        View view = inflater.inflate(R.layout.main_fragment,container,false);
        categoryLayout = (MainBannerView) view.findViewById(R.id.main_classify_banner);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.main_refresh);

        llMainTab = (LinearLayout) view.findViewById(R.id.ll_main_tab);

        // Pull-down refresh only closes its own indicator and loads nothing; pull-up goes to
        // loadMoreData, which must close the load-more indicator itself.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                //主动取消下拉刷新
                refreshLayout.finishRefresh();
            }
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
        //扫一扫、消息按钮
        scanBtn = (ImageTitleBtn) view.findViewById(R.id.main_scan);
        newsBtn = (ImageTitleBtn) view.findViewById(R.id.main_news);
        view.findViewById(R.id.main_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpSearchAcitity();
            }
        });
        //QR扫描按钮
        int iconSize = MallUtil.dp2px(getContext(),20);
        // Both top buttons use the same 20dp icon size, converted to pixels by MallUtil.dp2px.
        scanBtn.setImgSize(iconSize,iconSize);
        scanBtn.setImgResource(R.drawable.qr_scan);
        scanBtn.setText("扫一扫");
        scanBtn.setTextColor(Color.WHITE);
        // Both buttons share one listener that dispatches on the view id.
        scanBtn.setOnClickListener(listener);
        //消息按钮
        newsBtn.setImgSize(iconSize,iconSize);
        newsBtn.setImgResource(R.drawable.news_icon);
        newsBtn.setText("消息");
        newsBtn.setTextColor(Color.WHITE);
        newsBtn.setOnClickListener(listener);
        listView = (ListView)view.findViewById(R.id.main_list_view);

        //listview分割线
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#F8F8F8"));
        // One-pixel divider in the light colour parsed above.
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(1);



        contentView = (FrameLayout)view.findViewById(R.id.main_content_view);

        //全部频道
        channelImage = (ImageView)view.findViewById(R.id.main_banner_all_menu);
        channelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allChannelAction();
            }
        });
        //签到按钮
        checkInBtn = (ImageView) view.findViewById(R.id.main_check_in);
        checkInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInAction();

            }
        });

        // The search bar hint text comes from MallUtil rather than from the layout.
        TextView hold = (TextView) view.findViewById(R.id.main_top_search_holder);
        hold.setText(MallUtil.getSearchHold(getContext()));
        return view;
    }

    /**
     * The first home request and the check-in state are started here because both touch views that
     * exist only after onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestCommend();



        loadCheckInBtn();
    }
    /**
     * When the fragment is shown again through show or hide, the login state may have changed, so
     * check-in visibility is recomputed and the notify view restarts; hiding it stops the notify
     * view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCheckInBtn();
            if (notifyView != null) {
                notifyView.beginFetchData("");
            }
        }else{

            if (notifyView != null) {
                notifyView.stopNotify();
            }
        }
    }

    /**
     * Restarts the notify view's fetching when the fragment resumes; before the first successful
     * load there is no notify view to restart.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (notifyView != null) {

            notifyView.beginFetchData("");
        }

    }

    /**
     * Stops the notify view and releases every Jzvd video player so no playback continues off
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (notifyView != null) {
            notifyView.stopNotify();
        }
        Jzvd.releaseAllVideos();
    }
    /**
     * Handles the scan and news buttons; the news screen opens with the same slide animation used
     * by the other screens here.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.main_scan: {
                    scanQRCode();
                    }
                    break;
                case R.id.main_news: {
                    Intent intent = new Intent(getContext(), NewsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Expects the clicked view's tag to hold a TFTemplateItem; a null tag reaches
     * jumpActivityParse, which ignores it.
     */
    View.OnClickListener templatListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TFTemplateItem item = (TFTemplateItem) v.getTag();
            jumpActivityParse(item);
        }
    };

    /**
     * Result of the scanner started by scanQRCode with code 11002; the text under "qr_scan_result"
     * is checked for a shop link and then for a product route.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        String result;

        // Results for any other request code are ignored.
        if(requestCode == 11002) {
            if(data == null) {
                return;
            }

            bundle = data.getExtras();
            result = bundle.getString("qr_scan_result");
            if (TextUtils.isEmpty(result)) {
                return;
            }

            // Everything after "shop/" is taken as the shop id, for example ".../shop/42" gives
            // "42". There is no return here, so a result containing both markers also reaches the
            // route check.
            int index = result.indexOf("shop/");
            if (index != -1) {
                String shopId = result.substring(index+5);
                jumpShopActivity(shopId);
            }

            // Route form: for "route=product/123/", vStr is "product/123/", the text after
            // "product" is "/123/", and removing slashes leaves "123", which opens product 123.
            index = result.indexOf("route=");
            if (index != -1) {
                String vStr = result.substring(index+6);
                int fIndex = vStr.indexOf("product");
                if (fIndex != -1) {
                    // An empty id or one that does not parse as an int ends the method silently.
                    String productId = vStr.substring(fIndex+7).replace("/","");
                    if (TextUtils.isEmpty(productId)) {
                        return;
                    }
                    int product;
                    try {
                        product = Integer.parseInt(productId);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    TemplateJumpParser.jumpDetail(getActivity(),product);
                    return;
                }
            }
        }

    }
    /**
     * Reply to the camera request made by scanQRCode with code 11003; on grant the scan is
     * retried, and since the permission check now passes, the scanner opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 11003) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanQRCode();
            } else {
                Toast.makeText(getContext(),"请至权限中心打开本应用的相机访问权限",Toast.LENGTH_LONG).show();
            }
        }
    }
    //设置签到按钮的显示状态
    private void loadCheckInBtn() {
        // Logged-out users always see the button, and tapping it leads to login; logged-in users
        // see it only while the isShowCheckin flag is true.
        boolean isLogin = UserInfo.instance().isLogin();
        if (!isLogin) {
            checkInBtn.setVisibility(View.VISIBLE);
            return;
        }
        boolean isCheckIn = UserInfo.instance().isShowCheckin();
        if (isCheckIn) {
            checkInBtn.setVisibility(View.VISIBLE);
        }else{
            checkInBtn.setVisibility(View.GONE);
        }
    }
    //执行签到按钮事件
    private void checkInAction() {
        // Logged-out users are sent to the login screen instead of calling the server; otherwise a
        // loading dialog is shown and a "Checkin" POST is sent with the user id.
        boolean isLogin = UserInfo.instance().isLogin();
        if (!isLogin) {
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        try {
            LoadingDialog.make(getContext()).show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("USER_ID",UserInfo.instance().getUserId());
            // Success and failure both funnel into checkResponse, one with an empty error and the
            // other with an empty result, so the dialog is closed on either path.
            HttpClient.getInstance(getContext()).requestAsyn("Checkin",HttpClient.TYPE_POST_JOSN,jsonObject ,new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    checkResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    checkResponse("",errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }
    /**
     * The dialog is cancelled first so it closes on every path.
     */
    private void checkResponse(String result,String errorMsg) {
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(getContext(),errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing CODE reads as 0 and is treated as a failed check-in.
            int code = jsonObject.optInt("CODE",0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(getContext(),"签到失败",Toast.LENGTH_SHORT).show();
                return;
            }
            // A missing DATA object throws inside the try and is only logged, so no message is
            // shown.
            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            boolean isCheck = dataObj.optBoolean("CHEKIN_OK",false);
            // Clearing the user's flag keeps the button hidden on later calls to loadCheckInBtn,
            // not only until the next redraw.
            if (isCheck) {
                checkInBtn.setVisibility(View.GONE);

                UserInfo.instance().setShowCheckin(false);
            }
            // The server message is shown whether or not the check-in succeeded; when MESSAGE is
            // missing, the failure text is used instead.
            String text = dataObj.optString("MESSAGE","签到失败");
            if (!TextUtils.isEmpty(text)) {
                Toast.makeText(getContext(),text,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //显示全部频道
    private void allChannelAction() {
        // Toggles the overlay: if it is open, the arrow turns back from 180 to 0 and the overlay
        // is removed and nulled so the next tap opens it again.
        if (allChannelView != null) {
            RotateAnimation rotateAnimation = new RotateAnimation(180f,0f
                    ,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());//不停顿
            rotateAnimation.setDuration(200);//设置动画持续时间
            rotateAnimation.setRepeatCount(0);//设置重复次数
            // Fill-after keeps the arrow at its end angle once the 200 ms animation finishes.
            rotateAnimation.setFillAfter(true);
            channelImage.startAnimation(rotateAnimation);
            allChannelView.removeAllViews();
            contentView.removeView(allChannelView);
            allChannelView = null;
            return;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(0f,180f
                ,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());//不停顿
        rotateAnimation.setDuration(200);//设置动画持续时间
        rotateAnimation.setRepeatCount(0);//设置重复次数
        rotateAnimation.setFillAfter(true);
        channelImage.startAnimation(rotateAnimation);
        allChannelView = new TFAllChannelView(getContext());
        allChannelView.setOnAllChannelListener(new TFAllChannelView.OnAllChannelListener() {
            @Override
            public void clickIndexChannel(int index) {
                clickChannelView(index ,false);
            }
            @Override
            public void tapChannelView() {
                clickChannelView(0,true);
            }
        });
        // Semi-transparent black backdrop, alpha 0xA0 of 0xFF, so the page behind stays faintly
        // visible.
        allChannelView.setBackgroundColor(Color.parseColor("#a0000000"));
        FrameLayout.LayoutParams channelLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        contentView.addView(allChannelView,channelLayout);

        // The overlay fills contentView, so the arrow is brought above it to stay tappable for
        // closing.
        channelImage.bringToFront();
        // Channels are filled only when categories have loaded, together with the seckill title
        // and the current itemTag; otherwise the overlay opens empty.
        if (categoryArray != null && categoryArray.size()>0) {
            allChannelView.showChannel(seckillTitle,itemTag,categoryArray);
        }

    }

    //点击某一项
    private void clickChannelView(int index, boolean isShow) {
        // A channel tap (isShow false) forwards the index to the banner's clickBannerItem; a tap
        // on the overlay itself passes true and only closes it. Either way the overlay must be
        // open, since allChannelView is used below.
        if (!isShow) {
            categoryLayout.clickBannerItem(index);
        }

        //执行消失动画
        RotateAnimation rotateAnimation = new RotateAnimation(180f,0f
                ,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,
                0.5f);
        // Same closing animation as in allChannelAction, turning the arrow from 180 back to 0.
        rotateAnimation.setInterpolator(new LinearInterpolator());//不停顿
        rotateAnimation.setDuration(200);//设置动画持续时间
        rotateAnimation.setRepeatCount(0);//设置重复次数
        rotateAnimation.setFillAfter(true);
        channelImage.startAnimation(rotateAnimation);
        // Clearing the views and nulling the field lets the next arrow tap build a fresh overlay.
        allChannelView.removeAllViews();
        contentView.removeView(allChannelView);
        allChannelView = null;
    }

    //扫描二维码
    private void scanQRCode() {

        // Without camera permission the request is made with code 11003 and the method returns;
        // onRequestPermissionsResult calls back here after a grant.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},11003);
            return;
        }

        // Code 11002 ties this launch to the parsing in onActivityResult.
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        startActivityForResult(intent, 11002);
    }

    //显示缺省图
    private void loadNoDataView(String hold){
        // Any existing placeholder is removed first, so at most one is stacked in contentView.
        if (placeholdView != null) {
            contentView.removeView(placeholdView);
            placeholdView = null;
        }
        placeholdView = new PlaceholdView(getContext());
        // An empty hold text keeps PlaceholdView's own default title.
        if (!TextUtils.isEmpty(hold)) {
            placeholdView.setHoldTitle(hold);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 40dp top margin leaves the strip above the placeholder uncovered.
        layoutParams.setMargins(0,MallUtil.dp2px(getContext(),40),0,0);
        placeholdView.setLayoutParams(layoutParams);
        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener() {
            @Override
            public void placeholdOnclick() {
                placeholdAction();
            }
        });
        contentView.addView(placeholdView);

    }

    //缺省图点击
    private void placeholdAction() {
        //刷新布局
        if (placeholdView != null) {
            // A tap on the placeholder removes it before retrying what is selected.
            contentView.removeView(placeholdView);
            placeholdView = null;
        }
        // Without categories the home load itself failed, so the whole request is repeated.
        if (categoryArray == null || categoryArray.size() == 0) {
            requestCommend();
            return;
        }
        // Retry follows itemTag: -1 reloads the recommend data and -2 refetches the seckill list.
        // An index of 0 or above and inside categoryArray reloads that category. Any other
        // value reaches the last branch, which passes itemTag itself as the category id.
        if (itemTag == -1) {
            //刷新推荐布局
            requestCommend();
        }else if (itemTag == -2) {
            //限时购
            seckillView.featchSeckill("");
        }else if (categoryArray != null && (itemTag >= 0 && categoryArray.size() > itemTag)) {
            // Same id and code pair that mainBannerItemClick uses; a negative id makes
            // loadCategoryView return without doing anything.
            CategoryInfo categoryInfo = categoryArray.get(itemTag);
            loadCategoryView(categoryInfo.getId(),categoryInfo.getCode());
        }else {
            loadCategoryView(itemTag,"");
        }
    }

    //上拉加载更多
    private void loadMoreData() {
        // A negative page marks that the last response had no rows, so no request is made and the
        // indicator is closed here.
        if (page < 0) {
            refreshLayout.finishLoadMore();
            Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
            return;
        }
        // Same endpoint and page size of 10 as requestCommend; page is 1 after the first
        // successful home load, so the first pull-up asks for page 1.
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HomeNewFilter",page,10,null ,new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                loadMoreResponse(result,"");

            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadMoreResponse("",errorMsg);

            }
        });
    }
    /**
     * Closes the load-more indicator before any check so it stops on every path, including errors
     * and empty data.
     */
    private void loadMoreResponse(String jsonStr,String errMsg) {
        refreshLayout.finishLoadMore();
        LoadingDialog.cancel();
        // errMsg is never null here, because the success path passes "".
        if (errMsg.length() > 0) {
            Toast.makeText(getContext(),errMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.optInt("CODE", 0);
            if(code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(getContext(),"数据加载失败",Toast.LENGTH_SHORT).show();
                return;
            }
            // A response without DATA leaves page and the list unchanged.
            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            if(dataObj == null) {
                return;
            }
            JSONArray array = dataObj.optJSONArray("CATEOGRY_LIST");
            if (array == null || array.length() == 0) {
                // An empty or missing list sets page to -1, which blocks further requests in
                // loadMoreData.
                page = -1;
                Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                return;
            }
            // The counter advances only when rows arrived, so a failed page is asked for again on
            // the next pull.
            page ++;
            for (int i = 0; i < array.length(); i++) {
                JSONObject cateObj = array.getJSONObject(i);
                String cover = cateObj.optString("COVER","");
                String title = cateObj.optString("BRAND","");
                // optInt without a default yields 0 when CATEGORY_ID is absent.
                int cateId = cateObj.optInt("CATEGORY_ID");
                JSONArray imgArr = cateObj.optJSONArray("CHILDREN");
                // One map per child product; "id" holds an Integer and the other keys Strings. The
                // adapter later reads only "cover" and "id".
                ArrayList<Map> prodectsArray = new ArrayList<Map>();
                //保存商品数据数组
                if (imgArr != null) {
                    for (int k = 0; k < imgArr.length(); k++) {
                        JSONObject productObj = imgArr.getJSONObject(k);
                        Map<String,Object> map = new HashMap<>();
                        map.put("id",productObj.optInt("ID",0));
                        map.put("name",productObj.optString("NAME",""));
                        map.put("code",productObj.optString("CODE",""));
                        map.put("storeId",productObj.optString("STORE_ID",""));
                        map.put("cover",productObj.optString("COVER",""));
                        prodectsArray.add(map);
                    }
                }

                // Needs dataList and baseAdapter, both created by loadViewWithResult; if they are
                // still null, the exception is caught below and only logged.
                MainModel mainModel = new MainModel(cateId,cover,title,prodectsArray);
                dataList.add(mainModel);
            }
            // The header stays in place and only the rows under it are refreshed.
            baseAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //显示分类的Item
    private void loadCategoryItems(String title) {
        // An empty title keeps the previous seckillTitle, although the raw title is still passed
        // to the banner.
        if (!TextUtils.isEmpty(title)) {
            seckillTitle = title;
        }
        categoryLayout.loadCategoryItems(title,categoryArray);
        // Every banner tap is routed to mainBannerItemClick.
        categoryLayout.setOnBannerItemListener(new MainBannerView.OnBannerItemListener() {
            @Override
            public void bannerItemClick(int index) {
                mainBannerItemClick(index);
            }
        });
    }

    //点击Item的回调
    private void mainBannerItemClick(int index) {
        //刷新布局
        if (placeholdView != null) {
            // Any placeholder left from the previous selection is dropped before the switch.
            contentView.removeView(placeholdView);
            placeholdView = null;
        }
        itemTag = index;//重新保存当前点击item，方便刷新判断
        // Negative indexes clear all three overlays, so -1 leaves just the home list visible,
        // while -2 builds a fresh seckill view; other negatives only clear.
        if (index < 0) {
            if (categoryListView != null) {
                contentView.removeView(categoryListView);
                categoryListView = null;
            }
            if (seckillView != null) {
                contentView.removeView(seckillView);
                seckillView = null;
            }
            if (templateListView != null) {
                contentView.removeView(templateListView);
                templateListView = null;
            }
            // After the teardown above seckillView is always null, so a new view is created on
            // each -2 selection.
            if (index == -2) {
                //显示限时购
                if (seckillView == null) {
                    seckillView = new SeckillView(getContext());
                    // The banner's layout height becomes the overlay's top margin.
                    ViewGroup.LayoutParams layoutParams = categoryLayout.getLayoutParams();
                    int height = layoutParams.height;
                    FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    rParams.setMargins(0, height, 0, 0);
                    seckillView.setLayoutParams(rParams);
                    contentView.addView(seckillView);
                    seckillView.setOnSeckillListener(new SeckillView.OnSeckillListener() {
                        @Override
                        public void seckillNoData(String msg) {
                            loadNoDataView(msg);
                        }

                        @Override
                        public void jumpProductDetail(String productId) {
                            // productId must be a decimal int string, otherwise parseInt throws
                            // NumberFormatException.
                            int id = Integer.parseInt(productId);
                            TemplateJumpParser.jumpDetail(getActivity(),id);
                        }
                    });
                }
                seckillView.featchSeckill("");
            }

            return;
        }
        // A non-negative index must lie inside categoryArray. A negative category id means a
        // template page chosen by code; otherwise a category list is shown by id and code.
        CategoryInfo model = categoryArray.get(index);
        // Only the other overlay type is removed; the one about to be shown is kept and reused.
        if (model.getId() < 0) {
            if (categoryListView != null) {
                contentView.removeView(categoryListView);
                categoryListView = null;
            }
            loadTemplateView(model.getCode());
        }else {
            if (templateListView != null) {
                contentView.removeView(templateListView);
                templateListView = null;
            }
            loadCategoryView(model.getId(), model.getCode());
        }
    }

    //显示模板页
    private void loadTemplateView(String code) {
        // One TemplateListView is created below the banner and then reused, and each call only
        // sets its template code.
        if (templateListView == null) {
            templateListView = new TemplateListView(getContext());
            ViewGroup.LayoutParams layoutParams = categoryLayout.getLayoutParams();
            int height = layoutParams.height;
            FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rParams.setMargins(0, height, 0, 0);
            contentView.addView(templateListView,rParams);
            templateListView.setOnTemplateListener(new TemplateListView.OnTemplateListener() {
                @Override
                public void templateJumpActivity(int jumpType ,JSONObject jsonObject) {
                    templateParse(jumpType,jsonObject);
                }
            });
        }
        // A new code replaces what the reused view shows.
        templateListView.setTemplateCode(code);
    }

    //显示分类页面
    private void loadCategoryView(int cateId, String code) {
        // Negative ids are ignored, so no category view is built for them.
        if (cateId < 0) {
            return;
        }
        // The category view is created once, with its callbacks, and reused for later categories.
        if (categoryListView == null) {
            categoryListView = new CategoryListView(getContext());
            categoryListView.setOnClassifyListListener(new CategoryListView.OnClassifyListListener() {
                @Override
                public void showClassifyNoDataView(String hold) {
                    loadNoDataView(hold);
                }

                @Override
                public void classifyClickItem(String productCode) {
                    // productCode must be a decimal int string, otherwise parseInt throws
                    // NumberFormatException.
                    int id = Integer.parseInt(productCode);
                    TemplateJumpParser.jumpDetail(getActivity(),id);
                }

                @Override
                public void templateJump(int jumpType, JSONObject jsonObject) {
                    templateParse(jumpType,jsonObject);
                }
                @Override
                public void cellTagClick(TFTagInfo model) {
                    TagJumpParser.parse(getActivity(),model);
                }
            });
            ViewGroup.LayoutParams layoutParams = categoryLayout.getLayoutParams();
            int height = layoutParams.height;
            FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rParams.setMargins(0, height, 0, 0);
            categoryListView.setLayoutParams(rParams);
            contentView.addView(categoryListView);
        }
        // The id is sent as its decimal string along with the code.
        categoryListView.fetchData(String.valueOf(cateId),code);
    }


    //请求数据
    private void requestCommend() {
        // Sends the current page value, 0 on the first call, so it shares one counter with
        // loadMoreData.
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HomeNewFilter",page,10,null ,new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                loadViewWithResult(result,"");

            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadViewWithResult("",errorMsg);

            }
        });
    }
    //加载数据到View
    private void loadViewWithResult(String result,String errorMsg) {
        // Cancels any loading dialog, then turns a home response into the banner, the header and
        // the notify view.
        LoadingDialog.cancel();
        // A request failure only shows a toast; no placeholder is added.
        if(!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(getContext(),errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Strict getters throw JSONException on a missing key; that is caught at the end and
            // only logged, leaving the screen unfilled.
            int code = jsonObject.getInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                loadNoDataView(jsonObject.getString("ERROR"));
                return;
            }
            // Advancing here makes the first pull-up ask for the next page.
            page ++;
            JSONObject dataJson = jsonObject.getJSONObject("DATA");
            JSONArray array = dataJson.getJSONArray("CATEOGRY_LIST");
            categoryArray = new ArrayList<>();
            // Default banner title, used when the list has no "seckill" entry.
            String seckill = "限时购";
            for (int index = 0; index < array.length(); index++) {
                JSONObject objectJSON = array.getJSONObject(index);
                // Example: a list [A, seckill, coupon, B] gives categoryArray [A, B] and takes the
                // title from the seckill entry's NAME, so banner indexes differ from server
                // positions.
                if (objectJSON.getString("CODE").equals("seckill")) {//限时购
                    seckill = objectJSON.getString("NAME");
                }else if (objectJSON.getString("CODE").equals("coupon")) {//优惠券
                    continue;
                }else {
                    CategoryInfo categoryInfo = new CategoryInfo(objectJSON);
                    categoryArray.add(categoryInfo);
                }
            }

            // Optional; when absent, seckillData keeps its earlier value, or stays null on the
            // first load.
            JSONObject secObj = dataJson.optJSONObject("MIAOSHA_TOPIC");
            if (secObj != null) {
                seckillData = new TFSeckillModel(secObj);
            }

            loadCategoryItems(seckill);



            // Optional; when absent, templateArr keeps its earlier value.
            JSONArray templateArray = dataJson.optJSONArray("COMPONENT_LIST");
            if (templateArray != null) {
                templateArr = new ArrayList<>();
                for (int index = 0; index < templateArray.length(); index++) {
                    JSONObject tempObj = templateArray.optJSONObject(index);
                    TFTemplateInfo model = new TFTemplateInfo(tempObj);
                    // The stored position lets moreButtonAction find a component by index.
                    model.setIndex(index);
                    templateArr.add(model);
                }

            }




            // Starts empty; rows arrive only through loadMoreData, and updateView binds the new
            // adapter to this list.
            dataList = new ArrayList<>();
            //主要是给模版换数据
            updateView();

            // With space equal to 10dp, the notify view is 30dp tall and placed 50dp from the top.
            int space = MallUtil.dp2px(getContext(),10);
            notifyView = new AssembleNotifyView(getContext());
            FrameLayout.LayoutParams alertParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,space * 3);
            alertParams.setMargins(0,space*5,0,0);
            contentView.addView(notifyView,alertParams);

            // Fetching starts right away; the lifecycle methods stop and restart it later.
            notifyView.beginFetchData("");
            notifyView.setOnAssembleNotifyViewListener(new AssembleNotifyView.OnAssembleNotifyViewListener() {
                @Override
                public void tapAssembleNotity(int assembleId) {
                    notifyViewAction(assembleId);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one header layout from templateArr in order and adds it above the rows, then sets a
     * new adapter over dataList.
     */
    private void updateView() {

        // Inflated against listView without attaching, so it takes list-compatible params before
        // addHeaderView.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_design_img, listView, false);
        for (int index = 0; templateArr != null && index < templateArr.size(); index++) {
            TFTemplateInfo templateInfo = templateArr.get(index);
            // "seckill_01" components become a titled seckill block; every other code becomes a
            // TemplateView.
            if (templateInfo.getTemplateCode().equals("seckill_01")) {
                // With no seckill data the block is left out entirely.
                if (seckillData == null) {
                    continue;
                }

                //限时购
                LinearLayout middleLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product, rootView, false);
                MainItemTitle mainItem = (MainItemTitle) middleLayout.findViewById(R.id.main_product_item);
                mainItem.itemTitle("限时购");
                // The countdown runs toward the seckill end time; countDownFinish does nothing
                // when it ends.
                mainItem.updatTime(seckillData.getEndTime());
                mainItem.showMore(true,"");
                mainItem.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                    @Override
                    public void countDownFinish() {

                    }

                    @Override
                    public void itemMoreClick(int index) {
                        // The "more" link selects banner index -2, the same one that shows the
                        // seckill view.
                        categoryLayout.clickBannerItem(-2);
                    }
                });
                rootView.addView(middleLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

                LinearLayout secLayout = new LinearLayout(getContext());
                secLayout.setOrientation(LinearLayout.HORIZONTAL);
                secLayout.setBackgroundColor(Color.WHITE);

                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // 10dp gap below the tile row.
                imgParams.setMargins(0,0,0,MallUtil.dp2px(getContext(),10));
                rootView.addView(secLayout,imgParams);

                // The tiles are added after the row is attached to the header.
                updateSeckillView(secLayout);
            }else{
                TemplateView templateView = new TemplateView(getContext());
                templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                    @Override
                    public void jumpActivity(int subType, JSONObject jsonObject) {
                        mainJump(subType,jsonObject);
                    }
                });
                // Jumps from the component go through mainJump, so types 2 and 8 switch banner
                // tabs.
                templateView.addTemplateView(templateInfo);
                rootView.addView(templateView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        // The header must be added before setAdapter is called on this list.
        listView.addHeaderView(rootView);
        baseAdapter = new MainListAdapter();
        listView.setAdapter(baseAdapter);
    }

    /**
     * Fills the row with at most three seckill tiles, each a square image above the current price
     * and the struck-through original price.
     */
    private void updateSeckillView(LinearLayout superView) {
        // Tile width: for example, screenWidth 1080 at density 3 makes 40dp 120px, so imgW = (1080
        // - 120) / 3 = 320px.
        int imgW = (screenWidth - MallUtil.dp2px(getContext(),40))/3;
        for (int index = 0; index < seckillData.getItemList().size(); index++) {
            // Returning at index 3 caps the row at three tiles.
            if (index == 3) {
                return;
            }
            LinearLayout imgLayout = new LinearLayout(getContext());
            imgLayout.setBackgroundColor(Color.WHITE);
            imgLayout.setOrientation(LinearLayout.VERTICAL);
            // The tag carries the list index so the click handler can find the item again.
            imgLayout.setTag(index);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgW,LinearLayout.LayoutParams.WRAP_CONTENT);
            imgParams.setMarginStart(MallUtil.dp2px(getContext(),10));
            superView.addView(imgLayout,imgParams);
            imgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index read back from the tag set above.
                    int index = (int) v.getTag();
                    seckillItemClick(index);
                }
            });

            ImageView imgV = new ImageView(getContext());
            imgV.setBackgroundColor(Color.WHITE);
            imgV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgLayout.addView(imgV,new LinearLayout.LayoutParams(imgW,imgW));

            LinearLayout priceLayout = new LinearLayout(getContext());
            priceLayout.setBackgroundColor(Color.WHITE);
            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
            imgLayout.addView(priceLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView priceL = new TextView(getContext());
            priceL.setTextSize(13);
            priceL.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            priceL.setTextColor(getResources().getColor(R.color.banner_red));
            priceLayout.addView(priceL,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView priceR = new TextView(getContext());
            priceR.setTextColor(getResources().getColor(R.color.colorLightGray));
            priceR.setTextSize(13);
            priceR.setGravity(Gravity.CENTER_VERTICAL);
            // Adds strike-through to the existing paint flags rather than replacing them.
            priceR.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | priceR.getPaintFlags());
            priceLayout.addView(priceR,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

            TFSeckillModel.TFSeckillItem itemModel = seckillData.getItemList().get(index);
            // The placeholder shows until Glide loads the cover.
            GlideApp.with(this).load(itemModel.getCover())
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(imgV);
            // Both prices use MallUtil.doubleToString after a "¥" sign.
            priceL.setText("¥"+MallUtil.doubleToString(itemModel.getPrice()));
            priceR.setText("¥"+ MallUtil.doubleToString(itemModel.getOriginPrice()));

        }
    }

    /**
     * The index comes from a tile tag, so seckillData must still hold the list the tiles were
     * built from.
     */
    private void seckillItemClick(int index) {
        TFSeckillModel.TFSeckillItem itemModel = seckillData.getItemList().get(index);
        TemplateJumpParser.jumpDetail(getActivity(),itemModel.getProductClsId());
    }

    /**
     * Opens the assemble screen with the id passed as a string extra.
     */
    private void notifyViewAction(int assemble) {
        Intent intent = new Intent(getContext(),MineAssembleActivity.class);
        intent.putExtra("assemble",String.valueOf(assemble));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Looks up a component by its stored index rather than by list position, then runs its button
     * parameters through templateParse.
     */
    private void moreButtonAction(int index) {

        // Requires templateArr to be non-null.
        TFTemplateInfo templateInfo = null;
        for (int tempIndex = 0; tempIndex < templateArr.size(); tempIndex++) {
            TFTemplateInfo model = templateArr.get(tempIndex);
            if (model.getIndex() == index) {
                templateInfo = model;
                break;
            }
        }
        // An unknown index or an empty button parameter ends the method with nothing done.
        if (templateInfo == null) {
            return;
        }
        String json = templateInfo.getButtonParam();

        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Malformed parameter JSON is caught and only logged.
            templateParse(templateInfo.getButtonSubType(),jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards to mainJump, so every listener shares one dispatch.
     */
    private void templateParse(int type ,JSONObject json) {
        mainJump(type, json);
    }

    /**
     * Type 2 selects banner index -1 and type 8 selects -2, both handled on this screen; every
     * other type goes to TemplateJumpParser.
     */
    private void mainJump(int type ,JSONObject json) {
        if (type == 2) {
            categoryLayout.clickBannerItem(-1);
            return;

        }else if (type == 8) {
            categoryLayout.clickBannerItem(-2);
            return;
        }
        TemplateJumpParser.parse(getActivity(),type,json);
    }

    /**
     * A null model is ignored; otherwise its sub-page type and page parameters are dispatched
     * through mainJump.
     */
    private void jumpActivityParse(TFTemplateItem model) {
        if (model == null) {
            return;
        }
        mainJump(model.getSubPageUrlType(),model.getPageParam());

    }

    //点击搜索跳转
    private void jumpSearchAcitity() {
        // Opens search with the slide animation used elsewhere.
        startActivity(new Intent(getContext(), SearchActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }




    //点击店铺跳转店铺页
    private void jumpShopActivity(String shopId) {
        // A null id only shows a toast; a scanned id is a substring, so it can be empty but never
        // null.
        if(shopId == null) {
            Toast.makeText(getContext(),"店铺ID为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // The shop id goes in the "id" extra.
        Intent  intent = new Intent(getContext(), ShopActivity.class);
        if (shopId != null) {
            intent.putExtra("id",shopId);
        }

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Opens the web view with the "title" and "url" extras.
     */
    private void jumpWebViewActivity(String urlString,String webTitle) {
        Intent  intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("title",webTitle);
        intent.putExtra("url",urlString);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    /**
     * Handles clicks on list row images. Each tag is stored under the view's own id as the key,
     * which is how getView stores them.
     */
    public class ProuctClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The large row image carries a map of category id and title and opens the category
            // list; any other view is treated as a product image whose tag is a product id string.
            if(view.getId() == R.id.main_item_img) {
                HashMap map = (HashMap) view.getTag(view.getId());
                Intent intent = new Intent(getContext(),ClassifyListActivity.class);
                intent.putExtra("classifyId", String.valueOf(map.get("clsId")));
                intent.putExtra("title", (String) map.get("title"));
                startActivity(intent);
            }else {
                // Product images open the product screen with the id from the tag.
                Intent intent = new Intent(getContext(),TFProductActivity.class);
                intent.putExtra("id", String.valueOf(view.getTag(view.getId())));
                startActivity(intent);
            }
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
    /**
     * Adapter over dataList, which must be non-null; it is created only after loadViewWithResult
     * assigns the list.
     */
    private class MainListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Binds one MainModel to a row: a cover image, a title and up to three product thumbnails.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ImageView itemImg;
            ImageView productImg1;
            ImageView productImg2;
            ImageView productImg3;
            // Sizes and listeners are set once when the row is inflated; recycled rows keep them.
            if(convertView == null) {
                convertView = View.inflate(getContext(), R.layout.main_list_item, null);
                itemImg = (ImageView)convertView.findViewById(R.id.main_item_img);
                itemImg.setOnClickListener(new ProuctClickListener());
                //设置itemimg高度
                LinearLayout.LayoutParams itemImgLayoutParam = (LinearLayout.LayoutParams)itemImg.getLayoutParams();
                // Cover height is 40% of the screen width, for example 432px on a 1080px screen.
                itemImgLayoutParam.height= (int)(screenWidth*0.4);
                itemImg.setLayoutParams(itemImgLayoutParam);
                // Here 40 is in pixels, not dp; a 1080px screen gives (1080 - 40) / 3 = 346px.
                int productHeight = (screenWidth - 40) / 3;
                productImg1 = (ImageView)convertView.findViewById(R.id.main_product_1);
                productImg1.setOnClickListener(new ProuctClickListener());
                productImg2 = (ImageView)convertView.findViewById(R.id.main_product_2);
                productImg2.setOnClickListener(new ProuctClickListener());
                productImg3 = (ImageView)convertView.findViewById(R.id.main_product_3);
                productImg3.setOnClickListener(new ProuctClickListener());
                LinearLayout productLayout = (LinearLayout)convertView.findViewById(R.id.main_product_layout);

                //设置商品图高度
                LinearLayout.LayoutParams productLayoutParams = (LinearLayout.LayoutParams)productLayout.getLayoutParams();
                productLayoutParams.height= productHeight;
                // All three images receive the product layout's params object, whose height was
                // set to productHeight.
                productImg1.setLayoutParams(productLayoutParams);
                productImg2.setLayoutParams(productLayoutParams);
                productImg3.setLayoutParams(productLayoutParams);

            }else{
                itemImg = (ImageView)convertView.findViewById(R.id.main_item_img);
                productImg1 = (ImageView)convertView.findViewById(R.id.main_product_1);
                productImg2 = (ImageView)convertView.findViewById(R.id.main_product_2);
                productImg3 = (ImageView)convertView.findViewById(R.id.main_product_3);
            }
            // The title view is looked up on every bind.
            TextView titleView = (TextView)convertView.findViewById(R.id.main_item_title);
            MainModel model = dataList.get(i);
            // Tags are reset on every bind, so a recycled row points to its current model.
            Map<String,String> clickMap = new HashMap<String,String>();
            clickMap.put("clsId", String.valueOf(model.getCategroyId()));
            clickMap.put("title", model.getBrand());
            itemImg.setTag(R.id.main_item_img,clickMap);
            titleView.setText(model.getBrand()+">>");
            GlideApp.with(getContext()).load(model.getCover()).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(itemImg);

            ArrayList<Map> productArray = model.getProducts();
            // INVISIBLE keeps the empty slots' space, so thumbnails stay aligned; any products
            // after the third are ignored.
            productImg1.setVisibility(productArray.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            productImg2.setVisibility(productArray.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            productImg3.setVisibility(productArray.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            for (int x = 0;x < productArray.size();x++){
                Map map = productArray.get(x);
                // The cover URL is run through MallUtil.qnUrl with 100 and 100 before loading.
                String cover = MallUtil.qnUrl((String) map.get("cover"),100,100);
                if (x == 0){
                    productImg1.setTag(R.id.main_product_1,String.valueOf(map.get("id")));
                    GlideApp.with(getContext()).load(cover).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(productImg1);
                } else if (x == 1){
                    productImg2.setTag(R.id.main_product_2,String.valueOf(map.get("id")));
                    GlideApp.with(getContext()).load(cover).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(productImg2);
                } else if (x == 2){
                    productImg3.setTag(R.id.main_product_3,String.valueOf(map.get("id")));
                    GlideApp.with(getContext()).load(cover).placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(productImg3);
                }
            }

            return convertView;
        }

    }

    /**
     * Product record built from one JSON object through strict getters.
     */
    public class MainSpinImage {
        private int id;
        private String code;
        private String cover;
        private String name;
        private double price;
        private String storeId;
        private int duration;
        private String describe;
        private ArrayList<SpinImageColor> colorArrayList;

        /**
         * A missing key or wrong type throws, and the empty catch swallows it, so fields after the
         * failing key keep defaults of 0 or null.
         */
        public MainSpinImage(JSONObject jsonObj) {
            try {
                this.id = jsonObj.getInt("ID");
                this.code = jsonObj.getString("CODE");
                this.cover = jsonObj.getString("COVER");
                this.name = jsonObj.getString("NAME");
                this.price = jsonObj.getDouble("PRICE");
                this.storeId = jsonObj.getString("STORE_ID");
                this.duration = jsonObj.getInt("PRODUCE_DURATION");
                this.describe = jsonObj.getString("DESCIPTION");

                // colorArrayList stays null when COLORS is empty or when parsing stopped earlier.
                JSONArray colorArr = jsonObj.getJSONArray("COLORS");
                if (colorArr != null && colorArr.length() > 0) {
                    colorArrayList = new ArrayList<>();
                    for (int index = 0; index < colorArr.length(); index++) {
                        JSONObject jsonObject = colorArr.getJSONObject(index);
                        int colorId = jsonObject.getInt("ID");
                        String colorName = jsonObject.getString("NAME");
                        String color = jsonObject.getString("VALUE");
                        String colorCover = jsonObject.getString("COVER");
                        SpinImageColor colorItem = new SpinImageColor(colorId,colorName,color,colorCover);
                        colorArrayList.add(colorItem);
                    }
                }
            } catch (Exception e) {

            }
        }

        public int getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getCover() {
            return cover;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public String getStoreId() {
            return storeId;
        }

        public int getDuration() {
            return duration;
        }

        public String getDescribe() {
            return describe;
        }

        public ArrayList<SpinImageColor> getColorArrayList() {
            return colorArrayList;
        }

        /**
         * Holds one COLORS entry: its id, name, colour value string and cover.
         */
        class SpinImageColor{
            private int id;
            private String name;
            private String color;
            private String cover;
            public SpinImageColor(int id,String name,String color,String cover) {
                this.id = id;
                this.name = name;
                this.color = color;
                this.cover = cover;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getColor() {
                return color;
            }

            public String getCover() {
                return cover;
            }

        }
    }

}
