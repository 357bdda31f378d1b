package com.priretec.goods.Utils;

import android.content.Context;
import android.util.AttributeSet;

import com.priretec.goods.user.AppraiseStarView;

/**
 * The star row of the product appraisal lists, inflated from XML; it is AppraiseStarView.
 */
public class StartCount extends AppraiseStarView {

    public StartCount(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
