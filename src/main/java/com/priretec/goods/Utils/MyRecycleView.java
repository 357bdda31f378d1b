/*
 * A RecyclerView that reports the adapter position of the first visible item to one optional
 * listener each time the scroll state changes. Reporting works only with a LinearLayoutManager or
 * a subclass such as GridLayoutManager; other layout managers produce no callback.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecycleView extends RecyclerView {
    private Context mContext;

    public MyRecycleView(Context context) {
        super(context);
        this.mContext = context;
    }

    private OnScrollPositionChangeListener onScrollPositionChangeListener;

    public void setOnScrollPositionChangeListener(OnScrollPositionChangeListener onScrollPositionChangeListener) {
        this.onScrollPositionChangeListener = onScrollPositionChangeListener;
    }

    /**
     * Fires on every state change, including dragging, settling and idle, so one fling can report
     * several times.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager manager = this.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // This is RecyclerView.NO_POSITION (-1) when no item is visible, such as with an empty
            // adapter, and that value is passed on unchanged.
            int firstItemPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();

            if(this.onScrollPositionChangeListener!=null){
                this.onScrollPositionChangeListener.firstShowPosition(firstItemPosition);
            }

        }
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }

    public interface OnScrollPositionChangeListener
    {
        void firstShowPosition(int position);
        /**
         * 获取firstshow的position
         * */
    }
}
