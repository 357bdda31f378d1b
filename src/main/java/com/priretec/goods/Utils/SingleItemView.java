/*
 * Builds one tappable row in code: a title pinned to the left, an arrow icon pinned to the right,
 * and a content text placed just left of the arrow. The title and content start from XML
 * attributes and can be changed later. A tap on the row reports the row's numeric tag to the
 * listener, and that tag is 0 until setItemTag is called.
 */
package com.priretec.goods.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;

/**
 * 自定义了单行详情展示
 * 包括 title，content，arrow
 */
public class SingleItemView extends RelativeLayout {

    private TextView titleView;

    private ImageView arrowView;

    private TextView contentView;

    private String title;

    private String content;

    private SingleItemListener listener;

    private int itemTag;

    public void setOnItemClick(SingleItemListener itemClick) {
        listener = itemClick;
    }

    /**
     * Only this constructor is defined, so the view always needs an AttributeSet. A missing title
     * or content attribute leaves that text null.
     */
    public SingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleItemView);
        title = typedArray.getString(R.styleable.SingleItemView_title);
        content = typedArray.getString(R.styleable.SingleItemView_content);
        typedArray.recycle();

        titleView = new TextView(context);
        // setTextSize with a bare float uses scaled-pixel units, so 15 here means 15sp. The
        // padding of 10, however, is in raw pixels.
        titleView.setTextSize(15);
        titleView.setTextColor(Color.parseColor("#666666"));
        titleView.setText(title);
        titleView.setPadding(10, 0, 0, 0);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(titleView, titleParams);


        float scale = getResources().getDisplayMetrics().density;
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.right_arrow);
        // A generated id is needed because the content text is positioned with LEFT_OF, which
        // refers to the arrow by its id.
        arrowView.setId(generateViewId());

        // Converts 20dp to pixels. Example: with density 3.0, the arrow is 60 by 60 pixels.
        int arrowSize = (int) (scale * 20);
        LayoutParams arrowParams = new LayoutParams(arrowSize, arrowSize);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(arrowView, arrowParams);


        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#999999"));
        contentView.setTextSize(13);
        contentView.setGravity(Gravity.CENTER);
        contentView.setText(content);

        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.LEFT_OF,arrowView.getId());

        addView(contentView, contentParams);


        setClickable(true);
        setFocusable(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag is read at tap time, so a tag set after construction is the one
                    // reported.
                    listener.clickIndexItem(getItemTag());
                }
            }
        });

    }

    /**
     * 图片隐藏、显示
     * @param isHidden
     */
    public void setArrowHidden(boolean isHidden){
        if(isHidden){
            arrowView.setVisibility(GONE);
        } else {
            arrowView.setVisibility(VISIBLE);
        }
    }

    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setContent(String content){
        contentView.setText(content);
    }

    public interface SingleItemListener {
        void clickIndexItem(int itemTag);
    }

}
