/*
 * Shows the income detail screen: a segmented tab bar over a ViewPager whose pages are built up
 * front and kept in viewArr, plus a calendar overlay that filters the visible page by year and
 * month. Users above grade level 2 get a third team page, and the number of titles sets the page
 * count, the offscreen limit and which index casts are valid. Tab clicks move the pager, and page
 * changes move the tab back, so the two stay in step. The date overlay is added on top of the wrap
 * layout and removed once its listener reports a choice.
 */
package com.priretec.goods.income;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.groupbuy.EqualSeprateSegment;

import java.util.ArrayList;

public class IncomeDetailActivity extends AppCompatActivity {

    private EqualSeprateSegment segmentView;
    private ViewPager viewPager;
    private ArrayList<View> viewArr;
    private boolean isAnim = false;
    /**
     * Non-null only while the calendar overlay is on screen; chooseCalendar and changeReportDate
     * both rely on this.
     */
    private IncomeDetailDateView dateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);

        Topbar topbar = findViewById(R.id.income_detail_bar);
        topbar.setTitle("收益明细");
        topbar.setRightIcon(getResources().getDrawable(R.drawable.calendar_white));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                IncomeDetailActivity.this.finish();
            }

            @Override
            public void rightClick() {
                chooseCalendar();
            }
        });

        String[] titles;
        // Level 3 and above adds the team tab; for example, level 2 gives two titles and two
        // pages.
        int level = UserInfo.instance().getGradeLevel();
        if (level > 2) {
            titles = new String[]{"佣金", "奖励", "团队"};
        } else {
            titles = new String[]{"佣金", "奖励"};
        }

        segmentView = findViewById(R.id.income_detail_segment);
        segmentView.setTitles(titles, true);
        segmentView.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int position) {
                detailSegmentClick(position);
            }
        });

        viewPager = findViewById(R.id.income_Detail_view_pager);
        viewArr = new ArrayList<>();

        IncomeCommissionView commissionView = new IncomeCommissionView(this);
        viewArr.add(commissionView);
        IncomeRewardView rewardView = new IncomeRewardView(this);
        viewArr.add(rewardView);
        // The order in viewArr must match the title positions (0 commission, 1 reward, 2 team),
        // because later code casts views by index.
        if (titles.length == 3) {
            IncomeRewardView teamView = new IncomeRewardView(this);
            teamView.setMethod("TeamBalanceFilter");
            viewArr.add(teamView);
        }
        // A limit equal to the page count keeps every page attached, so a page keeps its loaded
        // data after it is swiped away.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new IncomeDetailPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The reward and team pages refetch with year and month 0 each time they are
                // selected, while the commission page does not refetch on selection.
                if (position == 1) {
                    IncomeRewardView tempView = (IncomeRewardView) viewArr.get(1);
                    tempView.fetchData(0, 0);
                } else if (position == 2) {
                    IncomeRewardView tempView = (IncomeRewardView) viewArr.get(2);
                    tempView.fetchData(0, 0);
                }
                // Keeps the segment highlight in step when the page changes by swipe.
                segmentView.changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        // The first resume follows launch and keeps the normal animation; later resumes come back
        // from a screen opened here and play the slide-back pair.
        if (!isAnim) {
            isAnim = true;
        } else {
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    private void detailSegmentClick(int position) {
        viewPager.setCurrentItem(position, true);
    }

    private void chooseCalendar() {
        // Stops a second overlay from being stacked while one is already shown.
        if (dateView != null) {
            return;
        }
        FrameLayout wrapView = findViewById(R.id.income_Detail_view_wrap);
        dateView = new IncomeDetailDateView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wrapView.addView(dateView, params);
        dateView.setOnDetailDateListener(new IncomeDetailDateView.OnDetailDateListener() {
            @Override
            public void incomeDate(int year, int month) {
                changeReportDate(year, month);
            }
        });
    }

    private void changeReportDate(int year, int month) {
        // The overlay reports year 0 on cancel, so only a confirmed pick refetches. Either way the
        // overlay is removed and dateView cleared, so the calendar can open again.
        if (year > 0) {
            if (viewPager.getCurrentItem() == 0) {
                IncomeCommissionView tempView = (IncomeCommissionView) viewArr.get(0);
                tempView.fetchData(year, month);
            } else if (viewPager.getCurrentItem() == 1) {
                IncomeRewardView tempView = (IncomeRewardView) viewArr.get(1);
                tempView.fetchData(year, month);
            } else {
                IncomeRewardView tempView = (IncomeRewardView) viewArr.get(2);
                tempView.fetchData(year, month);
            }
        }
        FrameLayout wrapView = findViewById(R.id.income_Detail_view_wrap);
        wrapView.removeView(dateView);
        dateView = null;
    }

    /**
     * Serves the prebuilt views from viewArr instead of inflating new ones, so the same instance
     * is added and removed as the pager asks, and the view itself is the page key that
     * isViewFromObject compares by identity.
     */
    class IncomeDetailPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewArr.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewArr.get(position));
            return viewArr.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
