/*
 * Inflates the share layout into itself and turns taps on its two share buttons into a single
 * callback. The callback's flag tells the buttons apart: true for the cycle button, false for the
 * friend button. When no listener is set, taps do nothing.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.priretec.goods.R;

public class ShareView extends LinearLayout {

    private OnShareViewClickListener shareListener;

    public ShareView(Context context) {
        super(context);
        initView(context);
    }


    public ShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot true adds the inflated views as children of this view, which is why
        // findViewById below can reach the buttons.
        LayoutInflater.from(context).inflate(R.layout.activity_share_view, this, true);

        findViewById(R.id.share_view_cycle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.shareAction(true);
                }
            }
        });

        findViewById(R.id.share_view_friend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.shareAction(false);
                }
            }
        });
    }

    public void setOnShareViewListener(OnShareViewClickListener listener) {
        this.shareListener = listener;
    }

    public interface OnShareViewClickListener {
        void shareAction(boolean isCycle);
    }
}
