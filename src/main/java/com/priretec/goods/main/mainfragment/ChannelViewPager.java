/*
 * Hosts a StaticViewPager that runs in one of two modes through a single ChannelPagerAdapter.
 * showNoteDiscoverPager builds a fixed pair of pages once, a friend view at 0 and a note view at
 * 1, then selects and refreshes one of them according to a type code; showCodeArr instead gives
 * one MainPattenGridView per code string. The adapter checks viewArr first, so once the fixed pair
 * exists it takes precedence over any code list. Page selections are passed on to the
 * ChannelViewPagerListener.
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

import com.priretec.goods.note.StaticViewPager;
import com.priretec.goods.note.noteDiscover.NoteFriendView;
import com.priretec.goods.views.NoteView;

import java.util.ArrayList;

public class ChannelViewPager extends LinearLayout {

    private StaticViewPager viewPager;
    /**
     * The last type passed to showNoteDiscoverPager; because it starts at 0, a first call with
     * type 0 returns without building any pages.
     */
    private int currentId = 0;
    private ArrayList<View> viewArr;
    private ArrayList<String> codeList;
    private ChannelViewPagerListener pagerListener;

    public ChannelViewPager(Context context) {
        super(context);
        initView();
    }

    public ChannelViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void  initView()
    {
        viewPager = new StaticViewPager(getContext());
        viewPager.setSlide(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(viewPager, params);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (pagerListener != null)
                    pagerListener.viewPagerSelect(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void showNoteDiscoverPager (int type)
    {
        // Calling again with the current type returns early, so that page is not reloaded or
        // refreshed.
        if (type == currentId) return;
        currentId = type;
        // The two pages are created only once; later calls reuse the same instances, so their
        // state survives switching.
        if (viewArr == null) {
            viewArr = new ArrayList<View>();
            NoteFriendView noteFriendView = new NoteFriendView(getContext());
            viewArr.add(noteFriendView);
            NoteView noteView = new NoteView(getContext());
            viewArr.add(noteView);

            viewPager.setSlide(false);
            viewPager.setAdapter(new ChannelPagerAdapter());
        }


        // Type -2 selects the friend page; -1 refreshes the note page; any other value loads that
        // category into the note page. Both branches switch without a scroll animation.
        if (type == -2 ){
            viewPager.setCurrentItem(0, false);
            NoteFriendView noteFriendView = (NoteFriendView)viewArr.get(0);
            noteFriendView.refreshView();
        }
        else {
            viewPager.setCurrentItem(1,false);
            NoteView noteView = (NoteView)viewArr.get(1);
            if (type == -1) {
                noteView.refresh();
            }
            else
                noteView.loadCategoryView(type);
        }
    }

    public void resumeView ()
    {
        if (viewPager.getCurrentItem() == 0 && viewArr != null) {
            NoteFriendView noteFriendView = (NoteFriendView)viewArr.get(0);
            noteFriendView.refreshView();
        }
    }

    public void showCodeArr(ArrayList dataArr)
    {
        codeList = dataArr;
        viewPager.setAdapter(new ChannelPagerAdapter());
    }

    public void showPagerItem (int index)
    {
        viewPager.setCurrentItem(index);
    }

    public void setChannelViewPagerListener (ChannelViewPagerListener listener)
    {
        pagerListener = listener;
    }
    /*········ChannelPagerAdapter·············*/

    class ChannelPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            // viewArr takes precedence; codeList is read only when there are no fixed pages, so
            // showCodeArr must have set it first.
            if (viewArr != null) return viewArr.size();
            return codeList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Fixed pages are removed from the container but stay in viewArr, so instantiateItem
            // can add the same instance again.
            container.removeView((View)object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (viewArr != null) {
                container.addView(viewArr.get(position));
                return viewArr.get(position);
            }
            MainPattenGridView gridView = new MainPattenGridView(getContext());
            container.addView(gridView);
            // The tag is 100 plus the page index; page 2, for example, is tagged 102.
            gridView.setTag(100+position);
            gridView.updateCode(codeList.get(position));
            return gridView;
        }


    }

    /*········ChannelViewPagerListener·········*/

    public interface ChannelViewPagerListener
    {
        void viewPagerSelect(int index);
    }


}
