/*
 * Fragment that takes its layout from bindLayout, has Butter Knife inject its RecyclerView by view
 * id, and routes doBusiness into initRecyclerView for list setup.
 */
package com.priretec.goods.product.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseFragment;

public class ShopGoodsFragment extends BaseFragment {

    /**
     * Injected by Butter Knife from R.id.recyclerview, so it is only usable after the fragment's
     * view has been bound.
     */
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;


    @Override
    public void fetchData() {

    }

    @Override
    public void doBusiness(Context mContext) {

        initRecyclerView();
    }

    private void initRecyclerView() {



    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_shop_goods;
    }
}
