/*
 * Backs a pager with a list of fragments supplied by the caller; the page count is the list size
 * and page i is element i.
 */
package com.priretec.goods.module.photoChoose.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one page each, in list order.
 */
public class FragmentsChooseAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, so the caller's list decides what every page returns.
     */
    private List<? extends Fragment> list;

    public FragmentsChooseAdapter(FragmentManager fm, List<? extends Fragment> list, Context context) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance each time it is asked, so the fragments belong to the list
        // rather than being built here.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
