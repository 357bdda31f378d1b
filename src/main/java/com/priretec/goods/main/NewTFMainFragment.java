/*
 * Runs the shop home screen: a top bar with scan, news and search entries, a check-in button, a
 * group-buy banner, and a feed of server-defined components loaded page by page. requestData asks
 * the "HomeNewFilter2" service for six components at the current page, and resultResponse parses
 * the reply. A page with HAS_FIXED_HEADER equal to 1 goes to a MainFixHeaderView; any other page
 * is appended by showTemplateView to a lazily built scroll view, whose scrolling calls
 * updateMainData to load the next page. The page counter, the isFetch latch and the last seckill
 * topic are shared by all of these paths. Tapping check-in posts to "Checkin" and checkResponse
 * hides the button on success.
 */
package com.priretec.goods.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ImageTitleBtn;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.MyScrollView;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.attach.SearchActivity;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.groupbuy.MineAssembleActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.mainfragment.AllChannelView;
import com.priretec.goods.main.mainfragment.ChannelListView;
import com.priretec.goods.main.mainfragment.ChannelViewPager;
import com.priretec.goods.main.mainfragment.Container02View;
import com.priretec.goods.main.mainfragment.MainFixHeaderView;
import com.priretec.goods.main.mainfragment.TemplateListView;
import com.priretec.goods.main.mainfragment.TemplateViewPagerView;
import com.priretec.goods.main.tf.MainItemTitle;
import com.priretec.goods.main.tf.TFSeckillModel;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.views.AssembleNotifyView;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment fields hold the lazily created content views, so a given content view is built once and
 * later pages are added to it.
 */
public class NewTFMainFragment extends Fragment {

    /**
     * Both buttons share the id-switching listener below, wired up in loadTopView.
     */
    private ImageTitleBtn scanBtn, newsBtn;//图标
    /**
     * Hosts the group-buy banner added in onActivityCreated; it is also passed as the inflate
     * parent for the seckill title, with attachToRoot false, so nothing is attached to it there.
     */
    private FrameLayout wrapView;
    private ChannelViewPager viewPager;
    private ChannelListView channelView;
    private AllChannelView allMenuView;
    private ImageView checkInBtn;//签到
    private AssembleNotifyView notifyView;
    private int screenWidth;//屏幕宽度
    private TemplateViewPagerView templateViewPagerView;
    private RelativeLayout contentLayout;
    private MainFixHeaderView fixHeaderView;
    /**
     * Last seckill topic received; a page without MIAOSHA_TOPIC keeps the previous one, so later
     * pages reuse it.
     */
    private TFSeckillModel seckillData;
    /**
     * Null until the first page without a fixed header arrives; showTemplateView then builds it
     * once and appends every later page to it.
     */
    private LinearLayout contentWrap;
    /**
     * Index of the next page to request. It grows by one for each non-empty page and becomes -1
     * once the server returns no components, which makes updateMainData and the needFetchData
     * listeners stop asking.
     */
    private int page = 0;
    /**
     * Latch that keeps scroll-driven loads from overlapping; it is set just before
     * requestData(false) and cleared at the top of resultResponse.
     */
    private boolean isFetch = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The buttons must be found before loadTopView runs, because it configures scanBtn and
        // newsBtn directly.
        View view = inflater.inflate(R.layout.new_tf_main_fragment, container, false);
        scanBtn = view.findViewById(R.id.tf_main_scan);
        newsBtn = view.findViewById(R.id.tf_main_news);
        wrapView = view.findViewById(R.id.tf_main_frame_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        // loadTopView sizes its 20-unit icons with dp2px, which keeps a fractional density.
        loadTopView(view);

        //顶部搜索框
        View searchView = view.findViewById(R.id.main_top_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpSearchAcitity();
            }
        });
            //签到按钮
        checkInBtn = view.findViewById(R.id.tf_main_check_in);
        checkInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInAction();
            }
        });
        // Screen width is the scroll distance after which signInBtnState hides the check-in
        // button.
        screenWidth = MallUtil.screenWidth(getContext());
        // checkInBtn must already be found here, since loadCheckInBtn sets its visibility.
        loadCheckInBtn();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First page, shown with a loading dialog that resultResponse cancels.
        requestData(true);
        // The null check means the banner is created, added and wired only once for this fragment
        // instance.
        if (notifyView == null) {
            // With 10 dp as the unit, the banner is 30 dp tall with a 10 dp top margin.
            int margin = MallUtil.dp2px(getContext(),10);

            notifyView = new AssembleNotifyView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,margin * 3);
            layoutParams.setMargins(0,margin,0,0);
            wrapView.addView(notifyView,layoutParams);
            // Starts the banner's own fetching; onHiddenChanged pauses it with stopNotify and
            // restarts it with this same call.
            notifyView.beginFetchData("");
            notifyView.setOnAssembleNotifyViewListener(new AssembleNotifyView.OnAssembleNotifyViewListener() {
                @Override
                public void tapAssembleNotity(int assembleId) {
                    notifyViewAction(assembleId);
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (notifyView != null) {
                notifyView.stopNotify();
            }
        }else {
            if (notifyView != null) {
                notifyView.beginFetchData("");
            }
        }
        // Runs on both hide and show, so any video playing in the feed is stopped whenever
        // visibility changes.
        Jzvd.releaseAllVideos();

    }

    private void loadCheckInBtn() {
        // The button shows only for a logged-in user whose isShowCheckin flag is true; in every
        // other case it is GONE.
        if (UserInfo.instance().isLogin()) {
            if (UserInfo.instance().isShowCheckin()) {
                checkInBtn.setVisibility(View.VISIBLE);
            }else {
                checkInBtn.setVisibility(View.GONE);
            }
        }else {
            checkInBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Called with the scroll view's top offset; it requests the next page when less than 200 px of
     * content remain below the viewport.
     */
    private void updateMainData(int scroll) {
        if (page < 0) {
            return;
        }
        int viewportHeight = contentLayout.getHeight();
        // Example: content 3000, viewport 1200 and scroll 1650 leave 150 px, which is below 200,
        // so a load starts if the latch is open.
        if (contentWrap.getHeight() - scroll - viewportHeight < 200) {
            if (isFetch == false) {
                isFetch = true;
                requestData(false);
            }
        }
    }

    /**
     * Unlike updateMainData, this opens a request whenever the latch is free, without checking for
     * page -1.
     */
    private void signInBtnState(int scrollY, int contentHeight) {
        if (isFetch == false) {
            isFetch = true;
            requestData(false);
        }
        if (!UserInfo.instance().isShowCheckin()) {
            return;
        }
        // Hides the button once the scroll offset passes one screen width and shows it again
        // when scrolled back. contentHeight is not used.
        if (scrollY > screenWidth) {
            if (checkInBtn.getVisibility() == View.VISIBLE) {
                checkInBtn.setVisibility(View.GONE);
            }
        }else {
            if (checkInBtn.getVisibility() == View.GONE) {
                checkInBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both callbacks end in resultResponse; a failure passes an empty string, which the JSONObject
     * constructor rejects, so the catch there swallows it and no toast is shown for network
     * errors.
     */
    private void  requestData(boolean showLoading) {
        if (showLoading) {
            LoadingDialog.make(getContext())
                    .show();
        }
        // The request body is null; only the page index and the page size of 6 vary.
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HomeNewFilter2", page, 6, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                resultResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                resultResponse("");
            }
        });
    }


    private void resultResponse(String result) {
        LoadingDialog.cancel();
        // every answer, a failure too, releases the latch; page = -1 alone ends the paging
        isFetch = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when CODE is missing, which ends parsing in the catch block.
            int code = jsonObject.getInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                // getString throws if ERROR is absent, so that case skips the toast; an empty
                // ERROR falls back to the busy message.
                String error = jsonObject.getString("ERROR");
                if (TextUtils.isEmpty(error)) {
                    error = "服务繁忙";
                }
                Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject resultObj = jsonObject.getJSONObject("DATA");
            JSONObject seckillObj = resultObj.optJSONObject("MIAOSHA_TOPIC");
            if (seckillObj != null) {
                seckillData = new TFSeckillModel(seckillObj);
            }
            JSONArray componentArr = resultObj.optJSONArray("COMPONENT_LIST");
            // An absent or empty component list marks the feed as finished without drawing
            // anything.
            if (componentArr == null || componentArr.length() == 0) {
                //没有数据了
                page = -1;
                return;
            }
            // The counter advances before the views are built, so a page whose rendering fails is
            // not requested again.
            page += 1;
            ArrayList<TFTemplateInfo> headArr = new ArrayList<>();
            for (int i = 0; i < componentArr.length(); i++) {
                JSONObject obj = componentArr.optJSONObject(i);
                TFTemplateInfo info = new TFTemplateInfo(obj);
                // The index is the position within this page only, restarting at 0 for each page.
                info.setIndex(i);
                headArr.add(info);
            }
            // A missing flag reads as 0, so the scroll-view path is the default; the choice is
            // made again for every page.
            if (resultObj.optInt("HAS_FIXED_HEADER") == 1) {
                showFixHeader(headArr,seckillData);
            }else {
                showTemplateView(headArr,seckillData);
            }
        }catch (Exception e) {
                e.printStackTrace();
        }
    }

    private void showFixHeader(ArrayList<TFTemplateInfo> arr,TFSeckillModel seckillModel) {
        // The header view is created and its fetch listener set once; later pages are handed to it
        // through showArray.
        if (fixHeaderView == null) {
            fixHeaderView = new MainFixHeaderView(getContext());
            contentLayout.addView(fixHeaderView);
            fixHeaderView.setOnFetchDataListener(new MainFixHeaderView.OnFetchDataListener() {
                @Override
                public void needFetchData() {
                    // Same guard as updateMainData: no loads after the last page and none while
                    // one is in flight.
                    if (page < 0) {
                        return;
                    }
                    if (isFetch == false) {
                        isFetch = true;
                        requestData(false);
                    }

                }
            });
        }
        fixHeaderView.showArray(arr,seckillModel);
    }

    /**
     * Builds a TemplateViewPagerView once and passes each page to updateView; its onSignVisible
     * toggles the check-in button only while isShowCheckin is true.
     */
    private void showContainView(ArrayList<TFTemplateInfo> arr,TFSeckillModel seckillData) {
        if (templateViewPagerView == null) {
            templateViewPagerView = new TemplateViewPagerView(getContext());
            contentLayout.addView(templateViewPagerView);
            templateViewPagerView.setOnSignVisibleListener(new TemplateViewPagerView.OnSignVisibleListener() {
                @Override
                public void onSignVisible(boolean isShow) {
                    if (UserInfo.instance().isShowCheckin()) {
                        if (isShow) {
                            checkInBtn.setVisibility(View.VISIBLE);
                        }else {
                            checkInBtn.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void needFetchData() {
                    if (page < 0) {
                        return;
                    }
                    if (isFetch == false) {
                        isFetch = true;
                        requestData(false);
                    }

                }
            });
        }
        templateViewPagerView.updateView(arr,seckillData);
    }

    private void showTemplateView(ArrayList<TFTemplateInfo> arr,TFSeckillModel seckillData) {
        // An empty page returns before the delayed height check below is scheduled.
        if (arr == null || arr.size() == 0) {
            return;
        }
        // The scroll view and its inner contentWrap are inflated and added once; every later page
        // is appended under earlier ones instead of replacing them.
        if (contentWrap == null) {
            MyScrollView scrollView = (MyScrollView) View.inflate(getContext(),R.layout.vertical_scroll_view,null);
            scrollView.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
                @Override
                public void scrollDidScroll(int top) {
                    updateMainData(top);
                }

                @Override
                public void onScrollEnd(boolean isTop) {

                }
            });
            contentLayout.addView(scrollView);
            contentWrap = scrollView.findViewById(R.id.vertical_scroll_wrap_view);
        }

        for (int i = 0;i < arr.size();i++) {
            TFTemplateInfo info = arr.get(i);
            if (info.getTemplateCode().equals("container_02")) {

                // Only this item is skipped when it has no items; the rest of the page still
                // renders.
                if (info.getItemArr() == null ||info.getItemArr().size() == 0) {
                    // Only this item is skipped; later components of this page still show.
                    continue;
                }
                Container02View container02View = new Container02View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentWrap.addView(container02View,params);
                container02View.showTemplate(info);
            }else if (info.getTemplateCode().equals("seckill_01") && seckillData != null) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.main_new_product,wrapView,false);
                MainItemTitle itemTitle = view.findViewById(R.id.main_product_item);

                itemTitle.itemTitle("限时秒杀");
                itemTitle.updatTime(seckillData.getEndTime());
                itemTitle.showMore(true,seckillData.getName());
                itemTitle.setOnMainItemListener(new MainItemTitle.OnMainItemListener() {
                    @Override
                    public void itemMoreClick(int more) {
                        // The "more" tap jumps with type 8 only when HIDE_TOP_MENU equals 1;
                        // otherwise it does nothing.
                        if (UserInfo.instance().getHIDE_TOP_MENU() == 1) {
                            mainJump(8,null);
                        }
                    }

                    @Override
                    public void countDownFinish() {

                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentWrap.addView(view,params);

                LinearLayout priceWrapLay = new LinearLayout(getContext());
                priceWrapLay.setOrientation(LinearLayout.HORIZONTAL);
                priceWrapLay.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams priceWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margin is 10 raw pixels, not dp.
                priceWrapParams.bottomMargin = 10;
                contentWrap.addView(priceWrapLay,priceWrapParams);
                updateSeckillView(priceWrapLay,seckillData);

            }else {
                TemplateView templateView = new TemplateView(getContext());
                templateView.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                    @Override
                    public void jumpActivity(int type, JSONObject href) {
                        mainJump(type,href);
                    }
                });
                templateView.addTemplateView(info);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentWrap.addView(templateView,params);
            }
        }

        // After half a second, if the appended content is still shorter than the screen, another
        // page is requested so the list can become scrollable; this call neither sets isFetch nor
        // checks page.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentWrap.getHeight() < MallUtil.screenHeight(getContext())) {
                    requestData(false);
                }
            }
        }, 500);
    }

    /**
     * Lays out up to three product cells in one row. Each width is (screenWidth - 40) / 3: for
     * 1080 px that is 1040 / 3 = 346 after integer division, and three cells with 10 px start
     * margins use 1068 px.
     */
    private void updateSeckillView(LinearLayout parent, final TFSeckillModel seckillData) {
        int space = 10;
        int width = (MallUtil.screenWidth(getContext()) - space * 4) / 3;
        for (int i = 0;i < seckillData.getItemList().size();i++) {
            // Stops after the third item, so longer seckill lists still show only three cells.
            if (i == 3) {
                break;
            }
            LinearLayout view = new LinearLayout(getContext());
            view.setBackgroundColor(Color.WHITE);
            view.setOrientation(LinearLayout.VERTICAL);
            // The tag stores the item index, which the click listener reads back to find the
            // product in the same list.
            view.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(space);
            parent.addView(view,params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    seckillItemClick(index,seckillData);
                }
            });
            ImageView img = new ImageView(getContext());
            img.setBackgroundColor(Color.WHITE);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image is square, width by width, so each cell's height follows its width.
            view.addView(img,new LinearLayout.LayoutParams(width,width));

            LinearLayout downView = new LinearLayout(getContext());
            downView.setBackgroundColor(Color.WHITE);
            downView.setOrientation(LinearLayout.HORIZONTAL);
            view.addView(downView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView priceTV = new TextView(getContext());
            priceTV.setTextSize(13);
            priceTV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceTV.setTextColor(getResources().getColor(R.color.banner_red));
            downView.addView(priceTV,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView oriPriceTV = new TextView(getContext());
            oriPriceTV.setTextColor(getResources().getColor(R.color.colorLightGray));
            oriPriceTV.setTextSize(13);
            oriPriceTV.setGravity(Gravity.CENTER_VERTICAL);
            // Adds strike-through to the existing paint flags so the original price is shown
            // crossed out.
            int flag = oriPriceTV.getPaintFlags();
            flag |= Paint.STRIKE_THRU_TEXT_FLAG;
            oriPriceTV.setPaintFlags(flag);
            downView.addView(oriPriceTV,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

            TFSeckillModel.TFSeckillItem item = seckillData.getItemList().get(i);
            GlideApp.with(this)
                    .load(item.getCover())
                    .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                    .into(img);
            priceTV.setText("¥" +  MallUtil.doubleToString(item.getPrice()));
            oriPriceTV.setText("¥" + MallUtil.doubleToString(item.getOriginPrice()));
        }
    }

    /**
     * Casts the context to Activity, so it assumes the fragment is attached to an Activity host.
     */
    private void mainJump(int type, JSONObject href) {
        TemplateJumpParser.parse((Activity) getContext(),type,href);
    }

    /**
     * The index comes from the clicked cell's tag and addresses the same item list the cells were
     * built from.
     */
    private void seckillItemClick(int index,TFSeckillModel seckillData) {
        TFSeckillModel.TFSeckillItem item = seckillData.getItemList().get(index);
        TemplateJumpParser.jumpDetail((Activity) getContext(),item.getProductClsId());
    }

    /**
     * Same request as requestData, but replies go to dataResponse, which also reports the failure
     * message.
     */
    private void fetchData(boolean isHead) {


        if (isHead) {
            LoadingDialog.make(getContext())
                    .show();
        }
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HomeNewFilter2", page, 6, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                dataResponse(result,"");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                dataResponse("",errorMsg);
            }
        });
    }

    private void dataResponse(String result, String msg) {
        LoadingDialog.cancel();
        // A non-empty message means the request failed; the toast is skipped when the fragment has
        // no context.
        if (!TextUtils.isEmpty(msg)) {
            if (getContext() != null) {
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("CODE");
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                // The ERROR value is read but not shown; the toast always uses the busy text, and
                // a missing ERROR key throws before it.
                jsonObject.getString("ERROR");
                Toast.makeText(getContext(),"服务繁忙",Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject resultobj = jsonObject.getJSONObject("DATA");
            JSONObject seckillObj = resultobj.optJSONObject("MIAOSHA_TOPIC");
            if (seckillObj != null) {
                seckillData = new TFSeckillModel(seckillObj);
            }
            JSONArray componentArr = resultobj.optJSONArray("COMPONENT_LIST");
            if (componentArr == null || componentArr.length() == 0) {
                page = -1;
                return;
            }
            page += 1;
            if (componentArr != null) {
                ArrayList<TFTemplateInfo> headArr = new ArrayList<>();
                for (int i = 0; i < componentArr.length(); i++) {
                    JSONObject obj = componentArr.optJSONObject(i);
                    TFTemplateInfo info = new TFTemplateInfo(obj);
                    info.setIndex(i);
                    headArr.add(info);
                }
                // checkData both chooses the view type and clears contentLayout, so the new view
                // replaces everything shown before.
                if (checkData(headArr)) {
                    final TemplateViewPagerView templateViewPagerView = new TemplateViewPagerView(getContext());
                    templateViewPagerView.updateView(headArr,seckillData);
                    contentLayout.addView(templateViewPagerView);
                    templateViewPagerView.setOnSignVisibleListener(new TemplateViewPagerView.OnSignVisibleListener() {
                        @Override
                        public void onSignVisible(boolean isShow) {
                            if (UserInfo.instance().isShowCheckin()) {
                                if (isShow) {
                                    checkInBtn.setVisibility(View.VISIBLE);
                                }else {
                                    checkInBtn.setVisibility(View.GONE);
                                }
                            }
                        }

                        // The pager's needFetchData does nothing here, so pages built on this path
                        // do not load more by themselves.
                        @Override
                        public void needFetchData() {

                        }
                    });

                }else {
                    TemplateListView templateListView = new TemplateListView(getContext());
                    templateListView.updateView(headArr,seckillData);
                    templateListView.setOnTemplateListListener(new TemplateListView.TemplateListListener() {
                        @Override
                        public void listDidScroll(int scrollY, int contentHeight) {
                                // List scrolling drives the next-page load and the check-in button
                                // through signInBtnState; dataResponse itself never clears
                                // isFetch.
                                signInBtnState(scrollY,contentHeight);
                        }
                    });

                    contentLayout.addView(templateListView);
                }
            }

        }catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Empties contentLayout before scanning, even when it returns false. It returns true when a
     * container_02 component's first item has data source type 5.
     */
    private boolean checkData(ArrayList<TFTemplateInfo> arr) {
            contentLayout.removeAllViews();
        for (int i = 0;i < arr.size();i++) {
            TFTemplateInfo templateInfo = arr.get(i);
            if (templateInfo.getTemplateCode().equals("container_02")) {
                if (templateInfo.getItemArr() != null && templateInfo.getItemArr().size() > 0) {
                    if (templateInfo.getItemArr().get(0).getDataSourceType() == 5) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * One listener dispatches by view id: news opens NewsActivity with the slide animation, and
     * scan goes through the camera permission check.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tf_main_news:
                    Intent newsIntent = new Intent(getContext(), NewsActivity.class);
                    startActivity(newsIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.tf_main_scan:
                    scanQRCode();
                    break;
                default:
                    break;
            }
        }
    };

    private void checkResponse(String result, String msg) {
        LoadingDialog.cancel();
        // A non-empty message is a transport failure from checkInAction; it is shown as is.
        if (!TextUtils.isEmpty(msg)) {
            if (getContext()!= null) {
                Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing CODE reads as 0 and is handled like any other non-success code.
            int code = jsonObject.optInt("CODE",0);
            if (code != ResponseCodeUtils.CODE_SUCCESS) {
                Toast.makeText(getContext(),"签到失败",Toast.LENGTH_SHORT).show();
                return;
            }
            // If DATA is missing this is null and the next line throws into the catch, so no
            // message is shown.
            JSONObject respData = jsonObject.optJSONObject("DATA");
            // Success hides the button and clears the stored flag, so loadCheckInBtn and the
            // scroll handlers keep it hidden.
            if (respData.optBoolean("CHEKIN_OK",false)) {
                checkInBtn.setVisibility(View.GONE);
                UserInfo.instance().setShowCheckin(false);
            }
            // The server message is shown whether or not check-in succeeded; an absent key shows
            // the failure text, and an empty string shows nothing.
            String error = respData.optString("MESSAGE","签到失败");
            if (!TextUtils.isEmpty(error)) {
                Toast.makeText(getContext(),error,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyViewAction(int assembleId) {
        Intent assembleIntent = new Intent(getContext(), MineAssembleActivity.class);
        // The assemble id is passed as a string extra under "assemble".
        assembleIntent.putExtra("assemble",String.valueOf(assembleId));
        startActivity(assembleIntent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void checkInAction() {
        // A logged-out user is sent to login and no request is made.
        if (!UserInfo.instance().isLogin()) {
            Intent loginIntent = new Intent(getContext(), TFLoginActivity.class);
            startActivity(loginIntent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        try {
            // The dialog is shown before the request body is built, so the catch must cancel it if
            // put fails; otherwise checkResponse cancels it.
            LoadingDialog.make(getContext()).show();
            JSONObject reqObj = new JSONObject();
            reqObj.put("USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(getContext()).requestAsyn("Checkin", HttpClient.TYPE_POST_JOSN, reqObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    checkResponse(result,"");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    checkResponse("",errorMsg);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.cancel();
        }
    }

    private void loadTopView(View view) {
        // Both icons use the same square size, 20 dp converted to pixels.
        int iconSize = MallUtil.dp2px(getContext(), 20);
        scanBtn.setImgSize(iconSize, iconSize);
        scanBtn.setImgResource(R.drawable.qr_scan);
        scanBtn.setText("扫一扫");
        scanBtn.setTextColor(Color.WHITE);
        scanBtn.setOnClickListener(listener);

        newsBtn.setImgSize(iconSize, iconSize);
        newsBtn.setImgResource(R.drawable.news_icon);
        newsBtn.setText("消息");
        newsBtn.setTextColor(Color.WHITE);
        newsBtn.setOnClickListener(listener);

        TextView textView = view.findViewById(R.id.tf_main_top_search_holder);
        // The search hint text comes from MallUtil rather than a fixed string.
        textView.setText(MallUtil.getSearchHold(getContext()));
    }

    private void scanQRCode() {
        // Without camera permission this only asks for it with request code 11003 and returns; the
        // scanner opens on a later tap once permission is granted.
        int permiss = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        if (permiss != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},11003);
            return;
        }
        Intent toScan = new Intent(getContext(), CaptureActivity.class);
        // The scan result (request code 11002) is handled by MainActivity.onActivityResult.
        startActivityForResult(toScan,11002);
    }

    /**
     * Opens the search screen with the same slide-in animation the other navigations use.
     */
    private void jumpSearchAcitity() {
        Intent searchIntent = new Intent(getContext(), SearchActivity.class);
        startActivity(searchIntent);
        getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
}
