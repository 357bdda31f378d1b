/*
 * Builds and drives the shop's home tab. A paged "HomeNewFilter" request fills the channel banner,
 * the optional limited-time sale data and the template blocks that form the list header, and later
 * pages append category rows through MainListAdapter. Banner and all-channel selections reach
 * mainBannerItemClick. It adds a seckill, template or category view to contentView below the
 * banner and records the choice in itemTag, so a tapped empty-state placeholder retries the same
 * load. page tracks the next page and becomes -1 at the end. Scan, check-in, group-buy notices and
 * template taps lead to other screens.
 */
package com.priretec.goods.main;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.priretec.goods.attach.SeckillActivity;
import com.priretec.goods.attach.SeckillView;
import com.priretec.goods.extra.TagJumpParser;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.tf.MainItemTitle;
import com.priretec.goods.main.tf.TFAllChannelView;
import com.priretec.goods.main.tf.TFSeckillModel;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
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

public class MainFragment extends Fragment {

    private PullToRefreshLayout refreshLayout;  //刷新控件
    private ImageView channelImage; //所有频道按钮
    private ImageView checkInBtn;
    private MainBannerView categoryLayout;  //分类菜单控件
    private ImageTitleBtn scanBtn, newsBtn;
    private FrameLayout contentView; //内容布局
    private LinearLayout seckillLayout; //限时购布局
    private LinearLayout llMainTab;
    private ListView listView;  //主页列表
    /**
     * Index of the next page to request from "HomeNewFilter". The first successful load and each
     * non-empty load-more add 1 to it. loadMoreResponse sets it to -1 when a page comes back with
     * no categories, after which loadMoreData stops sending requests.
     */
    private int page = 0;
    /**
     * Assigned only in mainBannerItemClick; placeholdAction reads it to choose which load to retry
     * when the placeholder is tapped.
     */
    private int itemTag = -1;  //分类项tag => -1:首页，不小于0: 普通分类 => -2:精选分类,秒杀
    /**
     * Set by loadCategoryItems when its argument is non-empty, and passed with itemTag to
     * TFAllChannelView.showChannel so the overlay can label the seckill entry.
     */
    private String seckillTitle;    //限时购名称
    private int screenWidth;    //屏幕宽度
    private TemplateListView templateListView;  //模版视图
    private CategoryListView categoryListView;  //分类视图

    private PlaceholdView placeholdView;    //默认占位背景

    private SeckillView seckillView;    //限时购列表视图
    /**
     * Cast to an int from MallUtil.screenDensity, so a density of 2.75 becomes 2 and 20 * density
     * sizes the scan icon at 40 px. The icon sizes and several margins in this class multiply by
     * it.
     */
    private int density;    //屏幕密度

    private TFAllChannelView allChannelView; //所有频道视图

    /**
     * Created in updateView after the first successful load; while it is null, loadMoreResponse
     * drops any rows it fetched.
     */
    private MainListAdapter baseAdapter;

    /**
     * Channels from the first page, without the "seckill" and "coupon" entries. A non-negative
     * banner tag is used directly as an index into this list.
     */
    private ArrayList<CategoryInfo> categoryArray;  //频道列表

    private ArrayList<MainSpinImage> spinArray;
    private ArrayList<MainModel> vrArray;
    private ArrayList<MainModel> mdDesignArray;
    private ArrayList<MainModel> dailyArray;
    /**
     * Rows shown by MainListAdapter. It is replaced with an empty list on each successful first
     * load and grown only by loadMoreResponse.
     */
    private ArrayList<MainModel> dataList;

    private RollPagerView rollPagerView;    //滚动视图
    /**
     * Holds the latest group-buy notifier added in loadViewWithResult. The resume, pause and
     * hidden-state callbacks start and stop it, and skip it while it is null.
     */
    private AssembleNotifyView notifyView;  //拼团通知

    /**
     * Template blocks for the list header, in server order. Each is stamped with its position so
     * moreButtonAction can find it by index.
     */
    private ArrayList<TFTemplateInfo> templateArr;  //模版数据
    /**
     * Set only when a response carries MIAOSHA_TOPIC; updateView skips the "seckill_01" block
     * while it is null.
     */
    private TFSeckillModel seckillData; //限时抢购数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Screen width is read first because the list adapter and the seckill strip size their
        // images from it.
        screenWidth = MallUtil.screenWidth(getContext());
        View view = inflater.inflate(R.layout.main_fragment,container,false);
        categoryLayout = view.findViewById(R.id.main_classify_banner);
        refreshLayout = view.findViewById(R.id.main_refresh);

        // Pull-down only closes the refresh indicator and fetches nothing; pull-up fetches the
        // next page through loadMoreData.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {   //下拉刷新
                refreshLayout.finishRefresh();
            }

            @Override
            public void loadMore() {    //上拉加载
                loadMoreData();
            }
        });

        //扫码和消息布局
        scanBtn = view.findViewById(R.id.main_scan);
        newsBtn = view.findViewById(R.id.main_news);

        //搜索框点击事件
        view.findViewById(R.id.main_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpSearchAcitity();
            }
        });

        //扫码和消息布局
        density = (int)MallUtil.screenDensity(getContext());
        // Both buttons use a 20 x 20 icon scaled by the truncated density. They share one
        // listener, which tells them apart by view id.
        scanBtn.setImgSize(20 * density, 20 * density);
        scanBtn.setImgResource(R.drawable.qr_scan);
        scanBtn.setText("扫一扫");
        scanBtn.setTextColor(Color.WHITE);
        scanBtn.setOnClickListener(listener);

        newsBtn.setImgSize(20 * density, 20 * density);
        newsBtn.setImgResource(R.drawable.news_icon);
        newsBtn.setText("消息");
        newsBtn.setTextColor(Color.WHITE);
        newsBtn.setOnClickListener(listener);

        llMainTab = view.findViewById(R.id.ll_main_tab);
        listView = view.findViewById(R.id.main_list_view);
        listView.setDivider(new ColorDrawable(Color.parseColor("#F8F8F8")));
        listView.setDividerHeight(1);   //分割线高度
        contentView = view.findViewById(R.id.main_content_view);
        channelImage = view.findViewById(R.id.main_banner_all_menu);

        channelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allChannelAction();
            }
        });

        // A HIDE_TOP_MENU value of 0 shows both the all-channel button and the channel banner, and
        // any other value hides them. With the value 1, mainJump and the seckill title row open
        // SeckillActivity directly instead of switching the banner.
        if(UserInfo.instance().getHIDE_TOP_MENU() == 0) {
            channelImage.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.VISIBLE);
        }else{
            channelImage.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
        }

        //签到按钮事件响应
        checkInBtn = view.findViewById(R.id.main_check_in);
        checkInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInAction();
            }
        });

        // The search box hint text comes from MallUtil.getSearchHold; tapping the box, set up
        // above, opens SearchActivity.
        TextView holdView = view.findViewById(R.id.main_top_search_holder);
        holdView.setText(MallUtil.getSearchHold(getContext()));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) { //加载fragment布局设置
        super.onActivityCreated(savedInstanceState);
        // The home request runs here, after onCreateView, because its callback fills the banner,
        // the list header and the content overlays created there.
        requestCommend();
        loadCheckInBtn();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the check-in button is re-evaluated from the current UserInfo and the
        // notifier restarts; when hidden, the notifier stops.
        if(!hidden){
            loadCheckInBtn();
            if(notifyView != null)
                notifyView.beginFetchData("");
        }else {
            if(notifyView != null)
                notifyView.stopNotify();
        }
        // Runs on both transitions, so any Jzvd video player is released whenever visibility
        // changes.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onHiddenChanged: the notifier runs only between resume and pause, and stays null
        // until the first successful home load.
        if(notifyView != null)
            notifyView.beginFetchData("");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(notifyView != null)
            notifyView.stopNotify();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11002 is the request code that scanQRCode passes to startActivityForResult for the
        // capture screen.
        if(requestCode == 11002){ //扫码回调
            if(data == null)
                return;
            Bundle bundle = data.getExtras();
            // Assumes the returned intent carries extras that hold "qr_scan_result".
            String result = bundle.getString("qr_scan_result");
            if(TextUtils.isEmpty(result)) //未识别到二维码
                return;

            // A result such as "…/shop/123" yields the store id "123": adding 5 to the index skips
            // the five characters of "shop/".
            int index = result.indexOf("shop/"); //跳转到店铺页
            if(index != -1)
                jumpShopActivity(result.substring(index + 5));

            // Checked independently of the shop match, so a result that holds both markers opens
            // both screens.
            index = result.indexOf("route=");
            if(index != -1){ //跳转到商品详情页
                // For "route=product/45/", router becomes "product/45/". Skipping the seven
                // characters of "product" leaves "/45/", and removing the slashes gives 45.
                String router = result.substring(index + 6);
                index = router.indexOf("product");
                if(index != -1){
                    String clsId = router.substring(index + 7).replace("/","");
                    if(!TextUtils.isEmpty(clsId)){
                        try {
                            // A non-numeric id throws NumberFormatException, which is printed, and
                            // no detail page opens.
                            int productClsId = Integer.parseInt(clsId);
                            TemplateJumpParser.jumpDetail(getActivity(),productClsId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {   //申请权限回调
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 11003 is the request code scanQRCode uses when the camera permission is missing. On a
        // grant, scanQRCode runs again, now passes the permission check and starts the capture
        // screen.
        if(requestCode == 11003){    //扫码权限申请回调
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                scanQRCode();
            }else{
                Toast.makeText(getContext(),"请至权限中心打开本应用的相机访问权限",Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loadCheckInBtn(){
        // Logged-out users always see the button, because tapping it leads to the login screen.
        // Logged-in users see it only while UserInfo.isShowCheckin is true.
        if(!UserInfo.instance().isLogin()){
            checkInBtn.setVisibility(View.VISIBLE);
        }else{
            if(UserInfo.instance().isShowCheckin()) {
                checkInBtn.setVisibility(View.VISIBLE);
            }else{
                checkInBtn.setVisibility(View.GONE);
            }
        }
    }

    private void checkInAction(){   //签到事件响应
        if(UserInfo.instance().isLogin()){   //登录判断
            // The loading dialog opened here is closed in checkResponse by either callback, or in
            // the catch block if building the request throws.
            try{
                LoadingDialog.make(getContext())
                        .show();
                JSONObject jsonObject = new JSONObject();
                // The body carries only USER_ID and is sent as a JSON POST to the "Checkin"
                // action.
                jsonObject.put("USER_ID",UserInfo.instance().getUserId());
                HttpClient.getInstance(getContext())
                        .requestAsyn("Checkin",
                                HttpClient.TYPE_POST_JOSN,
                                jsonObject,
                                new HttpClient.ReqCallBack() {
                                    @Override
                                    public void onReqSuccess(String result) {
                                        checkResponse(result,"");
                                    }

                                    @Override
                                    public void onReqFailed(String errorMsg) {
                                        // Passing the error as the second argument sends
                                        // checkResponse down its toast-and-return branch; a
                                        // success passes an empty error instead.
                                        checkResponse("",errorMsg);
                                    }
                                });
            }catch (Exception e){
                e.printStackTrace();
                LoadingDialog.cancel();
            }
        }else{
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private void checkResponse(String result, String errorMsg){
        LoadingDialog.cancel();
        // getContext is checked because the asynchronous callback can arrive after the fragment
        // has detached, when it returns null.
        if(!TextUtils.isEmpty(errorMsg)){
            if(getContext() != null)
                Toast.makeText(getContext(),errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            JSONObject jsonObj = new JSONObject(result);
            // Only a CODE_SUCCESS response reaches DATA. A CHEKIN_OK of true hides the button and
            // clears UserInfo's show flag, so loadCheckInBtn keeps the button hidden afterwards.
            if(jsonObj.optInt("CODE",0) == ResponseCodeUtils.CODE_SUCCESS){
                JSONObject dataObj = jsonObj.optJSONObject("DATA");
                boolean isCheck = dataObj.optBoolean("CHEKIN_OK",false);
                if(isCheck){
                    checkInBtn.setVisibility(View.GONE);
                    UserInfo.instance().setShowCheckin(false);
                }
                // The server's MESSAGE is shown when present. When it is absent, the default
                // failure text is shown, even if CHEKIN_OK was true.
                String message = dataObj.optString("MESSAGE","签到失败");
                if(!TextUtils.isEmpty(message))
                    Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getContext(),"签到失败",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            // Parse failures, including a missing DATA object, end here and are only printed.
            e.printStackTrace();
        }
    }

    private void allChannelAction(){
        // The overlay's existence is the open/closed state: a non-null allChannelView means the
        // menu is showing, so this tap closes it.
        if(allChannelView != null){ //取消频道菜单响应
            // The arrow turns back from 180 to 0 degrees about its centre over 200 ms, and
            // setFillAfter keeps the final angle after the animation ends.
            RotateAnimation rotate = new RotateAnimation(180,0,
                    Animation.RELATIVE_TO_SELF,0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(200);
            rotate.setRepeatCount(0);
            rotate.setFillAfter(true);
            channelImage.startAnimation(rotate);

            // Closing must remove the view and null the field; otherwise the next tap would take
            // this close branch again.
            allChannelView.removeAllViews();
            contentView.removeView(allChannelView);
            allChannelView = null;
        }else{
            RotateAnimation rotate = new RotateAnimation(0,180,
                    Animation.RELATIVE_TO_SELF,0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(200);
            rotate.setRepeatCount(0);
            rotate.setFillAfter(true);
            channelImage.startAnimation(rotate);

            // Opening builds a fresh overlay each time. Both of its callbacks end in
            // clickChannelView, which closes it.
            allChannelView = new TFAllChannelView(getContext());
            allChannelView.setOnAllChannelListener(new TFAllChannelView.OnAllChannelListener() {
                @Override
                public void clickIndexChannel(int tag) { //滚动分类事件响应
                    clickChannelView(tag, false);
                }

                @Override
                public void tapChannelView() {  //关闭视图事件响应
                    clickChannelView(0, true);
                }
            });
            allChannelView.setBackgroundColor(Color.parseColor("#a0000000"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The overlay is added at full width and height of contentView.
            contentView.addView(allChannelView,layoutParams);
            channelImage.bringToFront();

            // Channels are listed only after the home load has filled categoryArray; before that
            // the overlay shows none.
            if(categoryArray != null && categoryArray.size() > 0) {
                allChannelView.showChannel(seckillTitle, itemTag, categoryArray);
            }
        }
    }

    private void clickChannelView(int index,boolean isCancel){
        // A cancel from tapChannelView only closes the overlay; a channel tap first passes its
        // index to the banner's clickBannerItem.
        if(!isCancel)
            categoryLayout.clickBannerItem(index);

        RotateAnimation rotate = new RotateAnimation(180,0,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(200);
        rotate.setRepeatCount(0);
        rotate.setFillAfter(true);
        channelImage.startAnimation(rotate);

        // Assumes allChannelView is non-null. This holds because the overlay's own listener is the
        // only caller of this method.
        allChannelView.removeAllViews();
        contentView.removeView(allChannelView);
        allChannelView = null;
    }

    /**
     * One listener serves both top buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener listener = new View.OnClickListener() {   //扫一扫，消息按钮点击事件
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.main_scan:            //扫一扫按钮
                    scanQRCode();
                    break;
                case R.id.main_news: {          //消息按钮 ---> 跳转消息页
                    Intent intent = new Intent(getContext(), NewsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                    break;
            }
        }
    };

    private void scanQRCode(){
        // Without camera permission, request code 11003 routes the answer to
        // onRequestPermissionsResult. With it, the capture screen starts under 11002, so
        // onActivityResult can read the scan.
        if(ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA}
                    ,11003);
        }else{
            Intent intent = new Intent(getContext(), CaptureActivity.class);
            startActivityForResult(intent,11002);
        }
    }

    private void loadNoDataView(String message){    //加载暂无数据，默认背景视图
        // Any previous placeholder is removed first, so at most one sits in contentView.
        if(placeholdView != null){
            contentView.removeView(placeholdView);
            placeholdView = null;
        }
        placeholdView = new PlaceholdView(getContext());

        // An empty message leaves the placeholder's title unset.
        if(!TextUtils.isEmpty(message))
            placeholdView.setHoldTitle(message);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin is 40 * density, for example 120 px at density 3.
        layoutParams.setMargins(0, 40 * density,0,0);
        placeholdView.setLayoutParams(layoutParams);

        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener() {
            @Override
            public void placeholdOnclick() {
                // A tap removes the placeholder and retries the load that produced it.
                placeholdAction();
            }
        });
        contentView.addView(placeholdView);
    }

    private void placeholdAction(){ //默认背景占位图触摸事件响应
        if(placeholdView != null){
            contentView.removeView(placeholdView);
            placeholdView = null;
        }
        // With no channels yet, or on the home tag -1, the whole home request is retried, and -2
        // refetches the seckill list. Any other tag is treated as an index into categoryArray and
        // reloads that category.
        if(categoryArray == null || categoryArray.size() == 0){
            requestCommend();
        }else{
            if(itemTag == -1){
                requestCommend();
            }else if(itemTag == -2){
                seckillView.featchSeckill("");
            }else{
                if(categoryArray == null || itemTag < 0){
                    loadCategoryView(itemTag,"");
                }else{
                    // A tag past the end of the list is passed on as a category id with an empty
                    // code; loadCategoryView ignores it only if it is negative.
                    if(categoryArray.size() <= itemTag){
                        loadCategoryView(itemTag,"");
                    }else {
                        CategoryInfo info = categoryArray.get(itemTag);
                        loadCategoryView(info.getId(),info.getCode());
                    }
                }
            }
        }
    }

    private void loadMoreData(){
        // page is -1 once a load-more has returned no categories, so the indicator closes here
        // without sending a request.
        if(page < 0){   //无更多数据
            refreshLayout.finishLoadMore();
            Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
            return;
        }

        // Requests 10 items of the current page from the same endpoint as the first load; both
        // success and failure end in loadMoreResponse.
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HomeNewFilter", page, 10, null, new HttpClient.ReqCallBack() {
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

    private void loadMoreResponse(String result, String eroorMsg){
        // The load-more indicator and any loading dialog close first, so every outcome leaves the
        // UI idle.
        refreshLayout.finishLoadMore();
        LoadingDialog.cancel();
        // The callers pass an empty string on success, so a non-empty value here always comes from
        // a failed request.
        if(eroorMsg.length() > 0){  //返回错误
            Toast.makeText(getContext(),eroorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE",0);
            if(code != ResponseCodeUtils.CODE_SUCCESS){    //加载取消，异常
                Toast.makeText(getContext(),"数据加载失败",Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            if(dataObj == null)
                return;

            JSONArray categoryArr = dataObj.optJSONArray("CATEOGRY_LIST");
            // An empty or missing list marks the end: page becomes -1, and later pulls stop in
            // loadMoreData.
            if(categoryArr == null || categoryArr.length() == 0){
                page = -1;
                Toast.makeText(getContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                return;
            }

            // Rows that arrive before updateView has created the list and adapter are dropped, and
            // page is not advanced.
            if(dataList == null || baseAdapter == null)
                return;
            // page advances once per page, before the rows are added, so a parse failure partway
            // through still moves on to the next page.
            page += 1;
            for(int i=0; i<categoryArr.length(); i++){
                JSONObject categoryJson = categoryArr.getJSONObject(i);
                String cover = categoryJson.optString("COVER","");
                String brand = categoryJson.optString("BRAND","");
                int cateoryId = categoryJson.optInt("CATEGORY_ID");
                JSONArray datas = categoryJson.optJSONArray("CHILDREN");

                // Each CHILDREN entry becomes a map with the keys id, name, code, storeId and
                // cover. The adapter reads only id and cover, and only for the first three
                // entries.
                ArrayList<Map> childs = new ArrayList<>();

                 if(datas != null) {
                     for (int j = 0; j < datas.length(); j++) {
                         JSONObject childJson = datas.getJSONObject(j);
                         Map map = new HashMap();
                         map.put("id", childJson.optInt("ID", 0));
                         map.put("name", childJson.optString("NAME", ""));
                         map.put("code", childJson.optString("CODE", ""));
                         map.put("storeId", childJson.optString("STORE_ID",""));
                         map.put("cover",childJson.optString("COVER",""));
                         childs.add(map);
                     }
                 }

                    // One MainModel per category entry, appended after the existing rows so
                    // earlier pages stay in place.
                    MainModel model = new MainModel(cateoryId, cover, brand, childs);
                    dataList.add(model);

            }
            // A single notify after the whole page refreshes the list once.
            baseAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads dataList directly, so dataList must be non-null whenever the adapter is attached.
     * updateView ensures this because it runs after dataList is assigned.
     */
    private class MainListAdapter extends BaseAdapter{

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
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView mainImg,imageView1,imageView2,imageView3;
            // New rows get their click listeners and sizes once; recycled rows keep them and only
            // need their views looked up again.
            if(view == null){
                view = View.inflate(getContext(),R.layout.main_list_item,null);

                mainImg = view.findViewById(R.id.main_item_img);
                mainImg.setOnClickListener(new ProuctClickListener());

                LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) mainImg.getLayoutParams();
                // The category image is 40% of the screen width tall, for example 432 px on a 1080
                // px screen.
                layoutParams.height = (int)(screenWidth * 0.4);
                mainImg.setLayoutParams(layoutParams);

                // The three product tiles share the width minus 40 raw pixels: (1080 - 40) / 3 =
                // 346 with integer division.
                int proWidth = (screenWidth - 40)/3;

                imageView1 = view.findViewById(R.id.main_product_1);
                imageView1.setOnClickListener(new ProuctClickListener());

                imageView2 = view.findViewById(R.id.main_product_2);
                imageView2.setOnClickListener(new ProuctClickListener());

                imageView3 = view.findViewById(R.id.main_product_3);
                imageView3.setOnClickListener(new ProuctClickListener());

                LinearLayout productLayout = view.findViewById(R.id.main_product_layout);
                // The product layout's own params object gets the tile height and is then set on
                // each of the three images, so all four views share that one instance.
                LinearLayout.LayoutParams proLayoutParam = (LinearLayout.LayoutParams) productLayout.getLayoutParams();
                proLayoutParam.height = proWidth;

                imageView1.setLayoutParams(proLayoutParam);
                imageView2.setLayoutParams(proLayoutParam);
                imageView3.setLayoutParams(proLayoutParam);
            }else{
                mainImg = view.findViewById(R.id.main_item_img);
                imageView1 = view.findViewById(R.id.main_product_1);
                imageView2 = view.findViewById(R.id.main_product_2);
                imageView3 = view.findViewById(R.id.main_product_3);
            }

            TextView label = view.findViewById(R.id.main_item_title);
            MainModel model = dataList.get(i);

            // The category tag is stored on the image under its own view id, which
            // ProuctClickListener reads back with v.getTag(v.getId()).
            HashMap imgTag = new HashMap();
            imgTag.put("clsId",String.valueOf(model.getCategroyId()));
            imgTag.put("title",model.getBrand());
            mainImg.setTag(R.id.main_item_img,imgTag);

            label.setText(model.getBrand() + ">>");
            GlideApp.with(getContext())
                    .load(model.getCover())
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(mainImg);

            ImageView[] proViews = {imageView1, imageView2, imageView3};
            // A recycled row may have held more products than this one. Clearing each image and
            // its id tag first means a missing product shows blank and ignores taps.
            for(ImageView proView : proViews){
                GlideApp.with(getContext()).clear(proView);
                proView.setTag(proView.getId(), null);
            }
            ArrayList<Map> datas = model.getProducts();
            for(int j=0; j<datas.size(); j++){
                Map map = datas.get(j);
                // Each product cover is passed through MallUtil.qnUrl with 100 and 100 before it
                // is loaded.
                String cover = MallUtil.qnUrl((String)map.get("cover"),100,100);
                // Only indexes 0 to 2 are bound; any further products in the model are not
                // displayed.
                if(j == 0){
                    imageView1.setTag(R.id.main_product_1,String.valueOf(map.get("id")));

                    GlideApp.with(getContext())
                            .load(cover)
                            .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                            .into(imageView1);
                }else if(j == 1){
                    imageView2.setTag(R.id.main_product_2,String.valueOf(map.get("id")));

                    GlideApp.with(getContext())
                            .load(cover)
                            .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                            .into(imageView2);
                }else if(j == 2){
                    imageView3.setTag(R.id.main_product_3,String.valueOf(map.get("id")));

                    GlideApp.with(getContext())
                            .load(cover)
                            .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                            .into(imageView3);
                }
            }

            return view;
        }
    }

    /**
     * Attached to every image in a row, it branches on the view id: the category image opens its
     * classify list, and the product images open their detail page.
     */
    public class ProuctClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.main_item_img){    //分类图片
                // Expects the HashMap set in getView, holding clsId and title.
                HashMap map = (HashMap)v.getTag(v.getId());
                Intent intent = new Intent(getContext(), ClassifyListActivity.class);
                intent.putExtra("classifyId",String.valueOf(map.get("clsId")));
                intent.putExtra("title",(String)map.get("title"));
                startActivity(intent);
            }else{  //商品图片
                Object proId = v.getTag(v.getId());
                // An image with no product bound, cleared in getView, does nothing and also skips
                // the transition.
                if(proId == null)
                    return;
                Intent intent = new Intent(getContext(), TFProductActivity.class);
                intent.putExtra("id", String.valueOf(proId));
                startActivity(intent);
            }
            // Both branches end here with the same slide transition.
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    private void loadViewWithResult(String result, String errorMsg){
        LoadingDialog.cancel();
        // A failed request shows only a toast and leaves the screen without header, banner or
        // placeholder.
        if(!TextUtils.isEmpty(errorMsg)){
            if(getContext() != null)
                Toast.makeText(getContext(),errorMsg,Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            // getInt, getJSONObject, getJSONArray and getString throw on missing keys. Those
            // JSONExceptions are caught at the end and leave the screen unbuilt.
            int code = jsonObject.getInt("CODE");
            if(code == ResponseCodeUtils.CODE_SUCCESS){
                // The first page counts as consumed, so the first load-more asks for the page
                // after it.
                page += 1;
                JSONObject dataObj = jsonObject.getJSONObject("DATA");
                JSONArray categoryArr = dataObj.getJSONArray("CATEOGRY_LIST");
                categoryArray = new ArrayList<>();
                // Default banner title, replaced by the NAME of a "seckill" entry when one is
                // listed.
                String seckillMsg = "限时购";
                for(int i=0; i<categoryArr.length(); i++){

                    JSONObject classifyObj = categoryArr.getJSONObject(i);
                    // The seckill and coupon entries are kept out of categoryArray, so it holds
                    // only ordinary channels in server order.
                    if(classifyObj.getString("CODE").equals("seckill")){
                        seckillMsg = classifyObj.getString("NAME");
                    }else if(classifyObj.getString("CODE").equals("coupon")){
                        //过滤优惠券
                    }else {
                        CategoryInfo info = new CategoryInfo(classifyObj);
                        categoryArray.add(info);
                    }

                }

                // Optional; when it is absent, seckillData keeps whatever an earlier load set.
                JSONObject seckillObj = dataObj.optJSONObject("MIAOSHA_TOPIC");
                if(seckillObj != null)
                    seckillData = new TFSeckillModel(seckillObj);

                loadCategoryItems(seckillMsg);

                // Each template gets its list position as its index. When COMPONENT_LIST is
                // missing, earlier templates are kept, or an empty list is created so updateView
                // can still iterate.
                JSONArray modelArr = dataObj.optJSONArray("COMPONENT_LIST");
                if(modelArr != null) {
                    templateArr = new ArrayList<>();

                    for (int i = 0; i < modelArr.length(); i++) {
                        JSONObject obj = modelArr.optJSONObject(i);
                        TFTemplateInfo info = new TFTemplateInfo(obj);
                        info.setIndex(i);
                        templateArr.add(info);
                    }
                } else if(templateArr == null) {
                    templateArr = new ArrayList<>();
                }

                // A fresh empty row list before updateView means the list starts with only its
                // header; rows come from later load-more pages.
                dataList = new ArrayList<>();
                updateView();

                //拼团活动通知
                if(getContext() != null) {
                    // The notifier is 3 units tall with a top margin of 5 units; at a unit of 30
                    // that is 90px and 150px.
                    int unit = MallUtil.dp2px(getContext(), 10);
                    // Each successful load creates and adds a new notifier, and the field then
                    // points at the newest one.
                    notifyView = new AssembleNotifyView(getContext());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            unit * 3);
                    layoutParams.setMargins(0, 5 * unit, 0, 0);
                    contentView.addView(notifyView, layoutParams);
                    // Fetching starts right away; tapping a notice passes its group-buy id to
                    // notifyViewAction.
                    notifyView.beginFetchData("");
                    notifyView.setOnAssembleNotifyViewListener(new AssembleNotifyView.OnAssembleNotifyViewListener() {
                        @Override
                        public void tapAssembleNotity(int assembleId) {
                            notifyViewAction(assembleId);
                        }
                    });
                }
            }else{
                // On a non-success code, the server's ERROR text becomes the placeholder title,
                // and tapping the placeholder retries through placeholdAction.
                String error = jsonObject.getString("ERROR");

                loadNoDataView(error);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void updateView(){  //加载首页头部模版视图
        // The callback may run after the fragment has detached, when there is no context to
        // inflate or create views with.
        if(getContext() == null)
            return;
        LinearLayout dataLayout = (LinearLayout)(LayoutInflater.from(getContext()).inflate(R.layout.main_design_img,listView,false));

        // Templates are laid out top to bottom, in templateArr order, inside one vertical header
        // layout.
        for(int i=0; i<templateArr.size(); i++){
            TFTemplateInfo templateInfo = templateArr.get(i);
            // "seckill_01" gets a native title row plus a product strip. Every other code is
            // rendered by a TemplateView, whose taps go to mainJump.
            if(templateInfo.getTemplateCode().equals("seckill_01")){
                if(seckillData != null){
                    LinearLayout mainLayout = (LinearLayout)(LayoutInflater.from(getContext()).inflate(R.layout.main_new_product,dataLayout,false));
                    MainItemTitle headerView = (MainItemTitle) mainLayout.findViewById(R.id.main_product_item);
                    headerView.itemTitle("限时秒杀");
                    // The countdown runs to seckillData's end time; countDownFinish does nothing
                    // when it expires.
                    headerView.updatTime(seckillData.getEndTime());
                    headerView.showMore(true, seckillData.getName());
                    headerView.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                        @Override
                        public void itemMoreClick(int index) {
                            // A flag value of 1 opens SeckillActivity, and any other value
                            // switches the banner to the seckill tag -2. This is the same rule as
                            // mainJump's type 8.
                            if(UserInfo.instance().getHIDE_TOP_MENU() == 1) {
                                jumpMsAcitity();
                            }else{
                                categoryLayout.clickBannerItem(-2);
                            }
                        }

                        @Override
                        public void countDownFinish() {
                        }
                    });
                    dataLayout.addView(mainLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    LinearLayout productLayout = new LinearLayout(getContext());
                    productLayout.setOrientation(LinearLayout.HORIZONTAL);
                    productLayout.setBackgroundColor(Color.WHITE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The strip's bottom margin is 10 * density, for example 30 px at density 3.
                    layoutParams.setMargins(0, 0, 0, 10 * density);
                    dataLayout.addView(productLayout,layoutParams);

                    updateSeckillView(productLayout);
                }
            }else {
                TemplateView view = new TemplateView(getContext());
                view.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() { //跳转事件
                    @Override
                    public void jumpActivity(int type, JSONObject json) {
                        mainJump(type, json);
                    }
                });
                view.addTemplateView(templateInfo);
                dataLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // The header is added before setAdapter, and the new adapter reads the freshly reset
        // dataList.
        listView.addHeaderView(dataLayout);
        baseAdapter = new MainListAdapter();
        listView.setAdapter(baseAdapter);
    }

    private void updateSeckillView(LinearLayout productLayout){ //首页限时秒杀更新逻辑
        // At 1080 px and density 3, each tile is (1080 - 120) / 3 = 320 px wide. Three tiles with
        // 30 px start margins take 1050 px.
        int widget = (screenWidth - 40 * density) / 3;
        for(int i=0; i<seckillData.getItemList().size(); i++){
            // At most three sale items are shown, even if the model holds more.
            if(i == 3)
                break;
            LinearLayout itemLayout = new LinearLayout(getContext());
            itemLayout.setBackgroundColor(Color.WHITE);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            // The loop index is stored as the tag, so the click handler can look the item up again
            // in seckillData.
            itemLayout.setTag(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widget, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(10 * density);
            productLayout.addView(itemLayout,params);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    seckillItemClick(index);
                }
            });

            ImageView itemImage = new ImageView(getContext());
            itemImage.setBackgroundColor(Color.WHITE);
            itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemLayout.addView(itemImage,new LinearLayout.LayoutParams(widget,widget));

            LinearLayout priceLayout = new LinearLayout(getContext());
            priceLayout.setBackgroundColor(Color.WHITE);
            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.addView(priceLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView priceLabel = new TextView(getContext());
            priceLabel.setTextSize(13);
            priceLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceLabel.setTextColor(getResources().getColor(R.color.banner_red));
            priceLayout.addView(priceLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView genPriceLabel = new TextView(getContext());
            genPriceLabel.setTextColor(getResources().getColor(R.color.colorLightGray));
            genPriceLabel.setTextSize(13);
            genPriceLabel.setGravity(Gravity.CENTER_VERTICAL);
            // The original price is drawn struck through, next to the sale price.
            genPriceLabel.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | genPriceLabel.getPaintFlags());
            priceLayout.addView(genPriceLabel,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TFSeckillModel.TFSeckillItem item = seckillData.getItemList().get(i);
            GlideApp.with(this).load(item.getCover())
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(itemImage);
            // Both prices are formatted by MallUtil.doubleToString and prefixed with the ¥ sign.
            priceLabel.setText("¥" + MallUtil.doubleToString(item.getPrice()));
            genPriceLabel.setText("¥"+ MallUtil.doubleToString(item.getOriginPrice()));
        }
    }

    private void seckillItemClick(int index){
        // index is the tag set in updateSeckillView, so it lies within 0 to 2 and is valid while
        // seckillData is the model that built the strip.
        TFSeckillModel.TFSeckillItem item = seckillData.getItemList().get(index);
        TemplateJumpParser.jumpDetail(getActivity(),item.getProductClsId());
    }

    private void notifyViewAction(int assembleId){  //拼团通知事件响应
        Intent intent = new Intent(getContext(), MineAssembleActivity.class);
        // The id is passed as a string extra under "assemble".
        intent.putExtra("assemble",String.valueOf(assembleId));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void loadCategoryItems(String seckillMsg){

        // An empty name keeps the previous title for the channel overlay, although the banner
        // still receives the empty value.
        if(!TextUtils.isEmpty(seckillMsg))
            this.seckillTitle = seckillMsg;

        categoryLayout.loadCategoryItems(seckillMsg,categoryArray);
        // The banner reports selections by tag: -1 for home, -2 for seckill, and otherwise an
        // index into categoryArray.
        categoryLayout.setOnBannerItemListener(new MainBannerView.OnBannerItemListener() {
            @Override
            public void bannerItemClick(int tag) {
                mainBannerItemClick(tag);
            }
        });
    }

    private void mainBannerItemClick(int tag){  //父/子分类按钮点击事件处理
        // Any empty-state placeholder belongs to the previous selection and is removed before
        // switching.
        if(placeholdView != null){
            contentView.removeView(placeholdView);
            placeholdView = null;
        }

        itemTag = tag;
        // Negative tags remove all three channel overlays, and only -2 then adds a new seckill
        // view.
        if(tag < 0){
            if(categoryListView != null){
                contentView.removeView(categoryListView);
                categoryListView = null;
            }
            if(seckillView != null){    //精选分类
                contentView.removeView(seckillView);
                seckillView = null;
            }
            if(templateListView != null){
                contentView.removeView(templateListView);
                templateListView = null;
            }

            if(tag == -2) { //精选分类点击事件
                if (seckillView == null) {
                    seckillView = new SeckillView(getContext());
                    // The overlay starts below the banner, offset by the banner's layout height.
                    int height = categoryLayout.getLayoutParams().height;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, height, 0, 0);
                    seckillView.setLayoutParams(layoutParams);
                    contentView.addView(seckillView);

                    seckillView.setOnSeckillListener(new SeckillView.OnSeckillListener() {
                        @Override
                        public void seckillNoData(String no) {  //暂无数据事件响应
                            loadNoDataView(no);
                        }

                        @Override
                        public void jumpProductDetail(String productId) {
                            // The product id string is parsed to an int before the detail page
                            // opens.
                            int classifyId = Integer.parseInt(productId);
                            TemplateJumpParser.jumpDetail(getActivity(),classifyId);
                        }
                    });
                }
                seckillView.featchSeckill("");
            }
        }else{  //普通分类点击事件
            // A channel with a negative id is template-driven and shows the templates for its
            // code. Otherwise its id and code load the category list. In each case the overlay of
            // the other kind is removed.
            CategoryInfo info = categoryArray.get(tag);
            if(info.getId() < 0){
                if(categoryListView != null){
                    contentView.removeView(categoryListView);
                    categoryListView = null;
                }
                loadTemplateView(info.getCode());
            }else {
                if (templateListView != null) {
                    contentView.removeView(templateListView);
                    templateListView = null;
                }
                loadCategoryView(info.getId(), info.getCode());
            }
        }
    }

    private void loadTemplateView(String classifyCode){ //加载精选/模版视图

        // The template overlay is created once and reused; later calls only change the code it
        // shows.
        if(templateListView == null){
            templateListView = new TemplateListView(getContext());
            int height = categoryLayout.getLayoutParams().height;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, height, 0, 0);
            contentView.addView(templateListView,layoutParams);
            templateListView.setOnTemplateListener(new TemplateListView.OnTemplateListener() {
                @Override
                public void templateJumpActivity(int type, JSONObject json) {
                    templateParse(type, json);
                }
            });
        }

        templateListView.setTemplateCode(classifyCode);
    }

    private void loadCategoryView(int cateoryId, String name){  //首页，普通分类页加载
        // Negative ids never load here; mainBannerItemClick sends those channels to the template
        // view instead.
        if(cateoryId < 0)
            return;
        if(categoryListView == null) {
            categoryListView = new CategoryListView(getContext());
            categoryListView.setOnClassifyListListener(new CategoryListView.OnClassifyListListener() {
                @Override
                public void showClassifyNoDataView(String error) {  //空数据视图
                    loadNoDataView(error);
                }

                @Override
                public void classifyClickItem(String classifyId) {
                    // Category items report ids as strings, which are parsed before the detail
                    // page opens.
                    int clsId = Integer.parseInt(classifyId);
                    TemplateJumpParser.jumpDetail(getActivity(),clsId);
                }

                @Override
                public void templateJump(int type, JSONObject json) {
                    templateParse(type, json);
                }

                @Override
                public void cellTagClick(TFTagInfo info) {
                    TagJumpParser.parse(getActivity(),info);
                }
            });

            int height = categoryLayout.getLayoutParams().height;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0,height,0,0);
            categoryListView.setLayoutParams(layoutParams);
            contentView.addView(categoryListView);
        }

        // Fetches on every call, even when the view already exists, so reselecting a channel
        // reloads it. The channel code is passed as the second argument.
        categoryListView.fetchData(String.valueOf(cateoryId),name);
    }

    private void requestCommend(){  //获取首页数据请求
        // Uses the current page value, 0 on first launch, and hands both outcomes to
        // loadViewWithResult.
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HomeNewFilter", page, 10, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                loadViewWithResult(result,"");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadViewWithResult("", errorMsg);
            }
        });
    }

    /*** 监听内容页面中，模版类型条目的点击动作****/
    View.OnClickListener templatListenr = new View.OnClickListener(){
        @Override
        public void onClick(View v) {   //模版视图点击事件回调
            // Expects the clicked view's tag to be a TFTemplateItem; a null tag is ignored in
            // jumpActivityParse.
            TFTemplateItem item = (TFTemplateItem)v.getTag();
            jumpActivityParse(item);
        }
    };

    private void moreButtonAction(int moreTag){    //模版标题更多响应事件
        TFTemplateInfo info = null;
        // Finds the template whose index, stamped in loadViewWithResult, equals moreTag. No match,
        // or an empty button parameter, leaves the tap without effect.
        for(int i=0; i<templateArr.size(); i++){
            TFTemplateInfo templateInfo = templateArr.get(i);
            if(templateInfo.getIndex() == moreTag) {
                info = templateInfo;
                break;
            }
        }
        if(info == null)
            return;
        if(TextUtils.isEmpty(info.getButtonParam()))
            return;

        try {
            // The button parameter is parsed as a JSON object and dispatched with the button's sub
            // type; invalid JSON is printed and ignored.
            JSONObject jsonObject = new JSONObject(info.getButtonParam());
            templateParse(info.getButtonSubType(), jsonObject);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A pass-through, so the template list and category callbacks share mainJump's dispatch.
     */
    private void templateParse(int type, JSONObject json){
        mainJump(type, json);
    }

    private void mainJump(int type,JSONObject json){
        // Type 2 switches the banner to home (-1), and type 8 switches it to seckill, or opens
        // SeckillActivity when the top-menu flag is 1. Any other type goes to TemplateJumpParser.
        if(type == 2) { //全部分类
            categoryLayout.clickBannerItem(-1); //跳转到首页
        }else if(type == 8){ //秒杀，精选
            if(UserInfo.instance().getHIDE_TOP_MENU() == 1) {
                jumpMsAcitity();
            }else{
                categoryLayout.clickBannerItem(-2);
            }
        }else{
            TemplateJumpParser.parse(getActivity(),type, json);
        }
    }

    private void jumpActivityParse(TFTemplateItem item){
        if(item == null)
            return;
        // The item's sub-page type and page parameter feed the same dispatch that template views
        // use.
        int target = item.getSubPageUrlType();
        JSONObject json = item.getPageParam();
        mainJump(target, json);
    }

    private void jumpSearchAcitity(){   //跳转到搜索页
        Intent intent = new Intent(getContext(), SearchActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void jumpMsAcitity(){   //跳转到限时秒杀页
        Intent intent = new Intent(getContext(), SeckillActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void jumpShopActivity(String storeId){  //跳转到店铺首页
        // A null id shows a toast instead of opening the shop.
        if(storeId == null){
            Toast.makeText(getContext(),"店铺ID为空",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getContext(), ShopActivity.class);
        if(storeId != null)
            intent.putExtra("id",storeId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Passes title and url as extras to WebViewActivity, with the same slide transition as the
     * other jumps.
     */
    private void jumpWebViewActivity(String url,String title){  //跳转到网页视图
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * A plain holder filled from one JSON object in its constructor.
     */
    public class MainSpinImage{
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
         * Reads the keys in order with throwing getters inside one catch, so a missing key stops
         * parsing at that point. For example, without STORE_ID, storeId, duration, describe and
         * the colours all stay at their defaults.
         */
        public MainSpinImage(JSONObject json){
            try{
                id = json.getInt("ID");
                code = json.getString("CODE");
                cover = json.getString("COVER");
                name = json.getString("NAME");
                price = json.getDouble("PRICE");
                storeId = json.getString("STORE_ID");
                duration = json.getInt("PRODUCE_DURATION");
                describe = json.getString("DESCIPTION");

                JSONArray colorArr = json.getJSONArray("COLORS");
                // The colour list is built only when COLORS has entries, so getColorArrayList
                // returns null for an empty array.
                if(colorArr != null && colorArr.length() > 0) {
                    colorArrayList = new ArrayList<>();
                    for (int i = 0; i < colorArr.length(); i++) {
                        JSONObject colorObj = colorArr.getJSONObject(i);
                        int id = colorObj.getInt("ID");
                        String name = colorObj.getString("NAME");
                        String value = colorObj.getString("VALUE");
                        String cover = colorObj.getString("COVER");
                        SpinImageColor color = new SpinImageColor(id, name, value, cover);
                        colorArrayList.add(color);
                    }
                }
            }catch (Exception e){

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
         * Each colour keeps its VALUE string in the color field.
         */
        class SpinImageColor{
            private int id;
            private String name;
            private String color;
            private String cover;

            public SpinImageColor(int id,String name,String color,String cover){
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
