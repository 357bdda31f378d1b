/*
 * Shows a vertical list of default inviters loaded from the "DefaultBindUserFilter" request, or a
 * no-data text when the request fails or returns nothing. doBusiness sets up the views first and
 * then starts the request, because the callback fills the RecyclerView that initView prepares.
 * parseData turns the DATA array into BindInfoBean objects and gives them to a new
 * BindListAdapter, and showNoData switches between the list and the no-data text.
 */
package com.priretec.goods.login;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.Utils.Topbar;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.login.adapter.BindListAdapter;
import com.priretec.goods.login.bean.BindInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteCodeListActivity extends BaseActivity {

    /**
     * Replaced as a whole by each successful parse rather than appended to.
     */
    private List<BindInfoBean> mData = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    private BindListAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private TextView tvNoData;

    @Override
    public int bindLayout() {
        return R.layout.activity_invite_code_list;
    }

    @Override
    public void doBusiness(Context mContext) {
        initView();
        initData();
    }

    private void initView() {
        Topbar topbar = (Topbar) findViewById(R.id.login_bind_list_top_bar);
        topbar.setTitle(getResources().getString(R.string.invite_bind_list));
        topbar.setOnTopbarClick(new Topbar.topbarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        tvNoData = (TextView) findViewById(R.id.tv_nodata);
        mRecyclerView = findViewById(R.id.recycleView);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initData() {
        // The request body is an empty JSON object, so the same default list is asked for every
        // time.
        HttpClient.getInstance(this).requestAsyn("DefaultBindUserFilter", HttpClient.TYPE_POST_JOSN, new JSONObject(), new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Log.e("DefaultBindUserFilter==", result);

                parseData(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("DefaultB err=", errorMsg);
                ToastUtils.showToast(InviteCodeListActivity.this, errorMsg);
                showNoData(true);
            }
        });
    }

    /**
     * 数据解析,并赋给adapter
     * @param result
     */
    private void parseData(String result) {

        // The list is shown first and switched back to the no-data text below if DATA turns out to
        // be missing or empty.
        showNoData(false);
        JSONArray array = JSON.parseObject(result).getJSONArray("DATA");
        if(array!=null && array.size()>0){
            // The array is turned back into JSON text and parsed again into typed BindInfoBean
            // objects.
            mData = JSON.parseArray(String.valueOf(array), BindInfoBean.class);
            // A new adapter is created for each response instead of updating an existing one.
            mAdapter = new BindListAdapter(this, mData);
            mRecyclerView.setAdapter(mAdapter);
        }else{
            showNoData(true);
        }

    }

    /**
     * 显示缺省页面
     *
     * @param flag
     */
    private void showNoData(Boolean flag) {
        // true shows the no-data text and hides the list; false does the reverse.
        if (flag) {
            tvNoData.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

}
