package com.priretec.goods.views;

import android.content.Context;
import android.util.AttributeSet;

import com.priretec.goods.Utils.RoundImageView;

/**
 * The name the video screens use for the rounded-corner image view; it is RoundImageView.
 */
public class XCRoundRectImageView extends RoundImageView {

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
