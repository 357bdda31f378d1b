/*
 * Builds the product page's top bar: a back icon, a centred group of three text segments, and main
 * and share icons on the right. Icons carry integer tags 1 to 3 and segments 10 to 12, and taps
 * report those tags through OnProductTopBarListener. tagView tracks the selected segment: tapping
 * a segment restyles it and tells the listener, while changeSegment moves the selection from code
 * without telling it. changeState, forbitShare and showMaterial change the icons and the third
 * segment after setup.
 */
package com.priretec.goods.product.tf;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;

public class ProductTopBanner extends LinearLayout {
    /**
     * Used by the Glide requests in addImageView, so both constructors assign it before calling
     * initView.
     */
    private Context mContext;

    private ImageView backImg;
    private ImageView mainImg;
    private ImageView shareImg;
    /**
     * Holds 10dp in pixels; it is set first in initView because every size and margin built
     * afterwards comes from it.
     */
    private int padding;

    private OnProductTopBarListener listener;
    /**
     * The selected segment, which starts as the first one.
     */
    private TextView tagView;
    private TextView materialView;

    public ProductTopBanner(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ProductTopBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        padding = MallUtil.dp2px(getContext(), 10);
        setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        // The back icon gets a 50dp end margin that separates it from the segments.
        backImg = addImageView(R.drawable.icon_back, padding * 5, 1);
        LinearLayout centerView = new LinearLayout(getContext());
        centerView.setOrientation(HORIZONTAL);
        centerView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        addView(centerView, layoutParams);
        addTitleView(centerView);
        mainImg = addImageView(R.drawable.tf_main, 0, 2);
        shareImg = addImageView(R.drawable.tf_share, 0, 3);
    }

    /**
     * Adds a 50dp square icon that loads its drawable through Glide and passes its tag to
     * menuAction when tapped. A marginEnd of 0 or less leaves the default margin.
     */
    private ImageView addImageView(int rid, int marginEnd, int tag) {
        ImageView imageView = new ImageView(getContext());
        GlideApp.with(mContext)
                .load(rid)
                .into(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // One and a half times the padding, about 15dp after integer division in pixels, which
        // leaves a smaller icon centred in the 50dp square.
        int iconPadding = padding / 2 + padding;
        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        LayoutParams layoutParams = new LayoutParams(padding * 5, padding * 5);
        if (marginEnd > 0) {
            layoutParams.setMarginEnd(marginEnd);
        }
        addView(imageView, layoutParams);
        imageView.setTag(tag);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Integer set above, and its unboxed value is what menuAction
                // receives.
                int tag = (int) v.getTag();
                menuAction(tag);
            }
        });
        return imageView;
    }

    /**
     * Adds the three segments to the centre group; only the first starts with the red underline
     * and red text, matching the first value of tagView.
     */
    private void addTitleView(LinearLayout superLayout) {
        TextView textView1 = new TextView(getContext());
        textView1.setTextSize(13);
        textView1.setTextColor(getResources().getColor(R.color.banner_red));
        textView1.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        textView1.setText("商品");
        // Tags 10 to 12 are what changeSegment finds by adding 10 to an index and what
        // clickSegment receives.
        textView1.setTag(10);
        textView1.setBackground(getResources().getDrawable(R.drawable.bottom_red_clear_bg));
        textView1.setPadding(padding, 0, padding / 2, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMarginEnd(padding / 5);
        superLayout.addView(textView1, params);
        textView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                segmentTap((TextView) v);
            }
        });
        tagView = textView1;

        TextView textView2 = new TextView(getContext());
        textView2.setTextSize(13);
        textView2.setTextColor(getResources().getColor(R.color.textNormal));
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        textView2.setText("详情");
        textView2.setTag(11);
        textView2.setPadding(padding / 2, 0, padding, 0);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMarginStart(padding / 5);
        superLayout.addView(textView2, params);
        textView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                segmentTap((TextView) view);
            }
        });

        materialView = new TextView(getContext());
        materialView.setTextSize(13);
        materialView.setTextColor(getResources().getColor(R.color.textNormal));
        materialView.setGravity(Gravity.CENTER_VERTICAL);
        materialView.setText("发圈素材");
        materialView.setTag(12);
        materialView.setPadding(padding / 2, 0, padding / 2, 0);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMarginStart(padding / 5);
        superLayout.addView(materialView, params);
        materialView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                segmentTap((TextView) view);
            }
        });
    }

    /**
     * A tap on the segment already selected is ignored, so the listener hears only real changes.
     */
    private void segmentTap(TextView textView) {
        if (tagView.equals(textView)) return;
        modifyTextView(textView);
        int tag = (int) textView.getTag();
        if (listener != null) {
            listener.clickSegment(tag);
        }
    }

    private void menuAction(int tag) {
        if (listener != null) {
            listener.clickMenuView(tag);
        }
    }

    /**
     * Removes the selected look from the old segment before styling the new one and updating
     * tagView; if both are the same view, it ends up selected again. The old background is
     * replaced by a plain colour, which drops the underline drawable.
     */
    private void modifyTextView(TextView textView) {
        tagView.setBackgroundColor(getResources().getColor(R.color.clearColor));
        tagView.setTextColor(getResources().getColor(R.color.textNormal));

        textView.setBackground(getResources().getDrawable(R.drawable.bottom_red_clear_bg));
        textView.setTextColor(getResources().getColor(R.color.banner_red));
        tagView = textView;
    }

    /**
     * A disabled view does not run its click listener, so share taps stop reaching clickMenuView;
     * nothing shown here enables it again.
     */
    public void forbitShare() {
        shareImg.setEnabled(false);
    }

    /**
     * With existShop false the three icons show no image, but their click listeners still fire.
     */
    public void changeState(boolean existShop) {
        if (existShop) {
            backImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
            mainImg.setImageDrawable(getResources().getDrawable(R.drawable.tf_main));
            shareImg.setImageDrawable(getResources().getDrawable(R.drawable.tf_share));
        } else {
            backImg.setImageDrawable(null);
            mainImg.setImageDrawable(null);
            shareImg.setImageDrawable(null);
        }
    }

    /**
     * Turns an index into a segment tag, so 0, 1 and 2 pick 10, 11 and 12; a tag that is not found
     * leaves the selection as it is. Unlike a tap, this does not tell the listener.
     */
    public void changeSegment(int index) {
        TextView textView = (TextView) findViewWithTag(index + 10);
        if (textView != null) {
            modifyTextView(textView);
        }
    }

    /**
     * Switches the third segment only between GONE and VISIBLE, so an INVISIBLE view is left as it
     * is. Hiding it does not move the selection, so tagView may still point at it.
     */
    public void showMaterial(boolean show) {
        if (show) {
            if (materialView.getVisibility() == GONE) {
                materialView.setVisibility(VISIBLE);
            }
        } else {
            if (materialView.getVisibility() == VISIBLE) {
                materialView.setVisibility(GONE);
            }
        }
    }

    public void setOnProductTopBarListener(OnProductTopBarListener listener) {
        this.listener = listener;
    }

    /**
     * clickMenuView receives 1, 2 or 3 for back, main and share; clickSegment receives 10, 11 or
     * 12.
     */
    public interface OnProductTopBarListener {
        void clickMenuView(int tag);

        void clickSegment(int tag);
    }
}
