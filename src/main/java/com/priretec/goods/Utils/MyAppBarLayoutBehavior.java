/*
 * An AppBarLayout behaviour that places its own OverScroller into the private mScroller field of
 * its grandparent class through reflection. It can then abort any running scroller animation when
 * a nested pre-scroll arrives, and it stops a non-touch (fling) nested scroll once the bar's
 * offset is back at 0. Only the XML constructor creates the scroller; after the no-argument
 * constructor it stays null, which the null check in onNestedPreScroll allows for.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class MyAppBarLayoutBehavior extends AppBarLayout.Behavior {

    private OverScroller mScroller;

    public MyAppBarLayoutBehavior() {
        super();
    }

    public MyAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        getParentScroller(context);
    }

    private void getParentScroller(Context context) {
        if (mScroller != null) {
            return;
        }
        // 如果没有获取到，自己初始化一个
        mScroller = new OverScroller(context);
        try {
            // Two levels up from this class sits the class expected to declare mScroller. If the
            // field is absent the exception is swallowed, and the scroller is then used only for
            // the abort check below.
            Class headerBehaviorType = getClass().getSuperclass().getSuperclass();
            if (headerBehaviorType == null)
                return;
            Field field = headerBehaviorType.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, mScroller);//把自定义的OverScroller设置给系统
        } catch (Exception e) {
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // A running scroller animation is stopped before the nested scroll is passed to the base
        // behaviour.
        if(mScroller!=null && mScroller.computeScrollOffset()) {
            mScroller.abortAnimation();
        }

        if (type == ViewCompat.TYPE_NON_TOUCH) {
            // 判断为快速滑动，也就是所谓的fling
            if (getTopAndBottomOffset() == 0) {
                // 到达顶部了，停止动画
                ViewCompat.stopNestedScroll(target, type);
            }
        }

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        ev.getActionMasked();
        return super.onTouchEvent(parent, child, ev);
    }
}
