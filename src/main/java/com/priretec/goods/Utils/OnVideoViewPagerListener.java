/*
 * Callbacks for a paged video list: setup finished, page released, page selected.
 */
package com.priretec.goods.Utils;

public interface OnVideoViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
