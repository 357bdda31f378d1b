/*
 * Builds a discover screen with a channel tab strip, a paging view, a floating button for
 * publishing a note and a hot-topic header filled from the server. fetchTopic starts a chain of
 * calls. It shows a loading dialog and requests hot topics, and topicResponse adds the header and
 * then calls fetchCategory. categoryResponse fills the tab strip with two fixed tabs followed by
 * the server categories, and keeps their IDs in categoryIdArr. Tab clicks and page swipes both go
 * through channelChange, which turns a tab index into what the pager shows.
 */
package com.priretec.goods.note.noteDiscover;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.R;
import com.priretec.goods.Utils.AppBarStateChangeListener;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.mainfragment.ChannelListView;
import com.priretec.goods.main.mainfragment.ChannelViewPager;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;
import com.priretec.goods.note.activity.MoreTopicActivity;
import com.priretec.goods.note.noteTopic.NoteTopicActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteDiscoverView extends LinearLayout {

    private ChannelListView channelListView;
    private ChannelViewPager viewPager;

    /**
     * IDs of the server categories, in the same order as their tabs after the two fixed tabs. It
     * stays null until a response with a CATEGORIES array arrives.
     */
    private ArrayList<Integer> categoryIdArr;

    private ImageView issueView;

    private AppBarLayout appBarLayout;
    private LinearLayout wrapLayout;

    public NoteDiscoverView(Context context) {
        super(context);
        initView();
    }

    public NoteDiscoverView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    private void initView(){

        // Inflating with this view as root makes the template's views children of this view, so
        // every findViewById here and in addIssueView searches inside it.
        View view = View.inflate(getContext(), R.layout.layout_template_viewpager, this);

        wrapLayout = view.findViewById(R.id.layout_wrap_template_viewpager);

        channelListView = view.findViewById(R.id.channel_list_view);
        // Tapping a tab and swiping the pager both call channelChange, so the pager follows
        // whichever side the user moved.
        channelListView.setOnChannelListViewListener(new ChannelListView.ChannelListViewListener() {
            @Override
            public void clickAllMenu(ArrayList<String> arrayList, int currentIndex) {

            }

            @Override
            public void clickIndexTab(int currentIndex) {
                channelChange(currentIndex);
            }
        });

        viewPager = view.findViewById(R.id.channel_viewpager);
        viewPager.setChannelViewPagerListener(new ChannelViewPager.ChannelViewPagerListener() {
            @Override
            public void viewPagerSelect(int position) {
                channelChange(position);
            }
        });

        appBarLayout = view.findViewById(R.id.appBarLayout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                wrapLayout.getHeight();
                MallUtil.screenHeight(getContext());
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener(getContext()) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
            }
        });

        addIssueView();

    }

    /**
     * Needs the inflated template, because it adds the button to template_list_relative_layout
     * found inside it. The button is a square five paddings wide (50dp) with 10dp inner padding,
     * pinned to the bottom end corner with a 10dp margin.
     */
    private void addIssueView(){
        RelativeLayout templateListLayout = findViewById(R.id.template_list_relative_layout);
        int padding = MallUtil.dp2px(getContext(),10);
        issueView = new ImageView(getContext());
        issueView.setBackground(getResources().getDrawable(R.drawable.mask_red_50));
        issueView.setPadding(padding,padding,padding,padding);
        RelativeLayout.LayoutParams reLayoutParam = new RelativeLayout.LayoutParams(padding*5, padding*5);
        reLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        reLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        reLayoutParam.setMargins(0,0,padding,padding);
        templateListLayout.addView(issueView,reLayoutParam);
        issueView.setImageDrawable(getResources().getDrawable(R.drawable.tf_note_issue));
        issueView.setOnClickListener((View view) ->{
            issueNote();
        });
    }

    /**
     * Logged-in users with both storage-read and camera permission open the photo chooser, and
     * logged-in users missing either one only get a toast. Logged-out users go to login.
     * Permissions are checked here but never requested.
     */
    private void issueNote(){
        if(UserInfo.instance().isLogin()){
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Storage or camera permission missing
                ToastUtils.showToast(getContext(),"请打开相机相册权限");
            } else {
                PhotoChooseActivity.start(getContext(), issueView);

            }
        }else{
            Intent intent = new Intent(getContext(), TFLoginActivity.class);

            // makeClipRevealAnimation exists only from API 23. Older devices start login without
            // options, and newer ones reveal it from the issue button's own bounds.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                getContext().startActivity(intent);
            else
                getContext().startActivity(intent, ActivityOptions.makeClipRevealAnimation(issueView,0,0,issueView.getWidth(),issueView.getHeight()).toBundle());
        }
    }

    /**
     * Tabs 0 and 1 are the two fixed tabs added in categoryResponse, so subtracting 2 gives the
     * index into categoryIdArr. Example: tab 3 gives 1, the second category's ID. Tab 0 gives -2
     * and tab 1 gives -1, and both go to the pager as they are. Category tabs require
     * categoryIdArr to be filled already.
     */
    private void channelChange(int currentIndex){
        int categoryIndex = currentIndex - 2;
        if(categoryIndex>= 0){
            int categoryID = categoryIdArr.get(categoryIndex);
            viewPager.showNoteDiscoverPager(categoryID);
        }
        else{
            viewPager.showNoteDiscoverPager(categoryIndex);
        }
    }

    public void refreshView(){
        viewPager.resumeView();
    }

    /**
     * Asks for up to five hot topics from offset 0. The dialog opened here stays up across both
     * requests and is closed in topicResponse's error paths or in categoryResponse.
     */
    public void fetchTopic(){

        LoadingDialog loadingDialog = LoadingDialog.make(getContext());
        loadingDialog.show();

        int pageNum = 5,start = 0;
        HttpClient.getInstance(getContext()).requestAsynWithPageIndex("HotSocialTopicFilter", start, pageNum, null, new HttpClient.ReqCallBack() {

            @Override
            public void onReqSuccess(String result) {
                topicResponse(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // An empty string makes the JSONObject constructor throw, so a failed request ends
                // in the catch block with the busy toast and a closed dialog.
                topicResponse("");
            }
        });
    }

    /**
     * A success code with missing or empty DATA skips the header but still goes on to
     * fetchCategory. An error code or a parse failure closes the dialog and stops the chain, so no
     * categories are fetched.
     */
    private void topicResponse(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE");
            if(code == ResponseCodeUtils.CODE_SUCCESS){
                JSONArray jsonArray = jsonObject.optJSONArray("DATA");
                if(jsonArray!= null && jsonArray.length()>0){
                    addDiscoverHeader(jsonArray);
                }
            }
            else{
                LoadingDialog.cancel();
                String errorMsg = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorMsg))
                    errorMsg = "服务繁忙";
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            fetchCategory();

        }catch (Exception e){
            LoadingDialog.cancel();
            Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Appends to wrapLayout a white block made of a title row 40dp tall (4 × 10dp) and a
     * horizontal scroller of topic cards. Nothing removes an earlier header, so each call adds
     * another one.
     */
    private void addDiscoverHeader(JSONArray dataArr){

        int padding = MallUtil.dp2px(getContext(),10);
        int rowHeight = padding * 4;

        LinearLayout wrapView = new LinearLayout(getContext());
        wrapView.setOrientation(VERTICAL);
        wrapView.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapLayout.addView(wrapView,layoutParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setPadding(padding,0,padding,0);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        wrapView.addView(linearLayout,linearLayoutParam);

        TextView textView = new TextView(getContext());
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParam.weight = 1;
        linearLayout.addView(textView,textLayoutParam);
        textView.setText("热门话题");

        TextView lookTextView = new TextView(getContext());
        lookTextView.setTextSize(14);
        lookTextView.setTextColor(getResources().getColor(R.color.textNormal));
        lookTextView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lookLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(lookTextView,lookLayoutParam);
        lookTextView.setText("查看更多 >");

        lookTextView.setOnClickListener((View view)->{
            jumpMoreTipic();
        });

        // Screen width minus six paddings, divided by 2.3, so about two and a third cards fit
        // across. Example: if 10dp is 30px on a 1080px screen, (1080 − 180) / 2.3 gives 391, and
        // the scroller height is 60 + 391/2 = 255.
        int itemWidth = (int) ((MallUtil.screenWidth(getContext()) - padding *6) / 2.3);
        int homeViewHeight = 2 * padding + itemWidth/2;

        View view = View.inflate(getContext(),R.layout.horizontal_scroll_view,null);
        LinearLayout.LayoutParams horScrollParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, homeViewHeight);
        wrapView.addView(view,horScrollParam);
        LinearLayout horLayout = view.findViewById(R.id.hor_scroll_wrap_view);

        // Each card gets a start margin of one padding, so the first card is inset from the screen
        // edge like the rest.
        for(int i = 0;i<dataArr.length();i++){
            JSONObject dataObj = dataArr.optJSONObject(i);
            NoteTopicItemView noteTopicItemView = new NoteTopicItemView(getContext());
            noteTopicItemView.setBackground(getResources().getDrawable(R.drawable.corner_gray));
            LinearLayout.LayoutParams horLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            horLayoutParams.setMarginStart(padding);
            horLayout.addView(noteTopicItemView,horLayoutParams);
            noteTopicItemView.showItem(dataObj);

            // The clicked view is cast back to its card type so clickTopicItem can read the topic
            // ID from it.
            noteTopicItemView.setOnClickListener((View topicView)->{
                clickTopicItem((NoteTopicItemView) topicView);
            });
        }
    }

    /**
     * The cast requires this view to be hosted with an Activity as its context; it runs after the
     * new screen starts, to apply the slide transition.
     */
    private void jumpMoreTipic(){
        Intent intent = new Intent(getContext(), MoreTopicActivity.class);
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void clickTopicItem(NoteTopicItemView topicView){
        Intent intent = new Intent(getContext(), NoteTopicActivity.class);
        intent.putExtra("topic", topicView.getTopicID());
        getContext().startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Asks for the first page with CATEGORY_ID 0. Only topicResponse's success path calls it.
     */
    private void fetchCategory(){
        JSONObject paramObj;
        try {
            paramObj = new JSONObject();
            paramObj.put("CATEGORY_ID", 0);

            int pageNo = 1;
            HttpClient.getInstance(getContext()).requestAsynWithPageIndex("CategoryNoteFilter",pageNo, paramObj, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    categoryResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Passes an empty string so categoryResponse's parse throws and its catch
                    // shows the busy toast.
                    categoryResponse("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the loading dialog before anything else, so success, error and parse failure all end
     * the loading state. A success response without a DATA object throws at dataObj and lands in
     * the catch block.
     */
    private void categoryResponse(String result){

        LoadingDialog.cancel();

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("CODE");
            if(code == ResponseCodeUtils.CODE_SUCCESS){

            }else{
                String errorMsg = jsonObject.optString("ERROR");
                if(TextUtils.isEmpty(errorMsg))
                    errorMsg = "服务繁忙";
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject dataObj = jsonObject.optJSONObject("DATA");
            JSONArray jsonArray = dataObj.optJSONArray("CATEGORIES");

            ArrayList<String> channelArr = new ArrayList<>();
            channelArr.add("关注");
            channelArr.add("推荐");

            // Names and IDs are added in the same loop, so tab 2 + i always matches categoryIdArr
            // entry i. Without CATEGORIES, only the two fixed tabs show and categoryIdArr keeps
            // its previous value.
            if(jsonArray != null){
                categoryIdArr = new ArrayList<>();

                for(int i = 0;i<jsonArray.length();i++){
                    JSONObject categoryObj = jsonArray.optJSONObject(i);
                    String categoryName = categoryObj.optString("NAME","");
                    channelArr.add(categoryName);

                    categoryIdArr.add(categoryObj.optInt("ID"));
                }
            }

            channelListView.showChannel(channelArr,false);
            // Selecting tab 1 together with showing pager -1 matches what channelChange(1) would
            // do.
            channelListView.changeTab(1);

            viewPager.showNoteDiscoverPager(-1);

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(), "服务繁忙", Toast.LENGTH_SHORT).show();
        }
    }
}
