/*
 * Displays one social post at full size: its video, text, author portrait and action buttons. The
 * constructor stores the OnOperationClick callback and binds the layout. setInfo then styles the
 * JzvdStd player, loads the images, sets the video source and attaches click listeners that pass
 * the bound post and its position back through that callback. Sharing is handled inside the view
 * by opening a ShareDialog, using the dataBean field that setInfo stored last.
 */
package com.priretec.goods.module.photoChoose.extra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.adapter.BaseRecyclerAdapter;
import com.priretec.goods.dialog.ShareDialog;
import com.priretec.goods.main.NoteConcernBean;

public class VideoPlayItemView extends LinearLayout implements BaseRecyclerAdapter.BaseRecyclerItem<NoteConcernBean> {
    private Context context;
    /**
     * Set on each setInfo and read by shareView, so sharing refers to the most recently bound
     * post.
     */
    private NoteConcernBean dataBean;

    @BindView(R.id.jz_video)
    JzvdStd jzvdStd;
    @BindView(R.id.text_video_content)
    TextView textVideoContent;

    @BindView(R.id.text_video_good_detail)
    LinearLayout layoutGoodDetail;

    @BindView(R.id.img_user_head)
    ImageView imgHead;
    @BindView(R.id.img_video_favor)
    ImageView imgFavor;
    @BindView(R.id.icon_video_collect)
    ImageView imgCollect;
    @BindView(R.id.img_video_comment)
    ImageView imgComment;
    @BindView(R.id.img_video_share)
    ImageView imgShare;
    /**
     * Receives every click except share. It is assigned only in the constructor.
     */
    private OnOperationClick onOperationClick;

    public VideoPlayItemView(Context context, OnOperationClick onOperationClick) {
        super(context);
        this.context = context;
        this.onOperationClick = onOperationClick;
        initView();
    }

    @Override
    public void setInfo(final NoteConcernBean dataBean, final int position, int selectedPosition) {
        this.dataBean = dataBean;

        // Sets the player's replay label text, hides its fullscreen button and bottom progress
        // bar, and makes the thumbnail visible.
        jzvdStd.replayTextView.setText("重播");
        jzvdStd.fullscreenButton.setVisibility(View.GONE);
        jzvdStd.thumbImageView.setVisibility(View.VISIBLE);
        jzvdStd.bottomProgressBar.setVisibility(View.GONE);

        GlideApp.with(context).load(dataBean.getCOVER_URL()).into(jzvdStd.thumbImageView);
        // The placeholder shows while the portrait loads, and CircleCrop renders the portrait as a
        // circle.
        GlideApp.with(context).load(dataBean.getWRITTER_PORTRAIT()).placeholder(R.drawable.person_icon).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgHead);
        textVideoContent.setText(dataBean.getTEXT_CONTENT());
        // Only the first media entry is played. An absent or empty list leaves setUp uncalled.
        if (dataBean.getSOCIAL_MEDIA_LIST() != null && dataBean.getSOCIAL_MEDIA_LIST().size() > 0) {
            jzvdStd.setUp(dataBean.getSOCIAL_MEDIA_LIST().get(0).getMEDIA_URL(), "", 0);
        }
        // The product link appears only when the tag list has entries, and a click reports the
        // first tag's SOURCE_ID.
        if (dataBean.getSOCIAL_MEDIA_TAG_LIST() != null && dataBean.getSOCIAL_MEDIA_TAG_LIST().size() > 0) {
            layoutGoodDetail.setVisibility(VISIBLE);
            layoutGoodDetail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onOperationClick.onProductDetailClick(dataBean.getSOCIAL_MEDIA_TAG_LIST().get(0).getSOURCE_ID());
                }
            });
        } else {
            layoutGoodDetail.setVisibility(GONE);
        }

        // position and dataBean are final, so these listeners capture the values from this bind.
        // The favor button reports sourceType 9 and the collect button reports 5, each with the
        // post ID and the author's USER_ID.
        imgFavor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onOperationClick.onCollectOrFavorClick(position,dataBean.getID(), 9, dataBean.getUSER_ID(), dataBean);

            }
        });
        imgCollect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onOperationClick.onCollectOrFavorClick(position,dataBean.getID(), 5, dataBean.getUSER_ID(), dataBean);
            }
        });
        imgComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onOperationClick.onAddCommentClick(dataBean);
            }
        });

        imgShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareView();
            }
        });


        // Only a value of exactly 1 shows the pressed icon; 0 or any other value shows the normal
        // one. Both branches set the icon, so a recycled view loses the previous post's state.
        if (dataBean.getIS_LIKED() == 1) {
            imgFavor.setImageResource(R.mipmap.icon_video_favor_pressed);
        } else {
            imgFavor.setImageResource(R.mipmap.icon_video_favor);
        }
        if (dataBean.getIS_FOLLOWED() == 1) {
            imgCollect.setImageResource(R.mipmap.icon_video_collect_pressed);

        } else {
            imgCollect.setImageResource(R.mipmap.icon_video_collect);
        }
    }

    /**
     * 分享
     */
    private void shareView() {
        ShareDialog shareDialog = new ShareDialog(getContext());
        // The cover URL is passed through MallUtil.qnUrl with 300 and 300 before it reaches the
        // dialog, together with the post text and the ID turned into a string.
        String url = MallUtil.qnUrl(dataBean.getCOVER_URL(), 300, 300);
        shareDialog.showShare(dataBean.getTEXT_CONTENT(), dataBean.getID() + "", 10, url, 0, false);

    }

    private void initView() {
        // Fills the parent in both directions, so each item takes the full size of its container.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflate(getContext(), R.layout.item_video_play_layout, this);
        ButterKnife.bind(this);
    }

    /**
     * Implemented by the item's host to act on user actions; the view itself only reports them.
     */
    public interface OnOperationClick {
        /**
         * 进入商品详情
         *
         * @param productId
         */
        void onProductDetailClick(long productId);

        /**
         * 写评论
         */
        void onAddCommentClick(NoteConcernBean dataBean);

        void ShareClick();

        /**
         * position is the adapter position given to setInfo, id and dataBean identify the post,
         * and advocatorId is the post's USER_ID.
         */
        void onCollectOrFavorClick(int position,int id, int sourceType, String advocatorId, NoteConcernBean dataBean);
    }
}
