/*
 * Wraps a ProgressBar inflated from a layout, so callers can set its progress through this view.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.priretec.goods.R;

public class FundingProgressBar extends LinearLayout {
    private ProgressBar progressBar;

    public FundingProgressBar(Context context) {
        super(context);

        initView();
    }

    public FundingProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView () {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot true places the inflated bar inside this view, so the findViewById below
        // finds it.
        layoutInflater.inflate(R.layout.funding_progress_bar, this, true);

        progressBar = (ProgressBar)findViewById(R.id.funding_item_progress_bar);

    }

    /**
     * Passes the value straight to the ProgressBar, which clamps values outside its own range.
     */
    public void setProgress (int value) {
        progressBar.setProgress(value);
    }
}
