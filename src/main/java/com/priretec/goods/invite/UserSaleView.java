/*
 * Shows sales progress toward a goal from a JSON object. The title states the percentage achieved,
 * the value line shows achieved/goal amounts in 元 with the achieved part emphasised, and a
 * progress bar mirrors the ratio. The layout user_sale_view is inflated into the view at
 * construction, so showSaleView can be called right after.
 */
package com.priretec.goods.invite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import org.json.JSONObject;

public class UserSaleView extends LinearLayout {

    private TextView titleView, valueView;
    private ProgressBar progressBar;

    public UserSaleView(Context context) {
        super(context);
        initView();
    }

    public UserSaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // View.inflate with this as root attaches the layout and returns this.
        View view = inflate(getContext(), R.layout.user_sale_view, this);
        titleView = view.findViewById(R.id.user_sale_count_title);
        valueView = view.findViewById(R.id.user_sale_count_value);
        progressBar = view.findViewById(R.id.user_sale_progress_bar);
    }

    public void showSaleView(JSONObject object) {
        int achieved = object.optInt("PROGRESS_AMOUNT", 0);
        int goal = object.optInt("GOAL_AMOUNT", 0);
        double goalAmount = object.optDouble("GOAL_AMOUNT", 0);
        double achievedAmount = object.optDouble("PROGRESS_AMOUNT", 0D);
        // The title percent uses the double amounts, so fractions count: 150.5 of 300 gives 50.17,
        // truncated to 50.
        int percent = (int) (achievedAmount / goalAmount * 100);

        String countTitle = "销售业绩已完成" + percent + "%，加油哦~";
        titleView.setText(countTitle);

        String achievedText = MallUtil.doubleToString(achievedAmount);
        String goalText = MallUtil.doubleToString(goalAmount);
        String amountText = achievedText + "/" + goalText + "元";
        SpannableString valueSpan = new SpannableString(amountText);
        valueSpan.setSpan(new AbsoluteSizeSpan(18, true), 0, achievedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        valueSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, achievedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        valueSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, achievedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        valueView.setText(valueSpan);

        // The bar uses the int readings instead, and optInt drops the fraction, so 150.5 of 300
        // becomes 150/300 = 50. A zero goal makes both divisions non-finite before the int cast.
        int progress = (int) (achieved * 1.0 / goal * 100);
        progressBar.setProgress(progress);
    }
}
