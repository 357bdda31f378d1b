/*
 * Hosts a SeckillView that fills a FrameLayout under a top bar, and starts its first fetch with an
 * empty id in onCreate. When the view reports a failure or no data, a PlaceholdView showing that
 * message is laid over it; tapping the placeholder removes it and fetches again. A tapped product
 * opens TFProductActivity with the product id under the "id" extra. onResume plays a slide
 * transition on every resume except the first.
 */
package com.priretec.goods.attach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priretec.goods.R;
import com.priretec.goods.Utils.PlaceholdView;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.product.TFProductActivity;

public class SeckillActivity extends AppCompatActivity {
    private SeckillView seckillView;
    /**
     * Starts false; the first onResume only sets it, so the transition is skipped on entry and
     * played on later resumes, such as coming back from the product page.
     */
    private boolean isAnim;
    private FrameLayout wrapLayout;
    /**
     * The placeholder currently added to wrapLayout, or null when none is shown.
     */
    private PlaceholdView placeholdView;    //占位view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seckill);

        Topbar topbar = (Topbar)findViewById(R.id.seckill_top_view);
        topbar.setTitle("秒杀");
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        wrapLayout = (FrameLayout)findViewById(R.id.seckll_frame_wrap);
        // Built in code with MATCH_PARENT so it fills the frame; a placeholder added to the same
        // FrameLayout later is drawn on top of it.
        seckillView = new SeckillView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        seckillView.setLayoutParams(layoutParams);
        wrapLayout.addView(seckillView);

        seckillView.setOnSeckillListener(new SeckillView.OnSeckillListener() {
            @Override
            public void seckillNoData(String statue) {
                loadNoDataView(statue);
            }

            @Override
            public void jumpProductDetail(String productId) {
                jumpProudctActivity(productId);
            }
        });
        //获取数据
        seckillView.featchSeckill("");
    }

    @Override
    protected void onResume() {

        // 设置切换动画 首次进入不显示动画
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }
        super.onResume();
    }

    private void loadNoDataView(String statue){
        // Any earlier placeholder is removed first, so repeated failures leave only one on screen.
        if (placeholdView != null){
            wrapLayout.removeView(placeholdView);
            placeholdView = null;
        }

        placeholdView = new PlaceholdView(this);
        // With an empty message no title is set on the placeholder.
        if (!TextUtils.isEmpty(statue)){
            placeholdView.setHoldTitle(statue);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        placeholdView.setLayoutParams(layoutParams);
        placeholdView.setPlaceholdListerner(new PlaceholdView.OnPlaceholdListener() {
            @Override
            public void placeholdOnclick() {
                placeholdAction();
            }
        });
        // Added after seckillView, so it covers the list until placeholdAction removes it.
        wrapLayout.addView(placeholdView,layoutParams);
    }


    /**
     * 占位图点击事件
     */
    private void placeholdAction(){
        //占位view
        if (placeholdView != null){
            wrapLayout.removeView(placeholdView);
            placeholdView = null;
        }

        //重新获取数据
        seckillView.featchSeckill("");
    }

    private void jumpProudctActivity(String productId){
        Intent intent = new Intent(SeckillActivity.this,
                TFProductActivity.class);
        intent.putExtra("id", productId);
        startActivity(intent);
        // This slide is the reverse of the one onResume plays when the user comes back.
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }
}
