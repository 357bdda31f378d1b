/*
 * Lists the device's videos in a four-column grid and previews the tapped one in a JzvdStd player
 * above it. doBusiness configures the player, builds the adapter and then starts loading videos
 * through ImageModel. The result is handed to the adapter on the UI thread, and the first video is
 * previewed. A tap previews that video, makes it the only selected item and reports it to the
 * optional OnVideoSelectListener. Playback is released when the view is destroyed.
 */
package com.priretec.goods.module.photoChoose.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.priretec.goods.GmallApplication;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MediaUtils;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.photoChoose.ImageModel;
import com.priretec.goods.module.photoChoose.bean.LocalVideoBean;
import com.priretec.goods.module.photoChoose.extra.VideoItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册视频
 */
public class VideoSelectFragment extends BaseFragment {

    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    @BindView(R.id.jz_video)
    JzvdStd jzvdStd;

    private List<LocalVideoBean> localVideoBeanList;
    private BaseRecyclerAdapter<LocalVideoBean> adapter;
    private OnVideoSelectListener onVideoSelectListener;
    /**
     * URL of the video most recently put into the preview; thumbnail callbacks compare against it
     * to drop results that have gone stale.
     */
    private String previewUrl;

    public static VideoSelectFragment newInstance() {
        Bundle args = new Bundle();
        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnVideoSelectListener(OnVideoSelectListener onVideoSelectListener) {
        this.onVideoSelectListener = onVideoSelectListener;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The replay label reads "重播" (replay), the fullscreen button is hidden and the thumbnail
        // view stays visible until playback starts.
        jzvdStd.replayTextView.setText("重播");
        jzvdStd.fullscreenButton.setVisibility(View.GONE);
        jzvdStd.thumbImageView.setVisibility(View.VISIBLE);

        localVideoBeanList = new ArrayList<>();

        // The adapter must exist before loadVideo, because the load callback hands the list to it.
        initRecycler();
        loadVideo();
    }

    private void loadVideo() {
        ImageModel.loadVideoForSDCard(getActivity(), new ImageModel.VideoDataCallback() {
            @Override
            public void onSuccess(ArrayList<LocalVideoBean> videoItems) {
                // The list is refilled on whatever thread runs the callback, before the attachment
                // check, and is only passed to the adapter inside runOnUiThread.
                localVideoBeanList.clear();
                localVideoBeanList.addAll(videoItems);

                Activity activity = getActivity();
                // When the fragment is already detached there is no activity, so no UI update or
                // preview happens.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setContentList(localVideoBeanList);
                        // The list is never null here; the size check keeps get(0) from throwing
                        // when no videos are found.
                        if (localVideoBeanList != null && localVideoBeanList.size() > 0) {
                            initJavdStd(localVideoBeanList.get(0));
                        }
                    }
                });
            }
        });
    }

    private void initRecycler() {
        adapter = new BaseRecyclerAdapter<>(new BaseRecyclerAdapter.BaseRecyclerListener<LocalVideoBean>() {
                    @Override
                    public int initiateType(LocalVideoBean item, int position) {
                        return 0;
                    }

                    @Override
                    public BaseRecyclerAdapter.BaseRecyclerItem<LocalVideoBean> initiateView(Context context, int type) {
                        return new VideoItemView(context);
                    }

                    @Override
                    public void onItemClick(final LocalVideoBean dataBean, int position) {
                        initJavdStd(dataBean);
                        updateRecycler(position);
                        // The listener is optional; without one, a tap only updates the preview
                        // and the selection.
                        if (onVideoSelectListener != null) {
                            onVideoSelectListener.onVideoSelect(dataBean);
                        }
                    }

                    @Override
                    public void onItemLongClick(LocalVideoBean dataBean, int position) {

                    }
                }
        );

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }

    private void initJavdStd(LocalVideoBean localVideoBean) {
        final String url = localVideoBean.getUrl();
        previewUrl = url;
        // A stored thumbnail is used directly; otherwise a frame is extracted from the video file.
        if (localVideoBean.getThump() != null) {
            GlideApp.with(GmallApplication.mContext)
                    .load(localVideoBean.getThump())
                    .into(jzvdStd.thumbImageView);
        } else {
            MediaUtils.getImageForVideo(localVideoBean.getUrl(), new MediaUtils.OnLoadVideoImageListener() {
                @Override
                public void onLoadImage(File file) {
                    // This drops a frame for a video that is no longer previewed. For example, tap
                    // A and then B: A's frame arrives with url A, previewUrl is B, and the frame
                    // is ignored.
                    if (!TextUtils.equals(url, previewUrl)) {
                        return;
                    }
                    // Glide is given the application context, so the load is tied to the app's
                    // lifetime rather than this fragment's.
                    GlideApp.with(GmallApplication.mContext)
                            .load(file.getAbsolutePath())
                            .into(jzvdStd.thumbImageView);
                }
            });
        }

        // The player is set up right away with an empty title, whether or not the thumbnail has
        // loaded yet.
        jzvdStd.setUp(localVideoBean.getUrl(), "", 0);
    }

    /**
     * Same single-selection walk as the cover screen: the tapped index becomes true, every other
     * index false, then every row is refreshed.
     */
    private void updateRecycler(int position) {
        for (int i = 0; i < localVideoBeanList.size(); i++) {
            if (i == position) {
                localVideoBeanList.get(i).setSelected(true);
            } else {
                localVideoBeanList.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops and releases any playing preview when the view goes away.
        Jzvd.releaseAllVideos();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_video_select;
    }

    public interface OnVideoSelectListener {
        void onVideoSelect(LocalVideoBean localVideoBean);
    }
}
