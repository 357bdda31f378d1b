/*
 * Shows a paged, pull-to-refresh list of locations near the coordinates saved in preferences, and
 * turns a tapped row into an ImageTagBean for the registered OnTagSelectListener. initView reads
 * the stored latitude and longitude and connects the refresh and load-more gestures to
 * getListData. doBusiness starts the first refresh. getListData moves the page counter and sends
 * the coordinates in a LocationFilter request; its callback passes successful responses to
 * parseData, which appends rows to mData and creates or notifies the adapter. ButterKnife binds
 * the views in onCreateView and clears them in onDestroyView, which is why the callbacks test
 * listRefresh for null.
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
import com.priretec.goods.Utils.SPTools;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.module.photoChoose.adapter.LocationAdapter;
import com.priretec.goods.module.photoChoose.bean.ImageTagBean;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagLocationFragment extends BaseFragment {
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.list_refresh)
    SmartRefreshLayout listRefresh;
    Unbinder unbinder;
    private LocationAdapter adapter;
    private OnTagSelectListener onTagSelectListener;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds the rows of every loaded page in request order; it is emptied at the start of a
     * refresh and appended to by parseData.
     */
    private List<TagLocationBean> mData = new ArrayList<>();
    /**
     * One-based page index sent with each request: a refresh sets it to 1, a load-more raises it
     * before sending, and a failed load-more lowers it again.
     */
    private int page;
    /**
     * Read once in initView and reused by every refresh and load-more, so a location saved later
     * is not picked up until the view is created again.
     */
    private double latitude;
    private double longitude;

    /**
     * The row click handler in parseData calls this listener directly, so it needs to be set
     * before any row can be tapped.
     */
    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_tag_location;
    }

    /**
     * Attaches an empty argument Bundle; no code in this class reads the arguments.
     */
    public static TagLocationFragment getInstance() {
        Bundle bundle = new Bundle();
        TagLocationFragment fragment = new TagLocationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The stored values are floats and widen to double here; 0 is used when no value has been
        // saved.
        latitude = SPTools.getFloat("latitude", 0);
        longitude = SPTools.getFloat("longitude", 0);
        initRecycleView();
        listRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getListData(latitude, longitude, true);
            }
        });
        listRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getListData(latitude, longitude, false);
            }
        });
    }

    /**
     * Changes the page counter and sends the request asynchronously; the list itself changes only
     * later, in the callback. Example: a refresh sets page to 1, and two load-mores then request
     * pages 2 and 3. If the page-3 request fails, page drops back to 2, so the next load-more asks
     * for page 3 again.
     */
    private void getListData(double latitude, double longitude, boolean isRefresh) {

        if (isRefresh) {
            page = 1;
            // Clearing before the request empties the visible list at once, so old rows never sit
            // under new ones; notify is skipped while no adapter exists yet.
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("LONGITUDE", longitude);
            param.put("LATITUDE", latitude);
            param.put("coord_type", "wgs84ll");
            Log.e("paramaaa", param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page index travels apart from the body, and one callback serves both gestures, which
        // it tells apart by the captured isRefresh.
        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex(
                "LocationFilter", page, param, new HttpClient.ReqCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        // listRefresh is null once onDestroyView has unbound the views, so a
                        // response that arrives after that point is dropped without being parsed.
                        if (listRefresh == null) {
                            return;
                        }
                        // Both finish calls run whichever gesture started the request, stopping
                        // whichever indicator is showing.
                        listRefresh.finishLoadMore();
                        listRefresh.finishRefresh();
                        Log.e("LocationFilter s", result);
                        // Success means the CODE field equals CODE_SUCCESS when both are compared
                        // as strings; any other code shows the ERROR text and leaves mData
                        // unchanged.
                        if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {
                            parseData(result, isRefresh);
                        } else {
                            ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("LocationFilter e", errorMsg);
                        // The counter is restored before the view check, so a later load-more
                        // retries the same page even if the views are gone.
                        if (!isRefresh) {
                            page--;
                        }
                        if (listRefresh == null) {
                            return;
                        }
                        ToastUtils.showToast(getActivity(), errorMsg);
                        listRefresh.finishLoadMore();
                        listRefresh.finishRefresh();
                    }
                });
    }

    /**
     * Reads the DATA array, appends its rows to mData and updates the adapter. If the array is
     * absent or empty, the method returns early, so when the first load is empty no adapter is
     * created and no click listener is set.
     */
    private void parseData(String result, Boolean isRefresh) {

        if (JSON.parseObject(result).getJSONArray("DATA") == null || JSON.parseObject(result).getJSONArray("DATA").size() <= 0) {
            return;
        }

        List<TagLocationBean> list = JSON.parseArray(JSON.parseObject(result).getJSONArray("DATA").toString(), TagLocationBean.class);
        mData.addAll(list);

        // The adapter is created on the first page that brings rows, wrapping mData. After
        // that, both refresh and load-more only notify it.
        if (isRefresh || adapter == null) {
            if (adapter == null) {
                adapter = new LocationAdapter(getContext(), mData);
                recycleView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.notifyDataSetChanged();
        }

        // The listener is attached again on each page that brings rows. The row's NAME becomes the
        // tag name, with an empty id and source type 4.
        adapter.setOnItemClickListener(new LocationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, TagLocationBean bean) {
                ImageTagBean imageTagBean = new ImageTagBean();
                imageTagBean.setId("");
                imageTagBean.setSOURCE_TYPE(4);
                imageTagBean.setName(bean.getNAME());
                onTagSelectListener.onSelect(imageTagBean);
            }
        });
    }


    /**
     * Sets up a vertical list with a divider between rows; the adapter is attached later, by
     * parseData.
     */
    private void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }


    /**
     * Does nothing here; the first load is started by doBusiness.
     */
    @Override
    public void fetchData() {

    }

    @Override
    public void doBusiness(Context mContext) {
        // Starts the first load as a refresh, so page becomes 1 and mData is emptied.
        getListData(latitude, longitude, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields; the returned Unbinder is kept so onDestroyView can release
        // them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets recycleView and listRefresh to null; pending request callbacks test listRefresh for
        // this before touching the views.
        this.unbinder.unbind();
    }

    public interface OnTagSelectListener {
        void onSelect(ImageTagBean bean);
    }
}
