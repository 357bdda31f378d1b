/*
 * Fragment with no behavior: every hook is empty and bindLayout returns 0 as its layout id.
 */
package com.priretec.goods.main.trolley;

import android.content.Context;

import com.priretec.goods.base.BaseFragment;

public class TrolleyFragment extends BaseFragment{
    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    public void fetchData() {

    }




}
