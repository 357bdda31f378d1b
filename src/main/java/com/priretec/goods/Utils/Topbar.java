/*
 * Builds a red bar at least 48dp high from the topbar layout. A click on the left view goes to the
 * listener if one is set, otherwise it finishes the activity set with setShowTopActivity. A click
 * on the right view goes only to the listener. The setters change the title text and show or hide
 * the side views.
 */
package com.priretec.goods.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;

/**
 * The screens' title bar: a back button on the left, the title, and an optional icon on the right.
 */
public class Topbar extends RelativeLayout {

    public interface topbarClickListener {
        void leftClick();

        void rightClick();
    }

    private final TextView leftView;
    private final TextView titleView;
    private final ImageView rightView;
    private topbarClickListener listener;
    /**
     * Only used for the back button when no listener is set.
     */
    private Activity showTopActivity;

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#E53935"));
        setMinimumHeight(MallUtil.dp2px(context, 48f));
        // Inflated into this view, so the find calls below search the bar's own children.
        LayoutInflater.from(context).inflate(R.layout.topbar, this);
        leftView = findViewById(R.id.topbar_left);
        titleView = findViewById(R.id.topbar_title);
        rightView = findViewById(R.id.topbar_right);
        // A listener replaces the default close; with neither a listener nor an activity set, the
        // click does nothing.
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.leftClick();
                } else if (showTopActivity != null) {
                    showTopActivity.finish();
                }
            }
        });
        // Without a listener the right icon does nothing when tapped.
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rightClick();
                }
            }
        });
    }

    public void setOnTopbarClick(topbarClickListener listener) {
        this.listener = listener;
    }

    /** The activity the bar sits in: its back button closes it when no listener is set. */
    public void setShowTopActivity(Activity activity) {
        showTopActivity = activity;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setLeftIsvisabel(boolean visible) {
        leftView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRighIsvisabel(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightIcon(Drawable drawable) {
        rightView.setImageDrawable(drawable);
        // Setting an icon also makes it visible, undoing an earlier setRighIsvisabel(false).
        rightView.setVisibility(VISIBLE);
    }
}
