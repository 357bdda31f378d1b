/*
 * Draws a horizontally scrolling strip of text tabs inside a single LinearLayout, with one tab
 * highlighted and tracked as currentItem. loadCategoryItems builds the tabs and gives each an int
 * tag: -1 for the fixed first tab, -2 for the optional title tab, and its list index for each
 * category. Tapping a tab, or calling clickBannerItem with a tag, moves the highlight and passes
 * the tag to the OnBannerItemListener. Clicks use the same scroll rule: the tab's x position minus
 * half the screen width, floored at 0.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;

public class MainBannerView extends HorizontalScrollView {
    private Context context;
    private LinearLayout layout;
    private int density;
    private int screentWidth;

    private TextView currentItem;
    private OnBannerItemListener listener;


    public MainBannerView(Context context) {
        super(context);
        initView(context);
    }

    public MainBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        // The cast truncates the density, e.g. 2.75 becomes 2, so paddings scaled by it come out
        // smaller than the fractional value would give.
        density = (int) MallUtil.screenDensity(context);
        screentWidth = MallUtil.screenWidth(context);
        layout = new LinearLayout(context);
        layout.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // With density 3, this puts 15 px of padding at each end of the row.
        layout.setPadding(5 * density, 0, 5 * density, 0);
        // WRAP_CONTENT width lets the row grow wider than the screen, which is what gives the
        // scroll view something to scroll.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(layout, params);

    }

    /**
     * 添加标签按钮
     *
     * @param title
     * @param categories
     */
    public void loadCategoryItems(String title, ArrayList<CategoryInfo> categories) {
        // The first tab is always created selected, which sets currentItem; tabs are appended to
        // any already in the row.
        addCategoryButton("推荐", -1, true);
        // An empty title skips the -2 tab, so category tabs follow the first tab directly.
        if (title.length() > 0)
            addCategoryButton(title, -2, false);
        for (int i = 0; i < categories.size(); i++) {
            addCategoryButton(categories.get(i).getName(), i, false);
        }
    }

    /**
     * 添加标签按钮
     *
     * @param name       显示名称
     * @param tag        标签ID
     * @param isSelected 是否选中（推荐菜单）
     */
    private void addCategoryButton(String name, int tag, boolean isSelected) {
        final TextView bt = new TextView(context);
        bt.setText(name);
        bt.setBackgroundColor(Color.WHITE);
        bt.setTextSize(16);
        bt.setTag(tag);
        bt.setId(View.generateViewId());
        // These paddings and the margins below are raw pixels, not scaled by density.
        bt.setPadding(5, 0, 5, 2);
        bt.setGravity(Gravity.CENTER);
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView item = (TextView) v;
                // Tapping the tab that is already highlighted does nothing and fires no callback.
                if (v.equals(currentItem)) {
                    return;
                }
                item.setTextColor(getResources().getColor(R.color.banner_red));
                item.setBackground(getResources().getDrawable(R.drawable.view_bottom_red));
                // Relies on currentItem already holding the selected tab set up in
                // loadCategoryItems.
                currentItem.setTextColor(getResources().getColor(R.color.textNormal));
                currentItem.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
                currentItem = item;
                // The tag was boxed to Integer by setTag; the cast unboxes it back to -1, -2 or a
                // category index.
                int tag = (int) item.getTag();

                if (listener != null) {
                    //scroller
                    int sx = (int) v.getX();
                    int w = (screentWidth / 2);
                    sx = sx - w;
                    if (sx < 0) sx = 0;
                    MainBannerView.this.scrollTo(sx, 0);
                    //callback
                    listener.bannerItemClick(tag);
                }
            }
        });
        if (isSelected) {
            currentItem = bt;
            bt.setTextColor(Color.parseColor("#EE4F39"));
            bt.setBackground(getResources().getDrawable(R.drawable.view_bottom_red));
        } else {
            bt.setTextColor(Color.parseColor("#666666"));
            bt.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(5, 0, 5, 0);
        bt.setLayoutParams(params);
        layout.addView(bt);
    }

    /**
     * 查找所有按钮
     * 根据Tag查找对应按钮，触发点击事件
     */
    public void clickBannerItem(int index) {
        TextView item = null;
        // Linear scan of the tabs; the first tab whose tag equals index wins. Every child comes
        // from addCategoryButton, so each carries an Integer tag.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            int tag = (Integer) (v.getTag());
            if (index == tag) {
                item = (TextView) layout.getChildAt(i);
                break;
            }
        }
        // An index with no matching tab is ignored, with no scroll, no highlight change and no
        // callback.
        if (item == null) {
            return;
        }

        if (item.equals(currentItem)) {
            return;
        }
        //scroller
        int sx = (int) item.getX();
        int w = (screentWidth / 2);
        sx = sx - w;
        if (sx < 0) sx = 0;
        MainBannerView.this.scrollTo(sx, 0);
        item.setTextColor(Color.parseColor("#EE4F39"));
        item.setBackground(getResources().getDrawable(R.drawable.view_bottom_red));
        currentItem.setTextColor(Color.parseColor("#666666"));
        currentItem.setBackground(getResources().getDrawable(R.drawable.view_bottom_line));
        currentItem = item;

        //callback
        if (listener != null) {

            // index equals the matched tab's tag, so the listener gets the same value a tap on
            // that tab would send.
            listener.bannerItemClick(index);
        }
    }

    /**
     * view.setonClickListener()的回调
     */
    public void setOnBannerItemListener(OnBannerItemListener listener) {
        // Holds a single listener; a later call replaces it, and null stops the callbacks.
        this.listener = listener;
    }

    /**
     * view.setonClickListener()的回调
     */
    public interface OnBannerItemListener {
        /**
         * position is the tab's tag: -1, -2 or a category index.
         */
        void bannerItemClick(int position);
    }
}
