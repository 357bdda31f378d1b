/*
 * Shows a full-screen guide of three swipeable images, with page dots and a start button that
 * opens MainActivity and closes this screen. initViewPager scales each drawable to the screen
 * width and keeps the ImageViews in imgViewList, which the inner adapter attaches to and detaches
 * from the pager. The activity is its own page listener: onPageSelected looks up each dot through
 * the ids that initPoint fills, recolours it, and shows the button only on the last page.
 */
package com.priretec.goods.launch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priretec.goods.MainActivity;
import com.priretec.goods.R;

import java.util.ArrayList;
import java.util.List;

public class LaunchGuide extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * The drawable array and the dot-id array each hold three entries and are indexed up to
     * pageCount - 1, so this value must match their length.
     */
    private int pageCount = 3;

    private int[] pointIds;
    private ViewPager viewPager;
    private List<View> imgViewList;
    private Button startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launch_guide);

        startBtn = findViewById(R.id.launch_guide_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(LaunchGuide.this, MainActivity.class);
                LaunchGuide.this.startActivity(main);
                LaunchGuide.this.finish();
            }
        });

        initViewPager();
        initPoint();
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.launch_guide_pager);
        int[] pres = new int[]{R.drawable.launch_one,R.drawable.launch_two,R.drawable.launch_three};
        imgViewList = new ArrayList<>();
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.
                LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < pageCount; i++) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(params);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),pres[i]);
            // Keeps the aspect ratio: new height = source height × screen width / bitmap width, so
            // a 720x1280 image on a 1080-pixel-wide screen becomes 1080x1920.
            float bitmapWidth = bitmap.getWidth();
            Bitmap scalebit = Bitmap.createScaledBitmap(bitmap, width,
                    (int) ((float) bitmap.getHeight() * width / bitmapWidth), false);
            img.setImageBitmap(scalebit);
            imgViewList.add(img);
        }
        viewPager.setAdapter(new GudiePageAdapter());
        viewPager.addOnPageChangeListener(this);
    }

    private void initPoint() {
        pointIds = new int[]{R.id.guide_point1,R.id.guide_point2,R.id.guide_point3};
    }
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < pageCount; i++) {
            ImageView view = findViewById(pointIds[i]);
            // Only the dot at the selected index turns red; every other dot is reset to gray.
            if(position == i){
                view.setImageResource(R.drawable.point_red);
            }else{
                view.setImageResource(R.drawable.point_gray);
            }
        }
        // With three pages the button shows only at position 2 and hides again when the user
        // swipes back.
        if(position == pageCount - 1){
            startBtn.setVisibility(View.VISIBLE);
        }else{
            startBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * instantiateItem returns the page's own view as its key, so isViewFromObject compares by
     * identity; destroyItem detaches that view but leaves it in imgViewList, so it can be attached
     * again.
     */
    private class GudiePageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imgViewList.get(position));
            return imgViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imgViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
