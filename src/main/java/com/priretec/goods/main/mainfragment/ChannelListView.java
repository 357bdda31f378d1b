/*
 * Shows a row of channel tabs, highlights one in red and reports taps to a
 * ChannelListViewListener. showChannel chooses a layout by count: up to four titles replace the
 * inflated scroll layout with equal-width tabs that fill the row, while more titles go into the
 * scrollable wrap view beside an arrow that asks for the full menu. Each tab's tag is its index,
 * which changeTab, clickAllMenu and getCurrentPosition read back, and currentView holds the
 * highlighted tab so showCurrentView can reset it. Null scrollView, wrapView and imageView fields
 * mark the equal layout, and showChannel inflates again when it finds wrapView null.
 */
package com.priretec.goods.main.mainfragment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;

public class ChannelListView extends LinearLayout {
    private LinearLayout wrapView;
    private TextView currentView;
    private ImageView imageView;
    private HorizontalScrollView scrollView;
    private ChannelListViewListener viewListener;
    private ArrayList<String> titleArr;

    public ChannelListView(Context context) {
        super(context);
        initView();
    }

    public ChannelListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.channel_list_view, this);
        scrollView = contentView.findViewById(R.id.channel_list_scroll_view);
        wrapView = contentView.findViewById(R.id.channel_list_wrap_view);
        imageView = contentView.findViewById(R.id.channel_list_arrow_view);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAllMenu();
            }
        });
    }

    public void showChannel(ArrayList<String> channelArr, Boolean showAllMenu)
    {
        // The arrow is hidden before the empty check, so showAllMenu == false applies even to a
        // null or empty list.
        if (showAllMenu == false && imageView != null) {
            imageView.setVisibility(GONE);
        }
        if (channelArr == null || channelArr.size() == 0) return;
        titleArr = channelArr;

        // Four or fewer titles, three for example, take the equal-width path and never reach the
        // scroll code below.
        if (titleArr.size()<=4) {
            showEqualMenu();
            return;
        }
        // A null wrapView means showEqualMenu dropped the inflated layout; it is inflated again,
        // and the new arrow from the layout has to be hidden again.
        if (wrapView == null) {
            removeAllViews();
            initView();
            if (showAllMenu == false) imageView.setVisibility(GONE);
        }
        wrapView.removeAllViews();
        // Cleared so that showCurrentView does not recolor a tab that was just removed.
        currentView = null;
        int padding = MallUtil.dp2px(getContext(),10);
        for (int i = 0; i< channelArr.size(); i++)
        {
            String title = channelArr.get(i);
            TextView tab = addTextView(padding);
            tab.setTag(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // padding is 10dp, so neighbouring tabs sit 1dp apart.
            layoutParams.setMarginEnd(padding/10);
            tab.setLayoutParams(layoutParams);
            tab.setText(title);
            wrapView.addView(tab);
            if (i == 0) showCurrentView(tab);
        }
    }

    public void showChannel(ArrayList<String> channelArr)
    {
        showChannel(channelArr,true);
    }

    private void showEqualMenu()
    {
        removeAllViews();
        setBackgroundColor(Color.WHITE);

        // These nulls mark equal mode: showCurrentView skips scrolling, there is no arrow to tap,
        // and the next long list inflates the layout again.
        scrollView = null;
        wrapView = null;
        imageView = null;

        int padding = MallUtil.dp2px(getContext(),10);

        for (int i = 0; i< titleArr.size(); i++)
        {
            String title = titleArr.get(i);
            TextView tab = addTextView(padding);
            tab.setTag(i);
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            addView(tab, layoutParams);
            tab.setText(title);
            if (i == 0) showCurrentView(tab);
        }
    }

    private TextView addTextView(int padding)
    {
        TextView tab = new TextView(getContext());
        tab.setTextColor(getResources().getColor(R.color.textNormal));
        tab.setTextSize(12);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding,0,padding,0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab((TextView) v);
            }
        });
        return tab;
    }

    private void showCurrentView(TextView current)
    {
        if (currentView != null)
            currentView.setTextColor(getResources().getColor(R.color.textNormal));
        current.setTextColor(getResources().getColor(R.color.banner_red));
        currentView = current;
        if (scrollView != null) {
            // Scrolls so that the tab's center meets this view's center: a 120px tab at left 900
            // in a 1080px view gives 900 − (540 − 60) = 420.
            int offset = current.getLeft() - (getWidth() / 2 - current.getWidth() / 2);
            scrollView.smoothScrollTo(offset,0);

        }
    }

/*························Action······························*/

    private void clickTab(TextView tab)
    {
        showCurrentView(tab);
        if (viewListener != null)
            viewListener.clickIndexTab((int)tab.getTag());
    }

    private void clickAllMenu()
    {
        // Nothing is reported until some tab is highlighted, that is, until a non-empty list has
        // been shown.
        if (viewListener != null && currentView != null)
            viewListener.clickAllMenu(titleArr,(int)currentView.getTag());
    }

    public void changeTab(int position)
    {
        // Tags are boxed Integers, so this finds the tab whose index equals position; an index
        // with no tab leaves the highlight unchanged.
        TextView current = findViewWithTag(position);
        if (current == null) return;
        showCurrentView(current);
    }

    public int getCurrentPosition() {
        // A list must have been shown first; the tag is the index set when the tab was built.
        return (int)currentView.getTag();
    }

    public void setOnChannelListViewListener (ChannelListViewListener listener)
    {
        viewListener = listener;
    }

    /*·················ChannelListViewListener···························*/

    public interface ChannelListViewListener
    {
        void clickAllMenu(ArrayList<String> titleArr , int current);
        void clickIndexTab(int index);
    }
}
