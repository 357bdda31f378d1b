/*
 * Shows a horizontal row of equal-width text tabs and highlights one of them, the current view,
 * with a bottom-line drawable and accent colour. The row is built either by loadSegmentInfo from
 * title/tag maps or by setTitles from plain strings, where each tag is the index. One shared click
 * listener resets the old tab, highlights the clicked one and reports its tag. changeTab moves the
 * highlight in code without calling the listener. Builders add views without removing old ones,
 * and clicks or changeTab need a builder with two or more entries to have run first.
 */
package com.priretec.goods.groupbuy;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EqualSeprateSegment extends LinearLayout {

    /**
     * The highlighted tab. It stays null until a builder has made at least two tabs.
     */
    private TextView currentView;

    private OnEqualSegmentListener clickListener;

    /**
     * Set only by setTitles. After loadSegmentInfo, clicks use whatever value it last held, false
     * by default.
     */
    private boolean isIncome;

    /**
     * The tag reported is the one stored on the clicked view. With setTitles that is its index;
     * with loadSegmentInfo it is the map's "tag" value.
     */
    View.OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            TextView textView = (TextView) view;

            // The old tab is reset before the new one is styled. Clicking the current tab
            // therefore resets it and then highlights it again, and the listener still fires.
            currentView.setTextColor(getResources().getColor(R.color.textNormal));
            currentView.setBackgroundColor(Color.WHITE);

            if (isIncome) {
                textView.setBackground(getResources().getDrawable(R.drawable.income_bottom_line));
                textView.setTextColor(getResources().getColor(R.color.income_segment_color));
            } else {
                textView.setBackground(getResources().getDrawable(R.drawable.view_bottom_red2));
                textView.setTextColor(getResources().getColor(R.color.banner_red));
            }

            currentView = textView;

            int tag = (Integer) view.getTag();

            if (clickListener != null) {
                clickListener.clickSegment(tag);
            }
        }
    };

    public EqualSeprateSegment(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public EqualSeprateSegment(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Each map must hold a String under "title" and an Integer under "tag"; the casts below throw
     * otherwise.
     */
    public void loadSegmentInfo(ArrayList<HashMap> info) {

        if (info == null || info.size() == 0) {
            return;
        }

        // One entry gives a single full-size label with no click listener. currentView is left
        // unchanged.
        if (info.size() == 1) {

            String title = (String) info.get(0).get("title");

            TextView textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(getResources().getColor(R.color.viewBg));
            addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            textView.setText(title);
            return;
        }

        int padding = MallUtil.dp2px(getContext(), 10);

        // Each tab sits in a weight-1 container of width 0, so all tabs share the width equally.
        // The text view wraps its content, so the underline spans only the text plus 10dp padding
        // on each side.
        for (int i = 0; i < info.size(); i++) {

            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.WHITE);
            ll.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams layParam1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layParam1.weight = 1;
            addView(ll, layParam1);

            TextView view = new TextView(getContext());
            view.setTextColor(getResources().getColor(R.color.textNormal));

            view.setTextSize(13);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setPadding(padding, 0, padding, 0);
            // This index tag is replaced below by the map's tag, which is what clicks and
            // changeTab use.
            view.setTag(i);

            LinearLayout.LayoutParams layParam2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            ll.addView(view, layParam2);

            HashMap map = info.get(i);

            String title = (String) map.get("title");
            int tag = (int) map.get("tag");

            view.setText(title);
            view.setTag(tag);
            view.setOnClickListener(listener);

            if (i == 0) {
                currentView = view;
            }
        }

        // The first tab starts selected and always gets the red style, regardless of isIncome.
        currentView.setBackground(getResources().getDrawable(R.drawable.view_bottom_red2));
        currentView.setTextColor(getResources().getColor(R.color.banner_red));
    }

    /**
     * Uses the normal red style.
     */
    public void setTitles(String[] titles) {

        setTitles(titles, false);
    }

    public void setTitles(String[] titles, boolean income) {

        if (titles == null || titles.length == 0) {
            return;
        }

        // One title gives a plain label with no listener. isIncome is not updated on this path.
        if (titles.length == 1) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.textNormal));
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);

            addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            textView.setText(titles[0]);
            return;
        }

        int padding = MallUtil.dp2px(getContext(), 10);

        for (int i = 0; i < titles.length; i++) {

            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.WHITE);
            ll.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams layParam1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layParam1.weight = 1;
            addView(ll, layParam1);

            TextView view = new TextView(getContext());
            view.setTextColor(getResources().getColor(R.color.textNormal));
            view.setTextSize(13);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setPadding(padding, 0, padding, 0);
            // The index is the final tag here, so clicks report 0 to n-1.
            view.setTag(i);

            LinearLayout.LayoutParams layParam2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            ll.addView(view, layParam2);

            String title = titles[i];

            view.setText(title);
            view.setOnClickListener(listener);

            if (i == 0) {
                currentView = view;
            }
        }

        // Stored after the loop and read again on every click, so the first tab and later clicks
        // use the same style.
        isIncome = income;

        if (isIncome) {
            currentView.setBackground(getResources().getDrawable(R.drawable.income_bottom_line));
            currentView.setTextColor(getResources().getColor(R.color.income_segment_color));
        } else {
            currentView.setBackground(getResources().getDrawable(R.drawable.view_bottom_red2));
            currentView.setTextColor(getResources().getColor(R.color.banner_red));
        }
    }

    /**
     * Applies the red style even when isIncome is set, and does not call the listener. Example:
     * with tags 0, 1 and 2 and tab 0 current, changeTab(2) resets tab 0 and highlights tab 2;
     * changeTab(0) afterwards does the reverse.
     */
    public void changeTab(int tag) {
        if ((int) currentView.getTag() == tag) {
            return;
        }

        // The int is boxed to an Integer, and findViewWithTag compares tags with equals, so it
        // finds the tab that setTag gave the same number.
        TextView view = findViewWithTag(tag);

        currentView.setTextColor(getResources().getColor(R.color.textNormal));
        currentView.setBackgroundColor(Color.WHITE);

        view.setBackground(getResources().getDrawable(R.drawable.view_bottom_red2));
        view.setTextColor(getResources().getColor(R.color.banner_red));

        currentView = view;
    }

    /**
     * Receives the tag of the tab the user tapped.
     */
    public interface OnEqualSegmentListener {
        void clickSegment(int tag);
    }

    public void setOnEqualSegmentListener(OnEqualSegmentListener listener) {
        this.clickListener = listener;
    }
}
