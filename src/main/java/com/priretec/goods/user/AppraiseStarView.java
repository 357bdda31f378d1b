/*
 * Builds a horizontal row of five equal-width star glyphs that works as a 1 to 5 rating input.
 * Tapping a star colours it and every star before it red, greys the rest, and reports the count to
 * an optional listener. setStarCount paints a stored rating and turns further taps off; nothing
 * here turns them back on.
 */
package com.priretec.goods.user;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

import java.util.ArrayList;

public class AppraiseStarView extends LinearLayout {

    private OnStarViewClickListener listener;
    private ArrayList<TextView> list;
    private int density;
    private TextView star1;
    private TextView star2;
    private TextView star3;
    private TextView star4;
    private TextView star5;
    /**
     * Cleared by setStarCount; once false, taps on the stars are ignored.
     */
    private boolean enable = true;

    public AppraiseStarView(Context context) {
        super(context);
        initView(context);
    }

    public AppraiseStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only the five stars get this listener, so the final else stands for star5.
     */
    View.OnClickListener starListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!enable) { return; }
            int count;
            if(v.equals(star1)) {
                count = 1;
            } else if(v.equals(star2)){
                count = 2;
            } else if(v.equals(star3)){
                count = 3;
            } else if(v.equals(star4)) {
                count = 4;
            } else {
                count = 5;
            }
            changeStar(count);
            if(listener != null) listener.showStarCount(count);
        }
    };

    /**
     * Appends in call order, so the list index of a star equals its rating minus one.
     */
    private void addStarView(TextView view) {
        view.setTextColor(getResources().getColor(R.color.banner_red));
        view.setGravity(Gravity.CENTER);
        view.setText("★");
        view.setTextSize(13);

        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // density is rounded here, so a density of 1.5 gives 2 and a margin of 10 px.
        params.setMarginStart(5 * density);
        addView(view, params);
        view.setOnClickListener(starListener);
        list.add(view);
    }

    /**
     * Colours stars whose index is below count: count 3 makes indexes 0 to 2 red and 3 to 4 grey.
     * Count 0 greys all, and any count above 5 makes all red.
     */
    private void changeStar(int count) {
        for (int i = 0; i < list.size(); i++) {
            TextView view = list.get(i);
            if(i < count) {
                view.setTextColor(getResources().getColor(R.color.banner_red));
            } else {
                view.setTextColor(getResources().getColor(R.color.colorLightGray));
            }
        }
    }

    /**
     * A count of 0 or below keeps the current colours, but taps are disabled in every case.
     */
    public void setStarCount(int count) {
        if(count > 0) { changeStar(count); }
        enable = false;
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.HORIZONTAL);

        list = new ArrayList<>();
        // The stars must be created in rating order, because changeStar and the click listener
        // both depend on that order.
        density = Math.round(context.getResources().getDisplayMetrics().density);
        star1 = new TextView(context);
        addStarView(star1);

        star2 = new TextView(context);
        addStarView(star2);

        star3 = new TextView(context);
        addStarView(star3);

        star4 = new TextView(context);
        addStarView(star4);

        star5 = new TextView(context);
        addStarView(star5);
    }

    public void setOnStarViewListener(OnStarViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnStarViewClickListener{
        void showStarCount(int count);
    }

    /**
     * Overrides the text size of 13 that addStarView gives each star.
     */
    public void setStarSize(int size) {
        star1.setTextSize(size);
        star2.setTextSize(size);
        star3.setTextSize(size);
        star4.setTextSize(size);
        star5.setTextSize(size);
    }
}
