/*
 * Shows a note's products as swipeable cards. The pager fills the full height of a white vertical
 * layout, with one unit of side margin. showProducts stores the product list and attaches the
 * inner adapter on the first call, or notifies it on later calls. The adapter builds one
 * NoteDetailCellProductView per product straight from that list.
 */
package com.priretec.goods.note.noteDiscover;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.main.ProductBean;

import java.util.ArrayList;

public class NoteDetailCellProductRecycleView extends LinearLayout {

    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private NoteDetailCellPagerAdapter pagerAdapter;
    /**
     * Stores the caller's list reference, not a copy. Changes the caller makes show up only after
     * the next showProducts.
     */
    private ArrayList<ProductBean> beanArr;

    public NoteDetailCellProductRecycleView(Context context) {
        super(context);
        initView();
    }

    public NoteDetailCellProductRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = MallUtil.dp2px(getContext(),10);
        viewPager = new ViewPager(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // One base unit of margin on the left and right keeps the cards off the screen edges.
        params.setMargins(padding,0,padding,0);
        addView(viewPager,params);
    }

    public void showProducts(ArrayList<ProductBean> beans){
        beanArr = beans;
        // The adapter exists only after the first showProducts, so getCount never runs before
        // beanArr is set.
        if (pagerAdapter == null){
            pagerAdapter = new NoteDetailCellPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        }else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * getItemPosition returns POSITION_NONE. On notifyDataSetChanged, pages already built are
     * dropped and built again from the current list.
     */
    class NoteDetailCellPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // Reads beanArr on every call, so showProducts must be given a non-null list.
            return beanArr.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the card view from instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh card is built for each position and filled after it is added to the
            // container.
            NoteDetailCellProductView view = new NoteDetailCellProductView(getContext());
            container.addView(view);
            view.showItem(beanArr.get(position));
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
