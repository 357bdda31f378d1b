/*
 * Builds the home tab: a top bar with scan, message and search entries, a template list filled
 * from the "HomeNewFilter" request, an assemble notice view and a floating check-in button.
 * onActivityCreated starts the fetch, and dataResponse parses COMPONENT_LIST into TFTemplateInfo
 * objects for listView before it adds and starts the notice view. onHiddenChanged pauses or
 * resumes that notice view as the tab is switched, and it stops any playing video. Check-in
 * visibility follows the shared UserInfo flags at creation, each time the tab is shown, while the
 * list scrolls and after a successful check-in request. Login, search, messages, scanning and
 * assemble details are each opened as a new activity with the same slide animation.
 */
package com.priretec.goods.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.priretec.goods.R;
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
import com.priretec.goods.main.mainfragment.TemplateListView;
import com.priretec.goods.main.tf.TFTemplateInfo;
import com.priretec.goods.main.tf.TFTemplateItem;
import com.priretec.goods.views.AssembleNotifyView;
import com.priretec.goods.views.TemplateView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFMainFragment extends Fragment {

    /**
     * Width as MallUtil reports it, cached in onCreateView; signInBtnState compares the list's
     * scroll offset against it.
     */
    private int screenWidth;

    private ImageTitleBtn scanBtn;
    private ImageTitleBtn newsBtn;
    private FrameLayout wrapView;
    private TemplateListView listView;
    /**
     * Null until the first successful home response creates it, which is why onHiddenChanged
     * checks it before use.
     */
    private AssembleNotifyView notifyView;
    private ImageView checkInBtn;

    /**
     * Assigned only by updateView when a "container_02" template is present; channelChange relies
     * on viewPager having been set.
     */
    private ChannelListView channelView;
    private ChannelViewPager viewPager;
    private AllChannelView allMenuView;
    private MyScrollView myScroll;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tf_main_fragment,container,false);
        scanBtn = view.findViewById(R.id.tf_main_scan);
        newsBtn = view.findViewById(R.id.tf_main_news);
        // loadTopView sizes its 20-unit icons from the unrounded density.
        // loadTopView reads scanBtn and newsBtn, so both must be assigned before this call.
        loadTopView(view);
        view.findViewById(R.id.main_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpSearchAcitity();
            }
        });
        wrapView = view.findViewById(R.id.tf_main_frame_layout);
        listView = view.findViewById(R.id.tf_main_template_list_view);
        // Every scroll of the template list passes its vertical offset to signInBtnState, so the
        // check-in button hides while the list is scrolled far down.
        listView.setOnTemplateListListener(new TemplateListView.TemplateListListener() {
            @Override
            public void listDidScroll(int scY, int disY) {
                signInBtnState(scY);
            }
        });
        checkInBtn = view.findViewById(R.id.tf_main_check_in);
        checkInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInAction();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tf_main_top_search_holder);
        textView.setText(MallUtil.getSearchHold(getContext()));
        screenWidth = MallUtil.screenWidth(getContext());
        // Logged-out users start without the check-in button, but loadCheckInBtn can show it again
        // the next time the tab becomes visible.
        if (!UserInfo.instance().isLogin()){
            checkInBtn.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts once the host activity exists, so the loading dialog and HttpClient get a
        // live context.
        fetchData();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // On show, the check-in button is re-evaluated and the notice view fetches again; on hide,
        // its notifications stop.
        if (isHidden == false) {
            loadCheckInBtn();
            if (notifyView != null){
                notifyView.beginFetchData("");
            }
        }else {
            if (notifyView != null) {
                notifyView.stopNotify();
            }
        }
        // Runs on both show and hide, so any playing Jzvd video stops whenever the tab's
        // visibility changes.
        Jzvd.releaseAllVideos();
    }

    /**
     * The button is visible only while isShowCheckin is set, whether logged in or out. Otherwise
     * it is gone.
     */
    private void loadCheckInBtn(){
        if (UserInfo.instance().isLogin() && UserInfo.instance().isShowCheckin()){
            checkInBtn.setVisibility(View.VISIBLE);
        } else if (UserInfo.instance().isShowCheckin()){
            checkInBtn.setVisibility(View.VISIBLE);
        }else {
            checkInBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a loading dialog and requests page index 0 of "HomeNewFilter"; both callbacks go to
     * dataResponse, with an empty string standing for whichever of result or error is absent.
     */
    private void fetchData(){
        LoadingDialog.make(getContext()).show();
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HomeNewFilter", 0, 20, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                dataResponse(result, "");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                dataResponse("", errorMsg);
            }
        });
    }

    /**
     * Dismisses the dialog first so it closes on every path, shows a non-empty transport error as
     * it is, and otherwise requires CODE to equal CODE_SUCCESS before reading DATA.
     */
    private void dataResponse(String result, String errorMsg){
        LoadingDialog.cancel();
        if (TextUtils.isEmpty(errorMsg) == false){
            if (getContext() != null)
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.getInt("CODE");
            // Any code other than success shows the fixed busy message; the ERROR text is read but
            // not displayed.
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                String error = resultObj.getString("ERROR");
                Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
                return;
            }
            // DATA is required, because getJSONObject throws and control lands in the catch, while
            // COMPONENT_LIST is optional: without it nothing is drawn and no notice view is added.
            JSONObject dataObj = resultObj.getJSONObject("DATA");
            JSONArray array = dataObj.optJSONArray("COMPONENT_LIST");
            if (array != null) {
                ArrayList<TFTemplateInfo> infoArr = new ArrayList<>();
                // Each entry keeps its array position as its index, so the third component gets
                // index 2.
                for (int index = 0; index < array.length(); index++){
                    JSONObject obj = array.optJSONObject(index);
                    TFTemplateInfo info = new TFTemplateInfo(obj);
                    info.setIndex(index);
                    infoArr.add(info);
                }
                listView.updateView(infoArr, null);
                if (getContext() != null) {
                    // With disPx as the unit, the notice view is three units tall and starts one
                    // unit below the top of wrapView; if dp2px returns 30, it is 90 px tall with a
                    // 30 px top margin.
                    int disPx = MallUtil.dp2px(getContext(), 10);
                    notifyView = new AssembleNotifyView(getContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, disPx * 3);
                    params.setMargins(0, disPx, 0, 0);
                    // A new notice view is created and added to wrapView for each successful
                    // response that carries COMPONENT_LIST.
                    wrapView.addView(notifyView, params);
                    notifyView.beginFetchData("");
                    notifyView.setOnAssembleNotifyViewListener(new AssembleNotifyView.OnAssembleNotifyViewListener() {
                        @Override
                        public void tapAssembleNotity(int assembleID) {
                            notifyViewAction(assembleID);
                        }
                    });
                }
            }
        }catch (Exception e){
            // Parse failures, such as a missing CODE or DATA, are logged and then reported with
            // the same busy message if the fragment is still attached.
            e.printStackTrace();
            if (getContext() != null)
                Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one TemplateView per template to wrapView and routes each view's jumps to mainJump;
     * returns at once for a null or empty list.
     */
    private void updateView(ArrayList<TFTemplateInfo> infoArr){
        if (infoArr == null || infoArr.size() == 0)
            return;
        ArrayList<String> codeArr = null;
        for (int index = 0; index < infoArr.size(); index++){
            TFTemplateInfo info = infoArr.get(index);
            TemplateView view = new TemplateView(getContext());
            view.setOnTemplateViewListener(new TemplateView.OnTemplateViewListener() {
                @Override
                public void jumpActivity(int jumpType, JSONObject jumpParam) {
                    mainJump(jumpType, jumpParam);
                }
            });
            view.addTemplateView(info);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wrapView.addView(view, layoutParams);
            // For a "container_02" template, its channel list becomes the tab bar and its item
            // component IDs the pages; if several templates match, the last one wins because
            // channelView and codeArr are both replaced.
            if (info.getTemplateCode().equals("container_02")){
                channelView = view.getChannelListView();
                codeArr = new ArrayList<>();
                for (int itemIndex = 0; itemIndex < info.getItemArr().size(); itemIndex++){
                    TFTemplateItem item = info.getItemArr().get(itemIndex);
                    codeArr.add(String.valueOf(item.getComponentId()));
                }
            }
        }
        // Tabs and pages stay in step both ways: a tab click moves the pager through
        // channelChange, and a page swipe moves the tab through changeTab.
        if (channelView != null){
            channelView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
                @Override
                public void clickIndexTab(int index) {
                    channelChange(index);
                }

                @Override
                public void clickAllMenu(ArrayList<String> titleArr, int index) {
                    showAllChannel(titleArr, index);
                }
            });
            viewPager = new ChannelViewPager(getContext());
            viewPager.setChannelViewPagerListener(new ChannelViewPager.ChannelViewPagerListener() {
                @Override
                public void viewPagerSelect(int index) {
                    channelView.changeTab(index);
                }
            });
            int dis = MallUtil.dp2px(getContext(), 10);
            // The pager takes the scroll view's measured height less four units of dis, so 1800 -
            // 4 × 30 gives 1680 px.
            int height = myScroll.getMeasuredHeight() - (dis * 4);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            wrapView.addView(viewPager, lp);
            viewPager.showCodeArr(codeArr);
        }
    }

    /**
     * Styles scanBtn and newsBtn the same way, apart from icon and label, and both buttons share
     * the listener field for their clicks.
     */
    private void loadTopView(View topView){
        int iconSize = (int) (20 * MallUtil.screenDensity(getContext()));
        scanBtn.setImgSize(iconSize, iconSize);
        scanBtn.setImgResource(R.drawable.qr_scan);
        scanBtn.setText("扫一扫");
        scanBtn.setTextColor(Color.WHITE);
        // listener is set by a field initializer, so it already exists when onCreateView reaches
        // this call.
        scanBtn.setOnClickListener(listener);

        newsBtn.setImgSize(iconSize, iconSize);
        newsBtn.setImgResource(R.drawable.news_icon);
        newsBtn.setText("消息");
        newsBtn.setTextColor(Color.WHITE);
        newsBtn.setOnClickListener(listener);

        TextView textView = (TextView) topView.findViewById(R.id.tf_main_top_search_holder);
        textView.setText(MallUtil.getSearchHold(getContext()));
    }

    /**
     * Does nothing unless the show flag is set; otherwise it hides the button past one screen
     * width of scroll and shows it again above that, so with screenWidth 1080, scY 1200 hides it
     * and scY 500 shows it. The visibility checks skip calls that would change nothing.
     */
    private void signInBtnState(int scY){
        if (!UserInfo.instance().isShowCheckin()){
            return;
        }
        if (scY > screenWidth){
            if (checkInBtn.getVisibility() == View.VISIBLE){
                checkInBtn.setVisibility(View.GONE);
            }
        }else {
            if (checkInBtn.getVisibility() == View.GONE){
                checkInBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A tap while logged out opens the login screen instead; while logged in it POSTs the user ID
     * to "Checkin" and handles the reply in checkResponse.
     */
    private void checkInAction(){
        if (!UserInfo.instance().isLogin()){
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        try {
            LoadingDialog.make(getContext()).show();
            JSONObject object = new JSONObject();
            object.put("USER_ID", UserInfo.instance().getUserId());
            HttpClient.getInstance(getContext()).requestAsyn("Checkin", HttpClient.TYPE_POST_JOSN, object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    checkResponse(result, "");
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    checkResponse("", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If building the body or starting the request throws, the dialog shown above is
            // dismissed here.
            LoadingDialog.cancel();
        }
    }

    /**
     * Follows the same order as dataResponse: the dialog closes first, a transport error is shown
     * as it is, and then CODE is checked, with a missing CODE read as 0.
     */
    private void checkResponse(String result, String errorMsg){
        LoadingDialog.cancel();
        if (!TextUtils.isEmpty(errorMsg)){
            if (getContext() != null){
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("CODE", 0);
            if (code != ResponseCodeUtils.CODE_SUCCESS){
                Toast.makeText(getContext(), "签到失败", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataObj = object.optJSONObject("DATA");
            boolean ok = dataObj.optBoolean("CHEKIN_OK", false);
            // A confirmed check-in clears the shared show flag, so loadCheckInBtn and
            // signInBtnState keep the button hidden afterwards.
            if (ok){
                checkInBtn.setVisibility(View.GONE);
                UserInfo.instance().setShowCheckin(false);
            }
            // The server MESSAGE is shown whether or not CHEKIN_OK is true; if the key is absent
            // the fixed failure text is shown, and an empty MESSAGE shows nothing.
            String message = dataObj.optString("MESSAGE", "签到失败");
            if (!TextUtils.isEmpty(message)){
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void notifyViewAction(int assembleID){
        Intent intent = new Intent(getContext(), MineAssembleActivity.class);
        // The assemble ID is passed to MineAssembleActivity as a string extra under "assemble".
        intent.putExtra("assemble", String.valueOf(assembleID));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void allMenuAction(int index){
    }

    private void channelChange(int index){
        viewPager.showPagerItem(index);
    }

    private void mainJump(int type, JSONObject jumpData){
        // Jump type 2 stops here; every other type is handed to TemplateJumpParser with the host
        // activity.
        if (type == 2){
            return;
        }
        TemplateJumpParser.parse(getActivity(), type, jumpData);
    }

    /**
     * Shared by scanBtn and newsBtn and dispatched by view ID; any other ID does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tf_main_scan:
                    scanQRCode();
                    break;
                case R.id.tf_main_news:{
                    Intent intent = new Intent(getContext(), NewsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                    break;
                default:{

                }
                    break;
            }
        }
    };

    private void scanQRCode(){
        // Without camera permission the tap only requests it and returns, so the scanner does not
        // open on that tap; with permission it starts CaptureActivity for a result.
        int ok = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA);
        if (ok != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, 11003);
        }else {
            Intent intent = new Intent(getContext(), CaptureActivity.class);
            startActivityForResult(intent, 11002);
        }
    }

    private void jumpSearchAcitity(){
        Intent intent = new Intent(getContext() , SearchActivity.class);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void showAllChannel(ArrayList<String>titleArr, int index){
    }
}
