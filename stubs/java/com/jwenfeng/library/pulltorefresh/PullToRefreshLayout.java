// Stand-in for jwenfeng's PullToRefreshLayout library, not served by any registry: wraps one
// scrolling child; a pull past the header height calls the listener.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Lays out the header at the top, the footer at the bottom and the single other child shifted by
 * offset. A drag starts only when that child cannot scroll further the way the finger moves. On
 * release past the bar's height it holds the bar open and calls the listener until finishRefresh
 * or finishLoadMore closes it.
 */
public class PullToRefreshLayout extends ViewGroup {

    private final TextView header;
    private final TextView footer;
    private int headerHeight;
    private int footerHeight;
    private final int touchSlop;
    private BaseRefreshListener listener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    // 1 while pulling down, -1 while pulling up, 0 otherwise
    private int dragging;
    private float downY;
    // > 0 while the header shows (pull down), < 0 while the footer shows (pull up)
    private int offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeaderHeight(50);
        setFooterHeight(50);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = bar(context);
        footer = bar(context);
        addView(header);
        addView(footer);
    }

    private static TextView bar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        return bar;
    }

    // heights in dp of the header and footer while refreshing or loading; a pull past them starts it
    protected void setHeaderHeight(float dp) {
        headerHeight = (int) (dp * getResources().getDisplayMetrics().density);
    }

    protected void setFooterHeight(float dp) {
        footerHeight = (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            setOffset(0);
        }
    }

    public void finishLoadMore() {
        if (loading) {
            loading = false;
            setOffset(0);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void setOffset(int offset) {
        this.offset = offset;
        if (refreshing) {
            header.setText("Refreshing...");
        } else if (offset > 0) {
            header.setText(offset >= headerHeight ? "Release to refresh" : "Pull to refresh");
        }
        if (loading) {
            footer.setText("Loading...");
        } else if (offset < 0) {
            footer.setText(-offset >= footerHeight ? "Release to load more" : "Pull to load more");
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int w = getPaddingLeft() + getPaddingRight();
        int h = getPaddingTop() + getPaddingBottom();
        if (content != null && content.getVisibility() != GONE) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            w += content.getMeasuredWidth();
            h += content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
        int barWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        header.measure(barWidth, MeasureSpec.makeMeasureSpec(Math.max(offset, 0), MeasureSpec.EXACTLY));
        footer.measure(barWidth, MeasureSpec.makeMeasureSpec(Math.max(-offset, 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        header.layout(0, 0, width, header.getMeasuredHeight());
        footer.layout(0, height - footer.getMeasuredHeight(), width, height);
        View content = content();
        if (content != null) {
            int top = getPaddingTop() + offset;
            content.layout(getPaddingLeft(), top, getPaddingLeft() + content.getMeasuredWidth(),
                    top + content.getMeasuredHeight());
        }
    }

    // a list's rows are not searched: a scroller inside a row does not move the content
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView) && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // a drag starts when the content is at its top (pull down) or bottom (pull up)
    private void startDrag(float dy) {
        if (dragging != 0 || refreshing || loading) {
            return;
        }
        View content = content();
        if (dy > touchSlop && canRefresh && (content == null || !canScroll(content, -1))) {
            dragging = 1;
        } else if (dy < -touchSlop && canLoadMore && (content == null || !canScroll(content, 1))) {
            dragging = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev.getY() - downY);
                break;
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDrag(dy);
                if (dragging != 0) {
                    // half the finger's travel, in the direction the drag started
                    setOffset(dragging > 0 ? Math.max(0, (int) (dy / 2)) : Math.min(0, (int) (dy / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release(boolean up) {
        // A cancelled gesture never triggers, however far it was pulled.
        if (up && offset >= headerHeight) {
            refreshing = true;
            setOffset(headerHeight);
            if (listener != null) {
                listener.refresh();
            }
        } else if (up && -offset >= footerHeight) {
            loading = true;
            setOffset(-footerHeight);
            if (listener != null) {
                listener.loadMore();
            }
        } else {
            setOffset(0);
        }
    }
}
