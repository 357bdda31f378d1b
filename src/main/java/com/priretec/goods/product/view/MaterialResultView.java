/*
 * Tells the user a video or image has been saved to the album, with a next-step hint, and turns
 * taps into a numeric code for its listener. showView picks one of two text pairs. A tap on the
 * background reports type 0 and a tap on the open control reports type 1. Taps are ignored while
 * no listener is set.
 */
package com.priretec.goods.product.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;

public class MaterialResultView extends RelativeLayout {


    private TextView contentView;
    private TextView stepView;
    private OnMaterialResultListener listener;

    public MaterialResultView(Context context) {
        super(context);
        initView();
    }

    public MaterialResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this as the root returns this view, so the click listener set below
        // covers the whole result view.
        View view = View.inflate(getContext(), R.layout.material_result_view, this);
        contentView = view.findViewById(R.id.material_result_content_view);
        stepView = view.findViewById(R.id.material_result_step_view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapBgView();
            }
        });
        // The open control has its own click listener, so a tap on it reports 1 instead of the
        // background's 0.
        LinearLayout openView = findViewById(R.id.material_result_open_wx);
        openView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openWX();
            }
        });
    }

    /**
     * Type 0 means the background was tapped.
     */
    private void tapBgView() {
        if (listener != null) {
            listener.tapResultView(0);
        }
    }

    /**
     * Type 1 means the open control was tapped.
     */
    private void openWX() {
        if (listener != null) {
            listener.tapResultView(1);
        }
    }

    // Shows the video or the image variant of the result text
    public void showView(boolean isVideo) {
        if (isVideo) {
            contentView.setText("\u89c6\u9891\u5df2\u4fdd\u5b58\u5230\u76f8\u518c");
            stepView.setText("\u7c98\u8d34\u6587\u6848/\u4e0a\u4f20\u89c6\u9891");
        } else {
            contentView.setText("\u56fe\u7247\u5df2\u4fdd\u5b58\u5230\u76f8\u518c");
            stepView.setText("\u7c98\u8d34\u6587\u6848/\u4e0a\u4f20\u56fe\u7247");
        }

    }

    public void setOnMaterialResultListener(OnMaterialResultListener listener) {
        this.listener = listener;
    }

    /**
     * This class only ever sends type 0 for the background and type 1 for the open control.
     */
    public interface OnMaterialResultListener {
        void tapResultView(int type);
    }
}
