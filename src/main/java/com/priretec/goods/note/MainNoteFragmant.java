/*
 * Hosts a two-page switcher: two TextView tabs sit above a ViewPager whose pages are a
 * NoteDiscoverView and a NoteTvView built in code. initView must run before doBusiness, because it
 * creates the page views that the adapter reads and the discover view that doBusiness asks for
 * topics. Tab taps and swipes both end in clickSegment. It restyles the tabs, loads the TV page's
 * data when that page is chosen, and moves the pager. The page field stops that work from
 * repeating for the page already shown.
 */
package com.priretec.goods.note;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.note.noteDiscover.NoteDiscoverView;
import com.priretec.goods.note.noteTV.NoteTvView;

import java.util.ArrayList;

public class MainNoteFragmant extends BaseFragment {
    @BindView(R.id.main_note_view_page)
    ViewPager viewPager;
    @BindView(R.id.main_note_view_one)
    TextView leftView;
    @BindView(R.id.main_note_view_two)
    TextView rightView;
    private NoteDiscoverView discoverView;
    private NoteTvView tvView;
    private ArrayList<View> viewArr;
    /**
     * Index of the selected tab. It starts at 0 to match the left tab, which initView styles as
     * selected.
     */
    private int page;

    @Override
    public int bindLayout() {
        return R.layout.main_note_fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // The left tab is styled as selected here because clickSegment(0) returns early while page
        // is still 0, so it would never style it.
        leftView.setText("什物说");
        leftView.setOnClickListener(listener);
        leftView.setTextColor(Color.BLACK);
        leftView.setBackground(getResources().getDrawable(R.drawable.bottom_line_black));

        rightView.setText("什物TV");
        rightView.setOnClickListener(listener);

        viewArr = new ArrayList<>();
        discoverView = new NoteDiscoverView(getContext());
        viewArr.add(discoverView);
        tvView = new NoteTvView(getContext());
        viewArr.add(tvView);
    }

    @Override
    public void doBusiness(Context mContext) {
        // There are only two pages, so a limit of 2 keeps both views attached and neither is
        // rebuilt when switching.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes arrive here. When clickSegment itself moved the pager, page already
                // equals position and this call returns at once.
                clickSegment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(new NoteFragmentAdapter());

        discoverView.fetchTopic();
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the discover page is refreshed, and only when it is the page on screen.
        if (viewPager.getCurrentItem() == 0){
            discoverView.refreshView();
        }

        Log.i("onResume: ","note----");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.main_note_view_one) {
                clickSegment(0);
            } else if (v.getId() == R.id.main_note_view_two) {
                clickSegment(1);
            }
        }
    };

    private void clickSegment(int position) {
        // Stops repeat work, such as the second call that comes back through onPageSelected after
        // setCurrentItem below.
        if (position == page) {
            return;
        }
        page = position;
        if (position == 0) {
            leftView.setTextColor(Color.BLACK);
            leftView.setBackground(getResources().getDrawable(R.drawable.bottom_line_black));
            rightView.setTextColor(getResources().getColor(R.color.colorLightGray));
            rightView.setBackgroundColor(Color.WHITE);
        } else {
            rightView.setTextColor(Color.BLACK);
            rightView.setBackground(getResources().getDrawable(R.drawable.bottom_line_black));
            leftView.setTextColor(getResources().getColor(R.color.colorLightGray));
            leftView.setBackgroundColor(Color.WHITE);

            // The TV page loads its data every time it is selected, not only the first time.
            tvView.fetchData();

        }
        viewPager.setCurrentItem(position);
    }

    class NoteFragmentAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewArr.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches a view to its key.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewArr.get(position));
            return viewArr.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
