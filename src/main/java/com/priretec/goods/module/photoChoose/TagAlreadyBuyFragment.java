/*
 * Shows a paged, pull-to-refresh list of products from the PurchaseProductFilter request and
 * reports a tapped product as an ImageTagBean to an optional listener. doBusiness loads page 1;
 * pulling down reloads from page 1 after clearing the list, and loading more asks for the next
 * page. Each successful response appends DATA.PRODUCTS to mData, and the adapter is created on the
 * first non-empty result. Views are bound in onCreateView and unbound in onDestroyView, which
 * nulls the views the network callbacks check.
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

/**
 * 笔记 标签 已买
 */
public class TagAlreadyBuyFragment extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.list_refresh)
    SmartRefreshLayout listRefresh;
    private LinearLayoutManager linearLayoutManager;
    private TagProductAdapter mAdapter;
    /**
     * Page number is 1 after a refresh; a load-more raises it before its request is sent.
     */
    private int page;
    private List<TagProductBean> mData = new ArrayList<>();
    /**
     * May be null, in which case taps on items are ignored.
     */
    private OnTagSelectListener onTagSelectListener;

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static TagAlreadyBuyFragment getInstance() {
        Bundle bundle = new Bundle();
        TagAlreadyBuyFragment fragment = new TagAlreadyBuyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        initRecycleView();
        // A refresh restarts from page 1, and a load-more fetches the next page; both go through
        // getListData.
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

    @Override
    public int bindLayout() {
        return R.layout.fragment_tag_product;
    }

    /**
     * 获取列表数据
     */
    private void getListData(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            // Rows are cleared and the adapter is notified at once, so the list empties before the
            // new response arrives.
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }
        JSONObject jsonObject = new JSONObject();
        // Sends an empty JSON body, with no filters, together with the page index.
        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("PurchaseProductFilter", page, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String response) {
                // listRefresh is null once the view is unbound, so this check guards a response
                // that arrives after onDestroyView.
                if (listRefresh != null) {
                    listRefresh.finishLoadMore();
                    listRefresh.finishRefresh();
                }
                Log.e("ProductSearch s", response);
                // The CODE field is compared as a string with the success code; any other code
                // shows the server's ERROR text.
                if (JSON.parseObject(response).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                    parseProductData(response, isRefresh);
                } else {
                    ToastUtils.showToast(getActivity(), JSON.parseObject(response).getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String s) {
                Log.e("ProductSearch e", s);
                ToastUtils.showToast(getActivity(), s);
                if (listRefresh != null) {
                    listRefresh.finishLoadMore();
                    listRefresh.finishRefresh();
                }
            }
        });
    }

    /**
     * If PRODUCTS is null or empty, nothing changes: the list, the adapter and the click listener
     * stay as they were. Otherwise the items are appended. For example, a refresh that returns 10
     * products followed by a load-more that returns 10 more leaves 20 rows in mData.
     */
    private void parseProductData(String response, Boolean isRefresh) {
        if (JSON.parseObject(response).getJSONObject("DATA").getJSONArray("PRODUCTS") != null) {
            if (JSON.parseObject(response).getJSONObject("DATA").getJSONArray("PRODUCTS").size() > 0) {
                List<TagProductBean> data = JSON.parseArray(String.valueOf(
                        JSON.parseObject(response).getJSONObject("DATA").getJSONArray("PRODUCTS")
                ), TagProductBean.class);
                mData.addAll(data);
                if (isRefresh || mAdapter == null) {
                    // The first non-empty page creates the adapter and attaches it if the
                    // RecyclerView is still bound; every later page only notifies the existing
                    // adapter.
                    if (mAdapter == null) {
                        mAdapter = new TagProductAdapter(getActivity(), mData);
                        if (recycleView != null) {
                            recycleView.setAdapter(mAdapter);
                        }
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // The click listener is set again after each non-empty page and replaces the
                // previous one. A tap turns the product's ID into a string id, sets source type 5
                // and copies the name.
                mAdapter.setOnItemClickListener(new TagProductAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, TagProductBean tagProductBean) {
                        if (onTagSelectListener != null) {
                            ImageTagBean bean = new ImageTagBean();
                            bean.setId(tagProductBean.getID() + "");
                            bean.setSOURCE_TYPE(5);
                            bean.setName(tagProductBean.getNAME());
                            onTagSelectListener.onSelect(bean);
                        }
                    }
                });
            }
        }

    }

    /**
     * If an adapter already exists, it is attached here at once; otherwise it is attached when the
     * first data arrives in parseProductData.
     */
    private void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        if (mAdapter != null) {
            recycleView.setAdapter(mAdapter);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        getListData(true);
    }

    @Override
    public void fetchData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The Unbinder is kept for onDestroyView, where it clears recycleView and listRefresh.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws if called twice, so this relies on onDestroyView running once for each
        // bind in onCreateView.
        unbinder.unbind();
    }

    /**
     * Receives the tag built from the tapped product.
     */
    public interface OnTagSelectListener {
        void onSelect(ImageTagBean tagBean);
    }
}
