// Stand-in for Jude95's RollViewPager (com.jude:rollviewpager), not served by any registry: a
// ViewPager over a LoopPagerAdapter that moves on by itself every play delay.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

/**
 * Wraps one ViewPager and posts a runnable every play delay that slides one page on, holding still
 * while a finger is down and while detached from the window.
 */
public class RollPagerView extends FrameLayout {

    private final ViewPager pager;
    private OnItemClickListener listener;
    private int playDelay;
    private boolean touching;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            LoopPagerAdapter adapter = (LoopPagerAdapter) pager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1 && !touching) {
                int item = pager.getCurrentItem() + 1;
                // With 3 real pages the count is 600; from item 599 the next is 600, so the pager
                // jumps to 300 + 600 % 3 = 300, the first page of the middle lap.
                if (item >= count) {
                    // back to the same page in the middle lap, unseen
                    pager.setCurrentItem(count / 2 + item % adapter.getRealCount(), false);
                } else {
                    pager.setCurrentItem(item, true);
                }
            }
            play();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        pager.setAdapter(adapter);
        // the middle of an even number of laps is the first page
        pager.setCurrentItem(adapter.getCount() / 2, false);
        play();
    }

    public void setPlayDelay(int delay) {
        playDelay = delay;
        play();
    }

    // the time one slide takes, set on the ViewPager's own Scroller
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void itemClicked(int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    private void play() {
        removeCallbacks(next);
        if (playDelay > 0 && isAttachedToWindow()) {
            postDelayed(next, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    // no move on while a finger is on the pager
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!touching) {
            play();
        }
        return super.dispatchTouchEvent(ev);
    }
}
