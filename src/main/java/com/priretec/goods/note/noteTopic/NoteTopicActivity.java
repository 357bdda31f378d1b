/*
 * Shows one topic: a header with its picture, name, description, follower count and follow button,
 * above a two-column staggered list of the topic's notes that supports pull-to-refresh and
 * load-more. doBusiness reads the topic id and wires the views, and every onResume asks
 * NoteTopicData for the banner. A successful banner reply triggers a first-page note request, so
 * the loading dialog stays open across both requests until noteResponse closes it. Both replies
 * come back through one listener and are told apart by tag. Notes collect in beanArr, which the
 * adapter displays, and page holds the next page number to request.
 */
package com.priretec.goods.note.noteTopic;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NoteConcernAdapter;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.module.photoChoose.NoteDetialsActivity;
import com.priretec.goods.module.photoChoose.PhotoChooseActivity;
import com.priretec.goods.module.photoChoose.videoplay.VideoPlayActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTopicActivity extends BaseActivity {

    /**
     * Taken from the "topic" extra; it stays 0 when the extra is missing, and onResume then skips
     * all fetching.
     */
    private int topicId;
    /**
     * Null until the first successful banner reply; clickFollow, followResponse and the issue
     * button read it.
     */
    private TopicBannerBean bannerBean;
    /**
     * False only until the first onResume, so the slide transition is skipped when the screen
     * first opens and applied when the user returns to it.
     */
    private boolean isAnim;

    @BindView(R.id.topic_bg_view)
    ImageView bgView;
    @BindView(R.id.topic_name)
    TextView nameView;
    @BindView(R.id.topic_describe_view)
    TextView describeView;
    @BindView(R.id.topic_follow_count)
    TextView countView;
    @BindView(R.id.topic_follow_button)
    TextView followBtn;

    @BindView(R.id.note_topic_refresh)
    PullToRefreshLayout refreshLayout;
    @BindView(R.id.note_topic_recycler)
    RecyclerView recyclerView;

    private NoteTopicData topicData;
    /**
     * Shared with the adapter: it is cleared in place on refresh and appended to on each page,
     * never replaced, so the adapter's view of the list stays current.
     */
    private ArrayList<NoteConcernBean> beanArr;
    /**
     * Next page to request: fetchTopic(true) resets it to 1, and noteResponse raises it only after
     * a non-empty page arrives.
     */
    private int page;
    private NoteConcernAdapter adapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_note_topic;
    }

    @Override
    public void doBusiness(Context mContext) {
        Intent intent = getIntent();
        // Without the extra nothing below runs, so topicData and the refresh listener are never
        // set up; onResume relies on topicId staying 0 to avoid touching them.
        if (!intent.hasExtra("topic")){
            return;
        }

        topicId = intent.getIntExtra("topic",0);

        FrameLayout frameLayout = findViewById(R.id.topic_frame_layout);
        // The header height is half the screen width, matching the 2:1 image size requested in
        // showBannerInfo; on a 1080-pixel-wide screen that is 540.
        int height = MallUtil.screenWidth(this)/2;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
        layoutParams.height = height;
        frameLayout.setLayoutParams(layoutParams);


        ImageView backView = findViewById(R.id.topic_back_view);
        backView.setOnClickListener(listener);

        describeView.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        followBtn.setOnClickListener(listener);

        topicData = new NoteTopicData();
        // Tag 0 marks the banner reply and any other tag marks a note page, matching the tags
        // NoteTopicData passes.
        topicData.setOnTopicNetListener(new NoteTopicData.OnTopicNetListener() {
            @Override
            public void netResponse(String response, int tag) {
                if (tag == 0){
                    bannerResponse(response);
                }else {
                    noteResponse(response);
                }
            }
        });
        beanArr = new ArrayList<>();

        // Pull-down reloads from page 1 and pull-up asks for the current value of page, which
        // already points past the last page loaded.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                fetchTopic(true);
            }

            @Override
            public void loadMore() {
                fetchTopic(false);
            }
        });

        // The adapter is not set here; configAdapter attaches it only once the first non-empty
        // page arrives.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        TextView issueView = findViewById(R.id.note_topic_issue);
        // The issue button is a third of the screen wide, for example 360 on a 1080-pixel screen.
        int wd = MallUtil.screenWidth(this)/3;
        FrameLayout.LayoutParams issueParams = (FrameLayout.LayoutParams)issueView.getLayoutParams();
        issueParams.width = wd;
        issueView.setLayoutParams(issueParams);
        issueView.setOnClickListener(listener);
    }

    /**
     * One listener handles the back, follow and issue buttons, telling them apart by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.topic_back_view){
                finish();
            }else if (view.getId() == R.id.topic_follow_button){
                clickFollow();
            }else if (view.getId() == R.id.note_topic_issue){
                // Posting needs a login and both the storage-read and camera permissions; if
                // either permission is missing, a toast is shown and nothing is opened.
                if (UserInfo.instance().isLogin()){
                    if(ContextCompat.checkSelfPermission(getActivity() , Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getActivity() , Manifest.permission.CAMERA) !=
                                    PackageManager.PERMISSION_GRANTED){
                        ToastUtils.showToast(getActivity() ,"请打开相机相册权限");
                        return;
                    }
                    // When the banner has loaded, the topic's name and id go into UserInfo's
                    // issue-topic map before PhotoChooseActivity starts; onResume sets the map
                    // back to null.
                    if (bannerBean != null){
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("title",bannerBean.getNAME());
                        map.put("id",bannerBean.getID());
                        UserInfo.instance().setIssueTopicMap(map);
                    }
                    PhotoChooseActivity.start(getActivity(), view);
                }else {
                    Intent intent = new Intent(NoteTopicActivity.this, TFLoginActivity.class);
                    // The clip-reveal animation from the tapped view is only used on API 23 and
                    // later, where ActivityOptions.makeClipRevealAnimation exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityOptions options = ActivityOptions
                                .makeClipRevealAnimation(view,
                                        0, 0,
                                        view.getWidth(),
                                        view.getHeight());
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (isAnim){
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }else {
            isAnim = true;
        }

        // Every return to this screen reloads the banner and then page 1 of the notes, so counts
        // and follow state reflect changes made in other screens.
        if (topicId > 0){
            LoadingDialog.make(this).show();
            topicData.fetchBanner(topicId);
        }
        UserInfo.instance().setIssueTopicMap(null);
    }

    /**
     * Requires bannerBean to be set; it is only called from bannerResponse right after the bean is
     * built.
     */
    private void showBannerInfo(){
        int wd = MallUtil.screenWidth(this);

        // The image is requested at screen width by half of it, for example 1080 by 540, to fill
        // the header sized in doBusiness.
        String url = MallUtil.qnUrl(bannerBean.getPIC_URL(),wd,wd/2);
        GlideApp.with(this)
                .load(url)
                .placeholder(getResources().getDrawable(R.drawable.placehold_main))
                .into(bgView);
        nameView.setText(bannerBean.getNAME());
        describeView.setText(bannerBean.getREMARK());
        String followCount = "共有" + bannerBean.getTOTAL_FOLLOWED() + "人关注";
        countView.setText(followCount);

        // The button's gray or red background and its label follow the server's follow flag;
        // followResponse later toggles the same two looks.
        if (bannerBean.isIS_FOLLOWED()){
            followBtn.setBackground(getResources().getDrawable(R.drawable.cycle_apply_num_gray));
            followBtn.setText("已关注");
        }else {
            followBtn.setBackground(getResources().getDrawable(R.drawable.cycle_apply_num_red));
            followBtn.setText("关注");
        }
    }

    /**
     * isHead empties the list and restarts at page 1; otherwise it requests the next page without
     * touching the list.
     */
    private void fetchTopic(boolean isHead){
        if (isHead){
            // The adapter exists whenever the list is non-empty, because noteResponse only fills
            // beanArr right before creating or notifying the adapter.
            if (beanArr.size() > 0){
                beanArr.clear();
                adapter.notifyDataSetChanged();
            }
            page = 1;
        }
        topicData.fetchNote(topicId,page);
    }

    /**
     * Called once, on the first non-empty page; later pages only notify the existing adapter.
     */
    private void configAdapter(){
        adapter = new NoteConcernAdapter(this,beanArr);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NoteConcernAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NoteConcernBean note) {
                // Content type 3 opens the video player and every other type opens the note
                // details screen.
                if (note.getCONTENT_TYPE() == 3){// 视频播放
                    VideoPlayActivity.start(NoteTopicActivity.this, note.getID(), 1);
                }else{
                    NoteDetialsActivity.start(NoteTopicActivity.this, note.getID());
                }

                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        adapter.setAddFavouriteListener(new NoteConcernAdapter.AddFavouriteListener() {
            @Override
            public void addFavourite(int position, int sourceId, int sourceType, String followedUserId) {
                addFavorite(position,sourceId,sourceType,followedUserId);
            }
        });
    }

    /**
     * A failure arrives as an empty string, whose parse throws and lands in the catch, so the
     * dialog is closed there as well.
     */
    private void bannerResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                JSONArray array = jsonObject.optJSONArray("DATA");
                // On an empty or missing DATA array the banner is left as it was and no notes are
                // requested.
                if (array == null || array.length() == 0){
                    LoadingDialog.cancel();
                    return;
                }
                // Only the first entry of DATA is used as the topic.
                JSONObject dataObject = array.optJSONObject(0);
                bannerBean = new TopicBannerBean(dataObject);
                showBannerInfo();
                // The dialog is left open on this path because the note reply closes it.
                fetchTopic(true);
            }else {
                LoadingDialog.cancel();
                String error = jsonObject.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(error) ? "服务繁忙" : error,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            LoadingDialog.cancel();
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the dialog and both refresh indicators first, so they stop on success, empty data, a
     * server error or a parse failure alike.
     */
    private void noteResponse(String response){
        LoadingDialog.cancel();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                JSONArray array = jsonObject.optJSONArray("DATA");
                // An empty page ends loading without raising page; the empty-data toast appears
                // only when nothing has loaded yet, not when load-more reaches the end.
                if (array == null || array.length() == 0){
                    if (beanArr.size() == 0)
                        Toast.makeText(this,"暂无数据",Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, after page 1 returns items, page becomes 2 and the next loadMore
                // requests page 2.
                page++;
                for (int index = 0; index < array.length(); index++) {
                    JSONObject dataObject = array.getJSONObject(index);
                    NoteConcernBean bean = JSON.parseObject(dataObject.toString(), NoteConcernBean.class);
                    beanArr.add(bean);
                }
                if (adapter == null){
                    configAdapter();
                }else {
                    adapter.notifyDataSetChanged();
                }
            }else {
                String error = jsonObject.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(error) ? "服务繁忙" : error,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Not logged in opens the login screen; otherwise the toggle request for this topic is sent,
     * and followResponse applies the result.
     */
    private void clickFollow(){
        if (!UserInfo.instance().isLogin()){
            startActivity(new Intent(this, TFLoginActivity.class));
            return;
        }
        LoadingDialog.make(this).show();
        try {
            JSONObject object = new JSONObject();
            object.put("USER_ID", UserInfo.instance().getUserId());
            object.put("SOURCE_ID", topicId);
            object.put("SOURCE_TYPE", 7);
            HttpClient.getInstance(this).requestAsynPost("FavoriteModify", object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    followResponse(result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    followResponse("");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The reply carries no new state, so a success flips the local follow flag and moves the count
     * by one; an empty failure string ends in the catch with a toast.
     */
    private void followResponse(String response){
        LoadingDialog.cancel();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("CODE");
            if (code == ResponseCodeUtils.CODE_SUCCESS){
                // The new state is the opposite of what bannerBean held, so the bean must be
                // updated below to keep the next tap correct.
                boolean followed = !bannerBean.isIS_FOLLOWED();
                int follow = bannerBean.getTOTAL_FOLLOWED();
                if (followed){
                    followBtn.setBackground(getResources().getDrawable(R.drawable.cycle_apply_num_gray));
                    followBtn.setText("已关注");
                    follow++;
                }else {
                    followBtn.setBackground(getResources().getDrawable(R.drawable.cycle_apply_num_red));
                    followBtn.setText("关注");
                    follow--;
                    // The count is kept at zero or above, so unfollowing at 0 shows 0 rather than
                    // -1.
                    if (follow < 0){
                        follow = 0;
                    }
                }
                String followCount = "共有" + follow + "人关注";
                countView.setText(followCount);

                bannerBean.setIS_FOLLOWED(followed);
                bannerBean.setTOTAL_FOLLOWED(follow);
            }else {
                String error = jsonObject.optString("ERROR");
                Toast.makeText(this,TextUtils.isEmpty(error) ? "服务繁忙" : error,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(this,"服务繁忙",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends a FavoriteModify toggle for a list item and, on a success code, updates the item's
     * state according to sourceType.
     */
    private void addFavorite(final int position, final int sourceId, final int sourceType, final String fUserId) {
        try {
            // The bean is captured now because the list may be refreshed before the reply, so the
            // position may no longer point to it.
            final NoteConcernBean bean = beanArr.get(position);
            JSONObject jo = new JSONObject();
            jo.put("USER_ID", UserInfo.instance().getUserId());
            jo.put("SOURCE_ID", sourceId);
            jo.put("SOURCE_TYPE", sourceType);
            jo.put("FOLLOWED_USER_ID",fUserId);
            Log.e("addF param", jo.toString());
            HttpClient.getInstance(this).requestAsyn("FavoriteModify", HttpClient.TYPE_POST_JOSN, jo, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String response) {
                    Log.e("FavoriteModify s", response);
                    String code = JSON.parseObject(response).getString("CODE");
                    if (code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                        // Type 9 toggles the item's liked flag and count, and type 5 toggles its
                        // followed flag and count; both then redraw only that item with a
                        // partial-update payload.
                        if (sourceType == 9) {
                            if (bean.getIS_LIKED() ==0) {
                                bean.setIS_LIKED(1);
                                bean.setTOTAL_LIKED(bean.getTOTAL_LIKED() + 1);
                            } else {
                                bean.setIS_LIKED(0);
                                bean.setTOTAL_LIKED(bean.getTOTAL_LIKED() - 1);
                            }
                            // The bean is looked up again so a reply for a note that a refresh has
                            // since removed changes no row.
                            int index = beanArr.indexOf(bean);
                            if (index >= 0) adapter.notifyItemChanged(index, "ADD_ZAN_NOTE");
                        } else if (sourceType == 5) {
                            if (bean.getIS_FOLLOWED() == 0) {
                                bean.setIS_FOLLOWED(1);
                                bean.setTOTAL_FOLLOWED(bean.getTOTAL_FOLLOWED() + 1);
                            } else {
                                bean.setIS_FOLLOWED(0);
                                bean.setTOTAL_FOLLOWED(bean.getTOTAL_FOLLOWED() - 1);
                            }
                            int index = beanArr.indexOf(bean);
                            if (index >= 0) adapter.notifyItemChanged(index, "ADD_FOLLOW_NOTE");
                        } else if (sourceType == 8) {
                            // Type 8 leaves the bean as it is and hands the reversed writer-follow
                            // state, together with the writer's user id, to the adapter.
                            if (bean.getIS_WRITTER_FOLLOWED() == 0){
                                adapter.setUserFollowed(true,fUserId);
                            }else {
                                adapter.setUserFollowed(false,fUserId);
                            }
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Log.e("FavoriteModify e", errorMsg);
                }
            });
        } catch (Exception e) {

        }
    }
}
