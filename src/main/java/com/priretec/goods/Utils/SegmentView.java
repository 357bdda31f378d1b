/*
 * Shows three equal-width tabs in a row and marks one of them as selected. A tap goes through
 * segmentClick, which moves the mark with setSelect and then passes the tapped position to the
 * listener. setSelect can also be called directly, which moves the mark without notifying the
 * listener. The field index holds the marked position, and both restyling helpers read it, so it
 * is updated only after they have run.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

/**
 * 自定义segment
 */
public class SegmentView extends LinearLayout {

    private TextView leftView;
    private TextView rightView;
    private TextView centerView;

    /**
     * Position of the marked tab: 0 is left, 1 is center, 2 is right. It starts at 0 to match the
     * left tab, which initView styles as selected.
     */
    private int index;

    public SegmentView(Context context) {
        super(context);
        initView();
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        leftView = new TextView(getContext());
        centerView = new TextView(getContext());
        rightView = new TextView(getContext());

        // A width of zero with weight 1 on each tab makes the three tabs split the row's width
        // evenly.
        leftView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        centerView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        leftView.setText("商品");
        centerView.setText("详情");
        rightView.setText("评论");

        leftView.setTextColor(getResources().getColor(R.color.banner_red));
        centerView.setTextColor(getResources().getColor(R.color.textNormal));
        rightView.setTextColor(getResources().getColor(R.color.textNormal));

        leftView.setGravity(Gravity.CENTER);
        centerView.setGravity(Gravity.CENTER);
        rightView.setGravity(Gravity.CENTER);

        leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        leftView.setBackground(getResources().getDrawable(R.drawable.segment_choose_bg));
        centerView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        rightView.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        removeAllViews();
        addView(leftView);
        addView(centerView);
        addView(rightView);

        invalidate();

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                segmentClick(0);
            }
        });

        centerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                segmentClick(1);
            }
        });

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                segmentClick(2);
            }
        });

        index = 0;
    }

    private onSegmentClickListener listener;

    /**
     * The listener is called on every tap, even on the tab that is already selected, and it always
     * receives null as the view argument.
     */
    private void segmentClick(int i) {
        setSelect(i);
        if (listener != null) {
            listener.onSegmentViewClick(null, i);
        }
    }

    public void setSelect(int i) {
        // Selecting the current tab restyles nothing.
        if (i == index) {
            return;
        }
        // Order matters because changeUnselectBg reads index to find the old tab. Example: moving
        // from 0 to 2, the right tab gets the selected drawable, the left tab turns white, and
        // only then does index become 2.
        changeSelectBg(i);
        changeUnselectBg();
        index = i;
    }

    private void changeUnselectBg() {
        // Any index other than 0 or 1 falls through to the right tab. The same holds for the
        // argument in changeSelectBg.
        if (index == 0) {
            leftView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            leftView.setTextColor(getResources().getColor(R.color.textNormal));

        } else if (index == 1) {
            centerView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            centerView.setTextColor(getResources().getColor(R.color.textNormal));

        } else {
            rightView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            rightView.setTextColor(getResources().getColor(R.color.textNormal));
        }
    }

    private void changeSelectBg(int i) {
        if (i == 0) {
            leftView.setBackground(getResources().getDrawable(R.drawable.segment_choose_bg));
            leftView.setTextColor(getResources().getColor(R.color.banner_red));

        } else if (i == 1) {
            centerView.setBackground(getResources().getDrawable(R.drawable.segment_choose_bg));
            centerView.setTextColor(getResources().getColor(R.color.banner_red));

        } else {
            rightView.setBackground(getResources().getDrawable(R.drawable.segment_choose_bg));
            rightView.setTextColor(getResources().getColor(R.color.banner_red));
        }
    }


    public void setOnSegmentClickListener(onSegmentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped position 0, 1 or 2. This class always passes null as the view argument.
     */
    public interface onSegmentClickListener {
        void onSegmentViewClick(View v, int i);
    }
}
