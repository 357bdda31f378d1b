/*
 * Builds a vertical placeholder with the viewBg background that holds one empty-income image,
 * inset 10dp on every side; it has no state or callbacks, and both constructors set it up entirely
 * in code.
 */
package com.priretec.goods.income;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

public class IncomeHoldView extends LinearLayout {

    public IncomeHoldView(Context context) {
        super(context);
        initView();
    }

    public IncomeHoldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(getResources().getColor(R.color.viewBg));
        int padding = MallUtil.dp2px(getContext(), 10);
        ImageView imageView = new ImageView(getContext());
        // CENTER_INSIDE shrinks the image to fit but never enlarges it, inside a full-width slot
        // sized to the image height.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);
        this.addView(imageView, params);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.income_empty));
    }
}
