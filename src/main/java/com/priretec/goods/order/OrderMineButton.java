/*
 * Custom tile that stacks an icon above a caption inside a RelativeLayout and can overlay a small
 * count badge near the icon's top-right corner. Both constructors build the icon and caption
 * through initView, so setButonView and showOrderCount can be called right after construction. The
 * badge view is created only on the first positive count and is removed again when the count drops
 * to zero or below.
 */
package com.priretec.goods.order;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class OrderMineButton extends RelativeLayout {

    private Context mContext;
    private ImageView iconView;
    private TextView titleView;
    private TextView numView;

    public OrderMineButton(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public OrderMineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {

        setBackgroundColor(Color.WHITE);

        // The icon gets a generated id so the caption and the badge can place themselves relative
        // to it with BELOW and END_OF.
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setId(View.generateViewId());
        int iconWidth = MallUtil.dp2px(getContext(), 30);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        // Spacing derives from the 30dp icon size in pixels: the top margin is a third of it, and
        // further down the caption is as tall as the icon with a quarter of it as bottom margin,
        // both by integer division.
        iconParam.setMargins(0, iconWidth/3, 0, 0);
        iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(iconView, iconParam);

        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconWidth);
        titleParam.setMargins(0, 0, 0, iconWidth/4);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParam.addRule(RelativeLayout.BELOW, iconView.getId());
        addView(titleView, titleParam);
    }

    public void setButonView(int resId, String title) {

        GlideApp.with(mContext).load(resId).into(iconView);
        titleView.setText(title);
    }

    /**
     * Example: showOrderCount(3) creates the badge and shows "3"; a later showOrderCount(5) reuses
     * that same view; showOrderCount(0) removes it and clears numView, so the next positive count
     * builds a new one.
     */
    public void showOrderCount(int count) {

        if (count <= 0) {
            if (numView != null) {
                removeView(numView);
                numView = null;
            }
            return;
        }

        if (numView == null) {
            numView = new TextView(getContext());
            numView.setBackground(getResources().getDrawable(R.drawable.cycle_red_line));
            numView.setTextColor(getResources().getColor(R.color.banner_red));
            numView.setTextSize(10);
            numView.setGravity(Gravity.CENTER);
            int numWidth = MallUtil.dp2px(getContext(), 16);
            RelativeLayout.LayoutParams numParam = new RelativeLayout.LayoutParams(numWidth, numWidth);
            numParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            numParam.addRule(RelativeLayout.END_OF, iconView.getId());
            // The negative start margin of half the 16dp badge pulls it back over the icon's right
            // edge, and a top margin of the same half lowers it from the top of the tile.
            numParam.setMargins(-numWidth/2, numWidth/2, 0, 0);
            addView(numView, numParam);
        }

        numView.setText(count+"");
    }
}
