package com.priretec.goods.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priretec.goods.note.StaticViewPager;

/**
 * A StaticViewPager that is never swiped: it neither intercepts nor handles drags, so pages change
 * only through setCurrentItem.
 */
public class NoScrollViewPager extends StaticViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
