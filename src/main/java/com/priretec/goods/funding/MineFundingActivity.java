/*
 * Two-page screen that pairs a segment control with a ViewPager. Tapping a segment sets the
 * pager's page, and swiping to a page calls changeTab on the segment, so both stay in step by
 * index. Page 0 is MineFundingView, whose item taps open AssembleOrderActivity with the order id;
 * page 1 is FundingFavoriteView, whose taps open TFProductActivity with the product class id. Both
 * page views are built once in onCreate and kept in list for the life of the activity.
 */
package com.priretec.goods.funding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.groupbuy.EqualSeprateSegment;
import com.priretec.goods.order.AssembleOrderActivity;
import com.priretec.goods.product.TFProductActivity;

import java.util.ArrayList;

public class MineFundingActivity extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Page views in the same order as the segment titles, so index 0 is "mine" and index 1 is
     * favorites.
     */
    private ArrayList<View> list;
    /**
     * False until the first onResume, so the back-slide transition plays only when returning to
     * this screen.
     */
    private boolean isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_funding);
        Topbar topbar = (Topbar) findViewById(R.id.mine_funding_top_bar);
        topbar.setTitle(getResources().getString(R.string.sd_funding));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });


        EqualSeprateSegment segment = (EqualSeprateSegment) findViewById(R.id.mine_funding_segment);
        segment.setTitles(new String[]{getResources().getString(R.string.mine_funding), getResources().getString(R.string.funding_favorite)});
        segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int position) {
                showViewPagerItem(position);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.mine_funding_view_pager);
        list = new ArrayList<>();
        MineFundingView mineFundingView = new MineFundingView(this);
        mineFundingView.setOnMineFundingListener(new MineFundingView.OnMineFundingListener() {
            @Override
            public void tapFundingItem(int orderId) {
                jumpOrderDetail(orderId);
            }
        });
        list.add(mineFundingView);
        FundingFavoriteView fundingFavoriteView = new FundingFavoriteView(this);
        fundingFavoriteView.setOnFundingFavoriteListener(new FundingFavoriteView.OnFundingFavoriteListener() {
            @Override
            public void tapFavorite(int clsID) {
                jumpDetail(clsID);
            }
        });
        list.add(fundingFavoriteView);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The view is only detached from the container; it stays in list and is added
                // again by instantiateItem.
                container.removeView(list.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(list.get(position));
                // The page view itself serves as the page key, which is why isViewFromObject can
                // compare by identity.
                return list.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the segment when the user swipes, the reverse of clickSegment driving
                // the pager.
                moveTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        // Here the transition is set before super.onResume; the first resume is skipped the same
        // way as on the history screen.
        if (!isAnim) {
            isAnim = true;
        }
        else {
            overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
        }
        super.onResume();
    }

    private void showViewPagerItem(int index) {
        viewPager.setCurrentItem(index);
    }

    private void moveTab(int position) {
        // The segment is looked up again by id because onCreate keeps it only in a local variable.
        EqualSeprateSegment segment = (EqualSeprateSegment) findViewById(R.id.mine_funding_segment);
        segment.changeTab(position);
    }

    private void jumpDetail(int clsID) {
        Intent intent = new Intent(this, TFProductActivity.class);
        // Only the class id is passed as a String under "id"; no funding id is added here, unlike
        // the history screen.
        intent.putExtra("id", String.valueOf(clsID));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * Receives the order id from MineFundingView and sends it as a String under "id", along with
     * the "funding" extra.
     */
    private void jumpOrderDetail(int orderID) {
        Intent intent = new Intent(this, AssembleOrderActivity.class);
        intent.putExtra("id", String.valueOf(orderID));
        intent.putExtra("funding", "funding");
        startActivity(intent);
        // This slide is reversed by slide_left_in and slide_right_out in onResume when the user
        // comes back.
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
}
