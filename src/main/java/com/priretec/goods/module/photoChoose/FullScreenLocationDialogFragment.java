/*
 * Shows a full-screen dialog listing places near the stored latitude and longitude, fetched from
 * the "LocationFilter" service, and hands one chosen string back to the caller. onCreateView
 * inflates and binds the layout, and onActivityCreated turns the dialog window into a borderless
 * full-screen surface. onResume wires the clicks and requests page 1. The async callback parses
 * the response into mData and creates or notifies the LocationAdapter. Either a tapped row's NAME
 * or the raw search-box text goes to OnCheckedListener, and the dialog then dismisses.
 */
package com.priretec.goods.module.photoChoose;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.SPTools;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.module.photoChoose.adapter.LocationAdapter;
import com.priretec.goods.module.photoChoose.bean.TagLocationBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenLocationDialogFragment extends DialogFragment {
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    Unbinder unbinder;
    @BindView(R.id.list_refresh)
    SmartRefreshLayout listRefresh;
    private OnCheckedListener onCheckedListener;
    private LocationAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * 1-based page index sent with each request: a refresh resets it to 1 and a load-more
     * increments it.
     */
    private int page;
    /**
     * The same list instance is handed to LocationAdapter, so it is only ever cleared or appended
     * to in place and then notified, never reassigned.
     */
    private List<TagLocationBean> mData = new ArrayList<>();
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_search)
    ImageView ivSearch;


    public interface OnCheckedListener {
        /**
         * Receives either a place name from a tapped row or whatever is typed in the search box,
         * which may be an empty string.
         */
        void onChecked(String keyword);
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_location_list, container, false);
        // Makes the layout's own background fully opaque, since the window behind it is set
        // transparent.
        view.getBackground().setAlpha(255);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run before super.onActivityCreated, which sets the dialog's content view; a window
        // feature requested after that throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the transparent background drawable, which drops the default dialog frame,
        // this lets the layout cover the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are reassigned and the list is refetched on every resume, not just the first
        // show.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing and the dialog stays open.
                if (onCheckedListener != null) {
                    onCheckedListener.onChecked(etSearch.getText().toString());
                    dismiss();
                }
            }
        });

        initRecycleView();
        // Coordinates are stored as floats with default 0, so an unset location queries at
        // latitude 0, longitude 0.
        getListData(SPTools.getFloat("latitude", 0),SPTools.getFloat("longitude", 0),true);
    }

    public void show(FragmentManager manager) {
        show(manager, "ss");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initRecycleView() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
    }

    private void getListData(double lat, double lon, final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            // Old rows are cleared and the adapter notified before the request, so they disappear
            // at once rather than when the reply arrives.
            if (mData != null && mData.size() > 0) {
                mData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            page++;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LONGITUDE", lon);
            jsonObject.put("LATITUDE", lat);
            Log.e("paramaaa", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance(getActivity()).requestAsynWithPageIndex("LocationFilter", page, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // The reply can arrive after the view is destroyed and unbound; then nothing is
                // touched.
                if (listRefresh == null) {
                    return;
                }
                // Both spinners are stopped, because the callback does not know whether a
                // pull-refresh or a load-more started the request.
                listRefresh.finishLoadMore();
                listRefresh.finishRefresh();
                Log.e("LocationFilter s", result);
                // CODE is compared as a string against CODE_SUCCESS; any other code shows the
                // server's ERROR text instead.
                if (JSON.parseObject(result).getString("CODE").equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))) {

                    parseData(result, isRefresh);

                } else {

                    ToastUtils.showToast(getActivity(), JSON.parseObject(result).getString("ERROR"));
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("LocationFilter e", errorMsg);
                ToastUtils.showToast(getActivity(), errorMsg);
                if (listRefresh != null) {
                    listRefresh.finishLoadMore();
                    listRefresh.finishRefresh();
                }
            }
        });
    }


    private void parseData(String result, Boolean isRefresh) {
        // A missing or empty DATA array leaves mData and the adapter exactly as they were.
        if (JSON.parseObject(result).getJSONArray("DATA") != null && JSON.parseObject(result).getJSONArray("DATA").size() > 0) {
            List<TagLocationBean> tagLocationBeanList = JSON.parseArray(JSON.parseObject(result).getJSONArray("DATA") + "", TagLocationBean.class);
            mData.addAll(tagLocationBeanList);
            if (isRefresh) {
                // The adapter is created lazily on the first successful refresh and wraps mData;
                // later results only notify it.
                if (adapter == null) {
                    adapter = new LocationAdapter(getContext(), mData);
                    recycleView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.notifyDataSetChanged();
            }

            // The click listener is set again after every successful parse; each tap delivers that
            // row's NAME and closes the dialog.
            adapter.setOnItemClickListener(new LocationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, TagLocationBean data) {
                    if (onCheckedListener != null) {
                        onCheckedListener.onChecked(data.getNAME());
                        dismiss();
                    }
                }
            });
        }
    }
}
