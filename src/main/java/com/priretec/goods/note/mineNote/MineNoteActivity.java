/*
 * Shows the current user's notes as three swipeable pages under a three-title segment control. A
 * segment click moves the pager, and each page selection calls fetchData on the view at that
 * index. All three views are created once in onCreate and kept in list. The adapter attaches and
 * detaches those same instances rather than building new ones. The first page is fetched directly
 * at the end of onCreate, because ViewPager does not report the initial page through
 * onPageSelected.
 */
package com.priretec.goods.note.mineNote;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.goods.R;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.groupbuy.EqualSeprateSegment;
import com.priretec.goods.note.mineNote.view.MineCollectionNoteView;
import com.priretec.goods.note.mineNote.view.MineEnjoyNoteView;
import com.priretec.goods.note.mineNote.view.MineNoteView;

import java.util.ArrayList;

public class MineNoteActivity extends AppCompatActivity {
    /**
     * Index order matters: the position in this list is both the pager page and the segment index,
     * and onPageSelected casts each entry by that index.
     */
    private ArrayList<View> list;
    private EqualSeprateSegment equalView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_note);
        Topbar topbar = findViewById(R.id.mine_note_bar);
        topbar.setTitle(UserInfo.instance().getNickName());
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        equalView = findViewById(R.id.mine_note_segment);
        // The three titles line up by index with the three views added to list below.
        equalView.setTitles(new String[]{"笔记", "收藏", "赞过"});
        // This listener reads viewPager, which is only assigned further down; that works because a
        // click can only arrive after onCreate has returned.
        equalView.setOnEqualSegmentListener(new EqualSeprateSegment.OnEqualSegmentListener() {
            @Override
            public void clickSegment(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        list = new ArrayList<>();
        MineNoteView mineNoteView = new MineNoteView(this);
        list.add(mineNoteView);
        MineCollectionNoteView mineCollectionNoteView = new MineCollectionNoteView(this);
        list.add(mineCollectionNoteView);
        MineEnjoyNoteView mineEnjoyNoteView = new MineEnjoyNoteView(this);
        list.add(mineEnjoyNoteView);
        viewPager = findViewById(R.id.mine_note_view_pager);
        // With only three pages, a limit of 3 keeps every page attached once it is created, so
        // none is dropped while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.i("onPageSelected: ", "" + i);
                // A page is refetched every time it is selected, including when the user comes
                // back to it.
                if (i == 0) {
                    ((MineNoteView) list.get(0)).fetchData();
                } else if (i == 1) {
                    ((MineCollectionNoteView) list.get(1)).fetchData();
                } else if (i == 2) {
                    ((MineEnjoyNoteView) list.get(2)).fetchData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(new MineNoteAdapter());
        // This loads page 0, which the listener above never reports on its own.
        mineNoteView.fetchData();
    }

    class MineNoteAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page object is the View itself, so an identity comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // This only detaches the view; it stays in list and is re-added by instantiateItem.
            container.removeView(list.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The returned view is the key object that isViewFromObject later compares against.
            container.addView(list.get(position));
            return list.get(position);
        }
    }
}
