/*
 * Reports each new scroll offset as it happens. After the finger lifts, it polls getScrollY every
 * 50 ms until two samples agree, then reports whether the view rests at the top.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll offset and, once the scroll has come to rest after the
 * finger lifts (including any fling), whether it rests at the top.
 */
public class MyScrollView extends ScrollView {

    private IScrollChangedListener scrollViewListener;
    /**
     * The offset at the previous check; a change since then means the scroll or fling is still
     * moving.
     */
    private int lastScrollY;

    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            // Example: after a lift at 300, a fling reads 420, then 480, then 480. The third check
            // matches and reports isTop false.
            if (lastScrollY == getScrollY()) {
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollEnd(getScrollY() == 0);
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(IScrollChangedListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.scrollDidScroll(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            // Cancels any earlier pending check so a new lift restarts the polling.
            removeCallbacks(scrollEndCheck);
            postDelayed(scrollEndCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    public interface IScrollChangedListener {
        void scrollDidScroll(int scrollY);

        void onScrollEnd(boolean isTop);
    }
}
