/*
 * Sets up a screen holding a pull-to-refresh RecyclerView. Butter Knife injects both views from
 * the layout resource that bindLayout names. doBusiness then gives the list a two-column vertical
 * staggered grid.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseFragment;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ConcernFragment extends BaseFragment
{
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.refresh_layout)
    PullToRefreshLayout refreshLayout;
    private List<NoteConcernBean> mData=new ArrayList<>();
    private NoteConcernAdapter mAdapter;

    /**
     * Builds the fragment with an empty arguments Bundle; arguments set this way survive when the
     * system re-creates the fragment.
     */
    public static ConcernFragment getInstance(){
        Bundle args=new Bundle();
        ConcernFragment fragment=new ConcernFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int bindLayout() {
        return R.layout.fragment_concern;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void doBusiness(Context mContext) {
        initRecycleView();

    }

    private void initRecycleView() {
        StaggeredGridLayoutManager mLayoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE, the layout manager does not shift items between the two columns
        // to close gaps after scrolling, so items keep their positions.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recycleView.setLayoutManager(mLayoutManager);
    }

}
