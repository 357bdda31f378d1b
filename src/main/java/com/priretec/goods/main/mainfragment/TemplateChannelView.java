/*
 * Hosts a full-size ViewPager whose pages are grid views, one per code string passed to
 * showCodeArr, and reports each page selection to an optional listener. Callers set the codes
 * through showCodeArr, which also installs a fresh adapter, and then move pages with
 * showPagerItem. The adapter reads the shared codeList field each time it counts pages or creates
 * one.
 */
package com.priretec.goods.main.mainfragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class TemplateChannelView extends LinearLayout {

    /**
     * Optional; while it is null, page selections are not reported to anyone.
     */
    private ChannelViewPagerListener pagerListener;

    private ArrayList<String> codeList;

    private ViewPager viewPager;

    public TemplateChannelView(Context context) {
        super(context);
        initView();
    }

    public TemplateChannelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Both constructors call initView, so the pager exists before any public method can use
        // it.
        viewPager = new ViewPager(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(viewPager, lp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pages are tagged 100 + position in instantiateItem, so the page at position 2 is
                // found under tag 102.
                MainPattenGridView pagerView = viewPager.findViewWithTag(position + 100);
                if (pagerListener != null) {
                    pagerListener.viewPagerSelect(position);
                }
            }
        });
    }

    public interface ChannelViewPagerListener{
        void viewPagerSelect(int position);
    }

    class ChannelPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return codeList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is built on demand from the code at its position and is tagged so it can
            // be found by position. It is returned as the key object that isViewFromObject
            // compares against.
            MainPattenGridView gridView = new MainPattenGridView(getContext());
            container.addView(gridView);
            gridView.setTag(100 + position);
            gridView.updateCode(codeList.get(position));
            return gridView;
        }
    }

    public void showPagerItem(int position) {
        viewPager.setCurrentItem(position);
    }

    public void showCodeArr(ArrayList arr) {
        // The list is stored before the adapter is set because setAdapter makes the pager ask
        // getCount, and getCount reads codeList.
        codeList = arr;
        viewPager.setAdapter(new ChannelPagerAdapter());
    }

    public void setChannelViewPagerListener(ChannelViewPagerListener listener) {
        pagerListener = listener;
    }
}
