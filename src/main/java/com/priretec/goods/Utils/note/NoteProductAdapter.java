/*
 * A ViewPager adapter whose pages are ready-made NotePruductView instances taken from the given
 * list.
 */
package com.priretec.goods.Utils.note;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NoteProductAdapter extends PagerAdapter {
    private List<NotePruductView> notePruductViewList;

    public NoteProductAdapter(List<NotePruductView> notePruductViewList) {
        this.notePruductViewList = notePruductViewList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return notePruductViewList!=null?notePruductViewList.size():0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough here.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Adds the stored view to the pager, and destroyItem removes that same view. Each page
        // therefore stays in the list and is never rebuilt.
        container.addView(notePruductViewList.get(position));
        return notePruductViewList.get(position);
    }

    public void setNotePruductViewList(List<NotePruductView> notePruductViewList) {
        this.notePruductViewList = notePruductViewList;
        this.notifyDataSetChanged();
    }
}
