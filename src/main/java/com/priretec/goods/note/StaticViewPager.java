/*
 * A ViewPager whose interception of touch events is switched by a flag, which is false by default.
 */
package com.priretec.goods.note;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StaticViewPager extends ViewPager {

    private boolean isSlide = false;

    public StaticViewPager(@NonNull Context context) {
        super(context);
    }

    public StaticViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean isSlide){
        this.isSlide = isSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touch streams with the child views that handle them, so the pager
        // does not take over those drags to turn the page until setSlide(true) is called.
        return isSlide;
    }
}
