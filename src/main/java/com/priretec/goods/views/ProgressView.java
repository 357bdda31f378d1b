/*
 * Shows sales progress from an inflated layout: setData turns sold and stock counts into a
 * percentage for the progress bar and two text labels.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priretec.goods.R;

public class ProgressView extends LinearLayout {

    private ProgressBar mProgressBar;
    private Context mContext;

    private TextView tvSale,tvSurplus;

    public ProgressView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view,null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        tvSale = (TextView) view.findViewById(R.id.tv_sale);
        tvSurplus = (TextView) view.findViewById(R.id.tv_surplus);
        addView(view);
    }

    public void setData(int sold,int stock){
        // Percentage of sold out of sold plus stock; with both zero the value is NaN, which the
        // int cast turns into 0.
        float value = (float) (sold*1.0/(1.0*(sold+stock))*100);
        int progress = (int)value;
        // show at least 1% once anything is sold
        if (value>0&&value<1){
            progress = 1;
        }
        mProgressBar.setProgress(progress);

        String soldText = "已售 "+sold;
        tvSale.setText(soldText);
        // Remaining is stock minus sold, clamped at 0 so it is never shown as negative.
        int remaining = stock - sold;
        if (remaining<0){
            remaining=0;
        }
        String remainingText = "仅剩 "+remaining;
        tvSurplus.setText(remainingText);
    }
}
