/*
 * Shows a note's images as swipeable full-size pages, with a round "current/total" badge pinned to
 * the top end corner. showView copies the beans into beanArray. Both the inner adapter and the
 * page-change listener read that list: one to build pages and the other to get the total for the
 * badge. The adapter is created and attached on the first showView and only notified on later
 * calls. Each page is a new NoteDetailCellImageView filled from one bean.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;

import java.util.ArrayList;

public class NoteDetailCellImagePager extends RelativeLayout {

    private ViewPager viewPager;
    private TextView pageView;
    private NoteDetailCellImagePagerAdapter pagerAdapter;
    /**
     * Holds the only list read by the adapter's count, the page builder and the badge listener. It
     * is cleared and refilled, not replaced.
     */
    private ArrayList<ReleaseImageBean> beanArray;

    public NoteDetailCellImagePager(Context context) {
        super(context);
        initView();
    }

    public NoteDetailCellImagePager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        beanArray = new ArrayList<>();
        viewPager = new ViewPager(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(viewPager,params);

        pageView = new TextView(getContext());
        pageView.setTextColor(Color.WHITE);
        pageView.setTextSize(12);
        pageView.setGravity(Gravity.CENTER);
        pageView.setBackground(getResources().getDrawable(R.drawable.cycle_mask_50));
        int padding = MallUtil.dp2px(getContext(),10);
        // The badge is a square five units wide at the top end corner, inset by one unit from the
        // end edge.
        LayoutParams pageParams = new LayoutParams(padding * 5,padding * 5);
        pageParams.setMarginEnd(padding);
        pageParams.addRule(ALIGN_PARENT_TOP);
        pageParams.addRule(ALIGN_PARENT_END);
        addView(pageView,pageParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is zero-based, so the third of five pages shows "3/5".
                String page = (position + 1) + "/" + beanArray.size();
                pageView.setText(page);
            }
        });
    }

    public void showView(ArrayList<ReleaseImageBean> beans){
        beanArray.clear();
        beanArray.addAll(beans);
        // Sets the badge directly because the listener only runs when a page is selected. An empty
        // list shows "1/0".
        String page = "1/" + beans.size();
        pageView.setText(page);
        // The first call attaches the adapter; later calls notify it, so the pages are rebuilt
        // from the refilled list.
        if (pagerAdapter == null){
            pagerAdapter = new NoteDetailCellImagePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        }else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    class NoteDetailCellImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return beanArray.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the page view that instantiateItem returned, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is built for every page that comes into range; no page view is reused.
            NoteDetailCellImageView view = new NoteDetailCellImageView(getContext());
            container.addView(view);
            view.showView(beanArray.get(position));
            return view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every live page, so pages
            // always match the current beanArray.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity is enough because instantiateItem returns the page view itself as its key.
            return view == object;
        }
    }
}
