/*
 * Builds a square media area whose side equals the screen width in pixels. `loadView` always
 * creates a looping image carousel over the given URLs. With no video URL, the carousel is the
 * only content. Otherwise a two-page `ViewPager` holds the video player on page 0 and the carousel
 * on page 1. An overlay button flips between the two pages, and its label follows the page the
 * pager shows. The inner adapter reads `imgArr` each time it builds a page. `viewPager` and
 * `pagerText` exist only after a `loadView` call that was given a video URL.
 */
package com.priretec.goods.product;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.GlideApp;
import com.priretec.goods.Utils.MallUtil;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;

public class ProductMediaView extends FrameLayout {
    /**
     * Screen width in pixels, used as both width and height of the media area; a 1080px-wide
     * screen gives a 1080x1080 area.
     */
    private int screenWidth;

    private RollPagerView rollPagerView;
    private ProductVideoView videoView;
    private ViewPager viewPager;
    private TextView pagerText;

    /**
     * The pager's pages in position order: the video view at index 0 and the carousel at index 1.
     */
    private ArrayList<View> pagerArr;
    /**
     * Raw list read by the carousel adapter, which casts each element to `String`, so any other
     * element type fails with a `ClassCastException` when its page is built.
     */
    private ArrayList imgArr;

    public ProductMediaView(Context context) {
        super(context);
        initView();
    }

    public ProductMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        screenWidth = MallUtil.screenWidth(getContext());
    }

    /**
     * A null or empty `imgArray` is replaced by a new empty list, so `getRealCount` returns 0
     * instead of failing on null.
     */
    public void loadView(ArrayList imgArray, String videoUrl, String videoPic) {
        if (imgArray != null && imgArray.size() != 0) {
            imgArr = imgArray;
        }
        else {
            imgArr = new ArrayList<>();
        }
        rollPagerView = new RollPagerView(getContext());
        // Slides advance every 2000 ms, and each transition animates for 500 ms.
        rollPagerView.setPlayDelay(2000);
        rollPagerView.setAnimationDurtion(500);
        TFProductRollAdapter adapter = new TFProductRollAdapter(rollPagerView);
        rollPagerView.setAdapter(adapter);

        // A null or empty `videoUrl` selects the carousel-only layout; any other value builds the
        // two-page pager.
        if (TextUtils.isEmpty(videoUrl)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
            addView(rollPagerView, params);
        } else {

            videoView = new ProductVideoView(getContext());
            pagerArr = new ArrayList<>();

            pagerArr.add(videoView);
            pagerArr.add(rollPagerView);

            viewPager = new ViewPager(getContext());
            viewPager.setBackgroundColor(Color.WHITE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
            addView(viewPager, params);
            PagerAdapter adapt = new PagerAdapter() {
                @Override
                public int getCount() {
                    // Fixed at 2 to match the two entries of `pagerArr`.
                    return 2;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    // Each page key is the page view itself, so identity comparison is enough.
                    return view == object;
                }


                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // The view is attached to the container and also returned as its key, which
                    // `isViewFromObject` compares against.
                    container.addView(pagerArr.get(position));
                    return pagerArr.get(position);
                }
            };
            viewPager.setAdapter(adapt);
            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // `i` is the leftmost visible page, so the label switches to the page-1 text
                    // only once page 1 fully fills the pager. It returns to the page-0 text as
                    // soon as a swipe back toward page 0 begins.
                    pagerScroll(i);
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };
            viewPager.addOnPageChangeListener(listener);

            pagerText = new TextView(getContext());
            pagerText.setTextSize(13);
            pagerText.setTextColor(Color.WHITE);
            pagerText.setGravity(Gravity.CENTER);
            pagerText.setBackground(getResources().getDrawable(R.drawable.corner_white));
            pagerText.setText("查看图片");
            // Density is truncated to an int, so 2.75 becomes 2 and the button is 240x80 px.
            int density = (int)MallUtil.screenDensity(getContext());
            LayoutParams layoutParams = new LayoutParams(120 * density, 40 * density);
            // Centers the button horizontally with its top 70 dp above the bottom of the square.
            // At 1080px width and density 3, the button is 360px wide at left margin 360 and top
            // margin 870, which leaves a 90px gap below it.
            layoutParams.setMargins((screenWidth - 120 * density) / 2, screenWidth - 70 * density, 0 ,0);
            addView(pagerText, layoutParams);
            pagerText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePager();
                }
            });

            // Playback starts as soon as the view is loaded.
            videoView.playVideo(videoUrl, videoPic);

        }
    }

    private void changePager() {
        // Sends the pager to whichever page is not showing: 0 goes to 1, and any other position
        // goes to 0.
        int item = viewPager.getCurrentItem();
        if (item == 0) {
            viewPager.setCurrentItem(1);
        }
        else {
            viewPager.setCurrentItem(0);
        }
        pagerScroll(item);
    }

    /**
     * Page 0 gets the same label set at creation, and any other position gets the second label.
     * This relies on `pagerText` having been created by the video branch.
     */
    private void pagerScroll(int i) {
        if (i == 0) {
            pagerText.setText("查看图片");
        }
        else {
            pagerText.setText("查看视频");
        }
    }

    /**
     * Builds carousel pages for `LoopPagerAdapter`, which takes the real page count from
     * `getRealCount` and asks for a view by position within that count.
     */
    class TFProductRollAdapter extends LoopPagerAdapter {
        public TFProductRollAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A new `ImageView` is created for every requested page; `CENTER_CROP` fills the
            // square and crops any overflow.
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String imgUrl = (String) imgArr.get(position);
            GlideApp.with(getContext()).load(imgUrl).override(view.getWidth(), view.getHeight()).into(view);
            return view;
        }

        @Override
        public int getRealCount() {
            return imgArr.size();
        }
    }


}
