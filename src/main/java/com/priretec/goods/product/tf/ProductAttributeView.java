/*
 * Builds a white horizontal row in code: a text label that fills the width and shows a choose-item
 * prompt until setAttribute replaces it, followed by a right-arrow icon.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

public class ProductAttributeView extends LinearLayout {

    private TextView textView;

    public ProductAttributeView(Context context) {
        super(context);
        initView();
    }

    public ProductAttributeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // The value MallUtil.dp2px returns for 10 sizes everything: the side padding equals it,
        // the vertical padding is a tenth of it, and the arrow is a square twice its size with a
        // top margin of one padding.
        int padding = MallUtil.dp2px(getContext(),10);
        setBackgroundColor(Color.WHITE);
        setOrientation(HORIZONTAL);
        setPadding(padding,padding/10,padding,padding/10);

        textView = new TextView(getContext());
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(R.color.textNormal));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(getResources().getString(R.string.choose_item));
        // Zero width with weight 1 gives the label all the space the arrow leaves, which keeps the
        // arrow at the right end.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(textView,params);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams arrowParams = new LayoutParams(padding*2,padding*2);
        arrowParams.setMargins(0,padding,0,0);
        addView(imageView,arrowParams);
    }

    public void setAttribute(String attribute){
        textView.setText(attribute);
    }
}
