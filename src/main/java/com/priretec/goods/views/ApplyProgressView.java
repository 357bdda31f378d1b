/*
 * Shows one step of a progress sequence: a connecting line, a step number and a caption, inflated
 * from a layout into this LinearLayout. Both constructors inflate first, so the three TextView
 * fields are set before either setter runs. setProgressView writes the texts and can switch the
 * step to the selected colors, while setProgressViewColor switches the colors in either direction.
 */
package com.priretec.goods.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class ApplyProgressView extends LinearLayout {
    private TextView lineView;
    private TextView numView;
    private TextView describeView;

    public ApplyProgressView(Context context) {
        super(context);

        initView();
    }

    public ApplyProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView () {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot true adds the inflated children to this view, which is why the findViewById
        // calls on this view find them next.
        inflater.inflate(R.layout.apply_progress_layout, this, true);

        lineView = (TextView)findViewById(R.id.apply_progress_line);
        numView = (TextView)findViewById(R.id.apply_progress_num);
        describeView = (TextView)findViewById(R.id.apply_progress_describe);
    }

    /**
     * Colors change only when select is true. With false, the line, number badge and caption keep
     * whatever colors they already had, and only the texts are replaced.
     */
    public void setProgressView (boolean select, String num, String describe) {
        if (select) {
            lineView.setBackgroundColor(Color.parseColor("#ee4f39"));
            numView.setBackground(getResources().getDrawable(R.drawable.cycle_apply_num_red));
            describeView.setTextColor(Color.parseColor("#ee4f39"));
        }

        numView.setText(num);
        describeView.setText(describe);
    }

    /**
     * Unlike setProgressView, both branches repaint all three views, so this can move a step back
     * from selected to unselected. The texts are left as they are.
     */
    public void setProgressViewColor (boolean select) {
        if (select) {
            lineView.setBackgroundColor(Color.parseColor("#ee4f39"));
            numView.setBackground(getResources().getDrawable(R.drawable.cycle_apply_num_red));
            describeView.setTextColor(Color.parseColor("#ee4f39"));
        } else {
            lineView.setBackgroundColor(Color.parseColor("#999999"));
            numView.setBackground(getResources().getDrawable(R.drawable.cycle_apply_num_gray));
            describeView.setTextColor(Color.parseColor("#999999"));
        }
    }

}
