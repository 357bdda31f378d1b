/*
 * Shows a paged, pull-to-refresh list of shops and turns a tapped shop into an ImageTagBean for
 * the registered OnTagSelectListener. doBusiness starts the first refresh, and initView connects
 * load-more and refresh to getListData. getListData moves the page counter and sends a
 * ShopListFilter request with no body. Its callback stops the indicators and passes successful
 * responses to parseShopData, which appends rows from DATA to mData and creates or notifies the
 * adapter. ButterKnife binds the views in onCreateView and clears them in onDestroyView.
 */
package com.priretec.goods.module.photoChoose;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.photoChoose.adapter.TagShopAdapter;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;
import com.priretec.goods.module.photoChoose.bean.TagShopBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TagShopListFragment extends BaseFragment {
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.list_refresh)
    SmartRefreshLayout listRefresh;
    Unbinder unbinder;
    TagShopAdapter mAdapter;
    LinearLayoutManager linearLayoutManager;
    private OnTagSelectListener onTagSelectListener;
    /**
     * Holds the shops of every loaded page; a refresh empties it before the request is sent.
     */
    private List<TagShopBean> mData = new ArrayList<>();
    /**
     * One-based page index: set to 1 by a refresh, raised before a load-more and lowered again
     * when that load-more fails or returns a non-success CODE.
     */
    private int page;

    public static TagShopListFragment getInstance() {
        Bundle bundle = new Bundle();
        TagShopListFragment fragment = new TagShopListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_tag_shoplist;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void doBusiness(Context mContext) {
        // The first load runs as a refresh, so it requests page 1.
        getListData(true);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        initRecycleView();
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(false);
            }
        });
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(true);
            }
        });
    }


    /**
     * Changes the page counter, then sends the request asynchronously. Example: after a refresh
     * page is 1, and a load-more sends 2. If the reply fails or carries a non-success CODE, page
     * returns to 1, so the next load-more requests 2 again.
     */
    private void getListData(boolean isRefresh) {

        if (isRefresh) {
            page = 1;
            // Clearing first means the refreshed first page replaces the old rows instead of being
            // added after them.
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }

        // A null body is passed, so the only varying input is the page index.
        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex(
                "ShopListFilter", page, null, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.e("ShopListFilter s", result);
                        // The indicators are stopped only while the view is still bound, but the
                        // response is examined either way.
                        if (listRefresh != null) {
                            listRefresh.finishLoadMore();
                            listRefresh.finishRefresh();
                        }
                        // Parsing runs only when CODE equals CODE_SUCCESS as a string. Otherwise
                        // the ERROR text is shown and a load-more page is stepped back; a refresh
                        // keeps page at 1.
                        if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                            parseShopData(result, isRefresh);
                        } else {
                            ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                            if (!isRefresh) {
                                page--;
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("ShopListFilter e", errorMsg);
                        ToastUtils.showToast(getActivity(), errorMsg);
                        // Restores the counter so the failed page is requested again on the next
                        // load-more.
                        if (!isRefresh) {
                            page--;
                        }
                        if (listRefresh != null) {
                            listRefresh.finishLoadMore();
                            listRefresh.finishRefresh();
                        }
                    }
                });
    }

    /**
     * Appends the shops in the DATA array to mData and updates the adapter. If the array is absent
     * or empty, the method returns early, so an empty first page leaves no adapter and no click
     * listener.
     */
    private void parseShopData(String result, Boolean isRefresh) {

        if (JSON.parseObject(result).getJSONArray("DATA") == null || JSON.parseObject(result).getJSONArray("DATA").size() <= 0) {
            return;
        }

        List<TagShopBean> list = JSON.parseArray(JSON.parseObject(result).getJSONArray("DATA").toString(), TagShopBean.class);
        mData.addAll(list);

        // The first page that returns rows creates the adapter over mData; later pages just
        // notify it.
        if (isRefresh || mAdapter == null) {
            if (mAdapter == null) {
                mAdapter = new TagShopAdapter(getActivity(), mData);
                recycleView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Set again after each page that brings rows. SELLER_USER_ID becomes the tag id and
        // STORE_NAME the tag name, with source type 3; the click is ignored while no listener is
        // set.
        mAdapter.setOnItemClickListener(new TagShopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, TagShopBean bean) {
                if (onTagSelectListener != null) {
                    ImageTagBean imageTagBean = new ImageTagBean();
                    imageTagBean.setId(bean.getSELLER_USER_ID() + "");
                    imageTagBean.setSOURCE_TYPE(3);
                    imageTagBean.setName(bean.getSTORE_NAME());
                    onTagSelectListener.onSelect(imageTagBean);
                }
            }
        });

    }

    /**
     * Sets up a vertical list with dividers; the adapter comes later, from parseShopData.
     */
    private void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields and keeps the Unbinder that onDestroyView calls.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets recycleView and listRefresh to null, which the request callbacks test before
        // stopping the indicators.
        this.unbinder.unbind();
    }

    public interface OnTagSelectListener {
        void onSelect(ImageTagBean bean);
    }
}
