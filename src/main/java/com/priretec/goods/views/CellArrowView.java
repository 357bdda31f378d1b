/*
 * Builds a white row in code: an arrow image on the right and, to its left, a horizontal row with
 * a title on the left half and a right-aligned value on the right half. Both constructors run
 * initView, which keeps the two text views for setCellContent to fill.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;

// cell + 箭头
public class CellArrowView extends RelativeLayout {
    private TextView titleView;
    private TextView valueView;

    public CellArrowView(Context context) {
        super(context);
        initView(context);
    }

    public CellArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView (Context context) {
        setBackgroundColor(Color.WHITE);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
        // A generated ID is needed so the text row's LEFT_OF rule can refer to the arrow.
        imageView.setId(View.generateViewId());
        // These sizes and margins are raw pixels, not dp, so the arrow is 30 px square at every
        // screen density.
        LayoutParams arrowParams = new LayoutParams(30, 30);
        arrowParams.setMarginEnd(10);
        arrowParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        arrowParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(imageView, arrowParams);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rowParams.setMarginStart(20);
        rowParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // The row takes all the width between the parent's left edge and the arrow.
        rowParams.addRule(LEFT_OF, imageView.getId());
        addView(linearLayout, rowParams);

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.textNormal));
        titleView.setTextSize(13f);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 on both texts splits the row into two equal halves, whatever the
        // text length.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        titleParams.weight = 1;
        linearLayout.addView(titleView, titleParams);

        valueView = new TextView(context);
        valueView.setTextColor(getResources().getColor(R.color.colorLightGray));
        valueView.setTextSize(13f);
        valueView.setPadding(0, 2, 0, 10);
        valueView.setGravity(Gravity.CENTER_VERTICAL| Gravity.RIGHT);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        valueParams.weight = 1;
        linearLayout.addView(valueView, valueParams);
    }

    public void setCellContent (String title, String value) {
        // Empty strings leave the previous text in place. Both arguments must be non-null because
        // length() is called on them.
        if (title.length() > 0) {
            titleView.setText(title);
        }

        if (value.length() > 0) {
            valueView.setText(value);
        }
    }

}
