/*
 * Shows a paged, pull-to-refresh list of products and turns a tapped product into an ImageTagBean
 * for the registered OnTagSelectListener. doBusiness starts the first refresh, and initView
 * connects the refresh and load-more gestures to getListData. getListData moves the page counter
 * and sends a ProductSearch request with an empty body. Successful responses go to
 * parseProductData, which appends the rows in DATA.PRODUCTS to mData and creates or notifies the
 * adapter. ButterKnife binds the views in onCreateView and clears them in onDestroyView, so the
 * callbacks test listRefresh for null before using the views.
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
import com.priretec.goods.module.photoChoose.adapter.TagProductAdapter;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;
import com.priretec.goods.module.photoChoose.bean.TagProductBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TagProductFragment extends BaseFragment {

    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.list_refresh)
    SmartRefreshLayout listRefresh;
    Unbinder unbinder;
    private TagProductAdapter mAdapter;
    private OnTagSelectListener onTagSelectListener;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds the products of every loaded page in request order; it is emptied when a refresh
     * starts.
     */
    private List<TagProductBean> mData = new ArrayList<>();
    /**
     * One-based page index: 1 after a refresh, raised before each load-more and lowered again if
     * that load-more fails.
     */
    private int page;

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_tag_product;
    }

    public static TagProductFragment getInstance() {
        Bundle bundle = new Bundle();
        TagProductFragment fragment = new TagProductFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        initRecycleView();
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(true);
            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(false);
            }
        });
    }

    /**
     * Changes the page counter, then sends the request asynchronously; mData grows only in the
     * callback. Example: after a refresh page is 1, and a load-more sends 2. If that request
     * fails, page returns to 1, so the next load-more asks for page 2 again.
     */
    private void getListData(boolean isRefresh) {

        if (isRefresh) {
            page = 1;
            // Emptying the list before sending keeps old products from mixing with the refreshed
            // first page; there is nothing to notify while no adapter exists.
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }

        // No filter fields are sent, so only the page index differs between requests.
        JSONObject param = new JSONObject();
        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex(
                "ProductSearch", page, param, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        // A null listRefresh means onDestroyView has already unbound the views, so
                        // the late response is ignored, indicators and parsing included.
                        if (listRefresh == null) {
                            return;
                        }
                        listRefresh.finishLoadMore();
                        listRefresh.finishRefresh();
                        Log.e("ProductSearch s", result);
                        // Only a CODE equal to CODE_SUCCESS, compared as strings, leads to
                        // parsing; any other code shows the ERROR text and leaves mData as it was.
                        if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                            parseProductData(result, isRefresh);
                        } else {
                            ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Undone before the view check, so the counter stays consistent even when
                        // the response arrives after the view is gone.
                        if (!isRefresh) {
                            page--;
                        }
                        if (listRefresh == null) {
                            return;
                        }
                        Log.e("ProductSearch e", errorMsg);
                        ToastUtils.showToast(getActivity(), errorMsg);
                        listRefresh.finishLoadMore();
                        listRefresh.finishRefresh();
                    }
                });
    }

    /**
     * Reads DATA as an object and its PRODUCTS array as the rows. An absent or empty PRODUCTS
     * array returns early, leaving mData and the adapter untouched, so no adapter exists until
     * some page returns products.
     */
    private void parseProductData(String result, Boolean isRefresh) {

        if (JSON.parseObject(result).getJSONObject("DATA").getJSONArray("PRODUCTS") == null || JSON.parseObject(result).getJSONObject("DATA").getJSONArray("PRODUCTS").size() <= 0) {
            return;
        }

        List<TagProductBean> list = JSON.parseArray(JSON.parseObject(result).getJSONObject("DATA").getJSONArray("PRODUCTS").toString(), TagProductBean.class);
        mData.addAll(list);

        // The adapter is created on the first page that returns rows; later pages only notify
        // it.
        if (isRefresh || mAdapter == null) {
            if (mAdapter == null) {
                mAdapter = new TagProductAdapter(getActivity(), mData);
                recycleView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Attached again after each page that brings rows. The product's ID becomes the tag id as
        // a string, its NAME the tag name, with source type 2; nothing happens when no listener is
        // set.
        mAdapter.setOnItemClickListener(new TagProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, TagProductBean bean) {
                if (onTagSelectListener != null) {
                    ImageTagBean imageTagBean = new ImageTagBean();
                    imageTagBean.setId("" + bean.getID());
                    imageTagBean.setSOURCE_TYPE(2);
                    imageTagBean.setName(bean.getNAME());
                    onTagSelectListener.onSelect(imageTagBean);
                }
            }
        });

    }

    /**
     * Sets up a vertical list with dividers; parseProductData sets the adapter once rows arrive.
     */
    private void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void doBusiness(Context mContext) {
        // The first load is a refresh, so it always starts at page 1.
        getListData(true);
    }
    @Override
    public void fetchData() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields and keeps the Unbinder for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which the request callbacks detect through listRefresh.
        this.unbinder.unbind();
    }

    public interface OnTagSelectListener {
        void onSelect(ImageTagBean tagBean);
    }
}
