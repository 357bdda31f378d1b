package com.priretec.goods.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.priretec.goods.module.photoChoose.adapter.FragmentsChooseAdapter;

import java.util.List;

/**
 * A FragmentsChooseAdapter whose pages carry titles, for a TabLayout set up with the pager.
 * titles[i] is the title of page i.
 */
public class NoteFragmentsAdapter extends FragmentsChooseAdapter {
    private String[] titles;

    public NoteFragmentsAdapter(FragmentManager fm, List<? extends Fragment> list, Context context, String[] titles) {
        super(fm, list, context);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
