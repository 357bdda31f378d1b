/*
 * Stops focus from being handed to children: onRequestFocusInDescendants reports success without
 * passing focus down, so no child gains focus this way and the scroll view does not move to bring
 * one into view.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 解决 scrollview 滚动问题
 */
public class NonFocusingScrollview extends ScrollView {
    public NonFocusingScrollview(Context context) {
        super(context);
    }

    public NonFocusingScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
