/*
 * Turns a RecyclerView into a one-page-at-a-time pager by attaching a PagerSnapHelper while the
 * view is on screen. The scroll overrides record the last step in drift before delegating. A child
 * attach and detach listener and onScrollStateChanged turn these into listener calls. The initial
 * call fires when the first child appears, the release call gets the page's position and a
 * direction read from drift, and the selection call fires when scrolling settles on the snapped
 * page.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that pages one item at a time, like a ViewPager, and tells its
 * OnVideoViewPagerListener when the first page is shown, when a page comes to rest and when a
 * page leaves the screen.
 */
public class VideoLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnVideoViewPagerListener onViewPagerListener;
    /**
     * The last scroll step: positive while moving on to the next page, negative while going back.
     */
    private int drift;

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Fires whenever a child attaches while it is the only child, which is the case when
            // the first page is laid out.
            if (onViewPagerListener != null && getChildCount() == 1) {
                onViewPagerListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (onViewPagerListener != null) {
                // drift >= 0 counts as moving forward, including a step of 0; the position is read
                // from the view being detached.
                onViewPagerListener.onPageRelease(drift >= 0, getPosition(view));
            }
        }
    };

    public VideoLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnVideoViewPagerListener onViewPagerListener) {
        this.onViewPagerListener = onViewPagerListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper is what makes a fling stop on a page edge; it and the child listener are
        // attached here and undone in onDetachedFromWindow, so the manager can be reattached.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(childAttachListener);
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the settled (idle) state reports a selection; dragging and settling states are
        // ignored.
        if (state != RecyclerView.SCROLL_STATE_IDLE || onViewPagerListener == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // The second argument marks the last page: with 5 items, position 4 gives true and
        // position 3 gives false.
        onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before delegating, so a page detached during this scroll is reported with this
        // step's direction.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
