package com.priretec.goods.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row that slides left to show a menu. The first child is the row's content and fills the
 * width; the second child (e.g. a delete button) sits just off the right edge and is revealed by
 * dragging the row left. On release the row settles fully open or closed.
 */
public class SlideLayout extends FrameLayout {

    private Scroller scroller;
    private int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    /**
     * The content keeps FrameLayout's placement; the menu is put just past the right edge, as tall
     * as the content.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View content = getChildAt(0);
            View menu = getChildAt(1);
            int width = right - left;
            menu.layout(width, content.getTop(), width + menu.getMeasuredWidth(), content.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                press(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly horizontal move past the slop becomes a slide; the children keep taps.
                if (slides(ev)) {
                    startSlide(ev);
                    return true;
                }
                break;
        }
        return false;
    }

    private void press(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    /** Whether the move since the press is mostly horizontal and past the slop. */
    private boolean slides(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void startSlide(MotionEvent ev) {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        lastX = ev.getX();
    }

    /**
     * Taps and long presses go to the row's own click listeners; only a horizontal drag slides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                press(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!slides(ev)) {
                        super.onTouchEvent(ev);
                        return true;
                    }
                    startSlide(ev);
                    // The press turns into a slide, so the pending click is cancelled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                int scrollX = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), scrollX)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    super.onTouchEvent(ev);
                    return true;
                }
                dragging = false;
                // Open when more than half the menu shows, otherwise close.
                int target = getScrollX() > menuWidth() / 2 ? menuWidth() : 0;
                scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
                invalidate();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
