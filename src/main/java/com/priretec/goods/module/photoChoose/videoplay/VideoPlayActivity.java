/*
 * Shows notes in a vertical RecyclerView paged by a VideoLayoutManager, with one VideoPlayItemView
 * per note. When a page is selected, it starts the player in the first attached child. doBusiness
 * reads noteId and type from the intent, builds the list and asks VideoPlayPresenter for page 1.
 * The presenter answers through rendData, which fills the list and records each shown note ID for
 * later requests. Item buttons open product details or comments, or toggle like and follow through
 * the presenter. If the user is not logged in, the comment and like/follow buttons open the login
 * screen first.
 */
package com.priretec.goods.module.photoChoose.videoplay;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.priretec.goods.R;
import com.priretec.goods.Utils.OnVideoViewPagerListener;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.Utils.VideoLayoutManager;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.module.photoChoose.CommentMainActivity;
import com.priretec.goods.module.photoChoose.extra.VideoPlayItemView;
import com.priretec.goods.product.TFProductActivity;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity implements IVideoPlay {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.img_back)
    ImageView imgBack;

    private BaseRecyclerAdapter<NoteConcernBean> adapter;
    private VideoPlayPresenter videoPlayPresenter;
    private Intent intent;
    /**
     * Note id from the launching intent, or -1 when the extra is missing; it is sent as NOTE_ID on
     * the first request when type is not 0.
     */
    private int noteId;
    /**
     * The value 0 selects the presenter's FriendNoteFilter query, and any other value selects
     * NoteFilter; it defaults to 0.
     */
    private int type;
    private List<NoteConcernBean> noteConcernBeanList;
    /**
     * IDs of every note rendered so far, cleared on page 1; the presenter sends them as
     * EXCLUDE_ID_LIST.
     */
    private List<Integer> noteIdList;
    /**
     * The next page to request. rendData increments it, and rendData only runs for non-empty
     * replies, so an empty reply leaves it unchanged.
     */
    private int page=1;

    @Override
    public int bindLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The activity is both the presenter's view callback and the Context it hands to
        // HttpClient.
        videoPlayPresenter = new VideoPlayPresenter(this,this);
        intent = getIntent();
        noteIdList = new ArrayList<>();
        noteId = intent.getIntExtra("noteId",-1);
        type = intent.getIntExtra("type",0);
        noteConcernBeanList = new ArrayList<>();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initRecycler();
        // The first request passes null, so for a nonzero type the presenter sends NOTE_ID instead
        // of an exclusion list.
        loadData(page,null);
    }


    private void loadData(int page,List<Integer> noteIdList){
        videoPlayPresenter.getNoteData(type,noteId,page,noteIdList);
    }

    private void initRecycler() {

        VideoLayoutManager manager = new VideoLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new BaseRecyclerAdapter<>(new BaseRecyclerAdapter.BaseRecyclerListener<NoteConcernBean>() {
            @Override
            public BaseRecyclerAdapter.BaseRecyclerItem<NoteConcernBean> initiateView(Context mContext, int viewType) {
                return new VideoPlayItemView(mContext, new VideoPlayItemView.OnOperationClick() {
                    @Override
                    public void onProductDetailClick(long productId) {
                        Intent intent = new Intent(VideoPlayActivity.this, TFProductActivity.class);
                        intent.putExtra("id", String.valueOf(productId));
                        startActivity(intent);
                    }

                    @Override
                    public void onAddCommentClick(NoteConcernBean header) {
                        if(!UserInfo.instance().isLogin()){
                            jumpLogin();
                        }else {
                            CommentMainActivity.start(VideoPlayActivity.this, header.getID(), 0, 2, 0, false, header);
                        }
                    }

                    @Override
                    public void onCollectOrFavorClick(int position,int sourceId,int MODIFY_TYPE,String FOLLOWED_USER_ID,NoteConcernBean noteConcernBean) {
                        if(!UserInfo.instance().isLogin()){
                            jumpLogin();
                        }else {
                            // After a successful reply, the presenter toggles the flag and count
                            // on this same bean and then calls onUpdateUi(position).
                            videoPlayPresenter.addFavorite(position,sourceId,MODIFY_TYPE,FOLLOWED_USER_ID,noteConcernBean);
                        }
                    }

                    @Override
                    public void ShareClick() {
                    }
                });
            }

            @Override
            public int initiateType(NoteConcernBean item, int position) {
                return 0;
            }

            @Override
            public void onItemClick(NoteConcernBean item, int position) {

            }

            @Override
            public void onItemLongClick(NoteConcernBean item, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        manager.setOnViewPagerListener(new OnVideoViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Moving forward checks attached child 0 and moving back checks child 1.
                // releaseVideo stops every player either way, so the index only picks which child
                // must hold a player.
                int index = 0;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                releaseVideo(index);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Starts the player in attached child 0, whatever the selected position is.
                playVideo(0);
            }
        });
    }

    @Override
    public void rendData(List<NoteConcernBean> noteConcernBeanList) {
        // Page 1 replaces the list and clears the ID list, while later pages append. In both cases
        // the new notes' IDs are recorded next.
        if(page==1){
            this.noteConcernBeanList.clear();
            this.noteConcernBeanList.addAll(noteConcernBeanList);
            noteIdList.clear();
        }else{
            this.noteConcernBeanList.addAll(noteConcernBeanList);
        }
        addNoteId(noteConcernBeanList);

        // Trace: the first reply arrives with page 1, so a second request goes out at once, still
        // with page index 1 and with the IDs just recorded as exclusions. page then becomes 2, so
        // that reply appends and triggers no further request.
        if(page==1){
            loadData(page,noteIdList);
        }
        // The same list instance is passed every time, holding all pages rendered so far.
        adapter.setContentList(this.noteConcernBeanList);
        page++;
    }

    private void addNoteId(List<NoteConcernBean> noteConcernBeanList){
        if(noteConcernBeanList!=null&&noteConcernBeanList.size()>0){
            for(int i=0;i<noteConcernBeanList.size();i++){
                noteIdList.add(noteConcernBeanList.get(i).getID());
            }
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.make(this)
                .show();
    }

    @Override
    public void hideLoading() {
        LoadingDialog.cancel();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this,msg);
    }

    @Override
    public void onUpdateUi(int position) {
        // Redraws one row after the presenter has changed the like or follow fields of its bean in
        // place.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void finishLoadOrRefresh(int page) {

    }

    private void playVideo(int index) {
        // getChildAt counts the currently attached child views, not adapter positions, and that
        // child must contain a jz_video view.
        JzvdStd player = recyclerView.getChildAt(index).findViewById(R.id.jz_video);
        player.startVideo();
    }

    private void releaseVideo(int index) {
        JzvdStd jzvdStd = recyclerView.getChildAt(index).findViewById(R.id.jz_video);
        if (jzvdStd != null) {
            // Releases every JZ player, not only the one found at index; the lookup only decides
            // whether the release happens.
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * 跳转登录页
     */
    private void jumpLogin() {
        Intent intent=new Intent(this, TFLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Stores noteId and type under the keys doBusiness reads back; see the type field for how it
     * chooses the query.
     */
    public static void start(Context context,int noteId,int type){
        Intent intent = new Intent(context,VideoPlayActivity.class);
        intent.putExtra("noteId",noteId);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
}
