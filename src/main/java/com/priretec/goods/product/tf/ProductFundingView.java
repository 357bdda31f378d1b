/*
 * Builds, entirely in code, a white vertical card for a crowdfunding item. It has a name row with
 * an in-funding label, a row with the subscribed count, a hot tag and the reached percentage, a
 * thin progress bar, and a row with the amount raised and the time left. initView creates the
 * views once and keeps the ones that change in fields. updateFundingInfo rewrites their text,
 * colors and visibility from a FundingItem and can be called again with new data. All sizes derive
 * from one padding value, so the rows scale together.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.funding.FundingItem;
import com.priretec.goods.views.FundingProgressBar;

public class ProductFundingView extends LinearLayout {

    private TextView nameView, countView, percentView, tagView, priceView, timeView;
    private FundingProgressBar progressBar;

    public ProductFundingView(Context context) {
        super(context);
        initView();
    }

    public ProductFundingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // padding is the value MallUtil.dp2px returns for 10; smallPadding below is a fifth of it
        // and also sets the progress bar's height.
        int padding = MallUtil.dp2px(getContext(),10);

        //名称;
        LinearLayout nameLayout = new LinearLayout(getContext());
        nameLayout.setBackgroundColor(Color.WHITE);
        nameLayout.setOrientation(HORIZONTAL);
        nameLayout.setPadding(padding,0,padding,0);
        nameLayout.setGravity(Gravity.CENTER);
        // The name row has a fixed height of five paddings and centers its children both ways.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, padding*5);
        addView(nameLayout,params);

        nameView = new TextView(getContext());
        nameView.setTextSize(14);
        nameView.setTextColor(getResources().getColor(R.color.textNormal));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        nameLayout.addView(nameView,params);

        TextView stateView = new TextView(getContext());
        stateView.setBackgroundColor(getResources().getColor(R.color.banner_red));
        stateView.setTextSize(12);
        stateView.setTextColor(Color.WHITE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLayout.addView(stateView,params);
        stateView.setText(getResources().getString(R.string.in_funding));

        //认购;
        LinearLayout countLayout = new LinearLayout(getContext());
        countLayout.setBackgroundColor(Color.WHITE);
        countLayout.setOrientation(HORIZONTAL);
        int smallPadding = padding / 5;
        countLayout.setPadding(padding,smallPadding,padding,smallPadding);
        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(countLayout, params);

        countView = new TextView(getContext());  //认购情况;
        countView.setTextSize(13);
        countView.setTextColor(getResources().getColor(R.color.colorLightGray));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countLayout.addView(countView, params);

        tagView = new TextView(getContext());  //认购情况标签;
        tagView.setBackgroundColor(getResources().getColor(R.color.banner_red));
        tagView.setTextSize(13);
        tagView.setTextColor(Color.WHITE);
        tagView.setText("爆");
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(padding/2);
        countLayout.addView(tagView, params);

        percentView = new TextView(getContext());  //百分比;
        percentView.setTextSize(13);
        percentView.setTextColor(getResources().getColor(R.color.colorLightGray));
        percentView.setGravity(Gravity.END);
        // Zero width with weight 1, plus end gravity, pushes the percentage to the right edge of
        // the row.
        params = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        countLayout.addView(percentView, params);

        //进度条;
        progressBar = new FundingProgressBar(getContext()); //进度条;
        params = new LayoutParams(LayoutParams.MATCH_PARENT, smallPadding);
        params.setMarginStart(padding);
        params.setMarginEnd(padding);
        addView(progressBar, params);

        //已经筹款;
        LinearLayout priceLayout = new LinearLayout(getContext());
        priceLayout.setBackgroundColor(Color.WHITE);
        priceLayout.setOrientation(HORIZONTAL);
        priceLayout.setPadding(padding,smallPadding,padding,padding);
        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(priceLayout, params);

        priceView = new TextView(getContext());  //筹款金额;
        priceView.setTextColor(getResources().getColor(R.color.banner_red));
        priceView.setTextSize(13);
        params = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        priceLayout.addView(priceView, params);

        timeView = new TextView(getContext());  //还剩时间;
        timeView.setTextSize(13);
        timeView.setTextColor(getResources().getColor(R.color.banner_red));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        priceLayout.addView(timeView, params);
    }


    public void updateFundingInfo(FundingItem fi, String name){
        nameView.setText(name);  //名称;

        //认购;
        String qty = String.valueOf(fi.getTotalQty());
        // The text reads subscribed/target plus a unit string, with only the subscribed number
        // colored; for example, 150 and 120 give "150/120…" with indexes 0 to 3 red.
        String cStr = qty + "/" + fi.getFundingNum() + getResources().getString(R.string.funding_item_qty);
        SpannableString spVC = new SpannableString(cStr);  //认购数量;
        ForegroundColorSpan colorSpanVC = new ForegroundColorSpan(getResources().getColor(R.color.banner_red));
        spVC.setSpan(colorSpanVC,0,qty.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(spVC);
        //百分比;
        int per = (int)(((double)fi.getTotalQty() / (double)fi.getFundingNum()) * 100);
        // The tag appears only above 100 percent, so exactly 100 keeps it hidden. Both branches
        // set visibility, so a reused view gets reset on each call.
        if (per>100){
            tagView.setVisibility(View.VISIBLE);
        }else{
            tagView.setVisibility(View.GONE);
        }
        String perStr = per + "%";
        SpannableString spF = new SpannableString("达成" + perStr);  //百分比;
        ForegroundColorSpan colorSpanF = new ForegroundColorSpan(getResources().getColor(R.color.banner_red));
        // The span covers the last perStr.length() characters, which are the number and the
        // percent sign after the fixed prefix.
        spF.setSpan(colorSpanF,spF.length()-perStr.length(),spF.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentView.setText(spF);

        //进度;
        if (per > 100){
            per = 100;
        }
        progressBar.setProgress(per);

        //筹款;
        double mPrice = (double)fi.getTotalQty() * fi.getPrice();
        String mStr = MallUtil.doubleToString(mPrice) + "元";  //筹款
        SpannableString spMey = new SpannableString( mStr + " " + "已筹"); //筹款;
        ForegroundColorSpan colorSpanMey = new ForegroundColorSpan(getResources().getColor(R.color.colorLightGray));
        // The gray span starts at mStr.length(), so the space and the raised suffix turn gray
        // while the amount keeps priceView's red.
        spMey.setSpan(colorSpanMey,mStr.length(),spMey.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(spMey);

        //还剩时间;
        if (fi.getStatus() == 1) {
            // The end time has to be a numeric millisecond string, otherwise Long.parseLong throws
            // NumberFormatException. Dividing by 1000 gives seconds before
            // MallUtil.getCurrentInterval() is subtracted.
            long et = Long.parseLong(fi.getEndTime()) / 1000;
            long interval = et - MallUtil.getCurrentInterval();
            long day = interval / (60 * 60 * 24);
            String fTime;
            // Under one day, the whole hours are shown; otherwise whole days are shown. For
            // example, 7300 seconds gives 0 days and so "2" hours, and 200000 seconds gives 2
            // days.
            if (day < 1) {
                long hour = interval / (60 * 60);
                fTime = "剩余" + hour + "小时";
            } else {
                fTime = "剩余" + day + "天";
            }
            timeView.setText(fTime);
        }else{
            timeView.setTextColor(getResources().getColor(R.color.colorLightGray));
            timeView.setText(getResources().getString(R.string.funding_time_out));
        }
    }


}
