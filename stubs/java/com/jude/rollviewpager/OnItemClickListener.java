// Stand-in for Jude95's RollViewPager (com.jude:rollviewpager), not served by any registry: told
// which page was tapped.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
