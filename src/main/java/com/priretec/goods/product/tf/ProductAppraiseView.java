/*
 * Builds the product page's review block, a white vertical panel. Its top row shows the review
 * count. When there are reviews, that row also gets a "show all" link and an arrow, and tapping it
 * hands control back to the host through OnProductAppraiseListener. Below it goes one inflated row
 * for a single sample comment, with avatar, name, time, content, star rating and media thumbnails.
 * initView must build the header row before loadAppraise runs, because loadAppraise writes into
 * textView and countWrap.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

/**
 * 用户评论列表显示CLASS，包括图片显示内容
 */
public class ProductAppraiseView extends LinearLayout {
    /**
     * 评论显示回调接口
     */
    public interface OnProductAppraiseListener {
        /**
         * Called when the header row is tapped; the view itself does not open the full list.
         */
        void showAllProductAppraise();    // 查看所有评价
    }

    /**
     * Header row built once in initView; loadAppraise appends the link and arrow to it.
     */
    private LinearLayout countWrap;
    private TextView textView;
    /**
     * Stays null until setOnProductAppraiseListener is called, and taps are dropped while it is
     * null.
     */
    private OnProductAppraiseListener listener;

    public ProductAppraiseView(Context context) {
        super(context);
        initView();
    }

    public ProductAppraiseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // padding is the pixel value MallUtil.dp2px returns for 10 and sizes this header: the row
        // is padding*4 tall and inset by padding on each side.
        int padding = MallUtil.dp2px(getContext(), 10);

        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);

        countWrap = new LinearLayout(getContext());
        countWrap.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        countWrap.setOrientation(HORIZONTAL);
        countWrap.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, padding * 4);
        addView(countWrap, params);

        textView = new TextView(getContext());
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(R.color.textNormal));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the label stretch, which pushes the views added later by
        // loadAppraise to the right edge.
        params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        countWrap.addView(textView, params);
    }

    /** 显示所有评价数据窗口 */
    private void showAllAppraise() {
        if (listener != null) {
            listener.showAllProductAppraise();
        }
    }

    /**
     * 显示最新加载的评论数据，显示最新的用户头像，用户名，时间和评论内容，其它只显示一个指示，数据点击会显示所有数据
     * 同时显示评论中的媒体数据和用户的评星
     *
     * @param count   评论数量
     */
    public void loadAppraise(int count, ProductComment comment) {
        // With no reviews only the empty-state text is set. The method returns before the link,
        // arrow, click handler and comment row are added, so comment is ignored and the header
        // does nothing on tap.
        if (count == 0) {
            textView.setText(getResources().getString(R.string.no_appraise));
            return;
        }

        // 评论数量内容
        String cnt = getResources().getString(R.string.user_appraise) + "(" + count + ")";
        // For count 12 the label reads the user_appraise string followed by "(12)".
        textView.setText(cnt);

        // 查看所有内容
        TextView appraiseAll = new TextView(getContext());
        appraiseAll.setTextSize(13);
        appraiseAll.setTextColor(getResources().getColor(R.color.colorLightGray));
        appraiseAll.setText(getResources().getString(R.string.show_all));
        appraiseAll.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Nothing here removes earlier children, so each call appends another link, arrow and
        // comment row.
        countWrap.addView(appraiseAll, params);
        // The whole header row, not just the link, is the tap target.
        countWrap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllAppraise();
            }
        });

        // 右侧箭头
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
        int padding = MallUtil.dp2px(getContext(), 10);
        params = new LayoutParams(padding * 2, LayoutParams.MATCH_PARENT);
        countWrap.addView(image, params);

        // 查看本组内容评论
        if (comment != null) {
            // Inflated with no parent, then attached below the header by addView once its fields
            // are filled.
            View cmtView = inflate(getContext(), R.layout.user_appraise_view, null);
            ImageView imageView = cmtView.findViewById(R.id.user_appraise_image);        // 用户图像
            String imgUlr = comment.getPotrait();
            String url = MallUtil.qnUrl(imgUlr, padding * 5, padding * 5);
            GlideApp.with(getContext()).load(url).into(imageView);

            // This local textView shadows the field, so the header label is left untouched; the
            // local is reused for each of the four text views.
            TextView textView = cmtView.findViewById(R.id.user_appraise_name); // 用户名
            textView.setText(comment.getUserName());

            // The user_appraise_product view is filled with the comment time.
            textView = cmtView.findViewById(R.id.user_appraise_product); // 评论时间
            String cmttime = comment.getCommentTime();
            textView.setText(cmttime);

            textView = cmtView.findViewById(R.id.user_appraise_content);    // 评论内容
            textView.setText(comment.getContent());

            addView(cmtView);

            // Stars are hidden from the top down, so star 3 hides stars 4 and 5. Only 1 to 4 hide
            // anything, so 5, 0, negative or larger values leave all five visible.
            int star = comment.getStar();
            if (star == 1) {
                cmtView.findViewById(R.id.user_appraise_star2).setVisibility(GONE);
                cmtView.findViewById(R.id.user_appraise_star3).setVisibility(GONE);
                cmtView.findViewById(R.id.user_appraise_star4).setVisibility(GONE);
                cmtView.findViewById(R.id.user_appraise_star5).setVisibility(GONE);
            } else if (star == 2) {
                cmtView.findViewById(R.id.user_appraise_star3).setVisibility(GONE);
                cmtView.findViewById(R.id.user_appraise_star4).setVisibility(GONE);
                cmtView.findViewById(R.id.user_appraise_star5).setVisibility(GONE);
            } else if (star == 3) {
                cmtView.findViewById(R.id.user_appraise_star4).setVisibility(GONE);
                cmtView.findViewById(R.id.user_appraise_star5).setVisibility(GONE);
            } else if (star == 4) {
                cmtView.findViewById(R.id.user_appraise_star5).setVisibility(GONE);
            }

            // 显示媒体内容
            if (comment.getMediaArr() != null && comment.getMediaArr().size() > 0) {
                LinearLayout picWrap = cmtView.findViewById(R.id.user_appraise_pic_wrap);
                // Width fits about three and a half thumbnails across: a screen width of 1080
                // gives (1080 - 30) / 3.5 = 300 after the int cast.
                int width = (int)((MallUtil.screenWidth(getContext()) - 30) / 3.5);
                for (int i = 0; i < comment.getMediaArr().size(); i++) {
                    ImageView picView = new ImageView(getContext());
                    picView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    picView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
                    // Left padding alone spaces the thumbnails apart.
                    picView.setPadding(padding, 0, 0, 0);
                    picWrap.addView(picView, new LayoutParams(width, width));

                    String fileUrl = comment.getMediaArr().get(i).getMEDIA_URL();
                    String qnUrl = MallUtil.qnUrl(fileUrl, width, width);
                    GlideApp.with(getContext()).load(qnUrl).into(picView);
                }
            }
        }
    }

    /**
     * 注册窗口调用
     *
     * @param listener 调用接口
     */
    public void setOnProductAppraiseListener(OnProductAppraiseListener listener) {
        // Replaces any earlier listener; passing null stops taps from being forwarded.
        this.listener = listener;
    }
}
