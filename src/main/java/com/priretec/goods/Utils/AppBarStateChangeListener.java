/*
 * Turns AppBarLayout offset callbacks into EXPANDED, COLLAPSED or IDLE states, keeping the last
 * one in mCurrentState and calling onStateChanged only when it changes. The offset is compared
 * with the bar's total scroll range and with the value MallUtil.screenWidth(context) returns.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so the first EXPANDED or COLLAPSED offset is always reported.
     */
    private State mCurrentState = State.IDLE;
    Context context;

    public AppBarStateChangeListener(Context context){
        this.context = context;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0){
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            mCurrentState = State.EXPANDED;
        }else if (Math.abs(i) > MallUtil.screenWidth(context) || Math.abs(i) >= appBarLayout.getTotalScrollRange()){
            if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                mCurrentState = State.IDLE;
            }
        } else {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            mCurrentState = State.EXPANDED;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
