/*
 * Activity with two swipeable pages: the group-offer list (GroupAssembleView) and the user's own
 * groups (MineAssmbleView). A segment control is kept in step with the pager in both directions.
 * Both pages are created once in onCreate and kept in list, and the PagerAdapter adds and removes
 * those same instances. Taps in the pages open the product, order or mine-assemble screens, or are
 * passed to TemplateJumpParser. A result code of 100 or a new intent sends the pager back to the
 * first page.
 */
package com.priretec.goods.groupbuy;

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
import com.priretec.goods.extra.TemplateJumpParser;
import com.priretec.goods.order.AssembleOrderActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.MineAssmbleView;
import com.priretec.goods.user.OrderInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupBuyActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private ArrayList<View> list;
    private boolean isAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buy);
        Topbar topbar = findViewById(R.id.group_buy_bar);
        topbar.setTitle(getResources().getString(R.string.group_title));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        EqualSeprateSegment segment = findViewById(R.id.group_buy_segment);
        // The order of the titles must match the order of the pages added to list, because a
        // segment index is used directly as the page index.
        segment.setTitles(new String[]{getResources().getString(R.string.assemble_list), getResources().getString(R.string.mine_assemble)});
        segment.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int segment) {
                changeAssembleType(segment);
            }
        });
        viewPager = findViewById(R.id.group_buy_view_pager);
        list = new ArrayList<>();
        GroupAssembleView assembleListView = new GroupAssembleView(this);
        assembleListView.setOnGroupAssembleListener(new GroupAssembleView.OnGroupAssembleListener() {
            @Override
            public void clickWithCellInfo(AssembleInfo info) {
                jumpAssembleProduct(info);
            }

            @Override
            public void tapTemplate(int type, JSONObject json) {
                templateTap(type,json);
            }
        });
        list.add(assembleListView);
        MineAssmbleView mineView = new MineAssmbleView(this);
        mineView.setOnMineAssembleListener(new MineAssmbleView.OnMineAssembleListener() {
            @Override
            public void mineAssembleClick(OrderInfo info, boolean isOrder) {
                jumpMineAssemble(info,isOrder);
            }
        });
        list.add(mineView);
        // The adapter hands out the stored views themselves. instantiateItem returns the view, and
        // isViewFromObject compares by identity.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches the view. It stays in list and keeps its loaded state when it is
                // added back.
                container.removeView(list.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe updates the segment highlight. A segment click goes the other way
                // through changeAssembleType.
                moveTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onResume() {
        // The first resume is skipped. Each later resume applies the slide-back animation that
        // pairs with the slide-in used when opening child screens.
        if (!isAnim) {
            isAnim = true;
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Here only MineAssembleActivity is started for a result,
        // with request code 10.
        if (resultCode == 100) {
            viewPager.setCurrentItem(0);
        }
    }

    /** 拼团方式切换 **/
    private void changeAssembleType(int type) {
        viewPager.setCurrentItem(type);
    }

    private void moveTab(int index) {
        EqualSeprateSegment segment = findViewById(R.id.group_buy_segment);
        segment.changeTab(index);
    }

    private void templateTap(int type, JSONObject json) {
        TemplateJumpParser.parse(GroupBuyActivity.this,type,json);
    }

    private void jumpAssembleProduct(AssembleInfo info) {
        Intent intent = new Intent(this, AssembleProductActivity.class);
        // The product screen gets the category id as a string under "id".
        intent.putExtra("id",String.valueOf(info.getClsId()));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void jumpMineAssemble(OrderInfo info, boolean isOrder) {
        // Orders open without expecting a result. Other entries open MineAssembleActivity for a
        // result, so a return code of 100 can switch back to the list page.
        if (isOrder) {
            Intent intent = new Intent(this, AssembleOrderActivity.class);
            intent.putExtra("id",String.valueOf(info.getId()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MineAssembleActivity.class);
            intent.putExtra("id",String.valueOf(info.getId()));
            startActivityForResult(intent, 10);
        }
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are not read; its arrival only resets the pager to the first
        // page.
        viewPager.setCurrentItem(0);
    }
}
