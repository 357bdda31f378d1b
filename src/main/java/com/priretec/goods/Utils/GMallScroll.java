package com.priretec.goods.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll offset, reaching the bottom, and a drag pulled on past the
 * bottom (didScrollHandler(false), once per gesture, when the finger lifts).
 */
public class GMallScroll extends ScrollView {

    private OnScrollChangeListener onScrollChangeListener;
    private boolean pulledPastBottom;

    public GMallScroll(Context context) {
        super(context);
    }

    public GMallScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        onScrollChangeListener.onScrollChanged(t, oldt);
        if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            onScrollChangeListener.didScrollHandler(true);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Clamped at a non-zero offset means the content is held at its bottom edge.
        if (clampedY && scrollY > 0) {
            pulledPastBottom = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pulledPastBottom = false;
        } else if (action == MotionEvent.ACTION_UP && pulledPastBottom) {
            pulledPastBottom = false;
            if (onScrollChangeListener != null) {
                onScrollChangeListener.didScrollHandler(false);
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int y, int oldY);

        /**
         * true when the content has been scrolled to its bottom, false when a drag went on past
         * the bottom.
         */
        void didScrollHandler(boolean isBottom);
    }
}
