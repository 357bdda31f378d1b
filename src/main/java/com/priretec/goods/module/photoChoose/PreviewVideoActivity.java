/*
 * Plays one video, whose path arrives in the videoPath extra, in a JzvdStd player that starts as
 * soon as doBusiness runs. The back button finishes the activity, and leaving the screen releases
 * the players.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.JzvdStd;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseActivity;

public class PreviewVideoActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_right)
    TextView tvRight;

    @BindView(R.id.jz_video)
    JzvdStd jzvdStd;
    private Intent intent;
    private String videoPath;

    /**
     * The path travels in the videoPath extra that doBusiness reads back.
     */
    public static void start(String videoPath, Context context) {
        Intent intent = new Intent(context, PreviewVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Both title bar texts are cleared, so the header shows only the back button.
        tvTitle.setText("");
        tvRight.setText("");
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_preview_video;
    }

    @Override
    public void doBusiness(Context mContext) {
        intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        jzvdStd.replayTextView.setText("重播");
        // Hiding the fullscreen button keeps playback inside this screen.
        jzvdStd.fullscreenButton.setVisibility(View.GONE);
        jzvdStd.setUp(videoPath, "", 0);
        // Playback starts at once, without the user pressing play.
        jzvdStd.startVideo();
    }

    @OnClick({R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // releaseAllVideos stops and frees every JzvdStd player, not only this one, so the video
        // is not left playing after the activity pauses.
        JzvdStd.releaseAllVideos();
    }
}
