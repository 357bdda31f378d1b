/*
 * Shows an overlay that covers the screen and absorbs touches meant for the views below it, with a
 * centred promotional image and a round close button under it. showView must run before the image
 * is tapped, because it stores the template item that the image's click handler later reads, and
 * it loads that item's media image. Tapping the image either passes a user-specific page URL to
 * the listener or hands the item's sub-page type and parameters to TemplateJumpParser. Tapping
 * close only notifies the listener, which is left to remove the view.
 */
package com.priretec.goods.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.main.tf.TFTemplateItem;

public class MainPreloadView extends LinearLayout {
    private TFTemplateItem templateItem;
    private ImageView imageView;
    /**
     * Kept for the cast to Activity in templeJump, so the view must be created with an Activity
     * context.
     */
    private Context mContext;

    public MainPreloadView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public MainPreloadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // 背景色
        setBackgroundColor(getResources().getColor(R.color.viewfinder_mask));
        // 居中显示
        setGravity(Gravity.CENTER);
        //  消费点击事件
        setClickable(true);


        // Twenty dp converted to pixels, used as the image's side margins and, doubled, as the
        // close button's size.
        int padding = MallUtil.dp2px(getContext(), 20.0F);
        MallUtil.screenWidth(getContext());

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LayoutParams imgLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imgLP.setMargins(padding, 0, padding, 0);
        addView(imageView, imgLP);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                templeJump();
            }
        });

        ImageView imgCancel = new ImageView(getContext());
        imgCancel.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCancel.setImageDrawable(getResources().getDrawable(R.drawable.cycle_close));

        // With padding at 20dp the close button is a 40dp square, and it sits below the image
        // because the layout is vertical.
        LayoutParams imgCancelLP = new LayoutParams(2 * padding, 2 * padding);
        addView(imgCancel, imgCancelLP);
        // 关闭按钮点击事件
        imgCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissView();
            }
        });
    }

    private String url;

    /**
     * 跳转到目标页
     */
    private void templeJump() {
        // When a page URL exists, its "{user}" placeholder is replaced with the current user id;
        // otherwise the jump is delegated and the listener receives the empty URL as read.
        url = this.templateItem.getPageUrl();
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("{user}", UserInfo.instance().getUserId());
        } else {
            TemplateJumpParser.parse((Activity) this.mContext, this.templateItem.getSubPageUrlType(), this.templateItem.getPageParam());
        }
        if (listener != null) {
            listener.showPreloadViewUrl(url);
        }

    }

    /**
     * 消失view关闭
     */
    private void dismissView() {
        if (listener != null) {
            listener.preloadViewDismiss();
        }
    }

    public void showView(TFTemplateItem item) {
        // Replaces the item that later image clicks will use.
        this.templateItem = item;
        String url = item.getMediaUrl();
        GlideApp.with(getContext()).load(url)
                .placeholder(getResources().getDrawable(R.drawable.placehold_main)).into(imageView);
    }

    private OnMainPreloadListener listener;

    public void setOnMainPreloadListener(OnMainPreloadListener listener) {
        this.listener = listener;
    }

    public interface OnMainPreloadListener {
        /**
         * 打开pop view
         */
        void showPreloadViewUrl(String pageUrl);

        void preloadViewDismiss();
    }
}
